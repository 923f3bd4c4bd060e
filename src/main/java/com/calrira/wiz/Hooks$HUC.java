/*
 * After the hooked method returns, records its receiver as the heads-up manager in
 * Hooks.Companion; any error is ignored.
 */
package com.calrira.wiz;

public final class Hooks$HUC extends XMH {
    @Override
    public void afterHookedMethod(XMP param) {
        try {
            Hooks.Companion.setHuMgr(param.thisObject);
            SLog.i("HU: HeadsUpManager 实例已捕获");
        } catch (Throwable th) {
        }
    }
}
