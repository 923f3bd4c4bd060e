/*
 * Keeps one composable lambda that renders FanPreviewCard. It is created once through
 * ComposableLambdaKt.composableLambdaInstance with key 2108053554 and handed out by a getter on
 * INSTANCE.
 */
package com.calrira.wiz;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$PagesKt {

    public static final ComposableSingletons$PagesKt INSTANCE = new ComposableSingletons$PagesKt();

    /**
     * The key given here is the same number that appears in the getter name,
     * getLambda$2108053554$app.
     */
    private static Function2 lambda$2108053554 = ComposableLambdaKt.composableLambdaInstance(2108053554, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> lambda_2108053554$lambda$0((Composer) composer, (Integer) changed));

    /**
     * FanPreviewCard is emitted with 0 unless shouldExecute returns false. For example, changed 2
     * makes changed & 3 equal 2, so the first argument is false.
     */
    private static Unit lambda_2108053554$lambda$0(Composer composer, int changed) {
        Composer composerImpl = (Composer) composer;
        if (!composerImpl.shouldExecute((changed & 3) != 2, changed & 1)) {
            composerImpl.skipToGroupEnd();
        } else {
            PagesKt.FanPreviewCard(composer, 0);
        }
        return Unit.INSTANCE;
    }

    /**
     * Each call returns the same instance, because the field is only assigned when the class
     * loads.
     */
    public final Function2 getLambda$2108053554$app() {
        return lambda$2108053554;
    }
}
