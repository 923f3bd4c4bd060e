/*
 * Log-level button handler that writes the debug and quiet flags for its fixed level, then calls
 * buildLog.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$LG implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;
    private final int level;

    public MA$LG(int level) {
        super();
        this.level = level;
    }

    public void onClick(View v) {
        int level;
        try {
            level = this.level;
        } catch (Throwable unused) {
            MainActivity.Companion.buildLog();
            return;
        }
        // Level 0 enables debug logging, 2 makes logging quiet, anything else turns both off.
        boolean z = true;
        if (level != 0) {
            z = false;
        }
        // Both keys are written on every click, so switching from level 2 to 0 also clears the
        // quiet flag, and level 1 leaves both false.
        Cfg.save("calrira_dbg", z);
        Cfg.save("calrira_log_quiet", level == 2);
        MainActivity.Companion.buildLog();
    }
}
