/*
 * Adapts a RemoteMediaPlayer to the zzbek interface: callbacks a, b, c and d forward to the
 * player's f, g, h and i respectively, while e does nothing.
 */
package com.google.android.gms.cast;

import com.google.android.gms.internal.zzbek;

final class zzal implements zzbek
{
    private RemoteMediaPlayer a;
    
	zzal(RemoteMediaPlayer player) {
		this.a = player;
	}

	@Override
    public final void a() {
        a.f();
    }

    @Override
    public final void b() {
        a.g();
    }

    @Override
    public final void c() {
        a.h();
    }

    @Override
    public final void d() {
        a.i();
    }

    @Override
    public final void e() {
    }
}
