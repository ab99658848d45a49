package com.kakao.adfit.common.sal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LogDate {

    public static final Companion Companion = new Companion(null);

    private static final SimpleDateFormat dateFormat;

    @NotNull
    private final String date;

    private final long time;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Dates are fixed to GMT+9 regardless of the device time zone. Day boundaries therefore
        // fall at midnight GMT+9, which is 15:00 UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));
    }

    public LogDate() {
        this(0L, 1, null);
    }

    public LogDate(long millis) {
        String date = dateFormat.format(Long.valueOf(millis));
        Intrinsics.checkNotNullExpressionValue(date, "dateFormat.format(millis)");
        this.date = date;
        // date keeps the formatted day, while time holds that day's start. For example, 10:30
        // GMT+9 gives a time of 00:00 GMT+9 on the same day.
        this.time = getDateMillis(millis);
    }

    /**
     * 밀리초가 입력되지 않는다면, 현재 시간으로 설정됨
     */
    public LogDate(long millis, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? System.currentTimeMillis() : millis);
    }

    /**
     * 문자열로 LogDate 를 생성
     *
     * @param str 문자열. yyyy-MM-dd 포맷에 맞지 않다면, 유효하지 않은 LogDate 가 됨
     */
    public LogDate(@NotNull final String str) {
        this(parseMillis(str));
    }

    @NotNull
    public final String getDate() {
        return date;
    }

    public final long getTime() {
        return time;
    }

    /**
     * 해당 밀리초에서 날짜 부분만 남긴 0시 0분 0초의 밀리초로 변경
     *
     * @param millis 이 값에서 날짜 부분만 가져와서
     * @return 0시 0분 0초 상태의 밀리초
     */
    private long getDateMillis(long millis) {
        // The formatter's own calendar is used so that truncation happens in GMT+9. Fields 11 to
        // 14 are hour of day, minute, second and millisecond.
        Calendar cal = dateFormat.getCalendar();
        Intrinsics.checkNotNullExpressionValue(cal, "cal");
        cal.setTimeInMillis(millis);
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        return cal.getTimeInMillis();
    }

    // 문자열로 날짜를 바꾸면서, 에러가 발생할 경우에는
    // 0 을 보내도록 하고, isValid 에서 0과 비교하여
    // 유효 여부를 결정
    public final boolean isValid() {
        // A failed parse gives millis 0, which is 09:00 GMT+9. Its day start is -32,400,000, so it
        // fails this check.
        return time > 0;
    }

    @Override
    @NotNull
    public String toString() {
        return date;
    }

    /**
     * 오래된 로그를 전송하지 않기 위해서 사용
     *
     * @param currDate 기준 날짜
     * @return 기준 날짜가 로그 날짜로부터 8일이 지나지 않았다면 true
     */
    public static boolean isAvailableDate$default(LogDate logDate, long currDate, int i, Object obj) {
        if ((i & 1) != 0) {
            currDate = System.currentTimeMillis();
        }
        return logDate.isAvailableDate(currDate);
    }

    /**
     * @param currDate 기준 날짜
     * @return 기준 날짜가 로그 날짜로부터 8일이 지나지 않았다면 true
     */
    public final boolean isAvailableDate(long currDate) {
        // 604,800,000 ms is 7 days and 86,400,000 ms is 1 day. A log therefore stays sendable for
        // 691,200,000 ms after its day start, i.e. eight full days including the log day.
        return currDate < this.time + 604800000L + 86400000L;
    }

    public static boolean isToday$default(LogDate logDate, long currDate, int i, Object obj) {
        if ((i & 1) != 0) {
            currDate = System.currentTimeMillis();
        }
        return logDate.isToday(currDate);
    }

    /**
     * @param currDate 기준 날짜
     * @return 기준 날짜와 날짜부분이 일치한다면 true
     */
    public final boolean isToday(long currDate) {
        // The range is half-open. The exact day start counts as today, but exactly 24 hours later
        // does not.
        return (currDate < (this.time + 86400000L)) && (currDate >= this.time);
    }

    /**
     * 문자열 날짜를 밀리초로 변환
     *
     * @param str 날짜 문자열
     * @return 밀리초. 파싱에 실패한다면, 0
     */
    private static long parseMillis(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        long j = 0;
        try {
            // Text the formatter cannot read throws and leaves the result at 0.
            Date parse = dateFormat.parse(str);
            Intrinsics.checkNotNullExpressionValue(parse, "dateFormat.parse(str)");
            j = parse.getTime();
        } catch (Throwable ignored) {
        }
        return j;
    }

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
