/*
 * Holds two independent boolean flags, both false until set. Each setter returns the object so
 * calls can chain, as reset does to clear both.
 */
package unnamed;

public class DualFlags {

    private boolean primaryFlag;
    private boolean secondaryFlag;

    public boolean getPrimaryFlag() {
        return primaryFlag;
    }

    public DualFlags setPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
        return this;
    }

    public boolean getSecondaryFlag() {
        return secondaryFlag;
    }

    public DualFlags setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
        return this;
    }

    public void reset() {
        setSecondaryFlag(false).setPrimaryFlag(false);
    }

}
