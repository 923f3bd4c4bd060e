/*
 * Decides, before a hooked activity start runs, whether CrossZoom should take the launch over. It
 * finds the first argument whose class name ends in ActivityRecord, reads its source package,
 * target package, intent and user id by reflection, and gives up unless the intent and both
 * packages are present and the record has no resultTo. Chooser-like launches are noted to
 * CrossZoom, and chooserJustSeen then stops the takeover. When shouldTake agrees and fire
 * succeeds, the hooked call returns early with result 0 and the receiver's last-start fields are
 * pointed at the record.
 */
package com.calrira.wiz;

import android.content.Intent;
import android.os.SystemClock;

import java.lang.reflect.Field;

import kotlin.Result;
import kotlin.ResultKt;

public final class HookXzTake extends XMH {
    // Sets a declared field anywhere in the class hierarchy; failures are ignored
    private final void setField(Object target, String name, Object value) {
        if (target == null) return;
        try {
            Class c = target.getClass();
            for (; c != null; c = c.getSuperclass()) {
                Object f;
                try {
                    f = c.getDeclaredField(name);
                } catch (Throwable t) {
                    f = ResultKt.createFailure(t);
                }
                Field field = (Field) (f instanceof Result.Failure ? null : f);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void beforeHookedMethod(XMP param) {
        try {
            // Nothing is intercepted while a zoom is already in progress or cross zoom is off.
            if (CrossZoom.inZoomNow() || !Cfg.crossZoom()) return;
            Object r = null;
            for (Object a : param.args) {
                if (a != null && a.getClass().getName().endsWith("ActivityRecord")) {
                    r = a;
                    break;
                }
            }
            if (r == null) return;
            Object fromObj = Rt.get(r, "launchedFromPackage");
            String vFrom = fromObj instanceof String ? (String) fromObj : null;
            Object pkgObj = Rt.get(r, "packageName");
            String vPkg = pkgObj instanceof String ? (String) pkgObj : null;
            Object itObj = Rt.get(r, "intent");
            Intent vIt = itObj instanceof Intent ? (Intent) itObj : null;
            if (vIt == null) return;
            Object userObj = Rt.get(r, "mUserId");
            // Falls back to user 0 when mUserId is absent or not an Integer.
            int user = userObj instanceof Integer ? (Integer) userObj : 0;
            if (vFrom == null || vFrom.length() == 0 || vPkg == null || vPkg.length() == 0) return;
            Object resultTo;
            try {
                resultTo = Rt.get(r, "resultTo");
            } catch (Throwable t) {
                resultTo = null;
            }
            // A launch whose caller waits for a result is left to the system; it is only logged
            // when diagnostics are on.
            if (resultTo != null) {
                if (CrossZoom.diagOn())
                    SLog.r("XZtake", "XZtake: 带 resultTo 不接管 " + vFrom + " -> " + vPkg + " act=" + vIt.getAction(), 500L);
                return;
            }
            // The chooser note is recorded before diagRes and before the chooserJustSeen check at
            // 242.
            if ("android.intent.action.CHOOSER".equals(vIt.getAction()) || "com.android.intentresolver".equals(vPkg) || "android".equals(vPkg) || "com.oplus.multiapp".equals(vPkg))
                CrossZoom.noteChooser();
            CrossZoom.diagRes("Take", vFrom, vPkg, false, param.args, -1);
            if (CrossZoom.chooserJustSeen()) return;
            boolean take = CrossZoom.shouldTake(vIt, vFrom, vPkg, false);
            if (CrossZoom.diagOn())
                SLog.r("XZtake", "XZtake: t=" + SystemClock.uptimeMillis() + " " + vFrom + " -> " + vPkg + " take=" + take + " act=" + vIt.getAction() + " u=" + user + " chAge=" + CrossZoom.chooserAge() + " rsn=" + CrossZoom.takeReason(vIt, vFrom, vPkg, false), 300L);
            // fire receives the record's class loader, and only a true return cancels the original
            // launch.
            if (take && CrossZoom.fire(vIt, user, r.getClass().getClassLoader(), null, "Take")) {
                // Reports result 0 and requests an early return, so the hooked method's own body
                // is skipped.
                param.result = 0;
                param.returnEarly = true;
                // These three fields are set so later code in the receiver that reads the last
                // started record sees r and a result of 0.
                setField(param.thisObject, "mLastStartActivityRecord", r);
                setField(param.thisObject, "mLastStartActivityResult", Integer.valueOf(0));
                setField(param.thisObject, "mStartActivity", r);
            }
        } catch (Throwable ignored) {
        }
    }
}
