/*
 * Holds four composable lambdas as static singletons, each wrapped in a ComposableLambdaImpl with
 * a fixed key and handed out by a getter on INSTANCE. The four-argument lambda is pager page
 * content: it shows FeatureDirectory for page 0, HomePage for page 1 and LogPage for any other
 * index, each inside its own replace group. The three two-argument lambdas each render ShellTabBar
 * with a fixed index of 0, 1 or 2. Every lambda first asks the composer through shouldExecute, and
 * calls skipToGroupEnd instead of emitting when the answer is false.
 */
package com.calrira.wiz;

import androidx.compose.foundation.pager.PagerScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class ComposableSingletons$CouiShellKt {

    public static final ComposableSingletons$CouiShellKt INSTANCE = new ComposableSingletons$CouiShellKt();

    /**
     * The number passed to ComposableLambdaImpl matches its getter's suffix: key 352015419 is
     * returned by getLambda$352015419$app.
     */
    private static Function4 routedPageLambda = new ComposableLambdaImpl(352015419, false,
            (Function4) (scope, page, composer, changed) -> routedPageLambda$lambda$0((PagerScope) scope, (Integer) page,
                    (Composer) composer, (Integer) changed));

    /**
     * Renders the tab bar with index 1 under key 104794120, returned by getLambda$104794120$app.
     */
    private static Function2 shellTabBar1Lambda = new ComposableLambdaImpl(104794120, false,
            (Function2) (composer, changed) -> shellTabBar1Lambda$lambda$1((Composer) composer, (Integer) changed));

    /**
     * A negative key appears in its getter name with an underscore: -208791087 is returned by
     * getLambda$_208791087$app.
     */
    private static Function2 shellTabBar0Lambda = new ComposableLambdaImpl(-208791087, false,
            (Function2) (composer, changed) -> shellTabBar0Lambda$lambda$2((Composer) composer, (Integer) changed));

    private static Function2 shellTabBar2Lambda = new ComposableLambdaImpl(1428240415, false,
            (Function2) (composer, changed) -> shellTabBar2Lambda$lambda$3((Composer) composer, (Integer) changed));

    // 按页码切换显示的页面：0 = 功能目录，1 = 首页，其余 = 日志
    private static Unit routedPageLambda$lambda$0(PagerScope scope, int page, Composer composer, int changed) {
        // Bits 16 and 32 are filled in from changed(page) only when the caller left both clear
        // (mask 48 = 32 + 16). When changed(page) is true, 32 is added; otherwise 16.
        if ((changed & 48) == 0) {
            changed |= ((Composer) composer).changed(page) ? 32 : 16;
        }
        Composer composerImpl = (Composer) composer;
        // The first argument is false only when bits 16 and 128 are set and bit 1 is clear (145 =
        // 128 + 16 + 1). For example, changed 144 gives false. skipToGroupEnd() then runs and no
        // page is emitted.
        if (!composerImpl.shouldExecute((changed & 145) != 144, changed & 1)) {
            composerImpl.skipToGroupEnd();
        } else if (page == 0) {
            // Each page gets its own replace-group key, so switching the index replaces the group
            // rather than reusing the previous page's slot.
            composerImpl.startReplaceGroup(-1015596435);
            CouiShellKt.FeatureDirectory(composer, 0);
            composerImpl.endReplaceGroup();
        } else if (page != 1) {
            composerImpl.startReplaceGroup(-1015593532);
            CouiShellKt.LogPage(composer, 0);
            composerImpl.endReplaceGroup();
        } else {
            // Only page 1 reaches this branch.
            composerImpl.startReplaceGroup(-1015594907);
            CouiShellKt.HomePage(composer, 0);
            composerImpl.endReplaceGroup();
        }
        return Unit.INSTANCE;
    }

    private static Unit shellTabBar0Lambda$lambda$2(Composer composer, int changed) {
        Composer composerImpl = (Composer) composer;
        // With changed 0, 1 or 3 the first argument is true. With changed 2 it is false.
        if (!composerImpl.shouldExecute((changed & 3) != 2, changed & 1)) {
            composerImpl.skipToGroupEnd();
        } else {
            // The three tab-bar lambdas differ only in the index they pass (0, 1 or 2). All three
            // pass the same flags value, 6.
            CouiShellKt.ShellTabBar(0, composer, 6);
        }
        return Unit.INSTANCE;
    }

    private static Unit shellTabBar1Lambda$lambda$1(Composer composer, int changed) {
        Composer composerImpl = (Composer) composer;
        if (!composerImpl.shouldExecute((changed & 3) != 2, changed & 1)) {
            composerImpl.skipToGroupEnd();
        } else {
            CouiShellKt.ShellTabBar(1, composer, 6);
        }
        return Unit.INSTANCE;
    }

    private static Unit shellTabBar2Lambda$lambda$3(Composer composer, int changed) {
        Composer composerImpl = (Composer) composer;
        if (!composerImpl.shouldExecute((changed & 3) != 2, changed & 1)) {
            composerImpl.skipToGroupEnd();
        } else {
            CouiShellKt.ShellTabBar(2, composer, 6);
        }
        return Unit.INSTANCE;
    }

    public final Function2 getLambda$_208791087$app() {
        return shellTabBar0Lambda;
    }

    public final Function2 getLambda$104794120$app() {
        return shellTabBar1Lambda;
    }

    public final Function2 getLambda$1428240415$app() {
        return shellTabBar2Lambda;
    }

    /**
     * Callers invoke the returned lambda with a PagerScope, the page index, the composer and the
     * changed flags, in that order.
     */
    public final Function4 getLambda$352015419$app() {
        return routedPageLambda;
    }
}
