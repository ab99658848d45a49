/*
 * Background task that fills a control panel's image fields from assets inside the app's own APK,
 * opened as a zip. The left background comes from findBackground when that returns one, otherwise
 * from a default asset. The right background, overlay, gradient colours and frame are chosen from
 * the item's theme and tag. Any failure stops the remaining loads and is only printed, so fields
 * after the failing step stay unset.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import com.fsn.cauly.common.BackgroundTask;
import com.fsn.cauly.common.ResourceNames;
import com.fsn.cauly.blackdragoncore.contents.ControlPanel;
import com.fsn.cauly.blackdragoncore.utils.ZipAssetReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class ControlBitmapLoadTask extends BackgroundTask {
    final ControlPanel panel;

    public ControlBitmapLoadTask(ControlPanel controlPanel) {
        super();
        panel = controlPanel;
    }

    @Override
    public void execute() {
        ZipFile zip = null;
        String path = ResourceNames.getApkPath(panel.adInfo.context);
        try {
            zip = new ZipFile(path);
            // A non-null result from findBackground is kept unscaled and sets hasCustomBackground;
            // only the fallback asset is resized by the layout scale.
            panel.leftBackground = panel.findBackground(zip);
            if (panel.leftBackground == null) {
                panel.leftBackground = ZipAssetReader.readBitmap(zip, "assets/b_left.png");
                panel.leftBackground = panel.resizeBitmap(panel.leftBackground, panel.layout.scale);
            } else {
                panel.hasCustomBackground = true;
            }
            // getImageName is called with true for the right background and with false for the
            // overlay, both using the same theme.
            String rightImg = ResourceNames.getImageName(panel.item.theme, true);
            panel.rightBackground = ZipAssetReader.readBitmap(zip, "assets/" + rightImg);
            panel.rightBackground = panel.resizeBitmap(panel.rightBackground, panel.layout.scale);
            String overlayImg = ResourceNames.getImageName(panel.item.theme, false);
            InputStream overlayStream = ZipAssetReader.openStream(zip, "assets/" + overlayImg);
            panel.overlay = BitmapDrawable.createFromStream(overlayStream, overlayImg);
            int[] colors = ResourceNames.getGradientColors(panel.item.theme);
            panel.gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            String frameImg = ResourceNames.getAssetName(panel.item.tag);
            panel.frame = ZipAssetReader.readBitmap(zip, "assets/" + frameImg);
            panel.frame = panel.resizeBitmap(panel.frame, panel.layout.scale);
            zip.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
