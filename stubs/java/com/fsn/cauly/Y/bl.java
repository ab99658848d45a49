/* Stand-in for the Cauly ad SDK's message target (not served). */
package com.fsn.cauly.Y;

import android.os.Message;

public interface bl {
    void a(Message message);
}
