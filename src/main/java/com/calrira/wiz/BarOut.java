package com.calrira.wiz;

import android.view.View;
import android.view.WindowManager;

public final class BarOut implements Runnable {
    public static final int $stable = 8;
    private final View view;
    private final WindowManager windowManager;
    public BarOut(WindowManager windowManager, View view) {
        this.windowManager = windowManager;
        this.view = view;
    }
    /**
     * Errors are ignored, so running this for a view that was never added or is already removed
     * does nothing.
     */
    @Override
    public void run() {
        try {
            this.windowManager.removeView(this.view);
        } catch (Throwable th) {
        }
    }
}
