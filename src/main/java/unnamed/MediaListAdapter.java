/*
 * Backs a list of MediaItem2 rows, showing each title with its info and a placeholder icon chosen
 * by the audio and video flags, then replacing that content asynchronously. The first time a row
 * is drawn, a background thread looks up the MediaStore id and thumbnail, and for audio also the
 * sample rate and channels; results are cached on the item and passed back to the UI thread
 * through a Handler, which updates the view and calls notifyDataSetChanged. Flags on each item
 * keep these threads from starting twice. Tapping a row recolors the old and new selection and
 * reports the item to a WatermarkListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter implements
        View.OnClickListener {
    ArrayList<MediaItem2> items;
    int itemLayoutRes;
    Context context;
    LayoutInflater inflater;
    /**
     * Index of the highlighted row; it starts at 0, so the first tap also resets row 0's color.
     */
    int selectedPosition;
    RelativeLayout selectedLayout;
    WatermarkListener listener;
    boolean isVideo;
    boolean isAudio;

    public void setOnItemSelectListener(WatermarkListener l) {
        listener = l;
    }

    public MediaListAdapter(Context context, int itemLayoutRes,
                            ArrayList<MediaItem2> items, boolean isVideo, boolean isAudio) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.isVideo = isVideo;
        this.isAudio = isAudio;
    }

    public ArrayList<MediaItem2> getItems() {
        return items;
    }

    @Override
    public Object getItem(int position) {
        return getMediaItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MediaItem2 getMediaItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Rows are recycled, so every view property below is set again on each call rather than
        // left from an earlier item.
        if (contentView == null) {
            contentView = inflater.inflate(itemLayoutRes, parent, false);
        }
        final MediaItem2 item = getMediaItem(position);
        final TextView titleView = (TextView) contentView
                .findViewById(R.id.text);
        // For audio, info is filled in later by the format thread and the label is rewritten then.
        titleView.setText(item.title + " " + item.info);

        final ImageView thumbView = (ImageView) contentView
                .findViewById(com.dradalia.camerafi2.R.id.img);

        if (isAudio) {
            thumbView.setImageResource(com.dradalia.camerafi2.R.drawable.audio_icon);
        } else if (isVideo) {
            thumbView.setImageResource(com.dradalia.camerafi2.R.drawable.video_icon);
        } else {
            thumbView.setImageResource(com.dradalia.camerafi2.R.drawable.no_thumbnail_image);
        }

        // The flag is set before the thread starts, so a rebind while it is still running shows
        // the icon instead of starting a second load.
        if (!item.thumbnailLoaded) {
            item.thumbnailLoaded = true;
            // Created while getView runs on the UI thread, so handleMessage also runs on that
            // thread and may touch views.
            final Handler thumbHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // notifyDataSetChanged makes rows bind again, and each then takes its bitmap
                    // from the cached item.thumbnail.
                    thumbView.setImageBitmap((Bitmap) msg.obj);
                    notifyDataSetChanged();
                }
            };

            // load the thumbnail off the UI thread
            new Thread() {
                @Override
                public void run() {
                    // Stores the MediaStore id on the item; it stays 0 when no row has a matching
                    // display name.
                    item.mediaId = MediaFiles.findMediaId(context, item.title, isVideo,
                            isAudio);
                    Bitmap thumbnail = null;
                    // Audio items get no thumbnail and keep their icon.
                    if (!isAudio) {
                        if (isVideo) {
                            thumbnail = MediaStore.Video.Thumbnails
                                    .getThumbnail(context.getContentResolver(),
                                            item.mediaId, MediaStore.Video.Thumbnails.MINI_KIND,
                                            null);
                        } else {
                            thumbnail = MediaStore.Images.Thumbnails
                                    .getThumbnail(context.getContentResolver(),
                                            item.mediaId, MediaStore.Images.Thumbnails.MINI_KIND,
                                            null);
                        }
                    }
                    // A null thumbnail sends no message, leaving the placeholder icon in place.
                    if (thumbnail != null) {
                        Logger.logDebugFormat(Logger.getMethodName2(),
                                "thumbnail %dX%d", thumbnail.getWidth(),
                                thumbnail.getHeight());
                        item.thumbnail = thumbnail;
                        Message msg = thumbHandler.obtainMessage(1, thumbnail);
                        thumbHandler.sendMessage(msg);
                    }

                }
            }.start();
        } else {
            // Cached result of an earlier load; null means none was found or the load has not
            // finished.
            if (item.thumbnail != null)
                thumbView.setImageBitmap(item.thumbnail);
            else
                thumbView
                        .setImageResource(isAudio ? com.dradalia.camerafi2.R.drawable.audio_icon
                                : (isVideo ? com.dradalia.camerafi2.R.drawable.video_icon
                                : com.dradalia.camerafi2.R.drawable.no_thumbnail_image));
        }

        // Only audio lists get the format label, and its thread runs once per item.
        if (isAudio && !isVideo) {
            if (!item.infoLoaded) {
                item.infoLoaded = true;
                final Handler labelHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        titleView.setText((String) msg.obj);
                        notifyDataSetChanged();
                    }
                };

                // read the audio format off the UI thread
                new Thread() {
                    @Override
                    public void run() {
                        AudioFormat2 audioFormat = AppUtils
                                .readAudioTrackInfo(item.path);
                        Logger.logDebugFormat(Logger.getMethodName2(),
                                "audioFormat:" + audioFormat);
                        // For example, 44100 Hz with two channels gives "(44100Hz,stereo)"; a
                        // channel count other than 1 or 2 shows "none".
                        String resolution = String
                                .format("(%dHz,%s)",
                                        audioFormat.sampleRate,
                                        (audioFormat.channelCount == 2 ? "stereo"
                                                : (audioFormat.channelCount == 1 ? "mono" : "none")));
                        // A sample rate of 0 is treated as nothing read, so the label stays
                        // unchanged.
                        if (resolution != null
                                && audioFormat.sampleRate != 0) {
                            Logger.logDebugFormat(Logger.getMethodName2(),
                                    "file_widh_height:%s", resolution);
                            item.info = resolution;
                            String text = item.title + " " + item.info;
                            Message msg = labelHandler
                                    .obtainMessage(1, text);
                            labelHandler.sendMessage(msg);
                        }
                    }
                }.start();
            } else if (item.info != "") {
                titleView.setText(item.title + " " + item.info);
            }
        }

        RelativeLayout relaiveLayout_item = (RelativeLayout) contentView
                .findViewById(com.dradalia.camerafi2.R.id.RelativeLayoutItem);

        relaiveLayout_item.setOnClickListener(this);
        // The position tag lets the single shared onClick find which row was tapped.
        relaiveLayout_item.setTag(position);
        // The color is kept on the item so a highlight follows the data rather than the recycled
        // view.
        relaiveLayout_item.setBackgroundColor(item.backgroundColor);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        final int position = (Integer) v.getTag();
        // The old highlight is reset before the new one is set, so tapping the selected row again
        // leaves it highlighted.
        MediaItem2 prevItem = getMediaItem(selectedPosition);
        prevItem.backgroundColor = Color.parseColor("#f31b1b1b");

        MediaItem2 item = getMediaItem(position);
        item.backgroundColor = Color.parseColor("#cccba2a9");

        // The new colors show only once the list next redraws; onClick itself does not call
        // notifyDataSetChanged.
        selectedPosition = position;

        if (listener != null) {

            // thumbnail is still null when the tap comes before its load finishes or when no
            // thumbnail was found.
            BitmapDrawable drawble = new BitmapDrawable(item.thumbnail);
            listener.onWatermarkSelected(item.path, item.title, 0.0, 0, drawble);
        }
    }
}
