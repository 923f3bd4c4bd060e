package com.calrira.wiz;

import unnamed.bg0;
import unnamed.bm;
import unnamed.d32;
import unnamed.jf0;
import unnamed.lf0;
import unnamed.u71;
import unnamed.zm;

public final class ComposableSingletons$CouiShellKt {

    public static final ComposableSingletons$CouiShellKt INSTANCE = new ComposableSingletons$CouiShellKt();

    /**
     * The number passed to bm matches its getter's suffix: key 352015419 is returned by
     * getLambda$352015419$app.
     */
    private static lf0 routedPageLambda = new bm(352015419, false,
            (lf0) (scope, page, composer, changed) -> routedPageLambda$lambda$0((u71) scope, (Integer) page,
                    (zm) composer, (Integer) changed));

    private static jf0 shellTabBar1Lambda = new bm(104794120, false,
            (jf0) (composer, changed) -> shellTabBar1Lambda$lambda$1((zm) composer, (Integer) changed));

    /**
     * A negative key keeps its digits in the getter name, with the minus sign written as an
     * underscore: -208791087 is returned by getLambda$_208791087$app.
     */
    private static jf0 shellTabBar0Lambda = new bm(-208791087, false,
            (jf0) (composer, changed) -> shellTabBar0Lambda$lambda$2((zm) composer, (Integer) changed));

    private static jf0 shellTabBar2Lambda = new bm(1428240415, false,
            (jf0) (composer, changed) -> shellTabBar2Lambda$lambda$3((zm) composer, (Integer) changed));

    // 按页码切换显示的页面：0 = 功能目录，1 = 首页，其余 = 日志
    private static d32 routedPageLambda$lambda$0(u71 scope, int page, zm composer, int changed) {
        // Bits 16 and 32 are filled in from d(page) only when the caller left both clear (mask 48
        // = 32 + 16). When d(page) is true, 32 is added; otherwise 16.
        if ((changed & 48) == 0) {
            changed |= ((bg0) composer).d(page) ? 32 : 16;
        }
        bg0 composerImpl = (bg0) composer;
        // The second argument is false only when bits 16 and 128 are set and bit 1 is clear (145 =
        // 128 + 16 + 1). For example, changed 144 gives false. R() then runs and no page is
        // emitted.
        if (!composerImpl.O(changed & 1, (changed & 145) != 144)) {
            composerImpl.R();
        } else if (page == 0) {
            composerImpl.X(-1015596435);
            CouiShellKt.FeatureDirectory(composer, 0);
            composerImpl.p(false);
        } else if (page != 1) {
            composerImpl.X(-1015593532);
            CouiShellKt.LogPage(composer, 0);
            composerImpl.p(false);
        } else {
            composerImpl.X(-1015594907);
            CouiShellKt.HomePage(composer, 0);
            composerImpl.p(false);
        }
        return d32.a;
    }

    private static d32 shellTabBar0Lambda$lambda$2(zm composer, int changed) {
        bg0 composerImpl = (bg0) composer;
        if (!composerImpl.O(changed & 1, (changed & 3) != 2)) {
            composerImpl.R();
        } else {
            // The three tab-bar lambdas differ only in the index they pass: 0, 1 or 2.
            CouiShellKt.ShellTabBar(0, composer, 6);
        }
        return d32.a;
    }

    private static d32 shellTabBar1Lambda$lambda$1(zm composer, int changed) {
        bg0 composerImpl = (bg0) composer;
        if (!composerImpl.O(changed & 1, (changed & 3) != 2)) {
            composerImpl.R();
        } else {
            CouiShellKt.ShellTabBar(1, composer, 6);
        }
        return d32.a;
    }

    private static d32 shellTabBar2Lambda$lambda$3(zm composer, int changed) {
        bg0 composerImpl = (bg0) composer;
        if (!composerImpl.O(changed & 1, (changed & 3) != 2)) {
            composerImpl.R();
        } else {
            CouiShellKt.ShellTabBar(2, composer, 6);
        }
        return d32.a;
    }

    public final jf0 getLambda$_208791087$app() {
        return shellTabBar0Lambda;
    }

    public final jf0 getLambda$104794120$app() {
        return shellTabBar1Lambda;
    }

    public final jf0 getLambda$1428240415$app() {
        return shellTabBar2Lambda;
    }

    public final lf0 getLambda$352015419$app() {
        return routedPageLambda;
    }
}
