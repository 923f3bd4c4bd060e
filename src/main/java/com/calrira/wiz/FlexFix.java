/*
 * Hooks window-manager classes in the system server so that flexible and zoom window checks report
 * support, and raises their window and task count limits. install is the entry point: each helper
 * finds a class by name, hooks every declared method with a matching name and return type, and
 * returns how many hooks were placed, which install adds up and logs. At call time the boolean
 * hooks use anyDenied and anyAllowed, which look for package names among the hooked method's
 * arguments, and ourZoomNow, which reads the current settings.
 */
package com.calrira.wiz;

import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FlexFix {
    public static final int $stable = 0;

    public static final FlexFix INSTANCE = new FlexFix();

    /**
     * Packages whose callers get the forced answer even when ourZoomNow is false; allowed()
     * matches the exact name or the name followed by '.', '/' or '#'.
     */
    private static final String[] ALLOW = {"com.coloros.translate", "com.oplus.translate", "com.coloros.ocrscanner"};

    /**
     * Packages whose presence in any argument keeps the real answer. This is checked before ALLOW,
     * so a denied package wins even when another argument is allowed.
     */
    private static final String[] DENY = {"com.oplus.multiapp", "com.coloros.multiapp", "com.android.intentresolver", "com.android.packageinstaller", "com.oplus.packageinstaller", "com.google.android.packageinstaller", "com.rosan.installer.x.revived"};

    private FlexFix() {
    }

    /**
     * True only when Cfg.crossZoom and CrossZoom.zoomSupportArmed are both true; an exception from
     * either counts as false.
     */
    final boolean ourZoomNow() {
        try {
            if (limitRemoved() && CrossZoom.zoomSupportArmed()) {
                return true;
            }
        } catch (Throwable th) {
        }
        return false;
    }

    private final boolean limitRemoved() {
        try {
            return Cfg.crossZoom();
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Hooks every declared method of clsName with this name that returns primitive boolean,
     * whatever its parameters, so each overload gets its own hook and tag. Returns how many
     * non-null results hookMethod gave, or 0 if the class is missing or anything throws.
     */
    private final int hook(final ClassLoader loader, String clsName, String method, final Boolean value) {
        try {
            final Class cls = Rt.cls(loader, clsName);
            if (cls == null) {
                SLog.i("FlexFix: 类未找到 " + clsName);
                return 0;
            }
            Method[] methods = cls.getDeclaredMethods();
            int installed = 0;
            int i = 0;
            int length = methods.length;
            while (i < length) {
                Method m = methods[i];
                i++;
                if (Intrinsics.areEqual(m.getName(), method) && Intrinsics.areEqual(m.getReturnType(), Boolean.TYPE)) {
                    try {
                        m.setAccessible(true);
                    } catch (Throwable th) {
                    }
                    // The tag is the simple class name, the method name and the parameter count,
                    // e.g. "a.b.Foo" with a two-argument isX gives "Foo.isX/2"; a name without
                    // dots is kept whole because lastIndexOf returns -1.
                    final String tag = clsName.substring(StringsKt.lastIndexOf(clsName, '.', clsName.length() - 1, false) + 1) + "." + method + "/" + m.getParameterTypes().length;
                    Object hookMethod = XBridge.hookMethod(m, new FlexFix$hook$1(value, tag));
                    if (hookMethod != null) {
                        installed++;
                    }
                }
            }
            SLog.i("FlexFix: " + clsName + "." + method + " 挂上 " + installed + " 个");
            return installed;
        } catch (Throwable th2) {
            SLog.e("FlexFix: hook " + clsName + "." + method + " 失败", th2);
            return 0;
        }
    }

    /**
     * Uses the same search as hook, but for int-returning getMaxWinNum, and it hooks every
     * overload with the scenario-aware handler.
     */
    private final int hookMaxWinNum(final ClassLoader loader) {
        try {
            Class cls = Rt.cls(loader, "com.android.server.wm.FlexibleWindowManagerService");
            if (cls == null) {
                SLog.i("FlexFix: 类未找到 FlexibleWindowManagerService(getMaxWinNum)");
                return 0;
            }
            Method[] methods = cls.getDeclaredMethods();
            int installed = 0;
            int i = 0;
            int length = methods.length;
            while (i < length) {
                Method m = methods[i];
                i++;
                if (Intrinsics.areEqual(m.getName(), "getMaxWinNum") && Intrinsics.areEqual(m.getReturnType(), Integer.TYPE)) {
                    try {
                        m.setAccessible(true);
                    } catch (Throwable th) {
                    }
                    final String tag = "getMaxWinNum/" + m.getParameterTypes().length;
                    Object hookMethod = XBridge.hookMethod(m, new FlexFix$hookMaxWinNum$1(tag));
                    if (hookMethod != null) {
                        installed++;
                    }
                }
            }
            SLog.i("FlexFix: getMaxWinNum 挂上 " + installed + " 个");
            return installed;
        } catch (Throwable th2) {
            SLog.e("FlexFix: hookMaxWinNum 失败", th2);
            return 0;
        }
    }

    /**
     * Hooks only the no-argument getTasksNumber, and the continue skips overloads with parameters.
     * Unlike the other helpers, it returns 0 without logging when the class is missing.
     */
    private final int hookTasksNumber(final ClassLoader loader) {
        try {
            Class cls = Rt.cls(loader, "com.android.server.wm.FlexibleWindowManagerService");
            if (cls == null) {
                return 0;
            }
            Method[] methods = cls.getDeclaredMethods();
            int installed = 0;
            int length = methods.length;
            int i2 = 0;
            while (i2 < length) {
                Method m = methods[i2];
                i2++;
                if (Intrinsics.areEqual(m.getName(), "getTasksNumber") && Intrinsics.areEqual(m.getReturnType(), Integer.TYPE)) {
                    Class[] parameterTypes = m.getParameterTypes();
                    if (!(parameterTypes.length == 0)) {
                        continue;
                    } else {
                        try {
                            m.setAccessible(true);
                        } catch (Throwable th) {
                        }
                        Object hookMethod = XBridge.hookMethod(m, new FlexFix$hookTasksNumber$1());
                        if (hookMethod != null) {
                            installed++;
                        }
                    }
                }
            }
            SLog.i("FlexFix: getTasksNumber 挂上 " + installed + " 个");
            return installed;
        } catch (Throwable th2) {
            SLog.e("FlexFix: hookTasksNumber 失败", th2);
            return 0;
        }
    }

    /**
     * Searches both candidate classes and hooks getMaxFlexibleTaskNum in each one found, so the
     * count can be above one. A failure in one class is swallowed and the next class is still
     * tried.
     */
    private final int hookMaxFlexibleTaskNum(ClassLoader loader) {
        int installed = 0;
        String[] candidates = {"com.android.server.wm.FlexibleWindowUtils", "com.android.server.wm.FlexibleWindowManagerService"};
        for (String clsName : candidates) {
            try {
                Class cls = Rt.cls(loader, clsName);
                if (cls != null) {
                    Method[] methods = cls.getDeclaredMethods();
                    int i = 0;
                    int length = methods.length;
                    while (i < length) {
                        Method m = methods[i];
                        i++;
                        if (Intrinsics.areEqual(m.getName(), "getMaxFlexibleTaskNum") && Intrinsics.areEqual(m.getReturnType(), Integer.TYPE)) {
                            try {
                                m.setAccessible(true);
                            } catch (Throwable th) {
                            }
                            Object hookMethod = XBridge.hookMethod(m, new FlexFix$hookMaxFlexibleTaskNum$1());
                            if (hookMethod != null) {
                                installed++;
                            }
                        }
                    }
                }
            } catch (Throwable th2) {
            }
        }
        SLog.i("FlexFix: getMaxFlexibleTaskNum 挂上 " + installed + " 个");
        return installed;
    }

    /**
     * Null or empty names are never allowed. Example: "com.oplus.translate/.Main" matches through
     * the '/' rule, while "com.oplus.translatex" does not.
     */
    private final boolean allowed(String c) {
        if (c == null || c.length() == 0) {
            return false;
        }
        for (String a : ALLOW) {
            if (Intrinsics.areEqual(a, c) || c.startsWith(a + ".") || c.startsWith(a + "/") || c.startsWith(a + "#")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercased substring test; e.g. "org.foo.installer" matches through ".installer", while
     * "org.fooinstaller" does not.
     */
    private final boolean looksInstaller(String pkg) {
        if (pkg != null) {
            String lower = pkg.toLowerCase(Locale.ROOT);
            if (StringsKt.contains(lower, "packageinstaller", false) || StringsKt.contains(lower, "packagesinstaller", false)
                    || StringsKt.contains(lower, ".installer", false) || lower.startsWith("installer")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first argument whose package looks like an installer or matches DENY.
     * Null arguments and arguments without a resolvable package are skipped, and a null array
     * means nothing is denied.
     */
    final boolean anyDenied(Object[] args) {
        if (args == null) {
            return false;
        }
        for (Object a : args) {
            if (a == null) {
                continue;
            }
            String pkg;
            if (a instanceof String) {
                pkg = (String) a;
            } else if (a instanceof ComponentName) {
                pkg = ((ComponentName) a).getPackageName();
            } else {
                pkg = pkgOf(a);
            }
            if (pkg == null) {
                continue;
            }
            if (looksInstaller(pkg)) {
                return true;
            }
            for (String d : DENY) {
                if (Intrinsics.areEqual(d, pkg) || pkg.startsWith(d + ".") || pkg.startsWith(d + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    final boolean anyAllowed(Object[] args) {
        if (args == null) {
            return false;
        }
        for (Object a : args) {
            if (a != null) {
                if (a instanceof String) {
                    if (allowed((String) a)) {
                        return true;
                    }
                } else if (a instanceof ComponentName) {
                    if (allowed(((ComponentName) a).getPackageName())) {
                        return true;
                    }
                } else if (allowed(pkgOf(a))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First calls a public no-arg getPackageName that returns a String, then reads the public
     * fields packageName, mActivityComponent, intent and topActivity in that order. A String,
     * ComponentName or Intent value is used directly, and any other non-null value is searched the
     * same way by recursion.
     */
    private final String pkgOf(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            Object it = obj.getClass().getMethod("getPackageName", new Class[0]).invoke(obj, new Object[0]);
            if (it instanceof String) {
                return (String) it;
            }
        } catch (Throwable th) {
        }
        for (String f : new String[]{"packageName", "mActivityComponent", "intent", "topActivity"}) {
            try {
                Field field = obj.getClass().getField(f);
                Object fv = field.get(obj);
                if (fv instanceof String) {
                    return (String) fv;
                }
                if (fv instanceof ComponentName) {
                    return ((ComponentName) fv).getPackageName();
                }
                // An Intent returns getPackage even when it is null, which ends the search without
                // trying the remaining fields.
                if (fv instanceof Intent) {
                    return ((Intent) fv).getPackage();
                }
                if (fv != null) {
                    String pkg = pkgOf(fv);
                    if (pkg != null) {
                        return pkg;
                    }
                }
            } catch (Throwable th2) {
            }
        }
        return null;
    }

    /**
     * The six boolean hooks force isSupport checks to true and isUnSupport checks to false; the
     * three limit hooks follow. A NoDock failure is logged and does not stop install, and
     * FloatCascade adds to the count only when it returns true.
     */
    public static final void install(ClassLoader loader) {
        FlexFix obj = INSTANCE;
        int count = 0 + obj.hook(loader, "com.android.server.wm.FlexibleWindowUtils", "isSupportFlexibleWindow", true) + obj.hook(loader, "com.android.server.wm.OplusZoomWindowUtil", "isSupportZoomMode", true) + obj.hook(loader, "com.android.server.wm.OplusZoomWindowUtil", "isUnSupportFloatZoom", false) + obj.hook(loader, "com.android.server.wm.OplusZoomWindowUtil", "isUnSupportCallerZoomMode", false) + obj.hook(loader, "com.android.server.wm.FlexibleTaskController", "isSupportFlexibleWindow", true) + obj.hook(loader, "com.android.server.wm.FlexibleWindowManagerService", "isSupportFlexibleWindow", true) + obj.hookMaxWinNum(loader) + obj.hookMaxFlexibleTaskNum(loader) + obj.hookTasksNumber(loader);
        try {
            NoDock.install(loader);
        } catch (Throwable e) {
            SLog.e("FlexFix: NoDock 安装失败", e);
        }
        try {
            if (FloatCascade.install(loader)) {
                count++;
            }
        } catch (Throwable th) {
        }
        SLog.i("FlexFix: 强制小窗判定挂上 " + count + " 个方法");
    }
}
