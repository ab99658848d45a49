/* Stand-in for Play services' Drive MetadataChangeSet (not served): the metadata to set on a file. */
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class MetadataChangeSet {
    private final MetadataBundle a = new MetadataBundle();

    /** getMetadataBundle */
    public final MetadataBundle j() {
        return a;
    }
}
