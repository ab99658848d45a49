/* Stand-in for Kakao AdFit's SalParser (not served): a day's counters as JSON, empty when there are none. */
package com.kakao.adfit.common.sal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class SalParser {
    private final Context context;

    public SalParser(Context context) {
        this.context = context;
    }

    public String parse(DailyLog log) throws JSONException {
        JSONObject units = new JSONObject();
        for (Map.Entry<String, DailyLog.ActionLog> unit : log.getAdUnitMap().entrySet()) {
            if (!unit.getValue().isEmpty()) {
                units.put(unit.getKey(), new JSONObject(unit.getValue()));
            }
        }
        if (units.length() == 0) {
            return "";
        }
        return new JSONObject().put("app", context.getPackageName()).put("date", log.getLogDate().toString())
                .put("units", units).toString();
    }
}
