/* Stand-in for the Cauly ad SDK's rich-media view states (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public enum aa {
    RESIZED, EXPANDED
}
