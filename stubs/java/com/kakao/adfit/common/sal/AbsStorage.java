/* Stand-in for Kakao AdFit's AbsStorage (not served): counting on top of getInt and putInt. */
package com.kakao.adfit.common.sal;

public abstract class AbsStorage implements Storage {
    @Override
    public void inc(String adUnitId, String actionId) {
        putInt(adUnitId, actionId, getInt(adUnitId, actionId) + 1);
    }
}
