/*
 * getCustomView builds both the closed view and each drop-down row from the same layout, so they
 * look alike. When enabled, a label's typeface comes from two tables indexed by position.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

/**
 * ArrayAdapter that shows each font item, optionally drawn in its own
 * typeface and style.
 */
public class FontArrayAdapter extends ArrayAdapter<String>
{
    private int layoutResource;
    private boolean applyTypeface;
    private Context context;
    private String items[];

    public FontArrayAdapter(final Context context, final int layoutResource, final String[] items,
                            boolean applyTypeface)
    {
        super(context, layoutResource, items);
        this.context = context;
        this.layoutResource = layoutResource;
        this.items = items;
        this.applyTypeface = applyTypeface;
    }

    /**
     * The drop-down rows go through the same builder as getView, so open and closed rows use one
     * layout.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        return getCustomView(pos, convertView, parent);
    }

    /**
     * A new row is inflated on every call and convertView is ignored; the context must be an
     * Activity, or the cast fails with ClassCastException.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View item = inflater.inflate(layoutResource, parent, false);
        // The layout passed in must contain a TextView with the weekofday id, which holds the
        // label.
        TextView fontLabel = (TextView) item.findViewById(R.id.weekofday);
        fontLabel.setText(items[position]);
        // Both tables are read at the same index, so position 3 gives SERIF with BOLD and position
        // 5 gives SERIF with BOLD_ITALIC. Only positions 0 to 5 have entries, so a seventh item
        // with applyTypeface on would throw ArrayIndexOutOfBoundsException.
        Typeface[] families = {Typeface.SANS_SERIF, Typeface.SANS_SERIF, Typeface.SERIF,
                Typeface.SERIF, Typeface.SERIF, Typeface.SERIF};
        int[] styles = {Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, Typeface.BOLD,
                Typeface.ITALIC, Typeface.BOLD_ITALIC};

        if (applyTypeface)
        {
            fontLabel.setTypeface(TypefaceUtils.createStyledTypeface(families[position], styles[position]));
        }
        return item;
    }
}
