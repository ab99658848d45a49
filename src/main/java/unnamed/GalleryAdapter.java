/*
 * Backs a list of media items, each shown as a thumbnail over a highlight background, and tracks
 * one selected item. The first time an item is bound, getView starts a thread that looks up its
 * media id and fetches a micro thumbnail from MediaStore. The bitmap comes back through a Handler
 * on the binding thread. Taps reach onClick, which toggles the selection and writes items'
 * backgroundColor. It then informs the GallerySelectListener and calls notifyDataSetChanged, so
 * getView repaints every visible row. The item at position 0 is never selectable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradalia.camerafi2.R;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Held by reference; getItems returns this same list, so changes made through it appear on the
     * next refresh.
     */
    private ArrayList<MediaItem2> items;
    private LayoutInflater inflater;
    private Context context;
    private GallerySelectListener listener;
    /**
     * Index of the selected item, or -1 when none is selected.
     */
    private int selectedPosition = -1;
    private RelativeLayout selectedLayout;
    /**
     * Chooses between video and image thumbnails and is passed to the media id lookup.
     */
    private boolean videoMode;

    @Override
    public Object getItem(int index)
    {
        return getItemAt(index);
    }

    public void setSelectionListener(GallerySelectListener listener)
    {
        this.listener = listener;
    }

    public GalleryAdapter(Context orgContext, ArrayList<MediaItem2> items,
                          boolean videoMode)
    {

        this.context = orgContext;
        this.inflater = (LayoutInflater) orgContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.videoMode = videoMode;
    }
    public ArrayList<MediaItem2> getItems(){
        return items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public MediaItem2 getItemAt(int pos)
    {
        return items.get(pos);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final MediaItem2 mediaItem;

        View view;
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.item_gallery, parent, false);
        }
        else
        {
            view = convertView;
        }
        mediaItem = getItemAt(position);


        final ImageView imageView = (ImageView) view.findViewById(R.id.img);
        // The placeholder is set first so a recycled view never shows the previous item's picture
        // while this one loads.
        imageView.setImageResource(R.drawable.no_thumbnail_image);

        if (mediaItem.thumbnailLoaded == false)
        {
            // Set before the thread starts, so later binds of the same item never start a second
            // load, even while this one is still running.
            mediaItem.thumbnailLoaded = true;
            // Runs on the thread that called getView. After showing the bitmap it calls
            // notifyDataSetChanged, so the list rebinds and the stored thumbnail lands on
            // whichever view now holds this item.
            final Handler handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Bitmap bmp = (Bitmap) msg.obj;
                    imageView.setImageBitmap(bmp);
                    notifyDataSetChanged();
                }
            };
            new Thread()
            {
                @Override
                public void run()
                {
                    // The media id is found by the item's title and written back into the item
                    // before the thumbnail query uses it.
                    mediaItem.mediaId = MediaFiles.findMediaId(context,
                            mediaItem.title,
                            videoMode, false);
                    Bitmap thumb = null;
                    if (videoMode)
                    {
                        thumb = MediaStore.Video.Thumbnails
                                .getThumbnail(
                                        context.getContentResolver(),
                                        mediaItem.mediaId,
                                        MediaStore.Video.Thumbnails.MICRO_KIND,
                                        null);
                    }
                    else
                    {
                        thumb = MediaStore.Images.Thumbnails
                                .getThumbnail(
                                        context.getContentResolver(),
                                        mediaItem.mediaId,
                                        MediaStore.Images.Thumbnails.MICRO_KIND,
                                        null);
                    }
                    // A null thumbnail posts nothing; since thumbnailLoaded stays true, later
                    // binds take the else branch and keep the placeholder.
                    if (thumb != null)
                    {
                        mediaItem.thumbnail = thumb;
                        Message msg = handler.obtainMessage(1, thumb);
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
        else
        {
            if (mediaItem.thumbnail != null)
            {
                imageView.setImageBitmap(mediaItem.thumbnail);
            }
            else
            {
                imageView.setImageResource(R.drawable.no_thumbnail_image);

            }
        }

        RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.item_gallery_lay);
        // Position 0 gets no listener and a null tag, so onClick is never called for it; every
        // other row carries its position as the tag.
        if (position != 0)
        {
            lay.setOnClickListener(this);
            lay.setTag(position);
        }
        else
        {
            lay.setOnClickListener(null);
            lay.setClickable(false);
            lay.setTag(null);
        }
        // Any non-transparent backgroundColor, including the value onClick stores, is painted as
        // one fixed highlight color.
        if (mediaItem.backgroundColor == Color.TRANSPARENT)
            lay.setBackgroundColor(Color.TRANSPARENT);
        else
            lay.setBackgroundColor(Color.parseColor("#e74f61"));

        return view;
    }

    /**
     * Tapping the selected item clears it and reports nulls with -1. Tapping another item resets
     * the old item's color, marks the new one and reports its path, title and position. Example:
     * with item 2 selected, a tap on item 5 sets item 2 to transparent, colors item 5 and sets
     * selectedPosition to 5.
     */
    @Override
    public void onClick(View v)
    {
        // The tag set in getView is an Integer and is unboxed here.
        int position = (int) v.getTag();
        if (position == selectedPosition)
        {
            MediaItem2 special = getItemAt(selectedPosition);
            special.backgroundColor= Color.TRANSPARENT;
            selectedPosition = -1;
            if (listener != null)
            {
                listener.onFileSelected(null, null, selectedPosition);
            }
        }
        else
        {
            if (selectedPosition >= 0)
            {
                MediaItem2 special = getItemAt(selectedPosition);
                special.backgroundColor = Color.TRANSPARENT;
            }
            MediaItem2 special = getItemAt(position);
            special.backgroundColor = Color.parseColor("#aa000000");
            selectedPosition = position;
            if (listener != null)
            {
                listener.onFileSelected(special.path, special.title,
                        selectedPosition);
            }
        }
        // Rebinds the visible rows so their backgrounds match the updated items.
        notifyDataSetChanged();
    }

    /**
     * Only moves the index: no item's backgroundColor changes and the listener is not called.
     */
    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }
}
