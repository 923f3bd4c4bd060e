/*
 * Click handler that always navigates to page 4 through MainActivity's navTo.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$V implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;

    public MA$V() {
        super();
    }

    public void onClick(View v) {
        MainActivity.Companion.navTo(4);
    }
}
