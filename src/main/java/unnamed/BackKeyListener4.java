/*
 * Dialog key listener for am with the same back-key rule as the ah listeners, written as early
 * returns. A non-down action returns false, and so does any key other than back, before the option
 * map is read.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fsn.cauly.Y.am;

public class BackKeyListener4 implements DialogInterface.OnKeyListener {

    final am owner;

    public BackKeyListener4(am accelerator) {
        owner = accelerator;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            // an explicit closeOnBackKey=false option consumes the back key
            boolean closeOnBackKey = true;

            // owner.n and its map z may be null. Only a present key can switch closeOnBackKey off.
            if (owner.n != null && owner.n.z != null) {
                if (owner.n.z.containsKey("closeOnBackKey")) {
                    // Unboxing the mapped value means it must be a non-null Boolean.
                    if (!(boolean) owner.n.z.get("closeOnBackKey")) {
                        closeOnBackKey = false;
                    }
                }
            }

            if (!closeOnBackKey) {
                return true;
            } else {
                // When closing is allowed, owner.o_2.j() decides. Returning false, including when
                // o_2 is null, hands the back key to the dialog's default handling.
                return owner.o_2 != null && owner.o_2.j();
            }
        }
    }
}
