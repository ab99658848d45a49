/*
 * Feeds USB device frames into the SDK as a named source. The constructor gets or creates the
 * connection, links it with BaseEncoder and holds the USB device weakly. onClose unlinks the
 * connection and drops it, and onOpen rebuilds it before starting the device. onFrame either
 * copies frames into a reusable buffer or converts them in place.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import com.dradalia.camerafi.DebugLog;

import java.lang.ref.WeakReference;

import unnamed.UsbDeviceManager.DeviceInfo;

public class UsbDeviceSource extends DeviceSourceBase {
	private DeviceInfo deviceInfo;
	private WeakReference<UsbDevice> deviceRef;
	private DeviceConnection connection;
	private boolean useBuffer = false;
	private byte[] buffer = null;

	public UsbDeviceSource(final CameraSdk cameraSdk, final String sourceName, final DeviceInfo deviceInfo) throws Exception {
		super(cameraSdk, sourceName, typeKey);

		// Field initializers run once super returns, so callback is already set when it is
		// registered here.
		connectionCallback = callback;

		// 초기화
		this.deviceInfo = deviceInfo;

		connection = cameraSdk.getOrCreateDevice(cameraSdk, deviceInfo);
		BaseEncoder.link(connection, this);

		// Held weakly, so getUsbDevice can return null once the device object is collected.
		deviceRef = new WeakReference<>(connection.getUsbDevice());
	}

	private static final String typeKey = "sr-a-umic";

	private final ConnectionCallback callback = new ConnectionCallback() {

		@Override
		public boolean onFrame(Object dataBuffer, int dataLength, Object srcCaptureParams, Object encoder) {
			CaptureParams captureParams = (CaptureParams) srcCaptureParams;
			if(!captureParams.isActive()) {
				return false;
			}

			// 버퍼 모드: 내부 버퍼를 넘기고 false 반환
			if(useBuffer) {
				// Buffer mode keeps 1024 spare bytes: a 5000-byte frame allocates 6024, a later
				// 6000-byte frame reuses it, and a 7000-byte frame reallocates 8024.
				if (buffer == null) {
					buffer = new byte[dataLength + 1024];
				}

				if (buffer.length < dataLength) {
					buffer = null;
					buffer = new byte[dataLength + 1024];
				}

				if (dataBuffer instanceof byte[]) {
					System.arraycopy((byte[]) dataBuffer, 0, buffer, 0, dataLength);
				}

				addCount(0, new Object[]{0});
				deliver(buffer, dataLength, captureParams, encoder);
				return false;
			} else {
				if (dataBuffer instanceof byte[]) {
					// Converts the frame in place from the input to the output color format; the
					// returned value is passed to addCount.
					long ret = BulkTransfer.process((byte[]) dataBuffer, dataLength, captureParams.getInputColorFormat(), captureParams.getOutputColorFormat());
					addCount(0, new Object[]{(int) ret});
					deliver(dataBuffer, dataLength, captureParams, outputTarget);
				}
			}

			return true;
		}

		@Override
		public boolean onOpen() {
			// onClose sets connection to null, so reopening rebuilds and relinks it.
			if (connection == null) {
				connection = sdk.getOrCreateDevice(sdk, deviceInfo);
				BaseEncoder.link(connection, owner);
				deviceRef = new WeakReference<>(connection.getUsbDevice());
			}

			return sdk.startDevice(deviceInfo);
		}

		@Override
		public boolean onAttach(Object arg1, Object arg2) {
			return true;
		}

		@Override
		public boolean onStart() {
			return true;
		}

		@Override
		public boolean onStop() {
			return true;
		}

		@Override
		public void onDetach(Object arg1, Object arg2) {
		}

		@Override
		public boolean onClose() {
			BaseEncoder.unlink(connection, owner);
			sdk.stopDevice(deviceInfo);
			connection = null;
			return true;
		}
	};

	public final UsbDevice getUsbDevice() {
		if(deviceRef == null) {
			DebugLog.err(DebugLog.getMethodName(getLogTag()), "error - mRefUsbDevice=[null]");
			return null;
		}

		return deviceRef.get();
	}

	public boolean matchesUsbDevice(final UsbDevice device) {
		// Compares by identity; once the weak reference is cleared, only null matches.
		return getUsbDevice() == device;
	}

	public boolean matchesDeviceInfo(final DeviceInfo deviceInfo) {
		return getUsbDevice() == deviceInfo.getDevice();
	}

	public boolean setUseBuffer(final boolean value) {
		// Returns the previous mode so a caller can restore it.
		boolean last = useBuffer;

		useBuffer = value;

		return last;
	}

	/** Stops the microphone; it is released too when it can't be used again. */
	public void close(boolean release) {
		if (release)
			release();
		else
			stop();
	}
}
