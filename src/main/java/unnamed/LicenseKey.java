/*
 * Parses and checks a license string. The constructor decrypts it with VLicense, reads a
 * type-and-date first line and a '/'-separated key=value second line into expiry date, vendor,
 * watermark, device filters and node filters, then sets licensed and message. It does that by
 * comparing the expiry date with either the device clock or a date fetched over HTTP. The online
 * path runs DownloadTask on an AsyncTask executor and blocks on its result, so construction waits
 * for the network. currentDate, set during that check, is later read by isValidFor, which tests a
 * hostname against the node filters and so needs a fully constructed instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.dradalia.camerafi.vl;
import com.dradalia.camerafinative.VLicense;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * All parsing and the expiry check happen inside the constructor; after it returns, the getters
 * only report the stored fields.
 */
public final class LicenseKey {
    /**
     * Compared with the first eight characters of the first decrypted line to choose the license
     * type; any other prefix makes the constructor throw.
     */
    private static final String TYPE_PERMANENT = "00010201";
    private static final String TYPE_FIXED_TERM = "00010202";

    private static final String NEWLINE = "\n";

    /**
     * Starts true, so a key with no online pair is checked against the device clock; an online
     * pair sets it to the negation of its value.
     */
    private boolean offline = true;
    public  boolean licensed = false;
    private boolean watermark = false;

    // device filters (vendor:model:serial)
    public List<DeviceFilter>   deviceFilters = new ArrayList<DeviceFilter>();
    // host filters (<host-regex>:<expiry-date>)
    private ArrayList<Pair<String,String>> nodeFilters = new ArrayList<>();

    public String vendor;
    public String type;
    public String message;

    /**
     * Held as yyyy-MM-dd text, so plain string comparison orders dates: the fixed-width,
     * zero-padded fields make lexicographic order match calendar order.
     */
    private String expirationDate;
    /**
     * Set by the constructor's date check (device clock, or server text cut to ten characters) and
     * read afterwards by isValidFor; empty when the server fetch failed.
     */
    private String currentDate;

    /**
     * Context
     */
    private Context context;

    /**
     * Replaced by a new task on every fetchServerDate call.
     */
    private DownloadTask downloadTask;

    /**
     * 복호화된 라이선스 키(VLicenseKey) 정보에서 몇가지 옵션을 파싱한다.
     * 각 옵션에 대한 설명은 아래에 작성한다.
     *
     * #   online={true|false}      : 온라인/오프라인 체크 선택
     * #   vendor={string}          : 라이선스 허가자 이름
     * #   device={vendor}:{model}:{serial} filter string(s)
     * #   node={regex}<{date}>     : host-regex and expiration date
     * #   watermark={true|false}   : 영상에 워터마크 삽입
     *
     * @param key: 복호화 작업을 거치지 않은 원본 라이선스
     * @exception Exception
     */
    public LicenseKey(Context ctx, String key) throws Exception {
        vl.s(vl.getMethodName());
        context = ctx;
        // A null result from VLicense is the only failure signal here, and it aborts construction.
        String decrypt = decryptLicense(ctx, key);

        if (decrypt == null) {
            throw new Exception("error - invalid license key: decrypt");
        }

        // A text with fewer than two lines makes tokens[1] below throw
        // ArrayIndexOutOfBoundsException out of the constructor.
        String[] tokens = decrypt.split("\n");

        String data = tokens[0];

        // 00010201 : permanent key
        // 00010202 : fixed term
        String datePart = data.substring(0, 8);
        // substring(0, 8) throws when the first line is shorter than eight characters.
        if (datePart.equals(TYPE_PERMANENT)) {
            expirationDate = "9999-12-31";
            type = "Permanent";
        } else if (datePart.equals(TYPE_FIXED_TERM)) {
            // Everything after the eight-character prefix becomes the expiry date without a format
            // check, so it must already be yyyy-MM-dd for the string comparisons to hold.
            expirationDate = data.substring(8);
            type = String.format("Fixed Term / Expiration Date : %s", expirationDate);
        } else {
            throw new Exception("error - invalid license key: type");
        }

        // second line: key=value pairs separated by '/'

        String[] pairs = tokens[1].split("/");
        // Values cannot contain '/', since that splits them into separate pairs.
        for (int i = 0; i < pairs.length; i++) {
            // A value holding '=' splits into more than two parts, and an empty value such as
            // "vendor=" gives one part because split drops trailing empties; both reject the whole
            // key. Keys not matched below are ignored.
            String[] pair = pairs[i].split("=");

            if (pair.length != 2) {
                throw new Exception("error - invalid license key: pair");
            } else {
                String key0 = pair[0];
                String value0 = pair[1];

                if (key0.equals("online")) {
                    // Boolean.valueOf is true only for "true" in any letter case, so "online=yes"
                    // leaves the key offline.
                    offline = !Boolean.valueOf(value0);
                } else if (key0.equals("vendor")) {
                    vendor = value0;
                } else if (key0.equals("device")) {
                    addDeviceFilter(value0);
                } else if (key0.equals("node")) {
                    addNodeFilter(value0);
                } else if (key0.equals("watermark")) {
                    watermark = Boolean.valueOf(value0);
                }
            }
        }

        vl.l(vl.getMethodName(), "===========================================");
        vl.l(vl.getMethodName(), "Type                    : " + type);
        vl.l(vl.getMethodName(), "IsOffline               : %b", offline);
        vl.l(vl.getMethodName(), "Vendor                  : " + vendor);
        vl.l(vl.getMethodName(), "AddWatermark            : %b", watermark);

        // Any exception while writing a filter entry is swallowed so construction continues.
        for (int i = 0; i < deviceFilters.size(); i++) {
            DeviceFilter deviceFilter = deviceFilters.get(i);
            try {
                vl.l(vl.getMethodName(), "DeviceFilter [%d/%d]      : %s:%s:%s",
                        i+1, deviceFilters.size(),
                        deviceFilter.vendorFilter, deviceFilter.modelFilter, deviceFilter.serialFilter);
            } catch (Exception e) {
            }
        }

        for (int i = 0; i < nodeFilters.size(); i++) {
            Pair<String, String> pair = nodeFilters.get(i);
            try {
                vl.l(vl.getMethodName(), "Node Filter [%d/%d]       : %s / %s", i+1, nodeFilters.size(), pair.first, pair.second);
            } catch (Exception e) {
            }
        }
        vl.l(vl.getMethodName(), "-------------------------------------------");

        // proceed to... online or offline mode ?
        //   offline: simply compare expiration date and current time
        //   online:  network connection is required to retrieve server time
        if (offline) {
            checkExpiration();
        } else {
            // isAvailable returns true, so a fetched server date always goes through the expiry
            // comparison.
            checkNetworkExpiration(isAvailable());
        }

        vl.e(vl.getMethodName());
    }

    /**
     * 각 옵션에 대한 설명은 아래에 작성한다.
     *
     * #   node      = <xxx-pattern>   : (주의) 점(.)등의 문자열이 들어가는 경우 매처의 쓰임을 이해한 후, 작업을 해야 한다.
     *                                   (주의) &amp;&amp;(=And) 연산자 지원하지 않는다. ex) abc.*aaa
     * #               ( <xxx-pattern>|<xxx-pattern1><xxx-pattern2> )   : <xxx-pattern1>와 <xxx-pattern2>는 &amp;&amp;(=And) 연산자가 아닌 그룹화를 위한 구분자이다. When using the * operator.
     * #               ( <xxx-pattern>|(?=.*<xxx-pattern1>).*<xxx-pattern2>.*|(?=.*<xxx-pattern3>).*<xxx-pattern4>.* )
     *                                   ex) node=.(?=.*127.0).*0.0.1
     */
    private void addNodeFilter(String value0) throws Exception {
        // node={regex}<{date}>     : host-regex and expiration date
        int splitLength = value0.split ("<[^>]*>", -1).length-1;
        // Counts bracket groups. "host.*<X>" splits into ["host.*", ""] (limit -1 keeps the
        // trailing empty), giving 2-1 = 1. Two groups give 2 and throw.
        if(1 < splitLength) {
            throw new Exception("error - invalid regular expression (date expiration condition)");
        }

        // The pattern is the value with every <...> group removed.
        String strPattern = value0.replaceAll("<[^>]*>", "");
        String strDate = null;
        if(0 < splitLength) {
            try {
                // Takes the text past the pattern's length, which is the bracket group when it
                // ends the value.
                String strIndexOf = value0.substring(strPattern.length());
                // Stripping '-' as well as the brackets lets both the yyyyMMdd and yyyy-MM-dd
                // forms reduce to eight digits.
                strIndexOf = strIndexOf.replaceAll ("[<>-]", "");

                SimpleDateFormat sdfSource = null;
                // With the two-digit-year start set to the year 2000, yy parses into 2000 through
                // 2099.
                if(strIndexOf.matches("^[0-9]{6}$")) {
                    sdfSource = new SimpleDateFormat("yyMMdd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, 2000);
                    sdfSource.set2DigitYearStart(calendar.getTime());
                } else if(strIndexOf.matches("^[0-9]{8}$")) {
                    sdfSource = new SimpleDateFormat("yyyyMMdd");
                }

                // Any other digit count leaves sdfSource null and falls through to the unlimited
                // default. SimpleDateFormat is lenient by default, so out-of-range fields roll
                // over instead of failing.
                if(null != sdfSource) {
                    Date date = sdfSource.parse(strIndexOf);
                    SimpleDateFormat sdfDest = new SimpleDateFormat("yyyy-MM-dd");
                    strDate = sdfDest.format(date);
                }

            } catch(Exception e) {
                // A parse failure only warns; the filter is still added, with the unlimited date.
                vl.warn(vl.getMethodName(), "warning - invalid expiration date format: " + value0);
            }
        }

        // default: unlimited expiration date
        if (strDate == null) {
            // This text sorts after any current yyyy-MM-dd value, so the comparison in isValidFor
            // always passes.
            strDate = "9999-12-31";
        }

        // Filters keep insertion order, and isValidFor scans them in that order.
        nodeFilters.add(Pair.create(strPattern, strDate));
    }

    /**
     * check if the hostname matches a node filter that has not expired
     *
     * @param hostname : the target machine's hostname
     * @return boolean : true  = validation successful
     *                   false = validation failed
     */
    public final boolean isValidFor(String hostname) {
        // With no node filters the loop does nothing and any hostname is accepted.
        boolean valid = (0 == nodeFilters.size());

        for (int i = 0; i < nodeFilters.size(); i++) {
            Pair<String, String> pair = nodeFilters.get(i);
            try {
                String regex = pair.first;
                String expDate = pair.second;
                // Compiled on each call. matches() requires the whole hostname to match, ignoring
                // case.
                Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                if (compiledPattern.matcher(hostname).matches()) {
                    // A result of zero keeps the expiry day itself valid; the first matching,
                    // unexpired filter ends the scan.
                    if (expDate.compareTo(currentDate) >= 0) {
                        valid = true;
                        break;
                    } else {
                        vl.l(vl.getMethodName(), "expiration date mismatched: %s<%s> <=> %s<currentData(%s)>",
                            regex, expDate, hostname, currentDate);
                    }
                }
            } catch (Exception e) {
                // A bad regex or a null currentDate throws here; the filter is skipped and the
                // scan continues.
                vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            }
        }
        return valid;
    }

    /**
     * check the license is valid
     */
    private void checkExpiration() {
        vl.s(vl.getMethodName());

        vl.s(vl.getMethodName());
        // Formatted in the device's default time zone; the numeric pattern yields yyyy-MM-dd text
        // comparable with expirationDate.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        Date d = new Date(System.currentTimeMillis());
        String datePart = f.format(d);
        vl.e(vl.getMethodName());

        // check expiration date
        currentDate = datePart;
        // Permanent keys are licensed without looking at the date.
        if (type.equals("Permanent")) {
            licensed = true;
        } else {
            vl.l(vl.getMethodName(), "currentDate                : " + currentDate);
            vl.l(vl.getMethodName(), "compareTo Result           : %d", expirationDate.compareTo(currentDate));

            if (expirationDate.compareTo(currentDate) >= 0) {
                licensed = true;
            } else {
                message = "License has expired.";
            }
        }

        vl.e(vl.getMethodName());
    }

    /**
     * Check the license is valid against the server date.
     */
    private void checkNetworkExpiration(boolean hasDeviceFilters) {
        vl.s(vl.getMethodName());

        // An empty string from fetchServerDate means the date could not be obtained.
        currentDate = fetchServerDate();
        if (!currentDate.isEmpty()) {
            // check expiration date
            if (hasDeviceFilters) {
                // There is no Permanent shortcut here; the permanent expiry text is compared like
                // any other date.
                if (expirationDate.compareTo(currentDate) >= 0) {
                    licensed = true;
                } else {
                    message = "License has expired.";
                }
            } else {
                message = "Unregistered user.";
            }
        } else {
            // On every path that sets a message, licensed stays false.
            message = "Unable to connect to the network. Please check the network connection status.";
        }

        vl.e(vl.getMethodName());
    }

    /**
     * this object indicate the license state.
     * return the register status and
     * the information of why the user is not registered.
     */
    public final boolean isLicensed() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return licensed;
    }

    public final String getMessage() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return message;
    }

    public final String getVendor() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return vendor;
    }

    public final boolean isWatermark() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return watermark;
    }

    public final String getType() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return type;
    }

    private static String decryptLicenseKey(String key) {
        vl.s(vl.getMethodName());
        // Uses the VLicense constructor without a Context; only the outcome, not the decrypted
        // text, goes to Log.
        String decrypt = new VLicense().verifyAuthentification(key.toCharArray(), key.length());
        Log.d("camerafi-lib", "decrypt : " + (decrypt != null ? "ok" : "failed"));
        vl.e(vl.getMethodName());
        return decrypt;
    }
    private static String decryptLicense(Context context, String key) throws Exception {
        vl.s(vl.getMethodName());
        // The constructor's decryption path; passes the Context to VLicense and returns null on
        // failure.
        String decrypt = new VLicense(context).verifyAuthentification(key.toCharArray(), key.length());
        Log.d("camerafi-lib", "decrypt : " + (decrypt != null ? "ok" : "failed"));
        vl.e(vl.getMethodName());
        return decrypt;
    }

    private static String formatNow(String fmt) {
        vl.s(vl.getMethodName());
        // Formats the device clock with the given pattern.
        SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.KOREA);
        Date d = new Date(System.currentTimeMillis());
        String now = f.format(d);
        vl.e(vl.getMethodName());
        return now;
    }

    /**
     * Retrieves the current date (yyyy-MM-dd) from the time server.
     */
    private String fetchServerDate() {
        vl.s(vl.getMethodName());

        // A new task each time, because an AsyncTask instance throws IllegalStateException if it
        // is executed twice.
        downloadTask = new DownloadTask();

        String strTime = "";
        try {
            // From API 11 the parallel THREAD_POOL_EXECUTOR keeps this from queuing behind other
            // tasks on the default serial executor. get() blocks the calling thread until
            // doInBackground returns.
            if (Build.VERSION.SDK_INT >= 11) {
                strTime = (String) downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DownloadTask.COMMAND_DOWNLOAD_HTML, "http://support.licensing.example/datetime/date.php", 10000).get();
            } else {
                strTime = (String) downloadTask.execute(DownloadTask.COMMAND_DOWNLOAD_HTML, "http://support.licensing.example/datetime/date.php", 10000).get();
            }
        } catch(Exception e) {
            // Interruption or a failure inside the task ends as an empty string, which
            // checkNetworkExpiration reports as a network problem.
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            strTime = "";
        }

        // Keeps ten characters, the length of yyyy-MM-dd, which also drops the newline fetchUrl
        // appends.
        if (strTime.length() > 10)  {
            strTime = strTime.substring(0, 10);
        }

        vl.e(vl.getMethodName());
        return strTime;
    }

    /**
     * Network Connection Function
     */
    private static String fetchUrlWithDefaultTimeout(String urlStr) {
        return fetchUrl(urlStr, 10000);
    }
    /**
     * Blocking fetch that returns the body text. The timeout is set only for connecting.
     */
    static String fetchUrl(String urlStr, int timeoutMs) {
        vl.s(vl.getMethodName());

        StringBuilder html = new StringBuilder();
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                conn.setConnectTimeout(timeoutMs);
                conn.setUseCaches(false);

                // A non-200 status returns an empty string.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufreader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line = null;
                    while ((line = bufreader.readLine()) != null) {
                        // readLine strips line endings, so each line gets a newline back.
                        html.append(line + NEWLINE);
                    }
                    bufreader.close();
                }
                conn.disconnect();
            }
        } catch(NetworkOnMainThreadException e) {
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            // Failures come back as text starting with "Error : " instead of being thrown.
            return "Error : NetworkOnMainThreadException - " + e.getMessage();
        } catch(Exception e) {
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            return "Error : Exception - " + e.getMessage();
        }

        vl.e(vl.getMethodName());
        return html.toString();
    }

    // network availability is not checked; always reports available
    private static boolean isAvailable() {
        vl.s(vl.getMethodName());
        vl.s(vl.getMethodName());
        return true;
    }

    /**
     * @return true if at least one device filter is set
     */
    @SuppressWarnings("unused")
    private boolean hasDeviceFilters() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return deviceFilters.size() > 0;
    }

    private void addDeviceFilter(String newVaultDeviceFilters) {
        vl.s(vl.getMethodName());
        // A limit of 3 keeps trailing empty fields and leaves any further colons inside the serial
        // part. For example, "v::" gives ["v", "", ""].
        String[] strDeviceFilters = newVaultDeviceFilters.split(":", 3);
        vl.l(vl.getMethodName(), "newVaultDeviceFilters.split(:) : %s, %d", newVaultDeviceFilters, strDeviceFilters.length);
        // A value with fewer than three parts is skipped without error.
        if (strDeviceFilters != null && strDeviceFilters.length >= 3) {
            String vendorFilter = ".*";
            String modelFilter = ".*";
            String serialFilter = ".*";
            // An empty field becomes ".*". In the "v::" example, model and serial become ".*".
            if (strDeviceFilters[0] != null && !strDeviceFilters[0].isEmpty()) {
                vendorFilter = strDeviceFilters[0];
            }
            if (strDeviceFilters[1] != null && !strDeviceFilters[1].isEmpty()) {
                modelFilter = strDeviceFilters[1];
            }
            if (strDeviceFilters[2] != null && !strDeviceFilters[2].isEmpty()) {
                serialFilter = strDeviceFilters[2];
            }
            deviceFilters.add(new DeviceFilter(vendorFilter, modelFilter, serialFilter));
        }
        vl.e(vl.getMethodName());
    }

    /**
     * @return deviceFilters
     */
    public final List<DeviceFilter> getDeviceFilters() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        // Returns the live list, so changes by callers affect this instance.
        return deviceFilters;
    }

    private boolean isKeyAuthEnabled() {
        // Reads the boolean "isKeyAuth" from the default preferences, defaulting to false; needs
        // the context set by the constructor.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final boolean isKeyAuth = sharedPreferences.getBoolean("isKeyAuth", false);
        return isKeyAuth;
    }


    /**
     * class: DownloadTask
     *  - do connection work in AsyncTask context
     *
     */
    final class DownloadTask extends AsyncTask {
        /**
         * The only command download acts on; any other leaves result null.
         */
        private final static int COMMAND_DOWNLOAD_HTML = 2;

        private int command;
        private String url;
        private int waitTime;
        private String result;

        /**
         * Guards complete so awaitComplete sees the flip made by the worker thread.
         */
        private Object lock = new Object();
        private boolean complete = false;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the executor's worker thread; its return value is what get() yields in
            // fetchServerDate.
            return download(params);
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // Runs on the UI thread after publishProgress. The cast matches the Integer[] passed
            // at the end of download.
            reportProgress((Integer[]) values);
        }

        private String download(Object... params) {
            Thread.currentThread().setName("AsyncTask_vlic_dn");

            synchronized (lock) {
                // Reset under the lock so a waiter started before this run keeps waiting.
                complete = false;
            }

            // get argument(s)
            command = (Integer) params[0];
            url = (String) params[1];
            waitTime = (Integer) params[2];

            vl.l(vl.getMethodName(), "%s: s-->", commandName());
            vl.l(vl.getMethodName(), "%s: url       : " + url, commandName());
            vl.l(vl.getMethodName(), "%s: waitTime  : " + waitTime, commandName());

            // execute command defaultly.
            if (command == COMMAND_DOWNLOAD_HTML) {
                result = fetchUrl(url, waitTime);
                vl.l(vl.getMethodName(), "%s: result    : " + result, commandName());
            }

            synchronized (lock) {
                complete = true;
                // Wakes one thread blocked in awaitComplete.
                lock.notify();
            }

            // Triggers reportProgress on the UI thread.
            publishProgress(new Integer[]{100});
            vl.l(vl.getMethodName(), "%s: e<--", commandName());
            return result;
        }

        private String commandName() {
            return (command == COMMAND_DOWNLOAD_HTML)
                    ? "AT_COMMAND_DOWNLOAD_HTML" : "unknown";
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        private void reportProgress(Integer... progress) {
            // Only the final value of 100 produces output.
            if (progress[0] == 100) {
                vl.l(vl.getMethodName(), "%s: 100%% completed", commandName());
            }
        }

        // blocks until the download has completed
        private void awaitComplete() {
            synchronized (lock) {
                // Looping on the flag covers spurious wakeups. An interrupt is recorded and the
                // wait resumes until complete is true.
                while (!complete) {
                    try {
                        vl.l(vl.getMethodName(), "wait s---> (command: %s, mIsComplete: %b, instance: " + this + ")",
                                commandName(), complete);
                        lock.wait();
                        vl.l(vl.getMethodName(), "wait e<---");
                    } catch (InterruptedException e) {
                        vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
                    }
                }
            }
        }
    }
}
