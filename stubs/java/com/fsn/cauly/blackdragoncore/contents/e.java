/* Stand-in for the Cauly ad SDK's ad kinds (not served). */
package com.fsn.cauly.blackdragoncore.contents;

public enum e {
    Banner
}
