/*
 * RecyclerView adapter for Super Chat events kept in a list that callers fill through
 * getSuperChats. Each bound row gets the supporter's display string, a profile image loaded
 * through ImageDownloader, and a rounded background whose colour depends on currency and amount.
 * Rows use this adapter as their click listener and forward the clicked view to an
 * ItemClickListener. Callers that change the list send the matching notify calls themselves,
 * except for clearSuperChats, which sends its own.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.SuperChatEvent;
import com.dradalia.camerafi.live.youtube_lib.R;

import java.math.BigInteger;
import java.util.ArrayList;

public class SuperChatAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {
    private Context context = null;
    /**
     * getSuperChats returns this field itself, so outside code edits this same list.
     */
    private ArrayList<SuperChatEvent> superChats = new ArrayList<>();
    private ItemClickListener itemClickListener = null;
    private ImageDownloader thumbnailLoader = null;

    public SuperChatAdapter(Context context) {
        this.context = context;
        thumbnailLoader = new ImageDownloader(context);
    }

    public ArrayList<SuperChatEvent> getSuperChats() {
        return superChats;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the clicked row view, not a position; the listener has to work out the row itself.
     */
    public static interface ItemClickListener {
        void onItemClick2(View view);
    }

    public static class SuperChatViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public ImageView photo;
        public TextView displayString;

        public SuperChatViewHolder(View view) {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.chat_super_list_itmes_layout);
            photo = (ImageView) view.findViewById(R.id.chat_super_list_itmes_image_photo);
            displayString = (TextView) view.findViewById(R.id.chat_super_list_itmes_display_string);
        }
    };

    @Override
    public SuperChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSuperChat((SuperChatViewHolder)holder, position);
    }

    public SuperChatViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.chat_super_recyclerview_itmes, parent, false);
        // One adapter instance is the click listener for every row, so onClick can only pass the
        // view on.
        view.setOnClickListener(this);

        return new SuperChatViewHolder(view);
    }

    public void bindSuperChat(final SuperChatViewHolder holder, final int position) {
        final SuperChatEvent event = superChats.get(position);
        if (event != null &&
                event.getSnippet() != null) {
            if (event.getSnippet().getSupporterDetails() != null) {
                final ImageView photo = holder.photo;
                // The Handler is created on the binding thread, and the thread below only posts an
                // empty message to it, so the image load runs on the binding thread after the
                // current bind has finished.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (thumbnailLoader != null &&
                                event.getSnippet().getSupporterDetails().getProfileImageUrl() != null &&
                                event.getSnippet().getSupporterDetails().getProfileImageUrl().length() > 0) {
                            thumbnailLoader.loadImage(event.getSnippet().getSupporterDetails().getProfileImageUrl(), photo);
                        } else {
                            // A missing or empty profile URL still goes to the loader, as an empty
                            // string, for this row's ImageView.
                            thumbnailLoader.loadImage("", photo);
                        }
                    }
                };

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = handler.obtainMessage();
                        handler.sendMessage(message);
                    }
                });
                thread.start();
            }
            holder.displayString.setText(event.getSnippet().getDisplayString());

            // 0 means the currency has no tier table, and then no background is set here.
            int color = colorForAmount(event.getSnippet().getCurrency(), event.getSnippet().getAmountMicros());
            if (color != 0) {
                setRoundedBackground(
                        context, holder.layout, color);
            }
        }
    }

    @Override
    public int getItemCount() {
        return superChats.size();
    }

    public void clearSuperChats() {
        int itemCount = superChats.size();
        superChats.clear();
        // The size is read before clear so the removal notice covers every old row; for example, 7
        // items give notifyItemRangeRemoved(0, 7).
        notifyItemRangeRemoved(0, itemCount);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick2(view);
        }
    }

    private void setRoundedBackground(Context context, View view, int fillColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The corner radius comes from a dimension resource already converted to whole pixels.
        shape.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.chat_super_recyclerview_item_bg_radius));
        shape.setColor(fillColor);
        view.setBackgroundDrawable(shape);
    }

    /**
     * Only "USD" and "KRW" have tier tables; a null or any other currency returns 0.
     */
    private int colorForAmount(String currency, BigInteger amount) {
        int[] tiers = null;
        if (currency != null) {
            if (currency.equals("USD")) {
                tiers = context.getResources().getIntArray(R.array.details_zippy_US);
            } else if (currency.equals("KRW")) {
                tiers = context.getResources().getIntArray(R.array.details_zippy_KR);
            }

            if (tiers != null) {
                return colorForTier(amount, tiers);
            }
        }

        return 0;
    }

    // amount is in micros; tiers are whole currency units
    private int colorForTier(BigInteger amount, int[] tiers) {
        // Stays -1 when the amount is below tiers[0]. As an ARGB int that is opaque white, and
        // because it isn't 0 the caller still applies it.
        int color = -1;
        int divisor = 1000000;
        // Integer division drops the fraction, so 2,990,000 micros counts as 2 units against the
        // tiers.
        amount = amount.divide(BigInteger.valueOf(divisor));
        // Each table needs at least 11 entries. With ascending entries exactly one branch below
        // matches, picking the interval tiers[k] <= amount < tiers[k+1], and every interval from
        // tiers[6] up gets the same red.
        int f0 = amount.compareTo(BigInteger.valueOf(tiers[0]));
        int f1 = amount.compareTo(BigInteger.valueOf(tiers[1]));
        int f2 = amount.compareTo(BigInteger.valueOf(tiers[2]));
        int f3 = amount.compareTo(BigInteger.valueOf(tiers[3]));
        int f4 = amount.compareTo(BigInteger.valueOf(tiers[4]));
        int u0 = amount.compareTo(BigInteger.valueOf(tiers[5]));
        int u1 = amount.compareTo(BigInteger.valueOf(tiers[6]));
        int u2 = amount.compareTo(BigInteger.valueOf(tiers[7]));
        int u3 = amount.compareTo(BigInteger.valueOf(tiers[8]));
        int u4 = amount.compareTo(BigInteger.valueOf(tiers[9]));
        int u5 = amount.compareTo(BigInteger.valueOf(tiers[10]));
        if (f0 >= 0 && f1 < 0) {
            // Deep blue: 134a9e
            color = Color.parseColor("#134a9e");
        } else if (f1 >= 0 && f2 < 0) {
            // Cyan: 28e5fd
            color = Color.parseColor("#28e5fd");
        } else if (f2 >= 0 && f3 < 0) {
            // Green: 32e8b7
            color = Color.parseColor("#32e8b7");
        } else if (f3 >= 0 && f4 < 0) {
            // Yellow: fcd748
            color = Color.parseColor("#fcd748");
        } else if (f4 >= 0 && u0 < 0) {
            // Orange: f37c22
            color = Color.parseColor("#f37c22");
        } else if (u0 >= 0 && u1 < 0) {
            // Pink: e62565
            color = Color.parseColor("#e62565");
        } else if (u1 >= 0 && u2 < 0) {
            // Red: e32524
            color = Color.parseColor("#e32524");
        } else if (u2 >= 0 && u3 < 0) {
            // Red: e32524
            color = Color.parseColor("#e32524");
        } else if (u3 >= 0 && u4 < 0) {
            // Red: e32524
            color = Color.parseColor("#e32524");
        } else if (u4 >= 0 && u5 < 0) {
            // Red: e32524
            color = Color.parseColor("#e32524");
        } else if (u5 >= 0) {
            // Red: e32524
            color = Color.parseColor("#e32524");
        }

        return color;
    }
}
