/*
 * Before-hook that forces a boolean system check to the fixed $result. If any argument names a
 * denied package, the real method decides. Otherwise the forced value is used when an argument
 * names an allowed package or when ourZoomNow is true.
 */
package com.calrira.wiz;

public final class FlexFix$hook$1 extends XMH {
    final Boolean $result;
    final String $tag;

    public FlexFix$hook$1(Boolean $result, String $tag) {
        this.$result = $result;
        this.$tag = $tag;
    }

    @Override
    public void beforeHookedMethod(XMP param) {
        try {
            if (FlexFix.INSTANCE.anyDenied(param.args)) {
                return;
            }
            if (!FlexFix.INSTANCE.anyAllowed(param.args)) {
                if (!FlexFix.INSTANCE.ourZoomNow()) {
                    return;
                }
            }
            param.result = this.$result;
            param.returnEarly = true;
            SLog.i("FlexFix: " + this.$tag + " -> " + this.$result);
        } catch (Throwable th) {
        }
    }
}
