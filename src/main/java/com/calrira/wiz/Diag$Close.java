/*
 * Click listener that removes the given overlay view from its parent, so a tap closes the
 * diagnostic card.
 */
package com.calrira.wiz;

import android.view.View;
import android.view.ViewGroup;

/** 点击后把整个弹层从父布局移除 */
public final class Diag$Close implements View.OnClickListener {

    private final View overlay;

    public Diag$Close(View overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        // An overlay with no parent makes this call throw, and the error is ignored.
        try {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        } catch (Throwable ignored) {}
    }
}
