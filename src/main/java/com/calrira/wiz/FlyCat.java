/*
 * A full-screen touch catcher. For 500 ms after FlyH.shownAt it ignores touches. After that it
 * reports a press point to FlyH on ACTION_DOWN, and a release plus a tap at the lift point on
 * ACTION_UP. Any other action only sends a release. The Back key closes through FlyH. Every touch
 * is consumed, so nothing beneath receives it.
 */
package com.calrira.wiz;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 置顶透明的触摸捕获 View:
 * 触摸事件在这里捕获 (ACTION_DOWN 记按下点 / ACTION_UP 判定轻点), 返回键关闭。
 */
public final class FlyCat extends View {
    private static final long GRACE_MS = 500L;   // 显示后的防误触宽限
    public static final Companion Companion = new Companion();

    public FlyCat(Context context) {
        super(context);
        setWillNotDraw(false);
        // Focus in touch mode lets the view receive key events such as Back.
        setFocusable(true); setFocusableInTouchMode(true);
    }

    @Override public boolean onTouchEvent(android.view.MotionEvent event) {
        int a;
        try {
            a = event.getActionMasked();
        } catch (Throwable ignored) { return true; }
        // Touches inside the guard window are consumed but dropped; for example, shownAt=1000 and
        // now=1400 means the touch is ignored.
        if (SystemClock.uptimeMillis() - FlyH.shownAt < GRACE_MS) return true;
        if (a == android.view.MotionEvent.ACTION_DOWN) {
            FlyH.Companion.pressDown(event.getRawX(), event.getRawY());
        } else if (a == android.view.MotionEvent.ACTION_UP) {
            FlyH.Companion.pressUp();
            FlyH.Companion.tap(event.getRawX(), event.getRawY());
        } else FlyH.Companion.pressUp();
        return true;
    }

    /**
     * 返回键 = 关闭并消费; 其它按键交给父类。
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
            FlyH.Companion.close();
        } catch (Throwable t) { /* 吞异常 */ }
        return true;
    }

    public static final class Companion {
        private Companion() {}
    }
}
