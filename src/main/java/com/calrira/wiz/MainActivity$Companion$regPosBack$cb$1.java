/*
 * Back-invoked callback that closes the position editor through MainActivity when the system sends
 * a back action to it.
 */
package com.calrira.wiz;

import android.window.OnBackInvokedCallback;

public final class MainActivity$Companion$regPosBack$cb$1 implements OnBackInvokedCallback {
    public MainActivity$Companion$regPosBack$cb$1() {
        super();
    }

    public void onBackInvoked() {
        MainActivity.Companion.closePosEditor();
    }
}
