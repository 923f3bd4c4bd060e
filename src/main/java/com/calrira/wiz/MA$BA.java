/*
 * Predictive-back callback that passes each stage of a back gesture to MainActivity's animation
 * handlers. The start event and each progress BackEvent go to animStart and animProg, then animEnd
 * runs when the back is committed or animCancel when it is abandoned.
 */
package com.calrira.wiz;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

public final class MA$BA implements OnBackAnimationCallback {
    public static final /* synthetic */ int $stable = 0;

    public MA$BA() {
        super();
    }

    public void onBackStarted(BackEvent be) {
        MainActivity.Companion.animStart(be);
    }

    public void onBackProgressed(BackEvent be) {
        MainActivity.Companion.animProg(be);
    }

    public void onBackInvoked() {
        MainActivity.Companion.animEnd();
    }

    public void onBackCancelled() {
        MainActivity.Companion.animCancel();
    }
}
