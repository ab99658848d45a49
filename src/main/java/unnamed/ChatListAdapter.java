/*
 * Binds live chat messages from the YouTube Data API to list rows, reusing each row's child views
 * through a ViewHolder kept as the view's tag. getItemView fills in the author name, message text
 * and avatar for one message. Super chat messages also get a rounded background, whose color
 * getTierColor picks by passing the currency's resource threshold table to findTierColor. Plain
 * text messages get setMessageBackground instead. The transparent flag, fixed at construction,
 * strips backgrounds and switches to white text; the hidden flag swaps the built-in row layout for
 * the caller's layoutRes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveChatMessage;
import com.dradalia.camerafi2.R;
import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigInteger;

public class ChatListAdapter extends ItemListAdapter {
	
	private Context context = null;
	/**
	 * These flags and the layout id are read only by getItemView and its helpers, and nothing in
	 * this class changes them after construction, so a different style needs a new adapter.
	 */
	private boolean transparent;
	private boolean hidden;
	private int layoutRes;
	
	/**
	 * Caches a row's child views so a recycled row skips findViewById; position records the row it
	 * was first built for and is not updated when the view is reused.
	 */
	public class ViewHolder {

        public int position;
        public LinearLayout layoutWriter = null;
        public CircleImageView imageWriterPhoto = null;
        public TextView textWriterName = null;
        public TextView textWriterMessage = null;
        public TextView textWriteTime = null;
        
        protected ViewHolder() {
            layoutWriter = null;
            imageWriterPhoto = null;
            textWriterName = null;
            textWriterMessage = null;
            textWriteTime = null;
        }
	}
     
	public ChatListAdapter(Context context, boolean transparent, boolean hidden, int layoutRes) {
		super(context);
		this.context = context;
		this.transparent = transparent;
		this.hidden = hidden;
		this.layoutRes = layoutRes;
		// Assigned to the inherited imageDownloader field, which the avatar handler in getItemView
		// reads.
		this.imageDownloader = new ImageDownloader(context);
	     
		Log.d("ChatDebug", String.format("new ChatListAdapter resource:%d, isHidden:" + hidden, layoutRes));
	}
	
	/**
	 * Called for each visible row; convertView is null for a fresh row, and otherwise it is a
	 * previously returned row whose tag holds its ViewHolder.
	 */
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		Log.d("ChatDebug", String.format("ChatListAdapter getItemView position:%d, isHidden:" + hidden, position));
		
	    ViewHolder   viewHolder;

	    if (convertView == null)
	    {
	        // When hidden is false the built-in row layout is used; only a hidden adapter inflates
	        // layoutRes, which must contain the same view ids or the casts and the calls below
	        // fail.
	        convertView = inflater.inflate(! hidden ? R.layout.chat_list_itmes : layoutRes, null);
	        
	        viewHolder = new ViewHolder();
	        viewHolder.position = position;
	        viewHolder.layoutWriter          = (LinearLayout) convertView.findViewById(R.id.layout_writer);
	        viewHolder.imageWriterPhoto = (CircleImageView) convertView.findViewById(R.id.image_writer_photo);
	        viewHolder.textWriterName = (TextView) convertView.findViewById(R.id.text_writer_name);
	        viewHolder.textWriterMessage = (TextView) convertView.findViewById(R.id.text_writer_message);
	        viewHolder.textWriteTime = (TextView) convertView.findViewById(R.id.text_write_time);
        	// The time view is hidden once, at inflation, and nothing here shows it again.
        	viewHolder.textWriteTime.setVisibility(View.GONE);
	               
	        // Transparent styling is applied only when a row is inflated, so recycled rows keep
	        // it; unit 2 is scaled pixels, giving 12 sp names and 10 sp messages.
	        if (this.transparent) {
	        	viewHolder.layoutWriter.setBackground(null);
	        	viewHolder.textWriterName.setTextColor(Color.WHITE);
	        	viewHolder.textWriterName.setTextSize(2, 12);
	        	viewHolder.textWriterMessage.setTextColor(Color.WHITE);
	        	viewHolder.textWriterMessage.setTextSize(2, 10);
	        }
	        
	        convertView.setTag(viewHolder);
	    }
	    else
	    {
	        viewHolder = (ViewHolder) convertView.getTag();
	    }
	    
	      
	    // getItem must return LiveChatMessage objects or the cast throws; a null item leaves the
	    // row showing whatever the recycled view last held.
	    LiveChatMessage message = (LiveChatMessage) getItem(position);

	    if(message == null) {
	    	Log.d("ChatDebug", String.format("ChatListAdapter getItemView END"));
	    	return convertView;
	    }
	    
	    viewHolder.layoutWriter.setVisibility(View.VISIBLE);
	
		if (message.getAuthorDetails() != null) {
      	  	viewHolder.textWriterName.setText(message.getAuthorDetails().getDisplayName());
      	  	final ImageView imageView = viewHolder.imageWriterPhoto;
      		
      	  	// A Handler built this way binds to the looper of the thread calling getItemView, so
      	  	// loadImage runs on that thread; the worker thread below only posts an empty message
      	  	// to trigger it.
      	  	Handler handler = new Handler() {
      		@Override
      		public void handleMessage(Message msg)  {

      			if(ChatListAdapter.this.imageDownloader != null
      					&& message.getAuthorDetails().getProfileImageUrl() != null
      					&& message.getAuthorDetails().getProfileImageUrl().length() > 0) {   
      	      			Log.d("ChatDebug", String.format("mImageDownLoader != null ..."));
      				ChatListAdapter.this.imageDownloader.loadImage(message.getAuthorDetails().getProfileImageUrl(), imageView);
      			}
      			else {
      				Log.d("ChatDebug", String.format("else mImageDownLoader != null ..."));
      				ChatListAdapter.this.imageDownloader.loadImage("", imageView);
          		}
      	    }
      	    };
      	    new Thread(new Runnable() {
			    public void run() {
			    	Message msg = handler.obtainMessage();
				    handler.sendMessage(msg);
			    }
      	    }).start();
		}

      	// Text details set the message and the default background; when super chat details are
      	// also present, the block that follows overwrites the name and message, so the super chat
      	// wins.
      	if (message.getSnippet() != null) {
		    if (message.getSnippet().getTextMessageDetails() != null) {
		      	viewHolder.textWriterMessage.setText(message.getSnippet().getTextMessageDetails().getMessageText());
		      	setMessageBackground(viewHolder.layoutWriter);
			}	    
		    if (message.getSnippet().getSuperChatDetails() != null) {
	
				// ChannelTier
				int tierColor = getTierColor(message.getSnippet().getSuperChatDetails().getCurrency(), message.getSnippet().getSuperChatDetails().getAmountMicros());
				
				// Zero means the currency has no threshold table, so the row keeps the background
				// set above or left over from a recycled row.
				if (tierColor != 0) {
					setBubbleColor(context, viewHolder.layoutWriter, tierColor);			
				}
				
		      	// The name line becomes the display name, a newline, then the API's formatted
		      	// amount string; without author details only the amount is shown.
		      	viewHolder.textWriterName.setText((message.getAuthorDetails() != null ? message.getAuthorDetails().getDisplayName() + "\n" : "") + message.getSnippet().getSuperChatDetails().getAmountDisplayString()); 
		      	viewHolder.textWriterMessage.setText(message.getSnippet().getSuperChatDetails().getUserComment());
		    }
	    }
	    
	    Log.d("ChatDebug", String.format("ChatListAdapter getItemView END"));
	    
	    return convertView;
	}
	
    /**
     * Builds a new rounded rectangle on each call, takes its radius from a dimension resource, and
     * replaces the whole background; the context is used only to reach resources.
     */
    private void setBubbleColor(Context context, View view, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(context.getResources().getDimensionPixelSize(com.kyleduo.switchbutton.R.dimen.chat_super_listview_item_bg_radius));
        shape.setColor(color);
        view.setBackgroundDrawable(shape);
    }
    
    /**
     * Only USD and KRW have threshold tables; any other currency, or a null one, returns 0, which
     * the caller treats as no tier color. tier is the amount in micros and must be non-null once a
     * table is found.
     */
    private int getTierColor(String currency, BigInteger tier) {
    	
    	if(currency != null) {
	        int[] colorArray = null;
	        
	        if(currency.equals("USD")) {
	            colorArray = context.getResources().getIntArray(R.array.details_zippy_US);
	        } else if(currency.equals("KRW")) {
	            colorArray = context.getResources().getIntArray(R.array.details_zippy_KR);
	        }
	        if(colorArray != null) {
	            return findTierColor(tier, colorArray);
	        }
    	}
        return 0;
    }

    /**
     * colorArray must hold at least 11 ascending thresholds in whole currency units. Each band
     * includes its lower threshold and excludes its upper one, and the last threshold opens a band
     * with no upper limit.
     */
    private int findTierColor(BigInteger tier, int[] colorArray) {
        // Converts micros to whole units, truncating: 2,500,000 micros becomes 2 and 999,999
        // becomes 0.
        BigInteger tempTier = tier.divide(BigInteger.valueOf(1000000L));
        BigInteger zipA = BigInteger.valueOf(colorArray[0]);
        BigInteger zipB = BigInteger.valueOf(colorArray[1]);
        BigInteger zipC = BigInteger.valueOf(colorArray[2]);
        BigInteger zipD = BigInteger.valueOf(colorArray[3]);
        BigInteger zipE = BigInteger.valueOf(colorArray[4]);
        BigInteger zipF = BigInteger.valueOf(colorArray[5]);
        BigInteger zipG = BigInteger.valueOf(colorArray[6]);
        BigInteger zipH = BigInteger.valueOf(colorArray[7]);
        BigInteger zipI = BigInteger.valueOf(colorArray[8]);
        BigInteger zipJ = BigInteger.valueOf(colorArray[9]);
        BigInteger zipK = BigInteger.valueOf(colorArray[10]);
        
        // Example: an amount of 5 units takes the color of the first band whose threshold is at
        // most 5 and whose next threshold is above 5. The seventh band and every band after it
        // share one color.
        if(tempTier.compareTo(zipA) >= 0 && tempTier.compareTo(zipB) == -1) {
        	
            return Color.parseColor("#134a9e");
        } else if(tempTier.compareTo(zipB) >= 0 && tempTier.compareTo(zipC) == -1) {
        	
            return Color.parseColor("#28e5fd");
        } else if(tempTier.compareTo(zipC) >= 0 && tempTier.compareTo(zipD) == -1) {
        	
            return Color.parseColor("#32e8b7");
        } else if(tempTier.compareTo(zipD) >= 0 && tempTier.compareTo(zipE) == -1) {
        	
            return Color.parseColor("#fcd748");
        } else if(tempTier.compareTo(zipE) >= 0 && tempTier.compareTo(zipF) == -1) {
        	
            return Color.parseColor("#f37c22");
        } else if(tempTier.compareTo(zipF) >= 0 && tempTier.compareTo(zipG) == -1) {
        	
            return Color.parseColor("#e62565");
        } else if(tempTier.compareTo(zipG) >= 0 && tempTier.compareTo(zipH) == -1) {
        	
            return Color.parseColor("#e32524");
        } else if(tempTier.compareTo(zipH) >= 0 && tempTier.compareTo(zipI) == -1) {
        	
            return Color.parseColor("#e32524");
        } else if(tempTier.compareTo(zipI) >= 0 && tempTier.compareTo(zipJ) == -1) {
        	
            return Color.parseColor("#e32524");
        } else if (tempTier.compareTo(zipJ) >= 0 && tempTier.compareTo(zipK) == -1) {
        	
            return Color.parseColor("#e32524");
        } else if (tempTier.compareTo(zipK) >= 0) {
        	
            return Color.parseColor("#e32524");
        }
        // Reached only when the amount is below the first threshold; -1 is nonzero, so the caller
        // still applies it as the background color.
        return -1;
            
	}
    
    /**
     * A transparent adapter drops the background entirely; otherwise the bubble drawable comes
     * from the R class of the com.kyleduo.switchbutton package.
     */
    private void setMessageBackground(LinearLayout layout) {
    	if(this.transparent) {
    		layout.setBackground(null);
    	} else {
    		layout.setBackgroundResource(com.kyleduo.switchbutton.R.drawable.chat_msg_bg);
    	}
    }
}
