package com.calrira.wiz;

import android.view.MotionEvent;
import android.view.View;

public final class Sl$G implements View.OnTouchListener {
    public static final int $stable = 0;

    // Records where the row was touched so the popup can open there
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Only the down action (0) is recorded, which comes before the click that reads fx.
            if (event.getActionMasked() == 0) {
                Sl$C.fx = (int) event.getRawX();
            }
        } catch (Throwable unused) {
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }
}
