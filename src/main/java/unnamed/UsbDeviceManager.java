package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dradalia.camerafi.vl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The USB device monitor (LiveNodeManager.displayNode): it tells its listener when a device is
 * attached or detached, asks the user's permission through UsbManager when the app lacks it,
 * opens the device and hands on the opened device (DeviceInfo), and closes it when the device
 * goes. A device that the SDK's licence doesn't cover (its device filters) is reported as an error.
 */
public class UsbDeviceManager {
    private static final String ACTION_USB_PERMISSION = "com.dradalia.camerafi.USB_PERMISSION";

    public interface Listener {
        void onAttach(UsbDevice device);
        void onConnect(UsbDevice device, DeviceInfo info, boolean firstConnected);
        void onDisconnect(UsbDevice device, DeviceInfo info);
        void onDetach(UsbDevice device);
        void onReset();
        void onDeviceChanged(UsbDevice device);
    }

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

    private final CameraSdk sdk;
    private final UsbManager usbManager;
    private Listener listener;
    private boolean started;
    /** The attached devices by name, and those of them that are open. */
    private final HashMap<String, UsbDevice> attached = new HashMap<String, UsbDevice>();
    private final HashMap<String, DeviceInfo> opened = new HashMap<String, DeviceInfo>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null)
                return;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                attach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (!usbManager.getDeviceList().containsKey(device.getDeviceName()))
                    detach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && usbManager.hasPermission(device))
                    connect(device);
                else if (listener != null)
                    listener.onDeviceChanged(device);
            }
        }
    };

    private UsbDeviceManager(CameraSdk aContext) {
        sdk = aContext;
        usbManager = (UsbManager) aContext.getContext().getSystemService(Context.USB_SERVICE);
    }

    public static UsbDeviceManager create(CameraSdk aContext) {
        return new UsbDeviceManager(aContext);
    }

    /** The product name that the device reports, or its vendor and product ids. */
    public static String getDeviceName(UsbDevice device) {
        String name = device.getProductName();
        return name != null && !name.isEmpty() ? name : String.format("%04x:%04x", device.getVendorId(), device.getProductId());
    }

    public void setListener(Listener aListener) {
        listener = aListener;
    }

    /** Starts watching; the devices already attached are reported as attached. */
    public synchronized void start() {
        if (started)
            return;
        started = true;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33)
            sdk.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            sdk.getContext().registerReceiver(receiver, filter);
        for (UsbDevice device : usbManager.getDeviceList().values())
            attach(device);
    }

    public synchronized void stop() {
        if (!started)
            return;
        started = false;
        sdk.getContext().unregisterReceiver(receiver);
    }

    /** Stops watching and closes the open devices. */
    public void release() {
        stop();
        for (UsbDevice device : new ArrayList<UsbDevice>(attached.values()))
            close(device);
        listener = null;
    }

    public List<UsbDevice> getDevices() {
        return new ArrayList<UsbDevice>(usbManager.getDeviceList().values());
    }

    public List<UsbDevice> getUsbDevices() {
        return getDevices();
    }

    /** A device that the app takes as a video source: a UVC camera. */
    public boolean isSupportedDevice(UsbDevice device) {
        return isVideoDevice(device);
    }

    /** Opens an attached device, asking the user's permission first when the app lacks it. */
    public void openDevice(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            connect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(sdk.getContext().getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(sdk.getContext(), 0, intent,
                    PendingIntent.FLAG_MUTABLE));
        }
    }

    /** A UVC camera: it has a video control and a video streaming interface. */
    public boolean isVideoDevice(UsbDevice device) {
        return hasInterface(device, UsbConstants.USB_CLASS_VIDEO, 1) && hasInterface(device, UsbConstants.USB_CLASS_VIDEO, 2);
    }

    /** A USB microphone: it has an audio streaming interface. */
    public boolean isAudioDevice(UsbDevice device, DeviceInfo info) {
        return hasInterface(device, UsbConstants.USB_CLASS_AUDIO, 2);
    }

    static boolean hasInterface(UsbDevice device, int aClass, int aSubclass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == aClass && usbInterface.getInterfaceSubclass() == aSubclass)
                return true;
        }
        return false;
    }

    private void attach(UsbDevice device) {
        synchronized (this) {
            if (attached.containsKey(device.getDeviceName()))
                return;
            attached.put(device.getDeviceName(), device);
        }
        if (listener != null)
            listener.onAttach(device);
    }

    private void connect(UsbDevice aDevice) {
        DeviceInfo info;
        boolean first;
        synchronized (this) {
            UsbDevice device = attached.get(aDevice.getDeviceName());
            if (device == null)
                return;
            info = opened.get(device.getDeviceName());
            first = info == null;
            if (first) {
                UsbDeviceConnection connection = isAllowed(device) ? usbManager.openDevice(device) : null;
                if (connection == null) {
                    vl.err(vl.getMethodName(), "error - not opened: " + device.getDeviceName());
                    if (listener != null)
                        listener.onDeviceChanged(device);
                    return;
                }
                info = new DeviceInfo(device, connection);
                opened.put(device.getDeviceName(), info);
            }
        }
        if (listener != null)
            listener.onConnect(info.getDevice(), info, first);
    }

    private void detach(UsbDevice aDevice) {
        UsbDevice device;
        synchronized (this) {
            device = attached.get(aDevice.getDeviceName());
        }
        if (device == null)
            return;
        close(device);
        synchronized (this) {
            attached.remove(device.getDeviceName());
        }
        if (listener != null)
            listener.onDetach(device);
    }

    private void close(UsbDevice device) {
        DeviceInfo info;
        synchronized (this) {
            info = opened.remove(device.getDeviceName());
        }
        if (info == null)
            return;
        if (listener != null)
            listener.onDisconnect(device, info);
        info.getConnection().close();
    }

    /** Without a licence every device may be used; with one, a device must match one of its filters, if it has any. */
    private boolean isAllowed(UsbDevice device) {
        if (sdk.getLicenseInfo() == null || sdk.getDevices().isEmpty())
            return true;
        for (DeviceFilter filter : sdk.getDevices()) {
            if (matches(filter.vendorFilter, device.getManufacturerName())
                    && matches(filter.modelFilter, device.getProductName())
                    && (isEmpty(filter.serialFilter) || matches(filter.serialFilter, device.getSerialNumber())))
                return true;
        }
        return false;
    }

    private static boolean matches(String regex, String value) {
        return isEmpty(regex) || (value != null && value.matches(regex));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
