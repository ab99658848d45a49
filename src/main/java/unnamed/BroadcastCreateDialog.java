/*
 * Collects a title, privacy, resolution, orientation and optional thumbnail for a new live
 * broadcast, then creates it on YouTube or Facebook and reports it. onCreate fills the spinners
 * from the shared AppConfig in broadcast, and each spinner, checkbox and picker callback writes
 * its choice back into that object. The create button runs a chain of checks and then either calls
 * createBroadcast or passes control to the listener. Platform results return through onSuccess
 * (string tags) or onResult2 (numeric ids), which store the new ids, send a report, upload a
 * thumbnail if one was picked and then close through finishDialog. setCallbacks and
 * setOrientationEnabled must be called before the dialog is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.WebviewActivity;
import com.dradalia.camerafi2.shop.ShopActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Acts as the callback target for both platforms' task managers, the gallery picker and the
 * scheduled-live picker, so every result path ends inside this one object.
 */
public class BroadcastCreateDialog extends Dialog implements View.OnClickListener, FacebookGraphTask.TaskCallback, YouTubeAsyncTask.Callback, GallerySelectListener, ScheduledLiveDialog.ScheduledLiveListener {

    private Context context;
    private LiveBaseActivity host;
    private Refreshable owner;
    /**
     * Shared and mutable: the spinners, checkbox and pickers write the user's choices into it, and
     * successful creation writes the returned stream key, broadcast id and chat id into it.
     */
    public AppConfig broadcast;
    private Spinner privacySpinner;
    private Spinner resolutionSpinner;
    private String selectedFilePath;
    private String selectedFileName;
    /**
     * -1 means no thumbnail has been chosen; onSuccess and onResult2 upload a thumbnail only when
     * this is 0 or greater.
     */
    private int selectedPosition = -1;

    private CheckBox orientationCheckBox;
    private FrameLayout orientationLayout;
    /**
     * Read inside onCreate to decide whether the orientation row is shown and which label the
     * first resolution entry gets, and read on click to choose the create path, so it must be set
     * before show().
     */
    private boolean orientationEnabled;
    private EditText titleInput;
    private String defaultTitle;
    /**
     * Captured when the create button is clicked and read later by createBroadcast, so a
     * createBroadcast call made before any click sends null values.
     */
    private String broadcastTitle;
    private String broadcastDescription;

    /**
     * The order matters: the privacy listener and selectPrivacy both treat index 0 as public, 1 as
     * the platform's middle option and 2 as private.
     */
    private String[] privacyValues;
    private String[] resolutionOptions;
    private String resolution;
    private ImageView createIcon;
    private LinearLayout createButton;
    private TextView createButtonText;
    private ImageView galleryButton;
    private ImageView scheduledLiveButton;


    private ImageView thumbnailView;
    LinearLayout admobLayout;

    /**
     * Stays false until the resolution spinner's first selection callback, so that initial
     * callback does not notify the listener and only later user changes do.
     */
    private boolean resolutionChanged = false;

    private CreateDialogListener listener;

    public interface CreateDialogListener {
        void startCreate();
        void onUpgradeRequested();
        void onResolutionChanged();
        void onDismissed();
        void onFinished();
    }

    /**
     * When the scheduled-live dialog appears, this asks the matching platform for its upcoming or
     * scheduled broadcasts, with that dialog as the receiver. scheduleDialog has been assigned
     * before this listener is attached, so it is not null here.
     */
    DialogInterface.OnShowListener onShowListener = new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (broadcast.isGoogle())
                YouTubeTaskManager.getInstance().startUpcomingList(context, broadcast.getGmail(), "id,snippet,status,contentDetails", null, scheduleDialog);
            else if (broadcast.isFacebook2())
                FacebookTaskManager.getInstance().fetchBroadcasts(context, broadcast.getFacebookId(), broadcast.getRequesterType(), scheduleDialog, "SCHEDULED");
        }
    };

    /**
     * The context must be a LiveBaseActivity, or the cast throws ClassCastException, and
     * onAirInfo.getTitle() must not be null.
     */
    public BroadcastCreateDialog(Context context, int theme, AppConfig onAirInfo) {
        super(context, theme);
        this.context = context;
        this.host = (LiveBaseActivity) context;
        this.broadcast = onAirInfo;

        // When no title is stored, the default is built from the channel name; for example, a name
        // of "Studio" gives "Studio's broadcast".
        if (onAirInfo.getTitle().equals("")) {
            defaultTitle = onAirInfo.getName() + "'s broadcast";
        } else {
            defaultTitle = onAirInfo.getTitle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.youtube_create_dialog);


        galleryButton = findViewById(R.id.create_dialog_gallery_btn);
        galleryButton.setOnClickListener(this);
        scheduledLiveButton = findViewById(R.id.create_dialog_scheduled_live_btn);
        scheduledLiveButton.setOnClickListener(this);
        // On Facebook, when the requester type is anything other than 1, the thumbnail and
        // scheduled-live buttons are hidden, so no thumbnail can be selected.
        if (broadcast.isFacebook2() && broadcast.getRequesterType() != 1) {
            galleryButton.setVisibility(View.GONE);
            scheduledLiveButton.setVisibility(View.GONE);
        }
        thumbnailView = findViewById(R.id.create_dialog_thumbnail_imageview);
        titleInput = findViewById(R.id.create_dialog_title);

        privacySpinner = findViewById(R.id.spinnerPrivacy);
        resolutionSpinner = findViewById(R.id.spinnerResolution);

        orientationLayout = findViewById(R.id.checkboxOrientationLay);
        orientationCheckBox = findViewById(R.id.checkboxOrientation);
        // The row is hidden by default, so a later change to orientationEnabled does not show it.
        if (orientationEnabled) orientationLayout.setVisibility(View.VISIBLE);

        createButton = findViewById(R.id.youtubeCreateBtn);
        createButton.setOnClickListener(this);
        createIcon = findViewById(R.id.create_icon);
        createButtonText = findViewById(R.id.youtubeCreateBtnText);
        if (broadcast.isFacebook2()) {
            // maxFileSize is a static field of GalleryDialog, so this limit of 10,000,000 bytes
            // also governs the size checks made later in onFileSelected and uploadThumbnail.
            GalleryDialog.maxFileSize = 10 * 1000 * 1000;
            createButton.setBackgroundResource(R.drawable.facebook_create_btn_bg);
            createIcon.setImageResource(R.drawable.facebook_create_icon);
            privacyValues = new String[]{AppConfig.PRIVACY_PUBLIC, AppConfig.PRIVACY_FRIENDS, AppConfig.PRIVACY_PRIVATE};
        } else {
            // YouTube thumbnails are limited to 2,000,000 bytes. Because the field is static, this
            // value overwrites whatever limit an earlier dialog set.
            GalleryDialog.maxFileSize = 2 * 1000 * 1000;
            createButton.setBackgroundResource(R.drawable.youtube_create_btn_bg);
            createIcon.setImageResource(R.drawable.youtube_create_icon);
            privacyValues = new String[]{AppConfig.PRIVACY_PUBLIC, AppConfig.PRIVACY_UNLISTED, AppConfig.PRIVACY_PRIVATE};
        }


        // The resolution listener uses the same condition, so the label shown at position 0
        // matches the value stored when that entry is picked.
        if (orientationEnabled && !AudioLabels.lowSpec) {
            resolution = "360p";
        } else {
            resolution = "480p";
        }

        // && binds tighter than ||, so only two options are offered when none of the three flags
        // is set, or whenever the platform is Facebook. For example, Facebook with liveActive set
        // gives two options, and a stored "1080p" becomes "720p" because it has no entry.
        if (!MainActivity.liveActive && !MainActivity.screenRecording && !MainActivity.usbCameraActive || broadcast.isFacebook2()) {
            resolutionOptions = new String[]{resolution, "720p"};
            if (broadcast.getResolution().equals("1080p")) {
                broadcast.setResolution("720p");
            }
        } else {
            resolutionOptions = new String[]{resolution, "720p", "1080p"};
        }

        titleInput.setText(defaultTitle);

        //for change bg color of spinner back side
        privacySpinner.setBackgroundColor(Color.parseColor("#00000000"));
        //making priavcy adapter
        ArrayAdapter privacyAdapter = new PrivacyAdapter(context, R.layout.spinner_item, privacyValues);
        privacySpinner.setAdapter(privacyAdapter);
        //for change bg color of spinner back side
        resolutionSpinner.setBackgroundColor(Color.parseColor("#00000000"));
        //making resolution adapter
        ArrayAdapter resolutionAdapter = new ResolutionAdapter(context, R.layout.spinner_item, resolutionOptions);
        resolutionSpinner.setAdapter(resolutionAdapter);

        // Maps the chosen position onto a status string in broadcast. It calls onUpgradeRequested
        // on every selection, including the first one the spinner reports, so listener must
        // already be set.
        privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position == 0) // public
                {
                    broadcast.setPrivacyStatus("public");

                } else if (position == 1) // myfriends on Facebook, unlisted otherwise
                {
                    if (broadcast.isFacebook2()) {
                        broadcast.setPrivacyStatus("myfriends");
                    } else {
                        broadcast.setPrivacyStatus("unlisted");
                    }
                } else if (position == 2) { // private
                    broadcast.setPrivacyStatus("private");

                }
                listener.onUpgradeRequested();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Writes the chosen resolution into broadcast. Position 0 follows the same 360p/480p rule
        // used to build the labels, and positions 1 and 2 always mean 720p and 1080p.
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position == 0)// 360p or 480p
                {
                    if (orientationEnabled && !AudioLabels.lowSpec) {
                        broadcast.setResolution("360p");
                    } else {
                        broadcast.setResolution("480p");
                    }

                }
                else if (position == 1)//720p
                {
                    broadcast.setResolution("720p");

                } else if (position == 2)//1080p
                {
                    broadcast.setResolution("1080p");
                }
                // Skips the notification exactly once, for the first callback; every later
                // selection reaches onResolutionChanged.
                if (resolutionChanged)
                    listener.onResolutionChanged();
                resolutionChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs after both listeners are attached, so the positions set here go through the same
        // callbacks and are written back into broadcast.
        selectPrivacy();
        selectResolution();

        // A checked box stores request orientation 1 and an unchecked one stores 0; the create
        // button's resolution check reads this value.
        orientationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    broadcast.setRequestOrientation(1);

                } else {
                    broadcast.setRequestOrientation(0);
                }
            }
        });

        // Runs after the listener is attached, so checking the box writes the same value straight
        // back. Any value other than 0 or 1 leaves the box unchecked and the stored value
        // unchanged.
        if (broadcast.getRequestOrientation() == 1) {
            orientationCheckBox.setChecked(true);

        } else if (broadcast.getRequestOrientation() == 0) {
            orientationCheckBox.setChecked(false);
        }

        admobLayout = findViewById(R.id.lLayout_youtube_create_dialog_admob);
        updateAdVisibility();


    }

    @Override
    public void onBackPressed() {
        // Saves the typed title so it is not lost when the dialog is dismissed. owner must be set,
        // because it is called without a null check.
        broadcast.setTitle(titleInput.getText().toString());
        owner.onCancel();
        super.onBackPressed();
    }

    @Override
    public void onCompleted() {

    }

    /**
     * Handles YouTube results by tag. An insert result copies the returned title, stream key,
     * broadcast id and chat id into broadcast, sends the report, then either closes the dialog or
     * starts the thumbnail upload. An "UploadThumbnail" result closes the dialog.
     */
    @Override
    public void onSuccess(String tag, DataModel results) {

        if (tag == "InsertBroadcast" || tag == "InsertAndBindStream") {
            new LoadingDialog(context, broadcast).getDataSizes(true);
            BroadcastInfo broadcastInfo = (BroadcastInfo) results;
            // A null result leaves the ids from any earlier broadcast in place, and those ids go
            // into the report below.
            if (broadcastInfo != null) {
                broadcast.setTitle(broadcastInfo.getTitle());
                broadcast.setStreamKey(broadcastInfo.getStreamName());
                broadcast.setBroadcastId(broadcastInfo.getBroadcastId());
                broadcast.setChatId(broadcastInfo.getLiveChatId());
            }

            String videoId = broadcast.getBroadcastId();
            String resolution = broadcast.getResolution();
            String privacy = broadcast.getPrivacyStatus();

            String channelName = broadcast.getName();
            // The broadcast title is passed as the chat room argument of the report.
            String chatRoomId = broadcast.getTitle();


            // The watch URL is built by appending the broadcast id to the watch page address.
            String videoUrl = "https://www.youtube.com/watch?v=" + broadcast.getBroadcastId();


            LiveReportClient lrc = new LiveReportClient(context);
            lrc.sendLiveInsert(videoId, "Youtube", resolution, privacy, channelName, chatRoomId, videoUrl, "", broadcast.getYoutubeCategory());
            host.runActionOnUi(11, false);

            // Without a selected thumbnail the dialog closes at once; otherwise it closes only
            // after the upload callback or after uploadThumbnail fails.
            if (selectedPosition < 0) {
                finishDialog();
            } else {
                uploadThumbnail();
            }


        } else if (tag == "UploadThumbnail") {
            finishDialog();
        }
    }

    @Override
    public void onFinish3() {

    }

    @Override
    public void onStart(String tag) {

    }

    /**
     * Matches on the message text first and falls back to the error code only when no text rule
     * applies. A null message skips both text rules.
     */
    @Override
    public void onError(String tag, int errorCode, String errorMessage) {
        if (errorMessage != null && errorMessage.contains("The user is not enabled for live streaming."))
            showSignupDialog();
        else if (errorMessage != null && errorMessage.contains(ErrorCodes.QUOTA_EXCEEDED_MESSAGE)) {
            showAlert(context.getString(R.string.quotaExceeded), context.getString(R.string.request_cannot_be_completed_quotaExceeded));
        } else if (errorCode == ErrorCodes.ERROR_CODE_PRIMARY) {
            // The raw message is appended in parentheses after the localized
            // authentication-failure text.
            showAlert(context.getString(R.string.id_authentication_fails), context.getString(R.string.an_error_has_occurred_in_the_user_authentication) + "(" + errorMessage + ")");
        } else if (errorCode == ErrorCodes.ERROR_CODE_SECONDARY) {
            host.showDialogMessage(errorMessage);
        } else {
            host.showDialogMessage(ErrorMessages.getFailureMessage(context, errorMessage));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.youtubeCreateBtn: {

                // The codec is sized to the current screen before the support check, so
                // checkEncoderSupport tests that exact size.
                LiveNodeManager.videoCodec.setWidth(DisplayConstants.screenWidth);
                LiveNodeManager.videoCodec.setHeight(DisplayConstants.screenHeight);

                Logger.logDebugFormat(Logger.getMethodName2(), "R.id.youtubeCreateBtn (%dx%d)", DisplayConstants.screenWidth, DisplayConstants.screenHeight);

                // If the encoder cannot run, the click stops here and nothing is sent to either
                // platform.
                if (!LiveNodeManager.videoCodec.checkEncoderSupport((StringBuilder) null )) {
                    ((MainActivity) context).showToast(context, context.getString(R.string.not_enough_resources));
                    return;
                }

                broadcastTitle = titleInput.getText().toString();

                broadcastDescription = "";

                // The description stays empty unless neither liveActive nor screenRecording is
                // set; in that case it is the title followed by a fixed second line.
                if (!MainActivity.liveActive && !MainActivity.screenRecording) {
                    broadcastDescription = broadcastTitle + "\nwith CameraFi Live";
                }

                //check if title field is empty.
                if (broadcastTitle == null || broadcastTitle.equals("")) {
                    Toast.makeText(context, "Input your broadcast title", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!host.checkNetwork()) return;

                // A Google account with an empty stored gmail is treated as logged out, and
                // creation is blocked.
                if (broadcast.isGoogle() && "".equals(broadcast.getGmail())) {
                    host.showDialogMessage(context.getString(R.string.automatically_logged_out));
                    return;
                }

                // Blocks creation while the built-in camera is idle, unless the orientation option
                // is enabled.
                if (host.isBuiltInCameraIdle() && !orientationEnabled) {
                    host.showDialogMessage(context.getString(R.string.not_a_condition_to_live_on_Facebook));
                    return;
                }

                if (broadcast.getRequestOrientation() == 1) {
                    // Portrait swaps the dimensions: a 1920x1080 screen is checked as 1080 wide by
                    // 1920 high.
                    if (!AvcEncoderSource.isResolutionSupported(DisplayConstants.screenHeight, DisplayConstants.screenWidth)) {
                        String resolution = broadcast.getResolution();
                        String msg = "";

                        msg = String.format(context.getString(R.string.The_device_does_not_support_portrait_broadcast), resolution);
                        host.showDialogMessage(msg);
                        return;
                    }
                } else if (broadcast.getRequestOrientation() == 0) {
                    if (!AvcEncoderSource.isResolutionSupported(DisplayConstants.screenWidth, DisplayConstants.screenHeight)) {
                        String msg = "";

                        // The message shows the unsupported size twice, once as WxH and once in a
                        // format-style suffix.
                        msg = context.getString(R.string.The_device_does_not_support_resolution_of) + DisplayConstants.screenWidth + "x" + DisplayConstants.screenHeight + "\n(format={" + "width=" + DisplayConstants.screenWidth + ", "
                                + "height=" + DisplayConstants.screenHeight + "})";
                        host.showDialogMessage(msg);
                        return;
                    }
                }

                // With orientation enabled, creation is passed to the listener. createBroadcast is
                // public so it can be called later, and it uses the title and description captured
                // above.
                if (orientationEnabled)
                {
                    listener.startCreate();
                } else {
                    createBroadcast();
                }
            }
            break;
            case R.id.create_dialog_gallery_btn:
                // The picker opens only when one of the three flags is set; otherwise the user is
                // sent to the shop activity.
                if (MainActivity.liveActive || MainActivity.screenRecording || MainActivity.usbCameraActive) {
                    GalleryDialog dialog = new GalleryDialog(context, android.R.style.Theme_Translucent_NoTitleBar, 0, false, broadcast);
                    dialog.setListener(this);
                    // The current selection is passed in so the picker can show which item is
                    // already chosen.
                    dialog.setSelectedPosition(selectedPosition);
                    dialog.show();
                } else {
                    Intent intent = new Intent(context, ShopActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.create_dialog_scheduled_live_btn:
                if (MainActivity.liveActive || MainActivity.screenRecording || MainActivity.usbCameraActive) {
                    // A new scheduled-live dialog is built on every press, replacing the earlier
                    // reference. The show listener is attached before show() so the fetch starts
                    // when it appears.
                    scheduleDialog = new ScheduledLiveDialog(context, android.R.style.Theme_Translucent_NoTitleBar, broadcast);
                    scheduleDialog.setListener(this);
                    scheduleDialog.setOnShowListener(onShowListener);
                    scheduleDialog.show();
                } else {
                    Intent intent = new Intent(context, ShopActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }


    private void openWebview() {
        Intent intent = new Intent(context, WebviewActivity.class);
        // The stored gmail is sent to the web view as the "email" extra.
        intent.putExtra("email", broadcast.getGmail());
        context.startActivity(intent);
    }

    private void showSignupDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.youtube_live_streaming_signup))
                        .setMessage(context.getString(R.string.your_channel) +
                                " (" + broadcast.getName() + ") "
                                + context.getString(R.string.signup_youtube_live_streaming))
                        .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                openWebview();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private void showAlert(String title, String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create()
                        .show();
            }
        });

    }


    /**
     * Handles Facebook results by numeric id. Id 1 stores fields from the returned PageInfo and
     * calls startLive. Id 4 stores the permalink, sends the report and then closes or uploads the
     * thumbnail. Id 9 closes the dialog.
     */
    @Override
    public void onResult2(int id, DataModel results) {

        if (id == 1) {
            PageInfo pi = (PageInfo) results;
            // The PageInfo category, page id and name are stored as the title, stream key and
            // broadcast id; startLive then reads that broadcast id back.
            broadcast.setTitle(pi.getCategory());
            broadcast.setStreamKey(pi.getPageId());
            broadcast.setBroadcastId(pi.getName());
            FacebookTaskManager.getInstance().startLive(context, broadcast.getFacebookId(), broadcast.getBroadcastId(), broadcast.getRequesterType(), this);
        } else if (id == 4) {
            new LoadingDialog(context, broadcast).getDataSizes(true);
            PageInfo pi = (PageInfo) results;
            broadcast.setPermalinkUrl(pi.getPicture());
            String resolution = broadcast.getResolution();
            String privacy = broadcast.getPrivacyStatus();

            String channelName = broadcast.getName();
            String chatRoomId = broadcast.getTitle();


            // The stored permalink is a path appended to the site's root address.
            String videoUrl = "https://www.facebook.com" + broadcast.getPermalinkUrl();

            LiveReportClient lrc = new LiveReportClient(context);
            lrc.sendLiveInsert(broadcast.getBroadcastId(), "Facebook", resolution, privacy, channelName, chatRoomId, videoUrl, "", broadcast.getYoutubeCategory());
            host.runActionOnUi(11, false);

            if (selectedPosition < 0) {
                finishDialog();
            } else {
                uploadThumbnail();
            }
        } else if (id == 9) {
            finishDialog();
        }

    }

    /**
     * message is dereferenced without a null check, so a null message throws. Each text rule is
     * checked in order, and unmatched messages get the generic failure text.
     */
    @Override
    public void onError(int id, int code, String message) {
        if (id == 3) {
            message.contains("No address associated with hostname");
        } else if (message.contains("could not construct request body")) {
            host.showDialogMessage(context.getString(R.string.warn_network_not_smooth));
        } else if (message.contains("Object with ID") && message.contains("does not exist")) {
            // When the object is missing or cannot be edited, the stored broadcast ids are cleared
            // before the host runs action 9.
            broadcast.clearBroadcastIds();
            host.runActionOnUi(9, false);
        } else if (message.contains("Insufficient privileges to edit the given object")) {
            broadcast.clearBroadcastIds();
            host.runActionOnUi(9, false);
        } else if (message.contains("not allowed to broadcast with less than 10 friends")) {
            host.showDialogMessage(context.getString(R.string.not_allowed_to_broadcast_with_less_than_10_friends));
        } else host.showDialogMessage(ErrorMessages.getFailureMessage(context, message));

    }

    /**
     * Both references are used without null checks in back handling, the spinner callbacks and
     * finishDialog, so this must run before show().
     */
    public void setCallbacks(Refreshable owner, CreateDialogListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void setOrientationEnabled(boolean orientationEnabled) {
        this.orientationEnabled = orientationEnabled;
    }


    /**
     * Both "unlisted" and "myfriends" select position 1, because that slot holds whichever of them
     * the platform offers. An unrecognized status leaves the spinner at its default first item.
     */
    private void selectPrivacy() {
        if (broadcast.getPrivacyStatus().equals("public")) {
            privacySpinner.setSelection(0);
        } else if (broadcast.getPrivacyStatus().equals("private")) {
            privacySpinner.setSelection(2);
        } else if (broadcast.getPrivacyStatus().equals("unlisted")) {
            privacySpinner.setSelection(1);
        } else if (broadcast.getPrivacyStatus().equals("myfriends")) {
            privacySpinner.setSelection(1);
        }
    }

    /**
     * Any other stored value, such as "360p", leaves the spinner at its default first item.
     */
    private void selectResolution() {
        if (broadcast.getResolution().equals("480p")) {
            resolutionSpinner.setSelection(0);
        } else if (broadcast.getResolution().equals("720p")) {
            resolutionSpinner.setSelection(1);
        } else if (broadcast.getResolution().equals("1080p")) {
            resolutionSpinner.setSelection(2);

        }
    }

    public void createBroadcast() {
        // When chat is enabled, this clears the chat node's bitmap and refreshes the side layout
        // first. Any failure here is printed and ignored, so creation still goes ahead. It needs
        // context to be a MainActivity.
        if (AppConfig.chatEnabled) {
            try {
                MainActivity.chatNode.pushBitmap(null);
                ((MainActivity)context).sideLayout.refreshAdapters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //start making broadcast
        if (broadcast.isGoogle()) {
            // Both platform calls use this dialog as the callback, so their results come back to
            // onSuccess/onError or onResult2/onError. If the account is on neither platform,
            // nothing is sent.
            YouTubeTaskManager.getInstance().startInsertBroadcast(context, broadcast.getGmail(), broadcastTitle, broadcastDescription, broadcast.getResolution(),
                    broadcast.getPrivacyStatus(), broadcast.isLive360(), this);
        } else if (broadcast.isFacebook2()) {
            FacebookTaskManager.getInstance().publishLiveVideo(context, broadcast.getFacebookId(), broadcastDescription, broadcastTitle, broadcast.getPrivacyStatus(), broadcast.getRequesterType(), this);
        }
    }

    void updateAdVisibility() {
        // The ad container is hidden when the first entry of any of the three enable arrays is
        // true, and shown only when all three are false.
        if (Tracker2.bannerEnabled[0] || Tracker2.interstitialEnabled[0] || Tracker2.nativeEnabled[0]) {
            admobLayout.setVisibility(View.GONE);
        } else {
            admobLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the picker's choice. A negative index or a null path clears the preview. An existing
     * file under the current size limit is decoded and shown, and a missing or oversized file
     * leaves the previous preview in place.
     */
    @Override
    public void onFileSelected(String selectedFilePath, String selectedFileName, int index) {
        this.selectedFilePath = selectedFilePath;
        this.selectedFileName = selectedFileName;
        this.selectedPosition = index;

        Log.d("bmw", "selectedFilePath: " + selectedFilePath + " selectedFileName: " + selectedFileName + " selectedPosition: " + selectedPosition);

        if (selectedPosition < 0 || selectedFilePath == null) {
            thumbnailView.setImageDrawable(null);
        } else {
            // selectedFile is assigned only on this branch, and uploadThumbnail reads it later.
            selectedFile = new File(selectedFilePath);
            if (selectedFile.exists() && selectedFile.length() < GalleryDialog.maxFileSize) {
                Bitmap bitmap = AppUtils.decodeScaledBitmap(selectedFile.getAbsolutePath());
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                thumbnailView.setImageDrawable(drawable);
            }
        }
    }

    private void finishDialog() {
        // The order is: dismiss, then tell the owner, then tell the listener; both callbacks run
        // even though the dialog is already gone.
        dismiss();
        owner.onCancel();
        listener.onDismissed();
    }

    private File selectedFile;

    /**
     * Checks the path, existence and size again before uploading; any failed check closes the
     * dialog without an upload. YouTube receives the File itself, while Facebook receives the
     * whole file as a byte array.
     */
    private void uploadThumbnail() {

        if (selectedFilePath != null) {
            if (selectedFile.exists() && selectedFile.length() < GalleryDialog.maxFileSize) {
                if (broadcast.isGoogle()) {
                    YouTubeTaskManager.getInstance().startThumbnailUpload(context, broadcast.getGmail(), broadcast.getBroadcastId(), selectedFile, this);
                } else if (broadcast.isFacebook2()) {
                    // The array is sized from the file length; the size limit of at most
                    // 10,000,000 bytes keeps the int cast in range.
                    byte[] data = new byte[(int) selectedFile.length()];
                    try {
                        FileInputStream in = new FileInputStream(selectedFile);
                        try {
                            // readFully fills the whole array or throws, and the finally block
                            // closes the stream either way.
                            new DataInputStream(in).readFully(data);
                        } finally {
                            in.close();
                        }
                        FacebookTaskManager.getInstance().uploadThumbnail(context, broadcast.getFacebookId(), broadcast.getBroadcastId(), data, broadcast.getRequesterType(), this);
                    } catch (Exception e) {
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        finishDialog();
                        e.printStackTrace();
                    }
                }
            } else {
                finishDialog();
            }
        } else {
            Toast.makeText(context, "selectedFilePath is null", Toast.LENGTH_SHORT).show();
            finishDialog();
        }
    }

    private ScheduledLiveDialog scheduleDialog;

    /**
     * Copies one of the four known statuses into broadcast; an unknown non-null value changes
     * nothing but still triggers onUpgradeRequested. A null value is ignored. The privacy spinner
     * is not moved.
     */
    @Override
    public void onBroadcastSelected(String privacy) {
        if (privacy != null) {
            if (privacy.equals("public")) {
                broadcast.setPrivacyStatus("public");
            } else if (privacy.equals("private")) {
                broadcast.setPrivacyStatus("private");
            } else if (privacy.equals("unlisted")) {
                broadcast.setPrivacyStatus("unlisted");
            } else if (privacy.equals("myfriends")) {
                broadcast.setPrivacyStatus("myfriends");
            }
            listener.onUpgradeRequested();
        }
    }

    /**
     * Same pattern as onBroadcastSelected: a known resolution is stored, any non-null value
     * notifies onResolutionChanged, and the resolution spinner is left as it was.
     */
    @Override
    public void onStreamSelected(String resolution) {
        if (resolution != null) {
            if (resolution.equals("360p")) {
                broadcast.setResolution("360p");
            } else if (resolution.equals("480p")) {
                broadcast.setResolution("480p");
            } else if (resolution.equals("720p")) {
                broadcast.setResolution("720p");
            } else if (resolution.equals("1080p")) {
                broadcast.setResolution("1080p");
            }
            listener.onResolutionChanged();
        }
    }

    /**
     * Shares privacyValues with the dialog and inflates a new row on every call without reusing
     * convertView. The same row builder serves both the closed spinner and its drop-down list.
     */
    class PrivacyAdapter extends ArrayAdapter<String> {

        private int layoutRes;

        public PrivacyAdapter(Context context, int layoutRes, String[] values) {
            super(context, layoutRes, values);
            this.layoutRes = layoutRes;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return inflateItem(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return inflateItem(position, convertView, parent);
        }

        public View inflateItem(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
            TextView textView = (TextView) convertView.findViewById(R.id.weekofday);
            textView.setText(privacyValues[position]);

            ImageView iconView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
            // Icons are chosen by comparing the entry with the AppConfig privacy constants; an
            // entry that matches none keeps the layout's default image.
            if (privacyValues[position] == AppConfig.PRIVACY_PUBLIC) {
                iconView.setImageResource(R.drawable.public_icon);

            } else if (privacyValues[position] == AppConfig.PRIVACY_UNLISTED) {

                iconView.setImageResource(R.drawable.unlisted_icon);
            } else if (privacyValues[position] == AppConfig.PRIVACY_FRIENDS) {

                iconView.setImageResource(R.drawable.myfriends_icon);
            } else if (privacyValues[position] == AppConfig.PRIVACY_PRIVATE) {

                iconView.setImageResource(R.drawable.private_icon);
            }
            return convertView;
        }
    }


    /**
     * Reads resolutionOptions from the dialog and builds each row the same way as PrivacyAdapter,
     * with one icon for each of the four resolution labels.
     */
    class ResolutionAdapter extends ArrayAdapter<String> {

        private int layoutRes;

        public ResolutionAdapter(Context context, int layoutRes, String[] values) {
            super(context, layoutRes, values);
            this.layoutRes = layoutRes;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return inflateItem(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return inflateItem(position, convertView, parent);
        }


        public View inflateItem(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);
            TextView textView = (TextView) convertView.findViewById(R.id.weekofday);
            textView.setText(resolutionOptions[position]);

            ImageView iconView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);

            // A label that matches none of the four cases keeps the layout's default icon.
            if (resolutionOptions[position] == "360p") {
                iconView.setImageResource(R.drawable.vga_360p);
            } else if (resolutionOptions[position] == "480p") {
                iconView.setImageResource(R.drawable.sd);
            } else if (resolutionOptions[position] == "720p") {
                iconView.setImageResource(R.drawable.hd);
            } else if (resolutionOptions[position] == "1080p") {
                iconView.setImageResource(R.drawable.fhd);
            }
            return convertView;
        }
    }

}
