/*
 * Makes a recents task filter answer true for a lone floating-window task when a setting is on, by
 * hooking that filter through reflection inside a given class loader. installInternal resolves
 * accessors on the grouped task info class, the TaskUtils check and the candidate filter classes,
 * then hooks one boolean (int, int, group, List) method in each candidate class where one is
 * found, so that filter runs before each call. filter reads the group from the third argument,
 * gets its split bounds, type and tasks, and asks freeform whether a lone task floats, trying
 * checks from TaskUtils down to field scans. On a hit it sets the call's result to true and marks
 * it to return early. All state is static and shared: installInternal must run before filter and
 * ensureFlex, which read the handles and loader it stores, and diagnostics are gated by a system
 * property and time-window budgets.
 */
package com.calrira.wiz;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Singleton exposed as INSTANCE with a private constructor; every piece of state lives in static
 * fields, so all callers in one process share the resolved reflection handles, caches and log
 * budgets.
 */
public final class RecentsHide {

    /**
     * Log tag for the Log.i lines; the flog lines written by dbg and log1 carry the same text as a
     * prefix.
     */
    private static final String TAG = "CalriraRecents";

    public static final int $stable = 0;
    public static final RecentsHide INSTANCE = new RecentsHide();

    /**
     * Set together with installedPid only after at least one hook was placed; getInstalled reports
     * it.
     */
    private static volatile boolean installed;
    /**
     * Process id of the last successful install, -1 meaning none: installInternal returns true at
     * once when called again in the same process, but hooks again in a new one.
     */
    private static volatile int installedPid = -1;
    /**
     * Taken from the latest installInternal call; freeform reads it to switch to the bundle-only
     * check of the c17 path.
     */
    private static volatile boolean c17Mode;

    /**
     * Filter classes tried outside c17 mode; every one that loads is scanned by pickFilterMethod,
     * so more than one can be hooked.
     */
    private static final String[] FILTER_CANDIDATES = new String[]{
            "com.oplus.quickstep.data.OplusRecentTasksFilter",
            "ko.a",
    };
    /**
     * The enabled() result and the elapsedRealtime at which it was read; the setting is read again
     * at most once per 800 ms.
     */
    private static volatile boolean onCache;
    private static volatile long onAt;

    /**
     * Resolved lazily by ensureFlex from flexCl: the class named by CLS_FLEXMGR, its getInstance()
     * result and its one-argument getFlexibleWindowState. flexTried lets the status debug line
     * print once, and flexErrLogged lets only the first invoke failure of either kind be logged.
     */
    private static Class<?> flexCls;
    private static Method flexStateM;
    private static Object flexInst;
    private static ClassLoader flexCl;
    private static boolean flexTried;
    private static boolean flexErrLogged;

    /**
     * Accessors on the grouped task info class, filled by installInternal and read by filter; any
     * of them may stay null, and filter then skips that piece of data.
     */
    private static Method taskInfo1M, taskInfo2M, splitM;
    private static Field splitF, typeF;
    /**
     * TaskUtils.isFlexibleFloatingWindow with one parameter, or null; freeform invokes it with a
     * null receiver, which works only for a static method, and counts any failure as false.
     */
    private static Method isFreeformM;

    /**
     * Per-class reflection caches for windowingMode and windowingModeName, keyed by runtime class
     * and read or written only inside a synchronized block on the map itself. A failed lookup is
     * stored as null, which get() cannot tell from an absent key, so that class is looked up again
     * on the next call.
     */
    private static final HashMap<Class<?>, Method> wmNameM = new HashMap<>();
    private static final HashMap<Class<?>, Method> cfgM = new HashMap<>();
    private static final HashMap<Class<?>, Field> wcF = new HashMap<>();
    private static final HashMap<Class<?>, Method> wmM = new HashMap<>();

    /**
     * Budget for dbg: only the first 30 messages in the process are written, and it is never
     * reset.
     */
    private static int dbgLeft = 30;
    /**
     * Start times and remaining counts of the rate-limit windows used by canDump and
     * canLogCompact, in uptimeMillis.
     */
    private static long dumpWindowAt;
    private static int dumpWindowLeft;
    private static long compactAt;
    private static int compactLeft;

    private RecentsHide() {
    }

    // installInternal 里候选列表 joinToString 的转换：类名=是否加载到
    public static CharSequence describeCandidate(Pair candidate) {
        // Example: the pair ("ko.a", null) gives "ko.a=false", while a pair holding a loaded class
        // gives "=true".
        Object label = candidate.getFirst();
        boolean found = candidate.getSecond() != null;
        return label + "=" + found;
    }

    // bundleDesc 里每个键 joinToString 的转换：键=值
    public static CharSequence describeBundleEntry(RecentsHide hide, Bundle bundle, String key) {
        Object r;
        // A read that throws is shown as key=null instead of breaking the whole join in
        // bundleDesc.
        try {
            r = bundle.get(key);
        } catch (Throwable th) {
            r = ResultKt.createFailure(th);
        }
        return key + "=" + String.valueOf(r instanceof Result.Failure ? null : r);
    }

    /**
     * Reads the volatile flag that installInternal sets once it has hooked at least one method.
     */
    public final boolean getInstalled() {
        return installed;
    }

    /**
     * Entry point: a null loader fails at once; under Cfg.isC17 the work goes to
     * RecentsHideC17.INSTANCE.install, where an exception or a null result becomes false, and
     * otherwise the non-c17 path of installInternal runs.
     */
    public final boolean install(ClassLoader cl) {
        if (cl == null) return false;
        if (Cfg.isC17()) {
            Object r;
            try {
                r = RecentsHideC17.INSTANCE.install(cl);
            } catch (Throwable th) {
                r = ResultKt.createFailure(th);
            }
            Boolean b = !(r instanceof Result.Failure) ? (Boolean) r : null;
            return b != null ? b.booleanValue() : false;
        }
        return installInternal(cl, false);
    }

    /**
     * Runs installInternal in c17 mode directly, without the Cfg.isC17 check, so the other
     * candidate list and the c17 split and type lookups are used.
     */
    public final boolean installC17$app(ClassLoader cl) {
        if (cl == null) return false;
        return installInternal(cl, true);
    }

    /**
     * Resolves every reflection handle filter needs and hooks the filter methods; returns true
     * when at least one hook was placed now or the current process was already installed. Each
     * lookup catches its own exceptions, so a missing class only leaves its handle null.
     */
    private final boolean installInternal(ClassLoader cl, boolean c17) {
        Object r;
        int pid = android.os.Process.myPid();
        if (pid == installedPid) return true;
        // Written before any later step, so freeform sees the mode of the latest call even when
        // that call places no hook.
        c17Mode = c17;
        try {
            // The newer class name is tried first and the older one only when the first gives
            // null; an exception during either leaves cls null, which skips all accessor lookups
            // below.
            Object classForName = Rt.cls(cl, "com.android.wm.shell.shared.GroupedTaskInfo");
            if (classForName == null) {
                classForName = Rt.cls(cl, "com.android.wm.shell.util.GroupedRecentTaskInfo");
            }
            r = classForName;
        } catch (Throwable th) {
            r = ResultKt.createFailure(th);
        }
        Class<?> cls = (Class) (r instanceof Result.Failure ? null : r);

        // Each candidate name becomes a Pair of the name and its loaded class, or null when
        // loading fails or throws; this list drives both the debug line and the hook loop.
        String[] candidates = c17 ? new String[]{"tm7", "jn7", "ko.a"} : FILTER_CANDIDATES;
        java.util.ArrayList<Object> initials = new java.util.ArrayList<>(candidates.length);
        for (String name : candidates) {
            Object rr;
            try {
                rr = Rt.cls(cl, name);
            } catch (Throwable th) {
                rr = ResultKt.createFailure(th);
            }
            initials.add(new Pair(name, !(rr instanceof Result.Failure) ? rr : null));
        }
        // Example debug text: install: c17=false loader=<loader class> grouped=true
        // 候选=com.oplus.quickstep.data.OplusRecentTasksFilter=false,ko.a=true.
        dbg("install: c17=" + c17 + " loader=" + cl.getClass().getName()
                + " grouped=" + (cls != null)
                + " 候选=" + CollectionsKt.joinToString((Iterable<?>) initials, ",", "", "", -1, "...", o -> describeCandidate((Pair) o)));

        if (cls != null) {
            // Names are tried in the given order at each class level before moving to the
            // superclass, so the first accessor prefers getTaskInfo1, then e, then c.
            taskInfo1M = firstMethod(cls, "getTaskInfo1", "e", "c");
            taskInfo2M = firstMethod(cls, "getTaskInfo2", "f", "d");
            // In c17 mode the split bounds are found by type rather than by name: a no-arg method
            // whose return type name ends in SplitBounds, a field of such a type as fallback, and
            // the group type from the field named r.
            if (c17) {
                splitM = firstMethodReturning(cls, "SplitBounds");
                splitF = findFieldByType(cls, "SplitBounds");
                typeF = findFieldByName(cls, "r");
            } else {
                // Outside c17 the split accessor is the no-arg method d, when one exists; splitF
                // and typeF are not set on this path.
                splitM = firstMethod(cls, "d");
            }
        }

        // TaskUtils.isFlexibleFloatingWindow —— 大窗判定的核心判据
        try {
            // Uses the same loader; if TaskUtils does not load, isFreeformM keeps whatever an
            // earlier call stored.
            Class<?> taskUtils = Rt.cls(cl, "com.android.systemui.shared.recents.utilities.TaskUtils");
            Method method = null;
            if (taskUtils != null) {
                Method[] methods = taskUtils.getDeclaredMethods();
                int length = methods.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        method = null;
                        break;
                    }
                    Method method2 = methods[i];
                    // The first declared method with this name and exactly one parameter is taken;
                    // its parameter type is not checked.
                    if (Intrinsics.areEqual(method2.getName(), "isFlexibleFloatingWindow") && method2.getParameterCount() == 1) {
                        method = method2;
                        break;
                    }
                    i++;
                }
                Method method3 = method;
                // A failed setAccessible is ignored; a later invoke that then fails is treated as
                // false by freeform.
                if (method3 != null) {
                    try {
                        method3.setAccessible(true);
                    } catch (Throwable th2) {
                    }
                }
                method = method3;
                isFreeformM = method;
            }
        } catch (Throwable th3) {
        }

        // Kept for ensureFlex, which loads the flexible window manager from this loader the first
        // time freeform needs its state.
        flexCl = cl;

        // Hooks at most one method per loaded candidate class; a class with no matching method is
        // logged and skipped, and a null handle from XBridge.hookMethod is not counted.
        int total = 0;
        java.util.Iterator<?> it = initials.iterator();
        while (it.hasNext()) {
            Pair candidate = (Pair) it.next();
            String str = (String) candidate.getFirst();
            Object clsObj = candidate.getSecond();
            if (clsObj != null) {
                Class<?> filterCls = (Class<?>) clsObj;
                int hooked = 0;
                Method target = pickFilterMethod(filterCls);
                if (target == null) {
                    dbg("install: " + str + " 里没有 (II,GroupedTaskInfo,List)->boolean");
                } else {
                    try {
                        target.setAccessible(true);
                    } catch (Throwable th4) {
                    }
                    // The callback's beforeHookedMethod passes the hook parameter of every call
                    // straight to filter.
                    Object unhook = XBridge.hookMethod(target, new XMH() {
                        @Override
                        public void beforeHookedMethod(XMP p) {
                            filter(p);
                        }
                    });
                    if (unhook != null) {
                        hooked = 0 + 1;
                        dbg("install: 已挂准 " + str + "#" + target.getName());
                    }
                }
                total += hooked;
            }
        }
        int i2 = total;
        // Always logged through Log.i, unlike the budgeted dbg line that follows.
        Log.i(TAG, "install: hooked=" + i2);
        dbg("install hooked=" + i2 + " taskInfo1=" + (taskInfo1M != null) + " taskInfo2=" + (taskInfo2M != null)
                + " taskUtils=" + (isFreeformM != null) + " split=" + (splitM != null));
        // installedPid and installed change only on success, so a failed attempt can be retried in
        // the same process.
        if (i2 > 0) {
            installedPid = pid;
            installed = true;
        }
        return i2 > 0;
    }

    /**
     * Returns the first declared method shaped boolean (int, int, ?, List); the third parameter's
     * type is not checked, and getDeclaredMethods returns methods in no set order, so with several
     * matches the pick depends on that order.
     */
    private final Method pickFilterMethod(Class<?> cls) {
        Object r;
        Method r2;
        try {
            r = cls.getDeclaredMethods();
        } catch (Throwable th) {
            r = ResultKt.createFailure(th);
        }
        // If getDeclaredMethods throws, the empty array makes the search return null.
        Method[] methods = (Method[]) (r instanceof Result.Failure ? new Method[0] : r);

        int length = methods.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                r2 = null;
                break;
            }
            Method m = methods[i];
            if (Intrinsics.areEqual(m.getReturnType(), Boolean.TYPE) && m.getParameterCount() == 4
                    && Intrinsics.areEqual(m.getParameterTypes()[0], Integer.TYPE)
                    && Intrinsics.areEqual(m.getParameterTypes()[1], Integer.TYPE)
                    && java.util.List.class.isAssignableFrom(m.getParameterTypes()[3])
            ) {
                r2 = m;
                break;
            }
            i++;
        }
        return r2;
    }

    /**
     * Hook callback: gathers the group's split bounds, type and tasks, writes diagnostics when
     * allowed and, on a hit, sets the call's result. Every failure inside is caught and logged
     * through Log.i, leaving the call untouched.
     */
    final void filter(XMP param) {
        try {
            // Read first but used only in the final test; the lookups and diagnostics below run
            // even when the feature is off.
            boolean on = enabled();
            // The group is the third argument of the hooked (int, int, group, List) method.
            Object group = param.argOrNull(2);

            // split comes from the method handle when that returns non-null, else from the field
            // handle; a null group makes invoke or get throw, which is caught and leaves null.
            Object split = null;
            Method method = splitM;
            if (method != null) {
                Object r;
                try {
                    r = method.invoke(group);
                } catch (Throwable th) {
                    r = ResultKt.createFailure(th);
                }
                split = r instanceof Result.Failure ? null : r;
            }
            if (split == null && splitF != null) {
                Object r;
                try {
                    r = splitF.get(group);
                } catch (Throwable th) {
                    r = ResultKt.createFailure(th);
                }
                split = r instanceof Result.Failure ? null : r;
            }

            // Only read in c17 mode, where typeF was resolved; getInt is boxed to Integer, and a
            // failure leaves type null.
            Integer type = null;
            Field field = typeF;
            if (field != null) {
                Object r;
                try {
                    r = field.getInt(group);
                } catch (Throwable th) {
                    r = ResultKt.createFailure(th);
                }
                type = r instanceof Result.Failure ? null : (Integer) r;
            }

            // t1 holds the group's second task, read through taskInfo2M, and t2 its first task,
            // read only when there is no second one, so at most one of them is non-null. Example:
            // a two-task group gives t1 set, t2 null and no freeform check at all.
            Object t1 = null;
            Method method2 = taskInfo2M;
            if (method2 != null) {
                Object r;
                try {
                    r = method2.invoke(group);
                } catch (Throwable th3) {
                    r = ResultKt.createFailure(th3);
                }
                t1 = r instanceof Result.Failure ? null : r;
            }
            Object t2 = null;
            if (t1 == null) {
                Method method3 = taskInfo1M;
                if (method3 != null) {
                    Object r;
                    try {
                        r = method3.invoke(group);
                    } catch (Throwable th4) {
                        r = ResultKt.createFailure(th4);
                    }
                    t2 = r instanceof Result.Failure ? null : r;
                } else {
                    t2 = null;
                }
            }

            // freeform is evaluated only for a lone task.
            Triple freeform = t2 != null ? freeform(t2) : null;

            // Compact diagnostics, at most 80 per 15 s window: a lone task gives a row line and a
            // second task a row2 line, e.g. row taskId=12 wm=5 flex=null bundle= when no flex-like
            // field is set and there is no extra bundle.
            if (canLogCompact()) {
                if (t2 != null) {
                    Object r;
                    try {
                        r = t2.getClass().getMethod("getTaskId").invoke(t2);
                    } catch (Throwable th5) {
                        r = ResultKt.createFailure(th5);
                    }
                    Object id = r instanceof Result.Failure ? null : r;
                    int mode = windowingMode(t2);
                    String flexDiag = scanFlexDiag(t2);
                    String bundleDesc = bundleDesc(t2);
                    StringBuilder sb = new StringBuilder();
                    sb.append("row taskId=").append(id);
                    sb.append(" wm=").append(mode);
                    sb.append(" flex=").append(flexDiag);
                    String sb2 = sb.append(" bundle=").append(bundleDesc).toString();
                    log1(sb2);
                }
                if (t1 != null) {
                    Object r;
                    try {
                        r = t1.getClass().getMethod("getTaskId").invoke(t1);
                    } catch (Throwable th6) {
                        r = ResultKt.createFailure(th6);
                    }
                    Object id2 = r instanceof Result.Failure ? null : r;
                    int mode2 = windowingMode(t1);
                    String flexDiag2 = scanFlexDiag(t1);
                    String bundleDesc2 = bundleDesc(t1);
                    StringBuilder sb = new StringBuilder();
                    sb.append("row2 taskId=").append(id2);
                    sb.append(" wm=").append(mode2);
                    sb.append(" flex=").append(flexDiag2);
                    sb.append(" bundle=").append(bundleDesc2);
                    log1(sb.toString());
                }
            }

            // Full dumps use their own smaller budget, and the task dump is added only for a lone
            // task.
            if (canDump() && group != null) {
                dumpGroup(group);
                if (t2 != null) {
                    dumpTask(t2);
                }
            }

            // Values for the debug line only; its split flag is true for a second task, split
            // bounds or type 4, the same three cases that block a hit below.
            boolean z = group != null;
            boolean z2 = t1 != null || split != null || (type != null && type.intValue() == 4);
            boolean z3 = split != null;
            boolean z4 = t2 != null;
            boolean z5 = freeform == null ? false : ((Boolean) freeform.getFirst()).booleanValue();
            String str = freeform == null ? "-" : (String) freeform.getSecond();
            int mode3 = freeform == null ? -1 : ((Number) freeform.getThird()).intValue();
            dbg("filter"
                    + " on=" + on
                    + " grp=" + z
                    + " split=" + z2
                    + " splitB=" + z3
                    + " type=" + type
                    + " task=" + z4
                    + " ff=" + z5
                    + " by=" + str
                    + " wm=" + mode3);

            // A hit needs the setting on, a group, no second task, no split bounds, a type other
            // than 4 or none, a first task, and freeform reporting true. Example: outside c17
            // mode, a lone task with windowing mode 5 that TaskUtils and the manager state do not
            // match ends here with by=wm5.
            if (on && group != null && t1 == null && split == null
                    && (type == null || type.intValue() != 4)
                    && t2 != null && freeform != null && ((Boolean) freeform.getFirst()).booleanValue()) {
                Object r;
                try {
                    r = t2.getClass().getMethod("getTaskId").invoke(t2);
                } catch (Throwable th7) {
                    r = ResultKt.createFailure(th7);
                }
                Object id3 = r instanceof Result.Failure ? null : r;
                log1("HIT taskId=" + id3 + " by=" + freeform.getSecond());
                // Sets the hook's result to true and marks returnEarly; nothing else in this
                // method writes to param.
                param.result = Boolean.TRUE;
                param.returnEarly = true;
            }
        } catch (Throwable th8) {
            Log.i(TAG, "filter error: " + th8);
        }
    }

    /**
     * Returns (hit, reason, windowing mode). In c17 mode only the extra bundle decides; otherwise
     * the checks run in order TaskUtils, manager state 1, mode 5, mode name, field scan, and the
     * first that matches gives the reason.
     */
    private final Triple freeform(Object task) {
        int mode = windowingMode(task);
        if (c17Mode) {
            // Example: a bundle state of 5 returns (TRUE, "extra:miniState=5", mode); any other or
            // missing state gives the reason c17:notMini.
            String oplus = oplusBundleHit(task);
            return oplus != null
                    ? new Triple(Boolean.TRUE, oplus, mode)
                    : new Triple(Boolean.FALSE, "c17:notMini", mode);
        }

        // TaskUtils.isFlexibleFloatingWindow(TaskInfo) —— OPLUS 判大窗的核心判据，优先用它。
        boolean byTaskUtils = false;
        Method taskUtilsM = isFreeformM;
        if (taskUtilsM != null) {
            Object r;
            try {
                Object v = taskUtilsM.invoke(null, task);
                // Anything but a Boolean result, or an exception, counts as not floating.
                r = v instanceof Boolean ? (Boolean) v : null;
            } catch (Throwable th) {
                r = ResultKt.createFailure(th);
            }
            byTaskUtils = Intrinsics.areEqual(r instanceof Result.Failure ? null : (Boolean) r, Boolean.TRUE);
        }
        if (byTaskUtils) {
            return new Triple(Boolean.TRUE, "taskUtils", mode);
        }

        // flexStateOf calls ensureFlex, so the manager is resolved here the first time this step
        // is reached.
        Integer state = flexStateOf(task);
        if (state != null && state.intValue() == 1) {
            return new Triple(Boolean.TRUE, "flexMgr", mode);
        }
        // 兜底：windowingMode==5 即 WINDOWING_MODE_FREEFORM（小窗）
        if (mode == 5) {
            return new Triple(Boolean.TRUE, "wm5", mode);
        }
        // 模式名含 free/float/multi/small/zoom 任一即视为命中
        String wmName = windowingModeName(task);
        String nameLower = wmName.toLowerCase(Locale.ROOT);
        if (StringsKt.contains(nameLower, "free", false) || StringsKt.contains(nameLower, "float", false)
                || StringsKt.contains(nameLower, "multi", false) || StringsKt.contains(nameLower, "small", false)
                || StringsKt.contains(nameLower, "zoom", false)) {
            String prefix = "wmName:";
            return new Triple(Boolean.TRUE, prefix + wmName, mode);
        }
        // 字段兜底：扫 TaskInfo 及父类实例字段，看有没有暗示大窗的值（free/float 等）。
        String scanHit = scanFlexHit(task);
        if (scanHit != null) {
            return new Triple(Boolean.TRUE, scanHit, mode);
        }
        // Miss reason, e.g. with no state method found and mode name "1": "st=null/nom wmName=1".
        // The scan diagnostic or "-" follows.
        String stateTag = "st=" + state;
        String noMTag = flexStateM == null ? "/nom" : "";
        String scanDiag = scanFlexDiag(task);
        String scanDiagStr = scanDiag == null ? "-" : scanDiag;
        String reason = stateTag + noMTag + " wmName=" + wmName;
        return new Triple(Boolean.FALSE, reason + " scan=" + scanDiagStr, mode);
    }

    /**
     * Lists non-null values of fields whose names contain flex, freeform or zoom in any case,
     * walking at most 4 class levels up from the task's class. The 120-character limit is checked
     * only before each new level, so one level can push the text past it. Example: flexState=1 and
     * zoomScale=0.5 give "flexState=1,zoomScale=0.5"; no match or an exception gives null.
     */
    private final String scanFlexDiag(Object task) {
        Object r;
        try {
            StringBuilder sb = new StringBuilder();
            Class<?> cls = task.getClass();
            int i = 0;
            while (cls != null && !cls.equals(Object.class) && i < 4 && sb.length() < 120) {
                Field[] declaredFields = cls.getDeclaredFields();
                int length = declaredFields.length;
                int i2 = 0;
                while (i2 < length) {
                    Field f = declaredFields[i2];
                    String lowerName = f.getName().toLowerCase(Locale.ROOT);
                    if (StringsKt.contains(lowerName, "flex", false) || StringsKt.contains(lowerName, "freeform", false) || StringsKt.contains(lowerName, "zoom", false)) {
                        try {
                            f.setAccessible(true);
                        } catch (Throwable th) {
                        }
                        Object r2;
                        try {
                            r2 = f.get(task);
                        } catch (Throwable th2) {
                            r2 = ResultKt.createFailure(th2);
                        }
                        Object v = r2 instanceof Result.Failure ? null : r2;
                        if (v != null) {
                            if (sb.length() > 0) {
                                sb.append(',');
                            }
                            sb.append(f.getName()).append('=').append(v);
                        }
                    }
                    i2++;
                }
                cls = cls.getSuperclass();
                i++;
            }
            r = sb.length() == 0 ? null : sb.toString();
        } catch (Throwable th3) {
            r = ResultKt.createFailure(th3);
        }
        return r instanceof Result.Failure ? null : (String) r;
    }

    /**
     * Walks at most 6 class levels and returns field:<name> for the first field named with flex,
     * freeform, zoom or smallwindow whose value looks set: a true Boolean, a non-zero Integer, a
     * String with free or float, or an enum whose name has free, float or small. Other value types
     * such as Long never hit; e.g. an Integer mFlexState of 0 is skipped, of 2 gives
     * field:mFlexState.
     */
    private final String scanFlexHit(Object task) {
        Object r;
        try {
            Class<?> cls = task.getClass();
            int i = 0;
            while (cls != null && !cls.equals(Object.class) && i < 6) {
                Field[] declaredFields = cls.getDeclaredFields();
                int length = declaredFields.length;
                int i2 = 0;
                while (i2 < length) {
                    Field f = declaredFields[i2];
                    String lowerName = f.getName().toLowerCase(Locale.ROOT);
                    if (StringsKt.contains(lowerName, "flex", false) || StringsKt.contains(lowerName, "freeform", false) || StringsKt.contains(lowerName, "zoom", false) || StringsKt.contains(lowerName, "smallwindow", false)) {
                        try {
                            f.setAccessible(true);
                        } catch (Throwable th) {
                        }
                        Object r2;
                        try {
                            r2 = f.get(task);
                        } catch (Throwable th2) {
                            r2 = ResultKt.createFailure(th2);
                        }
                        Object v = r2 instanceof Result.Failure ? null : r2;
                        if (v != null) {
                            boolean hit = false;
                            if (v instanceof Boolean) {
                                hit = ((Boolean) v).booleanValue();
                            } else if (v instanceof Integer) {
                                hit = !v.equals(0);
                            } else if (v instanceof String) {
                                String vlow = ((String) v).toLowerCase(Locale.ROOT);
                                if (StringsKt.contains(vlow, "free", false)) {
                                    hit = true;
                                } else {
                                    String vlow2 = ((String) v).toLowerCase(Locale.ROOT);
                                    hit = StringsKt.contains(vlow2, "float", false);
                                }
                            } else if (v instanceof Enum) {
                                String vlow3 = ((Enum) v).name().toLowerCase(Locale.ROOT);
                                if (StringsKt.contains(vlow3, "free", false) || StringsKt.contains(vlow3, "float", false) || StringsKt.contains(vlow3, "small", false)) {
                                    hit = true;
                                }
                            }
                            if (hit) {
                                return "field:" + f.getName();
                            }
                        }
                    }
                    i2++;
                }
                cls = cls.getSuperclass();
                i++;
            }
            r = null;
        } catch (Throwable th3) {
            r = ResultKt.createFailure(th3);
        }
        return r instanceof Result.Failure ? null : (String) r;
    }

    /**
     * Like scanFlexHit, but over declared zero-argument boolean methods with the same name words:
     * each is invoked on the task and the first that returns true gives method:<name>; a failing
     * call counts as false and an outer exception yields null.
     */
    private final String scanFlexMethod(Object task) {
        Object r;
        try {
            Class<?> cls = task.getClass();
            int i = 0;
            while (cls != null && !cls.equals(Object.class) && i < 6) {
                Object r2;
                try {
                    r2 = cls.getDeclaredMethods();
                } catch (Throwable th) {
                    r2 = ResultKt.createFailure(th);
                }
                Method[] declaredMethods = (Method[]) (r2 instanceof Result.Failure ? new Method[0] : r2);

                int length = declaredMethods.length;
                int i2 = 0;
                while (i2 < length) {
                    Method m = declaredMethods[i2];
                    if (m.getParameterCount() == 0 && Intrinsics.areEqual(m.getReturnType(), Boolean.TYPE)) {
                        String lowerName = m.getName().toLowerCase(Locale.ROOT);
                        if (StringsKt.contains(lowerName, "flex", false) || StringsKt.contains(lowerName, "freeform", false) || StringsKt.contains(lowerName, "zoom", false) || StringsKt.contains(lowerName, "smallwindow", false)) {
                            try {
                                m.setAccessible(true);
                            } catch (Throwable th2) {
                            }
                            Object r3;
                            try {
                                Object out = m.invoke(task);
                                r3 = out instanceof Boolean ? (Boolean) out : null;
                            } catch (Throwable th3) {
                                r3 = ResultKt.createFailure(th3);
                            }
                            Object v = r3 instanceof Result.Failure ? null : r3;
                            if (Intrinsics.areEqual(v, Boolean.TRUE)) {
                                return "method:" + m.getName();
                            }
                        }
                    }
                    i2++;
                }
                cls = cls.getSuperclass();
                i++;
            }
            r = null;
        } catch (Throwable th4) {
            r = ResultKt.createFailure(th4);
        }
        return r instanceof Result.Failure ? null : (String) r;
    }

    /**
     * Returns the manager's state for the task as an Integer, or null when the manager or method
     * is missing, the result is not a Number, or both calls fail. It passes the TaskInfo first
     * and, if that throws, retries with getTaskId() as an Integer; flexErrLogged is shared, so
     * only the first failure of either call is ever logged.
     */
    private final Integer flexStateOf(Object taskInfo) {
        ensureFlex();
        Method m = flexStateM;
        if (m == null) return null;
        try {
            // flexInst is the receiver; for a static method reflection ignores it.
            Object r = m.invoke(flexInst, taskInfo);
            Number n = r instanceof Number ? (Number) r : null;
            if (n != null) {
                return Integer.valueOf(n.intValue());
            }
            return null;
        } catch (Throwable th) {
            if (!flexErrLogged) {
                flexErrLogged = true;
                log1("flex invoke(TaskInfo) 异常: " + th);
            }
            // 退而用 taskId 再调一次
            Object idResult;
            try {
                Object id = taskInfo.getClass().getMethod("getTaskId").invoke(taskInfo);
                idResult = id instanceof Integer ? (Integer) id : null;
            } catch (Throwable th1) {
                idResult = ResultKt.createFailure(th1);
            }
            Integer taskId = (Integer) (idResult instanceof Result.Failure ? null : idResult);
            if (taskId != null) {
                try {
                    Object r2 = m.invoke(flexInst, taskId);
                    Number n2 = r2 instanceof Number ? (Number) r2 : null;
                    if (n2 != null) {
                        return Integer.valueOf(n2.intValue());
                    }
                    return null;
                } catch (Throwable th2) {
                    if (!flexErrLogged) {
                        flexErrLogged = true;
                        log1("flex invoke(int) 异常: " + th2);
                    }
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Resolves the manager class, its getInstance() result and the state method one by one,
     * keeping each piece once found; until both the instance and the method exist, it retries the
     * missing parts on every call. Nothing happens before installInternal has set flexCl.
     */
    private final void ensureFlex() {
        if (flexInst != null && flexStateM != null) return;
        ClassLoader cl = flexCl;
        if (cl == null) return;
        if (flexCls == null) {
            Object r;
            try {
                r = Rt.cls(cl, CLS_FLEXMGR);
            } catch (Throwable th) {
                r = ResultKt.createFailure(th);
            }
            flexCls = (Class) (r instanceof Result.Failure ? null : r);
        }
        Class<?> cls = flexCls;
        if (cls == null) return;
        if (flexInst == null) {
            Object r;
            try {
                // getInstance must be declared on the class itself with no parameters; a failure
                // leaves flexInst null, and it is tried again on the next call.
                Method getInst = cls.getDeclaredMethod("getInstance");
                getInst.setAccessible(true);
                r = getInst.invoke(null);
            } catch (Throwable th) {
                r = ResultKt.createFailure(th);
            }
            flexInst = r instanceof Result.Failure ? null : r;
        }
        Object inst = flexInst;
        if (inst != null && flexStateM == null) {
            // Searched on the instance's runtime class and its superclasses, so a subclass
            // returned by getInstance works too.
            flexStateM = walkMethod(inst.getClass(), "getFlexibleWindowState", 1);
        }
        // The status line is written after the first attempt that gets past the class check, even
        // if a later attempt succeeds.
        if (!flexTried) {
            flexTried = true;
            dbg("flex inst=" + (flexInst != null) + " stateM=" + (flexStateM != null));
        }
    }

    private static final String CLS_FLEXMGR = "com.oplus.flexiblewindow.FlexibleWindowManager";
    private static final String CLS_TASKUTILS = "com.android.systemui.shared.recents.utilities.TaskUtils";

    /**
     * Returns the first declared method with the given name and parameter count, searching from
     * cls up to but excluding Object and making it accessible when possible; parameter types are
     * not compared, and an exception from getDeclaredMethods reaches the caller.
     */
    private final Method walkMethod(Class<?> cls, String name, int paramCount) {
        while (cls != null && !cls.equals(Object.class)) {
            Method[] declaredMethods = cls.getDeclaredMethods();
            int length = declaredMethods.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Method m = declaredMethods[i];
                if (Intrinsics.areEqual(m.getName(), name) && m.getParameterCount() == paramCount) {
                    try {
                        m.setAccessible(true);
                    } catch (Throwable th) {
                    }
                    return m;
                }
                i++;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Follows getConfiguration().windowConfiguration.getWindowingMode() by reflection, caching
     * each step's handle per runtime class; a missing step, a non-Integer result or any exception
     * gives -1. getMethod and getField find only public members, inherited ones included.
     */
    private final int windowingMode(Object x) {
        Object r;
        try {
            Class<?> cls = x.getClass();
            HashMap<Class<?>, Method> map = cfgM;
            Method method = null;
            synchronized (map) {
                Method method2 = map.get(cls);
                if (method2 == null) {
                    Object r2;
                    try {
                        r2 = cls.getMethod("getConfiguration");
                    } catch (Throwable th) {
                        r2 = ResultKt.createFailure(th);
                    }
                    Method method3 = (Method) (r2 instanceof Result.Failure ? null : r2);
                    map.put(cls, method3);
                    method = method3;
                } else {
                    method = method2;
                }
            }
            Method getConfig = method;
            // A missing getConfiguration or a null configuration ends the walk here with -1.
            Object cfgObj = getConfig != null ? getConfig.invoke(x) : null;
            if (cfgObj == null) {
                return -1;
            }
            Class<?> cfgCls = cfgObj.getClass();
            HashMap<Class<?>, Field> map2 = wcF;
            Field field = null;
            synchronized (map2) {
                Field field2 = map2.get(cfgCls);
                if (field2 == null) {
                    Object r3;
                    try {
                        Field found = cfgCls.getField("windowConfiguration");
                        r3 = found;
                        found.setAccessible(true);
                    } catch (Throwable th2) {
                        r3 = ResultKt.createFailure(th2);
                    }
                    Field f = (Field) (r3 instanceof Result.Failure ? null : r3);
                    map2.put(cfgCls, f);
                    field = f;
                } else {
                    field = field2;
                }
            }
            Field wcField = field;
            Object wcObj = wcField != null ? wcField.get(cfgObj) : null;
            if (wcObj == null) {
                return -1;
            }
            Class<?> wcCls = wcObj.getClass();
            HashMap<Class<?>, Method> map3 = wmM;
            Method method5 = null;
            synchronized (map3) {
                Method method6 = map3.get(wcCls);
                if (method6 == null) {
                    Object r4;
                    try {
                        r4 = wcCls.getMethod("getWindowingMode");
                    } catch (Throwable th4) {
                        r4 = ResultKt.createFailure(th4);
                    }
                    Method method7 = (Method) (r4 instanceof Result.Failure ? null : r4);
                    map3.put(wcCls, method7);
                    method5 = method7;
                } else {
                    method5 = method6;
                }
            }
            Method getWinModeM = method5;
            Object mode = getWinModeM != null ? getWinModeM.invoke(wcObj) : null;
            Integer num = mode instanceof Integer ? (Integer) mode : null;
            r = Integer.valueOf(num != null ? num.intValue() : -1);
        } catch (Throwable th5) {
            r = ResultKt.createFailure(th5);
        }
        return ((Number) (r instanceof Result.Failure ? Integer.valueOf(-1) : r)).intValue();
    }

    /**
     * Calls the object's own public getWindowingMode: an Integer becomes its decimal text, e.g. 5
     * gives "5", an enum its constant name, any other value its toString, and null or a failure
     * the empty string. Its cache wmNameM is keyed by the task class, while windowingMode keys wmM
     * by the window configuration class.
     */
    private final String windowingModeName(Object x) {
        Object r;
        try {
            Class<?> cls = x.getClass();
            HashMap<Class<?>, Method> map = wmNameM;
            Method method = null;
            synchronized (map) {
                Method method2 = map.get(cls);
                if (method2 == null) {
                    Object r2;
                    try {
                        r2 = cls.getMethod("getWindowingMode");
                    } catch (Throwable th) {
                        r2 = ResultKt.createFailure(th);
                    }
                    Method method3 = (Method) (r2 instanceof Result.Failure ? null : r2);
                    map.put(cls, method3);
                    method = method3;
                } else {
                    method = method2;
                }
            }
            Method m = method;
            Object out = m != null ? m.invoke(x) : null;
            r = out == null ? "" : (!(out instanceof Integer) ? (!(out instanceof Enum) ? out.toString() : ((Enum) out).name()) : String.valueOf(((Number) out).intValue()));
        } catch (Throwable th2) {
            r = ResultKt.createFailure(th2);
        }
        return r instanceof Result.Failure ? "" : (String) r;
    }

    /**
     * Searches from cls through its superclasses, excluding Object, for a zero-parameter declared
     * method; names are tried in order at each level, so an earlier name wins within one class,
     * but any name on a subclass wins over a name on a superclass. Example: names (getTaskInfo2,
     * f, d) on a class declaring d() and f() return f().
     */
    private final Method firstMethod(Class<?> cls, String... names) {
        while (cls != null && !cls.equals(Object.class)) {
            for (String name : names) {
                Object r;
                try {
                    r = cls.getDeclaredMethods();
                } catch (Throwable th) {
                    r = ResultKt.createFailure(th);
                }
                Method[] methods = (Method[]) (r instanceof Result.Failure ? new Method[0] : r);

                int length = methods.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    Method m = methods[i];
                    if (Intrinsics.areEqual(m.getName(), name) && m.getParameterCount() == 0) {
                        try {
                            m.setAccessible(true);
                        } catch (Throwable th2) {
                        }
                        return m;
                    }
                    i++;
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Matches on the end of the return type's binary name, so frag SplitBounds matches
     * a.b.SplitBounds and also any name ending in it, such as FooSplitBounds; the first
     * zero-parameter match at the level nearest cls is returned.
     */
    private final Method firstMethodReturning(Class<?> cls, String frag) {
        while (cls != null && !cls.equals(Object.class)) {
            Object r;
            try {
                r = cls.getDeclaredMethods();
            } catch (Throwable th) {
                r = ResultKt.createFailure(th);
            }
            Method[] methods = (Method[]) (r instanceof Result.Failure ? new Method[0] : r);

            int length = methods.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Method m = methods[i];
                if (m.getParameterCount() == 0 && m.getReturnType().getName().endsWith(frag)) {
                    try {
                        m.setAccessible(true);
                    } catch (Throwable th2) {
                    }
                    return m;
                }
                i++;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Returns the nearest declared field with this exact name from cls upward, excluding Object,
     * whether static or not.
     */
    private final Field findFieldByName(Class<?> cls, String name) {
        while (cls != null && !cls.equals(Object.class)) {
            Object r;
            try {
                r = cls.getDeclaredField(name);
            } catch (Throwable th) {
                r = ResultKt.createFailure(th);
            }
            Field f = (Field) (r instanceof Result.Failure ? null : r);
            if (f != null) {
                try {
                    f.setAccessible(true);
                } catch (Throwable th2) {
                }
                return f;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Returns the first declared field whose type's binary name ends with frag, searching from cls
     * upward; the field order within one class is not fixed.
     */
    private final Field findFieldByType(Class<?> cls, String frag) {
        while (cls != null && !cls.equals(Object.class)) {
            Object r;
            try {
                r = cls.getDeclaredFields();
            } catch (Throwable th) {
                r = ResultKt.createFailure(th);
            }
            Field[] fields = (Field[]) (r instanceof Result.Failure ? new Field[0] : r);

            int length = fields.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Field f = fields[i];
                if (f.getType().getName().endsWith(frag)) {
                    try {
                        f.setAccessible(true);
                    } catch (Throwable th2) {
                    }
                    return f;
                }
                i++;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Reads the mOplusExtraBundle value through Rt.get and, when it is a Bundle, its
     * key_flexible_task_state int with 0 as default; only 2, 5 and 8 count as a hit. Example:
     * state 8 gives extra:miniState=8, while state 1 or no bundle gives null.
     */
    private final String oplusBundleHit(Object task) {
        Object r;
        try {
            Object obj = Rt.get(task, "mOplusExtraBundle");
            Bundle b = obj instanceof Bundle ? (Bundle) obj : null;
            if (b == null) return null;
            Object r3;
            try {
                r3 = b.getInt("key_flexible_task_state", 0);
            } catch (Throwable th) {
                r3 = ResultKt.createFailure(th);
            }
            Integer num = r3 instanceof Result.Failure ? 0 : (Integer) r3;
            int st = num == null ? 0 : num.intValue();
            r = (st == 2 || st == 5 || st == 8) ? ("extra:miniState=" + st) : null;
        } catch (Throwable th2) {
            r = ResultKt.createFailure(th2);
        }
        return r instanceof Result.Failure ? null : (String) r;
    }

    /**
     * Text of every extra bundle entry as key=value joined by commas, with no count limit, or the
     * empty string when there is no Bundle or building the text fails.
     */
    private final String bundleDesc(Object task) {
        Object r;
        try {
            Object obj = Rt.get(task, "mOplusExtraBundle");
            Bundle b = obj instanceof Bundle ? (Bundle) obj : null;
            if (b == null) return "";
            Set<String> keySet = b.keySet();
            r = CollectionsKt.joinToString((Iterable<?>) keySet, ",", "", "", -1, "...", k -> describeBundleEntry(this, b, (String) k));
        } catch (Throwable th) {
            r = ResultKt.createFailure(th);
        }
        return r instanceof Result.Failure ? "" : (String) r;
    }

    /**
     * One-line description for logs, with task.toString() passed to take with a limit of 400.
     * Returns "?" if building it throws.
     */
    private final String taskDesc(Object task) {
        Object r;
        try {
            String simpleName = task.getClass().getSimpleName();
            Object r2;
            try {
                r2 = task.getClass().getMethod("getTaskId").invoke(task);
            } catch (Throwable th) {
                r2 = ResultKt.createFailure(th);
            }
            Object id = r2 instanceof Result.Failure ? null : r2;
            // Each helper below catches its own errors, so the outer catch mostly covers
            // getSimpleName and toString.
            int mode = windowingMode(task);
            String wn = windowingModeName(task);
            String scan = scanFlexDiag(task);
            String bundle = bundleDesc(task);
            String desc = StringsKt.take(task.toString(), 400);
            r = simpleName + " taskId=" + id + " wm=" + mode + " wmName=" + wn + " flex=" + scan + " extra=" + bundle + " desc=" + desc;
        } catch (Throwable th2) {
            r = ResultKt.createFailure(th2);
        }
        return r instanceof Result.Failure ? "?" : (String) r;
    }

    /**
     * Logs the group's class name, then every field of its class and up to two superclasses: Lists
     * and arrays as their size plus taskDesc lines for the first six non-null entries, Integer,
     * Boolean and String values directly, enums by constant name. Other types and null values are
     * skipped, and any exception ends the dump silently.
     */
    private final void dumpGroup(Object group) {
        if (group == null) return;
        try {
            log1("group cls=".concat(group.getClass().getName()));
            Class<?> cls = group.getClass();
            int depth = 0;
            while (cls != null && !cls.equals(Object.class) && depth < 3) {
                Field[] declaredFields = cls.getDeclaredFields();
                int length = declaredFields.length;
                int i = 0;
                while (i < length) {
                    Field f = declaredFields[i];
                    try {
                        f.setAccessible(true);
                    } catch (Throwable th) {
                    }
                    Object r;
                    try {
                        r = f.get(group);
                    } catch (Throwable th2) {
                        r = ResultKt.createFailure(th2);
                    }
                    Object v = r instanceof Result.Failure ? null : r;
                    if (v != null) {
                        if (v instanceof java.util.List) {
                            log1("  " + f.getName() + "[list " + ((java.util.List<?>) v).size() + "]");
                            // Indices count null entries too, so [null, task] logs one line
                            // numbered 1; the negative check guards an index that wraps past
                            // Integer.MAX_VALUE.
                            int j = 0;
                            for (Object tobj : (Iterable<?>) v) {
                                int idx = j;
                                j++;
                                if (idx < 0) {
                                    CollectionsKt.throwIndexOverflow();
                                }
                                int idx2 = idx;
                                if (idx2 < 6 && tobj != null) {
                                    log1("    " + idx2 + ") " + taskDesc(tobj));
                                }
                            }
                        } else if (v instanceof Object[]) {
                            log1("  " + f.getName() + "[array " + ((Object[]) v).length + "]");
                            int idx3 = 0;
                            for (Object tobj2 : (Object[]) v) {
                                int idx4 = idx3;
                                idx3++;
                                if (idx4 < 6 && tobj2 != null) {
                                    log1("    " + idx4 + ") " + taskDesc(tobj2));
                                }
                            }
                        } else if (!(v instanceof Integer) && !(v instanceof Boolean) && !(v instanceof String)) {
                            if (v instanceof Enum) {
                                log1("  " + f.getName() + "=" + ((Enum) v).name());
                            }
                        } else {
                            log1("  " + f.getName() + "=" + v);
                        }
                    }
                    i++;
                }
                cls = cls.getSuperclass();
                depth++;
            }
        } catch (Throwable th3) {
        }
    }

    /**
     * Logs the task's text cut to 700 characters, every extra bundle entry, then the window
     * configuration's mode, bounds and app bounds read through Rt; the last line is skipped when
     * getConfiguration or the windowConfiguration value is missing.
     */
    private final void dumpTask(Object task) {
        try {
            log1("  TASK ".concat(StringsKt.take(task.toString(), 700)));
            Object obj = Rt.get(task, "mOplusExtraBundle");
            Bundle b = obj instanceof Bundle ? (Bundle) obj : null;
            if (b != null) {
                for (String k : b.keySet()) {
                    Object r2;
                    try {
                        r2 = b.get(k);
                    } catch (Throwable th) {
                        r2 = ResultKt.createFailure(th);
                    }
                    Object v = r2 instanceof Result.Failure ? null : r2;
                    log1("    extra " + k + "=" + v);
                }
            }
            Object r3;
            try {
                r3 = task.getClass().getMethod("getConfiguration").invoke(task);
            } catch (Throwable th2) {
                r3 = ResultKt.createFailure(th2);
            }
            Object cfg = r3 instanceof Result.Failure ? null : r3;
            Object wc = cfg == null ? null : Rt.get(cfg, "windowConfiguration");
            if (wc != null) {
                Object wm = Rt.callNoArg(wc, "getWindowingMode");
                Object wb = Rt.callNoArg(wc, "getBounds");
                Object wa = Rt.callNoArg(wc, "getAppBounds");
                StringBuilder sb = new StringBuilder();
                sb.append("    wc wm=").append(wm);
                sb.append(" bounds=").append(wb);
                log1(sb.append(" appBounds=").append(wa).toString());
            }
        } catch (Throwable th3) {
        }
    }

    /**
     * Caches the setting for 800 ms of elapsedRealtime. Example: read at 10000 ms, a call at 10500
     * ms returns onCache and a call at 10800 ms reads Cfg again. onAt moves before the read, so a
     * failed or null read also caches false for the next 800 ms.
     */
    private final boolean enabled() {
        long now = SystemClock.elapsedRealtime();
        if (now - onAt < 800) {
            return onCache;
        }
        onAt = now;
        Object r;
        try {
            r = Cfg.recentsHideFreeform(FlyGate.reportCtx());
        } catch (Throwable th) {
            r = ResultKt.createFailure(th);
        }
        Boolean b = r instanceof Result.Failure ? null : (Boolean) r;
        onCache = b == null ? false : b.booleanValue();
        return onCache;
    }

    /**
     * Allowed only when persist.calrira.recents_diag is exactly "1"; a 15 s uptime window then
     * allows 12 calls, restarting on the first call more than 15 s after it began. Example: a
     * window begun at 1000 ms refuses call 13 and later until a call after 16000 ms.
     */
    private final boolean canDump() {
        if (!Intrinsics.areEqual(Cfg.getProp("persist.calrira.recents_diag", "0"), "1")) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (now - dumpWindowAt > 15000) {
            dumpWindowAt = now;
            dumpWindowLeft = 12;
        }
        int i = dumpWindowLeft;
        if (i <= 0) {
            return false;
        }
        dumpWindowLeft = i - 1;
        return true;
    }

    /**
     * Same property gate and 15 s window as canDump, with its own budget of 80 calls.
     */
    private final boolean canLogCompact() {
        if (!Intrinsics.areEqual(Cfg.getProp("persist.calrira.recents_diag", "0"), "1")) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (now - compactAt > 15000) {
            compactAt = now;
            compactLeft = 80;
        }
        int i = compactLeft;
        if (i <= 0) {
            return false;
        }
        compactLeft = i - 1;
        return true;
    }

    /**
     * Writes through XBridge.flog with the CalriraRecents prefix while the budget lasts; the
     * budget is spent even when flog throws.
     */
    private final void dbg(String msg) {
        if (dbgLeft <= 0) return;
        dbgLeft--;
        try {
            XBridge.flog("CalriraRecents: " + msg);
        } catch (Throwable th) {
        }
    }

    /**
     * Unbudgeted counterpart of dbg: the HIT line in filter comes here on every hit, while the
     * other callers are limited by canDump, canLogCompact or flexErrLogged.
     */
    private final void log1(String msg) {
        try {
            XBridge.flog("CalriraRecents: " + msg);
        } catch (Throwable th) {
        }
    }
}
