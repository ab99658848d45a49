/*
 * Declares a test of whether an effect id suits a given request code.
 */
package unnamed;

public interface EffectPredicate {
    boolean isValid(int effect, int requestCode);
}
