/*
 * On click, registers a diagnostics broadcast receiver on the view's context the first time
 * through, then shows the diagnostics overlay for the clicked view.
 */
package com.calrira.wiz;

import android.content.IntentFilter;
import android.view.View;

public final class DiagOverlayClickListener implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;

    public DiagOverlayClickListener() {
        super();
    }

    public void onClick(View v) {
        try {
            // Register the diagnostics receiver only once.
            if (!MainActivity.diagRx) {
                android.content.Context cx = v.getContext();
                cx.registerReceiver(new Diag$Recv(), new IntentFilter(BuildConfig.APPLICATION_ID + ".DIAG"), 2);
                // The flag is set only after registerReceiver returns. A throwing registration
                // therefore leaves it false, so the next click tries again, and the overlay is
                // skipped that time.
                MainActivity.diagRx = true;
            }
        } catch (Throwable unused) {
            return;
        }
        Diag.Companion.showOverlay(v);
    }
}
