package com.calrira.wiz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import unnamed.ThunkAction;

public final class Bub$doOnEnd$1 extends AnimatorListenerAdapter {
    final ThunkAction $block;
    public Bub$doOnEnd$1(ThunkAction $block) {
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
