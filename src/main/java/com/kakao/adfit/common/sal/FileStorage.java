package com.kakao.adfit.common.sal;

import android.content.Context;

import com.kakao.adfit.common.report.ErrorReporter;
import com.kakao.adfit.common.util.Clock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 광고 트래킹 데이터를 영속해서 저장했다가 가져오는 클래스
 *
 */
public final class FileStorage {

    public static final Companion Companion = new Companion(null);

    /**
     * 시그니처. 해당 문자열이 맨첫줄에 없다면, 해독에 실패하고 데이터를 새로 생성함
     */
    private static final String SIGNATURE = "com.kakao.adfit.ads";

    /**
     * 데이터 버전. 버전이 불일치하다면, 해독에 실패하고 데이터를 새로 생성함
     */
    private static final String VERSION = "1.1.0";

    /**
     * 현재 시간을 가져오기 위해서 사용하는 Clock
     */
    private final Clock clock;

    private final File storeFile;

    public FileStorage(@NotNull final Context context, @NotNull final Clock clock) {
        this.clock = clock;
        // The file lives in the app cache directory, so the system may delete it. load then
        // returns a fresh log.
        storeFile = new File(context.getCacheDir(), "adfit.sal");
    }

    /**
     * Clock 이 입력되지 않는다면, 기본 Clock 을 사용
     */
    public FileStorage(Context context, Clock clock, int i, DefaultConstructorMarker marker) {
        // Bit 2 of i marks clock as omitted, and the default Clock is used.
        this(context, (i & 2) != 0 ? Clock.Companion.getDefault() : clock);
    }

    /**
     *
     * @return 파일을 읽고 쓸 권한 여부
     */
    public final boolean hasPermissions() {
        // File.canRead returns false for a file that does not exist, so this is false before the
        // first save.
        return storeFile.canRead() && storeFile.canWrite();
    }

    /**
     * @param log 영속하고자 하는 로그 데이터
     */
    public final void save(@NotNull final DailyLog log) {
        StringBuilder content = new StringBuilder();

        // 보안 시그니처. 이 문자열이 라인 최상단에 없다면, 전체 데이터 를 날려버림.
        content.append(SIGNATURE);
        StringsKt.appendln(content);

        // 데이터 버전. 버전이 서로 다르다면, 해석하지 않고 전부 날려버림.
        content.append(VERSION);
        StringsKt.appendln(content);

        // 날짜.
        content.append(log.getLogDate());
        StringsKt.appendln(content);

        // Layout: line 1 is the signature, line 2 the version, line 3 the yyyy-MM-dd date, then
        // one line per ad unit such as "unit#click=3,view=10,". Ids and values must not contain
        // '#', ',' or '=', or the line is split wrongly on load.
        for (final Map.Entry<String, DailyLog.ActionLog> items : log.getAdUnitMap().entrySet()) {
            final String adUnitId = items.getKey();
            content.append(adUnitId).append("#");
            for (final Map.Entry<String, String> actions : items.getValue().entrySet()) {
                String actionId = actions.getKey();
                String actionCount = actions.getValue();
                content.append(actionId).append("=").append(actionCount).append(",");
            }
            StringsKt.appendln(content);
        }

        // Any failure while opening, writing or closing is swallowed, so the caller gets no signal
        // that the save failed.
        try {
            final File parent = storeFile.getParentFile();
            // mkdirs runs only when the parent is missing, because an existing file already
            // implies its parent exists.
            if (!storeFile.exists() && !parent.exists()) {
                parent.mkdirs();
            }
            Charset charset = Charsets.UTF_8;
            // Opening the stream truncates the file, so each save replaces the whole previous
            // content.
            FileOutputStream fileOutputStream = new FileOutputStream(storeFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter((OutputStream) fileOutputStream, charset);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter, 8192);

            Throwable localThrowable = null;
            try {
                bufferedWriter.write(content.toString());
                Unit unit = Unit.INSTANCE;
            } catch (Throwable e) {
                localThrowable = e;
                throw localThrowable;
            } finally {
                CloseableKt.closeFinally(bufferedWriter, localThrowable);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * 저장 데이터를 불러오는 메소드.
     * 시그니처, 버전, 날짜 중 하나라도 맞지 않는다면,
     * 빈 DailyLog 를 생성해서 반환
     *
     * @return 시그니처, 버전, 날짜에 문제 없다면, 저장된 DailyLog 반환
     */
    @NotNull
    public final DailyLog load() {
        // Stays null when the file is missing or unreadable, which makes parseLines return null.
        List<String> lines = null;

        Throwable localThrowable = null;
        try {
            Charset charset = Charsets.UTF_8;
            FileInputStream fileInputStream = new FileInputStream(storeFile);
            InputStreamReader inputStreamReader = new InputStreamReader((InputStream) fileInputStream, charset);
            BufferedReader bufferedReader = new BufferedReader((Reader) inputStreamReader, 8192);

            Throwable localThrowable1 = null;
            try {
                lines = TextStreamsKt.readLines((Reader) bufferedReader);
                Unit unit = Unit.INSTANCE;
            } catch (Throwable e) {
                localThrowable1 = e;
                throw localThrowable1;
            } finally {
                CloseableKt.closeFinally(bufferedReader, localThrowable1);
            }
        } catch (Throwable e) {
            localThrowable = e;
            localThrowable.printStackTrace();
        }

        // A null result is replaced with an empty log dated now. This covers no file, a bad header
        // or date, and no lines after the header.
        final DailyLog log = parseLines(lines);
        return log != null ? log : new DailyLog(clock.now());
    }

    /**
     * 라인 리스트를 파싱해서 DailyLog 를 반환
     *
     * @param lines 라인 리스트
     * @return DailyLog. (시그니처, 버전, 날짜 중 하나라도 맞지 않는다면, null 반환)
     */
    @Nullable
    public final DailyLog parseLines(@Nullable List<String> lines) {
        // The three header lines alone count as invalid. A log saved with no ad units therefore
        // loads as a fresh log dated now, not with its saved date.
        if (lines == null || lines.size() <= 3 || !Intrinsics.areEqual(lines.get(0), SIGNATURE)
                || !Intrinsics.areEqual(lines.get(1), VERSION)) {
            return null;
        }

        // A date that does not parse becomes a LogDate whose isValid is false.
        LogDate dailyLog = new LogDate(lines.get(2));
        if (!dailyLog.isValid()) {
            return null; // Date can't be parsed.
        }

        DailyLog dailyLogDb = new DailyLog(dailyLog);
        try {
            // The header lines are scanned too. They contain no '#' and are skipped by the size
            // check below.
            for (final String line : lines) {
                final List<String> mains = StringsKt.split((CharSequence) line, new String[]{"#"}, false, 0);
                if (mains.size() <= 1) {
                    continue;
                }
                String adId = mains.get(0);
                // Only the parts before and after the first '#' are read. Anything after a second
                // '#' is dropped.
                String actions = mains.get(1);

                // 광고 아이디와 액션 리스트가 정상적이지 않다면 무시.
                if (StringsKt.isBlank(adId) || StringsKt.isBlank(actions)) {
                    continue;
                }

                // 액션 리스트 ','를 기준으로 액션 로그 리스트를 분류
                final List<String> actionList = StringsKt.split((CharSequence) actions, new String[]{","}, false, 0);
                final DailyLog.ActionLog actionLog = new DailyLog.ActionLog();

                for (final String actionString : actionList) {
                    final List<String> actionCount = StringsKt.split((CharSequence) actionString, new String[]{"="}, false, 0);
                    // 액션명과 카운트가 정상적이지 않다면 무시.
                    if (actionCount.size() <= 1 ||
                            StringsKt.isBlank(actionCount.get(0)) ||
                            StringsKt.isBlank(actionCount.get(1))) {
                        continue;
                    }
                    // A repeated action id on one line keeps its last value.
                    actionLog.put(actionCount.get(0), actionCount.get(1));
                }

                // 카운트가 1개 이상 등록돼 있어야 아이디로 저장
                if (actionLog.size() > 0) {
                    // A repeated ad unit id on a later line replaces the earlier line's actions
                    // entirely.
                    dailyLogDb.getAdUnitMap().put(adId, actionLog);
                }
            }
        } catch (Throwable e) {
            // A failure here is reported, and the units parsed before it are still returned.
            final ErrorReporter errorReporter = ErrorReporter.getInstance();
            errorReporter.report(e);
        }
        return dailyLogDb;
    }

    /**
     * 저장된 파일을 삭제
     */
    public final void clear() {
        if (storeFile.exists()) {
            storeFile.delete();
        }
    }

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
