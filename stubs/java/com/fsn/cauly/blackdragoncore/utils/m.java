/* Stand-in for the Cauly ad SDK's log levels (not served). */
package com.fsn.cauly.blackdragoncore.utils;

public enum m {
    Verbose, Debug, Warn
}
