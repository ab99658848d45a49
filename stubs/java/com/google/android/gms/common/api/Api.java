/* Stand-in for Play services' Api (not served): names an API and holds its client builder and client key. */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    private final String a;

    public <C extends zzb> Api(String name, zza<C, O> builder, zzf<C> key) {
        this.a = name;
    }

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
        }
    }

    /** A connected client of an API. */
    public interface zzb {
    }

    /** Builds the client of an API. */
    public abstract static class zza<T extends zzb, O> {
    }

    /** Key under which a client is kept. */
    public static final class zzf<C extends zzb> {
    }
}
