/*
 * Hooks each declared ActivityRecord method whose name contains showStartingWindow or
 * addStartingWindow. Each hook remembers its method name only for logging. When Cfg.noSplash() is
 * on at call time, the before-hook sets a null result with returnEarly. install returns how many
 * hooks attached and logs a self-check of the switches.
 */
package com.calrira.wiz;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

// 启动窗钩子：noSplash 开启时跳过 ActivityRecord 的 show/addStartingWindow，不显示启动遮罩。
public final class HookNoSplash extends XMH {

    private final String entry;
    public HookNoSplash(String entry) { this.entry = entry; }
    public HookNoSplash() { this("?"); }

    public static int install(ClassLoader cl) {
        int hooked = 0;
        Throwable failure = null;
        try {
            Class<?> ar = Rt.cls(cl, "com.android.server.wm.ActivityRecord");
            // If the class is missing, this returns 0 straight away, so neither the failure log
            // nor the no-hooks message below is written.
            if (ar == null) return 0;
            for (Method m : ar.getDeclaredMethods()) {
                String name = m.getName();
                // This is a substring match, so every overload and any name containing either
                // phrase gets hooked.
                if (!name.contains("showStartingWindow") && !name.contains("addStartingWindow")) continue;
                if (XBridge.hookMethod(m, new HookNoSplash(name)) != null) {
                    hooked++;
                    SLog.i("NSplash: 已挂 ActivityRecord." + m.getName() + "(" +
                        ArraysKt.joinToString(m.getParameterTypes(), ", ", "", "", -1, "...", c -> ((Class<?>) c).getSimpleName()) + ")");
                }
            }
        } catch (Throwable t) { failure = t; }
        // A failure partway through keeps the hooks already attached and still returns their
        // count.
        if (failure != null) SLog.e("NSplash: 安装失败", failure);
        if (hooked == 0) SLog.i("NSplash: 未找到启动窗入口，移除遮罩不可用");
        // The config self-check has its own guard, so a config read error cannot affect the
        // returned count.
        try {
            SLog.i("NSplash: 自检 钩子数=" + hooked + " 开关=" + Cfg.noSplash()
                + " 原始值=" + Cfg.getInt("calrira_no_splash", -1)
                + " 总开关=" + Cfg.masterOn());
        } catch (Throwable ignored) {}
        return hooked;
    }

    @Override
    public void beforeHookedMethod(XMP xmp) {
        try {
            // The switch is read on every call, so toggling it takes effect without reinstalling.
            if (!Cfg.noSplash()) return;
            xmp.result = null;        // 跳过，启动窗不创建
            xmp.returnEarly = true;
            SLog.r("NSplash", "NSplash: 跳过启动窗 " + entry, 1500);
        } catch (Throwable ignore) {}
    }
}
