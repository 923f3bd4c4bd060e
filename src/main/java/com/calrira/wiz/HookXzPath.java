/*
 * Logs launch diagnostics before a hooked method runs, only while cross zoom is enabled, in one of
 * two shapes. If any argument's class name ends in ActivityRecord, that record's
 * launchedFromPackage, packageName and intent are read through Rt.get and logged when diagnostics
 * are on, and a call stack is added for cross-package launches. Otherwise the first Intent
 * argument is logged together with callerOf's guess at the caller. Every Throwable is swallowed so
 * the hooked call is never disturbed.
 */
package com.calrira.wiz;

import android.content.ComponentName;
import android.content.Intent;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class HookXzPath extends XMH {
    // Up to 30 caller frames joined with " <- ", or "-" on failure
    private final String stack() {
        Object result;
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            // Drops the first frame and keeps at most 30 of the rest, so a deep stack still yields
            // only 30 names joined with " <- ".
            result = CollectionsKt.joinToString(CollectionsKt.take(ArraysKt.drop(st, 1), 30), " <- ", "", "", -1, "...", o -> frameName((StackTraceElement) o));
        } catch (Throwable t) {
            result = ResultKt.createFailure(t);
        }
        // Result.Failure carries a failed capture, and any such failure is reported as "-".
        return (String) (result instanceof Result.Failure ? "-" : result);
    }

    private static CharSequence frameName(StackTraceElement element) {
        String className = element.getClassName();
        // For class "a.b.Foo" and method "run" this gives "Foo.run"; a class name with no dot is
        // kept whole because it is passed as the default.
        return StringsKt.substringAfterLast(className, '.', className) + "." + element.getMethodName();
    }

    private final String callerOf(XMP param) {
        for (Object a : param.args) {
            if (a instanceof String && StringsKt.contains((CharSequence) a, '.', false)
                    && !((String) a).startsWith(".")) {
                return (String) a;
            }
        }
        return null;
    }

    @Override
    public void beforeHookedMethod(XMP param) {
        try {
            if (!Cfg.crossZoom()) return;
            Object r0 = null;
            for (Object a : param.args) {
                // Matching is by name suffix, so any class whose name ends in ActivityRecord
                // counts, and the first match wins.
                if (a != null && a.getClass().getName().endsWith("ActivityRecord")) {
                    r0 = a;
                    break;
                }
            }
			Object rec = r0;
            if (rec != null) {
                Object launchedObj = Rt.get(rec, "launchedFromPackage");
                String launched = launchedObj instanceof String ? (String) launchedObj : null;
                Object pkgObj = Rt.get(rec, "packageName");
                String pkg = pkgObj instanceof String ? (String) pkgObj : null;
                if (pkg == null) {
                    Object compObj = Rt.get(rec, "mActivityComponent");
                    // When packageName is missing or not a String, the component's string form
                    // stands in as the target in the log.
                    pkg = compObj != null ? compObj.toString() : null;
                }
                Object itObj = Rt.get(rec, "intent");
                Intent it = itObj instanceof Intent ? (Intent) itObj : null;
                // The record branch logs only when diagnostics are on, but it returns at 149 in
                // every case, so the plain Intent scan below never runs once a record is found.
                if (((launched != null && launched.length() != 0) || (pkg != null && pkg.length() != 0)) && CrossZoom.diagOn()) {
                    SLog.r("XZrec", "XZrec: from=" + launched + " -> " + pkg
                            + " act=" + (it != null ? it.getAction() : null)
                            + " dat=" + (it != null ? it.getDataString() : null)
                            + " flags=" + Integer.toHexString(it != null ? it.getFlags() : 0), 700L);
                    // The stack is logged only for a real cross-package launch: "com.a" to "com.b"
                    // logs, "com.a" to "com.a" does not, and neither does any launch from the
                    // launcher or system UI package.
                    if (launched != null && launched.length() != 0 && pkg != null && pkg.length() != 0 && !launched.equals(pkg)
                            && !launched.equals("com.android.launcher") && !launched.equals("com.android.systemui"))
                        SLog.r("XZstk", "XZstk: " + launched + " -> " + pkg + " | " + stack(), 3000L);
                }
                return;
            }

            Intent intent = null;
            for (Object x : param.args) {
                if (x instanceof Intent) {
                    intent = (Intent) x;
                    break;
                }
            }
            // Without an Intent argument there is nothing to report, so the call passes silently.
            if (intent == null) return;
            if (!CrossZoom.diagOn()) return;
            String callerPkg = callerOf(param);
            String action = intent.getAction();
            ComponentName component = intent.getComponent();
            String pkg2 = intent.getPackage();
            String data = intent.getDataString();
            String flags = Integer.toHexString(intent.getFlags());
            SLog.r("XZpath", "XZpath: caller=" + callerPkg + " act=" + action + " comp=" + component + " pkg=" + pkg2 + " dat=" + data + " flags=" + flags, 700L);
        } catch (Throwable ignored) {}
    }
}
