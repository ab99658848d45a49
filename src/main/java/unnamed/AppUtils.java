/*
 * Static helpers for the camera app: unit conversion, network checks with an optional warning
 * dialog, share-sheet intents, audio track and bitmap inspection, preferences and device checks.
 * Some results are cached in static fields on first use (status bar height, display density), so
 * later calls ignore the context passed in. Several helpers cast the given Context to Activity and
 * so need an Activity rather than an application context. The dialog helpers only show their
 * dialog and return at once without waiting for the user.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class-wide suppression covers deprecated APIs used below, such as Configuration.locale and
 * BitmapFactory.Options.inPurgeable.
 */
@SuppressWarnings("deprecation")
public class AppUtils {

	/**
	 * Evaluated once at class load. The model string is lowercased in the US locale and stripped
	 * of spaces before the substring checks, so "LG- H830" becomes "lg-h830" and matches.
	 */
	public static boolean isLgDevice = Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-f700") || Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h830") || Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-us992") ||
			Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h820") || Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-vs987") || Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-ls992");

	/**
	 * Public and shared; zero means not measured yet.
	 */
	public static int statusBarHeight;

	/**
	 * 처음 구한 status bar 높이를 저장해 두고 계속 반환한다.
	 */
	public static int getStatusBarHeight(Context context) {
		// The top edge of the visible frame is taken as the status bar height, and the context
		// must be an Activity or the cast throws. Only a nonzero top is cached, so a call made
		// before the window has a frame (top 0) is measured again on the next call.
		Rect statusBarRect = new Rect();	
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarRect);

		if (statusBarHeight == 0) {
			statusBarHeight = statusBarRect.top;
		}

		return statusBarHeight;
	}

	/**
	 * Returns false for a null or non-Activity context instead of throwing; the do/while(false)
	 * only gives the checks a break target.
	 */
	public static boolean isActivityFinishing(Context context) {
		boolean isFinishing = false;

		do {
			if (context == null) {

				break;
			}
			if (!(context instanceof Activity)) {

				break;
			}

			isFinishing = ((Activity)context).isFinishing();

		}while(false);

		return isFinishing;
	}

	public static boolean isNumeric(String str)
	{
		if (str != null) {

			// The star allows zero digits, so an empty string counts as numeric, while signs,
			// decimal points and spaces do not.
			return str.matches("^[0-9]*$");
		}

		return false;
	}

	/**
	 * Display density, read on first use by dpToPx or pxToDp and shared by both; zero means not
	 * read yet.
	 */
	protected static float density = 0;
	public static int dpToPx(Context context, int dp) {
		if (density == 0) {

			Resources r = context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			density = metrics.density;
		}

		// Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int)(dp * density + .5f);
	}
	public static int pxToDp(Context context, int px) {
		if (density == 0) {

			Resources r = context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			density = metrics.density;
		}

		// Same rounding in reverse, e.g. 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dp.
		return (int)(px / density + .5f);
	}

	/**
	 * app setting
	 */
	public static String getConnectedCameraInfo(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Gives an empty string when nothing has been stored under this key.
		String lastConnectedCameraInfo = sharedPreferences.getString(
				"connected_camera_info", "");

		return lastConnectedCameraInfo;
	}

	/**
	 * 네트워크 연결 여부를 알아낸다.
	 * @return false면 연결이 안된 상태로 간주한다.
	 */
	public static boolean isNetworkConnected(Context context) {
		Boolean bResult = false;
		do {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			// With no active network getActiveNetworkInfo gives null, which is treated as
			// disconnected.
			if (networkInfo == null) {

				break;
			}
			bResult = networkInfo.isConnected();
		} while(false);
		return bResult;
	}
	/**
	 * 네트워크 연결 여부를 알아내고 연결이 안되어있다면 메시지를 보여준다.
	 */
	public static boolean checkNetworkOrShowDialog(Context context) {
		boolean result = false;
		do {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				result = true;

				break;
			}

			// The dialog is only shown, and the method returns false at once. The OK handler adds
			// nothing beyond the button's own dismissal.
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.warn_network_not_working))
			.setPositiveButton(android.R.string.ok,
					new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).show();

		} while(false);
		return result;
	}
	public static void shareText(Context context, AppConfig appConfig, final String message) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, appConfig.getTitle());
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.title));
		sendIntent.setType("text/plain");
		// The new-task flag lets the chooser be started from a non-Activity context.
		Intent intent = Intent.createChooser(sendIntent, context.getString(com.kyleduo.switchbutton.R.string.share));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}
	/** 페이스북 패키지를 제외하고 sharing 한다. **/
	public static void shareTextExcludingFacebook(Context context, AppConfig appConfig, final String message) {
		List<Intent> shareIntentList = new ArrayList<Intent>();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Every activity that accepts plain text is listed, so a package with several such
		// activities gets several targeted intents.
		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
		String pkg = "";
		for (ResolveInfo resolveInfo : resInfoList) {
			pkg = resolveInfo.activityInfo.packageName;
			// One package name is left out, and every other handler gets its own intent pinned to
			// its package.
			if (!pkg.equals("com.facebook.katana")) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// extra for text
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);
				shareIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.title));
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, appConfig.getTitle());
				// the package to allow targeting for
				shareIntent.setPackage(pkg);
				// add intent to list
				shareIntentList.add(shareIntent);
			}
		}

		// If no handler remains, nothing is started.
		if (shareIntentList.isEmpty()) {
			return;
		}
		// The first targeted intent becomes the chooser's main target and the rest are offered as
		// extra initial intents. Removing it from the list first keeps it from appearing twice.
		intent = Intent.createChooser(shareIntentList.remove(0), context.getString(com.kyleduo.switchbutton.R.string.share));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntentList.toArray(new Parcelable[]{}));

		context.startActivity(intent);
	}
	/**
	 * 다른 앱 위에 그릴 수 있는지 즉 Alert 사용이 가능한지 알아내는 기능
	 * OS가 6.0 이상일 때 필요하다고 한다.
	 */
	public static boolean canDrawOverlays(Context context) {
		// Before API 23 there is no runtime overlay check, so the result is true without asking
		// Settings.
		boolean result = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
		if (!result) {
			result = Settings.canDrawOverlays(context);
		}
		return result;
	}
	/** 공식적인 페이스북 페이지 오픈 기능 */
	public static void openFacebookPage(Activity activity, String facebookId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.facebook.com/"));
		activity.startActivity(intent);
	}

	public static boolean isActivity(Context context) {
		boolean result = false;

		do {
			if (context instanceof Activity) {

				result = true;
			}

		}while(false);

		return result;
	}

	/**
	 * record file의 audio track 정보를 알아낸다.
	 * @param path record file의 절대 경로
	 * @return audiotrackinfo object
	 */
	public static AudioFormat2 readAudioTrackInfo(String path) {
		Logger.logDebug(Logger.getMethodName2());

		AudioFormat2 audioFormat2 = new AudioFormat2();
		do {
			// A fresh extractor is made for each call and released in finally, even when
			// setDataSource fails.
			MediaExtractor extractor = new MediaExtractor();
			MediaFormat format = null;
			try {

				extractor.setDataSource(path);

				int trackCount = extractor.getTrackCount();
				Logger.logDebugFormat(Logger.getMethodName2(), "trackCount:%d", new Object[]{trackCount});
				// The loop does not stop at the first audio track, so with several audio tracks
				// the last one's sample rate and channel count are returned.
				for (int i = 0; i < trackCount ; i++) {
					format = extractor.getTrackFormat(i);

					String mime = format.getString(MediaFormat.KEY_MIME);
					Logger.logDebugFormat(Logger.getMethodName2(), "mime:%s", new Object[]{mime});

					// audio track
					if (!mime.contains("audio")) {

						continue;
					}

					audioFormat2.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					audioFormat2.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

					Logger.logDebugFormat(Logger.getMethodName2(), "audioFormat" + audioFormat2, new Object[0]);

				}
			} catch (Exception e) {
				// Any failure, such as an unreadable path, returns whatever was filled so far,
				// which starts as the values of a new AudioFormat2.
				e.printStackTrace();
			} finally {
				extractor.release();
			}
		} while (false);

		Logger.logError(Logger.getMethodName2());
		return audioFormat2;
	}

	/**
	 * 큰 이미지를 축소하여 bitmap load
	 */
	public static Bitmap decodeScaledBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int width = options.outWidth;
		int height = options.outHeight;

		// Uses integer division against a 1280x720 target, e.g. 4000x3000 gives min(3, 4) = 3,
		// which the decoder rounds down to a power of two (2). Images smaller than the target in
		// either dimension give 0, which the decoder treats as no scaling.
		int scaleFactor = Math.min(width / 1280, height / 720);
		Log.d("bmw", "scaleFactor: " + scaleFactor);
		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleFactor;
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(filePath, options);
	}
	/**
	 * 기기의 언어 설정을 가져온다.
	 */
	public static String getLanguage(Context context) {
		// Gives only the language code of the configuration locale, e.g. "ko", without the
		// country.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static StringTriple cameraInfo;

	/**
	 * 카메라 재설정 중인지 여부
	 * @return true : busy, 처리 불능 상태, false : normal
	 */
	public static boolean isCameraBusy() {
		return (MainActivity.liveActive || MainActivity.screenRecording || MainActivity.usbCameraActive);
	}


	public static void showFileSize(Context context, long fileSize) {
		// Bytes are shown as binary megabytes with two decimals, e.g. 5242880 bytes reads 5.00MB.
		View view = View.inflate(context, R.layout.file_size, null);
		((TextView)view.findViewById(R.id.textViewCurrentFileSize)).setText(String.format("%.2fMB", (double)fileSize / 1024 / 1024));

		new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(context.getString(R.string.ok), null)
				.setCancelable(false)
				.show();
	}

	@SuppressWarnings("deprecation")
	public static void setDialogBackgroundFromParent(AlertDialog alertDialog) {
		Logger.logDebug(Logger.getMethodName2());
		try {
			// button1 is the positive button. If it or a LinearLayout parent is missing, the
			// exception is caught and the dialog stays as it was.
			Button button = (Button)alertDialog.findViewById(android.R.id.button1);
			LinearLayout linearLayout = (LinearLayout)button.getParent();
			linearLayout.setBackgroundColor(linearLayout.getDrawingCacheBackgroundColor());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.logError(Logger.getMethodName2());
	}

	/**
	 * debug file 이 존재 하는지 판단한다.
	 * 이 기능은 위치가 EEA인지 판단하는 것이 아니라 debug용 file이 있는지 없는지를 판단한다.
	 */
	public static boolean isDebugFileExists() {
		Logger.logDebug(Logger.getMethodName2());

		// Looks for a marker file in the root of external storage; only its presence matters.
		String pathName = String.format("%s/LocateInEEA.Debug", Environment.getExternalStorageDirectory());
		boolean isFileExist = BulkTransfer.fileExists(pathName);

		Logger.logDebugFormat(Logger.getMethodName2(), "pathName:%s, isFileExist:%s", new Object[]{pathName, isFileExist});
		Logger.logError(Logger.getMethodName2());
		return isFileExist;
	}

	/** Whether the app's process runs out of the user's sight (a cached process, in Android's terms). */
	public static boolean isBackgroundMode() {
		android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
		android.app.ActivityManager.getMyMemoryState(info);
		// Larger importance values mean less important processes, so every level from cached
		// upward counts as background.
		return info.importance >= android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
	}
}
