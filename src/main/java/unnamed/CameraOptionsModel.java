package unnamed;

public class CameraOptionsModel {
    private AppConfig config;
    private int cameraId;
    private int cameraWidth;
    private float pixelScale;
    private int zoomLevel;

    public CameraOptionsModel(AppConfig config) {
            this.config = config;
    }

    public int getCurrentZoom() {
            return config.getStatusBarHeight();
    }

    public void setCurrentZoom(int currentZoom) {
            if (currentZoom != 0) {
                    config.setStatusBarHeight(currentZoom);
            }
    }

    public int getZoomLevel() {
            return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
            this.zoomLevel = zoomLevel;
    }

    public int getCameraWidth() {
            return cameraWidth;
    }

    public void setCameraWidth(int cameraWidth) {
            this.cameraWidth = cameraWidth;
    }

    public float getPixelScale() {
            return pixelScale;
    }

    public void setPixelScale(float pixelScale) {
            this.pixelScale = pixelScale;
    }

    public int getCameraId() {
            return cameraId;
    }

    public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
    }
}
