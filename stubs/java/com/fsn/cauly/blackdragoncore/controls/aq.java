/* Stand-in for the Cauly ad SDK's video player commands (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public enum aq {
    Rewind, Play, Pause, Forward
}
