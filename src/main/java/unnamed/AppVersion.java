/*
 * Serves as a lazily created single instance that reports the app's fixed version numbers, formats
 * them as "2.2.48.1030" for getVersionString and toString, returns a fixed long version code, and
 * passes the license notice through from VLicense.
 */
package unnamed;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafinative.VLicense;

public class AppVersion
{
	private static final short VERSION_MAJOR = 2;
	private static final short VERSION_MINOR = 2;
	private static final short VERSION_PATCH = 48;
	private static final short VERSION_BUILD = 1030;
	
	private static AppVersion instance = null;
	
	/**
	 * Synchronized so concurrent first calls build only one instance; if construction throws, the
	 * trace goes to vl.err and null is returned, and a later call tries again because instance is
	 * still null.
	 */
	public synchronized static AppVersion getInstance()
	{
		if ( instance == null)
		{
			try
			{
				instance = new AppVersion();
			}
			catch ( Exception e)
			{
				vl.err(vl.getMethodName(), vl.getStackTraceToString( e));
			}
		}
		return instance;
	}
	
	private AppVersion()
	{
	}
	
	public String getVersionString()
	{
		return String.format("%d.%d.%d.%d", AppVersion.VERSION_MAJOR, AppVersion.VERSION_MINOR, AppVersion.VERSION_PATCH, AppVersion.VERSION_BUILD);
	}
	
	public String getLicenseNotice()
	{
		return VLicense.getLicenseNoticeString();
	}
	
	@Override
	public String toString()
	{
		return String.format("%d.%d.%d.%d", AppVersion.VERSION_MAJOR, AppVersion.VERSION_MINOR, AppVersion.VERSION_PATCH, AppVersion.VERSION_BUILD);
	}

	public int getMajor()
	{
		return VERSION_MAJOR;
	}

	public int getMinor()
	{
		return VERSION_MINOR;
	}

	public int getPatch()
	{
		return VERSION_PATCH;
	}

	public int getBuild()
	{
		return VERSION_BUILD;
	}
	
	public long getVersionCode()
	{
		return 3277830L;
	}
}
