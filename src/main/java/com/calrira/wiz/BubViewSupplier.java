/*
 * Packs a bubble view and a mode into a no-argument function, so either of the bubble window's two
 * view actions can be handed off, run later and its result passed back.
 */
package com.calrira.wiz;

import kotlin.jvm.functions.Function0;

public final class BubViewSupplier implements Function0 {
    public final int mode;
    public final Bub.Win.BubView view;

    public BubViewSupplier(Bub.Win.BubView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    // mode 0: onBubViewAction(view); 其它: onBubViewSecondaryAction(view)
    @Override
    public final Object invoke() {
        if (mode == 0) {
            return Bub.Win.onBubViewAction(view);
        }
        return Bub.Win.onBubViewSecondaryAction(view);
    }
}
