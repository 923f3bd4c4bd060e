/*
 * Runs before each startZoomWindow call: it logs the intent's component and extras count, refuses
 * the call when the target package is one Hooks reports as just closed, and otherwise logs two
 * more arguments and passes the first to Sug.noteChat.
 */
package com.calrira.wiz;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/** startZoomWindow 的钩子：目标包刚被关闭时拒绝本次调用。 */
public final class Zoom$H extends XMH {
    @Override
    public void beforeHookedMethod(XMP c) {
        Object[] args;
        try {
            // Reading args is guarded, and any failure leaves the call untouched.
            args = c.args;
        } catch (Throwable t) {
            return;
        }
        // args[2] and args[3] are read below, so fewer than four arguments skip the whole hook.
        if (args.length < 4) return;
        Object result2 = args[0];
        if (result2 instanceof Intent) {
            Intent intent = (Intent) result2;
            Bundle extras = intent.getExtras();
            ComponentName comp = intent.getComponent();

            Object keys;
            if (extras == null) {
                keys = "none";
            } else {
                // Only the number of extras is logged, not their keys or values; for example, an
                // intent with three extras logs 3.
                keys = extras.keySet().size();
            }

            SLog.v("Zoom: intent comp=" + comp + " extras=" + keys);

            String pkg = intent.getPackage();
            // An explicit package takes priority; the component's package is used only when none
            // is set, and an intent with neither skips the cooling check.
            if (pkg == null && intent.getComponent() != null) {
                ComponentName componentName = intent.getComponent();
                pkg = componentName.getPackageName();
            }

            if (pkg != null && Hooks.Companion.closeCoolingPkg(pkg)) {
                SLog.i("Zoom: 包刚被关闭 → 拒绝 startZoomWindow（防拉回）pkg=".concat(pkg));
                // Sets 2 as the call's result and returns, so the logging and noteChat below do
                // not run for a refused call.
                c.setResult(2);
                return;
            }
        } else {
            SLog.v("Zoom: intent type=" + (result2 == null ? "null" : result2.getClass().getName()));
        }
        SLog.v("Zoom: call=" + args[3]);
        SLog.v("Zoom: user=" + args[2]);
        // Called for every non-refused call, even when args[0] is null or not an Intent.
        Sug.Companion.noteChat(result2);
    }
}
