/*
 * Hooks OplusAppStartupManager.isAllowStartFromStartService in system_server so that service
 * starts for translation or OCR are allowed. The hook reads the sixth argument as the Intent. It
 * forces the result to true when the master switch is on and either the action exactly matches a
 * listed action, or the package is a listed target and the action contains TRANSLATION or OCR. In
 * every other case the original check decides.
 */
package com.calrira.wiz;

import android.content.Intent;

import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/** 放行 OPLUS 启动管控对系统翻译/OCR 相关服务启动的拦截。 */
public final class TransFix {
    private TransFix() {}

    private static final String[] TARGETS = {
            "com.oplus.translate", "com.coloros.translate", "com.coloros.ocrscanner"
    };
    private static final String[] ACTIONS = {
            "oplus.intent.action.GLOBAL_TRANSLATION",
            "oplus.intent.action.SCREEN_TRANSLATION",
            "coloros.intent.action.TRANSLATION.COMPASS"
    };
    private static final String TAG = "TransFix";

    private boolean hitAction(String a) {
        // The false argument makes the match case-sensitive.
        for (String s : ACTIONS) if (StringsKt.equals(s, a, false)) return true;
        return false;
    }

    private boolean hitPkg(String p, String a) {
        if (p.length() == 0) return false;
        // A target package alone is not enough. The action must also pass one of the contains checks.
        for (String s : TARGETS) if (s.equals(p))
            return StringsKt.contains(a, "TRANSLATION", true) || StringsKt.contains(a, "OCR", true);
        return false;
    }

    public static void install(ClassLoader in) {
        TransFix f = INSTANCE;
        try {
            Class<?> c = Rt.cls(in, "com.android.server.am.OplusAppStartupManager");
            if (c == null) { SLog.i(TAG + ": 未找到 OplusAppStartupManager（该 ROM 没有这段判定）"); return; }
            // The method is found by name and a count of six parameters, so no parameter types are
            // needed; the Intent is then taken by position.
            Method m = Rt.methodByName(c, "isAllowStartFromStartService", 6);
            if (m == null) { SLog.i(TAG + ": 未找到 isAllowStartFromStartService(6 参)"); return; }
            boolean ok = XBridge.hookMethod(m, XMH.Companion.before(xmp -> interceptStartBody(f, xmp)))
                    != null;
            SLog.i(TAG + ": isAllowStartFromStartService hook=" + ok);
        } catch (Throwable e) {
            SLog.e(TAG + ": 安装失败", e);
        }
    }

    // 第 6 个参数是待启动的 Intent，命中翻译/OCR 时直接返回允许
    private static Unit interceptStartBody(TransFix f, XMP xmp) {
        // Always returns Unit.INSTANCE. Only setResult(true) changes the outcome, so master off or a
        // non-Intent argument keeps the original decision.
        if (!Cfg.masterOn()) return Unit.INSTANCE;
        Object a5 = ArraysKt.getOrNull(xmp.args, 5);
        Intent intent = a5 instanceof Intent ? (Intent) a5 : null;
        if (intent == null) return Unit.INSTANCE;
        // Null action and package become empty strings, so the checks below never see null and an
        // empty package fails hitPkg at once.
        String act = intent.getAction() != null ? intent.getAction() : "";
        String pkg = intent.getPackage() != null ? intent.getPackage() : "";
        if (!f.hitAction(act) && !f.hitPkg(pkg, act)) return Unit.INSTANCE;
        xmp.setResult(true);
        SLog.r(TAG, "放行 " + act + " pkg=" + pkg, 400L);
        return Unit.INSTANCE;
    }

    /**
     * Although it is declared after install, static fields are initialized before any static
     * method runs, so install always sees this instance.
     */
    public static final TransFix INSTANCE = new TransFix();
}
