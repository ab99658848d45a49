/*
 * Holds a mutable record of strings, longs and two booleans tied to the fixed identifier b, plus a
 * change flag y. Every method first calls a.h().c() and only then reads or writes state. Each
 * setter ORs y with whether the new value differs from the old one. For strings, "differs" means
 * zzcno.b returned false for the old and new values. y therefore stays true until a() clears it,
 * and the setter and getter for a field often use different letters.
 */
package com.google.android.gms.internal;

import android.text.TextUtils;

import unnamed.bx;

final class zzcie {
    private long A;
    private String c;
    private String d;
    private String e;
    private String f;
    private long g;
    private long h;
    private long i;
    private String j;
    private long k;
    private String l;
    private long m;
    private long n;
    private boolean o;
    private long p;
    private boolean q;
    private long r;
    private long s;
    private long t;
    private long u;
    private long v;
    private long w;
    private String x;
    // set whenever a setter changes a value, cleared by a()
    private boolean y;
    private long z;
    private final zzckj a;
    private final String b;

    @bx
    zzcie(zzckj a, String b) {
        com.google.android.gms.common.internal.zzbq.a(a);
        com.google.android.gms.common.internal.zzbq.a(b);
        this.a = a;
        this.b = b;
        // This runs after the assignments because it goes through this.a, which is only set on the
        // line above.
        this.a.h().c();
    }

    @bx
    public final long A() {
        a.h().c();
        return p;
    }

    @bx
    public final boolean B() {
        a.h().c();
        return q;
    }

    @bx
    public final void a() {
        a.h().c();
        y = false;
    }

    @bx
    public final void a(long h) {
        a.h().c();
        // Example: if h is 5, setting 5 leaves y as it was and setting 6 makes it true. Setting 5
        // again afterwards still leaves y true, because OR never resets it.
        y |= this.h != h;
        this.h = h;
    }

    @bx
    public final void a(String c) {
        a.h().c();
        y |= !zzcno.b(this.c, c);
        this.c = c;
    }

    @bx
    public final void a(boolean o) {
        a.h().c();
        y |= this.o != o;
        this.o = o;
    }

    @bx
    public final String b() {
        a.h().c();
        return b;
    }

    @bx
    public final void b(long i) {
        a.h().c();
        y |= this.i != i;
        this.i = i;
    }

    @bx
    public final void b(String d) {
        a.h().c();
        // An empty string is stored as null, so setting "" when d is already null compares null
        // with null.
        if (TextUtils.isEmpty(d)) {
            d = null;
        }
        y |= !zzcno.b(this.d, d);
        this.d = d;
    }

    @bx
    public final void b(boolean q) {
        a.h().c();
        y |= this.q != q;
        this.q = q;
    }

    @bx
    public final String c() {
        a.h().c();
        return c;
    }

    @bx
    public final void c(long k) {
        a.h().c();
        y |= this.k != k;
        this.k = k;
    }

    @bx
    public final void c(String e) {
        a.h().c();
        y |= !zzcno.b(this.e, e);
        this.e = e;
    }

    @bx
    public final String d() {
        a.h().c();
        return d;
    }

    @bx
    public final void d(long m) {
        a.h().c();
        y |= this.m != m;
        this.m = m;
    }

    @bx
    public final void d(String f) {
        a.h().c();
        y |= !zzcno.b(this.f, f);
        this.f = f;
    }

    @bx
    public final String e() {
        a.h().c();
        return e;
    }

    @bx
    public final void e(long n) {
        a.h().c();
        y |= this.n != n;
        this.n = n;
    }

    @bx
    public final void e(String j) {
        a.h().c();
        y |= !zzcno.b(this.j, j);
        this.j = j;
    }

    @bx
    public final String f() {
        a.h().c();
        return f;
    }

    @bx
    public final void f(long g) {
        // This is the only setter that passes a check on its argument to zzbq.b. It runs before
        // a.h().c() and before y or g is touched.
        com.google.android.gms.common.internal.zzbq.b(g >= 0L);
        a.h().c();
        boolean y = this.y;
        // The non-short-circuit | gives the same result as y |= on a local copy. The local y
        // shadows the field y.
        this.y = this.g != g | y;
        this.g = g;
    }

    @bx
    public final void f(String l) {
        a.h().c();
        y |= !zzcno.b(this.l, l);
        this.l = l;
    }

    @bx
    public final long g() {
        a.h().c();
        return h;
    }

    @bx
    public final void g(long z) {
        a.h().c();
        y |= this.z != z;
        this.z = z;
    }

    @bx
    public final void g(String x) {
        a.h().c();
        y |= !zzcno.b(this.x, x);
        this.x = x;
    }

    @bx
    public final long h() {
        a.h().c();
        return i;
    }

    @bx
    public final void h(long l) {
        a.h().c();
        // Field A is written here and read back by q(), not by h().
        y |= A != l;
        A = l;
    }

    @bx
    public final String i() {
        a.h().c();
        return j;
    }

    @bx
    public final void i(long r) {
        a.h().c();
        y |= this.r != r;
        this.r = r;
    }

    @bx
    public final long j() {
        a.h().c();
        return k;
    }

    @bx
    public final void j(long s) {
        a.h().c();
        y |= this.s != s;
        this.s = s;
    }

    @bx
    public final String k() {
        a.h().c();
        return l;
    }

    @bx
    public final void k(long t) {
        a.h().c();
        y |= this.t != t;
        this.t = t;
    }

    @bx
    public final long l() {
        a.h().c();
        return m;
    }

    @bx
    public final void l(long u) {
        a.h().c();
        y |= this.u != u;
        this.u = u;
    }

    @bx
    public final long m() {
        a.h().c();
        return n;
    }

    @bx
    public final void m(long w) {
        a.h().c();
        y |= this.w != w;
        this.w = w;
    }

    /**
     * The setters and getters pair up by field, not by letter. n(long) writes v, which x()
     * returns, and m(long) writes w, which w() returns.
     */
    @bx
    public final void n(long v) {
        a.h().c();
        y |= this.v != v;
        this.v = v;
    }

    @bx
    public final boolean n() {
        a.h().c();
        return o;
    }

    @bx
    public final long o() {
        a.h().c();
        return g;
    }

    @bx
    public final void o(long p) {
        a.h().c();
        y |= this.p != p;
        this.p = p;
    }

    @bx
    public final long p() {
        a.h().c();
        return z;
    }

    @bx
    public final long q() {
        a.h().c();
        return A;
    }

    @bx
    public final void r() {
        a.h().c();
        // Increments the counter g, which o() returns. Example: g = 2147483647 gives l =
        // 2147483648, which exceeds the int maximum, so a message is logged and g becomes 0.
        long l = g + 1L;
        // wraps to 0 once the index no longer fits in an int
        if (l > 2147483647L) {
            // The log entry carries b after it passes through zzcjj.a.
            a.f().A().a("Bundle index overflow. appId", zzcjj.a(b));
            l = 0L;
        }
        // y is set outright rather than ORed, even when no overflow occurs.
        y = true;
        g = l;
    }

    @bx
    public final long s() {
        a.h().c();
        return r;
    }

    @bx
    public final long t() {
        a.h().c();
        return s;
    }

    @bx
    public final long u() {
        a.h().c();
        return t;
    }

    @bx
    public final long v() {
        a.h().c();
        return u;
    }

    @bx
    public final long w() {
        a.h().c();
        return w;
    }

    @bx
    public final long x() {
        a.h().c();
        return v;
    }

    @bx
    public final String y() {
        a.h().c();
        return x;
    }

    @bx
    public final String z() {
        a.h().c();
        // Returns x and then clears it through g(null). A second call returns null unless x was
        // set again in between.
        String x = this.x;
        // Clearing x goes through the setter, so y is raised only when zzcno.b(x, null) is false.
        g(null);
        return x;
    }
}
