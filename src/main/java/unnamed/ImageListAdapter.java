/*
 * Base adapter that keeps its items in an ArrayList and hands each row to the subclass's
 * getItemView. Callers fill and empty the list through getItems and clearItems. Neither method
 * notifies the list view, so callers refresh it themselves.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over result models (or other items, T) whose rows may show downloaded pictures.
 */
public abstract class ImageListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ImageDownloader imageDownloader;
    /**
     * getItems returns this same list, so changes made through it appear on the next refresh.
     */
    private ArrayList<T> items = new ArrayList<T>();

    public ImageListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public ArrayList<T> getItems() {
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
        // Ids follow positions, so they change when items are inserted or removed.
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
