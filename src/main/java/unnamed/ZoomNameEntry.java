/*
 * Plain holder for one zoom_name row from the camera XML: the camera id and zoom index it applies
 * to, and the display name; unset fields stay 0 or null.
 */
package unnamed;

/**
 * 카메라 줌 설정 이름
 */
public class ZoomNameEntry {
	private int cameraId;
	private int zoomIndex;
	private String name;
	
	public int getCameraId() {
		return cameraId;
	}
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}
	public int getZoomIndex() {
		return zoomIndex;
	}
	public void setZoomIndex(int zoomIndex) {
		this.zoomIndex = zoomIndex;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
