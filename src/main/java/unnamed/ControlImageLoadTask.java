/*
 * Background task that loads the bitmaps a skip control view draws, reading them from assets
 * inside the app's own APK. If the APK cannot be opened or the item has no skin, no bitmap is set.
 * When a skin exists, the share, share_x and skip_kor images are always read, and skipType decides
 * the skip background and the digit images.
 */
package unnamed;

import com.fsn.cauly.common.BackgroundTask;
import com.fsn.cauly.common.ResourceNames;
import com.fsn.cauly.blackdragoncore.contents.SkipControlView;
import com.fsn.cauly.blackdragoncore.utils.ZipAssetReader;

import java.util.zip.ZipFile;

public class ControlImageLoadTask extends BackgroundTask {
    final SkipControlView control;

    public ControlImageLoadTask(SkipControlView skipView) {
        super();
        control = skipView;
    }

    @Override
    public void execute() {
        ZipFile apk = null;
        String path = ResourceNames.getApkPath(this.control.getContext());
        try {
            apk = new ZipFile(path);
        } catch (Throwable e) {
            e.printStackTrace();
            apk = null;
        }
        if (apk != null) {
            if (control.item != null && control.item.skin != null) {
                control.shareXBitmap = ZipAssetReader.readBitmap(apk, "assets/share_x.png");
                control.shareBitmap = ZipAssetReader.readBitmap(apk, "assets/share.png");
                control.skipKorBitmap = ZipAssetReader.readBitmap(apk, "assets/skip_kor.png");
                // Type 2 loads a single image. Types 3 and 4 also fill numberBitmaps from two
                // different digit sets. Any other value sets no skip bitmap.
                switch (control.item.skin.skipType) {
                    case 2:
                        control.skipBitmap = ZipAssetReader.readBitmap(apk, "assets/skipawhile.png");
                        break;
                    case 3:
                        for (int i = 0; i < 10; i++) {
                            // Digits are stored by their value, so numberBitmaps[7] holds
                            // num_7.png; the array must already have at least 10 slots.
                            control.numberBitmaps[i] = ZipAssetReader.readBitmap(apk, "assets/number_gotham/num_" + i + ".png");
                        }
                        control.skipBitmap = ZipAssetReader.readBitmap(apk, "assets/counting_bg.png");
                        break;
                    case 4:
                        for (int i = 0; i < 10; i++) {
                            control.numberBitmaps[i] = ZipAssetReader.readBitmap(apk, "assets/num_" + i + ".png");
                        }
                        control.skipBitmap = ZipAssetReader.readBitmap(apk, "assets/skip_withx.png");
                        break;
                }
            }
            try {
                apk.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
