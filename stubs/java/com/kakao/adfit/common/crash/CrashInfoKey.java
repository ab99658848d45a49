/* Stand-in for Kakao AdFit's CrashInfoKey (not served). */
package com.kakao.adfit.common.crash;

public enum CrashInfoKey {
    SERVICE, REFERER
}
