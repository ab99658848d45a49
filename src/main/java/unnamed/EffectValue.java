/*
 * Carries one control's current value with its minimum, maximum and default, as filled by
 * EffectSettings.initEffects. All four fields are public, so the accessors and direct field access
 * reach the same state.
 */
package unnamed;

public class EffectValue {
    public int min;
    public int max;
    public int current;
    public int defaultValue;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getDefault() {
        return defaultValue;
    }

    public void setDefault(int defaultValue) {
        this.defaultValue = defaultValue;
    }


    @Override
    public String toString() {
        return String.format("EffectValue(min:%d, max:%d, cur:%d, def:%d)", min,  max, current, defaultValue);
    }
}
