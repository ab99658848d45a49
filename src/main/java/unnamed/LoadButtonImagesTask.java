/*
 * Background task body for bg that opens the archive named by bc.d(owner.getContext()) and reads
 * five PNG entries from it into the owner's image fields. Only pop_btn_x.png, held in e_2, is
 * rescaled and checked. If the archive cannot be opened or that image is null, the inherited i_2
 * is set to -100. The other four fields are stored as read.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.ZipFile;

import com.fsn.cauly.Y.bg;

public class LoadButtonImagesTask extends com.fsn.cauly.Y.bt {

    final bg owner;

    public LoadButtonImagesTask(bg owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        ZipFile assetFile = null;
        try {
            assetFile = new ZipFile(com.fsn.cauly.Y.bc.d(owner.getContext()));

        } catch (IOException ex) {
            // The open failure is only printed here; assetFile stays null, and the check below
            // turns that into -100.
            ex.printStackTrace();
        }

        if (assetFile == null) {
            i_2 = -100;
        } else {

            owner.e_2 = com.fsn.cauly.blackdragoncore.utils.w.b(assetFile, "assets/pop_btn_x.png");
            owner.f_2 = com.fsn.cauly.blackdragoncore.utils.w.b(assetFile, "assets/back_on.png");
            owner.g_2 = com.fsn.cauly.blackdragoncore.utils.w.b(assetFile, "assets/fwd_on.png");
            owner.h_2 = com.fsn.cauly.blackdragoncore.utils.w.b(assetFile, "assets/refresh.png");
            owner.i = com.fsn.cauly.blackdragoncore.utils.w.b(assetFile, "assets/close.png");


            if (owner.e_2 != null)
                owner.e_2 = com.fsn.cauly.blackdragoncore.utils.j.a(owner.e_2, com.fsn.cauly.blackdragoncore.utils.j.a(owner.getContext(), owner.e_2.getWidth()) * 1, com.fsn.cauly.blackdragoncore.utils.j.a(owner.getContext(), owner.e_2.getHeight()) * 1, true);


            if (owner.e_2 == null) {
                i_2 = -100;
            }
            try {
                // The archive is closed after every read and the rescale, since w.b reads its
                // entries from the open archive.
                assetFile.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
