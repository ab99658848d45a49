package unnamed;

/**
 * A sink node that passes each frame it gets, while it is started, to a Java listener (the USB
 * camera's and microphone's callback sinks).
 */
public class UsbEvent extends BaseEncoder {
    private static final String TAG = "sk-callback";

    public interface Listener {
        void onFrame(Object frame, int size, CaptureParams params, Object sender);
    }

    private volatile Listener listener;

    public UsbEvent(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() { return true; }

            @Override
            public boolean onClose() { return true; }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // it takes sources only
            @Override
            public boolean onAttach(Object source, Object sink) { return sink == null; }

            @Override
            public void onDetach(Object source, Object sink) { }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) {
                Listener target = listener;
                if (isStarted() && target != null)
                    target.onFrame(data, size, (CaptureParams) params, sender);
                return false;
            }
        };
    }

    public void setListener(Listener aListener) {
        listener = aListener;
    }
}
