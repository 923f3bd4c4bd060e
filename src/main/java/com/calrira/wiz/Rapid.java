/*
 * Hides the split-screen entry of a multi-trigger panel and widens the touch area of its
 * floating-window entry, all found by reflection on field and method shapes. install hooks the
 * panel's onLayout, and onPanel then runs after every layout pass. onPanel shows or hides each
 * option's views according to Cfg.rapidWide(). When that switch is on, onPanel also hooks a
 * geometry class once per class name, tracked in the shared installed set. After the geometry
 * method runs, fix rewrites the panel's RectF hit areas in place, and the axis hooks rewrite SPLIT
 * results to FLOAT. Every callback checks the switch again, so turning it off stops all changes
 * without removing any hook.
 */
package com.calrira.wiz;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 快捷启动区（Rapid，多触发面板）。
 *
 * 原理：分屏选项由枚举决定；开关打开时把「SPLIT」选项隐藏并使其触摸区域失效，
 * 「FLOAT」的触摸区域加宽，用户只能从「浮窗」进入。
 *
 * 全程反射识别结构：
 *   1) hook 面板宿主 MultiTriggerPanelView#onLayout；
 *   2) 从视图字段里定位「选项集」ArrayList（元素带枚举字段）；
 *   3) 按枚举隐藏/恢复选项里的 View；
 *   4) 反射取命中规则表（枚举→key）和矩形表（key→含矩形的对象）；
 *   5) SPLIT 类把表里的矩形置空，FLOAT 类加宽并居中；
 *   6) 总开关关闭时只恢复可见性，不改矩形、不挂几何类。
 * 反射与挂钩都用 Throwable 兜底。
 */
public final class Rapid {

    /**
     * Tag passed to android.util.Log by log.
     */
    private static final String TAG = "wizhook";

    /** 面板宿主 View。 */
    private static final String CLS_PANEL = "com.oplus.quickstep.rapidreaction.widget.MultiTriggerPanelView";

    /** 已掛過鉤的類（同一個類只掛一次）。 */
    private static final HashSet<String> installed = new HashSet<String>();

    /**
     * Single shared instance, so the static hook callbacks can reach the instance methods through
     * INSTANCE.
     */
    public static final Rapid INSTANCE = new Rapid();
    private Rapid() {}

    /** 識別 rgb 的 int 版 axis 方法：返回 int、4 個參數且首個為 float。 */
    private Method axisIntOf(Class<?> cls) {
        // Returns the first match in getDeclaredMethods order, and Java leaves that order
        // unspecified, so if several methods fit it is not defined which one is picked.
        for (Method m : cls.getDeclaredMethods()) {
            if (!Intrinsics.areEqual(m.getReturnType(), int.class)) continue;
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 4 || !Intrinsics.areEqual(p[0], float.class)) continue;
            return m;
        }
        return null;
    }

    /** 識別 rgb 的枚舉版 axis 方法：返回枚舉、唯一參數為 int。 */
    private Method axisOf(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getReturnType().isEnum()) continue;
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 1 || !Intrinsics.areEqual(p[0], int.class)) continue;
            return m;
        }
        return null;
    }

    /** 幾何方法執行後調整觸摸區域。 */
    private static Unit afterGeo(XMP p) {
        // Each callback swallows every Throwable, so a failure in the rewrite never reaches the
        // hooked host method.
        try { INSTANCE.fix(p.thisObject); } catch (Throwable ignored) {}
        return Unit.INSTANCE;
    }

    /** 把 rgb 的枚舉版 axis 回傳值重映射：SPLIT → FLOAT。 */
    private static Unit afterAxis(XMP p) {
        try { INSTANCE.remapAxis(p); } catch (Throwable ignored) {}
        return Unit.INSTANCE;
    }

    /** 把 rgb 的 int 版 axis 回傳值重映射。 */
    private static Unit afterAxisInt(XMP p) {
        try { INSTANCE.remapAxisInt(p); } catch (Throwable ignored) {}
        return Unit.INSTANCE;
    }

    /** 快捷启动区的选项集容器。 */
    private List<Object> findItems(Object root) {
        // Takes the first field holding a non-empty ArrayList whose first element has an enum
        // field, and checks only that first element. Null elements are dropped into a fresh list,
        // and an empty list comes back when no field qualifies.
        for (Field f : allFields(root)) {
            Object raw;
            try { raw = f.get(root); } catch (Throwable t) { raw = null; }
            ArrayList list = raw instanceof ArrayList ? (ArrayList) raw : null;
            if (list == null || list.isEmpty()) continue;
            if (list.get(0) == null || optionOf(list.get(0)) == null) continue;
            ArrayList<Object> out = new ArrayList<Object>();
            for (Object o : list) if (o != null) out.add(o);
            return out;
        }
        return Collections.emptyList();
    }

    /** 从面板字段里找出“命中规则表”（map<枚举,key>）和“矩形表”（map<key,含矩形的对象>）。按特征识别——规则表的键是枚举，矩形表的值含 >=3 个矩形。 */
    private Pair findMaps(Object root) {
        HashMap<Object,Object> reactionMap = null;
        HashMap<Object,Object> cacheMap = null;
        for (Field f : allFields(root)) {
            Object raw; try { raw = f.get(root); } catch (Throwable t) { raw = null; }
            HashMap<Object,Object> h = raw instanceof HashMap ? (HashMap<Object,Object>)raw : null;
            if (h == null || h.isEmpty()) continue;
            // Only one key is sampled, and HashMap iteration order decides which. A map with an
            // enum key becomes the rule map, and only the first such field is kept.
            Object k = CollectionsKt.firstOrNull(h.keySet());
            if (k == null) continue;
            if (k.getClass().isEnum()) {
                if (reactionMap == null) reactionMap = h;   // 命中规则表：map<枚举,key>
                continue;
            }
            // 矩形表：value 是含 >=3 个矩形字段的对象
            Object v = CollectionsKt.firstOrNull(h.values());
            if (v == null) continue;
            // A map counts as the rectangle table only if its sampled value carries at least three
            // non-null RectF fields.
            if (rectsOf(v).size() >= 3 && cacheMap == null) cacheMap = h;
        }
        // Both maps are required; if either is missing, null is returned and fix logs and stops.
        return reactionMap == null || cacheMap == null ? null : new Pair(reactionMap, cacheMap);
    }

    /** 从面板字段（及字段的字段）里找出 rgb（几何类）对象。 */
    private Object findRgb(Object root) {
        for (Field f : allFields(root)) {
            Object raw; try { raw = f.get(root); } catch (Throwable t) { raw = null; }
            final Object v = raw;
            if (v == null) continue;
            // Searches two levels: each field value itself, then the fields of that value, and
            // returns the first match in allFields order.
            if (hasRgbShape(v.getClass())) return v;
            for (Field fv : allFields(v)) {
                Object r; try { r = fv.get(v); } catch (Throwable t) { r = null; }
                if (r != null && hasRgbShape(r.getClass())) return r;
            }
        }
        return null;
    }

    /** 调整触摸区域：SPLIT 选项的矩形置空（不可命中），FLOAT 选项的矩形加宽到 WIDTH_RATIO 倍屏宽并水平居中（top/bottom 原样）。 */
    private void fix(Object panel) {
        if (panel == null || !Cfg.rapidWide()) return;   // 总开关关 → 完全不动作
        Pair p = findMaps(panel);
        if (p == null) { log("Rapid: 没找到矩形表"); return; }
        HashMap<Object,Object> rm = (HashMap<Object,Object>) p.getFirst();
        HashMap<Object,Object> cm = (HashMap<Object,Object>) p.getSecond();
        // Example: with widthPixels 1080, target is 1015.2 and drift is 32.4, so FLOAT rects span
        // 32.4 to 1047.6.
        float screenW = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (screenW <= 0) return;
        float target = screenW * WIDTH_RATIO;   // 目标宽度=WIDTH_RATIO 倍屏宽
        float drift = (screenW - target) / 2;   // 左边距=余量的一半，让整条居中
        for (Map.Entry<Object,Object> e : rm.entrySet()) {
            String key;
            // The enum constant's toString is matched by case-insensitive substring, and SPLIT is
            // tested first, so a name containing both words counts as SPLIT.
            try { key = e.getKey() != null ? e.getKey().toString() : null; } catch (Throwable t) { key = null; }
            if (key == null) continue;
            if (e.getValue() == null) continue;
            // The rule map's value is the key into the rectangle table, and the RectF objects are
            // changed in place inside the panel's own objects.
            Object rectObj = cm.get(e.getValue());
            if (rectObj == null) continue;
            List<RectF> rects = rectsOf(rectObj);
            if (rects.isEmpty()) continue;
            if (StringsKt.contains(key, "SPLIT", true)) {
                for (RectF r : rects) r.set(0,0,0,0);   // 宽高均 0 → 命中失效
            } else if (StringsKt.contains(key, "FLOAT", true)) {
                for (RectF r : rects) {
                    // Zero-height rects, including SPLIT rects already zeroed, keep their
                    // horizontal bounds.
                    if (r.height() <= 0) continue;        // 跳过高度为 0 的矩形
                    r.set(drift, r.top, drift + target, r.bottom); // 只改 left/right，top/bottom 原样
                }
            }
        }
    }

    /** 幾何方法：返回 void、參數 (Context, int, int)。 */
    private Method geoOf(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (!Intrinsics.areEqual(m.getReturnType(), void.class)) continue;
            Class<?>[] p = m.getParameterTypes();
            // Context is matched by simple name only, so any parameter class named Context passes.
            if (p.length != 3 || !p[0].getSimpleName().equals("Context")) continue;
            if (Intrinsics.areEqual(p[1], int.class) && Intrinsics.areEqual(p[2], int.class)) return m;
        }
        return null;
    }

    /** 特徵：同時含幾何方法與任一 axis 方法的類才是 rgb。 */
    private boolean hasRgbShape(Class<?> cls) {
        // Requires the geometry method plus at least one of the two axis methods.
        return geoOf(cls) != null && (axisOf(cls) != null || axisIntOf(cls) != null);
    }

    private void installRgb(Class<?> cls) {
        // The key is recorded before the geometry lookup, so a class that fails that lookup is not
        // tried again.
        String key = "rgb2:" + cls.getName(); // 每個類只掛一次
        if (!installed.add(key)) return;
        int h = 0;
        Method geo = geoOf(cls); if (geo == null) return;
        try { geo.setAccessible(true); } catch (Throwable ignored) {}
        // h counts hooks installed: the geometry hook always, plus up to two axis hooks, giving 1
        // to 3.
        XBridge.hookMethod(geo, XMH.Companion.after(Rapid::afterGeo)); h++;
        Method ax = axisOf(cls); if (ax != null) { try { ax.setAccessible(true); } catch (Throwable ignored) {} XBridge.hookMethod(ax, XMH.Companion.after(Rapid::afterAxis)); h++; }
        Method ai = axisIntOf(cls); if (ai != null) { try { ai.setAccessible(true); } catch (Throwable ignored) {} XBridge.hookMethod(ai, XMH.Companion.after(Rapid::afterAxisInt)); h++; }
        log("Rapid: 已挂钩 " + cls.getName() + " 钩子数=" + h);
    }

    private void log(String msg) {
        // Each sink is guarded on its own, so a failure in one still lets the other write.
        try { Log.i(TAG, msg); } catch (Throwable ignored) {}
        try { SLog.i("Rapid: " + msg); } catch (Throwable ignored) {}
    }

    private void onPanel(Object panel) {
        // Panels that are not Views are ignored, because visibility is set through View.
        if (!(panel instanceof View)) return;
        final View root = (View) panel;
        // Read once per layout pass, so all items in one pass see the same setting.
        final boolean wide = Cfg.rapidWide();
        for (Object item : findItems(root)) {
            Enum<?> opt = optionOf(item);
            String name = opt != null ? opt.toString() : null;
            boolean split = name != null && StringsKt.contains(name, "SPLIT", true);
            // 开关关：全部恢复可见。开关开：SPLIT 隐藏，其余可见。
            int vis = (wide && split) ? android.view.View.GONE : android.view.View.VISIBLE;
            for (View v : viewsOf(item)) {
                // Only views whose visibility differs are touched.
                if (v.getVisibility() == vis) continue;
                v.setVisibility(vis);
            }
        }
        // 开关开时给 rgb（几何类）挂钩。
        if (wide) {
            // Hooking happens only while the switch is on; once installed the hooks stay, and
            // their callbacks check the switch themselves.
            try {
                Object rgb = findRgb(root);
                if (rgb != null) installRgb(rgb.getClass());
                else log("Rapid: 没找到 rgb(几何类)");
            } catch (Throwable t) { log("Rapid: onPanel 异常 " + t); }
        }
    }

    /** 單個選項的類型枚舉（首個枚舉字段的值）。 */
    private Enum<?> optionOf(Object item) {
        // Uses the first enum-typed field in allFields order, subclass first. If that field is
        // null, the result is null and later enum fields are not tried.
        for (Field f : allFields(item)) {
            if (!f.getType().isEnum()) continue;
            Object raw; try { raw = f.get(item); } catch (Throwable t) { raw = null; }
            return raw instanceof Enum ? (Enum<?>) raw : null;
        }
        return null;
    }

    private List<RectF> rectsOf(Object v) {
        // Matches fields declared exactly as RectF, since the type is compared by equality; null
        // values are skipped.
        ArrayList<RectF> out = new ArrayList<RectF>(3);
        for (Field f : allFields(v)) {
            if (!Intrinsics.areEqual(f.getType(), RectF.class)) continue;
            Object raw; try { raw = f.get(v); } catch (Throwable t) { raw = null; }
            RectF r = raw instanceof RectF ? (RectF) raw : null; if (r != null) out.add(r);
        }
        return out;
    }

    private void remapAxis(XMP p) {
        // With the switch off, the original result passes through unchanged.
        if (!Cfg.rapidWide()) return;
        Enum<?> cur = p.result instanceof Enum ? (Enum<?>) p.result : null;
        // Only results whose name contains SPLIT are replaced; every other value is left as
        // returned.
        if (cur == null || !StringsKt.contains(cur.toString(), "SPLIT", true)) return;
        // 把 SPLIT 結果換成同一枚舉裡名字含 FLOAT 的常量。
        Object f;
        try {
            f = null;
            // Picks the first constant in declaration order whose name contains FLOAT; if none
            // does, f stays null and the result is unchanged.
            Object[] constants = cur.getClass().getEnumConstants();
            if (constants != null) {
                for (Object ec : constants) {
                    if (ec == null) continue;
                    String s = ec.toString();
                    if (s != null && StringsKt.contains(s, "FLOAT", true)) { f = ec; break; }
                }
            }
        } catch (Throwable t) { f = null; }
        if (f != null) p.result = f;
    }

    private void remapAxisInt(XMP p) {
        if (!Cfg.rapidWide()) return;
        Integer cur = p.result instanceof Integer ? (Integer) p.result : null;
        if (cur == null) return;
        int v = cur;
        // Tests bits 4–7 for 3 and bits 0–3 for 2. For example, 0x32 matches and becomes 0x34,
        // while 0x33 or 0x42 is left unchanged.
        if ((v & 0xF0) == 0x30 && (v & 0x0F) == 2) {
            p.result = 0x34; // 0x32 → 0x34：高位保留，低位 2 改為 4
        }
    }

    private List<View> viewsOf(Object item) {
        ArrayList<View> out = new ArrayList<View>(6);
        for (Field f : allFields(item)) {
            // Accepts fields declared as View or any subclass, so an item may contribute several
            // views.
            if (!View.class.isAssignableFrom(f.getType())) continue;
            Object raw; try { raw = f.get(item); } catch (Throwable t) { raw = null; }
            View v = raw instanceof View ? (View) raw : null; if (v != null) out.add(v);
        }
        return out;
    }

    private List<Field> allFields(Object root) {
        ArrayList<Field> out = new ArrayList<Field>(24);
        Class<?> c = root.getClass();
        // Walks at most 8 classes, subclass first, and stops before Object. Subclass fields
        // therefore come first in the list and decide every first-match search above.
        for (int i = 0; c != null && !c.equals(Object.class) && i < 8; c = c.getSuperclass(), i++) {
            Field[] declared;
            // If reading one class's fields fails, only that class is skipped and the walk
            // continues up the hierarchy.
            try { declared = c.getDeclaredFields(); } catch (Throwable t) { declared = new Field[0]; }
            for (Field f : declared) { try { f.setAccessible(true); } catch (Throwable ignored) {} out.add(f); }
        }
        return out;
    }

    /** 安装面板钩子。失败用 Throwable 兜底，只记日志。 */
    public void install(ClassLoader hostLoader) {
        // With no loader given, falls back to the current application's class loader from
        // ActivityThread; if that is also unavailable, nothing is hooked.
        if (hostLoader == null) {
            ClassLoader cl;
            try { Application app = android.app.ActivityThread.currentApplication();
                  cl = app != null ? app.getClassLoader() : null; } catch (Throwable t) { cl = null; }
            hostLoader = cl;
        }
        if (hostLoader == null) return;
        final ClassLoader loader = hostLoader;
        try {
            // Passing false for initialize means looking up the class here does not run its static
            // initializers.
            final Class<?> c = Class.forName(CLS_PANEL, false, loader);
            final Method m = c.getDeclaredMethod("onLayout",
                    boolean.class, int.class, int.class, int.class, int.class);
            try { m.setAccessible(true); } catch (Throwable ignored) {}
            // onLayout runs repeatedly, so option visibility is applied again on every layout, and
            // a switch change takes effect on the next pass.
            XBridge.hookMethod(m, XMH.Companion.after(p -> {
                onPanel(p.thisObject);
                return Unit.INSTANCE;
            }));
            log("Rapid: 已挂钩 MultiTriggerPanelView#onLayout");
        } catch (Throwable t) {
            log("Rapid: 挂钩失败 " + t);
        }
    }

    /**
     * Share of screen width given to FLOAT touch rectangles; the remaining 6% is split equally
     * into left and right margins.
     */
    private static final float WIDTH_RATIO = 0.94f;
}
