package com.calrira.wiz;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$CouiUiKt {

    public static final ComposableSingletons$CouiUiKt INSTANCE = new ComposableSingletons$CouiUiKt();

    /**
     * None of these three lambdas emits content. Each only runs the shouldExecute check and calls
     * skipToGroupEnd() when it returns false.
     */
    private static Function3 lambda$800495639 = new ComposableLambdaImpl(800495639, false,
            (Function3) (scope, composer, changed) -> lambda_800495639$lambda$0((RowScope) scope, (Composer) composer,
                    (Integer) changed));

    private static Function2 lambda$2092306356 = new ComposableLambdaImpl(2092306356, false,
            (Function2) (composer, changed) -> lambda_2092306356$lambda$0((Composer) composer, (Integer) changed));

    private static Function2 lambda$1934382376 = new ComposableLambdaImpl(1934382376, false,
            (Function2) (composer, changed) -> lambda_1934382376$lambda$0((Composer) composer, (Integer) changed));

    private static Unit lambda_800495639$lambda$0(RowScope scope, Composer composer, int changed) {
        Composer composerImpl = (Composer) composer;
        // This lambda takes a scope, so it checks mask 17 (bits 1 and 16). The first argument is
        // false only when changed & 17 is 16.
        if (!composerImpl.shouldExecute((changed & 17) != 16, changed & 1)) {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static Unit lambda_2092306356$lambda$0(Composer composer, int changed) {
        Composer composerImpl = (Composer) composer;
        // With mask 3, the first argument is false only when changed & 3 is 2, for example
        // changed 2.
        if (!composerImpl.shouldExecute((changed & 3) != 2, changed & 1)) {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static Unit lambda_1934382376$lambda$0(Composer composer, int changed) {
        Composer composerImpl = (Composer) composer;
        if (!composerImpl.shouldExecute((changed & 3) != 2, changed & 1)) {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function2<Composer, Integer, Unit> getLambda$1934382376$app() {
        return lambda$1934382376;
    }

    public final Function2<Composer, Integer, Unit> getLambda$2092306356$app() {
        return lambda$2092306356;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda$800495639$app() {
        return lambda$800495639;
    }
}
