package unnamed;

/**
 * The video bitrates (bits per second) that a resolution starts with, in the normal and in the
 * custom broadcast mode, until the user sets one; and apply, which hands the settings' bitrate and
 * frame rate to the video encoder.
 */
public class BitrateDefaults {
    public static int defaultSdBitrate = 1000000;
    public static int defaultHdBitrate = 2500000;
    public static int defaultFhdBitrate = 4500000;
    public static int default1440Bitrate = 9000000;
    public static int default2160Bitrate = 20000000;

    public static int customSdBitrate = defaultSdBitrate;
    public static int customHdBitrate = defaultHdBitrate;
    public static int customFhdBitrate = defaultFhdBitrate;
    public static int custom1440Bitrate = default1440Bitrate;
    public static int custom2160Bitrate = default2160Bitrate;

    public static void apply(AppConfig settings) {
        if (LiveNodeManager.videoCodec == null)
            return;
        int bitrate = settings.getCustomBitrate();
        if (bitrate > 0)
            LiveNodeManager.videoCodec.setBitrate(bitrate);
        int fps = settings.getCustomFps();
        if (fps > 0)
            LiveNodeManager.videoCodec.setFrameRate(fps);
    }
}
