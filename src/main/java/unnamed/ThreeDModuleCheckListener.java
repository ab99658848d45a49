/*
 * Listener for ak whose only non-empty callback, a(), sets e.e to true, sets bc.c to "3d" and logs
 * a debug line. The other three callbacks do nothing.
 */
package unnamed;

import com.fsn.cauly.blackdragoncore.controls.ak;

public final class ThreeDModuleCheckListener implements ak {

    public ThreeDModuleCheckListener() {
    }

    @Override
    public void a(String message) {
    }

    @Override
    public void b() {
    }

    @Override
    public void a() {
        com.fsn.cauly.Y.e.e = true;
        com.fsn.cauly.Y.bc.c = "3d";
        com.fsn.cauly.blackdragoncore.utils.k.a(com.fsn.cauly.blackdragoncore.utils.m.Debug, "3D Module Check success");
    }

    @Override
    public void c() {
    }
}
