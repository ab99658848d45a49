package unnamed;

/**
 * A sink node that passes the frames it gets to a Java listener (the USB camera's callback sink).
 * Written with only what the media framework and the USB nodes name so far; the USB camera work
 * fills it in.
 */
public class UsbEvent extends BaseEncoder {
    private static final String TAG = "sk-callback";

    public UsbEvent(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
    }
}
