/*
 * Loads camera definitions, pixel scales and zoom names from raw XML resources into static lists
 * and answers lookups against them. Each load method stores the context it is given, which the
 * preference helpers need to read and save the selected camera's id under CAMERA_ID. The lists are
 * only appended to, so loads must run before lookups, and a second load of the same resource
 * duplicates its entries. Camera lookups take the first match, while pixel scale and zoom name
 * lookups take the last.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalia.camerafi.vl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * camera config xml을 로드하고 씀
 */
public class CameraConfigLoader {
	/**
	 * Filled by loadUsbCameras in document order.
	 */
	private static List<UsbCameraInfo> usbCameras = new ArrayList<UsbCameraInfo>();
	/**
	 * Each ViewState row carries camera id, zoom index, camera width and scale, in the first,
	 * second, third and scale slots set by loadPixelScales.
	 */
	private static List<ViewState> pixelScales = new ArrayList<ViewState>();
	private static List<ZoomNameEntry> zoomNames = new ArrayList<ZoomNameEntry>();
	
	/**
	 * Starts as a blank UsbCameraInfo, which is what getSelectedCamera returns until a listed
	 * camera matches.
	 */
	private static UsbCameraInfo selectedCamera = new UsbCameraInfo();
	/**
	 * Set by every load method. Without it getIntPref returns its default and putIntPref stores
	 * nothing.
	 */
	private static Context appContext;
	
	public static void setAppContext(Context context) {
		appContext = context;
	}
	
	public static Context getAppContext() {
		return appContext;
	}

	private static String readRawResource(Context context, int resId) {

		vl.s(vl.getMethodName());
		String xmlString = "";

		try {
			// Read the configuration file from the raw resources.
			InputStream is = context.getResources().openRawResource(resId);
			// The buffer is sized from available(), and read is repeated until it reports end of
			// stream.
			byte[] buffer = new byte[is.available()];
			while (is.read(buffer) != -1);
			is.close();

			// Decoded with the platform default charset; the load methods re-encode it as UTF-8
			// for the parser.
			xmlString = new String(buffer);

		} catch (Exception ex) {
			// On failure an empty string is returned, which then fails to parse, so the caller
			// adds no entries.
			ex.printStackTrace();
		}

		vl.e(vl.getMethodName());
		return xmlString;
	}
	
	public static void loadUsbCameras(Context context, int resId) {
		vl.s(vl.getMethodName());
		setAppContext(context);
		String xmlString = readRawResource(context, resId);
		
		try {
			DocumentBuilder db = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(
					xmlString.getBytes("utf-8"));
			Document doc = db.parse(is);
			Element rootElem = doc.getDocumentElement();
			NodeList nodes = rootElem.getElementsByTagName("usb_camera");
			int count = nodes.getLength();

			for (int i = 0; i < count; i++) {
				UsbCameraInfo usbCamera = new UsbCameraInfo();
				Node n = nodes.item(i);

				// The element's first child is taken as the camera name. An empty element has no
				// child, and the resulting exception ends the whole load, as does an unparsable
				// number in any attribute; cameras already added are kept.
				usbCamera.setName(n.getFirstChild().getNodeValue());
				NamedNodeMap attrs = n.getAttributes();
				// Unknown attributes are skipped, and missing ones keep whatever a new
				// UsbCameraInfo holds.
				for (int j = 0; j < attrs.getLength(); j++) {
					Node a = attrs.item(j);
					if (a.getNodeName().equals("camera_id")) {
						usbCamera.setCameraId(Integer.parseInt(a.getNodeValue()));
					} else if (a.getNodeName().equals("vid")) {
						usbCamera.setVid(a.getNodeValue());
					} else if (a.getNodeName().equals("pid")) {
						usbCamera.setPid(a.getNodeValue());
					} else if (a.getNodeName().equals("hashcode")) {
						usbCamera.setHashcode(a.getNodeValue());
					} else if (a.getNodeName().equals("div")) {
						usbCamera.setDiv(Float.parseFloat(a.getNodeValue()));
					} else if (a.getNodeName().equals("zoom_count")) {
						usbCamera.setZoomCount(Integer.parseInt(a.getNodeValue()));
					} else if (a.getNodeName().equals("effect")) {
						usbCamera.setEffect(a.getNodeValue());
					} 
					else if (a.getNodeName().equals("base_device_location")) {
						usbCamera.setBaseDeviceLocation(Integer.parseInt(a.getNodeValue()));
					}
				}

				usbCameras.add(usbCamera);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		vl.e(vl.getMethodName());
	}
	
	public static void loadPixelScales(Context context, int resId) {
		vl.s(vl.getMethodName());
		setAppContext(context);
		
		String xmlString = readRawResource(context, resId);
		
		try {
			DocumentBuilder db = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(
					xmlString.getBytes("utf-8"));
			Document doc = db.parse(is);
			Element rootElem = doc.getDocumentElement();
			NodeList nodes = rootElem.getElementsByTagName("pixel_scale");

			int count = nodes.getLength();

			for (int i = 0; i < count; i++) {
				ViewState pixelScale = new ViewState();
				Node n = nodes.item(i);

				NamedNodeMap attrs = n.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					Node a = attrs.item(j);
					// Same attribute loop as for cameras; a bad number aborts the remaining rows
					// but keeps those already added.
					if (a.getNodeName().equals("camera_id")) {
						pixelScale.setFirst(Integer.parseInt(a.getNodeValue()));
					} else if (a.getNodeName().equals("zoom_index")) {
						pixelScale.setSecond(Integer.parseInt(a.getNodeValue()));
					} else if (a.getNodeName().equals("camera_width")) {
						pixelScale.setThird(Integer.parseInt(a.getNodeValue()));
					} else if (a.getNodeName().equals("pixel_scale")) {
						pixelScale.setScale(Float.parseFloat(a.getNodeValue()));
					} 
				}

				pixelScales.add(pixelScale);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		vl.e(vl.getMethodName());
	}
	
	public static void loadZoomNames(Context context, int resId) {
		vl.s(vl.getMethodName());
		setAppContext(context);
		
		String xmlString = readRawResource(context, resId);
		
		try {
			DocumentBuilder db = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(
					xmlString.getBytes("utf-8"));
			Document doc = db.parse(is);
			Element rootElem = doc.getDocumentElement();
			NodeList nodes = rootElem.getElementsByTagName("zoom_name");

			int count = nodes.getLength();

			for (int i = 0; i < count; i++) {
				ZoomNameEntry zoomName = new ZoomNameEntry();
				Node n = nodes.item(i);

				NamedNodeMap attrs = n.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					Node a = attrs.item(j);
					if (a.getNodeName().equals("camera_id")) {
						zoomName.setCameraId(Integer.parseInt(a.getNodeValue()));
					} else if (a.getNodeName().equals("zoom_index")) {
						zoomName.setZoomIndex(Integer.parseInt(a.getNodeValue()));
					} else if (a.getNodeName().equals("name")) {
						zoomName.setName(a.getNodeValue());
					} 
				}

				zoomNames.add(zoomName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		vl.e(vl.getMethodName());
	}

	public static UsbCameraInfo getSelectedCamera() {
		vl.s(vl.getMethodName());

		// CAMERA_ID falls back to 0 when it was never saved or when no context has been stored.
		int cameraId = CameraConfigLoader.getIntPref("CAMERA_ID", 0);
		vl.l(vl.getMethodName(), "cameraId:%d", cameraId);

		for (int i = 0; i < CameraConfigLoader.usbCameras.size(); i++) {
			UsbCameraInfo uSBCamera = CameraConfigLoader.usbCameras.get(i);
			// If no listed camera has this id, the previous selection is returned unchanged; at
			// first this is the blank one.
			if (cameraId == uSBCamera.getCameraId()) {
				selectedCamera = uSBCamera;
				break;
			}
		}
		vl.l(vl.getMethodName(), "XMLUtil.uSBCamera.getCameraId():%d", selectedCamera.getCameraId());
		vl.e(vl.getMethodName());

		return selectedCamera;
	}
	
	public static UsbCameraInfo getInstance() {
		return getSelectedCamera();
	}

	public static void selectCameraByInfo(StringTriple cameraInfo) {
		vl.s(vl.getMethodName());
		
		vl.l(vl.getMethodName(), "cameraInfo (%s)(%s)", cameraInfo.getSecond(), cameraInfo.getFirst());
		// Resetting first means a failed match leaves a blank camera selected and its id saved,
		// not the previous camera.
		setSelectedCamera(new UsbCameraInfo());
		for (int i = 0; i < usbCameras.size(); i++) {
			UsbCameraInfo uSBCamera = usbCameras.get(i);
			vl.l(vl.getMethodName(), "uSBCamera (%s)(%s)", uSBCamera.getPid(), uSBCamera.getVid());
			// The triple is read as vid in first, pid in second and hashcode in third, and all
			// three must be equal.
			if (uSBCamera.getPid().equals(cameraInfo.getSecond()) && uSBCamera.getVid().equals(cameraInfo.getFirst()) && uSBCamera.getHashcode().equals(cameraInfo.getThird())) {
				setSelectedCamera(uSBCamera);
				break;
			}
		}

		vl.e(vl.getMethodName());
	}
	
	public static UsbCameraInfo findCamera(String pid, String vid, String hashcode) {
		vl.s(vl.getMethodName());

		// Returns a new blank UsbCameraInfo rather than null when nothing matches, and never
		// changes the selection.
		UsbCameraInfo ret = new UsbCameraInfo();
		for (int i = 0; i < usbCameras.size(); i++) {
			UsbCameraInfo uSBCamera = usbCameras.get(i);
			if (uSBCamera.getPid().equals(pid) && uSBCamera.getVid().equals(vid)  && uSBCamera.getHashcode().equals(hashcode)) {
				ret = uSBCamera;
				break;
			}
		}

		vl.e(vl.getMethodName());
		return ret;
	}

	public static void setSelectedCamera(UsbCameraInfo camera) {
		vl.s(vl.getMethodName());
		selectedCamera = camera;
		// Also updates the shared static model name and saves the id, so a later getSelectedCamera
		// can find this camera again.
		UsbCameraInfo.modelName = camera.getLabel();
		CameraConfigLoader.putIntPref("CAMERA_ID", camera.getCameraId());

		vl.e(vl.getMethodName());
	}
	
	public static float getPixelScale(final int cameraId, final int zoomIndex, int width) {
		vl.s(vl.getMethodName());
		
		float ret = 1.0f;
		for (int i = 0; i < pixelScales.size(); i++) {
			ViewState pixelScale = pixelScales.get(i);
			
			// There is no break, so with duplicate rows the last match wins. No match leaves 1.0,
			// meaning no scaling.
			if (cameraId == pixelScale.getFirst() && zoomIndex == pixelScale.getSecond() && width == pixelScale.getThird()) {
				ret = pixelScale.getScale();
			}
		}
		
		vl.l(vl.getMethodName(), "zoomIndex:%d, pixelScale:%f", zoomIndex, ret);
		
		vl.e(vl.getMethodName());
		
		return ret;
	}

	public static String getZoomName(int cameraId, int zoomIndex) {
		vl.s(vl.getMethodName());
		
		String ret = "";
		for (int i = 0; i < zoomNames.size(); i++) {
			ZoomNameEntry zoomName = zoomNames.get(i);
			
			// The last match wins, and an empty string means no name is defined for this camera
			// and zoom index.
			if (cameraId == zoomName.getCameraId() && zoomIndex == zoomName.getZoomIndex()) {
				ret = zoomName.getName();
			}
		}

		vl.e(vl.getMethodName());
		
		return ret;
	}

	public static String toHexString(byte[] buffer) {
		StringBuffer sb = new StringBuffer();
		int len = buffer == null ? 0 : buffer.length;
		for (int i = 0; i < len; i++) {
			// Each byte becomes two upper-case hex digits, a space and an asterisk, e.g. {0x0A,
			// (byte)0xFF} gives "0A *FF *". Negative bytes print as their unsigned value, and null
			// gives an empty string.
			sb.append(String.format("%02X ", buffer[i]));
			sb.append("*");
		}

		return sb.toString();
	}

	/**
	 * CamerConfigLoader가 참조하는 application context가 설정되어 있지 않다면 defaultValue를 사용한다.
	 */
	public static int getIntPref(String key, int defaultValue) {
		int value = defaultValue;

		if (appContext != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			value = sharedPreferences.getInt(key, defaultValue);
		}

		return value;
	}

	/**
	 * CamerConfigLoader가 참조하는 application context가 설정되어 있지 않다면 저장을 하지 않는다.
	 */
	public static void putIntPref(String key, int value) {
		if (appContext != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			// commit writes synchronously and returns only after the value is stored.
			editor.commit();
		}
	}
}
