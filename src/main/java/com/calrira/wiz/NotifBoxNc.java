/*
 * Adds a section header and two switch rows to the notification center settings fragment, and can
 * scroll to and flash them. install hooks three methods: onCreatePreferences on the base fragment
 * class drives inject, onResume turns a one-shot Settings.Global flag into pendingScroll, and
 * RecyclerView.onLayout then calls tryScrollNow once rows exist. inject builds the preferences
 * reflectively, moves them before the lock-screen anchor's section in the screen's mPreferences
 * list, and renumbers every order so sorting keeps that place. Switch changes go to Cfg, with
 * Settings.Global as the fallback. A Settings.Global debug value turns on tree and adapter
 * logging.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.text.StringsKt;

/**
 * 在系统通知中心设置页（NotificationCenterFragment）插入「通知收纳」分组与开关，并支持滚动到该分组后闪光提示。
 */
public final class NotifBoxNc {

    private static final String TAG = "NBX-NC";
    private static final String KEY_ANCHOR = "key_lock_screen_notification"; // 系统"锁屏通知"项，作插入锚点
    /**
     * Key set on the injected section header. inject treats finding this key on the screen as
     * already injected, so a repeated onCreatePreferences does not add a second copy.
     */
    private static final String KEY_CAT = "calrira_notif_box_cat";
    private static final String KEY_GROUP = "app_notification_settings";

    // onResume 读到滚动标记后置位，等 RecyclerView 布局后再滚
    volatile static boolean pendingScroll;
    /**
     * Last count/list-size signature logged by the adapter callback, so repeated getItemCount
     * calls with the same numbers stay quiet.
     */
    volatile static String lastAdapterSig = "";

    // adapter 诊断钩子只补挂一次
    private static final AtomicBoolean adapterHookTried = new AtomicBoolean(false);

    // 调试开关，来自 Settings.Global 的 calrira_nbx_dbg
    volatile static boolean dbg;

    // 白名单标题特征 — 命中哪一行就是我们注入的那一行
    private static final String[] OUR_TITLES = { "通知收纳", "自动收纳静默通知" };

    public static final NotifBoxNc INSTANCE = new NotifBoxNc();

    // 注入现场：缓存目标 Fragment 的 PreferenceScreen，供 diagAdapter 对比
    private static volatile Object injectedScreen;

    private NotifBoxNc() {}

    /**
     * Returns how many of the three hooks took, from 0 to 3. If the base fragment class cannot be
     * resolved, none are attempted, including the RecyclerView hook, and 0 is returned.
     */
    public final int install(final ClassLoader cl) {
        Class<?> bpf;
        try { bpf = Rt.cls(cl, "com.oplus.notificationmanager.fragments.BasePreferenceFragment"); }
        catch (Throwable ignored) { bpf = null; }
        if (bpf == null) {
            SLog.i("NBX-NC: 找不到 BasePreferenceFragment（设置页入口不生效）");
            return 0;
        }
        int n = 0;
        n += hookCreate(bpf, cl);
        n += hookResume(bpf);
        n += hookRecycler(cl);
        SLog.i("NBX-NC: 设置页钩子=" + n + "（adapter 诊断钩子按需挂）");
        return n;
    }

    /** onCreatePreferences 之后插入我们的 section + 开关 */
    private int hookCreate(Class<?> cls, final ClassLoader cl) {
        Method m;
        // Returns 1 only when the two-argument onCreatePreferences is found and XBridge.hookMethod
        // returns non-null. The callback keeps cl so inject can later resolve classes from the
        // same loader.
        try { m = Rt.methodByName(cls, "onCreatePreferences", 2); } catch (Throwable ignored) { m = null; }
        if (m == null) return 0;
        try { m.setAccessible(true); } catch (Throwable ignored) { /* setAccessible 失败可忽略 */ }
        return XBridge.hookMethod(m, new NotifBoxNc$hookCreate$cb$1(cl)) != null ? 1 : 0;
    }

    /**
     * Runs for every fragment the create hook fires on, so it first filters by class name. The
     * context comes from getContext, falling back to getActivity; without a context or a
     * PreferenceScreen, nothing happens.
     */
    final void inject(final Object fragment, final ClassLoader cl) {
        if (fragment == null) return;
        if (!fragment.getClass().getName().contains("NotificationCenterFragment")) return;
        Object c = Rt.callNoArg(fragment, "getContext");
        Context ctx = c instanceof Context ? (Context) c : null;
        if (ctx == null) {
            Object a = Rt.callNoArg(fragment, "getActivity");
            ctx = a instanceof Context ? (Context) a : null;
        }
        if (ctx == null) return;

        Object screen = Rt.callNoArg(fragment, "getPreferenceScreen");
        if (screen == null) return;

        // 缓存现场给诊断用
        injectedScreen = screen;
        // 调试开关：calrira_nbx_dbg == 1 才开，读取失败按关闭处理
        boolean debug;
        try { debug = Settings.Global.getInt(ctx.getContentResolver(), "calrira_nbx_dbg", 0) == 1; }
        catch (Throwable ignored) { debug = false; }
        // dbg is static and rewritten on each inject, so changing the setting takes effect the
        // next time the page is created. The adapter hook, once added, stays, but its callback
        // checks dbg on every call.
        dbg = debug;
        // dbg 开启时才装 adapter 诊断钩子，用来定位我们的行在 RecyclerView 的项索引
        if (dbg && adapterHookTried.compareAndSet(false, true)) {
            int hooked = hookAdapter(cl);
            SLog.i("NBX-NC: 调试模式 → 补挂 adapter 诊断钩子 n=" + hooked);
        }

        // This check comes after the debug setup, so the adapter hook can still be added on a page
        // that was already injected.
        Object existing = Rt.callLoose(screen, "findPreference", new Object[]{ KEY_CAT });
        if (existing != null) { return; } // 已注入过

        // A missing anchor is tolerated: the rows are still added, but no move happens, and the
        // order falls back to the value derived from Integer.MAX_VALUE below.
        Object anchor = Rt.callLoose(screen, "findPreference", new Object[]{ KEY_ANCHOR });
        // anchor 父分区
        Object anchorParent = null;
        if (anchor != null) {
            try { anchorParent = Rt.callNoArg(anchor, "getParent"); } catch (Throwable ignored) { anchorParent = null; }
        }

        SLog.i("NBX-NC: 结构 screen=" + screen.getClass().getName()
                + " group=" + (anchorParent != null ? anchorParent.getClass().getName() : null)
                + " anchor=" + (anchor != null ? anchor.getClass().getName() : null));

        // 取父分区的 order，取不到再用锚点本身的 order
        int sectionOrder = Integer.MAX_VALUE;
        Object ao = null;
        if (anchorParent != null) {
            try { ao = Rt.callNoArg(anchorParent, "getOrder"); } catch (Throwable ignored) { ao = null; }
        }
        // A non-Integer result from the parent, including null, falls through to the anchor's own
        // order.
        if (!(ao instanceof Integer)) {
            ao = null;
            if (anchor != null) {
                try { ao = Rt.callNoArg(anchor, "getOrder"); } catch (Throwable ignored) { ao = null; }
            }
        }
        if (ao instanceof Integer) sectionOrder = ((Integer) ao).intValue();
        // 把我们整组安放在锚点之前（同 sectionOrder 再往前 1 即可）
        sectionOrder = sectionOrder == Integer.MAX_VALUE ? Integer.MAX_VALUE - 100 : sectionOrder - 1;

        // 分组：原生 section 标题（CustomCategory）+ 两个开关
        Object cat = newSectionCategory(ctx, cl, "Flyme 式通知收纳");
        // toInject holds only the switches, for the 2 s card-position log. prefs also holds the
        // header, and it is what gets added and moved.
        final List<Object> toInject = new ArrayList<Object>();
        List<Object> prefs = new ArrayList<Object>();
        if (cat != null) { try { Rt.callLoose(cat, "setOrder", new Object[]{ sectionOrder }); } catch (Throwable ignored) {} prefs.add(cat); }
        // Each entry is a title, a summary and a config key. A switch that fails to construct is
        // skipped, and the others are still added.
        for (String[] pair : new String[][] {
                { "通知收纳", "长按通知即可收纳，收纳后彻底静默；点通知面板顶部的收纳图标可翻回来", "calrira_notif_box" },
                { "自动收纳静默通知", "静默通知自动进收纳箱，重要通知照常提醒",                 "calrira_notif_box_auto" },
        }) {
            Object p = newSwitchPreference(ctx, cl, pair[0], pair[1], pair[2]);
            if (p != null) {
                // Each call's failure is swallowed on its own, so a class without this method
                // still gets its order set and is added.
                try { Rt.callLoose(p, "setIsSupportCardUse", new Object[]{ Boolean.TRUE }); } catch (Throwable ignored) {}
                try { Rt.callLoose(p, "setOrder", new Object[]{ sectionOrder }); } catch (Throwable ignored) {}
                prefs.add(p);
                toInject.add(p);
            }
        }
        // 直接 addPreference 到 screen
        for (Object p : prefs) {
            boolean added;
            // Each add is tried separately; a failure is only logged as add=false, and the loop
            // continues with the next row.
            try { Rt.callLoose(screen, "addPreference", new Object[]{ p }); added = true; }
            catch (Throwable ignored) { added = false; }
            SLog.i("NBX-NC: 已插入 " + (p != null ? p.getClass().getSimpleName() : null)
                    + " add=" + added + " order=" + sectionOrder);
        }
        // 挪到锚点之前（优先锚点父分区，否则锚点本身）
        Object target = anchorParent != null ? anchorParent : anchor;
        if (target != null && !prefs.isEmpty()) {
            boolean ok = moveBefore(screen, prefs, target);
            SLog.i("NBX-NC: 挪到锚点卡前 ok=" + ok);
        }
        // 统一 reorder 让顺序落实
        renumber(screen);
        try { Rt.callLoose(screen, "notifyHierarchyChanged", (Object[]) null); } catch (Throwable ignored) {}
        try { if (dbg) dumpTree(screen, 0); } catch (Throwable ignored) {}
        // 调试模式：2 秒后再输出一次设置树、卡片位置与 adapter 诊断
        if (dbg) {
            try {
                Activity a = activityOf(ctx);
                if (a != null) {
                    Window w = a.getWindow();
                    if (w != null) {
                        View dv = w.getDecorView();
                        if (dv != null) {
                            dv.postDelayed(new Runnable() {
                                @Override public void run() {
                                    try {
                                        SLog.i("NBX-NC: --- 2s 诊断 ---");
                                        dumpTree(Rt.callNoArg(fragment, "getPreferenceScreen"), 0);
                                        Class<?> helper = Rt.cls(cl, "com.coui.appcompat.cardlist.COUICardListHelper");
                                        Class<?> prefCls = Rt.cls(cl, "androidx.preference.Preference");
                                        // posInGroup is null when the helper class, the Preference
                                        // class or the method cannot be resolved. It is invoked
                                        // with a null receiver, as a static method, once for each
                                        // switch.
                                        Method posInGroup = helper != null && prefCls != null
                                                ? Rt.method(helper, "getPositionInGroup", new Class[]{ prefCls }) : null;
                                        for (Object p : toInject) {
                                            Object cardPos = Rt.invokeQ(posInGroup, null, new Object[]{ p });
                                            Object key = Rt.callNoArgQ(p, "getKey");
                                            Object supportUse = Rt.callNoArgQ(p, "isSupportCardUse");
                                            Object parent = Rt.callNoArgQ(p, "getParent");
                                            String parentName = parent != null ? parent.getClass().getSimpleName() : null;
                                            SLog.i("NBX-NC: pos key=" + key + " cardPos=" + cardPos
                                                    + " supportUse=" + supportUse + " parent=" + parentName);
                                        }
                                        Object lvObj = Rt.callNoArg(fragment, "getListView");
                                        diagAdapter(lvObj instanceof ViewGroup ? (ViewGroup) lvObj : null);
                                    } catch (Throwable ignored) {}
                                }
                            }, 2000L);
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
    } // end inject

    /** 从 mPreferences 抽出我们的行，再插到锚点之前 */
    private boolean moveBefore(final Object screen, final List<Object> prefs, Object anchor) {
        try {
            Object mPrefsObj = Rt.get(screen, "mPreferences");
            // Only a mutable list is edited in place. Otherwise false is returned and the rows
            // keep the position addPreference gave them; any throw also yields false.
            @SuppressWarnings("unchecked") List<Object> list = TypeIntrinsics.isMutableList(mPrefsObj) ? (List<Object>) mPrefsObj : null;
            if (list == null) return false;
            // Without the anchor in this list the rows stay where addPreference put them.
            if (!list.contains(anchor)) return false;
            // The rows are removed first and the anchor index is taken afterwards, because the
            // rows were just appended. Example: [A, anchor, B, h, s1, s2] becomes [A, anchor, B],
            // the anchor is at 1, and the result is [A, h, s1, s2, anchor, B].
            list.removeAll((Collection<?>) CollectionsKt.convertToListIfNotCollection(prefs));
            int at = list.indexOf(anchor);
            if (at < 0) return false;
            list.addAll(at, prefs);
            SLog.i("NBX-NC: 已挪到 anchor 前 at=" + at + " n=" + prefs.size());
            return true;
        } catch (Throwable t) { return false; }
    }
    /** 把 mPreferences 顺位强制重写（让全局 order 与列表一致），让 sort 后顺序与 list 一致 */
    private void renumber(Object screen) {
        try {
            Object mp = Rt.get(screen, "mPreferences");
            @SuppressWarnings("unchecked") List<Object> list = mp instanceof List<?> ? (List<Object>) mp : null;
            if (list == null) return;
            // Orders are set to 0, 1, 2 and so on by position. A row whose setOrder throws keeps
            // its old order, but the counter still advances, so the other rows stay aligned with
            // their indexes.
            int i = 0; for (Object p : list) { try { Rt.callLoose(p, "setOrder", new Object[]{ i }); } catch (Throwable ignored) {} i++; }
            SLog.i("NBX-NC: 已重排 order n=" + list.size());
        } catch (Throwable ignored) {}
    }

    /** 系统 CustomCategory → COUIPreferenceCategory fallback；标题字段与 setTitle 双写 */
    private Object newSectionCategory(Context ctx, ClassLoader cl, String title) {
        Class<?> cls;
        // The system category class is tried first, then the library category class. If neither
        // resolves or no supported constructor works, null is returned and inject adds no header.
        try { cls = Rt.cls(cl, "com.oplus.notificationmanager.view.CustomCategory"); } catch (Throwable ignored) { cls = null; }
        if (cls == null) {
            try { cls = Rt.cls(cl, "com.coui.appcompat.preference.COUIPreferenceCategory"); } catch (Throwable ignored) { cls = null; }
        }
        if (cls == null) return null;
        Object cat = newWithCtor(cls, ctx); if (cat == null) return null;
        // 同时直写 CustomCategory 的 mTitleString 字段
        setField(cat, "mTitleString", title);
        // Top margin of 8 dp in pixels: a density of 3.0 writes 24, and the cast truncates, so
        // 2.75 gives 22. Like mTitleString, it is written only if a field of that name exists
        // somewhere in the class chain; otherwise setField just logs.
        setField(cat, "mMarginTop", (int)(8 * ctx.getResources().getDisplayMetrics().density));
        setText(cat, "setTitle", title);
        try { Rt.callLoose(cat, "setKey", new Object[]{ KEY_CAT }); } catch (Throwable ignored) {}
        try { Rt.callLoose(cat, "setPersistent", new Object[]{ Boolean.FALSE }); } catch (Throwable ignored) {}
        return cat;
    }

    /** 系统风格 SwitchPreference — 优先用 com.coui.appcompat.preference.COUISwitchPreference */
    private Object newSwitchPreference(final Context ctx, final ClassLoader cl,
                                       final String title, final String sum, final String key) {
        Class<?> cls;
        // The vendor switch class is preferred, with the androidx SwitchPreference as the
        // fallback. Null comes back if neither loads or no constructor works, and inject then
        // skips that row.
        try { cls = Rt.cls(cl, "com.coui.appcompat.preference.COUISwitchPreference"); } catch (Throwable ignored) { cls = null; }
        if (cls == null) {
            try { cls = Rt.cls(cl, "androidx.preference.SwitchPreference"); } catch (Throwable ignored) { cls = null; }
        }
        if (cls == null) return null;
        Object p = newWithCtor(cls, ctx); if (p == null) return null;
        setText(p, "setTitle", title); setText(p, "setSummary", sum);
        // The _page suffix keeps the row key apart from the config key, for example
        // calrira_notif_box_page. The plain key still goes to Cfg and to the listener.
        try { Rt.callLoose(p, "setKey", new Object[]{ key + "_page" }); } catch (Throwable ignored) {}
        // Non-persistent, so the preference framework's own storage is not used. The checked state
        // comes from Cfg, and changes go through onSwitchChanged.
        try { Rt.callLoose(p, "setPersistent", new Object[]{ Boolean.FALSE }); } catch (Throwable ignored) {}
        // 读 Cfg 当前值用于初始勾选，读取失败按关闭处理
        boolean on;
        // Any key other than calrira_notif_box reads notifBoxAuto.
        try { on = key.equals("calrira_notif_box") ? Cfg.notifBox() : Cfg.notifBoxAuto(); }
        catch (Throwable ignored) { on = false; }
        try { Rt.callLoose(p, "setChecked", new Object[]{ on }); } catch (Throwable ignored) {}
        // OnPreferenceChangeListener：用代理拦截 onPreferenceChange(Preference, Object)
        try {
            // The listener interface is resolved through cl and implemented with a dynamic proxy,
            // since it can only be named reflectively.
            final Class<?> ch = Rt.cls(cl, "androidx.preference.Preference$OnPreferenceChangeListener");
            if (ch != null) {
                final NotifBoxNc nc = this;
                Object listener = Proxy.newProxyInstance(
                        ch.getClassLoader(), new Class<?>[]{ch},
                        (proxy, m, a) -> {
                            // Methods other than onPreferenceChange return null without touching
                            // any state.
                            if (!Intrinsics.areEqual(m.getName(), "onPreferenceChange")) return null;
                            // The new value is argument 1. A missing or non-Boolean value is
                            // treated as false, and that false is still saved and applied.
                            Object raw = a != null ? ArraysKt.getOrNull(a, 1) : null;
                            Boolean nv = raw instanceof Boolean ? (Boolean) raw : null;
                            boolean v = nv != null ? nv : false;
                            // The save runs before the switch is re-checked. onSwitchChanged
                            // catches its own failures, so the switch shows the new value even
                            // when neither store accepted it.
                            nc.onSwitchChanged(ctx, key, v);
                            // 返回 true 接受变更，并立即 setChecked
                            try { Rt.callLoose(a != null ? ArraysKt.getOrNull(a, 0) : null, "setChecked", new Object[]{ v }); } catch (Throwable ignored) {}
                            return Boolean.TRUE;
                        });
                Method setLsn = null;
                // The setter is found by name and a single parameter among public methods, because
                // its parameter type is only known reflectively. If none matches, the switch still
                // shows, but changes are not saved.
                for (Method mm : p.getClass().getMethods()) if (Intrinsics.areEqual(mm.getName(), "setOnPreferenceChangeListener") && mm.getParameterTypes().length==1) { setLsn = mm; break; }
                if (setLsn != null) setLsn.setAccessible(true);
                if (setLsn != null) setLsn.invoke(p, listener);
            }
        } catch (Throwable ignored) {}
        return p;
    }

    /**
     * Writes Cfg first. If that returns false or throws, the value goes to Settings.Global under
     * "calrira_" + key as 1 or 0, for example calrira_calrira_notif_box. The log's prefs= value shows
     * which path ran.
     */
    private void onSwitchChanged(final Context ctx, final String key, final boolean on) {
        boolean ok;
        try { ok = Cfg.setBool(key, on); } catch (Throwable ignored) { ok = false; }
        if (!ok) {
            try { Settings.Global.putInt(ctx.getContentResolver(), "calrira_" + key, on ? 1 : 0); }
            catch (Throwable e) {
                SLog.e("NBX-NC: 写 Settings.Global 失败 " + key, e);
            }
        }
        SLog.i("NBX-NC: 设置页开关 " + key + "=" + on + " prefs=" + ok);
    }

    /** 反射直写字段，沿父类链查找 */
    private void setField(Object o, String name, Object val) {
        Class<?> c = o.getClass();
        // Walks from the runtime class up through its superclasses and stops at the first declared
        // field with this name, even if setting it fails. A subclass field therefore shadows one
        // of the same name higher up.
        while (c != null) {
            Field f;
            try {
                Field df = c.getDeclaredField(name);
                df.setAccessible(true);
                f = df;
            } catch (Throwable ignored) { f = null; /* 继续向父类找字段 */ }
            if (f != null) {
                try { f.set(o, val); }
                catch (Throwable e) {
                    SLog.e("NBX-NC: 写字段失败 " + name, e);
                }
                return;
            }
            c = c.getSuperclass();
        }
        SLog.i("NBX-NC: 找不到字段 " + name);
    }

    /** 按签名 setText(CharSequence) 精确调，跳过 overload 歧义 */
    private void setText(Object o, String name, String text) {
        Method m = null;
        try {
            for (Method mm : o.getClass().getMethods()) {
                // Matches a one-parameter method whose parameter type can accept a CharSequence,
                // such as CharSequence or Object; a String-only overload does not match. The first
                // such public method found is used.
                if (Intrinsics.areEqual(mm.getName(), name) && mm.getParameterTypes().length == 1
                        && mm.getParameterTypes()[0].isAssignableFrom(CharSequence.class)) { m = mm; break; }
            }
        } catch (Throwable ignored) { m = null; /* 方法元数据扫描失败可忽略 */ }
        if (m == null) { SLog.i("NBX-NC: 找不到 " + name + "(CharSequence)"); return; }
        try { m.setAccessible(true); m.invoke(o, text); }
        catch (Throwable e) {
            SLog.e("NBX-NC: " + name + " 调用失败", e);
        }
    }
    /** 依次尝试 (Context) / (Context, AttributeSet) / (Context, AttributeSet, int) 构造器 */
    private Object newWithCtor(Class<?> cls, Context ctx) {
        // Each attempt passes null for the AttributeSet and 0 for the int. An exception from the
        // lookup or from the constructor itself moves on to the next shape, and null means all
        // three failed.
        for (Object[] p : Arrays.asList(
                new Object[]{ new Class<?>[]{ Context.class }, new Object[]{ ctx } },
                new Object[]{ new Class<?>[]{ Context.class, AttributeSet.class },
                        new Object[]{ ctx, null } },
                new Object[]{ new Class<?>[]{ Context.class, AttributeSet.class, int.class },
                        new Object[]{ ctx, null, 0 } })) {
            Class<?>[] ps = (Class<?>[]) p[0]; Object[] vs = (Object[]) p[1];
            Object r;
            try {
                Constructor<?> c = cls.getDeclaredConstructor(ps);
                c.setAccessible(true);
                r = c.newInstance(vs);
            } catch (Throwable ignored) { r = null; }
            if (r != null) return r;
        }
        return null;
    }

    private Activity activityOf(Context ctx) {
        Context c = ctx;
        // Unwraps ContextWrapper layers until an Activity appears. A null context, or a base that
        // is neither a wrapper nor an Activity, ends the walk with null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (c instanceof Activity) ? (Activity) c : null;
    }

    // ---- adapter 诊断（仅调试模式补挂） ----
    /** getItemCount 之后记录 列表大小 → 它对应的列表签名。日志低频（变化时才刷），不刷屏 */
    private int hookAdapter(ClassLoader cl) {
        Class<?> adapter;
        try { adapter = Rt.cls(cl, "androidx.preference.PreferenceGroupAdapter"); } catch (Throwable ignored) { adapter = null; }
        if (adapter == null) return 0;
        Method m;
        // Returns 1 only when the adapter class, its zero-argument getItemCount and the hook all
        // succeed.
        try { m = Rt.methodByName(adapter, "getItemCount", 0); } catch (Throwable ignored) { m = null; }
        if (m == null) return 0;
        try { m.setAccessible(true); } catch (Throwable ignored) { /* setAccessible 失败可忽略 */ }
        boolean ok = XBridge.hookMethod(m, new NotifBoxNc$hookAdapter$cb$1()) != null;
        if (ok) SLog.i("NBX-NC: 已挂钩 PreferenceGroupAdapter.getItemCount（诊断）");
        return ok ? 1 : 0;
    }

    /**
     * onResume 后：检测跳转留下的 scroll 标记，命中则等 RecyclerView 布局后再滚；
     * 调试模式下稍后输出设置树与 adapter 诊断
     */
    private int hookResume(Class<?> cls) {
        Method m;
        // Returns 1 when a zero-argument onResume is found on the base fragment class and hooked.
        // The callback then filters by class name.
        try { m = Rt.methodByName(cls, "onResume", 0); } catch (Throwable ignored) { m = null; }
        if (m == null) return 0;
        try { m.setAccessible(true); } catch (Throwable ignored) { /* setAccessible 失败可忽略 */ }
        boolean ok = XBridge.hookMethod(m, new NotifBoxNc$hookResume$cb$1()) != null;
        return ok ? 1 : 0;
    }

    /**
     * One-shot: a value of 1 is reset to 0 before true is returned, so a second resume does not
     * scroll again. If the reset fails, the flag stays set and the next resume sees it as well.
     * Any failure returns false.
     */
    final boolean takeScrollFlag(Object thisObj) {
        try {
            Object ctxObj = Rt.callNoArg(thisObj, "getContext");
            Context ctx = ctxObj instanceof Context ? (Context) ctxObj : null;
            if (ctx == null) return false;
            boolean flag;
            try { flag = Settings.Global.getInt(ctx.getContentResolver(), "calrira_notifbox_scroll", 0) == 1; }
            catch (Throwable ignored) { flag = false; }
            if (!flag) return false;
            try { Settings.Global.putInt(ctx.getContentResolver(), "calrira_notifbox_scroll", 0); } catch (Throwable ig) { /* 清零 scroll flag 失败可忽略 */ }
            SLog.i("NBX-NC: 检测到 scroll 标记");
            return true;
        } catch (Throwable ignored) { return false; }
    }

    /** hookRecycler：onLayout 后试滚 */
    private int hookRecycler(ClassLoader cl) {
        Class<?> rv;
        try { rv = Rt.cls(cl, "androidx.recyclerview.widget.RecyclerView"); } catch (Throwable ignored) { rv = null; }
        if (rv == null) return 0;
        Method m;
        // Found by name with five parameters. Hooking the RecyclerView class reaches every
        // RecyclerView loaded through cl, so its callback exits early unless a scroll is pending
        // or debug is on.
        try { m = Rt.methodByName(rv, "onLayout", 5); } catch (Throwable ignored) { m = null; }
        if (m == null) return 0;
        try { m.setAccessible(true); } catch (Throwable ignored) { /* setAccessible 失败可忽略 */ }
        boolean ok = XBridge.hookMethod(m, new NotifBoxNc$hookRecycler$cb$1()) != null;
        if (ok) SLog.i("NBX-NC: 已挂钩 RecyclerView.onLayout（用来滚到收纳卡片）");
        return ok ? 1 : 0;
    }

    /** 在 RecyclerView 子树里找到带任一 OUR_TITLES 字样的行，把第一条滚到列表顶部后闪光 */
    final void tryScrollNow(final ViewGroup lv) {
        if (lv == null) return;
        // Rows are looked up only among lv's current children. If none match, pendingScroll stays
        // set and the next onLayout tries again.
        List<View> hits = new ArrayList<View>();
        for (String t : OUR_TITLES) {
            View row = INSTANCE.findRowWithText(lv, t);
            if (row != null) hits.add(row);
        }
        if (hits.isEmpty()) return;
        // 取第一条命中行
        View first = (View) CollectionsKt.first(hits);
        try {
            // 把该行滚到列表顶部（扣除 paddingTop）
            int dy = first.getTop() - lv.getPaddingTop();
            if (dy != 0) lv.getClass().getMethod("scrollBy", int.class, int.class)
                .invoke(lv, 0, dy);
        } catch (Throwable ignored) { /* 滚动到该位置失败可忽略 */ }
        // Cleared even if scrollBy threw, so each pending scroll is attempted once, as soon as a
        // matching row is found.
        pendingScroll = false;
        SLog.i("NBX-NC: 已滚到收纳卡片 rows=" + hits.size() + " dy=" + (first.getTop() - lv.getPaddingTop()));
        // 滚完重新查找各行并闪光
        lv.postDelayed(new Runnable() {
            @Override public void run() {
                try {
                    List<View> rows = new ArrayList<View>();
                    for (String t : OUR_TITLES) {
                        View row = INSTANCE.findRowWithText(lv, t);
                        if (row != null) rows.add(row);
                    }
                    for (View v : rows) INSTANCE.flashRow(v);
                } catch (Throwable ignored) {}
            }
        }, 320L);
    }

    /** 子树查找：返回第一个“含标题且带开关的卡片行”；无开关行本身也兜底返回以便滚动到附近 */
    private View findRowWithText(ViewGroup root, String title) {
        // Searches only root's direct children, each checked through its whole subtree. A child
        // with the title but no switch is remembered, yet a later child with both is returned
        // instead.
        View titleOnly = null;
        for (int i = 0, n = root.getChildCount(); i < n; i++) {
            View child = root.getChildAt(i);
            if (child == null) continue;
            if (!hasText(child, title)) continue;
            if (hasSwitch(child)) return child;          // 优先：标题 + 开关都在这一项里
            if (titleOnly == null) titleOnly = child;    // 兜底：先记下
        }
        return titleOnly;
    }
    /** 子树里是否含类名带 Switch 的控件 */
    private boolean hasSwitch(View v) {
        // Any class name containing Switch matches, including the view's own, so subclasses and
        // wrappers from any package count.
        if (v.getClass().getName().contains("Switch")) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0, k = g.getChildCount(); i < k; i++) {
                View c = g.getChildAt(i);
                if (c != null && hasSwitch(c)) return true;
            }
        }
        return false;
    }
    /** 子树里是否含标题 TextView */
    private boolean hasText(View v, String title) {
        // Equality is on the full text, so a TextView whose text holds the title plus other words
        // does not match.
        if (v instanceof TextView) {
            CharSequence cs = ((TextView) v).getText();
            if (Intrinsics.areEqual(cs != null ? cs.toString() : null, title)) return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0, k = g.getChildCount(); i < k; i++) {
                View c = g.getChildAt(i);
                if (c != null && hasText(c, title)) return true;
            }
        }
        return false;
    }

    /** 闪光动画 — 圆角半透明前景，3 次脉冲，每次 300ms，间隔 460ms */
    private void flashRow(final View v) {
        // Corner radius of 12 dp in pixels, for example 36 at density 3.0. The colour 0x26000000
        // is black at alpha 0x26, about 15% opacity.
        final float r = 12f * v.getContext().getResources().getDisplayMetrics().density;
        final GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(r);
        gd.setColor(0x26000000);
        // Timeline: presses at 0, 460 and 920 ms, each released 300 ms later, at 300, 760 and 1220
        // ms. The same drawable is used for all three pulses.
        for (int i = 0; i < 3; i++) {
            final int delay = i * 460;
            v.postDelayed(new Runnable() {
                @Override public void run() {
                    pressRow(v, gd);
                }
            }, delay);
            v.postDelayed(new Runnable() {
                @Override public void run() {
                    releaseRow(v);
                }
            }, delay + 300);
        }
    }
    private static void pressRow(View v, GradientDrawable bg) {
        try { v.setPressed(true); v.setForeground(bg); }
        catch (Throwable ignored) { /* 设置高亮失败可忽略 */ }
    }
    private static void releaseRow(View v) {
        try { v.setPressed(false); v.setForeground(null); }
        catch (Throwable ignored) { /* 恢复状态失败可忽略 */ }
    }

    /** 找宿主 View（Activity 的 decorView，退而用 Fragment 的 getView），再逐次尝试滚动 */
    private void scrollAndFlash(Object fragment) {
        // Host lookup order: the decor view of the getContext Activity, then that of the
        // getActivity Activity, then the fragment's getView. With none of them, the scroll is
        // skipped; activityOf returns null for a null context, so a missing context moves on to
        // the next source.
        Object ctxObj = Rt.callNoArg(fragment, "getContext");
        Activity activity = activityOf(ctxObj instanceof Context ? (Context) ctxObj : null);
        if (activity == null) {
            Object a = Rt.callNoArg(fragment, "getActivity");
            activity = activityOf(a instanceof Context ? (Context) a : null);
        }
        View host = null;
        if (activity != null) {
            Window w = activity.getWindow();
            if (w != null) host = w.getDecorView();
        }
        if (host == null) {
            try {
                Object v = Rt.callNoArg(fragment, "getView");
                host = v instanceof View ? (View) v : null;
            } catch (Throwable ignored) { host = null; }
            if (host == null) {
                SLog.i("NBX-NC: 拿不到宿主 View，跳过滚动");
                return;
            }
        }
        Log.i("CALRIRA", "NBX-NC: scroll host=" + host);
        step(fragment, host, 0);
    }

    /** 延时查找「通知收纳」行：找到则平滑滚动并闪光，找不到就再排一次，超过 25 次放弃 */
    private void step(final Object fragment, final View host, final int attempt) {
        Log.i("CALRIRA", "NBX-NC: step schedule attempt=" + attempt);
        // Each attempt is a new delayed post: the first waits 250 ms and each retry 120 ms. The
        // attempt > 25 check runs inside the post, so attempts 0 to 25 search (26 in all), and
        // attempt 26 only logs and gives up, about 3.4 s after the start.
        host.postDelayed(new Runnable() {
            @Override public void run() {
                if (attempt > 25) {
                    SLog.i("NBX-NC: 放弃滚动（找不到那一行）");
                    return;
                }
                final NotifBoxNc nc = INSTANCE;
                try {
                    Object lvObj = Rt.callNoArg(fragment, "getListView");
                    ViewGroup lv = lvObj instanceof ViewGroup ? (ViewGroup) lvObj : null;
                    Log.i("CALRIRA", "NBX-NC: step fired attempt=" + attempt + " rv=" + lv);
                    // Only the first title is searched here, unlike tryScrollNow, which tries
                    // every OUR_TITLES entry.
                    final View row = lv != null ? nc.findRowWithText(lv, "通知收纳") : null;
                    if (lv != null && row != null) {
                        int pos;
                        try {
                            pos = (Integer) lv.getClass().getMethod("getChildAdapterPosition", View.class).invoke(lv, row);
                        } catch (Throwable ignored) { pos = -1; }
                        // A position of -1 means none was found; then nothing scrolls, but the row
                        // still flashes after 260 ms.
                        if (pos >= 0) {
                            try { lv.getClass().getMethod("smoothScrollToPosition", int.class).invoke(lv, pos); } catch (Throwable ignored) {}
                        }
                        host.postDelayed(new Runnable() {
                            @Override public void run() {
                                nc.flashRow(row);
                            }
                        }, 260L);
                        SLog.i("NBX-NC: 已滚到「通知收纳」 pos=" + pos + " attempt=" + attempt);
                    } else {
                        nc.step(fragment, host, attempt + 1);
                    }
                } catch (Throwable t) {
                    SLog.e("NBX-NC: 滚动失败", t);
                }
            }
        }, attempt == 0 ? 250L : 120L);
    }

    /**
     * Same string as the literal that takeScrollFlag reads and clears.
     */
    private static final String G_SCROLL = "calrira_notifbox_scroll";
    // 反射调试工具（dumpTree / diagAdapter）——只在调试模式使用

    /** 遍历 PreferenceGroup 树，输出每项 key、order、visible */
    final void dumpTree(Object group, int depth) {
        // Recursion stops past depth 3, so at most four levels are logged, each indented two
        // spaces per level. A group whose count is not an Integer logs nothing, and such an item
        // shows children=-1 and is not descended into.
        if (group == null || depth > 3) return;
        Object cnt = Rt.callNoArg(group, "getPreferenceCount");
        Integer count = cnt instanceof Integer ? (Integer) cnt : null;
        if (count == null) return;
        for (int i = 0; i < count; i++) {
            Object p = Rt.callLoose(group, "getPreference", new Object[]{ i });
            if (p == null) continue;
            Object key = Rt.callNoArg(p, "getKey");
            Object vis = Rt.callNoArg(p, "isVisible");
            Object ord = Rt.callNoArg(p, "getOrder");
            Object childCnt = Rt.callNoArg(p, "getPreferenceCount");
            Integer cc = childCnt instanceof Integer ? (Integer) childCnt : null;
            SLog.i("NBX-NC: tree " + StringsKt.repeat("  ", depth) + i + " " + p.getClass().getSimpleName()
                    + " key=" + key + " order=" + ord + " vis=" + vis + " children=" + (cc != null ? cc : -1));
            if (cc != null && cc > 0) dumpTree(p, depth + 1);
        }
    }

    /** 对列表拿到 adapter，读 getItemCount 与 mPreferenceList → 我们的项是否在里 */
    final void diagAdapter(ViewGroup lv) {
        if (lv == null) return;
        long now = System.currentTimeMillis();
        // Rate limit: a call within 1500 ms of the last accepted one returns early. For example,
        // calls at 0, 1000 and 1600 ms log at 0 and 1600. lastDiagAt starts at 0, so the first
        // call passes.
        if (now - lastDiagAt < 1500) return; // 限频，避免刷屏
        lastDiagAt = now;
        Object adapter;
        try { adapter = lv.getClass().getMethod("getAdapter").invoke(lv); }
        catch (Throwable ignored) { adapter = null; }
        if (adapter == null) return;
        Object itemCount;
        try { itemCount = adapter.getClass().getMethod("getItemCount").invoke(adapter); }
        catch (Throwable ignored) { itemCount = null; }
        Object adScreenObj = Rt.get(adapter, "mPreferenceScreen");
        Object listObj = Rt.get(adapter, "mPreferenceList");
        @SuppressWarnings("unchecked") List<Object> list = listObj instanceof List<?> ? (List<Object>) listObj : null;
        String adCls = adapter.getClass().getName();
        int childCount = lv.getChildCount();
        // Identity hashes show in the log whether the adapter's screen is the object inject
        // modified. Differing numbers mean different objects, and a null hashes to 0.
        int adIdent = System.identityHashCode(adScreenObj);
        int injIdent = System.identityHashCode(injectedScreen);
        Integer listN = list != null ? list.size() : null;
        StringBuilder sb = new StringBuilder();
        sb.append("NBX-NC: adapter cls=").append(adCls).append(" items=").append(itemCount)
                .append(" rvChildren=").append(childCount).append(" adScreen=").append(adIdent)
                .append(" injScreen=").append(injIdent).append(" listN=").append(listN);
        SLog.i(sb.toString());
        // 列出每项的 class 与 key
        if (list != null) {
            StringBuilder keys = new StringBuilder();
            int i = 0;
            for (Object o : list) {
                // Lists at most 40 entries, five fewer than the getItemCount callback's log, and
                // unlike that log it does not mark hidden items.
                if (i++ >= 40) { keys.append(" …"); break; }   // 最多列 40 项
                if (i > 1) keys.append(' ');
                keys.append(i - 1).append(':').append(o != null ? o.getClass().getSimpleName() : null);
                Object k = Rt.callNoArgQ(o, "getKey");
                if (k != null) keys.append('/').append(k);
            }
            SLog.i("NBX-NC: adapter list [" + keys + "]");
        }
    }

    /** 上次 adapter 诊断的时间戳，用于限频 */
    private static volatile long lastDiagAt;
}
