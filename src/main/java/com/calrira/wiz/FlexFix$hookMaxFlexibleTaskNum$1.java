/*
 * Before-hook that, while the zoom maximum setting is on, replaces getMaxFlexibleTaskNum's result
 * with the configured maximum; while the setting is off, the call is left alone.
 */
package com.calrira.wiz;

public final class FlexFix$hookMaxFlexibleTaskNum$1 extends XMH {
    @Override
    public void beforeHookedMethod(XMP param) {
        try {
            if (Cfg.zoomMaxOn()) {
                int max = Cfg.zoomMax();
                SLog.r("XZmax", "getMaxFlexibleTaskNum -> " + max, 3000L);
                param.result = Integer.valueOf(max);
                param.returnEarly = true;
            }
        } catch (Throwable th) {
        }
    }
}
