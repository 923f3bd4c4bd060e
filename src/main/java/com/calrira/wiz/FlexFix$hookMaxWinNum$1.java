/*
 * Before-hook on getMaxWinNum that acts only when its first argument is 1; other scenarios,
 * including the -1 fallback, are logged and left alone. It uses the configured maximum when that
 * setting is on, otherwise 12 if ourZoomNow is true.
 */
package com.calrira.wiz;

public final class FlexFix$hookMaxWinNum$1 extends XMH {
    final String $tag;

    public FlexFix$hookMaxWinNum$1(String $tag) {
        this.$tag = $tag;
    }

    @Override
    public void beforeHookedMethod(XMP param) {
        int max;
        try {
            int scenario = param.argInt(0, -1);
            if (scenario != 1) {
                SLog.r("XZmax", "getMaxWinNum scenario=" + scenario + " (未接管)", 5000L);
                return;
            }
            if (Cfg.zoomMaxOn()) {
                max = Cfg.zoomMax();
            } else if (!FlexFix.INSTANCE.ourZoomNow()) {
                return;
            } else {
                max = 12;
            }
            param.result = Integer.valueOf(max);
            param.returnEarly = true;
            SLog.r("XZmax", "FlexibleWindowManagerService." + this.$tag + " -> " + max, 3000L);
        } catch (Throwable th) {
        }
    }
}
