/*
 * Keeps a docked task's float handle and activity alive while the screen is off or locked, by
 * hooking system window-manager methods through reflection. install() runs the base hooks, then
 * each hookX method, which resolves a class and method, attaches a callback and returns false on
 * any lookup failure without stopping the others. Callbacks H and T capture the
 * FloatHandleController and cache each task's FloatHandleInfo in infoByTid and liveHandles. The
 * removeFloatHandleInner callback records lostWhileOffTid when the docked handle disappears with
 * the screen off. The unlock and screen-on callbacks K, K2 and S all call onUnlock, which either
 * re-adds the lost handle from the cache or posts resumeDocked; state is shared through the static
 * fields and Dock.sId/Dock.sTask.
 */
package com.calrira.wiz;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

/**
 * {@code DockKeepC17} - C17 贴边保持:挂接浮标、锁屏与亮屏相关的系统方法,解锁或亮屏后恢复贴边窗口,
 * 熄屏期间浮标被系统移除时用缓存的 FloatHandleInfo 重新贴回。
 */
public final class DockKeepC17 {

    public static final int $stable = 0;

    /** 单例。 */
    public static final DockKeepC17 INSTANCE = new DockKeepC17();

    /**
     * Private so that INSTANCE is the only object; the private hookX, keyguardLocked, readAddFlag,
     * restoreBounds and resumeDocked methods are reached through it.
     */
    private DockKeepC17() {}

    // ---- 缓存 + 状态字段 ----
    /** 熄屏期间浮标被移除的贴边 task id,0 表示无 */
    static volatile int lostWhileOffTid;
    /** 按 task id 缓存的 FloatHandleInfo,供重新贴边使用 */
    private static final HashMap<Integer, Object> infoByTid = new HashMap<>();
    /** 已挂上浮标的 task id 集 */
    static final HashSet<Integer> liveHandles = new HashSet<>();
    /** 反射读到的 FloatHandleController.FLAG_ADD_FLOAT,未读到时为 -1 */
    private static volatile int flagAddFloat = -1;
    /** FloatHandleController 实例,重新贴边时使用 */
    private static volatile Object fcInstance;
    /** ActivityRecord 类,由 hookUnlock 填值,resumeDocked 作为 resumeTopActivityInnerLocked 的参数类型 */
    public static volatile Class<?> sActCls;

    // ==================================================
    // DockKeepC17 - 安装 hook
    // ==================================================

    private final boolean hookPause5(ClassLoader cl) {
        // Needs both TaskFragment and ActivityRecord, because the lookup uses an exact signature
        // whose two middle parameters are ActivityRecord.
        try {
            Class<?> c17tf = Rt.cls(cl, "com.android.server.wm.TaskFragment");
            Class<?> actCls = Rt.cls(cl, "com.android.server.wm.ActivityRecord");
            if (c17tf == null || actCls == null) {
                SLog.i("DockKeepC17: 5参数 startPausing 依赖类缺失");
                return false;
            }
            // Exact parameter types (boolean, boolean, ActivityRecord, ActivityRecord, String); an
            // overload with any other list yields null and the hook is skipped.
            Method m = Rt.method(c17tf, "startPausing",
                    new Class[]{Boolean.TYPE, Boolean.TYPE, actCls, actCls, String.class});
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 5参数 startPausing");
                return false;
            }

            final XMH cb = new Dock.C7();
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 " + "5参数 startPausing");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookPause5 异常", e);
            return false;
        }
    }

    // ---- C17 专属: addFloatHandle / createFloatHandleInfo / keyguard / screenAwake / removeFloat ----

    /**
     * {@code FloatHandleController.addFloatHandle(FloatHandleInfo, int, boolean)}:
     * 记录 controller 实例,按 taskId 缓存 FloatHandleInfo 并标记贴边 task。
     */
    private final boolean hookAddFloatHandle(ClassLoader cl) {
        try {
            Class<?> controllerCls = Rt.cls(cl, "com.android.server.wm.FloatHandleController");
            Class<?> handleInfoCls = Rt.cls(cl, "com.android.server.wm.floathandle.FloatHandleInfo");
            if (controllerCls == null || handleInfoCls == null) {
                SLog.i("DockKeepC17: FloatHandleController 依赖类缺失");
                return false;
            }
            // Same three-parameter method that redockIfLost later calls directly with a cached
            // info, a flag and true.
            Method m = Rt.method(controllerCls, "addFloatHandle",
                    new Class[]{handleInfoCls, Integer.TYPE, Boolean.TYPE});
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 addFloatHandle");
                return false;
            }

            // H acts before the original body, so the controller and info are captured from the
            // arguments regardless of what the original then does.
            final XMH cb = new H();
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 addFloatHandle");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookAddFloatHandle 异常", e);
            return false;
        }
    }

    /**
     * {@code FloatHandleController.createFloatHandleInfo(FlexibleTaskInfo, int, int, Task)}:
     * 标记 task,并把返回的 FloatHandleInfo 缓存进 infoByTid。
     */
    private final boolean hookCreateFloatHandleInfo(ClassLoader cl) {
        try {
            Class<?> controllerCls = Rt.cls(cl, "com.android.server.wm.FloatHandleController");
            Class<?> taskInfoCls = Rt.cls(cl, "com.android.server.wm.FlexibleTaskInfo");
            Class<?> cTask = Rt.cls(cl, "com.android.server.wm.Task");
            if (controllerCls == null || taskInfoCls == null || cTask == null) {
                SLog.i("DockKeepC17: createFloatHandleInfo 依赖类缺失");
                return false;
            }
            // T acts both before (marking the task in args[3]) and after (caching the returned
            // info), so this single hook feeds both Dock and infoByTid.
            Method m = Rt.method(controllerCls, "createFloatHandleInfo",
                    new Class[]{taskInfoCls, Integer.TYPE, Integer.TYPE, cTask});
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 createFloatHandleInfo");
                return false;
            }

            final XMH cb = new T();
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 " + "createFloatHandleInfo");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookCreateFloatHandleInfo 异常", e);
            return false;
        }
    }

    /**
     * {@code FlexibleTaskController.notifyKeyguardStateChanged(boolean, boolean, int)}:
     * 锁屏状态变为 false 时触发 onUnlock。
     */
    private final boolean hookKeyguard(ClassLoader cl) {
        try {
            Class<?> flexibleCtlCls = Rt.cls(cl, "com.android.server.wm.FlexibleTaskController");
            if (flexibleCtlCls == null) {
                SLog.i("DockKeepC17: FlexibleTaskController 缺失");
                return false;
            }
            Method m = Rt.method(flexibleCtlCls, "notifyKeyguardStateChanged",
                    new Class[]{Boolean.TYPE, Boolean.TYPE, Integer.TYPE});
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 notifyKeyguardStateChanged");
                return false;
            }

            final XMH cb = new K2();
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 notifyKeyguardStateChanged(解锁恢复)");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookKeyguard 异常", e);
            return false;
        }
    }

    /**
     * {@code ActivityTaskManagerService.onScreenAwakeChanged(boolean)}:亮屏时触发 onUnlock。
     */
    private final boolean hookScreenAwake(ClassLoader cl) {
        try {
            Class<?> c17aTS = Rt.cls(cl, "com.android.server.wm.ActivityTaskManagerService");
            if (c17aTS == null) return false;
            // Unlike the other hook methods, a missing ActivityTaskManagerService returns false
            // here without a log line.
            Method m = Rt.method(c17aTS, "onScreenAwakeChanged", new Class[]{Boolean.TYPE});
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 onScreenAwakeChanged");
                return false;
            }

            final XMH cb = new S();
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 onScreenAwakeChanged(亮屏恢复)");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookScreenAwake 异常", e);
            return false;
        }
    }

    // ---- keyguard / lock / removeFloat / addToStopping 契约 ----

    /**
     * {@code ActivityTaskManagerService.keyguardGoingAway(int)}:锁屏解除时触发 onUnlock;
     * 同时记下 ActivityRecord 类供 resumeDocked 使用。
     */
    private final boolean hookUnlock(ClassLoader cl) {
        try {
            // Assigned before any check, so sActCls is filled even when the keyguardGoingAway hook
            // itself cannot be installed; resumeDocked cannot work while it is null.
            sActCls = Rt.cls(cl, "com.android.server.wm.ActivityRecord");
            Class<?> c17aTS = Rt.cls(cl, "com.android.server.wm.ActivityTaskManagerService");
            if (c17aTS == null) { SLog.i("DockKeepC17: ActivityTaskManagerService 缺失"); return false; }
            Method m = Rt.method(c17aTS, "keyguardGoingAway", new Class[]{Integer.TYPE});
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 keyguardGoingAway");
                return false;
            }

            final XMH cb = new K();
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 keyguardGoingAway(解锁恢复)");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookUnlock 异常", e);
            return false;
        }
    }

    /**
     * {@code ActivityRecord.addToStopping} (2 参):保持开启且熄屏时,贴边 task 的 activity 不进入 stopping。
     */
    private final boolean hookAddToStopping(ClassLoader cl) {
        try {
            Class<?> c17AR = Rt.cls(cl, "com.android.server.wm.ActivityRecord");
            if (c17AR == null) return false;
            // Looked up by name and the count 2 instead of an exact signature, unlike the lookups
            // above.
            Method m = Rt.methodByName(c17AR, "addToStopping", 2);
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 addToStopping(2)");
                return false;
            }

            final XMH cb = new XMH() {
                /** beforeHookedMethod:thisObject 为 ActivityRecord,属于贴边 task 时跳过原方法 */
                @Override
                public void beforeHookedMethod(XMP xmp) {
                    try {
                        Dock.Companion companion = Dock.Companion;
                        // Both keep-on and screen-off must hold; otherwise addToStopping runs
                        // unchanged for every activity.
                        if (companion.keepOn() && companion.screenOff()) {
                            Win.Companion win = Win.Companion;
                            Object task = win.actTask(xmp.thisObject);
                            if (task != null) {
                                Object sTask = Dock.sTask;
                                // Only records whose task matches Dock.sTask are held back;
                                // activities of other tasks still stop normally.
                                if (sTask != null && win.sameTask(sTask, task)) {
                                    xmp.setResult(null);
                                    SLog.i("DockKeepC17: addToStopping 契约拦下 tid=" + win.taskId(task));
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            };
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 addToStopping(契约)");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookAddToStopping 异常", e);
            return false;
        }
    }

    /**
     * {@code FloatHandleController.removeFloatHandleInner} (3 参):浮标被移除时从 liveHandles 去掉;
     * 贴边 task 的浮标在熄屏时被移除则记入 lostWhileOffTid。
     */
    private final boolean hookRemoveFloat(ClassLoader cl) {
        try {
            Class<?> controllerCls = Rt.cls(cl, "com.android.server.wm.FloatHandleController");
            if (controllerCls == null) return false;
            Method m = Rt.methodByName(controllerCls, "removeFloatHandleInner", 3);
            if (m == null) {
                SLog.i("DockKeepC17: 未找到 removeFloatHandleInner(3)");
                return false;
            }

            final XMH cb = new XMH() {
                /** beforeHookedMethod:args[0] 为 task id */
                @Override
                public void beforeHookedMethod(XMP xmp) {
                    try {
                        Object[] args = xmp.args;
                        // Empty argument arrays and a non-numeric first argument end the callback
                        // without touching any state.
                        Object arg0 = args.length > 0 ? args[0] : null;
                        Number it = (arg0 instanceof Number) ? (Number) arg0 : null;
                        if (it == null) return;
                        int tid = it.intValue();
                        // Runs for every removed task id, before the docked check, so liveHandles
                        // loses entries for undocked tasks too.
                        DockKeepC17.liveHandles.remove(tid);
                        // From here on only the docked task counts: its id must equal Dock.sId and
                        // Dock.sTask must be set.
                        if (tid != Dock.sId || Dock.sTask == null) return;
                        boolean screenLocked = Dock.Companion.screenOff();
                        SLog.i("DockKeepC17: 浮标被移除 tid=" + tid + " screenOff=" + screenLocked);
                        if (screenLocked) {
                            // Example: docked tid 42 removed while screenOff() is true sets
                            // lostWhileOffTid to 42, which redockIfLost later compares with
                            // Dock.sId; a removal with the screen on records nothing, so no
                            // re-dock follows.
                            DockKeepC17.lostWhileOffTid = tid;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            };
            XBridge.hookMethod(m, cb);
            SLog.i("DockKeepC17: 已挂 removeFloatHandleInner");
            return true;
        } catch (Throwable e) {
            SLog.e("DockKeepC17: hookRemoveFloat 异常", e);
            return false;
        }
    }

    /** 安装 C16 基础 hook 与本类的 hook,读取 FLAG_ADD_FLOAT,返回新增的 hook 数。 */
    public static final int install(ClassLoader cl) {
        // Global counter read before and after, so the return value is the difference; e.g. 10
        // before and 19 after returns 9.
        int before = XBridge.getHookCount();
        try {
            // A failure in the base hooks is caught and logged so the C17-specific hooks below are
            // still attempted.
            Dock.Companion.installC16Hooks(cl);
        } catch (Throwable e) {
            SLog.e("DockKeepC17: 安装 C16 基础 hook 异常", e);
        }
        DockKeepC17 keep = INSTANCE;
        // Each hook method catches its own Throwable and its boolean result is ignored here, so
        // one failed hook never blocks the next.
        keep.hookPause5(cl);
        keep.hookAddFloatHandle(cl);
        keep.hookCreateFloatHandleInfo(cl);
        keep.hookUnlock(cl);
        keep.hookKeyguard(cl);
        keep.hookScreenAwake(cl);
        keep.hookRemoveFloat(cl);
        keep.hookAddToStopping(cl);
        // Runs last; until it succeeds flagAddFloat stays -1 and redockIfLost falls back to 1.
        keep.readAddFlag(cl);
        int added = XBridge.getHookCount() - before;
        SLog.i("DockKeepC17: 安装完成 hooks=" + added);
        return added;
    }

    /**
     * Any missing context, wrong service type or exception counts as not locked, so onUnlock then
     * goes ahead with the delayed resume.
     */
    private final boolean keyguardLocked() {
        try {
            Context ctx = Ctx.get();
            if (ctx == null) return false;
            Object km = ctx.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager kg = (km instanceof KeyguardManager) ? (KeyguardManager) km : null;
            return kg != null && kg.isKeyguardLocked();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * task 是否为当前贴边窗口;记录的贴边窗口已不存在时清除记录并返回 false。
     */
    public static final boolean isDocked(Object task) {
        try {
            // A null task or no recorded docked task returns false without touching Dock state.
            if (task == null || Dock.sTask == null) return false;
            // Dock.sMiss is reset to 0 on a mismatch and on a match; only the vanished-window path
            // leaves it alone.
            if (!Win.Companion.sameTask(Dock.sTask, task)) {
                Dock.sMiss = 0;
                return false;
            }
            // With Dock.sId 0 the existence check is skipped, and a matching task is reported as
            // docked.
            if (Dock.sId != 0 && FlyH.Companion.taskById(Dock.sId) == null) {
                SLog.i("DockKeepC17 自动清除(窗口已不在)");
                // Clearing happens as a side effect of this query, so the caller sees false and
                // the dock record is gone.
                Dock.Companion.clear("DockKeepC17 自动清除(窗口已不在)");
                return false;
            }
            Dock.sMiss = 0;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 记录 FloatHandleController 实例。 */
    public static final void onController(Object controller) {
        // Null is ignored, so the last non-null controller seen by H or T is kept.
        if (controller != null) fcInstance = controller;
    }

    /**
     * 解锁或亮屏时调用:screenKeep 开时尝试重新贴边;否则在已解锁时延迟 600ms 恢复贴边窗口。
     */
    public static final void onUnlock() {
        try {
            // Does nothing unless the C17 configuration is active, which also gates redockIfLost.
            if (!Cfg.isC17()) return;
            // With screenKeep on, the keyguard is not consulted and no delayed resume is posted;
            // only a lost handle is re-added.
            if (Cfg.screenKeep()) {
                redockIfLost();
                return;
            }
            // Still locked means nothing is posted; a later keyguardGoingAway (K) or
            // keyguard=false (K2) callback calls onUnlock again.
            if (INSTANCE.keyguardLocked()) {
                SLog.i("DockKeepC17: onUnlock 亮屏但仍锁屏，等待解锁");
                return;
            }
            // The id is captured now, so the delayed task uses it even if Dock.sId changes;
            // resumeDocked then re-checks the task against Dock.sTask.
            int id = Dock.sId;
            SLog.i("DockKeepC17: onUnlock 触发 id=" + id + " screenKeep=" + Cfg.screenKeep());
            if (id != 0) {
                // Without a main handler nothing is scheduled and the resume is dropped.
                Handler h = Hooks.Companion.main();
                // K, K2 and S can each reach this for one unlock, so several resumes may be
                // queued; resumeDocked returns early once the top activity is RESUMED.
                if (h != null) h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DockKeepC17.resumeDockedFromUnlock(id);
                    }
                }, 600);
            }
        } catch (Throwable t) {
            SLog.e("DockKeepC17: onUnlock 异常", t);
        }
    }

    /** onUnlock 延迟任务的入口。 */
    private static void resumeDockedFromUnlock(int id) {
        INSTANCE.resumeDocked(id);
    }

    /**
     * 读取 FloatHandleController.FLAG_ADD_FLOAT 常量。
     */
    private final void readAddFlag(ClassLoader cl) {
        try {
            Class<?> controllerCls = Rt.cls(cl, "com.android.server.wm.FloatHandleController");
            if (controllerCls == null) return;
            // Read from the class with a null receiver, so the field must be static; any failure
            // leaves flagAddFloat at -1.
            Field f = controllerCls.getDeclaredField("FLAG_ADD_FLOAT");
            f.setAccessible(true);
            flagAddFloat = f.getInt(null);
            SLog.i("DockKeepC17: FLAG_ADD_FLOAT=" + flagAddFloat);
        } catch (Throwable e) {
            SLog.i("DockKeepC17: 读 FLAG_ADD_FLOAT 失败 " + e.getClass().getSimpleName());
        }
    }

    /**
     * 贴边 task 的浮标在熄屏中被系统移除时,若 controller 已无该浮标且 infoByTid 有缓存,就重新 addFloatHandle 贴回去.
     */
    public static final void redockIfLost() {
        try {
            // lostWhileOffTid 0 means no handle was lost while the screen was off, so there is
            // nothing to re-add.
            if (!Cfg.isC17() || !Dock.Companion.keepOn() || lostWhileOffTid == 0) return;
            int id = Dock.sId;
            // Returns without clearing lostWhileOffTid when the docked id differs, so the marker
            // survives until a matching call.
            if (id == 0 || id != lostWhileOffTid) return;
            Object task = FlyH.Companion.taskById(id);
            // The task no longer exists, so the marker is dropped and no re-dock is tried.
            if (task == null) {
                lostWhileOffTid = 0;
                return;
            }
            // A different task is docked now; the stale marker is cleared.
            if (Dock.sTask != null && !Win.Companion.sameTask(Dock.sTask, task)) {
                lostWhileOffTid = 0;
                return;
            }
            Object ctl = fcInstance;
            // Returns without clearing the marker, so a later call can retry once H or T has
            // recorded a controller.
            if (ctl == null) {
                SLog.i("DockKeepC17: redock 缺 controller");
                return;
            }
            // 查询当前是否仍有该 task 的浮标,查询出错按没有处理
            Object info;
            try {
                // Any failure of the query is treated as no handle present, which leads to the
                // re-add path.
                info = Rt.callLoose(ctl, "getFloatHandleInfo", new Object[]{id});
            } catch (Throwable e) {
                info = null;
            }
            // The system still has a handle for this task, so only local state is synced and the
            // marker is cleared.
            if (info != null) {
                liveHandles.add(id);
                lostWhileOffTid = 0;
                return;
            }
            // 用缓存的旧 info 重新贴回去
            Object old = infoByTid.get(id);
            // Without cached info nothing can be re-added; the marker stays set.
            if (old == null) {
                SLog.i("DockKeepC17: redock 无缓存 info tid=" + id);
                return;
            }
            // Found by name and the count 3 on the controller's runtime class, matching the method
            // H hooks, so the re-add also passes through H.
            Method m = Rt.methodByName(ctl.getClass(), "addFloatHandle", 3);
            if (m == null) return;
            // Example: flagAddFloat -1 (never read) gives flag 1; a read value of 4 gives 4.
            int flag = (flagAddFloat >= 0) ? flagAddFloat : 1;
            Object ret = Rt.invoke(m, ctl, new Object[]{old, flag, Boolean.TRUE});
            // The handle is marked live and the marker cleared no matter what ret holds; ret is
            // only logged.
            liveHandles.add(id);
            lostWhileOffTid = 0;
            SLog.i("DockKeepC17: redock 重新贴边 tid=" + id + " flag=" + flag + " ret=" + ret);
        } catch (Throwable e) {
            SLog.e("DockKeepC17: redock 异常", e);
        }
    }

    /**
     * 把 task 的 bounds 恢复为 mLastNonFullscreenBounds。
     */
    private final void restoreBounds(Object task) {
        try {
            // If the field is null or not a Rect, no resize is attempted and only the log line is
            // written.
            Object last = Rt.get(task, "mLastNonFullscreenBounds");
            SLog.i("DockKeepC17: restoreBounds lastNonFull=" + last);
            if (last instanceof Rect) {
                // Called loosely by name with the stored Rect and the arguments shown.
                Rt.callLoose(task, "resize", new Object[]{last, 2, Boolean.FALSE});
                SLog.i("DockKeepC17: 已恢复 bounds=" + last);
            }
        } catch (Throwable e) {
            SLog.e("DockKeepC17: restoreBounds 异常", e);
        }
    }

    /**
     * 解锁后恢复贴边 task:窗口已不在则清除记录;顶部 activity 未 RESUMED 时调 resumeTopActivityInnerLocked 并恢复 bounds。
     */
    private final void resumeDocked(int id) {
        try {
            // Looked up by the id captured in onUnlock, 600 ms earlier.
            Object task = FlyH.Companion.taskById(id);
            if (task == null) {
                // The task is gone, so the dock record is cleared and nothing is resumed.
                Dock.Companion.clear("DockKeepC17 解锁时窗口已不在");
                return;
            }
            // 任务已被切换
            if (Dock.sTask != null && !Win.Companion.sameTask(Dock.sTask, task)) return;
            // 顶部 activity 已 RESUMED 时跳过
            Object act = Win.Companion.taskAct(task);
            // A null top activity skips the state check and goes straight to the resume call.
            if (act != null) {
                Object st = Rt.callNoArg(act, "getState");
                if (st != null) {
                    String stState = st.toString();
                    // The state object is compared by its toString() text, so only the exact name
                    // RESUMED skips the resume.
                    if ("RESUMED".equals(stState)) {
                        SLog.i("DockKeepC17: 解锁恢复跳过(已 RESUMED) tid=" + id);
                        return;
                    }
                }
            }
            // Objects.requireNonNull throws if hookUnlock never set sActCls; the outer catch logs
            // that as a resume failure. Both the activity and options arguments are passed as
            // null.
            Object ret = Rt.invoke(Rt.method(task.getClass(), "resumeTopActivityInnerLocked",
                    new Class[]{Objects.requireNonNull(sActCls), ActivityOptions.class, Boolean.TYPE}),
                    task, new Object[]{null, null, Boolean.FALSE});
            // Bounds are restored only after the resume call has returned.
            restoreBounds(task);
            // State is read again after the resume so the log shows the result.
            String st = act == null ? "null" : String.valueOf(Rt.callNoArg(act, "getState"));
            SLog.i("DockKeepC17: 解锁恢复 tid=" + id + " ret=" + ret + " state=" + st);
        } catch (Throwable t) {
            SLog.e("DockKeepC17: 解锁恢复异常 tid=" + id, t);
        }
    }

    /** 缓存 task 的 FloatHandleInfo,并记为已挂浮标。 */
    public static final void cacheInfo(int id, Object info) {
        // A zero id or null info is ignored; a new info for the same id replaces the older cached
        // one.
        if (id == 0 || info == null) return;
        infoByTid.put(id, info);
        liveHandles.add(id);
    }

    // ==================================================
    // C17 callback implementations
    // ==================================================

    /**
     * {@code FloatHandleController.addFloatHandle} 之前:记录 controller,
     * 从 args[0] 取 taskId 缓存 info,并标记对应 task。
     */
    public static final class H extends XMH {

        public static final int $stable = XMH.$stable;

        @Override
        public void beforeHookedMethod(XMP xmp) {
            try {
                // The controller is recorded before the argument check, so even a call with no
                // arguments fills fcInstance.
                DockKeepC17.onController(xmp.thisObject);
                Object[] a = xmp.args;
                if (a.length == 0) {
                    SLog.i("DockKeepC17: addFloatHandle hook args 为空");
                    return;
                }
                Object info = a[0];
                // Tries the field taskId, then mTaskId; a non-numeric result in both ends the
                // callback with a log line.
                Object tid = Rt.get(info, "taskId");
                if (!(tid instanceof Number)) tid = Rt.get(info, "mTaskId");
                if (!(tid instanceof Number)) {
                    SLog.i("DockKeepC17: addFloatHandle 无 taskId cls=" + (info != null ? info.getClass().getName() : "null"));
                    return;
                }
                int id = ((Number) tid).intValue();
                // Stored before the task lookup, so the info is cached even when the task cannot
                // be found.
                DockKeepC17.cacheInfo(id, info);
                Object t = FlyH.Companion.taskById(id);
                SLog.i("DockKeepC17: addFloatHandle hook tid=" + id + " task=" + (t != null));
                // Dock marking needs a live task object; a missing task only skips this step.
                if (t != null) Dock.Companion.mark(t);
            } catch (Throwable t) {
                SLog.e("DockKeepC17: addFloatHandle 回调异常", t);
            }
        }
    }

    /**
     * {@code ActivityTaskManagerService.keyguardGoingAway} 之后触发 onUnlock。
     */
    public static final class K extends XMH {

        public static final int $stable = XMH.$stable;

        @Override
        public void afterHookedMethod(XMP xmp) {
            // Runs after every keyguardGoingAway call, with no condition on its argument.
            DockKeepC17.onUnlock();
        }
    }

    /**
     * {@code FlexibleTaskController.notifyKeyguardStateChanged} 之后:args[0] 为 false 时触发 onUnlock。
     */
    public static final class K2 extends XMH {

        public static final int $stable = XMH.$stable;

        @Override
        public void afterHookedMethod(XMP xmp) {
            try {
                Object[] a = xmp.args;
                if (a.length == 0) return;
                // Boolean.FALSE.equals also handles null or non-Boolean values, which are ignored;
                // only keyguard false triggers onUnlock.
                if (Boolean.FALSE.equals(a[0])) {
                    SLog.i("DockKeepC17: notifyKeyguardStateChanged keyguard=false");
                    DockKeepC17.onUnlock();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * {@code ActivityTaskManagerService.onScreenAwakeChanged} 之后:亮屏(args[0] 为 true)时触发 onUnlock。
     */
    public static final class S extends XMH {

        public static final int $stable = XMH.$stable;

        @Override
        public void afterHookedMethod(XMP xmp) {
            try {
                Object[] a = xmp.args;
                if (a.length == 0) return;
                // Only the screen-awake value true triggers onUnlock; false and non-Boolean values
                // are ignored.
                if (Boolean.TRUE.equals(a[0])) {
                    SLog.i("DockKeepC17: onScreenAwakeChanged true");
                    DockKeepC17.onUnlock();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * {@code FloatHandleController.createFloatHandleInfo}:之前记录 controller 并标记 args[3] 的 task,
     * 之后把返回的 FloatHandleInfo 按 taskId 缓存。
     */
    public static final class T extends XMH {

        public static final int $stable = XMH.$stable;

        @Override
        public void afterHookedMethod(XMP xmp) {
            try {
                Object[] a = xmp.args;
                // Fewer than four arguments or a null task skips caching; a null result or a task
                // id of 0 is then dropped by cacheInfo.
                if (a.length < 4) return;
                Object task = a[3];
                if (task == null) return;
                DockKeepC17.cacheInfo(Win.Companion.taskId(task), xmp.result);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void beforeHookedMethod(XMP xmp) {
            try {
                // Recorded on the before side, so the controller is known even if the caching on
                // the after side is skipped.
                DockKeepC17.onController(xmp.thisObject);
                Object[] a = xmp.args;
                if (a.length < 4) return;
                Object task = a[3];
                if (task == null) return;
                // The task is marked before the original body runs, so Dock sees it even if no
                // info is returned.
                Dock.Companion.mark(task);
                SLog.i("DockKeepC17: createFloatHandleInfo 记录 tid=" + Win.Companion.taskId(task));
            } catch (Throwable ignored) {
            }
        }
    }
}
