/* Stand-in for the Cauly ad SDK's rich-media standard of an ad (not served). */
package com.fsn.cauly.blackdragoncore.controls;

public enum w {
    ORMMA, MRAID
}
