/*
 * Holds one side of a capture link, either input or output, chosen once at construction. It keeps
 * a timestamp, the width, height, color format and frame count for that side, and a map of extras.
 * Every setter that really changes a value, and every extra put, raises a version counter. isEmpty
 * reads version 0 as nothing having been set. copyFrom copies a peer of the same side, version
 * included, so the receiver mirrors the source's change state.
 */
package unnamed;

import com.dradalia.camerafi.vl;

import java.util.HashMap;

public class CaptureParams {

    /**
     * Keys that callers can use with putExtra and getExtra to store codec objects in the extras
     * map.
     */
    public static final String mediaFormatKey = "CodecMediaFormat";
    public static final String codecConfigKey = "CodecConfig";
    public static final String codecBufferInfoKey = "CodecBufferInfo";
    private static final int maxSlots = 2;


    private long timestamp;
    private boolean active;
    /**
     * Counts changes, not values. It only rises through markChanged and goes back to 0 only in
     * reset, or when copyFrom copies a source whose version is 0.
     */
    private int version = 0; // any change detected
    private OutputParams outputParams = new OutputParams();
    private InputParams inputParams = new InputParams();
    private HashMap<String, Object> extras = new HashMap<>();

    /**
     * The side is fixed here because input is final. copyFrom refuses peers from the other side.
     */
    public CaptureParams(boolean aInput ) {
        if(aInput)
            this.input = true;
        else
            this.input = false;
    }

    public long getTimestamp() { return timestamp; }
    /**
     * Returns the previous timestamp. The version rises only when the new value differs.
     */
    public long setTimestamp(long aTimestamp) {
        long value = timestamp;
        if(timestamp != aTimestamp) {
            timestamp = aTimestamp;
            markChanged();
        }
        return value;
    }

    public int getInputWidth() { return inputParams.width; }
    public int getInputHeight() { return inputParams.height; }
    public int getInputColorFormat() { return inputParams.colorFormat; }
    public int getInputFrameCount() { return inputParams.frameCount; }

    /**
     * Example: width 640, setInputWidth(1280) returns 640, stores 1280 and raises the version. A
     * second call with 1280 returns 1280 and leaves the version alone. The other setters below
     * follow the same pattern.
     */
    public int setInputWidth(int aWidth) {
        int value = inputParams.width;
        if(inputParams.width != aWidth) {
            inputParams.width = aWidth;
            markChanged();
        }
        return value;
    }

    public int setInputHeight(int aHeight) {
        int value = inputParams.height;
        if(inputParams.height != aHeight)
        {
            inputParams.height = aHeight;
            markChanged();
        }
        return value;
    }


    public int setInputColorFormat(int aColorFormat) {
        int value = inputParams.colorFormat;
        if(inputParams.colorFormat != aColorFormat) {
            inputParams.colorFormat = aColorFormat;
            markChanged();
        }
        return value;
    }

    public int setInputFrameCount(int aCount) {
        int value = inputParams.frameCount;
        if(inputParams.frameCount != aCount) {
            inputParams.frameCount = aCount;
            markChanged();
        }
        return value;
    }

    /**
     * Unlike setInputFrameCount, this always raises the version and returns the new count, not the
     * old one.
     */
    public int incrementInputFrameCount() {
        inputParams.frameCount++;
        markChanged();
        return inputParams.frameCount;
    }

    private void markChanged() {
        version++;
    }

    public int setOutputWidth(int aWidth) {
        int value = outputParams.width;
        if(outputParams.width != aWidth) {
            outputParams.width = aWidth;
            markChanged();
        }
        return value;
    }

    public int setOutputHeight(int aHeight) {
        int value = outputParams.height;
        if(outputParams.height != aHeight)
        {
            outputParams.height = aHeight;
            markChanged();
        }
        return value;
    }


    public int setOutputColorFormat(int aColorFormat) {
        int value = outputParams.colorFormat;
        if(outputParams.colorFormat != aColorFormat) {
            outputParams.colorFormat = aColorFormat;
            markChanged();
        }
        return value;
    }

    public int setOutputFrameCount(int aCount) {
        int value = outputParams.frameCount;
        if(outputParams.frameCount != aCount) {
            outputParams.frameCount = aCount;
            markChanged();
        }
        return value;
    }


    public int getOutputWidth() { return outputParams.width; }
    public int getOutputHeight() { return outputParams.height; }
    public int getOutputColorFormat() { return outputParams.colorFormat; }
    public int getOutputFrameCount() { return outputParams.frameCount; }

    public boolean isInput() { return this.input; }

    /**
     * A null source or one from the other side is logged and ignored, leaving this object
     * unchanged.
     */
    public void copyFrom(CaptureParams aSource) {
        if(aSource == null) {
            vl.err(vl.getMethodName(), "error - invalid parameter");
            return;
        }
        if(input != aSource.input) {
            vl.err(vl.getMethodName(), "error - invalid parameter");
            return;
        }

        // The version is overwritten rather than raised, so after a copy isEmpty reports whatever
        // the source reports.
        if(version != aSource.version)
            version = aSource.version;

        if(timestamp != aSource.timestamp)
            timestamp = aSource.timestamp;

       // Only the group matching this object's side is copied. The other group keeps its own
       // values.
       if(input) {
           if(inputParams.width != aSource.inputParams.width)
                inputParams.width = aSource.inputParams.width;

           if(inputParams.height != aSource.inputParams.height)
                inputParams.height = aSource.inputParams.height;

           if(inputParams.colorFormat != aSource.inputParams.colorFormat)
               inputParams.colorFormat = aSource.inputParams.colorFormat;

           if(inputParams.frameCount != aSource.inputParams.frameCount)
               inputParams.frameCount = aSource.inputParams.frameCount;
        } else {
           if(outputParams.width != aSource.outputParams.width)
                outputParams.width = aSource.outputParams.width;

           if(outputParams.height != aSource.outputParams.height)
                outputParams.height = aSource.outputParams.height;

           if(outputParams.colorFormat != aSource.outputParams.colorFormat)
               outputParams.colorFormat = aSource.outputParams.colorFormat;

           if(outputParams.frameCount != aSource.outputParams.frameCount)
               outputParams.frameCount = aSource.outputParams.frameCount;
        }
        // Extras are merged, not replaced. Keys present only here survive the copy, and shared
        // keys take the source's value.
        extras.putAll(aSource.extras);
    }


    /**
     * Clears the version, the timestamp, the input group and the extras. Output values and the
     * active flag keep their current values.
     */
    public void reset() {
        version = 0;
        timestamp = 0;
        inputParams.width = inputParams.height = inputParams.colorFormat = inputParams.frameCount = 0;
        extras.clear();
    }

    /**
     * Always raises the version, even when the same value is stored again under the same key.
     */
    public void putExtra(String aKey, Object aValue) {
        extras.put(aKey, aValue);
        markChanged();
    }

    public Object getExtra(String aKey) {
        return extras.get(aKey);
    }

    /** True while nothing has been set since creation or the last reset. */
    public boolean isEmpty() { return version == 0; }

    public boolean isActive() { return this.active; }
    public void setActive(boolean isActive) { this.active = isActive; }

    /**
     * Plain value holder for the output side, written directly by the setters and by copyFrom.
     */
    final class OutputParams {
        public int width;
        public int height;
        public int colorFormat;
        public int frameCount;
        private CaptureParams owner;

        private OutputParams() {}
    }

    final class InputParams {
        public int width;
        public int height;
        public int colorFormat;
        public int frameCount;
        private CaptureParams owner;

        private InputParams() {}
    }

    /**
     * Decides which group, input or output, copyFrom copies.
     */
    private final boolean input;

}
