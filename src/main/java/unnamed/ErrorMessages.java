/*
 * Turns numeric error codes into display strings. getErrorMessage maps five codes to localized
 * resource text and sends every other code to a generic failure message that embeds the symbolic
 * name from getErrorCode. getFailureMessage builds a separate contact-style message from a reason
 * string. The code constants are method locals, so each method keeps its own copy of the values it
 * checks.
 */
package unnamed;

import android.content.Context;

import com.dradalia.camerafi2.R;

/**
 * 에러 번호에 해당하는 에러메시지들을 반환하는 클래스.
 */
public class ErrorMessages {

	/**
	 * Tests the five specially worded codes in order and returns the first match; the context
	 * supplies the resource strings and must not be null.
	 */
	public String getErrorMessage(final Context context, final int errorNum){
		
		final int								CAMERAFI_ERR_INITENCODER			= -52;
		final int								CAMERAFI_ERR_MSG_VLIVESTREAMERSTOPCALLED			= 152;
		final int								CAMERAFI_ERR_INVALID_MIC_SOURCE		= -301;	/* Not available MIC source : Built in MIC */
		final int								CAMERAFI_ERR_CAMERA_NULLPOINTER		= -302;	 
		final int								CAMERAFI_ERR_VLIVE_NW_DISCONNECTED		= -501;
		String errorString;

		if(errorNum == CAMERAFI_ERR_INITENCODER){
			errorString = context.getString(R.string.setting_of_the_recording);
		} else if (errorNum == CAMERAFI_ERR_MSG_VLIVESTREAMERSTOPCALLED){
			errorString = context.getString(R.string.vlive_start_timeout);
		} else if (errorNum == CAMERAFI_ERR_INVALID_MIC_SOURCE){
			errorString = context.getString(R.string.not_available_built_in_mic);
		} else if (errorNum == CAMERAFI_ERR_CAMERA_NULLPOINTER){
			errorString = context.getString(R.string.null_android_hardware_camera);
		} else if (errorNum == CAMERAFI_ERR_VLIVE_NW_DISCONNECTED){
			errorString = context.getString(R.string.warn_network_not_working);
		} else {
			// Fallback for all other codes: for example -3 gives the fail_streaming text, a
			// newline and "error code : CAMERAFI_ERR_MEMALOC".
			errorString = String.format("%s\nerror code : %s", context.getString(R.string.fail_streaming), getErrorCode(errorNum));
		}

		return errorString;
	}
	
	public String getErrorCode(int errorNum){

		final int								CAMERAFI_ERR_MEMALOC				= -3;
		final int								CAMERAFI_ERR_NOTRUNNING				= -4;
		final int								CAMERAFI_ERR_CALLBACK				= -5;
		final int								CAMERAFI_ERR_NOEXISTINTRO			= -55;
		final int								CAMERAFI_ERR_ENCPROFILE				= -51;
		final int								CAMERAFI_ERR_INITENCODER			= -52;
		final int								CAMERAFI_ERR_DETACHED				= 1;

		String errorString = null;
		
		// Switch cases must be compile-time constants; these final locals with constant
		// initializers qualify.
		switch (errorNum) {
			case CAMERAFI_ERR_MEMALOC:
				errorString = "CAMERAFI_ERR_MEMALOC";
				break;
			case CAMERAFI_ERR_NOTRUNNING:
				errorString = "CAMERAFI_ERR_NOTRUNNING";
				break;
			case CAMERAFI_ERR_CALLBACK:			
				errorString = "CAMERAFI_ERR_CALLBACK";
				break;
			case CAMERAFI_ERR_NOEXISTINTRO:			
				errorString = "CAMERAFI_ERR_NOEXISTINTRO";
				break;
			case CAMERAFI_ERR_ENCPROFILE:			
				errorString = "CAMERAFI_ERR_ENCPROFILE";
				break;
			case CAMERAFI_ERR_INITENCODER:
				errorString = "CAMERAFI_ERR_INITENCODER";
				break;
			case CAMERAFI_ERR_DETACHED:			
				errorString = "CAMERAFI_ERR_DETACHED";
				break;
			default:
				// Unmapped codes keep their number, so 42 becomes CAMERAFI_ERR_UNKNOWN(42).
				errorString = String.format("CAMERAFI_ERR_UNKNOWN(%s)", String.valueOf(errorNum));
				break;
		}
		
		return errorString;
	}
	
	/**
	 * 실행 실패 사유를 다이얼로그에 표시할 메시지를 만든다.
	 * @param context
	 * @param camName	실패 사유.
	 * @return
	 */
	public static String getFailureMessage(final Context context, final String camName){
		// The caller's string is inserted as "(reason: ...)" between two localized lines; string
		// concatenation turns a null argument into the text null rather than throwing.
		return context.getString(R.string.can_not_run_for_the_following_reasons) + "\n" + "(reason: " + camName + ")" + "\n"
		+ context.getString(R.string.if_this_problem_persists_please_contact_us) + "\n(Email: support@mail.example)";
	}
}
