package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * The USB device monitor (LiveNodeManager.displayNode). Written with only what the media
 * framework and the USB nodes name so far; the USB camera work fills in the monitor itself.
 */
public class UsbDeviceManager {

    /** One opened USB device; a key of CameraSdk's device table. */
    public static class DeviceInfo {
        private final UsbDevice device;
        private final UsbDeviceConnection connection;

        public DeviceInfo(UsbDevice aDevice, UsbDeviceConnection aConnection) {
            device = aDevice;
            connection = aConnection;
        }

        public UsbDevice getDevice() { return device; }

        public UsbDeviceConnection getConnection() { return connection; }

        @Override
        public boolean equals(Object other) {
            return other instanceof DeviceInfo && device != null && device.equals(((DeviceInfo) other).device);
        }

        @Override
        public int hashCode() {
            return device == null ? 0 : device.hashCode();
        }
    }
}
