/*
 * Position-editor button handler with one instance per button. The code given at construction
 * picks which MainActivity position action a click runs.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$PB implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;
    private final int what;

    public MA$PB(int what) {
        super();
        this.what = what;
    }

    public void onClick(View v) {
        int i;
        try {
            i = this.what;
        } catch (Throwable unused) {
            return;
        }
        // 0 opens, 1 saves, 2 resets, 4 switches direction, anything else closes the position editor.
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 4) {
                        MainActivity.Companion.closePosEditor();
                    } else {
                        MainActivity.Companion.switchPosDir();
                    }
                } else {
                    MainActivity.Companion.resetPos();
                }
            } else {
                MainActivity.Companion.savePos();
            }
        } else {
            MainActivity.Companion.openPosEditor();
        }
    }
}
