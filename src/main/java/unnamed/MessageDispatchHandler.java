/*
 * Forwards every message to bl.a on the bl held in msg.obj. Any other obj fails the cast.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.fsn.cauly.Y.bl;

public final class MessageDispatchHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        ((bl) msg.obj).a(msg);
    }
}
