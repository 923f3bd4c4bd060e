/*
 * Before a heads-up is shown, stores the receiver as the heads-up manager in Hooks.Companion. For
 * a non-null first argument whose package resolves, it logs the package, its nohu key, the
 * Cfg.probeSys value and the mark, then cancels the call with a null result when nohuShouldBlock
 * agrees. Only the manager capture and the argument read are guarded, so exceptions from later
 * steps reach the caller.
 */
package com.calrira.wiz;

public final class Hooks$HU extends XMH {
    @Override
    public void beforeHookedMethod(XMP param) {
        Hooks.Companion companion;
        Object[] args;
        try {
            companion = Hooks.Companion;
            companion.setHuMgr(param.thisObject);
            args = param.args;
        } catch (Throwable th) {
            return;
        }
        // An empty argument list skips the check and lets the call run unchanged.
        if (args.length != 0) {
            Object obj = args[0];
            if (obj != null) {
                String pkgOfEntry = companion.pkgOfEntry(obj);
                if (pkgOfEntry != null) {
                    String nohuKey = companion.nohuKey(pkgOfEntry);
                    int hi = Cfg.probeSys(nohuKey);
                    boolean zMarkOf = companion.markOf(obj);
                    StringBuilder sb = new StringBuilder();
                    sb.append("HU: pkg=");
                    sb.append(pkgOfEntry);
                    sb.append(" key=");
                    sb.append(nohuKey);
                    sb.append(" mark=");
                    sb.append(zMarkOf);
                    sb.append(" sys=");
                    sb.append(hi);
                    SLog.i(sb.toString());
                    if (companion.nohuShouldBlock(obj, pkgOfEntry)) {
                        param.setResult(null);
                        SLog.i("HU: blocked heads-up");
                    }
                }
            }
        }
    }
}
