/* Stand-in for the Cauly ad SDK's video player states (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public enum as {
    Ready, Start, End
}
