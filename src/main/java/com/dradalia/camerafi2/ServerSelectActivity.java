/*
 * onCreate reads the "from" extra and the stored server, wires each server icon and both mode
 * buttons to onClick, and shows the stored selection. Taps on server icons go through
 * selectServer, which highlights the icon and fills the URL and key fields. The mode buttons go to
 * proceed, which saves the choice and then either returns it or starts the chosen mode. The static
 * active flag and activeInstance let other screens reach the launcher, and the ad manager is a
 * lazily made static that the screens share.
 */
package com.dradalia.camerafi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dradalia.camerafi2.intro.IntroActivity;
import com.dradalia.camerafi2.screen.ScreenCaptureService;

import unnamed.AccountInfo;
import unnamed.AccountList;
import unnamed.ActivityLauncher;
import unnamed.AppConfig;
import unnamed.DataModel;
import unnamed.FacebookGraphTask;
import unnamed.FacebookTaskManager;
import unnamed.Logger;
import unnamed.Tracker2;
import unnamed.VaultAdViewManager;

/**
 * The launcher: shows the intro over itself, then lets the user choose the server to go live on and the mode,
 * camera (MainActivity) or screen (ScreenCaptureService). Started for a result from the camera screen
 * (ActivityLauncher.startServerSelect, "from" 1), it answers with the extras changedServer and isCameraMode.
 * Choosing Facebook logs in and asks the user where to go live: their own timeline, a page or a group.
 * It holds the app's ads for the other screens.
 */
public class ServerSelectActivity extends Activity implements View.OnClickListener, FacebookGraphTask.TaskCallback {

    /**
     * Request code of the intro that onCreate starts over this screen.
     */
    private static final int REQUEST_INTRO = 1;

    /**
     * SERVER_VIEWS and SERVERS are parallel: view i stands for server i, so both arrays must keep
     * the same length and order for onClick and selectServer.
     */
    private static final int[] SERVER_VIEWS = {R.id.imageViewServerYoutube, R.id.imageViewServerFacebook,
            R.id.imageViewServerUstream, R.id.imageViewServerWowza, R.id.imageViewServerRtmp, R.id.imageViewServerRtsp};
    private static final String[] SERVERS = {AppConfig.SERVER_GOOGLE, AppConfig.SERVER_FACEBOOK,
            AppConfig.SERVER_USTREAM, AppConfig.SERVER_WOWZA, AppConfig.PROTOCOL_RTMP, AppConfig.PROTOCOL_RTSP};

    /**
     * Set at the end of onCreate; nothing in this class sets it back to false.
     */
    public static boolean mainUiEnabled = false;
    /**
     * Set only on a launch that does not come from the camera screen; onResume closes the launcher
     * once it is false again.
     */
    public static boolean active = false;
    public static Activity activeInstance;

    /**
     * Shared by all callers of the static getters until clearInstance drops it.
     */
    private static VaultAdViewManager adManager;

    private AppConfig settings;
    private boolean fromMain;
    private String startServer;
    private String server;
    private EditText urlEdit;
    private EditText keyEdit;
    private CheckBox recordCheck;

    /**
     * The manager is built with the first context passed in. Later callers get that same manager
     * whatever context they pass, until clearInstance.
     */
    public static VaultAdViewManager getVaultAdManager(Context context) {
        if (adManager == null) {
            adManager = new VaultAdViewManager(context);
        }
        return adManager;
    }

    /**
     * getAdManager and getInstance are other names for getVaultAdManager.
     */
    public static VaultAdViewManager getAdManager(Context context) {
        return getVaultAdManager(context);
    }

    public static VaultAdViewManager getInstance(Context context) {
        return getVaultAdManager(context);
    }

    public static void clearInstance() {
        adManager = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_select);
        Logger.logDebug(Logger.getMethodName2());

        settings = new AppConfig(this);
        // Only a value of 1 counts as coming from the camera screen; a missing extra or any other
        // value is a normal launch.
        fromMain = getIntent().getIntExtra("from", 0) == 1;
        // Kept so proceed can tell whether the user changed the server.
        startServer = settings.getSelectedServer();

        urlEdit = (EditText) findViewById(R.id.editTextServerUrl);
        keyEdit = (EditText) findViewById(R.id.editTextStreamKey);
        recordCheck = (CheckBox) findViewById(R.id.checkBoxRecordOnly);
        recordCheck.setChecked(AppConfig.recordMode);
        for (int id : SERVER_VIEWS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.buttonCameraMode).setOnClickListener(this);
        findViewById(R.id.buttonScreenMode).setOnClickListener(this);
        // selectServer fills the edit fields found above, so it has to run after them.
        selectServer(startServer);

        // Only a launch from outside the camera screen marks the launcher active, creates the ad
        // manager early and shows the intro.
        if (!fromMain) {
            active = true;
            activeInstance = this;
            getVaultAdManager(this);
            startActivityForResult(new Intent(this, IntroActivity.class), REQUEST_INTRO);
        }
        // the subscriptions that the store holds for the user, which the intro waits for before it shows an ad
        new Tracker2();
        mainUiEnabled = true;

        Logger.logError(Logger.getMethodName2());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the camera screen left the app through its exit dialog
        if (!fromMain && !active) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < SERVER_VIEWS.length; i++) {
            if (v.getId() == SERVER_VIEWS[i]) {
                selectServer(SERVERS[i]);
            }
        }
        // The loop above has already selected Facebook; this tap also starts a login, whose
        // outcome arrives in onResult2 or onError.
        if (v.getId() == R.id.imageViewServerFacebook) {
            FacebookTaskManager.getInstance().logIn(this, this);
        }
        if (v.getId() == R.id.buttonCameraMode) {
            proceed(true);
        } else if (v.getId() == R.id.buttonScreenMode) {
            proceed(false);
        }
    }

    /** The account picked in the Facebook account dialog, kept as the camera screen's account dialog keeps it. */
    @Override
    public void onResult2(int requestType, DataModel result) {
        // Fields map back to AccountInfo: category is the e-mail, link the name, title the id and
        // count the kind (0 user, 1 page, 2 group).
        for (AccountInfo account : ((AccountList) result).getItems()) {
            if (account.getSelected()) {
                settings.saveAccount(account.getCategory(), account.getLink(), account.getImageUrl());
                settings.setFacebookId(account.getTitle());
                settings.setRequesterType(account.getCount());
            }
        }
    }

    @Override
    public void onError(int requestType, int errorCode, String errorMessage) {
        // Any Facebook error, whatever its code, shows the same log-in-again toast.
        Toast.makeText(this, getString(R.string.please_log_in_again), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleted() {
    }

    /**
     * A custom server is anything but the empty name, YouTube or Facebook. For example, Wowza or
     * RTMP shows the URL and key fields, while YouTube hides them.
     */
    private boolean isCustomServer(String name) {
        return !name.equals("") && !name.equals(AppConfig.SERVER_GOOGLE) && !name.equals(AppConfig.SERVER_FACEBOOK);
    }

    private void selectServer(String name) {
        server = name;
        for (int i = 0; i < SERVERS.length; i++) {
            findViewById(SERVER_VIEWS[i]).setBackgroundColor(SERVERS[i].equals(name) ? Color.rgb(51, 153, 255) : Color.TRANSPARENT);
        }
        int visibility = isCustomServer(name) ? View.VISIBLE : View.GONE;
        urlEdit.setVisibility(visibility);
        keyEdit.setVisibility(visibility);
        // The fields are refilled from stored settings on every switch, so edits that were not
        // saved are replaced when another server is selected.
        urlEdit.setText(settings.getServerUrl(name));
        keyEdit.setText(settings.getStringPref(name));
    }

    private void proceed(boolean cameraMode) {
        Logger.logDebugFormat(Logger.getMethodName2(), "server:%s, cameraMode:%s", server, cameraMode);

        // Only custom servers store a URL and key, both trimmed; the selection and the record mode
        // are saved for every server.
        if (isCustomServer(server)) {
            settings.saveStream(server, urlEdit.getText().toString().trim(), keyEdit.getText().toString().trim());
        }
        settings.setSelectedServer(server);
        AppConfig.recordMode = recordCheck.isChecked();

        // From the camera screen the choice goes back as the result. changedServer is compared
        // against startServer, so picking the same server again gives false.
        if (fromMain) {
            Intent data = new Intent();
            data.putExtra("changedServer", !server.equals(startServer));
            data.putExtra("isCameraMode", cameraMode);
            setResult(RESULT_OK, data);
        } else if (cameraMode) {
            // Camera mode returns early without finishing the launcher; it stays under the camera
            // screen until onResume sees active cleared.
            ActivityLauncher.startMain(this);
            return;
        } else {
            // Screen mode runs in a service, so the launcher finishes straight away.
            startService(new Intent(this, ScreenCaptureService.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if no newer launcher has replaced it.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }
}
