/*
 * Click handler that opens the music picker on the clicked view's context, falling back to the
 * shared Cfg context. It does not open the picker when that context is a finishing activity.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class MA$MC implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 8;
    private final Dialog dialog;

    public MA$MC(Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(View v) {
        Context ctx;
        try {
            ctx = v.getContext();
            if (ctx == null) {
                ctx = Cfg.ctx;
            }
            if (ctx == null) {
                return;
            }
        } catch (Throwable unused) {
            return;
        }
        // If the finishing check itself throws, the error is ignored and the picker still opens.
        // Only a missing context or a finishing activity stops it.
        try {
            if (ctx instanceof Activity) {
                if (((Activity) ctx).isFinishing()) {
                    return;
                }
            }
        } catch (Throwable unused) {
        }
        MusPick.Companion.show(ctx);
    }
}
