/*
 * Click listener that opens tab 8 via MainActivity.navTo, ignoring any failure.
 */
package com.calrira.wiz;

import android.view.View;

/** 点击 → 导航到标签 8。 */
public final class FlyE implements View.OnClickListener {
    @Override public void onClick(View v) {
        try { MainActivity.Companion.navTo(8); }
        catch (Throwable t) {}
    }
}
