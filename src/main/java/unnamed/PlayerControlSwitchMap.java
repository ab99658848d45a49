/*
 * Holds two lookup tables, for aq and as, that map listed constants to fixed case numbers. Rewind,
 * Play, Pause and Forward map to 1–4, and Ready, Start and End map to 1–3. A switch reads the
 * table value by ordinal, so its case numbers stay fixed whatever order the constants have, and
 * unlisted constants map to 0.
 */
package unnamed;

public class PlayerControlSwitchMap {
    public static final int[] $SwitchMap$com$fsn$cauly$blackdragoncore$controls$aq = new int[com.fsn.cauly.blackdragoncore.controls.aq.values().length];
    /**
     * Declared without an initialiser, so the static block assigns it once the first table is
     * filled.
     */
    public static final int[] $SwitchMap$com$fsn$cauly$blackdragoncore$controls$as;

    static {
        try {
            // Each assignment is guarded separately, so a constant missing at run time only leaves
            // its own slot at 0.
            $SwitchMap$com$fsn$cauly$blackdragoncore$controls$aq[com.fsn.cauly.blackdragoncore.controls.aq.Rewind.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$blackdragoncore$controls$aq[com.fsn.cauly.blackdragoncore.controls.aq.Play.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$blackdragoncore$controls$aq[com.fsn.cauly.blackdragoncore.controls.aq.Pause.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$blackdragoncore$controls$aq[com.fsn.cauly.blackdragoncore.controls.aq.Forward.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Sized from as.values() during class initialisation, so every ordinal of as indexes in
        // range.
        $SwitchMap$com$fsn$cauly$blackdragoncore$controls$as = new int[com.fsn.cauly.blackdragoncore.controls.as.values().length];
        try {
            $SwitchMap$com$fsn$cauly$blackdragoncore$controls$as[com.fsn.cauly.blackdragoncore.controls.as.Ready.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$blackdragoncore$controls$as[com.fsn.cauly.blackdragoncore.controls.as.Start.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsn$cauly$blackdragoncore$controls$as[com.fsn.cauly.blackdragoncore.controls.as.End.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
