/*
 * Toggles Pins.appMgr on each click, then rebuilds through Pins.Companion.build.
 */
package com.calrira.wiz;

import android.view.View;

public final class PinMgr implements View.OnClickListener {
    @Override public void onClick(View v) { try { Pins.appMgr = !Pins.appMgr; } catch (Throwable t) { return; } Pins.Companion.build(); }
}
