/*
 * Keeps two flags, enabled and paused, whose setters return this so calls chain; reset() uses that
 * chaining to set both back to false.
 */
package unnamed;

public class SwitchState {

    private boolean enabled;
    private boolean paused;

    public boolean isEnabled() {
        return this.enabled;
    }
    public SwitchState setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isPaused() {
        return this.paused;
    }
    public SwitchState setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public void reset() {
        setPaused(false)
                .setEnabled(false);
    }

}
