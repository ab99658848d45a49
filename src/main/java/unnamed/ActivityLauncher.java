/*
 * Static helpers that each build an explicit Intent for one screen, attach extras and start it.
 * Methods that cast the context to MainActivity use startActivityForResult with a request code
 * from AppConfig, so the result returns to that activity. The other methods add
 * FLAG_ACTIVITY_NEW_TASK and use plain startActivity. The "from" extra is 0 on the
 * result-returning path and 1 on the receiver and new-task paths. BlankActivity serves several
 * screens, chosen by the integer "mode" extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dradalia.camerafi2.BlankActivity;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.ServerSelectActivity;
import com.dradalia.camerafi2.SettingActivity;
import com.dradalia.camerafi2.VideoSettingActivity;
import com.dradalia.camerafi2.ViewerPageActivity;
import com.dradalia.camerafi2.file_list.MediaFileListActivity;
import com.dradalia.camerafi2.screen.ScreenCaptureService;
import com.dradalia.camerafi2.shop.ItemInfoActivity;
import com.dradalia.camerafi2.shop.ShopActivity;

/**
 * 각 화면의 화면간 이동을 담당하는 클래스.<br>
 * 화면 이동(액티비티 전환) 코드를 다루는 클래스.<br>
 *
 */
public class ActivityLauncher {

	/**
	 * Forwards the caller's from value unchanged and adds no task flag, so the context must be one
	 * that can start an activity without FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void startVideoSettings(final Context context, final int from) {
		final Intent intent = new Intent(context, VideoSettingActivity.class);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * The context must be a MainActivity, or the cast throws ClassCastException; the result is
	 * delivered to its onActivityResult under AppConfig.REQUEST_SERVER_SELECT.
	 */
	public static void startServerSelect(final Context context, final int from) {
		final Intent intent = new Intent(context, ServerSelectActivity.class);
		intent.putExtra("from", from);
		((MainActivity) context).startActivityForResult(intent, AppConfig.REQUEST_SERVER_SELECT);
	}

	/**
	 * Same MainActivity precondition as startServerSelect, with from fixed to 0 for the
	 * in-activity path.
	 */
	public static void startSettings(final Context context) {
		final Intent intent = new Intent(context, SettingActivity.class);
		intent.putExtra("from", 0);
		((MainActivity) context).startActivityForResult(intent, AppConfig.REQUEST_SETTINGS);
	}

	/**
	 * 액티비티가 아닌 컨텍스트에서 새 태스크로 설정 화면을 띄운다.
	 * @param context
	 */
	public static void startSettingsWithReceiver(final Context context, final ScreenCaptureService.MessageReceiver receiver) {
		final Intent intent = new Intent(context, SettingActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("KEY_RECEIVER", receiver);
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
		// is not an Activity, such as a service; without it the call throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param activityType
	 */
	public static void startViewerPage(final Context context, final int activityType) {
		// activityType is passed through untouched; as with the other result-returning launchers,
		// the context must be a MainActivity.
		final Intent intent = new Intent(context, ViewerPageActivity.class);
		intent.putExtra("from", 0);
		intent.putExtra("activityType", activityType);
		((MainActivity) context).startActivityForResult(intent, AppConfig.REQUEST_VIEWER_PAGE);
	}

	/**
	 * @param context
	 */
	public static void startViewerPageWithReceiver(final Context context, final ScreenCaptureService.MessageReceiver receiver) {
		// Counterpart of startSettingsWithReceiver for the viewer page: from is 1 and the receiver
		// travels under KEY_RECEIVER.
		final Intent intent = new Intent(context, ViewerPageActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("KEY_RECEIVER", receiver);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param appConfig
	 */
	public static void startMediaFileList(final Context context, final AppConfig appConfig) {
		// Options reach MediaFileListActivity through a class-level call made before the intent
		// fires, not through extras, so this call must come first. The first argument is 0 only
		// when the save location equals "save_location_int" and 1 for any other value; a null save
		// location throws here.
		MediaFileListActivity.setOptions(appConfig.getSaveLocation().equals("save_location_int")? 0 : 1, 
				"CameraFi2/image", "CameraFi2/video", true, BulkTransfer.getStorageDir(context, true), 1);

		final Intent intent = new Intent(context, MediaFileListActivity.class);
		intent.putExtra("from", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Any failure while building or starting the intent is caught and only printed, so the caller
	 * never sees an exception; the closing Logger.logError call runs on both paths.
	 */
	public static void startBlankWithReceiver(final Context context, final int mode, final ScreenCaptureService.MessageReceiver receiver, final boolean serviceWillBeDismissed) {
		Logger.logDebug(Logger.getMethodName2());

		try {
			final Intent intent = new Intent(context, BlankActivity.class);
			intent.putExtra("mode", mode);
			intent.putExtra("serviceWillBeDismissed", serviceWillBeDismissed);

			intent.putExtra("KEY_RECEIVER", receiver);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (final Throwable e) {
			e.printStackTrace();
		}
		Logger.logError(Logger.getMethodName2());
	}

	/**
	 * @param context
	 * @param errorNum
	 * @param exceptionMsg
	 */
	public static void startErrorBlank(final Context context, final int errorNum, final String exceptionMsg) {
		// Modes 3, 4, 6 and 9 in the methods below each pair a fixed mode number with their own
		// extra keys, which must match the keys BlankActivity reads for that mode.
		final Intent intent = new Intent(context, BlankActivity.class);
		intent.putExtra("mode", 3);
		intent.putExtra("errorNum", errorNum);
		intent.putExtra("exceptionMsg", exceptionMsg);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param displayName
	 * @param channelId
	 */
	public static void startNotificationBlank(final Context context, final String displayName, final String channelId) {
		final Intent intent = new Intent(context, BlankActivity.class);
		intent.putExtra("mode", 4);

		intent.putExtra("displayName", displayName);
		intent.putExtra("channelId", channelId);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startMessageBlank(final Context context, final String name, final String displayString, final String message) {
		final Intent intent = new Intent(context, BlankActivity.class);
		intent.putExtra("mode", 6);
		intent.putExtra("name", name); 
		intent.putExtra("displayString", displayString); 
		intent.putExtra("message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startFileSizeBlank(final Context context, final long fileSize) {
		final Intent intent = new Intent(context, BlankActivity.class);
		intent.putExtra("mode", 9);
		intent.putExtra("fileSize", fileSize);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * No task flag here, so unlike startMainNewTask this needs an Activity context.
	 */
	public static void startMain(final Context context) {
		final Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void startMainNewTask(final Context context) {	
		final Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startShop(final Context context) {
		final Intent intent = new Intent(context, ShopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void startItemInfo(final Context context) {
		final Intent intent = new Intent(context, ItemInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent); 
	}
}
