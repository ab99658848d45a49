package com.kakao.adfit.common.sal;

import android.content.Context;

import com.kakao.adfit.common.report.ErrorReporter;
import com.kakao.adfit.common.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import unnamed.bfm;
import unnamed.bw;
import unnamed.cam;
import unnamed.can;

@bfm(a = 1, b = {1, 1, 11}, c = {1, 0, 2}, d = "\0D\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\t\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0006\u0018\0 \u001f2\u00020\u0001:\u0001\u001fB\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J.\u0010\r\u001a\u0004\u0018\u0001H\u000e\"\u0004\b\0\u0010\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\u000e\b\u0004\u0010\u0011\u001a\b\u0012\u0004\u0012\u0002H\u000e0\u0012H\u0082\b\u00a2\u0006\u0002\u0010\u0013J\r\u0010\u0014\u001a\u00020\u0015H\u0001\u00a2\u0006\u0002\b\u0016J\u001d\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u001b\u001a\u00020\u001aH\u0001\u00a2\u0006\u0002\b\u001cJ\u0016\u0010\u001d\u001a\u00020\u00152\u0006\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u001b\u001a\u00020\u001aJ\u0019\u0010\u001e\u001a\u00020\u00152\u000e\b\u0004\u0010\u0011\u001a\b\u0012\u0004\u0012\u00020\u00150\u0012H\u0082\bR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001b\u0010\u0007\u001a\u00020\b8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000b\u0010\f\u001a\u0004\b\t\u0010\n\u00a8\u0006 ", e = {
        "Lcom/kakao/adfit/common/sal/ActionLogger;", "",
        "context",
        "Landroid/content/Context;",
        "(Landroid/content/Context;)V",
        "executor",
        "Ljava/util/concurrent/ThreadPoolExecutor;",
        "storage",
        "Lcom/kakao/adfit/common/sal/Storage;",
        "getStorage",
        "()Lcom/kakao/adfit/common/sal/Storage;",
        "storage$delegate",
        "Lkotlin/Lazy;",
        "callOnExecutor",
        "T",
        "timeout",
        "",
        "block",
        "Lkotlin/Function0;",
        "(JLkotlin/jvm/functions/Function0;)Ljava/lang/Object;",
        "clear",
        "",
        "clear$ads_base_externRelease",
        "getInt",
        "",
        "adUnitId",
        "",
        "actionId",
        "getInt$ads_base_externRelease",
        "inc",
        "runOnExecutor",
        "Companion",
        "ads-base_externRelease"})
public final class ActionLogger {
    private final ThreadPoolExecutor executor;
    private final Lazy storage;
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActionLogger.class), "storage",
            "getStorage()Lcom/kakao/adfit/common/sal/Storage;"))};
    @cam
    public static final String SR001 = "SR001";
    @cam
    public static final String SR002 = "SR002";
    @cam
    public static final String SR003 = "SR003";
    @cam
    public static final String SR004 = "SR004";
    @cam
    public static final String SR005 = "SR005";
    @cam
    public static final String AR001 = "AR001";
    @cam
    public static final String AR002 = "AR002";
    @cam
    public static final String AR003 = "AR003";
    @cam
    public static final String AR004 = "AR004";
    @cam
    public static final String AC001 = "AC001";
    @cam
    public static final String AC002 = "AC002";
    @cam
    public static final String AP001 = "AP001";
    @cam
    public static final String AP002 = "AP002";
    @cam
    public static final String AP003 = "AP003";
    @cam
    public static final String AP004 = "AP004";
    private static volatile ActionLogger instance;
    public static final ActionLogger.Companion Companion = new ActionLogger.Companion();

    private final Storage getStorage() {
        Lazy lazy = this.storage;
        KProperty property = delegatedProperties[0];
        return (Storage) lazy.getValue();
    }

    @bw
    public final void clear() {
        // No-op.
    }

    @bw
    public final int getInt(@cam String adUnitId, @cam String actionId) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(actionId, "actionId");
        // Not supported; always -1.
        return -1;
    }

    private final void runOnExecutor(final Function0<Unit> block) {
        try {
            this.executor.execute((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    try {
                        block.invoke();
                    } catch (Throwable e) {
                        ErrorReporter.getInstance().report(e);
                    }

                }
            }));
        } catch (Throwable ignored) {
        }

    }

    private final <T> T callOnExecutor(long timeout, final Function0<? extends T> block) throws InterruptedException, ExecutionException, TimeoutException {
        Object result = this.executor.submit((Callable) (new Callable() {
            @Override
            public final T call() {
                return (T) block.invoke();
            }
        })).get(timeout, TimeUnit.MILLISECONDS);
        return (T) result;
    }

    public final void inc(@cam final String adUnitId, @cam final String actionId) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(actionId, "actionId");
        try {
            this.executor.execute((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    try {
                        ActionLogger.storageOf(ActionLogger.this).inc(adUnitId, actionId);
                        Logger.debug(adUnitId + ", " + actionId + " inc");
                    } catch (Throwable e) {
                        ErrorReporter.getInstance().report(e);
                    }

                }
            }));
        } catch (Throwable ignored) {
        }
    }

    private ActionLogger(final Context context) {
        this.executor = new ThreadPoolExecutor(0, 1, 20L, TimeUnit.SECONDS, (BlockingQueue) (new LinkedBlockingQueue()));
        this.storage = LazyKt.lazy((Function0) (new Function0<Storage>() {
            @Override
            public Storage invoke() {
                return new ActionLogStorage(context, null, 2);
            }
        }));
    }

    @can
    public static final ActionLogger getInstance() {
        return instance;
    }

    public static final void setInstance(@can ActionLogger logger) {
        instance = logger;
    }

    @cam
    public static final Storage storageOf(@cam ActionLogger logger) {
        return logger.getStorage();
    }

    @cam
    public static final ThreadPoolExecutor executorOf(@cam ActionLogger logger) {
        return logger.executor;
    }

    @bfm(a = 1, b = {1, 1, 11}, c = {1, 0, 2}, d = "\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u000f\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0015\u001a\u00020\u00142\u0006\u0010\u0016\u001a\u00020\u0017R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0010\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0011\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0012\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u0014\u0010\u0013\u001a\u0004\u0018\u00010\u00148\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0018", e = {
            "Lcom/kakao/adfit/common/sal/ActionLogger$Companion;", "", "()V", "AC001", "", "AC002", "AP001", "AP002", "AP003", "AP004", "AR001", "AR002", "AR003", "AR004", "SR001", "SR002", "SR003", "SR004", "SR005", "instance", "Lcom/kakao/adfit/common/sal/ActionLogger;", "getInstance", "context", "Landroid/content/Context;", "ads-base_externRelease"})
    public static final class Companion {
        @cam
        public final ActionLogger getInstance(@cam Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            ActionLogger logger = ActionLogger.getInstance();
            if (logger != null) {
                return logger;
            } else {
                synchronized (this) {
                    if (ActionLogger.getInstance() == null) {
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                        ActionLogger.setInstance(new ActionLogger(applicationContext));
                    }

                    logger = ActionLogger.getInstance();
                    if (logger == null) {
                        Intrinsics.throwNpe();
                    }
                }

                return logger;
            }
        }

        private Companion() {
        }
    }
}
