/*
 * Callback that receives a chosen media file's path, name, resize ratio, caller position and
 * thumbnail.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface WatermarkListener {

    void onWatermarkSelected(String imagePath, String selectedFileName, double resizeRatio, int callPosition, Drawable thumbnail);

}
