/*
 * Runs user-configured event actions against MainActivity's drawers. dispatchEventAction picks one
 * of six names from an EventNames record by index. runEventAction checks that name against the
 * left drawer's sources, then switches camera, video, microphone or audio state. checkEventActions
 * validates all six names up front and shows a toast when any is unavailable. Every path casts the
 * context to MainActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerLeft;

/**
 * 이벤트 발생시 기 셋팅된 이벤트 액션을 실행하는 클래스.<br>
 */
public class EventActionDispatcher {

	/**
	 * iAction 번호(0~5)에 해당하는 이벤트 액션을 실행한다.
	 */
	public static void dispatchEventAction(final Context context, final EventNames eventNames, final int iAction, final ReplaceInfo replaceInfo) {
		Logger.logDebug(Logger.getMethodName2());

		// Indexes 0 to 5 map in order to onVideo, onAudio, offVideo, offAudio, endVideo and
		// endAudio; any other value falls through with only the log calls.
		switch (iAction) {
		case 0:
			runEventAction(context, eventNames.onVideo, replaceInfo);
			break;
		case 1:
			runEventAction(context, eventNames.onAudio, replaceInfo);
			break;
		case 2:
			runEventAction(context, eventNames.offVideo, replaceInfo);
			break;
		case 3:
			runEventAction(context, eventNames.offAudio, replaceInfo);
			break;
		case 4:
			runEventAction(context, eventNames.endVideo, replaceInfo);
			break;
		case 5:
			runEventAction(context, eventNames.endAudio, replaceInfo);
			break;
		}

		Logger.logError(Logger.getMethodName2());
	}

	/**
	 * 이벤트 이름에 해당하는 액션을 실행한다. 사용할 수 없는 액션이면 토스트로 알린다.
	 */
	private static void runEventAction(final Context context, final String eventName, final ReplaceInfo replaceInfo) {
		Logger.logDebug(Logger.getMethodName2());
		Logger.logDebugFormat(Logger.getMethodName2(), "eventName1:" + eventName, new Object[0]);
		Logger.logDebugFormat(Logger.getMethodName2(), "replaceInfo:" + replaceInfo, new Object[0]);

		// A null name is skipped silently, with no toast.
		if (eventName != null) {
			final MainActivity mA = (MainActivity) context;
			final boolean isRunEventAction = mA.mainLayout.getDrawerLeft().hasSourceNamed(eventName);
			Logger.logDebugFormat(Logger.getMethodName2(), "isRunEventAction:%s", isRunEventAction);
			if (isRunEventAction) {
				// Video and audio are two independent if chains, so one name is tested against
				// both. The source state update runs on the calling thread, while the PiP and
				// switch changes are posted to the UI thread, where replaceInfo must be non-null.
				if(eventName.equals(AudioLabels.CAMERA1)){
					mA.mainLayout.getDrawerLeft().updateSourceState(true, AudioLabels.CAMERA1);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mA.mainLayout.getDrawerBottom().setPip1(replaceInfo.pip);
							mA.applyVideo1Pip(replaceInfo.zOrder, replaceInfo.pip, true);
							mA.applyVideo1Switch(replaceInfo.zOrder, replaceInfo.pip, true);
						}
					});
				}else if(eventName.equals(AudioLabels.CAMERA2)){
					mA.mainLayout.getDrawerLeft().updateSourceState(true, AudioLabels.CAMERA2);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mA.mainLayout.getDrawerBottom().setPip2(replaceInfo.pip);
							mA.applyVideo2Pip(replaceInfo.zOrder, replaceInfo.pip, true);
							mA.applyVideo2Switch(replaceInfo.zOrder, replaceInfo.pip, true);
						}
					});
				}else if(eventName.contains(AudioLabels.VIDEO_SOURCE)){
					// Matched with contains rather than equals, so any name that includes the
					// video source label goes to the bottom drawer together with replaceInfo.
					mA.mainLayout.getDrawerBottom().setVideoReplaceInfo(true, replaceInfo);
				}
				if(eventName.equals(AudioLabels.MICROPHONE)){
					mA.mainLayout.getDrawerBottom().releaseDrawers();
					mA.linkIntMic();
				}else if(eventName.equals(AudioLabels.LINK_IN)){
					mA.mainLayout.getDrawerBottom().releaseDrawers();
					mA.linkExtMic();
				}else if(eventName.contains(AudioLabels.AUDIO_SOURCE)){
					mA.mainLayout.getDrawerBottom().setAudioTrack(eventName);
				}
			} else {
				// The toast is posted from a fresh thread, so runOnUiThread always queues it and
				// it appears after the current call returns, even when this runs on the UI thread.
				new Thread() {
					public void run() {
						((MainActivity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, context.getString(R.string.not_found_event_action), Toast.LENGTH_LONG).show();
							}
						});
					};
				}.start();
			}			
		}

		Logger.logError(Logger.getMethodName2());
	}

	/**
	 * eventNames이 모두 사용 가능한지 검사한다.
	 * 
	 * @param context
	 * @param eventNames
	 * @return true: 모두 사용 가능함, false: 부분 또는 전부 불능
	 */
	public static boolean checkEventActions(final Context context, final EventNames eventNames) {
		Logger.logDebug(Logger.getMethodName2());

		// Starting at true lets leading null names count as available; a null entry later on keeps
		// the result of the previous non-null check.
		boolean isRunEventAction_ = true;
		final DrawerLeft drawerLeft = ((MainActivity) context).mainLayout.getDrawerLeft();
		String[] eventName1 = { eventNames.onVideo, eventNames.onAudio, eventNames.offVideo, eventNames.offAudio, eventNames.endVideo, eventNames.endAudio };

		boolean every = true;
		for (int index = 0; index < eventName1.length; index++) {
			if (eventName1[index] != null) {
				isRunEventAction_ = drawerLeft.hasSourceNamed(eventName1[index]);
				Logger.logDebugFormat(Logger.getMethodName2(), "eventName1[%d]:%s, isRunEventAction_:%s", index, eventName1[index], isRunEventAction_);
			}
			// Stops at the first unavailable name. For example, names (camera, null, missing, ...)
			// give true, then true carried over, then false and a break, so the method returns
			// false.
			every = every && isRunEventAction_;
			if(!isRunEventAction_){
				break;
			}
		}

		if (!every) {
			new Thread() {
				public void run() {
					((MainActivity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getString(R.string.not_found_event_action), Toast.LENGTH_LONG).show();
						}
					});
				};
			}.start();
		}

		Logger.logError(Logger.getMethodName2());

		return every;
	}
}
