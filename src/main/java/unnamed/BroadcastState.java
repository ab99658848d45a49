/*
 * Groups two resettable state objects, a DualFlags and a SwitchState, behind getters and setters;
 * reset() asks both current objects to reset themselves instead of replacing them.
 */
package unnamed;

public class BroadcastState {

    private DualFlags facebookState = new DualFlags();
    private SwitchState switchState = new SwitchState();

    public DualFlags getFacebookState() {
        return this.facebookState;
    }
    public void setFacebookState(DualFlags facebookState) {
        this.facebookState = facebookState;
    }

    public SwitchState getSwitchState() {
        return this.switchState;
    }
    public void setSwitchState(SwitchState switchState) {
        this.switchState = switchState;
    }

    public void reset() {
        facebookState.reset();
        switchState.reset();
    }

}
