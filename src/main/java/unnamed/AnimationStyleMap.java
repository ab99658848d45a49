/*
 * Holds a lookup table that turns each listed constant of au into a fixed case number, LeftSlide 1
 * through Circle 6. A switch can branch on the table value instead of on the ordinal.
 */
package unnamed;

public class AnimationStyleMap {
    /**
     * Sized from au.values(), so every ordinal is in range, and any constant not listed below maps
     * to 0.
     */
    public static final int[] $SwitchMap$com$fsn$cauly$Y$au = new int[com.fsn.cauly.Y.au.values().length];

    static {
        // Each entry is guarded on its own. If a constant is absent at run time, NoSuchFieldError
        // leaves that slot at 0 and the later entries still fill.
        try {
            $SwitchMap$com$fsn$cauly$Y$au[com.fsn.cauly.Y.au.LeftSlide.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$Y$au[com.fsn.cauly.Y.au.RightSlide.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$Y$au[com.fsn.cauly.Y.au.TopSlide.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$Y$au[com.fsn.cauly.Y.au.BottomSlide.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$Y$au[com.fsn.cauly.Y.au.FadeIn.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$Y$au[com.fsn.cauly.Y.au.Circle.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
