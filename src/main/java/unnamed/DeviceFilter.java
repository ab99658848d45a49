package unnamed;

/**
 * One device filter of an activation key (LicenseKey): regular expressions for the USB device's
 * vendor, model and serial number.
 */
public class DeviceFilter {
    public String vendorFilter;
    public String modelFilter;
    public String serialFilter;

    public DeviceFilter(String vendorFilter, String modelFilter, String serialFilter) {
        this.vendorFilter = vendorFilter;
        this.modelFilter = modelFilter;
        this.serialFilter = serialFilter;
    }
}
