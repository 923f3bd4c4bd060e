package com.calrira.wiz;

import android.content.ComponentName;
import android.content.Intent;

import unnamed.ck;
import unnamed.ih1;
import unnamed.st1;
import unnamed.xb;

/**
 * Diagnostic hook with two modes. If an argument is an ActivityRecord, it logs the record's origin
 * and target. Otherwise it logs the first Intent argument. The call is never altered.
 */
public final class HookXzPath extends XMH {
    // Up to 30 caller frames joined with " <- ", or "-" on failure
    private final String stack() {
        Object result;
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            result = ck.t0(ck.B0(30, xb.V(st, 1)), " <- ", null, null, o -> frameName((StackTraceElement) o), 30);
        } catch (Throwable t) {
            result = new ih1(t);
        }
        // ih1 carries a failed capture, and any such failure is reported as "-".
        return (String) (result instanceof ih1 ? "-" : result);
    }

    private static CharSequence frameName(StackTraceElement element) {
        String className = element.getClassName();
        return st1.j0(className, '.') + "." + element.getMethodName();
    }

    private final String callerOf(XMP param) {
        for (Object a : param.args) {
            if (a instanceof String && st1.T((CharSequence) a, '.')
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
                // The record is matched by class-name suffix rather than instanceof, so no
                // framework class is referenced directly.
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
                // When packageName is not a String, the component's toString stands in, so the
                // logged target may be a full component string.
                if (pkg == null) {
                    Object compObj = Rt.get(rec, "mActivityComponent");
                    pkg = compObj != null ? compObj.toString() : null;
                }
                Object itObj = Rt.get(rec, "intent");
                Intent it = itObj instanceof Intent ? (Intent) itObj : null;
                // Logs only when at least one of the two names is non-empty and diagnostics are
                // on.
                if (((launched != null && launched.length() != 0) || (pkg != null && pkg.length() != 0)) && CrossZoom.diagOn()) {
                    SLog.r("XZrec", "XZrec: from=" + launched + " -> " + pkg
                            + " act=" + (it != null ? it.getAction() : null)
                            + " dat=" + (it != null ? it.getDataString() : null)
                            + " flags=" + Integer.toHexString(it != null ? it.getFlags() : 0), 700L);
                    // The stack is captured only for cross-app launches: both names are present
                    // and differ, and the source is neither the launcher nor system UI.
                    if (launched != null && launched.length() != 0 && pkg != null && pkg.length() != 0 && !launched.equals(pkg)
                            && !launched.equals("com.android.launcher") && !launched.equals("com.android.systemui"))
                        SLog.r("XZstk", "XZstk: " + launched + " -> " + pkg + " | " + stack(), 3000L);
                }
                // Once a record is found, the Intent-argument path below never runs, even if
                // nothing was logged.
                return;
            }

            Intent intent = null;
            for (Object x : param.args) {
                if (x instanceof Intent) {
                    intent = (Intent) x;
                    break;
                }
            }
            if (intent == null) return;
            // diagOn is checked only after an Intent is found, so calls without one return before
            // it.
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
