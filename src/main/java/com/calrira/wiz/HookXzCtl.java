/*
 * Handles single-Intent launch calls along the same decision path as the array hook, with
 * fallbacks when the configured indexes miss. It scans the arguments for the first Intent. For the
 * caller it takes the first String that contains a dot and does not start with one. It exits
 * before reading the switch while CrossZoom.inZoomNow() is true. On a positive shouldTake, it
 * passes the Intent's class loader to fire and sets result 0 with returnEarly if fire accepts.
 */
package com.calrira.wiz;

import android.content.Intent;

import kotlin.collections.ArraysKt;

// X-Zoom · 单 Intent 启动钩子：取 Intent 与调用方包名，CrossZoom.shouldTake 通过时
// 交给 CrossZoom.fire 处理并跳过原方法。
public final class HookXzCtl extends XMH {

    private final int intentIdx, callerIdx, userIdx, resultIdx;
    public HookXzCtl(int intentIdx, int callerIdx, int userIdx, int resultIdx) {
        this.intentIdx = intentIdx; this.callerIdx = callerIdx; this.userIdx = userIdx; this.resultIdx = resultIdx;
    }
    public HookXzCtl() { this(-1, -1, -1, -1); }

    private String callerOf(XMP xmp) {
        // For example, "com.example.app" qualifies but ".Main" and "android" do not. Argument
        // order decides which string wins.
        for (Object a : xmp.args)
            if (a instanceof String && ((String) a).contains(".") && !((String) a).startsWith(".")) return (String) a;
        return null;
    }

    private android.content.Context ctxOf(XMP xmp) {
        Object c = Rt.get(xmp.thisObject, "mContext");
        if (c instanceof android.content.Context) return (android.content.Context) c;
        // If the hooked object has no Context under mContext, the mContext of its mAtm value is
        // tried before the system context.
        Object atm = Rt.get(xmp.thisObject, "mAtm");
        if (atm != null) {
            Object actx = Rt.get(atm, "mContext");
            if (actx instanceof android.content.Context) return (android.content.Context) actx;
        }
        try {
            return Cfg.sysContext();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void beforeHookedMethod(XMP xmp) {
        try {
            if (CrossZoom.inZoomNow()) return;   // 正在跨屏缩放 → 直接放行，不截
            if (!Cfg.crossZoom()) return;

            Object intentObj = ArraysKt.getOrNull(xmp.args, intentIdx);
            Intent intent = intentObj instanceof Intent ? (Intent) intentObj : null;
            if (intent == null) { // 扫参兜底
                // The scan runs only when the indexed argument is missing or not an Intent, and
                // the hook ends if none is found.
                for (Object a : xmp.args) if (a instanceof Intent) { intent = (Intent) a; break; }
                if (intent == null) return;
            }

            String caller = ArraysKt.getOrNull(xmp.args, callerIdx) instanceof String ? (String) ArraysKt.getOrNull(xmp.args, callerIdx) : null;
            if (caller == null) { caller = callerOf(xmp); if (caller == null) return; }
            // As in the array hook, a missing or non-Integer user argument means user 0.
            int userId = userIdx >= 0 && ArraysKt.getOrNull(xmp.args, userIdx) instanceof Integer ? (Integer) ArraysKt.getOrNull(xmp.args, userIdx) : 0;
            boolean hasResult = resultIdx >= 0 && ArraysKt.getOrNull(xmp.args, resultIdx) != null;

            String _t = CrossZoom.targetPkg(intent);
            if (_t == null) _t = CrossZoom.resolveTarget(ctxOf(xmp), intent);
            CrossZoom.diagRes("Ctl", caller, _t, hasResult, xmp.args, resultIdx);    // 反向契约诊断

            // 选择器刚出现过 → 不截
            if (CrossZoom.chooserJustSeen()) return;

            boolean should = CrossZoom.shouldTake(intent, caller, _t, hasResult);
            if (CrossZoom.diagOn() && _t != null)
                SLog.r("XZCtl", "XZCtl: t=" + android.os.SystemClock.uptimeMillis()
                    + " " + caller + " -> " + _t + " take=" + should + " act=" + intent.getAction() + " res=" + hasResult, 300);
            if (!should) return;

            // The loader of the Intent's own class is handed to fire in place of the hooked
            // object.
            ClassLoader ownerCl = intent.getClass().getClassLoader();
            if (CrossZoom.fire(intent, userId, ownerCl, null, "Ctl")) {
                xmp.result = 0;
                xmp.returnEarly = true;
            }
        } catch (Throwable ignore) {}
    }
}
