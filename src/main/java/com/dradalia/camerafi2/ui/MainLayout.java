/*
 * Builds the main camera screen by inflating a base layout into this RelativeLayout, then wiring
 * its buttons, three sliding drawers and the preview TextureView. Swipes on the preview open or
 * close the side drawers, and a flag held false for 200 ms after each swipe stops the following
 * tap from closing them again. Icons for resolution, privacy, server and capture mode are redrawn
 * from the shared AppConfig held in settings, and some branches write corrected values back to it.
 * updateLayout fits the preview to the screen aspect ratio and stores the result in a
 * CameraOptionsModel, and the four conversion methods map preview pixels to and from the -1..1
 * range. setBaseDrawerLayout must run before updateCaptureMode is called with a non-zero mode,
 * because that path uses sideLayout.
 */
package com.dradalia.camerafi2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.layout.CameraSwitchBtnLayout;
import com.dradalia.camerafi2.ui.layout.PenLayout;
import com.dradalia.camerafi2.utils.db.FbSQLAccountList;

import java.util.ArrayList;

import unnamed.AccountInfo;
import unnamed.AccountList;
import unnamed.AccountSelectDialog;
import unnamed.ActivityLauncher;
import unnamed.DataModel;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CameraOptionsModel;
import unnamed.DisplayConstants;
import unnamed.FbAccountDatabase;
import unnamed.Flags;
import unnamed.GestureTouchListener;
import unnamed.ImageLoadTask;
import unnamed.LiveCameraActivity;
import unnamed.LiveNodeManager;
import unnamed.Logger;
import unnamed.MainControlClickListener;
import unnamed.PlaybackListener;
import unnamed.BulkTransfer;

/**
 * Handles its own buttons (server, user photo, camera switch, home, pen, setting) in onClick and
 * receives the account chosen in AccountSelectDialog through onAccountSelected.
 */
public class MainLayout extends RelativeLayout implements OnClickListener, AccountSelectDialog.AccountSelectListener {

    public ImageView facebookLinkButton;
    public RelativeLayout actionBarLayout;
    public ImageView cameraSwitchButton;
    ImageView userPhotoView; // set user photo

    ImageView serverButton; // button for server select dialog
    ImageView homeButton;
    ImageView penButton;
    ImageView settingButton;

    public ImageView privacyButton; // facebook friends only, public, private
    public ImageView resolutionButton; // 480p, 720p, 1080p
    /**
     * Its visibility is the pen's on/off state: GONE means off, and onClick toggles on that test.
     */
    PenLayout penLayout;
    /**
     * The three drawers are sized in initViews: bottom to 70% of the display width, left and right
     * to 15% each.
     */
    DrawerLeft drawerLeft;
    DrawerRight drawerRight;
    DrawerBottom drawerBottom;

    RelativeLayout mainTextureViewLayout;

    TextureView mainTextureView;

    /**
     * Comes from LiveCameraActivity.accountHelper and is read for resolution, privacy, server type
     * and camera facing; updatePrivacyIcon and saveAccount also write to it.
     */
    private AppConfig settings;

    /**
     * Receives clicks from the privacy, resolution, link, capture mode, shot and gallery buttons;
     * the other buttons route to this class's onClick.
     */
    public MainControlClickListener clickListener;

    public FrameLayout customTextContainer;

    public TextView rtspUrlText;

    public ProgressBar audioInputProgressBar;


    public ImageView captureModeButton;
    public ImageView shotButton;
    private ImageView galleryButton;
    public TextView recordingTimeText;

    private FbAccountDatabase sessionHelper;
    /**
     * Filled by updateLayout with the preview size, offset, status bar height and pixel scale.
     */
    private CameraOptionsModel windowInfo;

    private Context context;

    private RelativeLayout sideRelativeLayout;
    private TextView timeText;

    /**
     * Starts GONE, is toggled by the camera switch button and is hidden again by any tap on the
     * preview.
     */
    private CameraSwitchBtnLayout cameraSwitchLayout;

    /**
     * Null until setBaseDrawerLayout is called.
     */
    private SideLayout sideLayout;

    private PlaybackListener mainInterface;

    public MainLayout(Context context) {
        super(context);
        // The field must be set before initViews, which casts this.context to MainActivity to read
        // the display metrics.
        this.context = context;
        initViews(context);
    }

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);

    }

    /**
     * Cleared by each swipe and set again 200 ms later, so the tap that ends a swipe does not
     * close the drawer the swipe just opened.
     */
    private boolean clickEnabled = true;

    // 일정 시간(예: 200ms) 이후 클릭 이벤트 허용하는 메서드
    private void enableClickAfterDelay() {
        // The Handler binds to the looper of the calling thread, here the UI thread that delivers
        // touch events. Earlier posts are not cancelled, so after two swipes 100 ms apart clicks
        // come back 100 ms after the second swipe.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        }, 200);
    }


    /**
     * Hands the same listener to all three drawers, which exist only after initViews has run in
     * the constructor.
     */
    public void setMainInterface(PlaybackListener listener) {
        mainInterface = listener;

        drawerBottom.setMainInterface(mainInterface);
        drawerLeft.setMainInterface(mainInterface);
        drawerRight.setMainInterface(mainInterface);


    }

    /**
     * Each constructor calls this. Inflating with attachToRoot set to true makes the layout's
     * views children of this view, so the findViewById calls below resolve against it. The context
     * must be both a LiveCameraActivity and a MainActivity, or the casts below throw
     * ClassCastException.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_base_layout, this, true);

        // Created before any button is wired, since several buttons below take it as their
        // listener.
        clickListener = new MainControlClickListener(context);

        settings = ((LiveCameraActivity) context).accountHelper;

        windowInfo = new CameraOptionsModel(settings);

        customTextContainer = (FrameLayout) findViewById(R.id.customTextContainer);


        cameraSwitchButton = (ImageView) findViewById(R.id.imageViewCameraSwitch);
        cameraSwitchButton.setOnClickListener(this);

        privacyButton = (ImageView) findViewById(R.id.imageViewPrivacy);
        privacyButton.setOnClickListener(clickListener);

        resolutionButton = (ImageView) findViewById(R.id.imageViewResolution);
        resolutionButton.setOnClickListener(clickListener);
        audioInputProgressBar = (ProgressBar) findViewById(R.id.progressBarAudioinput);
        userPhotoView = (ImageView) findViewById(R.id.imageVieUserPhoto);
        userPhotoView.setOnClickListener(this);
        // On tablets the photo is hidden, but its listener stays set.
        if(AppConfig.isTablet) {

            userPhotoView.setVisibility(View.GONE);
        }

        serverButton = (ImageView) findViewById(R.id.imageVieServer);




        serverButton.setOnClickListener(this);

        homeButton = (ImageView) findViewById(R.id.imageViewHome);
        homeButton.setOnClickListener(this);

        penButton = (ImageView) findViewById(R.id.imageViewPen);
        // The tag holds the resource id of the current pen image; isPenOn compares against it, so
        // the tag must change whenever the image does.
        penButton.setTag( R.drawable.pen_off );
        penButton.setOnClickListener(this);

        penLayout = (PenLayout) findViewById(R.id.pen_layout);

        settingButton = (ImageView) findViewById(R.id.imageViewSetting);
        settingButton.setOnClickListener(this);

        drawerLeft = (DrawerLeft) findViewById(R.id.slidingDrawer_Left);
        drawerRight = (DrawerRight) findViewById(R.id.slidingDrawer_Right);
        drawerBottom = (DrawerBottom) findViewById(R.id.slidingDrawer_Bottom);

        // Width example: on a display 1920 pixels wide the bottom drawer gets 1344 pixels and each
        // side drawer 288.
        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams bottomlayoutParams = (RelativeLayout.LayoutParams) drawerBottom.getLayoutParams();
        bottomlayoutParams.width = (int) (metrics.widthPixels * 0.7);
        drawerBottom.setLayoutParams(bottomlayoutParams);
        // Cross-links the drawers: the bottom drawer knows both sides, the right knows this layout
        // and the bottom, the left knows the bottom, so closing one can close the others.
        drawerBottom.setDrawers(drawerLeft, drawerRight);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawerRight.getLayoutParams();
        layoutParams.width = (int) (metrics.widthPixels * 0.15);
        drawerRight.setLayoutParams(layoutParams);
        drawerRight.setLayouts(this, drawerBottom);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) drawerLeft.getLayoutParams();
        layoutParams2.width = (int) (metrics.widthPixels * 0.15);
        drawerLeft.setLayoutParams(layoutParams2);
        drawerLeft.setDrawerBottom(drawerBottom);

        mainTextureViewLayout = (RelativeLayout) findViewById(R.id.MainTextureViewLayout);
        mainTextureView = (TextureView) findViewById(R.id.MainTextureView);

        // Set up a gesture detector to handle touch events
        mainTextureView.setOnTouchListener(new GestureTouchListener(context) {
            @Override
            public boolean shouldScale(ScaleGestureDetector detectorValue) {
                if (LiveNodeManager.cameraSource != null) {
                    if (LiveNodeManager.cameraSource.isZoomSupported()) {
                        LiveNodeManager.cameraSource.setZoom(detectorValue.getScaleFactor());
                    } else {
                        Log.d("bmw", "not ZoomSupported");
                    }
                }
                return true;
            }


            @Override
            public void onClick() {
            }

            // A right swipe first closes an open right drawer, together with the bottom one; only
            // when the right drawer is closed does it open the left.
            @Override
            public void onSwipeRight() {
                // 클릭 이벤트 비활성화
                clickEnabled = false;

                // 일정 시간 후 클릭 이벤트 활성화
                enableClickAfterDelay();
                if (drawerRight.isDrawerOpened()) {
                    drawerRight.closeDrawer();
                    drawerBottom.closeDrawer();
                } else {
                    drawerLeft.openDrawer();
                }
            }

            // Mirror of onSwipeRight: an open left drawer is closed with the bottom one, otherwise
            // the right drawer opens.
            @Override
            public void onSwipeLeft() {
                // 클릭 이벤트 비활성화
                clickEnabled = false;

                // 일정 시간 후 클릭 이벤트 활성화
                enableClickAfterDelay();
                if (drawerLeft.isDrawerOpened()) {
                    drawerLeft.closeDrawer();
                    drawerBottom.closeDrawer();
                } else {
                    drawerRight.openDrawer();
                }
            }

            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onSwipeDown() {

            }

        });

        // Closing drawers and clearing their item flags only happens outside the 200 ms window
        // after a swipe; the camera switch panel is hidden on every tap.
        mainTextureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickEnabled) {
                    // TextureView가 클릭되면 Drawer 닫기
                    drawerLeft.closeDrawer();
                    drawerRight.closeDrawer();
                    drawerBottom.closeDrawer();

                    drawerLeft.clearItemFlags();
                    drawerRight.clearItemFlags();
                }
                cameraSwitchLayout.setVisibility(View.GONE);
            }
        });


        actionBarLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActionbar);
        timeText = (TextView) findViewById(R.id.textViewTime);
        // The clock text starts hidden; updateCaptureMode may change its visibility later.
        timeText.setVisibility(GONE);

        facebookLinkButton = (ImageView) findViewById(R.id.linkImgConnectUSBforFacebook);
        facebookLinkButton.setOnClickListener(clickListener);

        rtspUrlText = (TextView) findViewById(R.id.rtsp_url);

        sideRelativeLayout = (RelativeLayout) findViewById(R.id.activity_main_side);

        captureModeButton = (ImageView) findViewById(R.id.imageViewCaptureMode);
        captureModeButton.setOnClickListener(clickListener);
        shotButton = (ImageView) findViewById(R.id.imageViewShot);
        shotButton.setOnClickListener(clickListener);
        galleryButton = (ImageView) findViewById(R.id.imageViewGallery);
        galleryButton.setOnClickListener(clickListener);

        recordingTimeText = (TextView) findViewById(R.id.textViewRecordingTime);



        cameraSwitchLayout = (CameraSwitchBtnLayout) findViewById(R.id.layoutCameraSwitchBtn);
        // Starting GONE means the first camera switch tap shows the panel.
        cameraSwitchLayout.setVisibility(GONE);

    }

    public RelativeLayout getSideRelativeLayout() {
        return sideRelativeLayout;
    }

    public TextureView getMainTextureView() {
        return mainTextureView;
    }

    public RelativeLayout getMainTextureViewLayout() {
        return mainTextureViewLayout;
    }

    public DrawerBottom getDrawerBottom() {
        return drawerBottom;
    }

    public DrawerLeft getDrawerLeft() {
        return drawerLeft;
    }

    public DrawerRight getDrawerRight() {
        return drawerRight;
    }

    public void setBaseDrawerLayout(SideLayout sideLayout) {
        this.sideLayout = sideLayout;
    }


    /**
     * Mode 0 sets the video icons. Any other value takes the tablet path, keyed on
     * Flags.recording, or the phone path, keyed on Flags.streaming. Icons are set through the
     * activity's mainLayout field, while visibility changes use this instance's own fields.
     */
    public void updateCaptureMode(int PCaptureMode) {
        Logger.logDebug(Logger.getMethodName2());

        Logger.logDebugFormat(Logger.getMethodName2(), "mCaptureMode:%d", PCaptureMode);

        {
            if (PCaptureMode == 0) {
                // video button


                ((MainActivity) context).mainLayout.captureModeButton.setImageResource(R.drawable.c_mode_video);

                if(AppConfig.isTablet) {
                    ((MainActivity) context).mainLayout.shotButton.setImageResource(R.drawable.capture2_c);
                } else {
                    ((MainActivity) context).mainLayout.shotButton.setImageResource(R.drawable.record_c);
                }


            } else {


                if(AppConfig.isTablet) {
                    ((MainActivity) context).mainLayout.captureModeButton.setImageResource(R.drawable.c_mode_camera);

                    // While recording on a tablet, the capture mode, gallery, setting, home and
                    // time views and the side menu are hidden; the else branch shows them again.
                    if (Flags.recording)
                    {
                        ((MainActivity) context).mainLayout.shotButton.setImageResource(R.drawable.recording2_c);

                        captureModeButton.setVisibility(View.INVISIBLE);
                        galleryButton.setVisibility(View.INVISIBLE);
                        settingButton.setVisibility(View.INVISIBLE);
                        sideLayout.setSideMenuVisibility(View.INVISIBLE);

                        timeText.setVisibility(View.INVISIBLE);
                        homeButton.setVisibility(View.INVISIBLE);
                    } else {

                        ((MainActivity) context).mainLayout.shotButton.setImageResource(R.drawable.record2_c);

                        captureModeButton.setVisibility(View.VISIBLE);
                        galleryButton.setVisibility(View.VISIBLE);
                        settingButton.setVisibility(View.VISIBLE);
                        sideLayout.setSideMenuVisibility(View.VISIBLE);

                        timeText.setVisibility(View.VISIBLE);
                        timeText.setVisibility(View.INVISIBLE);

                        homeButton.setVisibility(View.VISIBLE);


                    }

                } else {

                    // On phones only the setting button and side menu are hidden while streaming.
                    if (Flags.streaming)
                    {

                        ((MainActivity) context).mainLayout.shotButton.setImageResource(R.drawable.recording_c);


                        settingButton.setVisibility(View.INVISIBLE);
                        sideLayout.setSideMenuVisibility(View.INVISIBLE);
                    } else {
                        // When not streaming, the shot icon depends on the selected service: the
                        // ready icon for isGoogle, the record icon otherwise.
                        if (settings.isGoogle()) {
                            ((MainActivity) context).mainLayout.shotButton.setImageResource(R.drawable.ready_c);
                        } else {
                            ((MainActivity) context).mainLayout.shotButton.setImageResource(R.drawable.record_c);
                        }


                        settingButton.setVisibility(View.VISIBLE);
                        sideLayout.setSideMenuVisibility(View.VISIBLE);

                    }
                }
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Tags 1, 2 and 3 stand for the SD, HD and FHD icons. 1080p with isFacebook2 is shown as HD
     * with tag 2. Any other string leaves both icon and tag unchanged.
     */
    public void updateResolutionIcon() {
        if (settings.getResolution().equals("480p")) {
            resolutionButton.setImageResource(R.drawable.sd);
            resolutionButton.setTag(1);
        } else if (settings.getResolution().equals("720p")) {
            resolutionButton.setImageResource(R.drawable.hd);
            resolutionButton.setTag(2);
        } else if (settings.getResolution().equals("1080p")) {
            if (settings.isFacebook2()) {
                resolutionButton.setImageResource(R.drawable.hd);
                resolutionButton.setTag(2);
            } else {
                resolutionButton.setImageResource(R.drawable.fhd);
                resolutionButton.setTag(3);
            }
        }
    }

    /**
     * If neither isGoogle nor isFacebook2 holds, the image is cleared and the tag is left as it
     * was. Tags: 1 public, 2 unlisted or myfriends, 3 private. A status the current service does
     * not offer is rewritten to "public" in settings, so the change persists. An unknown status
     * changes nothing.
     */
    public void updatePrivacyIcon() {

        if (!settings.isGoogle() && !settings.isFacebook2()) {
            privacyButton.setImageResource(0);
        } else if (settings.getPrivacyStatus().equals("public")) {
            privacyButton.setImageResource(R.drawable.public_icon);
            privacyButton.setTag(1);
        } else if (settings.getPrivacyStatus().equals("private")) {
            privacyButton.setImageResource(R.drawable.private_icon);
            privacyButton.setTag(3);
        } else if (settings.getPrivacyStatus().equals("unlisted")) {
            if (settings.isGoogle()) {
                privacyButton.setImageResource(R.drawable.unlisted_icon);
                privacyButton.setTag(2);
            } else {
                settings.setPrivacyStatus("public");
                privacyButton.setImageResource(R.drawable.public_icon);
                privacyButton.setTag(1);
            }
        } else if (settings.getPrivacyStatus().equals("myfriends")) {
            if (settings.isFacebook2()) {
                privacyButton.setImageResource(R.drawable.myfriends_icon);
                privacyButton.setTag(2);
            } else {
                settings.setPrivacyStatus("public");
                privacyButton.setImageResource(R.drawable.public_icon);
                privacyButton.setTag(1);
            }
        }
    }

    /**
     * Runs both icon updates.
     */
    public void updateIcons() {
        updateResolutionIcon();
        updatePrivacyIcon();
    }

    public CameraOptionsModel getWindowInfo() {
        return windowInfo;
    }


    // Update Layout
    public void updateLayout() {
        // Camera Calculate
        windowInfo.setStatusBarHeight(AppUtils.getStatusBarHeight(context));
        float ratio = (float) DisplayConstants.screenWidth / DisplayConstants.screenHeight;
        // If previewHeight equals the status bar height, this float division gives infinity and
        // the first branch is taken.
        float ratio2 = (float) DisplayConstants.previewWidth / (DisplayConstants.previewHeight - windowInfo.getStatusBarHeight());

        // A preview wider than the screen ratio keeps its full height and is cut to a centered
        // width; the offset is half the spare width.
        if (ratio2 >= ratio) {
            windowInfo.setPreviewHeight( DisplayConstants.previewHeight - windowInfo.getStatusBarHeight());
            windowInfo.setPreviewWidth( windowInfo.getPreviewHeight() * DisplayConstants.screenWidth / DisplayConstants.screenHeight);
            windowInfo.setPreviewOffset( (DisplayConstants.previewWidth - windowInfo.getPreviewWidth()) / 2);

            setPreviewSize(windowInfo.getPreviewWidth(), windowInfo.getPreviewHeight());
        } else {
            // A narrower preview keeps its full width, its height is scaled to the screen ratio,
            // and the offset is half the spare height after the status bar.
            windowInfo.setPreviewWidth( DisplayConstants.previewWidth);
            windowInfo.setPreviewHeight( windowInfo.getPreviewWidth() * DisplayConstants.screenHeight / DisplayConstants.screenWidth);
            windowInfo.setPreviewOffset( (DisplayConstants.previewHeight - windowInfo.getPreviewHeight()-windowInfo.getStatusBarHeight()) / 2);

            setPreviewSize(windowInfo.getPreviewWidth(), windowInfo.getPreviewHeight());
        }

        // Preview pixels per screen pixel; in the example above, about 1813 / 1280, or roughly
        // 1.42.
        windowInfo.setPixelScale((float) windowInfo.getPreviewWidth() / (float) DisplayConstants.screenWidth);
    }

    /**
     * The container and the TextureView inside it get the same size, so the view fills the
     * container exactly.
     */
    private void setPreviewSize(int previewWidth, int previewHeight) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mainTextureViewLayout.getLayoutParams();

        layoutParams.width = previewWidth;
        layoutParams.height = previewHeight;
        mainTextureViewLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams ctavLayoutParams =
                (RelativeLayout.LayoutParams) mainTextureView.getLayoutParams();

        ctavLayoutParams.width = previewWidth;
        ctavLayoutParams.height = previewHeight;
        mainTextureView.setLayoutParams(ctavLayoutParams);

    }


    /**
     * Maps a pixel x to -1 at the left edge and 1 at the right. Example: width 1000, x 250,
     * MessageCount 0 gives 500/1000 - 1 = -0.5.
     */
    public double viewXToNormalized(final float x, final int MessageCount) {
        return (x * 2.0f + MessageCount) / mainTextureViewLayout.getWidth() - 1.0;
    }

    /**
     * Y is flipped: y 0 gives 1 at the top and the full height gives -1 at the bottom.
     */
    public double viewYToNormalized(final float y, final int MessageCount) {
        return 1.0 - (double) (y * 2.0f + MessageCount) / mainTextureViewLayout.getHeight();
    }

    /**
     * Inverse of viewXToNormalized with the same MessageCount: width/2 and MessageCount/2 use
     * integer division, so the round trip is exact when both are even. Example: -0.5 with width
     * 1000 gives 500 × 0.5 = 250.
     */
    public float normalizedXToView(final double normalizedX, final int MessageCount) {
        return ((float) ((mainTextureViewLayout.getWidth() / 2) * (1 + normalizedX)) - MessageCount / 2);
    }

    /**
     * Inverse of viewYToNormalized; 1 maps to the top (0) and -1 to the full height, minus half of
     * MessageCount.
     */
    public float normalizedYToView(final double normalizedY, final int MessageCount) {
        return ((float) ((mainTextureViewLayout.getHeight() / 2) * (1 - normalizedY)) - MessageCount / 2);
    }


    /**
     * Only BitmapDrawables are recycled. A recycled bitmap cannot be drawn again, so the caller
     * must take it out of the view right afterwards.
     */
    private void recycleImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Loads the photo at the given URL into the user photo view through an ImageLoadTask.
     */
    public void setImgAccoutPhoto_asynctask(String photoUrl) {
        new ImageLoadTask(context, userPhotoView).execute(photoUrl);
    }

    public void resetUserPhoto() {
        // The image is cleared right after recycling so the view never draws the recycled bitmap;
        // the placeholder goes in the background.
        recycleImage(userPhotoView);
        userPhotoView.setImageBitmap(null);
        userPhotoView.setBackgroundResource(R.drawable.user_photo);
    }

    /**
     * update server type icon
     */
    public void updateServerIcon() {
        String type = ((MainActivity) context).accountHelper.getSelectedServer();

        if (type.equals("google")) {
            serverButton.setBackgroundResource(R.drawable.curserver_youtube);
        } else if (type.equals("facebook")) {
            serverButton.setBackgroundResource(R.drawable.curserver_facebook);
        } else if (type.equals("ustream")) {
            serverButton.setBackgroundResource(R.drawable.curserver_ustream);
        } else if (type.equals("wowza")) {
            serverButton.setBackgroundResource(R.drawable.curserver_wowza);
        } else if (type.equals("rtsp")) {
            serverButton.setBackgroundResource(R.drawable.curserver_rtsp);
        } else if (type.equals("rtmp")) {
            serverButton.setBackgroundResource(R.drawable.curserver_rtmp);
        } else {
            serverButton.setBackgroundResource(0);

            if(AppConfig.isTablet) {
                serverButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean isPenOn() {
        // The tag is a boxed int, so equals compares the values; the tag is set in initViews and
        // never cleared.
        if (penButton.getTag().equals(R.drawable.pen_on)) {
            return true;
        } else {
            return false;
        }

    }

    public ImageView getImageViewPen() {
        return penButton;
    }

    /**
     * Runs the view's click listener as if the user had tapped it; the pen branch uses a similar
     * call to switch chat off.
     */
    public void clickView(View view) {
        view.performClick();
    }


    @Override
    public void onClick(View v) {
        // 각 종 버튼 Listener

        switch (v.getId()) {
            // When not streaming, opens server selection; while streaming, an isGoogle or
            // isFacebook2 account goes to checkCloseLive, and any other goes to the login dialog.
            case R.id.imageVieServer:
                if (!Flags.streaming) {
                    ActivityLauncher.startServerSelect(context, 1);

                } else {
                    if (settings.isGoogle() || settings.isFacebook2()) {

                        ((MainActivity) context).checkCloseLive();
                    } else {
                        ((MainActivity) context).showLoginDialog();
                    }
                }
                break;
            case R.id.imageVieUserPhoto:
                if (!Flags.streaming) {
                    // When not streaming, an isGoogle account only gets a prompt to sign in again;
                    // an isFacebook2 account with a chat session gets an account picker.
                    if (settings.isGoogle()) {
                        ((MainActivity) context).showRetryMessage(context.getString(R.string.w_u_like_to_sign_in_different_account));
                    } else {
                        // If the chat session has no accounts, an empty dialog is shown.
                        int i;
                        if (settings.isFacebook2() && settings.getChatSession() != null) {

                            try {
                                ArrayList<FbSQLAccountList> list = settings.getChatSession().getAccounts();

                                AccountSelectDialog dialog
                                        = new AccountSelectDialog(context, android.R.style.Theme_Translucent_NoTitleBar, this);

                                for (i = 0; i < list.size(); i++) {

                                    FbSQLAccountList accountInfo = list.get(i);
                                    AccountInfo accountList = new AccountInfo();

                                    // Each stored account is carried in AccountInfo's fields:
                                    // access token in title, user name in link, page id in
                                    // category, page name in image URL, type in count. saveAccount
                                    // reads them back from the same fields, so both places must
                                    // change together.
                                    accountList.setTitle(accountInfo.getAccessToken());
                                    accountList.setLink(accountInfo.getUserName());
                                    accountList.setCategory(accountInfo.getPageId());
                                    accountList.setImageUrl(accountInfo.getPageName());
                                    accountList.setCount(accountInfo.getType());
                                    dialog.addAccount(accountList);
                                }

                                dialog.show();
                            } catch (Exception e) {
                                ((MainActivity) context).showDialogMessage(context.getString(R.string.after_logout) + " " + context
                                        .getString(R.string.please_log_in_again));
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (settings.isGoogle() || settings.isFacebook2())
                        ((MainActivity) context).checkCloseLive();
                    else
                        ((MainActivity) context).showLoginDialog();
                }
                break;

            case R.id.imageViewCameraSwitch:
                // Opening the panel hands it the saved camera facing and a callback; closing just
                // hides it.
                if (cameraSwitchLayout.getVisibility() == GONE) {
                    cameraSwitchLayout.setCamera(settings.getCameraFacing(), new CameraSwitchBtnLayout.OnCameraSelectedListener() {
                        @Override
                        public void onCameraSelected(int PCameraId) {
                            // 선택한 카메라로 회전하는 메서드 호출
                            if (PCameraId == 0) {
                                if(LiveNodeManager.cameraSource != null) {
                                    settings.setCameraFacing(0);
                                    LiveNodeManager.cameraSource.rotateCamera(0, 0);
                                }
                            } else if (PCameraId == 1) {
                                if(LiveNodeManager.cameraSource != null) {
                                    settings.setCameraFacing(1);
                                    // For id 1 the second rotateCamera argument depends on whether
                                    // BulkTransfer reports an external camera.
                                    if (BulkTransfer.isExternalCamera()) {
                                        LiveNodeManager.cameraSource.rotateCamera(1, 2);
                                    } else {
                                        LiveNodeManager.cameraSource.rotateCamera(1, 0);
                                    }
                                }
                            } else if (PCameraId == 2) {
                                if(LiveNodeManager.cameraSource != null) {
                                    settings.setCameraFacing(2);
                                    LiveNodeManager.cameraSource.rotateCamera(0, 1);
                                }
                            }
                        }
                    });
                    cameraSwitchLayout.setVisibility(View.VISIBLE);
                } else {
                    cameraSwitchLayout.setVisibility(GONE);
                }

                break;


            case R.id.imageViewHome:

                // A running recording is stopped before streaming stops and the server screen
                // opens.
                if(Flags.recording) {
                    ((MainActivity) context).stopRecording();
                }

                MainActivity.instance.stopStreaming();

                ActivityLauncher.startServerSelect(context, 1);
                break;


            case R.id.imageViewPen:
                // Turning the pen on starts the drawing source first; image, tag and layout change
                // only if start does not throw, so a failure leaves the pen off.
                if (penLayout.getVisibility() == GONE) {

                    try {
                        MainActivity.drawingSource.start();
                        penButton.setImageResource(R.drawable.pen_on);
                        penButton.setTag(R.drawable.pen_on);
                        penLayout.setVisibility(View.VISIBLE);

                        // With the pen on, chat is switched off by clicking its button through
                        // clickView.
                        if (((MainActivity) context).sideLayout.isChatOn()) {
                            ((MainActivity) context).sideLayout.clickView(((MainActivity) context).sideLayout.getImageViewChatBtn());
                        }
                    } catch (Exception e) {

                        Log.d("bmw", "pen_on VSourceVideoCanvas.start() " + e);
                        e.printStackTrace();
                    }

                } else {
                    // The drawing source is stopped only if it exists, and the pen is then reset
                    // to off in image, tag and visibility.
                    if (MainActivity.drawingSource != null) {
                        MainActivity.drawingSource.stop();
                    }
                    penButton.setImageResource(R.drawable.pen_off);
                    penButton.setTag(R.drawable.pen_off);
                    penLayout.setVisibility(GONE);
                }
                break;

            case R.id.imageViewSetting:
                // Ignored while recording; otherwise streaming stops before settings open.
                if (!Flags.recording) {
                    MainActivity.instance.stopStreaming();
                    ActivityLauncher.startSettings(context);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onAccountSelected(DataModel response) {
        // The response must be an AccountList or the cast throws. Each selected item is saved in
        // order, so with several selected the last one's values stay in settings.
        AccountList accountList = (AccountList) response;

        for (int i = 0; i < accountList.getItems().size(); i++) {
            if (((AccountInfo) accountList.getItems().get(i)).getSelected()) {
                saveAccount((AccountInfo) accountList.getItems().get(i));
            }
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Reads the fields filled in onClick's account loop. If any of the four strings is null,
     * nothing is saved and no photo loads.
     */
    private void saveAccount(AccountInfo accountInfo) {
        String accessToken = accountInfo.getTitle();
        String userName = accountInfo.getLink();
        String pageId = accountInfo.getCategory();
        String pageName = accountInfo.getImageUrl();
        int type = accountInfo.getCount();

        if (accessToken != null && userName != null && pageId != null && pageName != null) {

            settings.saveAccount(pageId, userName, pageName);

            settings.setFacebookId(accessToken);
            settings.setRequesterType(type);
            // Loads the photo using the URI settings returns after the new account is saved.
            setImgAccoutPhoto_asynctask(settings.getPhotoUri());
        }
    }


    /**
     * Builds a rectangle from the bitmap size and a preview size picked from the resolution
     * setting; "1080p" and "720p" map to 1920x1080 and 1280x720, and any other value to 640x480.
     */
    public RectF computeTextureRect(Bitmap bitmap) {

        int previewWidth;
        int previewHeight;

        vl.s(vl.getMethodName());

        RectF rectF = new RectF();

        int viewWidth = bitmap.getWidth();
        int viewHeight = bitmap.getHeight();
        vl.l(vl.getMethodName(), "viewWidth:%d, viewHeight:%d", viewWidth, viewHeight);

        String resolution = settings.getResolution();
        vl.l(vl.getMethodName(), "resolution:%s", resolution);

        if (resolution.equals("1080p")) {
            previewWidth = 1920;
            previewHeight = 1080;
        } else if (resolution.equals("720p")) {
            previewWidth = 1280;
            previewHeight = 720;
        } else {
            previewWidth = 640;
            previewHeight = 480;
        }
        vl.l(vl.getMethodName(), "previewWidth:%d, previewHeight:%d", previewWidth, previewHeight);

        // left equals viewWidth/previewWidth - 1 and top equals viewHeight/previewHeight - 1.
        // Example: a 960x540 bitmap at 1080p gives left -(960-480)/960 = -0.5 and top
        // -(540-270)/540 = -0.5.
        rectF.left = -(previewWidth / 2 - (float) viewWidth / 2) / (previewWidth / 2);
        rectF.top = -(previewHeight / 2 - (float) viewHeight / 2) / (previewHeight / 2);

        // Same example: bottom is 540/1080 = 0.5 and right is 960 × 0.5 / 1080, about 0.444.
        rectF.bottom = (float) viewHeight / previewHeight;
        rectF.right = (float) viewWidth * rectF.bottom / previewHeight;

        vl.l(vl.getMethodName(), "rectF:" + rectF);
        vl.e(vl.getMethodName());
        return rectF;
    }

}
