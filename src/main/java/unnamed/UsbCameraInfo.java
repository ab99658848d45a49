package unnamed;

public class UsbCameraInfo extends StringTriple {
    /** The model name of the USB camera in use, for the live reports. */
    public static String modelName = "";

    private String label = "";
    private float ratio = 0.1f;
    private int count;
    private int step=1;
    private int index;
    private String tag="";
    private int mode=0;
    public UsbCameraInfo(){

    }
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /*
     * The usb_cameras entry's attributes: the name is the label, the camera id the index, div
     * the ratio, the zoom count the count, the effect defaults the tag, the base device location
     * the mode, and vid, pid and hash code the triple.
     */
    public void setName(String name) { setLabel(name); }

    public int getCameraId() { return getIndex(); }

    public void setCameraId(int cameraId) { setIndex(cameraId); }

    public String getVid() { return getFirst(); }

    public void setVid(String vid) { setFirst(vid); }

    public String getPid() { return getSecond(); }

    public void setPid(String pid) { setSecond(pid); }

    public String getHashcode() { return getThird(); }

    public void setHashcode(String hashcode) { setThird(hashcode); }

    public void setDiv(float div) { setRatio(div); }

    public void setZoomCount(int zoomCount) { setCount(zoomCount); }

    public String getEffectDefaults() { return getTag(); }

    public void setEffect(String effect) { setTag(effect); }

    public void setBaseDeviceLocation(int location) { setMode(location); }
}
