/*
 * Click handler that calls navToSug with the page index fixed at construction, swallowing any
 * exception the navigation throws.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$PG implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;
    private final int from;

    public MA$PG(int from) {
        super();
        this.from = from;
    }

    public void onClick(View v) {
        try {
            MainActivity.Companion.navToSug(this.from);
        } catch (Throwable unused) {
        }
    }
}
