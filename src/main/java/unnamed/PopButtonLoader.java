/*
 * Reads the image entry "assets/pop_btn_x.png" from the zip file at bc.d(context) into adView.d.
 * It sets the inherited field i_2 to -100 when the zip cannot be opened or adView.d ends up null.
 */
package unnamed;

import com.fsn.cauly.Y.bc;
import com.fsn.cauly.Y.bt;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.utils.j;
import com.fsn.cauly.blackdragoncore.utils.w;

import java.io.IOException;
import java.util.zip.ZipFile;

public class PopButtonLoader extends bt {
	final BDMRAView adView;

	public PopButtonLoader(BDMRAView view) {
		adView = view;
	}

	public void a() {
		ZipFile zipfile;
		try {
			zipfile = new ZipFile(bc.d(adView.getContext()));
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			zipfile = null;
		}
		if (zipfile == null) {
			i_2 = -100;
		} else {
			adView.d = w.b(zipfile, "assets/pop_btn_x.png");
			// A non-null image is replaced by j.a called on it, with its width and height each
			// first passed through j.a with the context.
			if (adView.d != null) {
				adView.d = j.a(
						adView.d,
						j.a(adView.getContext(),
								adView.d.getWidth()) * 1,
						j.a(adView.getContext(),
								adView.d.getHeight()) * 1, true);
			}
			if (adView.d == null)
				i_2 = -100;
			try {
				// The zip is closed on both the image and null-image paths, and a failure to close
				// is only printed.
				zipfile.close();
			} catch (IOException ioexception1) {
				ioexception1.printStackTrace();
			}
		}
	}
}
