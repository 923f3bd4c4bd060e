package com.calrira.wiz;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import unnamed.gw;

/**
 * o1 is cast to Composer and o2 is unboxed to int, so a null o2 throws NullPointerException. mode
 * picks icon, subtitle or title rendering.
 */
public final class CouiShellCall implements Function2 {
    public final Feature feature;
    public final gw callback;
    public final int mode;

    public CouiShellCall(Feature feature, gw callback, int mode) {
        this.feature = feature;
        this.callback = callback;
        this.mode = mode;
    }

    // mode 0: renderFeatureIcon; mode 1: renderFeatureSubtitle; 其它: renderFeatureTitle
    @Override
    public final Object invoke(Object o1, Object o2) {
        if (mode == 0) {
            return CouiShellKt.renderFeatureIcon(feature, callback, (Composer) o1, (int) o2);
        }
        if (mode == 1) {
            return CouiShellKt.renderFeatureSubtitle(feature, callback, (Composer) o1, (int) o2);
        }
        return CouiShellKt.renderFeatureTitle(feature, callback, (Composer) o1, (int) o2);
    }
}
