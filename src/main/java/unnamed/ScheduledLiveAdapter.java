/*
 * Lists PagePair items as rows built from the scheduled-live layout, showing a title with a label,
 * a fetched picture and two times, and keeps one row selected. getItemView recycles rows through a
 * ViewHolder tag and repaints the highlight for selectedPosition. It binds data only when both the
 * page and the account are present. Each bind creates a PictureFetchTask from imageKey, the
 * account's token and thumbSize. onClick repaints the affected rows directly and reports the new
 * index, or -1, to the ScheduledSelectionListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ScheduledLiveAdapter extends ImageListAdapter implements View.OnClickListener
{
    public interface ScheduledSelectionListener{
        void onItemSelected(int position);
    }

    private ScheduledSelectionListener listener;
    /**
     * Needed for pictures; when it is null, no PictureFetchTask is created.
     */
    private String imageKey;
    /**
     * Row currently painted as selected, cleared when another row is picked.
     */
    private RelativeLayout selectedRow=null;
    private int selectedPosition=-1;
    /**
     * Passed unchanged to every PictureFetchTask.
     */
    private int thumbSize;


    public ScheduledLiveAdapter(Context context,String imageKey, int thumbSize)
    {
        super(context);
        this.imageDownloader = new ImageDownloader(context);
        this.imageKey = imageKey;
        this.thumbSize = thumbSize;

    }


    public void setSelectionListener(ScheduledSelectionListener listener){
        this.listener = listener;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent)
    {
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

            view.setOnClickListener(this);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        // Applied on every bind so a recycled row is highlighted only when it shows the selected
        // position.
        if (position == selectedPosition) {
            holder.row.setBackgroundColor(Color.parseColor("#e74f61"));
            selectedRow = holder.row;
        } else {
            holder.row.setBackgroundColor(Color.TRANSPARENT);
        }

        PagePair item = (PagePair) getItem(position);
        if (item != null){
            if( item.getPage()!=null && item.getAccount() !=null) {

                // The page category is preferred, and the name is used only when the category is
                // null.
                String title = item.getPage().getCategory();
                if(title==null){
                    title = item.getPage().getName();
                }
                holder.title.setText(title);

                // The account display name is matched against the privacy words. A non-null name
                // that matches none still appends empty parentheses, and a null name keeps the
                // plain title set above.
                String privacy = item.getAccount().getDisplayName();
                if (privacy != null) {
                    String pri ="";
                    if ("public".equals(privacy)) {
                        pri = AppConfig.publicText;
                    } else if ("unlisted".equals(privacy)) {
                        pri = AppConfig.unlistedText;

                    } else if ("myfriends".equals(privacy)) {
                        pri = AppConfig.myFriendsText;
                    } else if ("private".equals(privacy)) {
                        pri = AppConfig.privateText;
                    }
                    // Example: category "Music" with display name "public" becomes "Music ("
                    // followed by AppConfig.publicText and ")".
                    pri = title + " (" + pri + ")";

                    holder.title.setText(pri);
                }

                // A new task is created on every bind, including rebinds of a recycled row.
                if ((imageKey != null) && (item.getAccount().getToken() != null)) {
                    PictureFetchTask task = new PictureFetchTask(
                            context,imageKey,
                            item.getAccount().getToken(), thumbSize);
                    task.loadPicture(imageDownloader,holder.thumbnail);
                }
                // The page's location and phone values are parsed as timestamps in
                // formatTimestamp's input pattern; a null result blanks the text.
                String scheduledStartTime = this.formatTimestamp(item.getPage().getLocation());
                if (scheduledStartTime != null) {
                    holder.scheduledStart.setText(scheduledStartTime);
                } else {
                    holder.scheduledStart.setText("");
                }
                String creationTime = this.formatTimestamp(item.getPage().getPhone());
                if (creationTime != null) {
                    holder.creationTime.setText(creationTime);
                } else {
                    holder.creationTime.setText("");
                }
                // Updated per bind so onClick reports the position the row now shows.
                holder.position = position;
            }
        }
        return view;
    }

    /**
     * Tapping the selected row clears it and reports -1. Any other tap unhighlights selectedRow,
     * highlights this row and reports its position. No data change is signalled.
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
                selectedRow.setBackgroundColor(Color.TRANSPARENT);
            holder.row.setBackgroundColor(Color.parseColor("#e74f61"));
            selectedRow = holder.row;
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
     * Parses in UTC and ignores any text after the seconds. It prints in the device's default
     * zone, so an input time of 00:30:00 prints as 09:30 at UTC+9. It returns null on a
     * ParseException.
     */
    private String formatTimestamp(String s) {
        SimpleDateFormat inputFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        inputFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date originalDate = inputFormater.parse(s);
            Date localDate = originalDate;
            SimpleDateFormat outputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return outputFormatter.format(localDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
