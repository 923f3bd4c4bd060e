/*
 * Maps vertical touch positions on an index strip to a row clamped to 0..27, offset by base. It
 * looks up that row's letter and moves the page to it. A touch that repeats the previous row is
 * skipped.
 */
package com.calrira.wiz;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Touch on the letter index; down jumps via PinIdx.goQ, moves follow via PinIdx.go. */
public final class PinSl implements View.OnTouchListener {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final int base;
    private final View page;
    /**
     * Because last is static, it is shared by every instance, so repeats are suppressed across
     * strips until an up or cancel resets it.
     */
    private static int last = -1;
    public PinSl(View page, int base) {
        this.page = page;
        this.base = base;
    }

    @Override public boolean onTouch(View v, MotionEvent e) {
        int ph = e.getActionMasked();
        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL. Both clear last so that the next touch
        // always fires.
        if (ph == 1 || ph == 3) { last = -1; return false; }
        // Each full view height of finger travel shifts one row.
        int h = v.getHeight();
        int y = (int) e.getY();
        // floor division, so positions above the view map to negative rows
        int raw = h > 0 ? (y >= 0 ? y / h : -((-y + h - 1) / h)) : 0;
        // Example: h=40 and y=-10 give raw -1, and with base 5 the row is 4.
        raw = base + raw;
        if (raw < 0) raw = 0;
        if (raw > 27) raw = 27;
        if (raw == last) return false;
        last = raw;
        String l = PinUI.Companion_2.letterAt(raw);
        SLog.i("slide idx=" + raw + " letter=" + l);
        if (ph == 0) PinIdx.Companion.goQ(page, l); else PinIdx.Companion.go(page, l);
        // Every path returns false, leaving the event unconsumed.
        return false;
    }
}
