/* Stand-in for Play services' Drive service interface (not served). */
package com.google.android.gms.internal;

import android.os.IInterface;

/**
 * Unlike binder interface methods, these omit RemoteException.
 */
public interface zzbrk extends IInterface {
    void a(zzbmg request, zzbub callback);

    void a(zzbsz request, zzbue callback);

    void a(zzbmb request, zzbuf callback);

    void a(zzbmd request, zzbuf callback);

    void a(zzbml request, zzbtz callback);

    void a(zzbmn request, zzbua callback);

    void a(zzbrg request, zzbud callback);

    void a(zzbtv request, zzbud callback);

    void a(zzbrt request, zzbuc callback);
}
