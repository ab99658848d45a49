/* Stand-in for the Cauly ad SDK's sound actions (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public enum SoundAction {
    Turnoff, Turnon
}
