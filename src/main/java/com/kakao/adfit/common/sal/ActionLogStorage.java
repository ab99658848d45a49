package com.kakao.adfit.common.sal;

import android.content.Context;
import android.os.SystemClock;

import com.kakao.adfit.common.util.Clock;

import kotlin.jvm.internal.Intrinsics;

import unnamed.bfm;
import unnamed.cam;

@bfm(a = 1, b = {1, 1, 11}, c = {1, 0, 2}, d = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0007\b\0\u0018\u00002\u00020\u0001B\u0017\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\b\b\u0002\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\b\u0010\u000b\u001a\u00020\fH\u0016J\u0018\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u0010H\u0016J\b\u0010\u0012\u001a\u00020\bH\u0016J \u0010\u0013\u001a\u00020\f2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00102\u0006\u0010\u0014\u001a\u00020\u000eH\u0016J\u0010\u0010\u0015\u001a\u00020\f2\u0006\u0010\u0016\u001a\u00020\bH\u0016R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\t\u001a\u0004\u0018\u00010\nX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0017", e = {
        "Lcom/kakao/adfit/common/sal/ActionLogStorage;", "Lcom/kakao/adfit/common/sal/AbsStorage;", "context",
        "Landroid/content/Context;", "clock", "Lcom/kakao/adfit/common/util/Clock;",
        "(Landroid/content/Context;Lcom/kakao/adfit/common/util/Clock;)V", "dailyLog", "Lcom/kakao/adfit/common/sal/DailyLog;",
        "fileStorage", "Lcom/kakao/adfit/common/sal/FileStorage;", "clear", "", "getInt",
        "", "adUnitId", "", "actionId", "loadDailyLog", "putInt", "value",
        "saveDailyLog", "log", "ads-base_externRelease"})
public final class ActionLogStorage extends AbsStorage {
    private final Clock clock;
    private final FileStorage fileStorage;
    private DailyLog dailyLog;

    @Override
    @cam
    public DailyLog loadDailyLog() {
        return this.dailyLog;
    }

    @Override
    public void saveDailyLog(@cam DailyLog log) {
        Intrinsics.checkNotNullParameter(log, "log");
        this.dailyLog = log;
        FileStorage storage = this.fileStorage;
        if (storage != null) {
            storage.save(log);
        }
    }

    @Override
    public void putInt(@cam String adUnitId, @cam String actionId, int value) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(actionId, "actionId");
        this.dailyLog.getActionLog(adUnitId).putInt(actionId, value);
        saveDailyLog(this.dailyLog);
    }

    @Override
    public int getInt(@cam String adUnitId, @cam String actionId) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(actionId, "actionId");
        return this.dailyLog.getActionLog(adUnitId).getInt(actionId);
    }

    @Override
    public void clear() {
        FileStorage storage = this.fileStorage;
        if (storage != null) {
            storage.clear();
        }
        this.dailyLog = new DailyLog(this.clock.now());
    }

    public ActionLogStorage(@cam Context context, @cam Clock clock) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clock, "clock");

        this.clock = clock;
        FileStorage fileStorage = new FileStorage(context, clock);
        if (fileStorage.hasPermissions()) {
            this.fileStorage = fileStorage;
            this.dailyLog = fileStorage.load();
        } else {
            // Wait up to three seconds for the file storage to become ready.
            long wait = 3000;
            long endTime = SystemClock.elapsedRealtime() + wait;
            while (!fileStorage.hasPermissions() && SystemClock.elapsedRealtime() < endTime) {
                SystemClock.sleep(100);
            }
            if (fileStorage.hasPermissions()) {
                this.fileStorage = fileStorage;
                this.dailyLog = fileStorage.load();
            } else {
                this.fileStorage = (FileStorage) null;
                this.dailyLog = new DailyLog(clock.now());
            }
        }
    }

    public ActionLogStorage(Context context, Clock clock, int mask) {
        this(context, (mask & 2) != 0 ? Clock.Companion.getDefault() : clock);
    }
}
