/*
 * Loads in the background the images a video control view needs and writes each one straight into
 * that view's fields. The sound on/off bitmaps and the custom control button come from assets
 * inside the app's own APK, which is opened as a zip. The banner background and one icon per
 * banner button are downloaded into the cache directory and decoded from there. The view's item
 * and its banner must be set before execute runs, or nothing is loaded.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fsn.cauly.common.AdButton;
import com.fsn.cauly.common.BackgroundTask;
import com.fsn.cauly.common.FileDownloader;
import com.fsn.cauly.common.ResourceNames;
import com.fsn.cauly.blackdragoncore.contents.VideoControlView;
import com.fsn.cauly.blackdragoncore.utils.BitmapScaler;
import com.fsn.cauly.blackdragoncore.utils.DensityUtils;
import com.fsn.cauly.blackdragoncore.utils.ZipAssetReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class ButtonIconLoadTask extends BackgroundTask {
    final VideoControlView videoView;

    public ButtonIconLoadTask(VideoControlView view) {
        super();
        videoView = view;
    }

    @Override
    public void execute() {
        // Item and banner are both dereferenced below, so without them the task returns early and
        // sets no field.
        if (this.videoView.item == null || this.videoView.item.banner == null) {
            return;
        }

        ZipFile zip;
        try {
            // If the APK cannot be opened, zip stays null and the asset reads below are still
            // called with it.
            zip = new ZipFile(ResourceNames.getApkPath(this.videoView.getContext()));
        } catch (IOException e) {
            e.printStackTrace();
            zip = null;
        }
        this.videoView.soundOffBitmap = ZipAssetReader.readBitmap(zip, "assets/sound_off_btn.png");
        this.videoView.soundOnBitmap = ZipAssetReader.readBitmap(zip, "assets/sound_on_btn.png");
        if (this.videoView.soundOffBitmap != null) {
            // Each sound bitmap is replaced by a resized copy whose width and height come from
            // scaledSize applied to the original dimensions with the ad's context.
            this.videoView.soundOffBitmap = BitmapScaler.scale(this.videoView.soundOffBitmap,
                    1 * BitmapScaler.scaledSize(this.videoView.adInfo.context, this.videoView.soundOffBitmap.getWidth()),
                    1 * BitmapScaler.scaledSize(this.videoView.adInfo.context, this.videoView.soundOffBitmap.getHeight()), true);
        }
        if (this.videoView.soundOnBitmap != null) {
            this.videoView.soundOnBitmap = BitmapScaler.scale(this.videoView.soundOnBitmap,
                    1 * BitmapScaler.scaledSize(this.videoView.adInfo.context, this.videoView.soundOnBitmap.getWidth()),
                    1 * BitmapScaler.scaledSize(this.videoView.adInfo.context, this.videoView.soundOnBitmap.getHeight()), true);
        }
        InputStream customBtnStream = ZipAssetReader.openStream(zip, "assets/control_custom_btn.png");
        if (customBtnStream != null) {
            // The stream is closed only after the drawable has been decoded from it.
            this.videoView.customButton = BitmapDrawable.createFromStream(customBtnStream, "assets/control_custom_btn.png");
            try {
                customBtnStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The archive is closed only after all three asset reads; the downloads below do not touch
        // it.
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String imageUrl = this.videoView.item.banner.imageUrl;
        String cacheDir = ResourceNames.getCacheDir(this.videoView.getContext());
        // Only non-empty URLs that start with "http" are downloaded; any other value leaves the
        // background field unchanged.
        if (imageUrl != null && imageUrl.length() > 0 && imageUrl.startsWith("http")) {
            // The cache file path is built from the URL and the cache directory, and decoding
            // happens only if download reports success.
            String cachePath = ResourceNames.getCachePath(imageUrl, cacheDir);
            if (FileDownloader.download(imageUrl, cachePath, true)) {
                this.videoView.background = BitmapDrawable.createFromPath(cachePath);
            }
        }
        if (this.videoView.item.banner.buttons != null) {
            int buttonCount = this.videoView.item.banner.buttons.length;
            // One drawable per button, in button order, so buttonDrawables[i] belongs to
            // buttons[i].
            this.videoView.buttonDrawables = new Drawable[buttonCount];
            // Side length of a square icon: 36 dp converted to pixels for this context.
            int size = DensityUtils.dpToPx(this.videoView.getContext(), 36.0F);
            for (int i = 0; i < buttonCount; i++) {
                Bitmap bitmap = null;
                AdButton adButton = this.videoView.item.banner.buttons[i];
                if (adButton.iconUrl != null && adButton.iconUrl.length() > 0) {
                    String iconPath = ResourceNames.getCachePath(adButton.iconUrl, cacheDir);
                    if (FileDownloader.download(adButton.iconUrl, iconPath, true)) {
                        bitmap = BitmapFactory.decodeFile(iconPath);
                        if (bitmap != null) {
                            Bitmap scaled = BitmapScaler.scale(bitmap, size, size, true);
                            // The unscaled original is recycled as soon as the scaled copy exists,
                            // and only the copy is kept.
                            bitmap.recycle();
                            bitmap = scaled;
                        }
                    }
                }
                // fall back to a transparent placeholder when no icon is available
                if (bitmap == null) {
                    // The placeholder is 1 px wide but as tall as a real icon, so a button without
                    // an icon keeps the icon height while taking almost no width.
                    Bitmap transparent = Bitmap.createBitmap(1, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(transparent);
                    Paint paint = new Paint();
                    Rect rect = new Rect(0, 0, 1, size);
                    RectF rectF = new RectF(rect);
                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(0);
                    canvas.drawRect(rectF, paint);
                    bitmap = transparent;
                }
                // Each slot ends up holding either the scaled icon or the placeholder, so the
                // array contains no null entries.
                this.videoView.buttonDrawables[i] = new BitmapDrawable(bitmap);
            }
        }
    }

}
