package com.kakao.adfit.common.sal;

import java.util.concurrent.Callable;

import kotlin.Unit;
import unnamed.bfm;

@bfm(a = 3, b = {1, 1, 11}, c = {1, 0, 2}, d = "\0\u0010\n\u0002\b\u0004\n\u0002\b\u0004\n\u0002\b\u0004\n\u0002\b\u0005\u0010\0\u001a\u0002H\u0001\"\u0004\b\0\u0010\u0001H\n\u00a2\u0006\u0004\b\u0002\u0010\u0003\u00a8\u0006\u0004", e = {"<anonymous>", "T", "call", "()Ljava/lang/Object;", "com/kakao/adfit/common/sal/ActionLogger$callOnExecutor$1"})
public final class ClearCallable<V> implements Callable {
    final ActionLogger logger;

    @Override
    public final Object call() {
        ActionLogger.storageOf(this.logger).clear();
        return Unit.INSTANCE;
    }

    public ClearCallable(ActionLogger logger) {
        this.logger = logger;
    }
}
