/* Stand-in for the Samsung camera SDK's SCameraFilterInfo (not served): a filter's name. */
package com.samsung.android.sdk.camera.filter;

public class SCameraFilterInfo {
    private final String name;

    public SCameraFilterInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
