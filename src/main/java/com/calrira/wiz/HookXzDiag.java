/*
 * Logs, before a hooked method runs and only while cross zoom is enabled in Cfg, which Intent the
 * call carries and which dotted string argument looks like its caller. Each line is tagged with
 * the entry label given at construction. pick searches the arguments first, including one level
 * into Object[] arguments, then the receiver's mIntent field and its mRequest.intent field.
 * callerOf scans the same arguments for a string. When no Intent turns up, only the argument class
 * names are logged, and any Throwable is swallowed so the hooked method still proceeds.
 */
package com.calrira.wiz;

import android.content.Intent;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class HookXzDiag extends XMH {
    /**
     * Label placed in brackets in every log line so several hook sites sharing this class can be
     * told apart; the no-argument constructor uses "?".
     */
    private final String entry;

    public HookXzDiag(String entry) {
        this.entry = entry;
    }

    public HookXzDiag() {
        this("?");
    }

    private CharSequence classNameOf(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName();
    }

    // First dotted string argument that does not start with a dot
    private final String callerOf(XMP param) {
        for (Object a : param.args) {
            if (a instanceof String && StringsKt.contains((CharSequence) a, '.', false)
                    && !((String) a).startsWith(".")) {
                return (String) a;
            }
        }
        return null;
    }

    // Intent from the arguments (also inside array arguments), else from the receiver's fields
    private final Intent pick(XMP p) {
        Object[] args = p.args;
        for (int i = 0, n = args.length; i < n; i++) {
            Object a = args[i];
            if (a instanceof Intent) return (Intent) a;
            if (a instanceof Object[]) for (Object x : (Object[]) a) if (x instanceof Intent) return (Intent) x;
        }
        Object t = p.thisObject;
        if (t != null) {
            Object mi = Rt.get(t, "mIntent");
            if (mi instanceof Intent) return (Intent) mi;
            Object req = Rt.get(t, "mRequest");
            if (req != null) {
                Object ri = Rt.get(req, "intent");
                if (ri instanceof Intent) return (Intent) ri;
            }
        }
        return null;
    }

    @Override
    public void beforeHookedMethod(XMP param) {
        try {
            if (!Cfg.crossZoom()) return;
            Intent it = pick(param);
            if (it == null) {
                // Only class names are logged, so arguments (null, a Bundle) appear as "null,
                // Bundle".
                String av = ArraysKt.joinToString(param.args, ", ", "", "", -1, "...", o -> classNameOf(o));
                SLog.r("XZpath", "XZpath[" + entry + "]: intent=null args=" + av, 1200L);
                return;
            }
            String caller = callerOf(param);
            SLog.r("XZpath",
                    "XZpath[" + entry + "]: caller=" + caller + " act=" + it.getAction()
                            + " comp=" + it.getComponent() + " pkg=" + it.getPackage()
                            + " dat=" + it.getDataString() + " flags=" + Integer.toHexString(it.getFlags()),
                    1200L);
        } catch (Throwable ignored) {
        }
    }
}
