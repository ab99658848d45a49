/*
 * Dialog key listener that consumes every key event. A back-key press dismisses the dialog and
 * then calls m.a with the owner's n and t fields and the string "back".
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fsn.cauly.Y.y;

public class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    final y owner;

    public DialogBackKeyListener(y owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Dismiss comes before the m.a call, so that call runs with the dialog already
                    // closing.
                    dialog.dismiss();
                    com.fsn.cauly.Y.m.a(owner.n, owner.t, "back", null);
                    break;
            }
            // Other keys on ACTION_DOWN, and every non-down event, also return true, so the dialog
            // never handles them.
            return true;
        } else {
            return true;
        }
    }
}
