/*
 * Holds the application context and a weak reference to the activity, the license check result and
 * the debug log filter. It also shares USB device connections between callers. getOrCreateDevice
 * creates one connection per DeviceInfo and stores it in deviceMap. startDevice and stopDevice
 * then count users, starting the connection on the first start and stopping, releasing and
 * removing it on the last stop. The forcibly variants start or stop the stored connection without
 * touching that count.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dradalia.camerafi.TextLog;
import com.dradalia.camerafi.vl;

import unnamed.UsbDeviceManager.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraSdk {
	/**
	 * Bit flags to be OR-ed into the mask given to setDebugFilter; LOG_FILTER_SDK also switches
	 * TextLog.mWhere between 3 and 2.
	 */
	public static final int LOG_FILTER_ERROR  = 0x00000001;
	public static final int LOG_FILTER_INFO   = 0x00000002;
	public static final int LOG_FILTER_DEBUG  = 0x00000004;
	public static final int LOG_FILTER_TRACE  = 0x00000008;
	public static final int LOG_FILTER_SDK    = 0x10000000;

	private Context appContext;
	/**
	 * Weak so the SDK does not keep a finished activity in memory; null when the supplied context
	 * was not an Activity.
	 */
	private WeakReference<Activity> activityRef;
	private boolean licensed;
	private LicenseKey licenseInfo;
	private boolean enabled;

	/**
	 * Keyed by DeviceInfo through its equals and hashCode; an entry is stored only when its
	 * connection was created.
	 */
	private HashMap<DeviceInfo, DeviceEntry> deviceMap = new HashMap<DeviceInfo, DeviceEntry>();

	/**
	 * One shared connection plus the number of startDevice calls not yet balanced by stopDevice.
	 */
	public class DeviceEntry {
		public DeviceConnection device;
		public AtomicInteger refCount = new AtomicInteger(0);
		private String name;
		private CameraSdk owner;

		/**
		 * A failed connection is logged and swallowed, leaving device null; getOrCreateDevice
		 * checks for that and does not store the entry.
		 */
		public DeviceEntry(CameraSdk owner, DeviceInfo deviceInfo) {
			try {
				this.device = new DeviceConnection(owner, "__usbdev__", deviceInfo);
			} catch (Exception e) {
				e.printStackTrace();
				vl.err(vl.getMethodName(), "error - " + e.getMessage());
				vl.err(vl.getMethodName(), Log.getStackTraceString(e));
			}
		}

		/**
		 * After release the entry holds neither a connection nor a counter, so it must not be
		 * counted again; stopDevice removes it from the map right after.
		 */
		public void release() {
			if (this.device != null) {
				this.device.release();
				this.device = null;
			}
			this.refCount = null;
		}
	}

	public CameraSdk(Context _context) {
		appContext = _context.getApplicationContext();
		vl.l(vl.getMethodName(), "context=[" + appContext + "]");

		if (_context instanceof Activity) {
			activityRef = new WeakReference<Activity>((Activity) _context);
			vl.l(vl.getMethodName(), "activity=[" + activityRef + "]");
		} else {
			vl.l(vl.getMethodName(), "activity=[null]");
			activityRef = null;
		}

		// Covers getApplicationContext returning null; the logger is initialised only after this
		// check passes.
		if (appContext == null)
			throw new IllegalArgumentException("parameter#1(ctx): null");
		TextLog.init(appContext);

		// Version logging failures are printed and ignored so construction still completes.
		try {
			Log.i(TextLog.tag(), "CameraFi SDK v" + AppVersion.getInstance().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the context and activity in the same way as the constructor, then resets and
	 * reinitialises TextLog for the new context.
	 */
	public void attachContext(Context _context) {
		appContext = _context.getApplicationContext();
		if (_context instanceof Activity) {
			vl.l(vl.getMethodName(), "activity(old)=[" + activityRef + "]");
			vl.l(vl.getMethodName(), "activity(new)=[" + _context + "]");
			activityRef = new WeakReference<Activity>((Activity) _context);
		} else {
			vl.l(vl.getMethodName(), "activity(old)=[" + activityRef + "]");
			vl.l(vl.getMethodName(), "activity(new)=[null]");
			activityRef = null;
		}

		if (appContext == null)
			throw new IllegalArgumentException("parameter#1(ctx): null");
		TextLog.reset();
		TextLog.init(appContext);
	}

	/**
	 * If the LicenseKey constructor throws, both licenseInfo and licensed keep their earlier
	 * values. An unlicensed key is still stored, so getLicenseInfo returns it, and the type,
	 * vendor and message text goes into the exception.
	 */
	public void verifyLicense(String licenseKey) throws Exception {
		licenseInfo = new LicenseKey(appContext, licenseKey);

		Object[] descArgs = new Object[3];
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		descArgs[0] = licenseInfo.type;
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		descArgs[1] = licenseInfo.vendor;
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		descArgs[2] = licenseInfo.message;
		// Type and vendor on separate lines, then a blank line before the message.
		String licenseDesc = String.format("%s\n%s\n\n%s", descArgs);

		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		if (!licenseInfo.licensed) {
			licensed = false;
			throw new IllegalArgumentException("parameter#1(licenseKey): " + licenseDesc);
		}
		licensed = true;
	}

	/**
	 * Returns the previous mask. For example, LOG_FILTER_ERROR | LOG_FILTER_SDK (0x10000001) sets
	 * TextLog.mWhere to 3, and a mask without the SDK bit sets it to 2.
	 */
	public int setDebugFilter(int mask) {
		int oldFilter = vl.mDbgFilter;
		vl.mDbgFilter = mask;

		if ((mask & LOG_FILTER_SDK) != 0)
			TextLog.mWhere = 3;
		else
			TextLog.mWhere = 2;
		
		return oldFilter;
	}

	public int getDebugFilter() {
		return vl.mDbgFilter;
	}

	public boolean setEnabled(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		return old;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * Null when no activity was attached or it has already been collected.
	 */
	public Activity getActivity() {
		Activity localRef = null;

		if (activityRef != null) {
			localRef = activityRef.get();
		}

		return localRef;
	}

	public LicenseKey getLicenseInfo() {
		return this.licenseInfo;
	}

	/**
	 * Reads from the stored license, so verifyLicense must have stored a LicenseKey first.
	 */
	public List<DeviceFilter> getDevices() {
		vl.s(vl.getMethodName());
		vl.e(vl.getMethodName());
		return licenseInfo.deviceFilters;
	}

	public boolean isLicensed() {
		return this.licensed;
	}

	/**
	 * An existing entry's connection is returned without changing its count. Otherwise a new entry
	 * is built with the given owner rather than this SDK. On failure null is returned and nothing
	 * is stored.
	 */
	public DeviceConnection getOrCreateDevice(CameraSdk owner, DeviceInfo deviceInfo) {
		DeviceConnection conn;
		if (this.deviceMap.containsKey(deviceInfo)) {
			vl.l(vl.getMethodName(), "++++++ hidden USBDEV get!");
			conn = this.deviceMap.get(deviceInfo).device;
			vl.l(vl.getMethodName(), "------ hidden USBDEV get! (" + conn + ")");
		} else {
			vl.l(vl.getMethodName(), "++++++ hidden USBDEV new!");
			DeviceEntry item = new DeviceEntry(owner, deviceInfo);
			// The size is logged as size + 1 because the put happens afterwards.
			vl.l(vl.getMethodName(), "------ hidden USBDEV new! (remains: %d, " + item.device + ")",
					deviceMap.size() + 1);

			if (item.device != null)
				this.deviceMap.put(deviceInfo, item);
			conn = item.device;
		}

		return conn;
	}

	/**
	 * Returns 0 for a key that has no entry.
	 */
	public int getRefCount(DeviceInfo deviceInfo) {
		int count = 0;
		if (this.deviceMap.containsKey(deviceInfo)) {
			DeviceEntry item = this.deviceMap.get(deviceInfo);
			count = item.refCount.get();
		}

		return count;
	}

	/**
	 * Only the call that raises the count from 0 to 1 starts the connection: a first caller gets 1
	 * and starts it, a second gets 2 and skips. An unknown key is logged and still returns true.
	 */
	public boolean startDevice(DeviceInfo deviceInfo) {
		vl.l(vl.getMethodName(), "+ key=" + deviceInfo);

		boolean success = true;

		if (this.deviceMap.containsKey(deviceInfo)) {
			DeviceEntry item = this.deviceMap.get(deviceInfo);
			int refCount = item.refCount.incrementAndGet();
			if (1 == refCount) {
				vl.l(vl.getMethodName(), "++++++ hidden USBDEV start!");
				try {
					// A false result leaves the count raised, so the caller still owes a matching
					// stopDevice.
					success = item.device.start();
				} catch (Exception e) {
					// undo the reference taken above before rethrowing
					stopDevice(deviceInfo);
					throw e;
				}
				vl.l(vl.getMethodName(), "------ hidden USBDEV start! (" + item.device + ")");
			} else {
				vl.l(vl.getMethodName(), "...... skip hidden USBDEV start, refCount=[%d]", refCount);
			}
		} else {
			vl.err(vl.getMethodName(), "error - key not found");
		}

		vl.s(vl.getMethodName());
		return success;
	}

	/**
	 * Starts the stored connection whatever its count is, and leaves the count unchanged.
	 */
	public boolean startDeviceForcibly(DeviceInfo deviceInfo) {
		vl.l(vl.getMethodName(), "+ key=" + deviceInfo);

		boolean success = true;

		if (this.deviceMap.containsKey(deviceInfo)) {
			DeviceEntry item = this.deviceMap.get(deviceInfo);

				vl.l(vl.getMethodName(), "++++++ hidden USBDEV start (forcibly)!");
					success = item.device.start();
				vl.l(vl.getMethodName(), "------ hidden USBDEV start! (forcibly) (" + item.device + ")");
		} else {
			vl.err(vl.getMethodName(), "error - key not found (forcibly)");
		}

		vl.s(vl.getMethodName());
		return success;
	}

	/**
	 * Each call lowers the count by one: from 2 it drops to 1 and only logs, and from 1 it reaches
	 * 0, which stops and releases the connection.
	 */
	public void stopDevice(DeviceInfo deviceInfo) {
		vl.l(vl.getMethodName(), "+ key=" + deviceInfo);

		if (this.deviceMap.containsKey(deviceInfo)) {
			DeviceEntry item = this.deviceMap.get(deviceInfo);
			int refCount = item.refCount.decrementAndGet();
			if (0 == refCount) {
					vl.l(vl.getMethodName(), "++++++ hidden USBDEV stop! (" + item.device + ")");
					item.device.stop(false);
					item.release();
				// Removing the entry makes a later getOrCreateDevice build a new connection for
				// this key.
				this.deviceMap.remove(deviceInfo);
					vl.l(vl.getMethodName(), "------ hidden USBDEV stop! (remains: %d)", this.deviceMap.size());
			} else {
				vl.l(vl.getMethodName(), "...... skip hidden USBDEV stop, refCount=[%d]", refCount);
			}
		} else {
			vl.err(vl.getMethodName(), "error - key not found");
		}

		vl.e(vl.getMethodName());
	}

	/**
	 * Stops the connection but keeps the entry and its count, so the same connection object stays
	 * in the map.
	 */
	public void stopDeviceForcibly(DeviceInfo deviceInfo) {
		vl.l(vl.getMethodName(), "+ key=" + deviceInfo);

		if (this.deviceMap.containsKey(deviceInfo)) {
			DeviceEntry item = this.deviceMap.get(deviceInfo);

				vl.l(vl.getMethodName(), "++++++ hidden USBDEV stop! (forcibly) (" + item.device + ")");
				item.device.stop(false);
				vl.l(vl.getMethodName(), "------ hidden USBDEV stop! (forcibly) (remains: %d)", this.deviceMap.size());
		} else {
			vl.err(vl.getMethodName(), "error - key not found (forcibly)");
		}

		vl.e(vl.getMethodName());
	}
}
