/*
 * Handles launch calls that pass an array of Intents, with argument positions set by the
 * constructor. The no-arg default of -1 makes every getOrNull lookup yield null, so that instance
 * leaves the call alone. The target package comes from the Intent or is resolved through a
 * Context. diagRes always runs before the chooser and shouldTake checks. A launch accepted by
 * CrossZoom.fire gets result 0 with returnEarly.
 */
package com.calrira.wiz;

import android.content.Intent;

import kotlin.collections.ArraysKt;

// X-Zoom · 多 Intent 启动钩子：intents 数组只含一个 Intent 且 CrossZoom.shouldTake 通过时，
// 交给 CrossZoom.fire 处理并跳过原方法。
public final class HookXzActs extends XMH {

    private final int intentsIdx, callerIdx, userIdx, resultIdx;
    public HookXzActs(int intentsIdx, int callerIdx, int userIdx, int resultIdx) {
        this.intentsIdx = intentsIdx; this.callerIdx = callerIdx; this.userIdx = userIdx; this.resultIdx = resultIdx;
    }
    public HookXzActs() { this(-1, -1, -1, -1); }

    private android.content.Context ctxOf(XMP xmp) {
        // mContext on the hooked object is preferred, with Cfg.sysContext() as the fallback.
        Object c = Rt.get(xmp.thisObject, "mContext");
        if (c instanceof android.content.Context) return (android.content.Context) c;
        try {
            return Cfg.sysContext();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void beforeHookedMethod(XMP xmp) {
        try {
            if (!Cfg.crossZoom()) return;     // X-Zoom 开关关 → 全系统放行

            // getOrNull yields null for an out-of-range index, so a wrong intentsIdx ends the hook
            // here.
            Object intentsObj = ArraysKt.getOrNull(xmp.args, intentsIdx);
            if (!(intentsObj instanceof Object[])) return;
            Object[] intents = (Object[]) intentsObj;
            if (intents.length != 1 || !(intents[0] instanceof Intent)) return; // 只管单 intent

            Intent intent = (Intent) intents[0];
            String caller = ArraysKt.getOrNull(xmp.args, callerIdx) instanceof String
                    ? (String) ArraysKt.getOrNull(xmp.args, callerIdx) : null;
            if (caller == null) return;          // 未识别 caller → 不动
            // This is true only when resultIdx is set and that argument is non-null.
            boolean hasResult = resultIdx >= 0 && ArraysKt.getOrNull(xmp.args, resultIdx) != null;

            String _t = CrossZoom.targetPkg(intent);
            if (_t == null) _t = CrossZoom.resolveTarget(ctxOf(xmp), intent);
            // Diagnostics are written even for launches the chooser check then lets through.
            CrossZoom.diagRes("Acts", caller, _t, hasResult, xmp.args, resultIdx);   // 反向契约诊断

            // 选择器刚出现过 → 不截
            if (CrossZoom.chooserJustSeen()) return;

            boolean should = CrossZoom.shouldTake(intent, caller, _t, hasResult);
            if (CrossZoom.diagOn() && _t != null)
                SLog.r("XZdiag", "XZdiag[acts]: " + caller + " -> " + _t
                    + " take=" + should + " res=" + hasResult + " act=" + intent.getAction(), 800);
            if (!should) return;

            int userId = 0;
            // userId stays 0 unless the argument at userIdx is an Integer.
            if (userIdx >= 0 && ArraysKt.getOrNull(xmp.args, userIdx) instanceof Integer) userId = (Integer) ArraysKt.getOrNull(xmp.args, userIdx);

            // systemui 来源 → 先收起面板
            if ("com.android.systemui".equals(caller)) CrossZoom.collapsePanels();
            // This fire overload receives the hooked object, whereas the single-Intent hook passes
            // a class loader.
            if (CrossZoom.fire(intent, userId, xmp.thisObject, "Acts")) {
                xmp.result = 0;
                xmp.returnEarly = true;          // 跳过真 Activity 启动
            }
        } catch (Throwable ignore) {}
    }
}
