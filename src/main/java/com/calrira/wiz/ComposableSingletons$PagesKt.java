package com.calrira.wiz;

import unnamed.bg0;
import unnamed.bm;
import unnamed.d32;
import unnamed.jf0;
import unnamed.zm;

public final class ComposableSingletons$PagesKt {

    public static final ComposableSingletons$PagesKt INSTANCE = new ComposableSingletons$PagesKt();

    private static jf0 lambda$2108053554 = new bm(2108053554, false,
            (jf0) (composer, changed) -> lambda_2108053554$lambda$0((zm) composer, (Integer) changed));

    /**
     * FanPreviewCard is emitted with 0 unless O returns false. For example, changed 2 makes
     * changed & 3 equal 2, so the second argument is false.
     */
    private static d32 lambda_2108053554$lambda$0(zm composer, int changed) {
        bg0 composerImpl = (bg0) composer;
        if (!composerImpl.O(changed & 1, (changed & 3) != 2)) {
            composerImpl.R();
        } else {
            PagesKt.FanPreviewCard(composer, 0);
        }
        return d32.a;
    }

    public final jf0 getLambda$2108053554$app() {
        return lambda$2108053554;
    }
}
