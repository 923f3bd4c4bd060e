/*
 * Click handler that runs MainActivity's companion backAnim on every tap, the same call the MA$B
 * back callback makes.
 */
package com.calrira.wiz;

import android.view.View;

public final class BackAnimClickListener implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;

    public BackAnimClickListener() {
        super();
    }

    public void onClick(View v) {
        MainActivity.Companion.backAnim();
    }
}
