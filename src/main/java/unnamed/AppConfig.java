/*
 * Stores the app's streaming settings: constants for resolutions, encoding levels, servers and
 * preference keys, process-wide static switches, and accessors that persist values to the
 * "StreamKey" SharedPreferences file with synchronous commits. It is the bottom of the chain
 * BroadcastSettings → YoutubeSettings → FacebookSettings → AppConfig, so one instance also reads
 * and writes the account, YouTube and Facebook stores. Changing the resolution rewrites the shared
 * DisplayConstants geometry, reformats and restarts the camera nodes held by LiveNodeManager, and
 * then reapplies BitrateDefaults. The bitrate and frame-rate setters push their value to the video
 * codec and restart it if it is running. Per-resolution bitrate and fps are kept under one key per
 * resolution tier, and 360p and 480p share the SD key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

public class AppConfig extends FacebookSettings {

    public static final String RESOLUTION_360P = "360p";
    public static final String RESOLUTION_480P = "480p";
    public static final String RESOLUTION_720P = "720p";
    public static final String RESOLUTION_1080P = "1080p";
    public static final String RESOLUTION_1440P = "1440p";
    public static final String RESOLUTION_2160P = "2160p";

    public static final String ENCODING_LEVEL_KEY = "encoding_level";
    public static final String ENCODING_LEVEL_HIGH = "encoding_level_high";
    public static final String ENCODING_LEVEL_MEDIUM = "encoding_level_medium";
    public static final String ENCODING_LEVEL_LOW = "encoding_level_low";
    public static final String ENCODING_LEVEL_CUSTOM = "encoding_level_custom";

    public static final String SAVE_LOCATION_KEY = "save_location";
    public static final String SAVE_LOCATION_INT = "save_location_int";
    public static final String SAVE_LOCATION_EXT = "save_location_ext";

    /**
     * Localized labels filled by the constructor. They stay null until the first AppConfig is
     * built, and every later construction overwrites them for the whole process.
     */
    public static String encodingLevelHighText;
    public static String encodingLevelMediumText;
    public static String encodingLevelLowText;
    public static String encodingLevelCustomText;
    public static String internalStorageText;
    public static String sdCardText;

    public static final String CUSTOM_FHD_FPS_KEY = "custom_fhd_fps";
    public static final String CUSTOM_HD_FPS_KEY = "custom_hd_fps";
    public static final String CUSTOM_SD_FPS_KEY = "custom_sd_fps";
    public static final String CUSTOM_1440_FPS_KEY = "custom_1440_fps";
    public static final String CUSTOM_2160_FPS_KEY = "custom_2160_fps";
    public static final String CUSTOM_FHD_BITRATE_KEY = "custom_fhd_bitrate";
    public static final String CUSTOM_HD_BITRATE_KEY = "custom_hd_bitrate";
    public static final String CUSTOM_SD_BITRATE_KEY = "custom_sd_bitrate";
    public static final String CUSTOM_1440_BITRATE_KEY = "custom_1440_bitrate";
    public static boolean enableFlag;
    public static final String CUSTOM_2160_BITRATE_KEY = "custom_2160_bitrate";
    public static final String CAMERA_FACING_INFO_KEY = "camera_facing_info";
    public static final String STATUS_BAR_HEIGHT_KEY = "StatusBar_Height";
    public static final String CAMERA_FOCUS_INFO_KEY = "camera_focus_info";
    public static final String BROADCAST_MODE_KEY = "broadcast_mode";
    public static final String INCLUDE_CHAT_INFO_KEY = "include_chat_info";

    public static int REQUEST_CODE_PERMISSIONS = 9000;
    public static int REQUEST_CODE_CAPTURE = 9001;
    public static int REQUEST_CODE_PICK_FILE = 9002;
    public static int REQUEST_CODE_ACCOUNT = 9003;
    public static int REQUEST_CODE_OVERLAY = 9004;
    public static int REQUEST_CODE_SCREEN_CAPTURE = 9009;
    public static int REQUEST_CODE_PLAY_SERVICES = 5010;
    public static int REQUEST_SERVER_SELECT = 9005;
    public static int REQUEST_SETTINGS = 9006;
    public static int REQUEST_VIEWER_PAGE = 9007;
    public static int REQUEST_FACEBOOK = 9008;

    /**
     * getBroadcastMode returns INVALID_MODE when nothing has been stored, and the bitrate and fps
     * getters treat it the same as MODE_NORMAL.
     */
    public static final int INVALID_MODE = -1;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CUSTOM = 1;
    public static final String SCREEN_BROADCAST_FAB_KEY = "Screen_Broadcast_Floating_Action_Button";

    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_1 = 1;
    public static final int ORIENTATION_2 = 2;
    public static final int ORIENTATION_3 = 3;
    public static final String SCREEN_ORIENTATION_KEY = "screen_orentation";
    public static final int ORIENTATION_DEFAULT_OFF = 0;
    public static final int ORIENTATION_DEFAULT_ON = 1;

    public static boolean showPreview = true;
    public static boolean restartOnResolutionChange = true;

    public static boolean debugMode = false;
    public static boolean adaptiveBitrate = true;
    public static boolean flipPreview = true;
    public static boolean recordAudio = false;
    public static boolean lowLatency = true;
    public static boolean keepScreenOn = true;
    public static boolean useFrontCamera = false;
    public static boolean enableLogging = true;
    public static boolean autoRotate = true;

    // Edition and feature switches of this build. The editions stay off: they unlock what is
    // otherwise sold (see MainActivity.liveActive).
    public static boolean isCamerafi2Build = true;
    public static boolean isFullVersion = false;
    public static boolean isVideoSourceUnlocked = false;
    public static boolean isEmbeddedEdition = false;
    public static boolean isProEdition = false;
    public static boolean simpleMode = false;
    /**
     * Evaluated once, when the class loads, from the system resources' configuration: a smallest
     * width of 600dp or more counts as a tablet. A later configuration change does not update it.
     */
    public static boolean isTablet = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    public static boolean dualScreen = true;
    public static boolean liveEnabled = true;
    public static boolean supportsAddSource = true;
    public static boolean supportsAudioSource = true;
    public static boolean showEventAction = true;
    public static boolean singleSourcePip = false;
    public static boolean skipPipReset = false;
    public static boolean stopOnResolutionChange = true;
    public static boolean youtubeEnabled = true;
    public static boolean chatEnabled = true;
    public static boolean useHiddenChatList = true;
    public static boolean adsEnabled = true;
    public static boolean useAdManager = true;
    public static boolean keepBannerInLayout = false;
    public static boolean showBannerAd = false;

    // Recording instead of live streaming; chosen with the server (ServerSelectActivity)
    public static boolean recordMode = false;

    public static final String SERVER_GOOGLE = "google";
    public static final String SERVER_FACEBOOK = "facebook";
    public static final String SERVER_USTREAM = "ustream";
    public static final String SERVER_TWITCH = "twitch";
    public static final String SERVER_WOWZA = "wowza";
    public static final String PROTOCOL_RTSP = "rtsp";
    public static final String PROTOCOL_RTMP = "rtmp";
    public static final String SERVER_CAMERAFI="camerafi";

    public static final String OTHER_SERVER_BROADCAST_ID_KEY = "OtherServerBroadcastId";
    public static final String RTMP_URL_KEY = "RTMPURL";
    public static final String SERVER_URL_SUFFIX = "_SERVERURL";
    public static final String SELECTED_SERVER_KEY = "selected_server";
    public static final String RESOLUTION_KEY = "resolution";

    /**
     * Field initializers run after the super(base) chain has finished, so the base context is
     * already attached when this file is opened. Mode 0 is MODE_PRIVATE.
     */
    SharedPreferences streamPrefs = getSharedPreferences("StreamKey", 0);

    /**
     * Resolves the static label strings from resources. All stored values are read lazily by the
     * getters, so construction itself writes nothing to the preference files.
     */
    public AppConfig(Context base) {
        super(base);

        encodingLevelHighText = getString(R.string.encoding_level_high_text);
        encodingLevelMediumText = getString(R.string.encoding_level_medium_text);
        encodingLevelLowText = getString(R.string.encoding_level_low_text);
        encodingLevelCustomText = getString(R.string.encoding_level_custom_text);
        internalStorageText = getString(R.string.internal_storage);
        sdCardText = getString(R.string.sd_card);
    }

    /**
     * Writes three entries in one commit. For serverName "twitch", url "U" and key "K" it stores
     * "twitch_SERVERURL"→"U", "twitch"→"K" and "RTMPURL"→"UK". The combined URL is a plain
     * concatenation with no separator added, so serverUrl must already end with whatever separator
     * the server expects.
     */
    public void saveStream(String serverName, String serverUrl, String streamKey) {
        SharedPreferences.Editor editor = streamPrefs.edit();
        editor.putString(serverName + SERVER_URL_SUFFIX, serverUrl);
        editor.putString(serverName, streamKey);
        editor.putString(RTMP_URL_KEY, serverUrl + streamKey);
        editor.commit();
    }

    public void setRtmpUrl(String value) {
        SharedPreferences.Editor editor = streamPrefs.edit();
        editor.putString(RTMP_URL_KEY, value);
        editor.commit();
    }

    public String getServerUrl(String serverName) {
        return streamPrefs.getString(serverName + SERVER_URL_SUFFIX, "");
    }

    /**
     * Returns the stream key that saveStream stored under the bare server name, or "" if none was
     * stored.
     */
    public String getStringPref(String serverName) {
        return streamPrefs.getString(serverName, "");
    }

    /**
     * Returns the combined RTMP URL stored under RTMPURL, not a live state. YoutubeSettings has
     * its own private int getLiveStatus; because private methods bind statically, calls made
     * inside YoutubeSettings reach that one and never this method.
     */
    public String getLiveStatus() {
        return streamPrefs.getString(RTMP_URL_KEY, "");
    }

    /**
     * For a string that matches no branch, DisplayConstants keep their previous values. The
     * cameras are still reformatted with that old size, and the unmatched string is still stored
     * as the resolution.
     */
    public void setResolution(String resolution) {
        Logger.logDebug(Logger.getMethodName2());

        if (resolution.equals(RESOLUTION_360P)) {
            DisplayConstants.screenWidth = 640;
            DisplayConstants.screenHeight = 360;
            DisplayConstants.topMargin = 82;
            DisplayConstants.sideMargin = 25;
            DisplayConstants.maxSize = 640;
            DisplayConstants.quality = 70;
            DisplayConstants.watermarkScale = 0.0520833333333333;
        } else if (resolution.equals(RESOLUTION_480P)) {
            // 480p shares 360p's margins, maxSize, quality and watermark scale; only the frame
            // width and height differ.
            DisplayConstants.screenWidth = 854;
            DisplayConstants.screenHeight = 480;
            DisplayConstants.topMargin = 82;
            DisplayConstants.sideMargin = 25;
            DisplayConstants.maxSize = 640;
            DisplayConstants.quality = 70;
            DisplayConstants.watermarkScale = 0.0520833333333333;
        } else if (resolution.equals(RESOLUTION_720P)) {
            DisplayConstants.screenWidth = 1280;
            DisplayConstants.screenHeight = 720;
            DisplayConstants.topMargin = 166;
            DisplayConstants.sideMargin = 51;
            DisplayConstants.maxSize = 1280;
            DisplayConstants.quality = 141;
            DisplayConstants.watermarkScale = 0.0708333333333333;
        } else if (resolution.equals(RESOLUTION_1080P)) {
            DisplayConstants.screenWidth = 1920;
            DisplayConstants.screenHeight = 1080;
            DisplayConstants.topMargin = 250;
            DisplayConstants.sideMargin = 76;
            DisplayConstants.maxSize = 1920;
            DisplayConstants.quality = 211;
            DisplayConstants.watermarkScale = 0.0703703703703704;
        } else if (resolution.equals(RESOLUTION_1440P)) {
            DisplayConstants.screenWidth = 2560;
            DisplayConstants.screenHeight = 1440;
            DisplayConstants.topMargin = 333;
            DisplayConstants.sideMargin = 101;
            DisplayConstants.maxSize = 2560;
            DisplayConstants.quality = 281;
            DisplayConstants.watermarkScale = 0.0703703703703704;
        } else if (resolution.equals(RESOLUTION_2160P)) {
            DisplayConstants.screenWidth = 3840;
            DisplayConstants.screenHeight = 2160;
            DisplayConstants.topMargin = 500;
            DisplayConstants.sideMargin = 152;
            DisplayConstants.maxSize = 3840;
            DisplayConstants.quality = 422;
            DisplayConstants.watermarkScale = 0.0703703703703704;
        }

        // A running camera source is stopped and started again so the new format takes effect,
        // while a stopped one only gets the format for its next start. An exception from start is
        // printed and swallowed, so the method still goes on to store the resolution.
        if (LiveNodeManager.cameraSource != null) {
            LiveNodeManager.cameraSource.setFormat(DisplayConstants.screenWidth, DisplayConstants.screenHeight, 30, 256);

            if (LiveNodeManager.cameraSource.isStarted()) {
                LiveNodeManager.cameraSource.stop();

                try {
                    Logger.logDebugFormat(Logger.getMethodName2(), "VLiveComp.mIntCam.start();, isFacebook():%s", isFacebook2() ? "true" : "false");

                    if (restartOnResolutionChange)
                    {
                        LiveNodeManager.cameraSource.start();
                    } else {
                        LiveNodeManager.cameraSource.start();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The camera node is checked and restarted on its own, independently of the camera source
        // above, so either one may be absent.
        if (LiveNodeManager.cameraNode != null) {
            LiveNodeManager.cameraNode.setFormat(DisplayConstants.screenWidth, DisplayConstants.screenHeight, 30, 256);
            if (LiveNodeManager.cameraNode.isStarted()) {
                LiveNodeManager.cameraNode.stop();
                try {
                    LiveNodeManager.cameraNode.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reposition the watermark only while the preview is idle
        if (!Flags.streaming && !Flags.recording && !MainActivity.themePoll.isRunning() && MainActivity.mainDisplay != null) {
            // MainActivity.themePoll is dereferenced without a null check in the condition, so it
            // must exist whenever setResolution runs. The watermark size is updated before it is
            // moved.
            LiveNodeManager.updateWatermarkSize();
            LiveNodeManager.moveWatermark(0.80, AppConfig.flipPreview ? -0.94 : -0.80);

            LiveNodeManager.updateWatermark360();
        }

        // The resolution is persisted only after the cameras have been reconfigured. It is
        // committed before BitrateDefaults.apply, so the stored resolution is already the new one
        // when that runs.
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putString(RESOLUTION_KEY, resolution);

        editor.commit();


        BitrateDefaults.apply(this);

        Logger.logError(Logger.getMethodName2());
    }

    public String getResolution() {
        // Falls back to 720p when nothing is stored, so the per-resolution bitrate and fps
        // accessors use the HD keys in that case.
        return streamPrefs.getString(RESOLUTION_KEY, RESOLUTION_720P);
    }

    // Streams at a resolution for this session only; the stored setting stays as it was.
    public void setStreamResolution(String resolution) {
        // The stored value must be read before setResolution overwrites it. Note that
        // BitrateDefaults.apply runs while the new value is stored. After the restore,
        // getCustomBitrate and getCustomFps read the stored resolution's tier again, not the tier
        // being streamed.
        String stored = getResolution();
        setResolution(resolution);
        streamPrefs.edit().putString(RESOLUTION_KEY, stored).commit();
    }

    public void setSelectedServer(String serverName) {
        SharedPreferences.Editor editor = streamPrefs.edit();
        editor.putString(SELECTED_SERVER_KEY, serverName);
        editor.commit();
    }

    // Returns empty string if no server was pre-selected
    public String getSelectedServer() {
        return streamPrefs.getString(SELECTED_SERVER_KEY, "");
    }

    public boolean isGoogle() {
        if (getSelectedServer().equals(SERVER_GOOGLE)) {
            return true;
        }
        return false;
    }

    /**
     * Both checks use isStreamInfoEmpty, which is false as soon as either the stream key or the
     * broadcast id is non-empty. When YouTube is selected, exactly one of this pair is true.
     */
    public boolean isGoogleWithoutBroadcast() {
        return isGoogle() && !isStreamInfoEmpty();
    }

    public boolean isGoogleWithBroadcast() {
        return isGoogle() && isStreamInfoEmpty();
    }

    public boolean isFacebook2() {
        // This is an exact, case-sensitive match against "facebook". With no server selected,
        // getSelectedServer returns "", so every server check returns false.
        if (getSelectedServer().equals(SERVER_FACEBOOK)) {
            return true;
        }
        return false;
    }

    /**
     * The Facebook counterpart of the YouTube pair: when Facebook is selected, exactly one of this
     * method and isFacebookWithBroadcast is true.
     */
    public boolean isFacebookWithoutBroadcast() {
        return isFacebook2() && !isStreamInfoEmpty();
    }

    public boolean isFacebookWithBroadcast() {
        return isFacebook2() && isStreamInfoEmpty();
    }

    // YouTube or Facebook, whose lives the app reports itself: what the camera screen asks where the
    // screen-capture service asks isGoogle() || isFacebook2() (the report of another server's live)
    public boolean isYouTubeOrFacebook() {
        return isGoogle() || isFacebook2();
    }

    public void setCameraFacing(int num) {

        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putInt(CAMERA_FACING_INFO_KEY, num);

        editor.commit();
    }

    public int getCameraFacing() {
        return streamPrefs.getInt(CAMERA_FACING_INFO_KEY, 0);
    }

    public int getStatusBarHeight() {
        return streamPrefs.getInt(STATUS_BAR_HEIGHT_KEY, 0);
    }

    public void setStatusBarHeight(int value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putInt(STATUS_BAR_HEIGHT_KEY, value);

        editor.commit();
    }

    public void setLive360(boolean value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        // live360Key is declared in YoutubeSettings, but the flag is written to the "StreamKey"
        // file, not "YoutubeInfo", and isLive360 reads it from the same place.
        editor.putBoolean(live360Key, value);

        editor.commit();
    }

    public boolean isLive360() {
        return streamPrefs.getBoolean(live360Key, false);
    }

    public void setCameraFocus(int value) {
        // Value 0 selects focus mode 1 and value 1 selects focus mode 2. Any other value, or a
        // missing camera source, only gets stored.
        if (LiveNodeManager.cameraSource != null) {
            if (value == 0)
                LiveNodeManager.cameraSource.setFocusMode(1);
            else if (value == 1)
                LiveNodeManager.cameraSource.setFocusMode(2);
        }

        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putInt(CAMERA_FOCUS_INFO_KEY, value);

        editor.commit();
    }

    public int getCameraFocus() {
        return streamPrefs.getInt(CAMERA_FOCUS_INFO_KEY, 0);
    }

    public void setIncludeChat(int value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putInt(INCLUDE_CHAT_INFO_KEY, value);

        editor.commit();
    }

    public int getIncludeChat() {
        return streamPrefs.getInt(INCLUDE_CHAT_INFO_KEY, 0);
    }

    public void setBroadcastMode(int value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putInt(BROADCAST_MODE_KEY, value);

        editor.commit();
    }

    public int getBroadcastMode() {
        // Returns INVALID_MODE (-1) until a mode has been set.
        return streamPrefs.getInt(BROADCAST_MODE_KEY, INVALID_MODE);
    }

    public void setEncodingLevel(String value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putString(ENCODING_LEVEL_KEY, value);

        editor.commit();

        // BitrateDefaults are reapplied after the commit, so the new level is already stored when
        // apply runs.
        BitrateDefaults.apply(this);
    }

    public void setSaveLocation(String value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putString(SAVE_LOCATION_KEY, value);

        editor.commit();
    }

    public String getEncodingLevel() {
        return streamPrefs.getString(ENCODING_LEVEL_KEY, ENCODING_LEVEL_MEDIUM);
    }

    public String getSaveLocation() {
        return streamPrefs.getString(SAVE_LOCATION_KEY, SAVE_LOCATION_INT);
    }

    /**
     * Normal and custom modes read the same key per tier; only the fallback differs. For example,
     * with the mode unset (-1), resolution 480p and no SD key stored, the result is
     * BitrateDefaults.defaultSdBitrate. A value saved while in custom mode is therefore also
     * returned in normal mode. An unmatched resolution, or a mode other than -1, 0 or 1, returns
     * 0.
     */
    public int getCustomBitrate() {
        if (getBroadcastMode() == MODE_NORMAL || getBroadcastMode() == INVALID_MODE) {
            if (getResolution().equals(RESOLUTION_1080P))
                return streamPrefs.getInt(CUSTOM_FHD_BITRATE_KEY, BitrateDefaults.defaultFhdBitrate);
            else if (getResolution().equals(RESOLUTION_720P))
                return streamPrefs.getInt(CUSTOM_HD_BITRATE_KEY, BitrateDefaults.defaultHdBitrate);
            else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P))
                return streamPrefs.getInt(CUSTOM_SD_BITRATE_KEY, BitrateDefaults.defaultSdBitrate);
            else if (getResolution().equals(RESOLUTION_1440P))
                return streamPrefs.getInt(CUSTOM_1440_BITRATE_KEY, BitrateDefaults.default1440Bitrate);
            else if (getResolution().equals(RESOLUTION_2160P))
                return streamPrefs.getInt(CUSTOM_2160_BITRATE_KEY, BitrateDefaults.default2160Bitrate);
        }
        else if (getBroadcastMode() == MODE_CUSTOM)
        {
            if (getResolution().equals(RESOLUTION_1080P))
                return streamPrefs.getInt(CUSTOM_FHD_BITRATE_KEY, BitrateDefaults.customFhdBitrate);
            else if (getResolution().equals(RESOLUTION_720P))
                return streamPrefs.getInt(CUSTOM_HD_BITRATE_KEY, BitrateDefaults.customHdBitrate);
            else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P))
                return streamPrefs.getInt(CUSTOM_SD_BITRATE_KEY, BitrateDefaults.customSdBitrate);
            else if (getResolution().equals(RESOLUTION_1440P))
                return streamPrefs.getInt(CUSTOM_1440_BITRATE_KEY, BitrateDefaults.custom1440Bitrate);
            else if (getResolution().equals(RESOLUTION_2160P))
                return streamPrefs.getInt(CUSTOM_2160_BITRATE_KEY, BitrateDefaults.custom2160Bitrate);
        }

        return 0;
    }

    public void setCustomBitrate(int value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        // The key is chosen by the currently stored resolution. For a resolution that matches no
        // branch nothing is written, but the commit still runs and the codec still receives the
        // value.
        if (getResolution().equals(RESOLUTION_1080P))
            editor.putInt(CUSTOM_FHD_BITRATE_KEY, value);
        else if (getResolution().equals(RESOLUTION_720P))
            editor.putInt(CUSTOM_HD_BITRATE_KEY, value);
        else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P))
            editor.putInt(CUSTOM_SD_BITRATE_KEY, value);
        else if (getResolution().equals(RESOLUTION_1440P))
            editor.putInt(CUSTOM_1440_BITRATE_KEY, value);
        else if (getResolution().equals(RESOLUTION_2160P))
            editor.putInt(CUSTOM_2160_BITRATE_KEY, value);

        editor.commit();

        // LiveNodeManager.videoCodec is dereferenced without a check, so it must exist before this
        // is called. A running codec is restarted to apply the bitrate, and an exception from
        // start is printed and swallowed.
        LiveNodeManager.videoCodec.setBitrate(value);


        if (LiveNodeManager.videoCodec.isStarted()) {

            LiveNodeManager.videoCodec.stop();

            try {
                LiveNodeManager.videoCodec.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setCustomFps(int value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        // Uses the same tier selection as setCustomBitrate, with 360p and 480p sharing the SD fps
        // key.
        if (getResolution().equals(RESOLUTION_1080P))
            editor.putInt(CUSTOM_FHD_FPS_KEY, value);
        else if (getResolution().equals(RESOLUTION_720P))
            editor.putInt(CUSTOM_HD_FPS_KEY, value);
        else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P))
            editor.putInt(CUSTOM_SD_FPS_KEY, value);
        else if (getResolution().equals(RESOLUTION_1440P))
            editor.putInt(CUSTOM_1440_FPS_KEY, value);
        else if (getResolution().equals(RESOLUTION_2160P))
            editor.putInt(CUSTOM_2160_FPS_KEY, value);

        editor.commit();

        // Like setCustomBitrate, this needs a non-null videoCodec and restarts a running codec so
        // the new frame rate takes effect.
        LiveNodeManager.videoCodec.setFrameRate(value);


        if (LiveNodeManager.videoCodec.isStarted()) {
            LiveNodeManager.videoCodec.stop();
            try {
                LiveNodeManager.videoCodec.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public int getCustomFps() {
        if (getBroadcastMode() == MODE_NORMAL || getBroadcastMode() == INVALID_MODE) {
            // Every tier falls back to 30 fps in both modes, so the mode only matters when it is
            // outside -1, 0 and 1, which returns 0. An unmatched resolution also returns 0.
            if (getResolution().equals(RESOLUTION_1080P))
                return streamPrefs.getInt(CUSTOM_FHD_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_720P))
                return streamPrefs.getInt(CUSTOM_HD_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P))
                return streamPrefs.getInt(CUSTOM_SD_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_1440P))
                return streamPrefs.getInt(CUSTOM_1440_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_2160P))
                return streamPrefs.getInt(CUSTOM_2160_FPS_KEY, 30);
        }
        else if (getBroadcastMode() == MODE_CUSTOM)
        {
            if (getResolution().equals(RESOLUTION_1080P))
                return streamPrefs.getInt(CUSTOM_FHD_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_720P))
                return streamPrefs.getInt(CUSTOM_HD_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P))
                return streamPrefs.getInt(CUSTOM_SD_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_1440P))
                return streamPrefs.getInt(CUSTOM_1440_FPS_KEY, 30);
            else if (getResolution().equals(RESOLUTION_2160P))
                return streamPrefs.getInt(CUSTOM_2160_FPS_KEY, 30);
        }

        return 0;
    }

    public void setOtherServerBroadcastId(String value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putString(OTHER_SERVER_BROADCAST_ID_KEY, value);

        editor.commit();
    }

    public String getOtherServerBroadcastId() {
        // Returns "" when no id has been stored.
        return streamPrefs.getString(OTHER_SERVER_BROADCAST_ID_KEY, "");
    }

    public void setScreenBroadcastFab(int value) {
        SharedPreferences.Editor editor = streamPrefs.edit();

        editor.putInt(SCREEN_BROADCAST_FAB_KEY, value);

        editor.commit();
    }

    public int getScreenBroadcastFab() {
        // Returns 0 when unset.
        return streamPrefs.getInt(SCREEN_BROADCAST_FAB_KEY, 0);
    }

    public int getScreenOrientation() {
        // Returns 0 when unset, the value of both ORIENTATION_0 and ORIENTATION_DEFAULT_OFF.
        return streamPrefs.getInt(SCREEN_ORIENTATION_KEY, 0);
    }
}
