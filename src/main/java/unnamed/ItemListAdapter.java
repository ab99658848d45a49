package unnamed;

import android.content.Context;

import com.google.api.client.json.GenericJson;

/**
 * A list adapter over YouTube API items whose rows may show downloaded pictures.
 */
public abstract class ItemListAdapter extends ImageListAdapter<GenericJson> {

    public ItemListAdapter(Context context) {
        super(context);
    }
}
