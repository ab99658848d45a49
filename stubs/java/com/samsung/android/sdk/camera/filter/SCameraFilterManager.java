/* Stand-in for the Samsung camera SDK's SCameraFilterManager (not served): had from SCamera on a Samsung device only. */
package com.samsung.android.sdk.camera.filter;

import java.util.List;

public abstract class SCameraFilterManager {
    public abstract List<SCameraFilterInfo> getAvailableFilters();

    /** The filters of a kind: 2 preview, 3 still. */
    public abstract List<SCameraFilterInfo> getAvailableFilters(int type);

    public abstract SCameraFilter createFilter(SCameraFilterInfo info);
}
