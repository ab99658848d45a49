package unnamed;

/**
 * Names of the sources and panels of the camera screen. The names are display texts too, so
 * LiveBaseActivity.onCreate fills them from the strings; the drawers compare item names and
 * panel names against them.
 */
public class AudioLabels {
    public static String CAMERA1;
    public static String CAMERA2;
    public static String MICROPHONE;
    public static String LINK_IN;
    public static String VIDEO_SOURCE;
    public static String AUDIO_SOURCE;
    public static String FILTER;
    public static String IMAGE;
    public static String TEXT;
    public static String PLUGIN;
    public static String THEME;
    public static String chatOverlay;
    public static String subtitle;

    // Tags of the drawers' add buttons, sized alike by DrawerLeftAdapter.
    public static final String firstButtonTag = "IMAGE_BTN";
    public static final String secondButtonTag = "TEXT_BTN";
    public static final String thirdButtonTag = "VIDEO_BTN";
    public static final String fourthButtonTag = "AUDIO_BTN";

    // Whether the phone camera and microphone are on; both start on again after the screen closes.
    public static boolean isCameraOn = true;
    public static boolean isMicrophoneOn = true;

    // Name of the attached USB device, shown beside the second video and audio.
    public static String usbDeviceName = "";

    public static boolean lowSpec;
    public static boolean allow480p;
}
