/*
 * Reports live-broadcast events to a remote service as UTF-8 form POSTs. It sends an insert when a
 * broadcast starts, update or status posts carrying top and average view counts, and free-text
 * logs. Each send method records a report type, builds its parameter entity, and queues the
 * request through the inherited helpers. The response callbacks only log. Device model, OS
 * release, language and USB camera model are gathered when the insert is sent.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dradalia.camerafi2.MainActivity;

import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LiveReportClient extends HttpTask {
	/**
	 * Set to 0 by sendLiveInsert, 1 by sendLiveUpdate and 2 by sendLiveStatus; sendLog leaves it
	 * unchanged. There is one field per client, so a second send made before the first response
	 * arrives overwrites it.
	 */
	private int reportType;
	public interface ReportCallback {
		public void onResult(boolean success);
	}
	private ReportCallback listener;
	
	/**
	 * Sent as the "Version" field on insert, update and status posts, but not on logs.
	 */
	private final String version = "1.0.2";
	private final String logUrl = "http://www.service.example/live/log.php";
	private final String insertUrl = "http://www.service.example/live/s_live_insert.php";
	private final String updateUrl = "http://www.service.example/live/s_live_update.php";
	private final String facebookEnabledUrl = "http://www.service.example/live/isEnabled-facebook.php";
	
	public LiveReportClient(Context context) {
		super(context);
	}
	
	public void sendLog(String filename, String logtext) {
		// Log posts carry only Filename and Logtext and do not touch reportType.
		RequestHandle requestHandle = createRequest(getClientFactory(), logUrl, getHeaders(), buildLogParams(filename, logtext), createResponseHandler());
		addRequest(requestHandle);
	}

	public void sendLiveInsert(String Id, String ServerName, String Resolution, String Privacy, String UserName, String Title, String VideoUrl, String Thumbnail, int Category) {
		reportType = 0;
		String Language = AppUtils.getLanguage(context);
		// Chosen from static flags of the main activity: 1 when liveActive is set, otherwise 2
		// when screenRecording is set, otherwise 0. liveActive wins if both are true.
		int PurchaseType = 0;
		if (MainActivity.liveActive) {
			PurchaseType = 1;
		} else if (MainActivity.screenRecording) {
			PurchaseType = 2;
		}
		
		// A model "X1" on release "13" gives "X1 (OS: 13)".
		String DeviceModelName = Build.MODEL + " (OS: " + Build.VERSION.RELEASE + ")";
		// Read from a static field at call time, so it reflects the camera known when the insert
		// is sent.
		String UsbCamModelName = UsbCameraInfo.modelName;
		RequestHandle requestHandle = createRequest(getClientFactory(), insertUrl, getHeaders(), buildInsertParams(Id, ServerName, Resolution, Privacy, UserName, Title, VideoUrl, Thumbnail, Category, DeviceModelName, UsbCamModelName, PurchaseType, Language), createResponseHandler());
		addRequest(requestHandle);
	}
	
	public void sendLiveUpdate(String Id, String Privacy, String Thumbnail, long fullViewCount, ArrayList<Long> partViewCount, String Status) {
		reportType = 1;
		long avgViwes = 0;
		if (partViewCount != null) {
			long tmpTotalViews = 0;
			// The average is the integer sum divided by the list size: [10, 15, 20] gives 45/3 =
			// 15, and [1, 2] gives 3/2 = 1, truncated. A null or empty list gives 0. Every element
			// must be non-null, because each one is unboxed.
			for (int i = 0; i < partViewCount.size(); i++) {
				tmpTotalViews += (long)partViewCount.get(i);
			}
			
			if (partViewCount.size() != 0) {
				avgViwes = tmpTotalViews/partViewCount.size();
			} else {
				avgViwes = 0;
			}
		}
		
		RequestHandle requestHandle = createRequest(getClientFactory(), updateUrl, getHeaders(), buildUpdateParams(Id, Privacy, Thumbnail, fullViewCount, avgViwes, Status), createResponseHandler());
		addRequest(requestHandle);
	}

	/**
	 * Uses the same averaging as sendLiveUpdate but sends no Privacy or Thumbnail fields.
	 */
	public void sendLiveStatus(String Id, long fullViewCount, ArrayList<Long> partViewCount, String Status) {
		reportType = 2;
		long avgViewCount = 0;
		if (partViewCount != null) {
			long tmpTotalViews = 0;
			for (int i = 0; i < partViewCount.size(); i++) {
				tmpTotalViews += (long)partViewCount.get(i);
			}
			
			if (partViewCount.size() != 0) {
				avgViewCount = tmpTotalViews/partViewCount.size();
			}
		}
		
		// Shares updateUrl with sendLiveUpdate; only the set of fields differs.
		RequestHandle requestHandle = createRequest(getClientFactory(), updateUrl, getHeaders(), buildStatusParams(Id, fullViewCount, avgViewCount, Status), createResponseHandler());
		addRequest(requestHandle);
	}

	private HttpEntity buildLogParams(String filename, String log) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("Filename", filename));
		paramList.add(new BasicNameValuePair("Logtext", log));
		
		// If UTF-8 encoding were rejected, the stack trace is printed and null is returned as the
		// request body.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	private HttpEntity buildInsertParams(String Id, String ServerName, String Resolution, String Privacy, String UserName, String Title, String VideoUrl, String Thumbnail, int Category, String DeviceModelName, String UsbCamModelName, int PurchaseType, String Language) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("Version", version));
		paramList.add(new BasicNameValuePair("Id", Id));
		paramList.add(new BasicNameValuePair("ServerName", ServerName));
		paramList.add(new BasicNameValuePair("Resolution", Resolution));
		paramList.add(new BasicNameValuePair("Privacy", Privacy));
		paramList.add(new BasicNameValuePair("UserName", UserName));

		paramList.add(new BasicNameValuePair("Title", Title));
		paramList.add(new BasicNameValuePair("VideoUrl", VideoUrl));
		paramList.add(new BasicNameValuePair("Thumbnail", Thumbnail));
		
		// Integers are sent as decimal strings, so Category 3 becomes "3".
		paramList.add(new BasicNameValuePair("Category", String.valueOf(Category)));
		paramList.add(new BasicNameValuePair("DeviceModelName", DeviceModelName));
		paramList.add(new BasicNameValuePair("UsbCamModelName", UsbCamModelName));
		paramList.add(new BasicNameValuePair("PurchaseType", String.valueOf(PurchaseType)));
		paramList.add(new BasicNameValuePair("Language", Language));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * The order of pairs in the list is the order of fields in the encoded body.
	 */
	private HttpEntity buildStatusParams(String Id, long fullViewCount, long avgViewCount, String Status) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("Version", version));
		paramList.add(new BasicNameValuePair("Id", Id));
		paramList.add(new BasicNameValuePair("Live_top_views", String.valueOf(fullViewCount)));
		paramList.add(new BasicNameValuePair("Live_avg_views", String.valueOf(avgViewCount)));
		paramList.add(new BasicNameValuePair("Status", Status));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Sends the same fields as buildStatusParams plus Privacy and Thumbnail.
	 */
	private HttpEntity buildUpdateParams(String Id, String Privacy, String Thumbnail, long fullViewCount, long avgViewCount, String Status) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("Version", version));
		paramList.add(new BasicNameValuePair("Id", Id));
		paramList.add(new BasicNameValuePair("Privacy", Privacy));
		paramList.add(new BasicNameValuePair("Thumbnail", Thumbnail));
		paramList.add(new BasicNameValuePair("Live_top_views", String.valueOf(fullViewCount)));
		paramList.add(new BasicNameValuePair("Live_avg_views", String.valueOf(avgViewCount)));
		paramList.add(new BasicNameValuePair("Status", Status));
		
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	@Override
	protected void onSuccess(String response) {
		Log.d("bmw", "http task onSuccessed: " + response);
		if(reportType != 0) {
			int type = reportType;
		}
		
	}

	@Override
	protected void onFailure(String response) {
		// Receives the decoded error body and only logs it; no caller is notified.
		Log.d("bmw", "http task onFailureed: " + response);
		if(reportType != 0) {
			int type = reportType;
		}
	}

	@Override
	protected void onNetworkUnavailable() {
		// Reached when the server response carried no body.
		if(reportType != 0) {
			int type = reportType;
		}
	}
}
