/*
 * Connection callback bound to a NodeGraph. It forwards attach, detach and frame events to the
 * graph's fastest-fps selector. Open, close, start and stop are accepted with no other action.
 */
package unnamed;

import com.dradalia.camerafi.vl;

/** Component selector callback */
final class ComponentSelectorCallback implements BaseEncoder.ConnectionCallback {

    ComponentSelectorCallback(NodeGraph aCamera) { this.flags = aCamera; }
    private NodeGraph flags;


    @Override
    public final boolean onOpen() { return true; }
    @Override
    public final boolean onClose() { return true; }
    @Override
    public final boolean onStart() { return true; }

    @Override
    public final boolean onStop() { return true; }

    /**
     * A parent must be a BaseEncoder. With no parent, the child must be an AvcEncoderSource or a
     * SinkComponent. Any other pairing returns false and is logged.
     */
    @Override
    public final boolean onAttach(Object aParent, Object aChild) {

        boolean result = true;
        vl.s(vl.getMethodName(flags.getLogTag()));

        if(aParent != null) {
            if(aParent instanceof BaseEncoder) {
                NodeGraph.SelectorHandler messageHandler = flags.fastestFpsSelector.handler;
                    // Posts message code 16, carrying the parent, to the selector's handler. If no
                    // handler exists yet, the parent is accepted without posting anything.
                    if(messageHandler != null)
                        messageHandler.sendMessage(messageHandler.obtainMessage(16, aParent));
            } else result = false;
        } else if(aChild == null || (!(aChild instanceof AvcEncoderSource)
                && !(aChild instanceof SinkComponent)) ) result = false;


        vl.e(vl.getMethodName(flags.getLogTag()));
        if(result == false) {
            vl.err(vl.getMethodName(flags.getLogTag()),
                    "error - invalid parameter, parent: " + ((aParent != null) ? (aParent) : "null")  + ", child :" +
                            ((aChild == null) ? "null" : aChild) );
        }

        return result;
    }

    /**
     * Removes the parent from the selector. A null parent is ignored.
     */
    @Override
    public final void onDetach(Object aParent, Object aReserved) {
        if(aParent != null) {
            flags.fastestFpsSelector.removeParent(aParent);
        }
    }

    /**
     * Passes only output-side CaptureParams on to the selector, and always returns false. A
     * non-null aReserved1 of another type would fail the cast.
     */
    @Override
    public final boolean onFrame(Object aParent, int aIndex, Object aReserved1, Object aReserved2) {
        if(aReserved1 != null) {
            CaptureParams outputParams = (CaptureParams) aReserved1;
            if(!outputParams.isInput())
                flags.fastestFpsSelector.onOutputParamsChanged(aParent, aReserved1, aReserved2);
        }
        return  false;
    }
}
