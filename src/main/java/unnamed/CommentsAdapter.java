/*
 * Fills list rows that each show one GroupInfo's text fields and a circular photo. getItemView
 * inflates or reuses a row and caches its child views in a CommentViewHolder kept as the row's
 * tag. It then binds the GroupInfo at that position. The photo load goes through a Handler created
 * during binding, which a short-lived background thread triggers with an empty message, so
 * loadImage runs later on the binding thread rather than inline. compactStyle and hidden are fixed
 * at construction and shape each newly inflated row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class CommentsAdapter extends ImageListAdapter
{
    private Context context = null;
    /**
     * When true, each new row gets a cleared background and white text, 12sp for the name line and
     * 10sp for the message line.
     */
    private boolean compactStyle;
    /**
     * Picks the row layout: false uses the built-in chat row layout, true uses layoutResource.
     */
    private boolean hidden;
    private int layoutResource;

    public CommentsAdapter(Context context, boolean compactStyle,
                           boolean isHidden, int resource)
    {
        // inflater and imageDownloader are not declared here, so they come from ImageListAdapter;
        // only the downloader is assigned in this constructor.
        super(context);
        this.context = context;
        this.compactStyle = compactStyle;
        this.hidden = isHidden;
        this.layoutResource = resource;
        this.imageDownloader = new ImageDownloader(context);
        Log.d("hyun7778",String.format("new FacebookCommentsListAdapter resource:%d, isHidden:"+ isHidden,  resource));

    }

    /**
     * Caches one row's child lookups so a recycled row skips findViewById; position is written
     * only when the row is first inflated.
     */
    public class CommentViewHolder
    {
        public int position;
        public LinearLayout writerLayout = null;
        public CircleImageView writerPhoto = null;
        public TextView writerName = null;
        public TextView messageText = null;
        public TextView timeText = null;
    }

    @Override
    public View getItemView(int position, View rowView, ViewGroup arg2)
    {
        final CommentViewHolder viewHolder;
        Log.d("hyun7778",String.format("FacebookCommentsListAdapter getItemView position:%d, isHidden:"+ hidden,  position));

        if (rowView == null)
        {
            // The layout is chosen only when inflating, so a recycled row keeps the layout it was
            // made with; hidden never changes after construction, so all rows of one adapter share
            // it.
            int resource = !hidden ? R.layout.chat_list_itmes : layoutResource;
            rowView = inflater.inflate(resource, null);
            viewHolder = new CommentViewHolder();
            viewHolder.position = position;
            viewHolder.writerLayout = (LinearLayout)rowView.findViewById(R.id.layout_writer);
            viewHolder.writerPhoto = (CircleImageView)rowView.findViewById(R.id.image_writer_photo);
            viewHolder.writerName = (TextView)rowView.findViewById(R.id.text_writer_name);
            viewHolder.messageText = (TextView)rowView.findViewById(R.id.text_writer_message);
            viewHolder.timeText = (TextView)rowView.findViewById(R.id.text_write_time);
            // The time line is hidden on every new row and is never made visible in this adapter.
            viewHolder.timeText.setVisibility(View.GONE);
            if(compactStyle)
            {
                viewHolder.writerLayout.setBackground(null);
                viewHolder.writerName.setTextColor(Color.WHITE);
                viewHolder.writerName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                viewHolder.messageText.setTextColor(Color.WHITE);
                viewHolder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            }
            // Storing the holder as the tag is what lets the else branch recover it when the list
            // recycles this row.
            rowView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (CommentViewHolder)rowView.getTag();
        }
        // A null item leaves the row as it was inflated or last bound.
        final GroupInfo groupInfo = (GroupInfo)getItem(position);
        if (groupInfo != null) {

            viewHolder.writerLayout.setVisibility(View.VISIBLE);
            viewHolder.writerName.setText(groupInfo.getMessage());
            final ImageView imageView = viewHolder.writerPhoto;
            // Created on the thread calling getItemView, so handleMessage runs on that thread's
            // looper; it passes the item's link when it is non-null and non-empty, and otherwise
            // calls loadImage with an empty string.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if(imageDownloader != null && groupInfo.getLink() != null && groupInfo.getLink().length() > 0)
                    {
                        Log.d("hyun7778",String.format("mImageDownLoader != null ..."));
                        imageDownloader.loadImage(groupInfo.getLink(), imageView);
                    }
                    else
                    {
                        Log.d("hyun7778",String.format("else mImageDownLoader != null ..."));
                        imageDownloader.loadImage("", imageView);
                    }
                }
            };

            // The photo is loaded on the main thread once the posted message arrives
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            }).start();
            // The message line is set synchronously, before the posted photo message is handled.
            viewHolder.messageText.setText(groupInfo.getPicture());
        }
        return rowView;
    }
}
