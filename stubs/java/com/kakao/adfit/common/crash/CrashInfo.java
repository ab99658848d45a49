/* Stand-in for Kakao AdFit's CrashInfo (not served): the fields of one crash report. */
package com.kakao.adfit.common.crash;

import java.util.EnumMap;

public class CrashInfo extends EnumMap<CrashInfoKey, String> {
    public CrashInfo() {
        super(CrashInfoKey.class);
    }

    public String getValue(CrashInfoKey key) {
        return get(key);
    }
}
