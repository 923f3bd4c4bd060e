/*
 * Click handler that navigates to the page number fixed at construction through navTo, ignoring
 * any exception it throws.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$PH implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;
    private final int page;

    public MA$PH(int page) {
        super();
        this.page = page;
    }

    public void onClick(View v) {
        try {
            MainActivity.Companion.navTo(this.page);
        } catch (Throwable unused) {
        }
    }
}
