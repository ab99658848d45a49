/*
 * Binds AccountInfo items to list rows showing the name and avatar, and forwards row taps to an
 * OnAccountClickListener. Rows are recycled through a ViewHolder kept as the view tag, and the
 * holder also records the row position so the one shared click handler knows which row was tapped.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.live.youtube_lib.R;

public class AccountListAdapter extends ImageListAdapter implements View.OnClickListener {

    class ViewHolder {
        public int position = 0;
        public ImageView avatarView = null;
        public TextView nameView = null;
        public RelativeLayout layoutView = null;

        private ViewHolder() {}
    }

    OnAccountClickListener listener;

    public AccountListAdapter(Context context) {
        super(context);
        this.context = context;
        imageDownloader = new ImageDownloader(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.account_list_itmes, null);
            holder = new ViewHolder();

            holder.position = position;
            holder.avatarView = (ImageView) view
                    .findViewById(R.id.account_img);
            holder.nameView = (TextView) view
                    .findViewById(R.id.account_name);
            holder.layoutView = (RelativeLayout) view.findViewById(R.id.account_list_item_lay);

            // register for events
            view.setOnClickListener(this);

            // onClick reads this tag back to find the tapped row's position and layout.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AccountInfo item = (AccountInfo) getItem(position);

        if (item != null) {

            // The link slot holds the account name, which parseAccount fills from the Graph "name"
            // field.
            holder.nameView.setText(item.getLink());

            // A null or empty URL still calls loadImage, with an empty string, for this row's
            // avatar view.
            if (imageDownloader != null && item.getImageUrl() != null && item.getImageUrl().length() > 0)
                imageDownloader.loadImage(item.getImageUrl(),
                        holder.avatarView);
            else
                imageDownloader.loadImage("", holder.avatarView);

            // Set on every bind because a recycled view keeps the holder of the row it first
            // showed; without this a tap would report that older position.
            holder.position = position;
        }

        return view;
    }

    public void setListener(OnAccountClickListener listener) {
        this.listener = listener;
    }

    public interface OnAccountClickListener {
        /**
         * Receives the tapped row's adapter position and its layout view.
         */
        void onAccountClick(int position, RelativeLayout view);
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Taps are ignored until setListener has been called.
        if(listener != null) listener.onAccountClick(holder.position, holder.layoutView);
    }

}
