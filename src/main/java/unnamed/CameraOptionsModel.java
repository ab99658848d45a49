/*
 * Holds preview offset, width, height and pixel scale in this object. Status bar height passes
 * through to the wrapped AppConfig, so that value is shared with every other user of the same
 * config.
 */
package unnamed;

public class CameraOptionsModel {
    private AppConfig config;
    private int previewOffset;
    private int previewWidth;
    private float pixelScale;
    private int previewHeight;

    public CameraOptionsModel(AppConfig config) {
            this.config = config;
    }

    public int getStatusBarHeight() {
            return config.getStatusBarHeight();
    }

    public void setStatusBarHeight(int statusBarHeight) {
            // A zero height is ignored, so an unmeasured value never overwrites one already stored
            // in the config.
            if (statusBarHeight != 0) {
                    config.setStatusBarHeight(statusBarHeight);
            }
    }

    public int getPreviewHeight() {
            return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
            this.previewHeight = previewHeight;
    }

    public int getPreviewWidth() {
            return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
            this.previewWidth = previewWidth;
    }

    public float getPixelScale() {
            return pixelScale;
    }

    public void setPixelScale(float pixelScale) {
            this.pixelScale = pixelScale;
    }

    public int getPreviewOffset() {
            return previewOffset;
    }

    public void setPreviewOffset(int previewOffset) {
            this.previewOffset = previewOffset;
    }
}
