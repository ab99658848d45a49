/*
 * Checks a serial key and email against a remote service and applies the result. On success it
 * stores the key, email, auth flag and expiry in default shared preferences, sets a static feature
 * flag on the main activity, and closes the caller's dialog. On failure it shows a message or
 * clears that flag. The type given at start selects the business or personal preference keys and
 * flag. Key lookups by email and key-info requests only log their responses. A single requestType
 * field tells onSuccess how to read a response, so a call made before the previous response
 * arrives changes how that response is read.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SerialKeyAuthClient extends HttpTask {
	private final String authUrl = "http://www.service.example/serialkey/serialkey-auth.php";
	private final String fetchKeyUrl = "http://www.service.example/serialkey/fetch-serialkey.php";
	private final String fetchInfoUrl = "http://www.service.example/serialkey/fetch-serialkey-info.php";

	/**
	 * When non-null, results go to the UI: messages are shown and the dialog is dismissed on
	 * success. When null, a failure clears the flag and saves the key as not authenticated.
	 */
	protected AlertDialog dialog;
	protected Boolean keepDialog;

	private String serialKey;
	private String email;
	/**
	 * 0 for auth, 1 for fetch key by email, 2 for key info.
	 */
	private int requestType;

	/**
	 * TYPE_BUSINESS selects the "_business" preference keys and the previewing flag. Any other
	 * value, including TYPE_PERSONAL and the default 0, uses the plain keys and liveActive.
	 */
	public static final int TYPE_PERSONAL = 1000;
	public static final int TYPE_BUSINESS = 1001;

	public int type = 0;

	PurchaseDialogHelper.PurchaseCallback callback;

	public SerialKeyAuthClient(Context context) {
		super(context);
	}

	/**
	 * Does not reset callback, so a callback set by an earlier startAuthWithCallback on the same
	 * instance still fires.
	 */
	public void startAuth(int type, String serialKey, String email, AlertDialog dialog, Boolean keepDialog) {
		this.type = type;
		this.serialKey = serialKey;
		this.email = email;
		this.dialog = dialog;
		this.keepDialog = keepDialog;
		
		sendAuthRequest();
	}
	public void startAuthWithCallback(int type, String serialKey, String email, AlertDialog dialog, Boolean keepDialog,
										 PurchaseDialogHelper.PurchaseCallback purchaseCallback) {
		this.type = type;
		this.serialKey = serialKey;
		this.email = email;
		this.dialog = dialog;
		this.keepDialog = keepDialog;
		this.callback = purchaseCallback;
		sendAuthRequest();
	}
	
	/**
	 * The form body reads the serialKey and email fields, so both start methods set them before
	 * calling this.
	 */
	private void sendAuthRequest() {
		requestType = 0;
		RequestHandle requestHandle = createRequest(getClientFactory(), authUrl, getHeaders(),
				buildAuthParams(), createResponseHandler());
		addRequest(requestHandle);
	}
	
	
	public void fetchKey(String email) {
		requestType = 1;
		RequestHandle requestHandle = createRequest(getClientFactory(), fetchKeyUrl, getHeaders(),
				buildFetchKeyParams(email), createResponseHandler());
		addRequest(requestHandle);
	}
	
	public void fetchKeyInfo(String serialKey) {
		requestType = 2;
		RequestHandle requestHandle = createRequest(getClientFactory(), fetchInfoUrl, getHeaders(),
				buildFetchInfoParams(serialKey), createResponseHandler());
		addRequest(requestHandle);
	}

	private HttpEntity buildAuthParams() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("SERIALKEY", this.serialKey));
		parameters.add(new BasicNameValuePair("EMAIL", this.email));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	private HttpEntity buildFetchKeyParams(String email) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("EMAIL", email));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	private HttpEntity buildFetchInfoParams(String serialKey) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("SERIALKEY", serialKey));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Type 1001 writes the keys read by SerialKeyPrefs.loadBusinessKeyInfo; other types write
	 * those read by loadSerialKeyInfo. commit writes synchronously before returning.
	 */
	private void saveAuthState(Boolean isKeyAuth, String expiryDate) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (type == 1001) {
			editor.putString("serialkey_business", this.serialKey);
			editor.putString("email_business", this.email);
			editor.putBoolean("isKeyAuth_business", isKeyAuth);
			editor.putString("expiryDate_business", expiryDate);
		} else {
			editor.putString("serialkey", this.serialKey);
			editor.putString("email", this.email);
			editor.putBoolean("isKeyAuth", isKeyAuth);
			editor.putString("expiryDate", expiryDate);
		}
		editor.commit();
	}

	@Override
	protected void onNetworkUnavailable() {
		if (dialog != null) {
			String err_msg = context.getString(R.string.internet_not_available);
			showMessage(err_msg);
		}
	}

	@Override
	protected void onSuccess(String response) {
		if (response != null) {
			if (requestType == 0) {
				String resultMsg = null;
				String resultCode = null;
				String expiryDate = null;
				String enabledFunc = null;
				// getString throws on the first missing field, so fields read before it keep their
				// values and later ones stay null. For example, if expiryDate is missing,
				// resultMsg and resultCode are set while expiryDate and enabledFunc stay null. A
				// non-JSON body leaves all four null, and nothing further happens.
				try {
					JSONObject object = new JSONObject(response);
					resultMsg = object.getString("resultMsg");
					resultCode = object.getString("resultCode");
					expiryDate = object.getString("expiryDate");
					enabledFunc = object.getString("enabledFunc");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only "success" and "fail" trigger action; any other resultMsg is ignored.
				if (resultMsg != null) {
					if (resultMsg.equals("success")) {
						saveAuthState(true, expiryDate);
						handleAuthSuccess(enabledFunc);
					} else if (resultMsg.equals("fail")) {
						// With a dialog present, a failed check leaves stored state untouched.
						// Without one, the key is marked as not authenticated.
						if (dialog == null) {
							saveAuthState(false, expiryDate);
						}
						handleFailureCode(resultCode);
					}
				}
			} else if (requestType == 1) {
				Log.d("bmw", "getSerialkey task response: " + response);
			} else if (requestType == 2) {
				Log.d("bmw", "getSerialkey task response: " + response);
			}
		}
	}

	@Override
	protected void onFailure(String response) {
		Log.d("bmw", "onFailureed response: " + response);
	}
	
	protected void handleFailureCode(String resultCode) {
		if (dialog != null) {
			String message = "";
			vl.l(vl.getMethodName(), "resultCode : %s", new Object[]{resultCode});
			// resultCode must be non-null here. Codes other than 10, 11 and 13 show an empty
			// message.
			if (resultCode.equals("10")) {
				message = context.getString(R.string.try_again_enter_coupon_email);
			} else if (resultCode.equals("11")) {
				message = context.getString(R.string.coupon_code_already_use);
			} else if (resultCode.equals("12")) {
				// message stays empty
			} else if (resultCode.equals("13")) {
				message = context.getString(R.string.license_has_expired);
			}

			showMessage(message);
		} else {
			// Without a dialog, a failure turns off the flag for this key type instead of showing
			// a message.
			if (type == 1001) {
				MainActivity.previewing = false;
			} else {
				MainActivity.liveActive = false;
			}
		}
	}
	
	protected void handleAuthSuccess(String funcString) {
		if (type == 1001) {
			MainActivity.previewing = true;
		} else {
			MainActivity.liveActive = true;
		}
		// The callback fires only when a dialog exists. Type 1001 calls onDialogDismissed, and
		// type 1000 exactly calls onUpgradeRequested. Other types set liveActive but call neither.
		// The flag checks always pass, because the flags were set just above.
		if (dialog != null) {
			dialog.dismiss();
				if(callback!=null && type == TYPE_BUSINESS && MainActivity.previewing){
					callback.onDialogDismissed();
				}else if(callback!=null && type == TYPE_PERSONAL && MainActivity.liveActive){
					callback.onUpgradeRequested();
				}
			
		}
	}

	/**
	 * Shows a plain dialog whose single OK button only closes it.
	 */
	private void showMessage(String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
