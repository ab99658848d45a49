/* Stand-in for the Cauly ad SDK's native ad host (not served). */
package com.fsn.cauly.Y;

public class af {
}
