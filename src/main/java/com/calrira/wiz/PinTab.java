/*
 * Reads the tab index from the clicked view's tag, stores it in Pins.tab, then restyles the tabs
 * and rebuilds the content through Pins.Companion.
 */
package com.calrira.wiz;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** Tab switch: restyle the tabs, rebuild the tab content and slide it in. */
public final class PinTab implements View.OnClickListener {
    @Override public void onClick(View v) {
        Object o;
        try { o = v.getTag(); } catch (Throwable t) { return; }
        // A view without an Integer tag is ignored, and Pins.tab stays unchanged.
        if (!(o instanceof Integer)) return;
        int prev = Pins.tab;
        int next = (Integer) o;
        Pins.tab = next;
        Context c = v.getContext();
        if (c == null) return;
        Pins.Companion.styleTabs();
        Pins.Companion.buildTab();
        LinearLayout box = Pins.tabBox;
        if (box != null) {
            box.setAlpha(0f);
            // Content enters from the right when moving to a higher index and from the left
            // otherwise, including a re-click of the same tab.
            int dir = next > prev ? 24 : -24;
            box.setTranslationX(Ui.dp(c, dir));
            box.animate().alpha(1f).translationX(0f).setDuration(200L).start();
        }
    }
}
