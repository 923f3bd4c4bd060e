package com.calrira.wiz;

import unnamed.bg0;
import unnamed.bm;
import unnamed.d32;
import unnamed.ii1;
import unnamed.jf0;
import unnamed.kf0;
import unnamed.zm;

public final class ComposableSingletons$CouiUiKt {

    public static final ComposableSingletons$CouiUiKt INSTANCE = new ComposableSingletons$CouiUiKt();

    /**
     * None of these three lambdas emits content. Each only runs the O check and calls R() when it
     * returns false.
     */
    private static kf0 lambda$800495639 = new bm(800495639, false,
            (kf0) (scope, composer, changed) -> lambda_800495639$lambda$0((ii1) scope, (zm) composer,
                    (Integer) changed));

    private static jf0 lambda$2092306356 = new bm(2092306356, false,
            (jf0) (composer, changed) -> lambda_2092306356$lambda$0((zm) composer, (Integer) changed));

    private static jf0 lambda$1934382376 = new bm(1934382376, false,
            (jf0) (composer, changed) -> lambda_1934382376$lambda$0((zm) composer, (Integer) changed));

    private static d32 lambda_800495639$lambda$0(ii1 scope, zm composer, int changed) {
        bg0 composerImpl = (bg0) composer;
        // This lambda takes a scope, so it checks mask 17 (bits 1 and 16). The second argument is
        // false only when changed & 17 is 16.
        if (!composerImpl.O(changed & 1, (changed & 17) != 16)) {
            composerImpl.R();
        }
        return d32.a;
    }

    private static d32 lambda_2092306356$lambda$0(zm composer, int changed) {
        bg0 composerImpl = (bg0) composer;
        // With mask 3, the second argument is false only when changed & 3 is 2, for example
        // changed 2.
        if (!composerImpl.O(changed & 1, (changed & 3) != 2)) {
            composerImpl.R();
        }
        return d32.a;
    }

    private static d32 lambda_1934382376$lambda$0(zm composer, int changed) {
        bg0 composerImpl = (bg0) composer;
        if (!composerImpl.O(changed & 1, (changed & 3) != 2)) {
            composerImpl.R();
        }
        return d32.a;
    }

    public final jf0 getLambda$1934382376$app() {
        return lambda$1934382376;
    }

    public final jf0 getLambda$2092306356$app() {
        return lambda$2092306356;
    }

    public final kf0 getLambda$800495639$app() {
        return lambda$800495639;
    }
}
