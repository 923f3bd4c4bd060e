/*
 * Runnable that logs the on-screen position of the preview text view. getLocationOnScreen fills
 * loc with x then y, and any error is ignored.
 */
package com.calrira.wiz;

import android.widget.TextView;

public final class MainActivity$Companion$openPosEditor$1 implements Runnable {
    final TextView pv;

    public MainActivity$Companion$openPosEditor$1(TextView pv) {
        this.pv = pv;
    }

    public void run() {
        try {
            int[] loc = new int[2];
            pv.getLocationOnScreen(loc);
            SLog.i("Pos: preview screen=" + loc[0] + "," + loc[1]);
        } catch (Throwable ignored) {
        }
    }
}
