/*
 * Makes activities count as resizeable while CrossZoom reports an active grace period. install
 * attaches hooks in two stages, each catching its own errors. The first stage hooks ActivityInfo
 * methods as KIND_MODE, and the second hooks every ActivityRecord constructor as KIND_REC. The
 * mode hook forces true for any app during the grace period. The constructor hook also checks
 * CrossZoom.resizeOverrideHit on the record's ActivityInfo before touching fields and the task.
 */
package com.calrira.wiz;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

// 缩放修复：
//   kind=KIND_MODE（ActivityInfo.isResizeableMode）：宽限期内恒返回 true。
//   kind=KIND_REC（ActivityRecord 构造函数，after）：目标 App 的名含 resiz 的 boolean 字段置 true，
//   并调用 task.setResizeable(true)。
public final class HookResizeFix extends XMH {

    /**
     * These select which hook phase acts; the no-arg constructor defaults to KIND_MODE (0).
     */
    public static final int KIND_MODE = 0, KIND_REC = 1;

    private final String entry;
    private final int kind;
    public HookResizeFix(String entry, int kind) { this.entry = entry; this.kind = kind; }
    public HookResizeFix() { this("?", 0); }

    /** 从 ActivityRecord 拿 ActivityInfo：先按常见字段名，反射全字段兜底找 *ActivityInfo。 */
    private Object infoOf(Object ar) {
        // Names are tried in order. A value counts only if its runtime class name ends with
        // ActivityInfo, so an unrelated value under one of these names falls through.
        for (String f : new String[]{"info", "mActivityInfo", "mInfo"}) {
            Object v;
            try {
                v = Rt.get(ar, f);
            } catch (Throwable t) {
                v = null;
            }
            if (v != null && v.getClass().getName().endsWith("ActivityInfo")) return v;
        }
        Class<?> c = ar.getClass();
        // The fallback scans only fields declared on the runtime class itself, not its
        // superclasses. It returns the first non-null value whose declared type name ends with
        // ActivityInfo; access errors just skip that field.
        for (Field fd : c.getDeclaredFields()) {
            Object v;
            try {
                if (!fd.getType().getName().endsWith("ActivityInfo")) {
                    v = null;
                } else {
                    fd.setAccessible(true);
                    v = fd.get(ar);
                }
            } catch (Throwable t) {
                v = null;
            }
            if (v != null) return v;
        }
        return null;
    }

    @Override
    public void afterHookedMethod(XMP xmp) {
        // KIND_MODE instances act only in the before-hook and KIND_REC only here, so each instance
        // works in a single phase.
        if (kind != KIND_REC) return;                  // 只处理 ActivityRecord 构造函数
        try {
            if (!CrossZoom.resizeGraceActive()) return;
            Object ar = xmp.thisObject;
            if (ar == null) return;

            // 拿 activityInfo，判断是否目标 App
            Object info = infoOf(ar);
            if (info == null) return;
            if (!CrossZoom.resizeOverrideHit(info)) return;    // 只管目标 App，别 App 不碰

            StringBuilder changed = new StringBuilder();

            // 1) 字段：名含 resiz 的 boolean 置 true，其它类型只记录
            for (Field fd : ar.getClass().getDeclaredFields()) {
                String n = fd.getName();
                // The match ignores case via Locale.ROOT, so a field named mResizeMode matches.
                // Non-boolean matches are only listed in the log with their type name.
                if (!n.toLowerCase(Locale.ROOT).contains("resiz")) continue;
                try {
                    fd.setAccessible(true);
                    if (fd.getType() == boolean.class) {
                        if (!fd.getBoolean(ar)) {           // 已是可缩放，不写
                            fd.setBoolean(ar, true);
                            changed.append(fd.getName()).append("=true ");
                        }
                    } else {
                        changed.append(fd.getName()).append(':').append(fd.getType().getSimpleName()).append(' ');
                    }
                } catch (Throwable ignore) {}
            }

            // 2) 任务级：rec.getTask()（或 mTask）→ task.setResizeable(true)
            boolean taskOk = false;
            Object task;
            // getTask() is tried first and mTask second. If both fail, task stays null and the
            // field changes above still stand.
            try {
                task = Rt.callNoArg(ar, "getTask");
            } catch (Throwable t) {
                task = null;
            }
            if (task == null) {
                try {
                    task = Rt.get(ar, "mTask");
                } catch (Throwable t) {
                    task = null;
                }
            }
            if (task != null) {
                try {
                    // getMethods() covers public methods, inherited ones included. The first
                    // setResizeable(boolean) found is invoked and the loop stops.
                    for (Method mm : task.getClass().getMethods()) {
                        if (mm.getName().equals("setResizeable") && mm.getParameterTypes().length == 1
                                && mm.getParameterTypes()[0] == boolean.class) {
                            mm.setAccessible(true); mm.invoke(task, true); taskOk = true;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    // A lookup or invoke failure is reported as taskSetResizeable=false in the
                    // log.
                    taskOk = false;
                }
            }

            SLog.r("NResize", "NResize: ActivityRecord 已按成可缩放 " + entry
                + " 改=[" + changed + "] taskSetResizeable=" + taskOk + " " + CrossZoom.descOf(info), 1500);
        } catch (Throwable ignore) {}
    }

    @Override
    public void beforeHookedMethod(XMP xmp) {
        // isResizeableMode(int)：only during grace
        if (kind == KIND_MODE) {
            try {
                // Unlike the constructor hook, this does not check the target app: every caller
                // gets true while the grace period lasts.
                if (CrossZoom.resizeGraceActive()) {
                    xmp.result = Boolean.TRUE;   // 恒可缩放
                    xmp.returnEarly = true;
                    SLog.r("NResize", "NResize: isResizeableMode 放行 " + entry
                        + " 目标=" + CrossZoom.resizeTargetDesc(), 1500);
                }
            } catch (Throwable ignore) {}
        }
    }

    public static int install(ClassLoader cl) {
        int hooked = 0;

        // ① isResizeableMode(int)
        Throwable e1 = null;
        try {
            Class<?> ai = Rt.cls(cl, "android.content.pm.ActivityInfo");
            if (ai != null) {
                for (Method m : ai.getDeclaredMethods()) {
                    // The parameter type is not checked; any single-argument boolean
                    // isResizeableMode is hooked.
                    if (m.getName().equals("isResizeableMode")
                            && m.getReturnType() == boolean.class
                            && m.getParameterTypes().length == 1) {
                        if (XBridge.hookMethod(m, new HookResizeFix("mode", KIND_MODE)) != null) {
                            hooked++; SLog.i("NResize: 已挂 ActivityInfo.isResizeableMode(int)");
                        }
                    }
                }
            }
        } catch (Throwable t) { e1 = t; }
        if (e1 != null) SLog.e("NResize: isResizeableMode 安装失败", e1);

        // ② ActivityRecord 构造函数（仅 after）
        Throwable e2 = null;
        // This stage runs even if the ActivityInfo stage threw, since each stage has its own
        // catch.
        try {
            Class<?> ar = Rt.cls(cl, "com.android.server.wm.ActivityRecord");
            if (ar != null) {
                int h = 0;
                for (Constructor<?> c : ar.getDeclaredConstructors()) {
                    // Every declared constructor is hooked. Its label carries the parameter count,
                    // e.g. "ctor3" for a three-argument constructor.
                    if (XBridge.hookMethod(c, new HookResizeFix("ctor" + c.getParameterTypes().length, KIND_REC)) != null) h++;
                }
                hooked += h;
                SLog.i("NResize: 已挂 ActivityRecord 构造函数 " + h + " 个（仅 after，不动构造）");
            }
        } catch (Throwable t) { e2 = t; }
        if (e2 != null) SLog.e("NResize: ActivityRecord 钩子安装失败", e2);

        if (hooked == 0) SLog.i("NResize: 一个都没挂上（不可缩放页面仍只能全屏）");
        return hooked;
    }
}
