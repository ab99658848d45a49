package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.api.client.json.GenericJson;

import java.util.ArrayList;

/**
 * A list adapter over YouTube API items whose rows may show downloaded pictures.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ImageDownloader imageDownloader;
    private ArrayList<GenericJson> items = new ArrayList<GenericJson>();

    public ItemListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public ArrayList<GenericJson> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public void clearItems() {
        getItems().clear();
    }
}
