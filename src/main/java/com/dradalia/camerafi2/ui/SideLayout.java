/*
 * Shows the live-broadcast side panel. It inflates activity_main_side into itself and wires up a
 * visible chat list, three hidden chat lists (one per resolution), a horizontal super chat strip,
 * the title, the viewer count, and the share and close buttons. Chat data comes from the
 * LiveChatPoller singleton: Google accounts fill ChatListAdapter instances with LiveChatMessage
 * items, and other accounts fill CommentsAdapter instances with GroupInfo items. When the chat
 * overlay plugin is enabled, each finished download copies the last ten messages into ten fixed
 * overlay slots picked by the account's resolution string, hides slots by measured height, and
 * asks MainActivity to rebuild its watermark bitmap. State shared with other code includes
 * Flags.chatScrolling, the static MainActivity fields, and the chatItemHeights array kept between
 * the fill and arrange steps.
 */
package com.dradalia.camerafi2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.json.GenericJson;
import com.google.api.services.youtube.model.ChannelProfileDetails;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.SuperChatEvent;
import com.google.api.services.youtube.model.SuperChatEventSnippet;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.RelativeLayoutNew;
import com.dradalia.camerafi2.ui.layout.PluginChatOverlayLayout;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.AppConfig;
import unnamed.ChatLayoutCallback;
import unnamed.ChatListAdapter;
import unnamed.CommentsAdapter;
import unnamed.DataModel;
import unnamed.Flags;
import unnamed.GroupInfo;
import unnamed.ImageDownloader;
import unnamed.LiveChatPoller;
import unnamed.LiveStreamController;
import unnamed.Logger;
import unnamed.SuperChatAdapter;

/**
 * The context is cast to MainActivity throughout, so this view only works when created by that
 * activity. Registering with the super chat adapter in initView routes card taps to onItemClick2.
 */
public class SideLayout extends RelativeLayout implements SuperChatAdapter.ItemClickListener {
    private Context context;

    /**
     * Its tag holds R.drawable.chat_on or R.drawable.chat_off, set together with the icon, and
     * isChatOn reads that tag rather than the panel's visibility.
     */
    private ImageView chatButton;
    private ImageView deleteButton;
    private ImageView shareButton;
    private TextView titleText;

    private ImageView currentViewersImage;
    private TextView currentViewersText;

    private ImageView shareTextLeft;
    private TextView shareText;
    private ImageView shareTextRight;
    private RecyclerView superChatView;
    /**
     * Used for non-Google accounts. It backs the visible chatListView, while sideAdapterHidden
     * backs the hidden lists, and startDownload passes both to the poller.
     */
    private CommentsAdapter sideAdapter;
    private CommentsAdapter sideAdapterHidden;

    /**
     * Created in initView. Its listener re-arranges the overlay slots and rebuilds the watermark
     * after an image load finishes.
     */
    private ImageDownloader imageLoader = null;

    /**
     * Backs the horizontal superChatView. The poller fills it in the Google path, and
     * refreshAdapters empties it.
     */
    private SuperChatAdapter superChatEventAdapter;
    /**
     * Stays null until setBlockHandler runs, and while it is null the block dialog's OK button
     * does nothing.
     */
    private LiveStreamController blockHandler;

    public RelativeLayout getChatLayout() {
        return chatLayout;
    }

    public ListView getChatListview() {
        return chatListView;
    }
    private RelativeLayout chatLayout;
    /**
     * Public so other code can toggle the no-chat notice; onDownloadCompleted, showEmptyChat and
     * showChat switch it as well.
     */
    public LinearLayout noDataLayout;

    private ListView chatListView;
    /**
     * getBitmapFromView draws only the list matching the current resolution. In the Google path
     * the other two are left without an adapter.
     */
    private ListView chatListViewHiddenSd;
    private ListView chatListViewHiddenHd;
    private ListView chatListViewHiddenFhd;
    /**
     * Used for Google accounts. Its GenericJson items are cast to LiveChatMessage by
     * fillChatMessages and by the row click listener. writerAdapterHidden is replaced by
     * changeHiddenAdapter, so a reference taken earlier no longer matches the field.
     */
    private ChatListAdapter writerAdapter;
    private ChatListAdapter writerAdapterHidden;

    private RelativeLayout channelInfoLayout;

    /**
     * One recorded height per overlay slot, with index 0 at the top and 9 at the bottom.
     * measureItemHeights writes all ten before a fill, and arrangeChatItems compares each slot
     * with the value stored for the slot below it.
     */
    private int[] chatItemHeights = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * All three constructors keep the context and run initView. A new constructor has to do the
     * same, or every view field stays null.
     */
    public SideLayout(Context context) {
        super(context);
        this.context = context;

        initView(context);
    }

    public SideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView(context);
    }
    public SideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initView(context);
    }

    /**
     * Shown or hidden along with the share button by setSideMenuVisibility.
     */
    private RelativeLayout titleLayout;

    /**
     * The order here matters. The layout must be inflated before any findViewById,
     * initShareButtons must set shareButton before setVisible_share_text uses it, and every
     * adapter must exist before setAdapters installs them.
     */
    public void initView(Context context) {

        imageLoader = new ImageDownloader(context);
        // Each finished image load re-runs the slot arrangement and rebuilds the watermark 100 ms
        // later, so the overlay is recomputed once a photo is in place. Nothing happens while the
        // overlay plugin is off.
        imageLoader.setListener(new ActionCallback() {
            @Override
            public void execute() {
                if (MainActivity.pluginState.getChatOverlayPlugin().isEnabled()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateChatLists();

                            MainActivity.instance.refreshWatermarkBitmap();
                        }
                    }, 100);
                }
            }
        });

        // attachToRoot is true, so the inflated children become descendants of this layout and
        // findViewById on this view reaches them.
        int layoutID = R.layout.activity_main_side;
        LayoutInflater layoutInflater;
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(layoutID, this, true);

        titleLayout = (RelativeLayout)findViewById(R.id.main_side_title_lay);
        superChatView = findViewById(R.id.main_side_super_chat_view);

        // The super chat strip stays hidden until the chat button or restoreChatLayout shows it
        // together with chatLayout.
        superChatView.setVisibility(INVISIBLE);
        superChatView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // Must run before setVisible_share_text below, which sets an image on shareButton.
        initShareButtons();

        channelInfoLayout = (RelativeLayout)findViewById(R.id.youtube_channel_info_layout);
        channelInfoLayout.setVisibility(View.GONE);
        currentViewersImage = findViewById(R.id.imgViewCurrentViewers);
        currentViewersText = findViewById(R.id.textViewCurrentViewers);

        titleText = (TextView)findViewById(R.id.youtube_title_text);

        shareTextLeft = (ImageView)findViewById(R.id.youtube_share_text_left);
        shareText = (TextView)findViewById(R.id.youtube_share_text);
        // This cast throws ClassCastException unless the context is a MainActivity.
        shareText.setText(((MainActivity)context).getString(R.string.can_share_your_broadcast));
        shareTextRight = (ImageView)findViewById(R.id.youtube_share_text_right);
        setVisible_share_text(View.GONE);

        chatLayout = (RelativeLayout)findViewById(R.id.youtube_chat_layout);
        // The chat panel starts hidden, matching the chat_off icon and tag given to the button
        // below.
        chatLayout.setVisibility(View.INVISIBLE);

        chatButton = (ImageView)findViewById(R.id.youtube_chat_btn);
        chatButton.setTag(R.drawable.chat_off);
        chatListView = (ListView)findViewById(R.id.youtube_chat_listview);
        chatListViewHiddenSd = (ListView)findViewById(R.id.youtube_chat_listview_hidden_sd);
        chatListViewHiddenHd = (ListView)findViewById(R.id.youtube_chat_listview_hidden_hd);
        chatListViewHiddenFhd = (ListView)findViewById(R.id.youtube_chat_listview_hidden_fhd);

        noDataLayout = (LinearLayout)findViewById(R.id.youtube_chat_text_no_data);

        // The hidden variants differ from the visible ones only by the third argument being true.
        // When hidden lists are enabled, updateHiddenAdapter replaces the hidden ones with
        // adapters built from a resolution-specific row layout instead of 0.
        writerAdapter = new ChatListAdapter(context, false, false, 0);
        writerAdapterHidden = new ChatListAdapter(context, false, true, 0);
        sideAdapter = new CommentsAdapter(context, false, false, 0);
        sideAdapterHidden = new CommentsAdapter(context, false, true, 0);
        superChatEventAdapter = new SuperChatAdapter(context);
        // Makes onItemClick2 receive taps on super chat cards.
        superChatEventAdapter.setItemClickListener(this);
        // Which adapters get installed depends on accountHelper.isGoogle() at this moment, and the
        // choice is not revisited unless setAdapters runs again.
        setAdapters();

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide or show is decided from chatLayout's visibility. Icon and tag change
                // together so that isChatOn matches what is shown.
                if (chatLayout.getVisibility() == View.VISIBLE) {
                    superChatView.setVisibility(View.INVISIBLE);
                    chatLayout.setVisibility(View.INVISIBLE);
                    chatButton.setImageResource(R.drawable.chat_off);
                    chatButton.setTag(R.drawable.chat_off);

                    // On hide, polling stops only when nothing else needs the chat. That is when
                    // themePoll is not running and the overlay plugin is off, or when the live is
                    // started or complete and themePoll's count is zero. In every other case the
                    // poller keeps running behind the hidden panel.
                    if (!MainActivity.themePoll.isRunning() && !MainActivity.pluginState.getChatOverlayPlugin().isEnabled()) {
                        cancelDownload();
                    }
                    else if (((MainActivity)context).accountHelper.isLiveStartedOrComplete() && MainActivity.themePoll.getCount() == 0) {
                        cancelDownload();
                    }
                } else {
                    superChatView.setVisibility(View.VISIBLE);
                    chatLayout.setVisibility(View.VISIBLE);
                    chatButton.setImageResource(R.drawable.chat_on);
                    chatButton.setTag(R.drawable.chat_on);

                    // Opening the chat turns the pen tool off by clicking its icon through
                    // mainLayout, so the two are not left on together.
                    if (((MainActivity)context).mainLayout.isPenOn()) {
                        ((MainActivity)context).mainLayout.clickView(((MainActivity)context).mainLayout.getImageViewPen());
                    }

                    Log.d("devtag8989", "isPolling:"+ MainActivity.themePoll.isRunning()+",isIncludeChat():"+ MainActivity.pluginState.getChatOverlayPlugin().isEnabled());

                    // The same two conditions as on hide apply here. An empty list starts a full
                    // sync through startDownload; a list that already has rows goes through
                    // stopDownload, which calls startPolling on the poller.
                    if (!MainActivity.themePoll.isRunning() && !MainActivity.pluginState.getChatOverlayPlugin().isEnabled()) {
                        if (chatListView.getCount() == 0) {
                            startDownload();
                        } else {
                            stopDownload();
                        }
                    }
                    else if (((MainActivity)context).accountHelper.isLiveStartedOrComplete() && MainActivity.themePoll.getCount() == 0) {
                        if (chatListView.getCount() == 0) {
                            startDownload();
                        } else {
                            stopDownload();
                        }
                    }
                }
            }
        });

        // Flags.chatScrolling is read by onDownloadCompleted, which skips jumping to the newest
        // row while the user is dragging the list.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 0 is SCROLL_STATE_IDLE and 1 is SCROLL_STATE_TOUCH_SCROLL. A fling (2) leaves
                // the flag as it was, so it stays true until the list comes to rest.
                if (scrollState == 0) {
                    Flags.chatScrolling = false;
                } else if (scrollState == 1) {
                    Flags.chatScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Tapping a chat row opens the block dialog for that row's author. Rows of non-Google
        // accounts do nothing on tap.
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                if (((MainActivity)context).accountHelper.isGoogle() == true) {
                    // The position indexes writerAdapter's items directly, which matches the list
                    // only while writerAdapter is installed on chatListView, as setAdapters does
                    // for Google accounts. Items without author details are ignored.
                    if (writerAdapter != null && writerAdapter.getItems() != null && writerAdapter.getItems().get(position) != null) {
                        LiveChatMessage liveChatMessage = (LiveChatMessage) writerAdapter.getItems().get(position);
                        if (liveChatMessage.getAuthorDetails() != null) {
                            String displayName = liveChatMessage.getAuthorDetails().getDisplayName();
                            String authorChannelId = liveChatMessage.getAuthorDetails().getChannelId();
                            showBlockDialog(displayName, authorChannelId);
                        }
                    }
                }
            }
        });

    }

    /**
     * Chooses the sync by account type. Google accounts get a chat sync that fills both writer
     * adapters and the super chat adapter; others get a reaction sync into the comment adapters.
     * downloadListener is passed in both cases, along with the adapter objects held at call time.
     */
    public void startDownload() {
        Log.d("devtag1212", String.format("startDownload"));
        if (((MainActivity)context).accountHelper.isGoogle() == true)
            LiveChatPoller.getInstance(context).startChatSync(downloadListener, null, writerAdapter, writerAdapterHidden, superChatEventAdapter);
        else
        LiveChatPoller.getInstance(context).startReactionSync(downloadListener, sideAdapter, sideAdapterHidden);
    }

    /**
     * Calls startPolling on the shared poller. The chat button uses this instead of startDownload
     * when the list already has rows.
     */
    public void stopDownload() {
        LiveChatPoller.getInstance(context).startPolling();
    }

    /**
     * Stops the shared poller. hideChatLayout does the same without any conditions.
     */
    public void cancelDownload() {
        LiveChatPoller.getInstance(context).stopPolling();
    }

    /**
     * For Google accounts the visible list gets writerAdapter, and only the hidden list whose
     * resolution string matches exactly ("480p", "720p" or "1080p") gets writerAdapterHidden. Any
     * other string leaves all three hidden lists without an adapter. For other accounts all three
     * hidden lists share sideAdapterHidden.
     */
    public void setAdapters() {
        Log.d("devtag8989", "setAdapter");
        superChatView.setAdapter(superChatEventAdapter);
        String resolution = ((MainActivity)context).accountHelper.getResolution();

        if (((MainActivity)context).accountHelper.isGoogle() == true) {
        chatListView.setAdapter(writerAdapter);

        // These hidden-list assignments are replaced at the end by updateHiddenAdapter, which
        // installs a fresh hidden adapter built with the resolution's row layout.
        if (AppConfig.useHiddenChatList == true) {
            chatListViewHiddenSd.setAdapter(resolution.equals("480p") ? writerAdapterHidden : null);
            chatListViewHiddenHd.setAdapter(resolution.equals("720p") ? writerAdapterHidden : null);
            chatListViewHiddenFhd.setAdapter(resolution.equals("1080p") ? writerAdapterHidden : null);
            }
        }
        else {
            chatListView.setAdapter(sideAdapter);

            if (AppConfig.useHiddenChatList == true) {
                chatListViewHiddenSd.setAdapter(sideAdapterHidden);
                chatListViewHiddenHd.setAdapter(sideAdapterHidden);
                chatListViewHiddenFhd.setAdapter(sideAdapterHidden);
            }
        }
        if (AppConfig.useHiddenChatList) updateHiddenAdapter(); // the hidden rows' layout of the resolution
    }


    /**
     * Builds a new hidden adapter with the given row layout and installs it only on the hidden
     * list whose layout id matches, clearing the other two. For example, chat_list_itmes_hidden_hd
     * puts it on chatListViewHiddenHd alone. Items held by the replaced adapter are not passed to
     * the new one, and only a startDownload made after this call receives the new instance.
     */
    private void changeHiddenAdapter(int itemResId) {
        Log.d("devtag8989", "changeAdapterHidden");
        if (((MainActivity)context).accountHelper.isGoogle() == true) {
            writerAdapterHidden = new ChatListAdapter(context, false, true, itemResId);

            chatListViewHiddenSd.setAdapter(itemResId == R.layout.chat_list_itmes_hidden_sd ? writerAdapterHidden : null);
            chatListViewHiddenHd.setAdapter(itemResId == R.layout.chat_list_itmes_hidden_hd ? writerAdapterHidden : null);
            chatListViewHiddenFhd.setAdapter(itemResId == R.layout.chat_list_itmes_hidden_fhd ? writerAdapterHidden : null);
        }
        else {
            sideAdapterHidden = new CommentsAdapter(context, false, true, itemResId);

            chatListViewHiddenSd.setAdapter(itemResId == R.layout.chat_list_itmes_hidden_sd ? sideAdapterHidden : null);
            chatListViewHiddenHd.setAdapter(itemResId == R.layout.chat_list_itmes_hidden_hd ? sideAdapterHidden : null);
            chatListViewHiddenFhd.setAdapter(itemResId == R.layout.chat_list_itmes_hidden_fhd ? sideAdapterHidden : null);
        }
    }

    /**
     * Must be set before a block is confirmed; while it is null, the OK button in showBlockDialog
     * does nothing.
     */
    public void setBlockHandler(LiveStreamController blockHandler)
    {
        this.blockHandler = blockHandler;
    }

    /**
     * The viewer count text is made visible whatever the argument. On GONE the count is also
     * cleared, and through setTextCurrentViewers that hides the viewer icon too.
     */
    public void setVisible_youtube_channel_info_layout(int visible){
        channelInfoLayout.setVisibility(visible);
        currentViewersText.setVisibility(View.VISIBLE);

        if(visible == View.GONE) setTextCurrentViewers("");
    }

    /**
     * Unlike the YouTube variant, this leaves the viewer count text and icon as they are.
     */
    public void setVisible_facebook_channel_info_layout(int visible){
        channelInfoLayout.setVisibility(visible);
    }

    public void setTextTitle(String title) {
        titleText.setText(title);

    }

    /**
     * Only VISIBLE and GONE are handled; INVISIBLE or any other value changes nothing. The share
     * button icon switches along with the hint.
     */
    public void setVisible_share_text(int visible){
        if(visible == View.VISIBLE){
            shareTextLeft.setVisibility(View.VISIBLE);
            shareText.setVisibility(View.VISIBLE);
            shareTextRight.setVisibility(View.VISIBLE);
            shareButton.setImageResource(R.drawable.share_flash_on);
        }else if(visible == View.GONE){
            shareTextLeft.setVisibility(View.GONE);
            shareText.setVisibility(View.GONE);
            shareTextRight.setVisibility(View.GONE);
            shareButton.setImageResource(R.drawable.c_btn_share);
        }
    }

    /**
     * shareButton takes any visibility value, but titleLayout only follows VISIBLE and INVISIBLE.
     * Passing GONE therefore hides the button and leaves the title unchanged.
     */
    public void setSideMenuVisibility(int visibility) {

        shareButton.setVisibility(visibility);
        if (visibility == View.VISIBLE)
            titleLayout.setVisibility(View.VISIBLE);
        else if (visibility == View.INVISIBLE)
            titleLayout.setVisibility(View.INVISIBLE);
    }

    public void initShareButtons(){


        // Closing the live is handed over to MainActivity.checkCloseLive.
        deleteButton = findViewById(R.id.youtube_delete_btn);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).checkCloseLive();
            }
        });

        shareButton = findViewById(R.id.youtube_share_btn);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivity)context).accountHelper.isGoogle() == true) {
                    // For Google accounts the link is a YouTube watch URL built from the broadcast
                    // id. Otherwise it is facebook.com followed by the account's permalink path,
                    // sent to a filtered chooser.
                    String toShare = "https://www.youtube.com/watch?v=" + ((MainActivity)context).accountHelper.getBroadcastId();
                    sendShareIntent(toShare);
                } else {
                    String toShare = "https://www.facebook.com" + ((MainActivity)context).accountHelper.getPermalinkUrl();
                    shareOnFacebook(toShare);
                }

            }
        });
    }

    /**
     * Sends a plain-text ACTION_SEND through the system chooser, with the broadcast title as
     * subject, the URL as body and the app's title string as title.
     */
    private void sendShareIntent(String broadcastURL) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ((MainActivity)context).accountHelper.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, broadcastURL);
        shareIntent.putExtra(Intent.EXTRA_TITLE, ((MainActivity)context).getString(R.string.title));
        shareIntent.setType("text/plain");
        ((MainActivity)context).startActivity(Intent.createChooser(shareIntent, ((MainActivity)context).getString(R.string.share)));
    }


    // Offers every text share target except the Facebook app itself
    private void shareOnFacebook(String broadcastURL){

        // Raw types are used, so the later remove and toArray calls need casts. Each accepted
        // target gets its own explicit intent through setPackage, carrying the same text, title
        // and subject extras.
        List targetedShareIntents = new ArrayList();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        for (ResolveInfo info : ((MainActivity)context).getPackageManager().queryIntentActivities(share, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!(packageName).equals("com.facebook.katana")){

                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                targetedShare.putExtra(Intent.EXTRA_TEXT, broadcastURL);
                targetedShare.putExtra(Intent.EXTRA_TITLE, ((MainActivity)context).getString(R.string.title));
                targetedShare.putExtra(Intent.EXTRA_SUBJECT, ((MainActivity)context).accountHelper.getTitle());
                targetedShare.setPackage(packageName);

                targetedShareIntents.add(targetedShare);
            }
        }
        // When no target is left, no chooser is shown and the tap has no visible effect.
        if (targetedShareIntents.isEmpty()) {
            return;
        }
        // The first targeted intent becomes the chooser's main intent, and the rest are added
        // through EXTRA_INITIAL_INTENTS. Removing the first one beforehand keeps it from appearing
        // twice.
        Intent chooserIntent = Intent.createChooser((Intent)targetedShareIntents.remove(0), ((MainActivity)context).getString(R.string.share));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, ((Parcelable[]) targetedShareIntents.toArray(new Parcelable[0])));
        ((MainActivity)context).startActivity(chooserIntent);
    }

    /**
     * Empties all four chat adapters and the super chat adapter, notifying each so its list
     * redraws. It then wipes the overlay slots and hides the chat panel, which also stops the
     * poller.
     */
    public void refreshAdapters()
    {
        writerAdapter.clearItems();
        writerAdapterHidden.clearItems();
        sideAdapter.clearItems();
        sideAdapterHidden.clearItems();

        writerAdapter.notifyDataSetChanged();
        writerAdapterHidden.notifyDataSetChanged();
        sideAdapter.notifyDataSetChanged();
        sideAdapterHidden.notifyDataSetChanged();

        clearWriterViews();

        hideChatLayout();

        superChatEventAdapter.clearSuperChats();
        superChatEventAdapter.notifyDataSetChanged();
    }

    /**
     * Wipes only the ten overlay slots of the current resolution. Names and messages become empty,
     * and each photo gets a fresh 1x1 ARGB_8888 bitmap, which starts fully transparent. Slots of
     * the other two resolutions keep their contents.
     */
    private void clearWriterViews() {
        int[] writerPhotoVsd = {R.id.image_writer_photo_sd0, R.id.image_writer_photo_sd1, R.id.image_writer_photo_sd2, R.id.image_writer_photo_sd3, R.id.image_writer_photo_sd4,
                R.id.image_writer_photo_sd5, R.id.image_writer_photo_sd6, R.id.image_writer_photo_sd7, R.id.image_writer_photo_sd8, R.id.image_writer_photo_sd9};
        int[] writerNameVsd = {R.id.text_writer_name_sd0, R.id.text_writer_name_sd1, R.id.text_writer_name_sd2, R.id.text_writer_name_sd3, R.id.text_writer_name_sd4,
                R.id.text_writer_name_sd5, R.id.text_writer_name_sd6, R.id.text_writer_name_sd7, R.id.text_writer_name_sd8, R.id.text_writer_name_sd9};
        int[] writerMessageVsd = {R.id.text_writer_message_sd0, R.id.text_writer_message_sd1, R.id.text_writer_message_sd2,  R.id.text_writer_message_sd3, R.id.text_writer_message_sd4,
                R.id.text_writer_message_sd5, R.id.text_writer_message_sd6, R.id.text_writer_message_sd7, R.id.text_writer_message_sd8,  R.id.text_writer_message_sd9};
        int[] writerPhotoVhd = {R.id.image_writer_photo_hd0, R.id.image_writer_photo_hd1, R.id.image_writer_photo_hd2, R.id.image_writer_photo_hd3,  R.id.image_writer_photo_hd4,
                R.id.image_writer_photo_hd5, R.id.image_writer_photo_hd6, R.id.image_writer_photo_hd7, R.id.image_writer_photo_hd8,  R.id.image_writer_photo_hd9};
        int[] writerNameVhd = {R.id.text_writer_name_hd0, R.id.text_writer_name_hd1, R.id.text_writer_name_hd2, R.id.text_writer_name_hd3,  R.id.text_writer_name_hd4,
                R.id.text_writer_name_hd5, R.id.text_writer_name_hd6, R.id.text_writer_name_hd7, R.id.text_writer_name_hd8,  R.id.text_writer_name_hd9};
        int[] writerMessageVhd = {R.id.text_writer_message_hd0, R.id.text_writer_message_hd1, R.id.text_writer_message_hd2, R.id.text_writer_message_hd3,  R.id.text_writer_message_hd4,
                R.id.text_writer_message_hd5, R.id.text_writer_message_hd6, R.id.text_writer_message_hd7, R.id.text_writer_message_hd8,   R.id.text_writer_message_hd9};
        int[] writerPhotoVfhd = {R.id.image_writer_photo_fhd0, R.id.image_writer_photo_fhd1, R.id.image_writer_photo_fhd2, R.id.image_writer_photo_fhd3,  R.id.image_writer_photo_fhd4,
                R.id.image_writer_photo_fhd5, R.id.image_writer_photo_fhd6, R.id.image_writer_photo_fhd7, R.id.image_writer_photo_fhd8,  R.id.image_writer_photo_fhd9};
        int[] writerNameVfhd = {R.id.text_writer_name_fhd0, R.id.text_writer_name_fhd1, R.id.text_writer_name_fhd2, R.id.text_writer_name_fhd3,  R.id.text_writer_name_fhd4,
                R.id.text_writer_name_fhd5, R.id.text_writer_name_fhd6, R.id.text_writer_name_fhd7, R.id.text_writer_name_fhd8,  R.id.text_writer_name_fhd9};
        int[] writerMessageVfhd = {R.id.text_writer_message_fhd0, R.id.text_writer_message_fhd1, R.id.text_writer_message_fhd2, R.id.text_writer_message_fhd3,  R.id.text_writer_message_fhd4,
                R.id.text_writer_message_fhd5, R.id.text_writer_message_fhd6, R.id.text_writer_message_fhd7, R.id.text_writer_message_fhd8,   R.id.text_writer_message_fhd9};
        // "1080p" and "720p" select their own slot sets; any other string, "480p" included, uses
        // the SD set.
        String resolution = ((MainActivity) context).accountHelper.getResolution();

        int photoView[] = writerPhotoVsd;
        int nameView[] = writerNameVsd;
        int messageView[] = writerMessageVsd ;

        if (resolution.equals("1080p")) {
            photoView = writerPhotoVfhd;
            nameView = writerNameVfhd;
            messageView = writerMessageVfhd;
        } else if (resolution.equals("720p")) {
            photoView = writerPhotoVhd;
            nameView = writerNameVhd;
            messageView = writerMessageVhd;
        }

        for (int i = 0; i < 10; i++) {
            TextView tvName = (TextView) findViewById(nameView[i]);
            tvName.setText("");

            TextView tvMessage = (TextView) findViewById(messageView[i]);
            tvMessage.setText("");

            ImageView imageView = findViewById(photoView[i]);
            Bitmap bm = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bm);
        }

        // Any exception from pushing a null bitmap to MainActivity.chatNode is only printed, so
        // refreshAdapters still goes on to hide the chat layout.
        try{
            MainActivity.chatNode.pushBitmap(null);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the chat button's hide path, this stops the poller without checking themePoll or the
     * overlay plugin.
     */
    public void hideChatLayout(){
        superChatView.setVisibility(View.INVISIBLE);
        chatLayout.setVisibility(View.INVISIBLE);
        chatButton.setImageResource(R.drawable.chat_off);
        chatButton.setTag(R.drawable.chat_off);

        LiveChatPoller.getInstance(context).stopPolling();
    }

    // The chat overlay plugin shows the chat list, or the empty-chat notice when there is none yet
    public void showEmptyChat(){
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * updateWriterViews refills and arranges the overlay slots on a later turn of the UI thread,
     * not within this call.
     */
    public void showChat(){
        noDataLayout.setVisibility(View.GONE);
        updateWriterViews();
    }

    // Brings back the chat list that hideChatLayout took away
    public void restoreChatLayout(){
        superChatView.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.VISIBLE);
        chatButton.setImageResource(R.drawable.chat_on);
        chatButton.setTag(R.drawable.chat_on);
    }

    /**
     * Empty text hides the viewer icon, while any other text, null included, shows it. INVISIBLE
     * keeps the icon's space in the layout, so the text does not shift.
     */
    public void setTextCurrentViewers(String text){
        if (!"".equals(text))
            currentViewersImage.setVisibility(View.VISIBLE);
        else
            currentViewersImage.setVisibility(View.INVISIBLE);
        currentViewersText.setText(text);

    }


    /**
     * Reset to 0 for each dialog and never changed anywhere else in this class, so banChatUser is
     * always passed 0 from here.
     */
    private int selectedIndex = 0;
    /**
     * Shows the author's display name with OK and Cancel buttons. Only OK reaches blockHandler,
     * and the final parameters let the listener use the channel id after this method has returned.
     */
    private void showBlockDialog(final String displayName, final String authorChannelId) {
        selectedIndex = 0;

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.you_want_to_block))
                .setMessage(displayName)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (blockHandler != null) {
                            blockHandler.banChatUser(context, selectedIndex, authorChannelId, (MainActivity)context);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Reads the tag stored with the icon, not chatLayout's visibility, so it reports what the chat
     * button last displayed.
     */
    public boolean isChatOn(){
        if(chatButton.getTag().equals(R.drawable.chat_on)) return true;
        return false;
    }

    public ImageView getImageViewChatBtn(){
        return chatButton;
    }
    /**
     * Runs the view's click listener as if the user had tapped it.
     */
    public void clickView(View view){

        view.performClick();
    }

    /**
     * Draws the hidden list of the current resolution into a new ARGB_8888 bitmap of the list's
     * current size. Bitmap.createBitmap throws IllegalArgumentException when that width or height
     * is zero, as it is before the list has been laid out.
     */
    public Bitmap getBitmapFromView()
    {
        Log.d("devtag8989", "getBitmapFromView S");
        ListView listview = getChatListViewHidden();

        Bitmap returnedBitmap = Bitmap.createBitmap(listview.getWidth(), listview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        listview.draw(canvas);

        Log.d("devtag8989", "getBitmapFromView E");
        return returnedBitmap;
    }

    /**
     * Picks the RelativeLayoutNew container of the current resolution, calls createBitmapCanvas
     * with its current width and height, then returns what getBitmap gives back.
     */
    public Bitmap getBitmapFromView2()
    {
        Log.d("devtag8989", "getBitmapFromView2 S");
        RelativeLayoutNew layout = getChatListViewHidden2();

        layout.createBitmapCanvas(layout.getWidth(), layout.getHeight());
        Bitmap returnedBitmap = layout.getBitmap();

        Log.d("devtag8989", "getBitmapFromView2 E");
        return returnedBitmap;
    }

    /**
     * Maps the resolution string to a hidden row layout: "1080p" to FHD, "720p" to HD, anything
     * else to SD. It then has changeHiddenAdapter install a fresh hidden adapter for that layout.
     */
    public void updateHiddenAdapter() {
        String resolution = ((MainActivity)context).accountHelper.getResolution();
        int resId = resolution.equals("1080p") ? R.layout.chat_list_itmes_hidden_fhd : resolution.equals("720p") ? R.layout.chat_list_itmes_hidden_hd : R.layout.chat_list_itmes_hidden_sd ;
        changeHiddenAdapter(resId);
    }

    /**
     * The worker thread only posts back to the UI thread. fillChatMessages and then
     * arrangeChatItems therefore run on the UI thread after the current message, and the fill
     * always finishes before the arrangement reads heights.
     */
    public void updateWriterViews()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillChatMessages();
                        arrangeChatItems();
                    }
                });
            }
        }).start();

    }

    /**
     * Uses the same posting pattern as updateWriterViews but only re-runs arrangeChatItems on the
     * slots as they stand, without refilling them.
     */
    public void updateChatLists() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        arrangeChatItems();
                    }
                });
            }
        }).start();
    }


    /**
     * Copies the last ten chat items into the resolution's ten overlay slots, newest in slot 9 at
     * the bottom, setting names, messages, super chat styling and photos. Slots above the
     * available messages are not touched and keep whatever they showed before. Any exception,
     * including a failed adapter cast, is caught and printed.
     */
    private void fillChatMessages()
    {
        Logger.logDebug(Logger.getMethodName2());

        int writerPhotoViewsSd[] = {R.id.image_writer_photo_sd0, R.id.image_writer_photo_sd1, R.id.image_writer_photo_sd2, R.id.image_writer_photo_sd3, R.id.image_writer_photo_sd4,
                R.id.image_writer_photo_sd5, R.id.image_writer_photo_sd6, R.id.image_writer_photo_sd7, R.id.image_writer_photo_sd8, R.id.image_writer_photo_sd9};
        int writerNameViewsSd[] = {R.id.text_writer_name_sd0, R.id.text_writer_name_sd1, R.id.text_writer_name_sd2, R.id.text_writer_name_sd3, R.id.text_writer_name_sd4,
                R.id.text_writer_name_sd5, R.id.text_writer_name_sd6, R.id.text_writer_name_sd7, R.id.text_writer_name_sd8, R.id.text_writer_name_sd9};
        int writerMessageViewsSd[] = {R.id.text_writer_message_sd0, R.id.text_writer_message_sd1, R.id.text_writer_message_sd2,  R.id.text_writer_message_sd3, R.id.text_writer_message_sd4,
                R.id.text_writer_message_sd5, R.id.text_writer_message_sd6, R.id.text_writer_message_sd7, R.id.text_writer_message_sd8,  R.id.text_writer_message_sd9};
        int commentLayoutsSd[] = {R.id.layout_sd0, R.id.layout_sd1, R.id.layout_sd2, R.id.layout_sd3, R.id.layout_sd4,
                R.id.layout_sd5, R.id.layout_sd6, R.id.layout_sd7, R.id.layout_sd8,  R.id.layout_sd9};

        int writerPhotoViewsVhd[] = {R.id.image_writer_photo_hd0, R.id.image_writer_photo_hd1, R.id.image_writer_photo_hd2, R.id.image_writer_photo_hd3,  R.id.image_writer_photo_hd4,
                R.id.image_writer_photo_hd5, R.id.image_writer_photo_hd6, R.id.image_writer_photo_hd7, R.id.image_writer_photo_hd8,  R.id.image_writer_photo_hd9};
        int writerNameViewsVhd[] = {R.id.text_writer_name_hd0, R.id.text_writer_name_hd1, R.id.text_writer_name_hd2, R.id.text_writer_name_hd3,  R.id.text_writer_name_hd4,
                R.id.text_writer_name_hd5, R.id.text_writer_name_hd6, R.id.text_writer_name_hd7, R.id.text_writer_name_hd8,  R.id.text_writer_name_hd9};
        int writerMessageViewsVhd[] = {R.id.text_writer_message_hd0, R.id.text_writer_message_hd1, R.id.text_writer_message_hd2, R.id.text_writer_message_hd3,  R.id.text_writer_message_hd4,
                R.id.text_writer_message_hd5, R.id.text_writer_message_hd6, R.id.text_writer_message_hd7, R.id.text_writer_message_hd8,   R.id.text_writer_message_hd9};
        int commentLayoutsHd[] = {R.id.layout_hd0, R.id.layout_hd1, R.id.layout_hd2, R.id.layout_hd3, R.id.layout_hd4,
                R.id.layout_hd5, R.id.layout_hd6, R.id.layout_hd7, R.id.layout_hd8,  R.id.layout_hd9};

        int writerPhotoViewsVfhd[] = {R.id.image_writer_photo_fhd0, R.id.image_writer_photo_fhd1, R.id.image_writer_photo_fhd2, R.id.image_writer_photo_fhd3,  R.id.image_writer_photo_fhd4,
                R.id.image_writer_photo_fhd5, R.id.image_writer_photo_fhd6, R.id.image_writer_photo_fhd7, R.id.image_writer_photo_fhd8,  R.id.image_writer_photo_fhd9};
        int writerNameViewsVfhd[] = {R.id.text_writer_name_fhd0, R.id.text_writer_name_fhd1, R.id.text_writer_name_fhd2, R.id.text_writer_name_fhd3,  R.id.text_writer_name_fhd4,
                R.id.text_writer_name_fhd5, R.id.text_writer_name_fhd6, R.id.text_writer_name_fhd7, R.id.text_writer_name_fhd8,  R.id.text_writer_name_fhd9};
        int writerMessageViewsVfhd[] = {R.id.text_writer_message_fhd0, R.id.text_writer_message_fhd1, R.id.text_writer_message_fhd2, R.id.text_writer_message_fhd3,  R.id.text_writer_message_fhd4,
                R.id.text_writer_message_fhd5, R.id.text_writer_message_fhd6, R.id.text_writer_message_fhd7, R.id.text_writer_message_fhd8,   R.id.text_writer_message_fhd9};
        int commentLayoutsFhd[] = {R.id.layout_fhd0, R.id.layout_fhd1, R.id.layout_fhd2, R.id.layout_fhd3, R.id.layout_fhd4,
                R.id.layout_fhd5, R.id.layout_fhd6, R.id.layout_fhd7, R.id.layout_fhd8,  R.id.layout_fhd9};

        int photoView[];

        int nameView[];
        int messageView[];
        int layoutView[];

        String resolution = ((MainActivity) context).accountHelper.getResolution();

        photoView = writerPhotoViewsSd;
        nameView = writerNameViewsSd;
        messageView = writerMessageViewsSd;
        layoutView = commentLayoutsSd;

        if (resolution.equals("1080p")) {
            photoView = writerPhotoViewsVfhd;
            nameView = writerNameViewsVfhd;
            messageView = writerMessageViewsVfhd;
            layoutView = commentLayoutsFhd;
        } else if (resolution.equals("720p")) {
            photoView = writerPhotoViewsVhd;
            nameView = writerNameViewsVhd;
            messageView = writerMessageViewsVhd;
            layoutView = commentLayoutsHd;
        }

        try {

            // The branch follows isAccountReady. Each cast assumes chatListView holds the matching
            // adapter from setAdapters: a ChatListAdapter of LiveChatMessage items or a
            // CommentsAdapter of GroupInfo items.
            if (((MainActivity) context).isAccountReady() == true) {
                ArrayList<GenericJson> liveChatMessages = ((ChatListAdapter) chatListView.getAdapter()).getItems();

                final int length = 10;
                // startPosition is the first of the last ten items, or 0 when fewer than ten
                // exist. With 25 items it is 15, so positions 15 to 24 are shown.
                int startPosition = (liveChatMessages.size() < length) ? 0 : liveChatMessages.size() - length;

                // Records every slot's height before any text changes here, since getHeight still
                // reports the last laid-out size. arrangeChatItems compares against these stored
                // values.
                measureItemHeights(0, length);

                // 화면에 표시할 Item과 데이터를 매핑 시킨다.
                for (int position = liveChatMessages.size() - 1; position >= startPosition; position--) {
                    // Slots are filled from the bottom up. With 3 items, positions 2, 1 and 0 map
                    // to slots 9, 8 and 7, and slots 0 to 6 are skipped. With 25 items, positions
                    // 24 down to 15 map to slots 9 down to 0.
                    int i;
                    if (liveChatMessages.size() < length)
                        i = position - startPosition + (length - liveChatMessages.size());
                    else
                        i = position - startPosition;

                    // Missing author details give an empty name and an empty photo URL, and that
                    // empty URL is still passed to the image loader.
                    LiveChatMessage liveChatMessage = (LiveChatMessage) liveChatMessages.get(position);
                    final String displayName = liveChatMessage.getAuthorDetails() != null ? liveChatMessage.getAuthorDetails().getDisplayName() : "";
                    final String photoUrl = liveChatMessage.getAuthorDetails() != null ? liveChatMessage.getAuthorDetails().getProfileImageUrl() : "";
                    TextView tvName = (TextView) findViewById(nameView[i]);
                    tvName.setText(displayName);
                    tvName.setTextColor(PluginChatOverlayLayout.textColor);

                    TextView tvMessage = (TextView) findViewById(messageView[i]);
                    tvMessage.setTextColor(PluginChatOverlayLayout.textColor);
                    // A message without text details keeps this slot's previous message text,
                    // because the text is only set when details exist.
                    if (liveChatMessage.getSnippet().getTextMessageDetails() != null) {
                        String message = liveChatMessage.getSnippet().getTextMessageDetails().getMessageText();
                        tvMessage.setText(message);
                        Logger.logDebugFormat(Logger.getMethodName2(), "displayName:%s, messageText:%s", displayName, message);
                    } else {
                        Logger.logDebugFormat(Logger.getMethodName2(), "liveChatMessage.getSnippet().getTextMessageDetails() is null");

                    }

                    LinearLayout layout = (LinearLayout)findViewById(layoutView[i]);
                    // Clears any super chat background left in this slot by an earlier fill, since
                    // each slot is reused for different messages.
                    layout.setBackground(null);

                    if (liveChatMessage.getSnippet().getSuperChatDetails() != null) {
                        // A background is applied only when getSuperChatColor returns non-zero,
                        // which needs a USD or KRW amount. Other currencies keep the cleared
                        // background but still get white text and the amount line.
                        int rgb = getSuperChatColor(liveChatMessage.getSnippet().getSuperChatDetails().getCurrency(), liveChatMessage.getSnippet().getSuperChatDetails().getAmountMicros());
                        if (rgb != 0)
                            setItemBackground(context, layout, rgb);

                        // The amount's display string goes on a second line under the name, and
                        // the supporter's comment replaces the message text.
                        tvName.setText(displayName + "\n" + liveChatMessage.getSnippet().getSuperChatDetails().getAmountDisplayString());
                        tvName.setTextColor(Color.WHITE);
                        tvMessage.setText(liveChatMessage.getSnippet().getSuperChatDetails().getUserComment());
                        tvMessage.setTextColor(Color.WHITE);

                        Logger.logDebugFormat(Logger.getMethodName2(), "liveChatMessage.getAuthorDetails().getDisplayName():%s", displayName);
                        Logger.logDebugFormat(Logger.getMethodName2(), "liveChatMessage.getSnippet().getSuperChatDetails().getAmountDisplayString():%s", liveChatMessage.getSnippet().getSuperChatDetails().getAmountDisplayString());
                        Logger.logDebugFormat(Logger.getMethodName2(), "liveChatMessage.getSnippet().getSuperChatDetails().getUserComment():%s", liveChatMessage.getSnippet().getSuperChatDetails().getUserComment());
                    } else {
                        Logger.logDebugFormat(Logger.getMethodName2(), "liveChatMessage.getSnippet().getSuperChatDetails() is null");
                    }

                    final ImageView imageView = (ImageView) findViewById(photoView[i]);
                    // The Handler is created on the UI thread, where this method runs, so
                    // handleMessage and thus loadImage run there too. The extra thread only queues
                    // the message, which defers each photo load until after this loop.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            imageLoader.loadImage(photoUrl, imageView);
                        }
                    };
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    });
                    thread.start();
                }
            }
            else {
                ArrayList<DataModel> liveChatMessages = ((CommentsAdapter) chatListView.getAdapter()).getItems();

                final int length = 10;
                int startPosition = (liveChatMessages.size() < length) ? 0 : liveChatMessages.size() - length;

                measureItemHeights(0, length);

                // 화면에 표시할 Item과 데이터를 매핑 시킨다.
                for (int position = liveChatMessages.size() - 1; position >= startPosition; position--) {
                    int i;
                    if (liveChatMessages.size() < length)
                        i = position - startPosition + (length - liveChatMessages.size());
                    else
                        i = position - startPosition;

                    // For these items the GroupInfo message goes into the name view, the picture
                    // value into the message view, and the link is loaded as the photo. This path
                    // does no super chat styling and does not reset the slot background.
                    GroupInfo groupInfo = (GroupInfo) liveChatMessages.get(position);
                    final String displayName = groupInfo.getMessage();
                    final String name = groupInfo.getPicture();
                    final String photoUrl = groupInfo.getLink();

                    TextView tvName = (TextView) findViewById(nameView[i]);
                    tvName.setText(displayName);
                    tvName.setTextColor(PluginChatOverlayLayout.textColor);

                    TextView tvMessage = (TextView) findViewById(messageView[i]);
                    tvMessage.setText(name);
                    tvMessage.setTextColor(PluginChatOverlayLayout.textColor);


                    final ImageView imageView = (ImageView) findViewById(photoView[i]);
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            imageLoader.loadImage(photoUrl, imageView);
                        }
                    };
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    });
                    thread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Gives the slot a solid rounded rectangle in the chosen color, with the corner radius taken
     * in pixels from chat_super_listview_item_bg_radius.
     */
    private void setItemBackground(Context context, View view, int rgb) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.chat_super_listview_item_bg_radius));
        gradientDrawable.setColor(rgb);
        view.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Only "USD" and "KRW" have price tables, details_zippy_US and details_zippy_KR. Any other or
     * null currency returns 0, which the caller treats as no background.
     */
    private int getSuperChatColor(String currency, BigInteger amount) {
        if (currency != null) {

            int[] zippy = null;
            if (currency.equals("USD"))
                zippy = context.getResources().getIntArray(R.array.details_zippy_US);
            else if (currency.equals("KRW"))
                zippy = context.getResources().getIntArray(R.array.details_zippy_KR);

            if (zippy != null) {
                return getColorForAmount(amount, zippy);
            }
        }

        return 0;
    }

    /**
     * Converts micros to whole currency units by truncating division, then returns the color of
     * the band where zippy[k] <= price < zippy[k+1], with red from zippy[10] upward. zippy is read
     * as at least eleven ascending thresholds, and a price below zippy[0] gives white. For
     * example, 5,900,000 micros is a price of 5, so a table with zippy[2] <= 5 < zippy[3] yields
     * the green band.
     */
    private int getColorForAmount(BigInteger amountMicros, int[] zippy) {
        BigInteger price = amountMicros.divide(BigInteger.valueOf(1000000));
        // compareTo returns -1, 0 or 1, so each indexN only records whether the price is below,
        // equal to or above zippy[N].
        int index0 = price.compareTo(BigInteger.valueOf(zippy[0]));
        int index1 = price.compareTo(BigInteger.valueOf(zippy[1]));
        int index2 = price.compareTo(BigInteger.valueOf(zippy[2]));
        int index3 = price.compareTo(BigInteger.valueOf(zippy[3]));
        int index4 = price.compareTo(BigInteger.valueOf(zippy[4]));
        int index5 = price.compareTo(BigInteger.valueOf(zippy[5]));
        int index6 = price.compareTo(BigInteger.valueOf(zippy[6]));
        int index7 = price.compareTo(BigInteger.valueOf(zippy[7]));
        int index8 = price.compareTo(BigInteger.valueOf(zippy[8]));
        int index9 = price.compareTo(BigInteger.valueOf(zippy[9]));
        int index10 = price.compareTo(BigInteger.valueOf(zippy[10]));
        int rgb;

        if (index0 >= 0 && index1 < 0) {
            rgb = Color.parseColor("#134a9e");      // Blue
        } else if (index1 >= 0 && index2 < 0) {
            rgb = Color.parseColor("#28e5fd");      // Light Blue
        } else if (index2 >= 0 && index3 < 0) {
            rgb = Color.parseColor("#32e8b7");      // Green
        } else if (index3 >= 0 && index4 < 0) {
            rgb = Color.parseColor("#fcd748");      // Yellow
        } else if (index4 >= 0 && index5 < 0) {
            rgb = Color.parseColor("#f37c22");      // Orange
        } else if (index5 >= 0 && index6 < 0) {
            rgb = Color.parseColor("#e62565");      // Pink
        } else if (index6 >= 0 && index7 < 0) {
            // From zippy[6] upward every band returns the same red, so the remaining branches
            // differ only in the range they test.
            rgb = Color.parseColor("#e32524");      // Red
        } else if (index7 >= 0 && index8 < 0) {
            rgb = Color.parseColor("#e32524");      // Red
        } else if (index8 >= 0 && index9 < 0) {
            rgb = Color.parseColor("#e32524");      // Red
        } else if (index9 >= 0 && index10 < 0) {
            rgb = Color.parseColor("#e32524");      // Red
        } else if (index10 >= 0) {
            rgb = Color.parseColor("#e32524");      // Red
        } else
            rgb = Color.WHITE;

        return rgb;
    }

    /**
     * Stores the current height of each slot of the resolution in chatItemHeights. Called with 0
     * and 10, it visits slots 9 down to 0 with i equal to index. A startPosition other than 0
     * would shift the stored indexes, and a length above 10 would run past the ten-element arrays.
     */
    private void measureItemHeights(int startPosition, int length) {
        int layoutsSd[] = {R.id.layout_sd0, R.id.layout_sd1, R.id.layout_sd2, R.id.layout_sd3, R.id.layout_sd4,
                R.id.layout_sd5, R.id.layout_sd6, R.id.layout_sd7, R.id.layout_sd8, R.id.layout_sd9};
        int layoutsHd[] = {R.id.layout_hd0, R.id.layout_hd1, R.id.layout_hd2, R.id.layout_hd3, R.id.layout_hd4,
                R.id.layout_hd5, R.id.layout_hd6, R.id.layout_hd7, R.id.layout_hd8, R.id.layout_hd9};
        int layoutsFhd[] = {R.id.layout_fhd0, R.id.layout_fhd1, R.id.layout_fhd2, R.id.layout_fhd3, R.id.layout_fhd4,
                R.id.layout_fhd5, R.id.layout_fhd6, R.id.layout_fhd7, R.id.layout_fhd8, R.id.layout_fhd9};
        int layoutIds[] = layoutsSd;
        String resolution = ((MainActivity) context).accountHelper.getResolution();

        if (resolution.equals("1080p")) {
            layoutIds = layoutsFhd;
        } else if (resolution.equals("720p")) {
            layoutIds = layoutsHd;
        }

        for (int index = length - 1; index >= startPosition; index--) {
            int i = index - startPosition;
            LinearLayout itemLayout = (LinearLayout) findViewById(layoutIds[i]);
            chatItemHeights[i] = itemLayout.getHeight();
        }
    }

    /**
     * Walks the ten slots from the bottom up, adding their heights, and uses ten nominal row
     * heights as the limit. The nominal row is 48 for SD, 72 for "720p" and 108 for "1080p",
     * giving limits of 480, 720 and 1080.
     */
    private void arrangeChatItems()
    {
        int layoutsSd[] = {R.id.layout_sd0, R.id.layout_sd1, R.id.layout_sd2, R.id.layout_sd3, R.id.layout_sd4,
                R.id.layout_sd5, R.id.layout_sd6, R.id.layout_sd7, R.id.layout_sd8, R.id.layout_sd9};
        int layoutsHd[] = {R.id.layout_hd0, R.id.layout_hd1, R.id.layout_hd2, R.id.layout_hd3, R.id.layout_hd4,
                R.id.layout_hd5, R.id.layout_hd6, R.id.layout_hd7, R.id.layout_hd8, R.id.layout_hd9};
        int layoutsFhd[] = {R.id.layout_fhd0, R.id.layout_fhd1, R.id.layout_fhd2, R.id.layout_fhd3, R.id.layout_fhd4,
                R.id.layout_fhd5, R.id.layout_fhd6, R.id.layout_fhd7, R.id.layout_fhd8, R.id.layout_fhd9};
        int messageViewsSd[] = {R.id.text_writer_message_sd0, R.id.text_writer_message_sd1, R.id.text_writer_message_sd2,  R.id.text_writer_message_sd3, R.id.text_writer_message_sd4,
                R.id.text_writer_message_sd5, R.id.text_writer_message_sd6, R.id.text_writer_message_sd7, R.id.text_writer_message_sd8,  R.id.text_writer_message_sd9};
        int messageViewsHd[] = {R.id.text_writer_message_hd0, R.id.text_writer_message_hd1, R.id.text_writer_message_hd2, R.id.text_writer_message_hd3,  R.id.text_writer_message_hd4,
                R.id.text_writer_message_hd5, R.id.text_writer_message_hd6, R.id.text_writer_message_hd7, R.id.text_writer_message_hd8,   R.id.text_writer_message_hd9};
        int messageViewsFhd[] = {R.id.text_writer_message_fhd0, R.id.text_writer_message_fhd1, R.id.text_writer_message_fhd2, R.id.text_writer_message_fhd3,  R.id.text_writer_message_fhd4,
                R.id.text_writer_message_fhd5, R.id.text_writer_message_fhd6, R.id.text_writer_message_fhd7, R.id.text_writer_message_fhd8,   R.id.text_writer_message_fhd9};
        int layoutIds[] = layoutsSd;
        int messageViews[] = messageViewsSd;

        String resolution = ((MainActivity) context).accountHelper.getResolution();

        int layoutHeight = 48;

        if (resolution.equals("1080p")) {
            layoutIds = layoutsFhd;
            messageViews = messageViewsFhd;
            layoutHeight = 108;
        } else if (resolution.equals("720p")) {
            layoutIds = layoutsHd;
            messageViews = messageViewsHd;
            layoutHeight = 72;
        }

        int beginIndex, endIndex;
        if (((MainActivity) context).isAccountReady() == true) {
            ArrayList<GenericJson> liveChatMessages = ((ChatListAdapter) chatListView.getAdapter()).getItems();
            final int length = 10;
            int startPosition = (liveChatMessages.size() < length) ? 0 : liveChatMessages.size() - length;
            beginIndex = startPosition;
            endIndex = liveChatMessages.size();
        }
        else {
            ArrayList<DataModel> liveChatMessages = ((CommentsAdapter) chatListView.getAdapter()).getItems();
            final int length = 10;
            int startPosition = (liveChatMessages.size() < length) ? 0 : liveChatMessages.size() - length;

            int beginIndex2 = startPosition;
            int endIndex2 = liveChatMessages.size();
        }

        // Because the running total grows from the bottom slot, it holds the height of slot i plus
        // every slot below it.
        int sumHeight = 0;
        // 화면에 표시할 Item과 데이터를 매핑 시킨다.
        for (int i=9; i>=0; i--){
            LinearLayout layout = (LinearLayout) findViewById(layoutIds[i]);

            sumHeight += layout.getHeight();

            // Once the stacked height exceeds ten rows, hide items that became shorter than the one below them
            int visibility = (i >= chatItemHeights.length-1 || sumHeight < layoutHeight * 10 || layout.getHeight() >= chatItemHeights[i+1]) ? View.VISIBLE : View.INVISIBLE;
            // The i >= 9 test keeps the bottom slot visible and keeps chatItemHeights[i+1] from
            // being read past its end. At 720p with every slot 100 high, slots 9 to 3 stay visible
            // because their totals of 100 to 700 are under 720. Slot 2 reaches 800 and stays
            // visible only if its height is at least chatItemHeights[3].
            layout.setVisibility(visibility);
            Log.d("devtag", String.format("i : %d x:%f y:%f w:%d h:%d sumHeight:%d visibility:%d", i, layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight(), sumHeight, visibility));
        }
    }

    /**
     * Maps the resolution string to its hidden list: "1080p" and "720p" by name, and any other
     * value to the SD list.
     */
    private ListView getChatListViewHidden() {
        String resolution = ((MainActivity) context).accountHelper.getResolution();
        ListView listview;
        if (resolution.equals("1080p")) {
            listview = chatListViewHiddenFhd;
        } else if (resolution.equals("720p")) {
            listview = chatListViewHiddenHd;
        } else {
            listview = chatListViewHiddenSd;
        }
        return listview;
    }

    /**
     * Applies the same mapping to the RelativeLayoutNew containers used by getBitmapFromView2. The
     * cast requires those ids to be RelativeLayoutNew views in activity_main_side.
     */
    private RelativeLayoutNew getChatListViewHidden2() {
        String resolution = ((MainActivity) context).accountHelper.getResolution();
        RelativeLayoutNew layout = (RelativeLayoutNew)findViewById((resolution.equals("1080p")) ? R.id.youtube_chat_layout_fhd
                : resolution.equals("720p") ? R.id.youtube_chat_layout_hd : R.id.youtube_chat_layout_sd);
        return layout;
    }

    /**
     * Called by the poller when a download ends. The same steps run whatever the result flag says.
     */
    ChatLayoutCallback downloadListener = new ChatLayoutCallback() {
        @Override
        public void onDownloadCompleted(boolean result) {
            Log.d("devtag8989", "onDownloadCompleted S");
            // Selecting position getCount jumps to the last row, but only while the user is not
            // dragging the list.
            if (!Flags.chatScrolling)
                chatListView.setSelection(chatListView.getCount());

            // The notice tracks the visible list's row count, so it appears again after the
            // adapters are emptied and a download brings nothing.
            if (chatListView.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            else {
                noDataLayout.setVisibility(View.GONE);
            }

            // With the overlay on, slots are filled and arranged at once, then arranged again 100
            // ms later before MainActivity rebuilds the watermark. The second pass reads heights
            // after the views have had time to lay out the new text.
            if (MainActivity.pluginState.getChatOverlayPlugin().isEnabled() == true) {
                updateWriterViews();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateChatLists();

                        MainActivity.instance.refreshWatermarkBitmap();
                    }
                }, 100);
            }

            Log.d("devtag8989", "onDownloadCompleted E");
        }
    };

    /**
     * Maps the tapped card back to its adapter position and shows that super chat's supporter,
     * amount and comment. A card without a snippet only shows a toast.
     */
    @Override
    public void onItemClick2(View view) {
        int itemPosition = superChatView.getChildAdapterPosition(view);
        SuperChatEvent superChatEvent = (SuperChatEvent) superChatEventAdapter.getSuperChats().get(itemPosition);
        if (superChatEvent.getSnippet() != null) {
            SuperChatEventSnippet snippet = superChatEvent.getSnippet();
            ChannelProfileDetails details = snippet.getSupporterDetails();

            // A missing supporter gives an empty name, so the dialog title starts with a space
            // followed by the amount.
            showSuperChatDialog(details != null ? details.getDisplayName() : "", snippet.getDisplayString(), snippet.getCommentText());
        }
        else {
            Toast.makeText(context, "SuperChatEvent is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The title joins name and amount with one space, and OK only closes the dialog.
     */
    private void showSuperChatDialog(String name, String amount, String message) {
        new AlertDialog.Builder(context)
                .setTitle(name + " " + amount)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }
}
