/*
 * After-hook that raises getTasksNumber's result to one more than the configured zoom maximum
 * while that setting is on; a larger real result is kept. Example: maximum 5 and result 3 give 6,
 * and a result that is not an Integer counts as 0.
 */
package com.calrira.wiz;

public final class FlexFix$hookTasksNumber$1 extends XMH {
    @Override
    public void afterHookedMethod(XMP param) {
        try {
            if (Cfg.zoomMaxOn()) {
                int want = Cfg.zoomMax() + 1;
                Object res = param.result;
                int cur = res instanceof Integer ? ((Number) res).intValue() : 0;
                if (cur < want) {
                    param.result = Integer.valueOf(want);
                    SLog.r("XZmax", "getTasksNumber " + cur + " -> " + want, 3000L);
                }
            }
        } catch (Throwable th) {
        }
    }
}
