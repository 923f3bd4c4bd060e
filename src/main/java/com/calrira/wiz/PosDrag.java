/*
 * Drags a view around inside its parent by setting its FrameLayout margins so the view stays
 * centred under the finger. The static flag is shared by every instance, so only the first drag
 * event across all of them is logged.
 */
package com.calrira.wiz;

public final class PosDrag implements android.view.View.OnTouchListener {

    public static boolean logged = false;

    public static final Companion Companion = new Companion();

    public PosDrag() {}

    @Override
    public boolean onTouch(android.view.View v, android.view.MotionEvent e) {
        try {
            // Action 2 is MotionEvent.ACTION_MOVE; down and up events still return true so the
            // rest of the gesture keeps arriving here.
            if (e.getActionMasked() != 2) return true;
            int[] loc = new int[2];
            android.view.ViewParent vp = v.getParent();
            // Throws NullPointerException for a detached view, which ends in the catch below.
            vp.getClass();
            ((android.view.View) vp).getLocationOnScreen(loc);
            int left = 0;
            int top = 0;
            // Converts the finger's screen point into parent-relative coordinates, e.g. rawX 300,
            // width 100, parent left 50 gives left 200.
            left = ((int) e.getRawX() - v.getWidth() / 2) - loc[0];
            top = ((int) e.getRawY() - v.getHeight() / 2) - loc[1];
            // Only the left and top edges are clamped.
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            android.view.ViewGroup.LayoutParams lpRaw_ = v.getLayoutParams();
            // With any other layout params the view is not moved and only the params are logged.
            if (lpRaw_ instanceof android.widget.FrameLayout.LayoutParams) {
                android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) lpRaw_;
                lp.leftMargin = left;
                lp.topMargin = top;
                v.setLayoutParams(lp);
                if (!PosDrag.logged) {
                    PosDrag.logged = true;
                    SLog.i((((((("Pos: drag to " + left) + ",") + top) + " parent=") + loc[0]) + ",") + loc[1] + " w/h=" + v.getWidth() + "/" + v.getHeight());
                }
            } else {
                if (!PosDrag.logged) {
                    PosDrag.logged = true;
                    SLog.i(("Pos: drag lp=" + lpRaw_));
                }
            }
            return true;
        } catch (Throwable ex) {
            return true;
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
