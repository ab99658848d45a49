/* Stand-in for the Cauly ad SDK's ad button (not served). */
package com.fsn.cauly.common;

public class AdButton {
    public String iconUrl;
}
