/*
 * Click handler that navigates to page 1 through MainActivity's navTo, letting any exception
 * propagate.
 */
package com.calrira.wiz;

import android.view.View;

public final class NavPage1ClickListener implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;

    public NavPage1ClickListener() {
        super();
    }

    public void onClick(View v) {
        MainActivity.Companion.navTo(1);
    }
}
