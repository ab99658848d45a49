/*
 * Decides, for a dialog owned by ah, whether a back-key down event is swallowed. Every other key
 * and action returns false, so the dialog's normal key handling applies.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fsn.cauly.Y.ah;

public class BackKeyListener2 implements DialogInterface.OnKeyListener {

    final ah owner;

    public BackKeyListener2(ah owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // an explicit closeOnBackKey=false option consumes the back key
            boolean closeOnBackKey = true;

            // A missing owner.n, a missing option map z or a missing key all leave closeOnBackKey
            // at its default of true.
            if (owner.n != null && owner.n.z != null) {
                if (owner.n.z.containsKey("closeOnBackKey")) {
                    // The unboxing cast requires the mapped value to be a non-null Boolean.
                    if (!(boolean) owner.n.z.get("closeOnBackKey")) {
                        closeOnBackKey = false;
                    }
                }
            }

            if (!closeOnBackKey) {
                return true;
            } else {
                // With closing allowed, the return value of owner.o_2.j() decides consumption. A
                // null o_2 yields false, so the dialog handles back itself.
                return owner.o_2 != null && owner.o_2.j();
            }
        } else {
            return false;
        }
    }
}
