/*
 * Back-invoked callback that runs MainActivity's backAnim when the system sends a back action to
 * it.
 */
package com.calrira.wiz;

import android.window.OnBackInvokedCallback;

public final class MA$B implements OnBackInvokedCallback {
    public static final /* synthetic */ int $stable = 0;

    public MA$B() {
        super();
    }

    public void onBackInvoked() {
        MainActivity.Companion.backAnim();
    }
}
