package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes of the program picture (set by AppConfig.setResolution; 720p until then) and of the
 * display it is previewed on (long side first, the camera screens run in landscape).
 */
public class DisplayConstants {
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    public static int topMargin = 166;
    public static int sideMargin = 51;
    public static int maxSize = 1280;
    public static int quality = 141;
    public static double watermarkScale = 0.0708333333333333;

    public static int previewWidth;
    public static int previewHeight;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        previewWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        previewHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
