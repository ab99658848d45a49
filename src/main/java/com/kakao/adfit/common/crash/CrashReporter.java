/*
 * Singleton that sends a crash record to REPORT_URL or keeps it in crash_info.xml for later.
 * initialize must run first with a non-null context: it stores the context and creates the
 * CrashLog and CrashInfoStorage that report, saveCrashInfo and clearCrashInfo use. report checks
 * connectivity. Offline, it saves the given record. Online, it takes the given record, or else the
 * stored one (deleting the file), and posts it on AsyncTask's pool. Records without a SERVICE
 * value are never saved or posted.
 */
package com.kakao.adfit.common.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;

import com.kakao.adfit.ads.RequestHelper;
import com.kakao.adfit.common.c.a.s;
import com.kakao.adfit.common.c.t;

import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CrashReporter {
    public static final String REPORT_URL = "https://report.example/api/put/REPORT_KEY";
    private static final String CRASH_INFO_FILE = "crash_info.xml";
    private static final CrashReporter INSTANCE = new CrashReporter();

    private Context context;
    private boolean initialized = false;
    private boolean disabled = false;
    private CrashLog crashLog = null;
    private CrashInfoStorage crashStorage = null;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        // Later calls are ignored, so the first non-null context and its Time snapshot are kept
        // for the process.
        if (initialized == true) {
            return;
        }

        if (context == null) {
            return;
        }

        this.context = context;

        Time now = new Time();
        now.setToNow();

        crashLog = new CrashLog(this.context, now);
        crashStorage = new CrashInfoStorage(this.context);

        initialized = true;
    }

    public void disable() {
        disabled = true;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void flush() {
        if (initialized == false) {
            return;
        }

        // Does nothing until initialize has succeeded.
        CrashSender.getInstance().send(context);
    }

    private void postReport(final CrashInfo info) {
        // The callback passed here writes info back to storage whenever it is invoked.
        s request = new s(1, CrashReporter.REPORT_URL, null,
                new com.kakao.adfit.common.c.o.a() {
                    @Override
                    public void a(t response) {
                        CrashReporter.getInstance().saveCrashInfo(info);
                    }
                }) {
            @Override
            public Map<String, String> a() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", getUserAgent());
                headers.put("Content-Type", "application/x-www-form-urlencoded;");
                // REFERER is sent only as a header; toParamMap drops it from the body.
                if (info.getValue(CrashInfoKey.REFERER) != null) {
                    headers.put("REFERER", info.getValue(CrashInfoKey.REFERER));
                }
                return headers;
            }

            @Override
            public Map<String, String> c() {
                Map<String, String> params = null;
                try {
                    // The cast needs info to be an EnumMap at runtime. If encoding fails, the
                    // method returns null.
                    params = toParamMap((EnumMap) info);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public String b() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestHelper.getInstance(getInstance().context).addRequest(request);
    }

    /**
     * Needs initialize first, since context and crashStorage are read here. A null info means
     * "resend the stored record, if any".
     */
    public void report(final CrashInfo info) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        final CrashInfo reportInfo;

        // With no active network, or one not connected, a given record is kept for a later
        // report(null), and a null one is ignored.
        if (networkInfo == null || networkInfo.isConnected() == false) {
            if (info != null) {
                CrashReporter.getInstance().saveCrashInfo(info);
            }
            return;
        }

        if (info == null) {
            reportInfo = crashStorage.load(CRASH_INFO_FILE);
            if (reportInfo == null) {
                return;
            }
            // The file is deleted before posting, so the same stored record is not sent twice by
            // repeated calls.
            crashStorage.delete(CRASH_INFO_FILE);
        } else {
            reportInfo = info;
        }

        if (reportInfo.getValue(CrashInfoKey.SERVICE) == null) {
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                postReport(reportInfo);
            }
        });
    }

    private static String getUserAgent() {
        // Android release plus locale, e.g. "MobileReportLibrary (Linux; U; Android 13; ko-KR)".
        String webkitVersion = Build.VERSION.RELEASE;
        String language = Locale.getDefault().getLanguage();
        String region = Locale.getDefault().getCountry();
        return String
                .format("MobileReportLibrary (Linux; U; Android %s; %s-%s)", webkitVersion, language, region);
    }

    public void clearCrashInfo() {
        crashStorage.delete(CRASH_INFO_FILE);
    }

    public void saveCrashInfo(CrashInfo info) {
        // A record without SERVICE is dropped, matching report's check.
        if (info.get(CrashInfoKey.SERVICE) != null) {
            crashStorage.save(info, CRASH_INFO_FILE);
        }
    }

    public CrashLog getCrashLog() {
        return crashLog;
    }

    /**
     * Keys become lowercased enum names, and null values become "". For example, SERVICE="x"
     * becomes service=x.
     */
    private static HashMap<String, String> toParamMap(EnumMap<CrashInfoKey, String> enumMap)
            throws UnsupportedEncodingException {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        for (Map.Entry<CrashInfoKey, String> entry : enumMap.entrySet()) {
            if (entry.getKey() == CrashInfoKey.REFERER) {
                continue;
            }

            String key = entry.getKey().toString().toLowerCase();
            Object value = entry.getValue();
            paramMap.put(key, value == null ? "" : value.toString());
        }
        return paramMap;
    }
}
