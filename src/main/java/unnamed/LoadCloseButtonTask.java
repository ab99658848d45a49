/*
 * Background task body for ah that loads one close-button image into owner.b from the archive
 * named by bc.d(owner.n.b). owner.l selects mini_btn_x.png, used as read, or pop_btn_x.png, which
 * is rescaled through j.a. A missing archive or a null image sets the inherited i_2 to -100.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.ZipFile;

import com.fsn.cauly.Y.ah;

public class LoadCloseButtonTask extends com.fsn.cauly.Y.bt {

    final ah owner;

    public LoadCloseButtonTask(ah owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        ZipFile assetFile = null;
        try {
            assetFile = new ZipFile(com.fsn.cauly.Y.bc.d(owner.n.b));

        } catch (IOException ex) {
            // The exception is printed and assetFile stays null, which the next check reports as
            // -100.
            ex.printStackTrace();
        }

        if (assetFile == null) {
            i_2 = -100;
        } else {
            if (owner.l) {
                owner.b = com.fsn.cauly.blackdragoncore.utils.w.b(assetFile, "assets/mini_btn_x.png");
            } else {
                owner.b = com.fsn.cauly.blackdragoncore.utils.w.b(assetFile, "assets/pop_btn_x.png");
                if (owner.b != null)
                    owner.b = com.fsn.cauly.blackdragoncore.utils.j.a(owner.b, com.fsn.cauly.blackdragoncore.utils.j.a(owner.n.b, owner.b.getWidth()) * 1, com.fsn.cauly.blackdragoncore.utils.j.a(owner.n.b, owner.b.getHeight()) * 1, true);

            }

            // This one check covers whichever of the two images was chosen.
            if (owner.b == null) {
                i_2 = -100;
            }
            try {
                assetFile.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
