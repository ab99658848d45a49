/*
 * Holds app-wide configuration values with defaults set in the constructor, orders two dotted
 * version strings, and keeps a per-event "hide" flag in the default SharedPreferences. The
 * version, update, event and region fields are plain values with no checks of their own. The two
 * event-flag methods build their key from the event id of IntroActivity.appConfig, not from this
 * instance, so their result depends on that shared instance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalia.camerafi2.intro.IntroActivity;

public class AppSettings
{
	private boolean eventNotify;
	private boolean updateAvailable;
	private boolean forceUpdate;
	private String version;
	private int eventId;
	private String region;
	private String eventVideoId;
	
	public AppSettings() {
		setVersion("");
		setUpdateAvailable(false);
		setForceUpdate(false);
		setEventId(0);
		setEventNotify(false);
		setRegion("common");
		setEventVideoId("");
	}
	

	public String getVersion()
	{
		return version;
	}


	public void setVersion(String version)
	{
		this.version = version;
	}


	public boolean isUpdateAvailable()
	{
		return updateAvailable;
	}


	public void setUpdateAvailable(boolean updateAvailable)
	{
		this.updateAvailable = updateAvailable;
	}

	public boolean isForceUpdate()
	{
		return forceUpdate;
	}


	public void setForceUpdate(boolean updateAvailable)
	{
		this.forceUpdate = updateAvailable;
	}


	public int getEventId() {
		return eventId;
	}


	public void setEventId(int eventId) {
		this.eventId = eventId;
	}


	public boolean isEventNotify() {
		return eventNotify;
	}


	public void setEventNotify(boolean eventNotify) {
		this.eventNotify = eventNotify;
	}


	public String getRegion() {
		return region;
	}


	public void setRegion(String region) {
		this.region = region;
	}


	public String getEventVideoId() {
		return eventVideoId;
	}


	public void setEventVideoId(String eventVideoId) {
		this.eventVideoId = eventVideoId;
	}
	
	@SuppressLint("DefaultLocale")
	public int compareVersion(String version)
	{
		String[] lArr = getVersion().replace(".", ",").split(",");
		String[] rArr = version.replace(".", ",").split(",");

		try {
			String l = String.format("%d.%04d.%04d.%s", Integer.parseInt(lArr[0]), Integer.parseInt(lArr[1]), Integer.parseInt(lArr[2]), lArr[3]);
			String r = String.format("%d.%04d.%04d.%s", Integer.parseInt(rArr[0]), Integer.parseInt(rArr[1]), Integer.parseInt(rArr[2]), rArr[3]);
			
			return l.compareTo(r);
		}
		catch (Exception err) {
			// malformed versions compare as equal
		}

		return 0;
	}
	
	public boolean isEventHidden(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false when the key was never written for this event id.
		return pref.getBoolean(String.format("not_show_event_%d", IntroActivity.appConfig.getEventId()), false);
	}

	public void markEventHidden(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(String.format("not_show_event_%d", IntroActivity.appConfig.getEventId()), true);
		// commit writes the flag synchronously, and its success result is ignored.
		edit.commit();
	}
}
