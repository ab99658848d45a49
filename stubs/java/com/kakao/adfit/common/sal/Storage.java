/* Stand-in for Kakao AdFit's action-log Storage (not served): counters per ad unit and action for one day. */
package com.kakao.adfit.common.sal;

public interface Storage {
    void inc(String adUnitId, String actionId);

    void clear();

    int getInt(String adUnitId, String actionId);

    void putInt(String adUnitId, String actionId, int value);

    DailyLog loadDailyLog();

    void saveDailyLog(DailyLog log);
}
