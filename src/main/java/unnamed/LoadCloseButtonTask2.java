/*
 * Background task body for am that loads a close-button image into owner.b from the archive named
 * by bc.d(owner.m_2). If owner.l is set, the mini_btn_x.png entry is used unchanged; otherwise
 * pop_btn_x.png is loaded and rescaled through j.a. A failed open or a null result sets i_2 to
 * -100.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.ZipFile;

import com.fsn.cauly.Y.am;

public class LoadCloseButtonTask2 extends com.fsn.cauly.Y.bt {

    final am owner;

    public LoadCloseButtonTask2(am accelerator) {
        owner = accelerator;
    }

    @Override
    public void a() {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(com.fsn.cauly.Y.bc.d(owner.m_2));
        } catch (IOException ex) {
            // After printing, zipFile stays null and the task ends with i_2 at -100.
            ex.printStackTrace();
        }

        if (zipFile == null) {
            i_2 = -100;
        } else {

            if (owner.l) {
                owner.b = com.fsn.cauly.blackdragoncore.utils.w.b(zipFile, "assets/mini_btn_x.png");
            } else {
                owner.b = com.fsn.cauly.blackdragoncore.utils.w.b(zipFile, "assets/pop_btn_x.png");
                if (owner.b != null) {
                    // The rescale applies j.a with owner.m_2 to each raw dimension and replaces
                    // owner.b with the result.
                    owner.b = com.fsn.cauly.blackdragoncore.utils.j.a(owner.b, com.fsn.cauly.blackdragoncore.utils.j.a(owner.m_2, owner.b.getWidth()) * 1, com.fsn.cauly.blackdragoncore.utils.j.a(owner.m_2, owner.b.getHeight()) * 1, true);
                }

            }

            if (owner.b == null) {
                i_2 = -100;
            }

            try {
                // The archive is closed only after the image has been read and, for the pop
                // variant, rescaled.
                zipFile.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
