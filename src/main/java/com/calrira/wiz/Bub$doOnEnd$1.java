package com.calrira.wiz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.functions.Function0;

public final class Bub$doOnEnd$1 extends AnimatorListenerAdapter {
    final Function0 $block;
    public Bub$doOnEnd$1(Function0 $block) {
        this.$block = $block;
    }
    /**
     * Animator also calls onAnimationEnd after cancel(), so the block runs on cancel as well.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        $block.invoke();
    }
}
