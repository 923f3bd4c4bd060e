/*
 * Click handler that sends the user to page 5 through MainActivity's navTo.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$LGX implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;

    public MA$LGX() {
        super();
    }

    public void onClick(View v) {
        MainActivity.Companion.navTo(5);
    }
}
