/* Stand-in for the Cauly ad SDK's ad view events (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public enum v {
    CANCEL, EXPAND, RESIZE
}
