/* Stand-in for the Samsung camera SDK's SCameraFilter (not served): a filter with its parameters, made by the SDK on a Samsung
   device only. */
package com.samsung.android.sdk.camera.filter;

import java.util.List;

public abstract class SCameraFilter {
    public abstract void setParameter(String key, Number value);

    public abstract Number getParameter(String key);

    public abstract List<String> getAvailableParameters();

    /** All parameters as text. */
    public abstract String getParameters();
}
