package com.calrira.wiz;

import unnamed.gw;
import unnamed.jf0;
import unnamed.zm;

/**
 * o1 is cast to zm and o2 is unboxed to int, so a null o2 throws NullPointerException. mode picks
 * icon, subtitle or title rendering.
 */
public final class CouiShellCall implements jf0 {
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
            return CouiShellKt.renderFeatureIcon(feature, callback, (zm) o1, (int) o2);
        }
        if (mode == 1) {
            return CouiShellKt.renderFeatureSubtitle(feature, callback, (zm) o1, (int) o2);
        }
        return CouiShellKt.renderFeatureTitle(feature, callback, (zm) o1, (int) o2);
    }
}
