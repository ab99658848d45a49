/*
 * Lists YouTube live broadcasts, each paired with its stream, as rows showing a thumbnail, a title
 * with a privacy label, the resolution and two local times. It keeps one row selected. getItemView
 * reuses rows through a ViewHolder tag and repaints the highlight for selectedPosition. It fills
 * the fields from the BroadcastStreamPair, checking each nested part for null. Each row's click
 * goes to onClick, which changes the highlight directly on the row views and reports the new index
 * to the LiveSelectionListener. formatTimestamp turns the API's UTC timestamps into short
 * local-time strings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.dradalia.camerafi2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LiveBroadcastAdapter extends ImageListAdapter implements View.OnClickListener
{
    public interface LiveSelectionListener{
        void onItemSelected(int position);
    }

    /**
     * Receives the selected index, or -1 when the selection is cleared.
     */
    private LiveSelectionListener listener;
    private ThumbnailLoader2 thumbnailLoader;
    /**
     * Row layout currently painted as selected, kept so the next selection can clear it.
     */
    private RelativeLayout selectedLayout=null;
    private int selectedPosition=-1;


    public LiveBroadcastAdapter(Context context)
    {
        super(context);
        this.imageDownloader = new ImageDownloader(context);
        this.thumbnailLoader = new ThumbnailLoader2();
    }
    public void setSelectionListener(LiveSelectionListener listener){
        this.listener = listener;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null)
        {
            view = inflater.inflate(R.layout.dialog_scheduled_live_item, null);
            holder = new ViewHolder();
            holder.position = position;
            holder.thumbnail = (ImageView) view.findViewById(R.id.dialog_scheduled_live_thumb);
            holder.title = (TextView) view.findViewById(R.id.dialog_scheduled_live_title);
            holder.resolution = (TextView) view.findViewById(R.id.dialog_scheduled_live_resolution);
            holder.scheduledStart = (TextView) view.findViewById(R.id.dialog_scheduled_live_scheduledStart_time);
            holder.creationTime = (TextView) view.findViewById(R.id.dialog_scheduled_live_creation_time);
            holder.row = (RelativeLayout) view.findViewById(R.id.dialog_scheduled_live_item_lay);

            // The click listener and tag are set once per inflated row, and recycled rows keep
            // both.
            view.setOnClickListener(this);
            view.setTag(holder);

        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        // Repainting on every bind keeps the highlight on the selected position even as rows are
        // recycled.
        if (position == selectedPosition) {
            holder.row.setBackgroundColor(Color.parseColor("#e74f61"));
            selectedLayout = holder.row;
        } else {
            holder.row.setBackgroundColor(Color.TRANSPARENT);
        }


        BroadcastStreamPair item = (BroadcastStreamPair) this.getItem(position);
        if (item != null){

            LiveBroadcast broadcast = item.getBroadcast();
            if (broadcast != null) {
                if ((broadcast.getSnippet() != null)) {
                    String title = broadcast.getSnippet().getTitle();

                    // The statuses public, unlisted, myfriends and private map to texts from
                    // AppConfig. Any other status leaves the parentheses empty, and a null status
                    // leaves the title without a label.
                    if (broadcast.getStatus() != null) {
                        String privacy = broadcast.getStatus().getPrivacyStatus();
                        String pri = "";

                        if ("public".equals(privacy)) {
                            pri = AppConfig.publicText;
                        } else if ("unlisted".equals(privacy)) {
                            pri = AppConfig.unlistedText;

                        } else if ("myfriends".equals(privacy)) {
                            pri = AppConfig.myFriendsText;
                        } else if ("private".equals(privacy)) {
                            pri = AppConfig.privateText;
                        }
                        title = title + " (" + pri + ")";
                    }
                    holder.title.setText(title);

                    // The DateTime is turned into a string with toString and parsed; a null result
                    // from formatTimestamp blanks the field.
                    String scheduledStartTime = this.formatTimestamp(broadcast.getSnippet().getScheduledStartTime().toString());

                    if (scheduledStartTime != null) {
                        holder.scheduledStart.setText(scheduledStartTime);
                    } else {
                        holder.scheduledStart.setText("");
                    }

                    String creationTime = this.formatTimestamp(broadcast.getSnippet().getPublishedAt().toString());
                    if (creationTime != null) {
                        holder.creationTime.setText(creationTime);
                    } else {
                        holder.creationTime.setText("");
                    }
                }
                if ((item.getStream() != null) && (item.getStream().getCdn() != null))
                {
                    holder.resolution.setText(item.getStream().getCdn().getResolution());
                } else {
                    holder.resolution.setText("");
                }

                // Every link of the medium thumbnail URL chain must be present, but the loader is
                // given only the broadcast id.
                if( imageDownloader!=null && (broadcast.getSnippet() != null) && (broadcast.getSnippet().getThumbnails() != null) && (broadcast.getSnippet().getThumbnails().getMedium() != null)&& (broadcast.getSnippet().getThumbnails().getMedium().getUrl() != null)) {
                    thumbnailLoader.loadThumbnail(imageDownloader, holder.thumbnail, broadcast.getId());
                }
                // Refreshed on each bind so onClick reports the position this row now shows.
                holder.position = position;
            }
        }



        return view;
    }


    /**
     * Tapping the selected row clears it and reports -1. Any other tap clears the previously
     * highlighted layout, highlights this row and reports its position. Only the row views are
     * repainted; no data change is signalled.
     */
    @Override
    public void onClick(View view){
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder.position==selectedPosition){
            holder.row.setBackgroundColor(Color.TRANSPARENT);
            selectedPosition = -1;
            if(listener!=null)
                listener.onItemSelected(selectedPosition);

        }
        else{
            if(selectedPosition>=0)
                selectedLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.row.setBackgroundColor(Color.parseColor("#e74f61"));
            selectedLayout = holder.row;
            selectedPosition = holder.position;
            if(listener!=null)
                listener.onItemSelected(selectedPosition);
        }


    }


    class ViewHolder {

        public int position;
        public ImageView thumbnail = null;
        public TextView title = null;
        public TextView resolution = null;
        public TextView scheduledStart = null;
        public TextView creationTime = null;
        public RelativeLayout row = null;

    }


    /**
     * The input pattern reads up to the seconds, and SimpleDateFormat.parse ignores any text after
     * that, such as fractions or a zone suffix. Unparseable input returns null.
     */
    private String formatTimestamp(String s) {
        SimpleDateFormat inputFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        inputFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date originalDate = inputFormater.parse(s);
            Date localDate = originalDate;
            // No zone is set on this formatter, so it prints in the device's default zone. For
            // example, 13:05:00 parsed as UTC prints as 22:05 on a device at UTC+9.
            SimpleDateFormat outputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return outputFormatter.format(localDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
