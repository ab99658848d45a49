/* Stand-in for Play services' Status (not served): a status code with an optional message. */
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int a;
    private final String b;

    public Status(int code) {
        this(code, null);
    }

    public Status(int code, String message) {
        this.a = code;
        this.b = message;
    }

    @Override
    public Status i_() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{code=" + a + ", message=" + b + "}";
    }
}
