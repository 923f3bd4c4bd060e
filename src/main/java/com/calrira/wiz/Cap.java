/*
 * Installs hooks on window-manager classes and applies caption top-bar settings to a caption View.
 * install looks up each class by name and each method by name and parameter count. Most methods
 * get a numbered Hook; one gets an inline after-hook that rewrites its result. applyTop reads
 * three Cfg flags and then hides the TOP_IDS views, restores them, or shifts two views and two hit
 * regions up by DOTS_UP_PX. Hiding records each view's original alpha and visibility in
 * sTopAlpha/sTopVis, restoreTop consumes those records, and sDotsUp and sRegBase hold the shift
 * state for each caption and region.
 */
package com.calrira.wiz;

import android.graphics.Rect;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Unit;

/**
 * 小窗标题栏顶部控件的隐藏 / 恢复 / 上移，以及相关系统方法的挂钩。
 */
public final class Cap {

    // 顶部要隐藏的控件 id
    private static final int[] TOP_IDS = {
            201458095, 201458127, 201458111,
            201458191, 201458207, 201458223,
            201458031,
            201458015, 201458047, 201458063, 201458079
    };

    // 原始 Alpha / Visibility，恢复时用
    private static final Map<View, Float>   sTopAlpha = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Both maps have weak keys, so a detached view is not pinned by them; hideOne writes an entry
     * to both together and restoreTop removes from both together.
     */
    private static final Map<View, Integer> sTopVis   = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Set after the first hideTop loop that completes, so the hide message is logged once per
     * process.
     */
    private static boolean sLogged;
    /**
     * Same once-only logging flag for cornerOff, set only after both corner setters have been
     * called.
     */
    private static boolean sCornerLogged;

    /** 安装所有挂钩 */
    public static void install(ClassLoader lp) {
        // ① 角手柄参数
        try {
            // Each numbered group does its lookups inside its own try/catch and null checks, so a
            // missing class or method, or an exception, skips only that group and the later groups
            // still install.
            Class<?> cornerCls = Rt.cls(lp,
                    "com.android.server.wm.FlexibleTaskIndicatorWindowManager");
            if (cornerCls != null) {
                Method m = Rt.methodByName(cornerCls, "setupCornerParams", 1);
                if (m != null) {
                    XBridge.hookMethod(m, new Hook(11));
                    SLog.i("Cap: setupCornerParams 已挂钩");
                }
            }
        } catch (Throwable t) { SLog.e("Cap: 角手柄挂钩异常", t); }
        // ①b 角参数
        try {
            Class<?> corner = Rt.cls(lp,
                    "com.android.server.wm.FlexibleTaskIndicatorWindowManager$IndicatorParamBuilder$CornerParams");
            if (corner != null) {
                Method m1 = Rt.methodByName(corner, "alphaMultiplier", 1);
                if (m1 != null) {
                    XBridge.hookMethod(m1, new Hook(12));
                    SLog.i("Cap: alphaMultiplier 已挂钩");
                }
                Method m2 = Rt.methodByName(corner, "eColorA", 1);
                if (m2 != null) {
                    XBridge.hookMethod(m2, new Hook(13));
                    SLog.i("Cap: eColorA 已挂钩");
                }
            }
        } catch (Throwable t) { SLog.e("Cap: 角参数挂钩异常", t); }
        // ② 标题层顶部控件
        try {
            Class<?> cap = Rt.cls(lp, "com.android.server.wm.FlexibleCaptionView");
            if (cap != null) {
                Method m1 = Rt.methodByName(cap, "updateFlexibleTaskCaptionVisible", 2);
                if (m1 != null) {
                    XBridge.hookMethod(m1, new Hook(9));
                    SLog.i("Cap: updateFlexibleTaskCaptionVisible 已挂钩");
                }
                // The table of extra methods below is inside this branch, so it is hooked only
                // when updateControlViewVisible(1 arg) was found.
                Method m2 = Rt.methodByName(cap, "updateControlViewVisible", 1);
                if (m2 != null) {
                    XBridge.hookMethod(m2, new Hook(10));
                    SLog.i("Cap: updateControlViewVisible 已挂钩");
                    // 其余方法（名称, 参数个数）挂与 updateFlexibleTaskCaptionVisible 相同的钩子
                    String[][] ms = {
                        {"updateControlEllipseAlpha",       "0"},
                        {"onLayout",                        "5"},
                        {"startTopBarAnimation",            "0"},
                        {"updateThreeButtonVisibility",     "1"},
                        {"onAttachedToWindow",              "0"},
                        {"showCaptionViewWithAnim",         "0"}
                    };
                    for (String[] mm : ms) {
                        // The second column is the parameter count as text; for example
                        // {"onLayout","5"} parses to 5 and matches onLayout with five parameters.
                        Method mi = Rt.methodByName(cap, mm[0], Integer.parseInt(mm[1]));
                        if (mi != null) {
                            // Every method in the table gets its own new Hook(9), the same number
                            // used for updateFlexibleTaskCaptionVisible.
                            XBridge.hookMethod(mi, new Hook(9));
                            SLog.i("Cap: " + mm[0] + " 已挂钩");
                        }
                    }
                }
                Method m3 = Rt.methodByName(cap, "updateCaptionViewFocusChange", 1);
                if (m3 != null) {
                    XBridge.hookMethod(m3, new Hook(14));
                    SLog.i("Cap: updateCaptionViewFocusChange 已挂钩");
                }
            }
        } catch (Throwable t) { SLog.e("Cap: 标题层挂钩异常", t); }
        // ③ 顶部点击
        try {
            // The class is looked up again here, so an exception in group ② does not prevent this
            // hook.
            Class<?> cap2 = Rt.cls(lp, "com.android.server.wm.FlexibleCaptionView");
            if (cap2 != null) {
                Method m = Rt.methodByName(cap2, "onSingleTapUp", 2);
                if (m != null) {
                    XBridge.hookMethod(m, new Hook(15));
                    SLog.i("Cap: onSingleTapUp(顶部点击) 已挂钩");
                }
            }
        } catch (Throwable t) { SLog.e("Cap: 顶部点击挂钩异常", t); }
        // ④ 角缩放判定
        try {
            Class<?> reg = Rt.cls(lp, "com.android.server.wm.FlexibleCaptionViewTouchRegionMgr");
            if (reg != null) {
                Method m = Rt.methodByName(reg, "getFlexibleTaskActionFlag", 3);
                if (m != null) {
                    XBridge.hookMethod(m, new Hook(16));
                    SLog.i("Cap: getFlexibleTaskActionFlag(角缩放) 已挂钩");
                }
                Method m2 = Rt.methodByName(reg, "getFlexibleTaskActionFlagBottomTouch", 3);
                if (m2 != null) {
                    // noSideDrag 开启时把结果 5、7 改为 0
                    XBridge.hookMethod(m2, XMH.Companion.after(p -> {
                        XMP param = (XMP) p;
                        try {
                            // Returning without calling setResult leaves the original result in
                            // place.
                            if (!Cfg.noSideDrag()) return Unit.INSTANCE;
                            Object result = param.result;
                            // Only an Integer result is changed, for example 7 becomes 0 while 6
                            // stays 6; null or any other type passes through untouched.
                            if (result instanceof Integer) {
                                int f = ((Integer) result).intValue();
                                if (f == 5 || f == 7) param.setResult(Integer.valueOf(0));
                            }
                        } catch (Throwable t) {}
                        return Unit.INSTANCE;
                    }));
                    SLog.i("Cap: getFlexibleTaskActionFlagBottomTouch 已挂钩");
                }
            }
        } catch (Throwable t) { SLog.e("Cap: 角缩放判定挂钩异常", t); }
        // ⑤ 小窗菜单
        try {
            Class<?> task = Rt.cls(lp, "com.android.server.wm.FlexibleTaskController");
            if (task != null) {
                Method m = Rt.methodByName(task, "setFlexibleMenuShowing", 1);
                if (m != null) {
                    XBridge.hookMethod(m, new Hook(17));
                    SLog.i("Cap: setFlexibleMenuShowing(小窗菜单) 已挂钩");
                }
            }
        } catch (Throwable t) { SLog.e("Cap: 小窗菜单挂钩异常", t); }
    }

    /**
     * 对当前 caption 立即按设置处理一次，并让它重新布局。
     */
    public static void refreshNow() {
        Object cap = Hooks.sCaption;
        if (cap == null) return;
        applyTop(cap);
        try {
            // relayout is called with the caption's own mTask as its single argument, and only
            // when that field is non-null; failures are ignored.
            Object task = Rt.get(cap, "mTask");
            if (task != null) Rt.callLoose(cap, "relayout", new Object[]{task});
        } catch (Throwable ignore) {}
    }

    // 上移的像素数
    private static final int DOTS_UP_PX = 62;
    // 每个 caption 当前是否处于上移状态
    private static final Map<Object, Boolean> sDotsUp =
            Collections.synchronizedMap(new WeakHashMap<>());
    // 随之平移的命中区字段
    private static final String[] SHIFT_REGION_FIELDS = {
            "mHandleButtonRegion", "mTopHandleMoveRegion"
    };
    // 命中区的原始矩形，避免反复 offset 造成累计
    private static final Map<Rect, Rect> sRegBase =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** 把顶部控件上移 DOTS_UP_PX（toTop 为 false 时复位）；状态变化时同步平移命中区 */
    private static void applyDotsUp(View cap, boolean toTop) {
        // moved is true when this caption has no entry yet or its stored state differs from toTop;
        // for example, a first call with false stores false and counts as a change.
        boolean moved = true;
        Boolean m = sDotsUp.get(cap);
        if (m != null && m.equals(toTop)) moved = false;
        if (moved) sDotsUp.put(cap, toTop);
        // The translation is applied on every call, but the delayed repeats and the region shift
        // happen only on a change.
        setDotsUpTranslation(cap, toTop);
        if (moved) {
            // 200ms、600ms 后再各设置一次
            cap.postDelayed(() -> setDotsUpTranslation(cap, toTop), 200L);
            cap.postDelayed(() -> setDotsUpTranslation(cap, toTop), 600L);
        }
        // 命中区也跟着平移
        if (moved) {
            // Only the caption's region manager fields listed in SHIFT_REGION_FIELDS are shifted;
            // nothing is shifted when the manager field is null.
            Object mgr = Rt.get(cap, "mFlexibleCaptionViewRegionMgr");
            if (mgr != null) {
                for (String f : SHIFT_REGION_FIELDS) {
                    Object r = Rt.get(mgr, f);
                    if (!(r instanceof Rect)) continue;
                    // sRegBase looks a Rect up by equals/hashCode, which use its coordinates, so
                    // the entry is removed before the rect is modified and put back afterwards
                    // under the new coordinates. Trace: top 100, toTop true gives base 100 and dst
                    // 38; a later false finds base 100 and sets dst back to 100 instead of adding
                    // another offset.
                    Rect base = sRegBase.remove(r);
                    // If no base is found, for example the manager holds a new Rect or its values
                    // changed elsewhere, the current value becomes the base.
                    if (base == null) {
                        base = new Rect((Rect) r);
                    }
                    Rect dst = (Rect) r;
                    dst.set(base);
                    if (toTop) dst.offset(0, -DOTS_UP_PX);
                    sRegBase.put(dst, base);
                }
                // Asks the caption to recompute its touchable region after the rects move; any
                // failure is ignored.
                try { Rt.callNoArg(cap, "updateTouchableRegion"); } catch (Throwable ignore) {}
            }
        }
    }

    private static void setDotsUpTranslation(View cap, boolean toTop) {
        // Translation shifts only where the views draw, not their layout; the value is -62 when
        // moved up and 0 when reset.
        float dy = toTop ? -DOTS_UP_PX : 0f;
        View dots = cap.findViewById(201457999);
        View ell = cap.findViewById(201458095);
        if (dots != null) dots.setTranslationY(dy);
        if (ell != null) ell.setTranslationY(dy);
    }

    /** 把 resId 对应 View Invisible + alpha=0（保留原始 alpha、visibility 恢复用） */
    private static void hideOne(View root, int id) {
        View v = root.findViewById(id);
        // An id that is absent from this root is skipped silently.
        if (v == null) return;
        // 只记录第一次的原始值
        if (!sTopAlpha.containsKey(v)) {
            sTopAlpha.put(v, Float.valueOf(v.getAlpha()));
            sTopVis.put(v, Integer.valueOf(v.getVisibility()));
        }
        v.setAlpha(0f);
        v.setVisibility(View.INVISIBLE);
        // Counts the views found during the current hideTop pass; hideTop resets it to 0 first.
        sHit++;
    }

    /**
     * Five of the eleven TOP_IDS, which restoreTop forces visible whether or not originals were
     * recorded.
     */
    private static final int[] DOTS_VISIBLE_IDS = {
            201458095, 201458127, 201458191,
            201458207, 201458223
    };

    /**
     * 恢复 TOP_IDS 记录下的原始 alpha / visibility，并把 DOTS_VISIBLE_IDS 设为 alpha=1 + VISIBLE。
     */
    private static void restoreTop(View cap) {
        for (int id : TOP_IDS) {
            View v = cap.findViewById(id);
            if (v == null) continue;
            Object a = sTopAlpha.remove(v);
            Object vis = sTopVis.remove(v);
            // Views that were never hidden have no record and keep their current alpha and
            // visibility.
            if (a != null) v.setAlpha(((Float) a).floatValue());
            if (vis != null) v.setVisibility(((Integer) vis).intValue()); // 没记录过则不动
        }
        // Runs after the restore loop, so alpha 1 and VISIBLE override any recorded value for
        // these ids.
        for (int id : DOTS_VISIBLE_IDS) {
            View v = cap.findViewById(id);
            if (v == null) continue;
            v.setAlpha(1f);
            v.setVisibility(View.VISIBLE);
        }
    }

    public static int sHit;

    public static void applyTop(Object o) {
        // 传入的 View 里找不到目标控件时，改用 Hooks.sCaption
        View root = (o instanceof View) ? (View) o : null;
        // Falls back to Hooks.sCaption only when the passed view contains neither of the two probe
        // ids and the caption contains at least one.
        if (root != null && root.findViewById(201458095) == null
                && root.findViewById(201457999) == null) {
            Object cap = Hooks.sCaption;
            if (cap instanceof View
                    && (((View) cap).findViewById(201458095) != null
                     || ((View) cap).findViewById(201457999) != null)) {
                root = (View) cap;
            }
        }
        // A non-View argument ends here, because the fallback above is tried only when root is a
        // View.
        if (root == null) return;
        boolean flymeWin;
        boolean capClean;
        boolean dual;
        // If any flag cannot be read, the views are left as they are.
        try {
            flymeWin = Cfg.flymeWin();
            capClean = Cfg.capClean();
            dual = Cfg.dualMode();
        } catch (Throwable ignore) {
            return;
        }
        // Outcomes: not flymeWin unshifts and then hides or restores; capClean hides and unshifts;
        // dual with a convenient HandBar hides and unshifts; otherwise restore and shift up.
        if (!flymeWin) {
            // 非 Flyme 窗：撤销上移
            if (sDotsUp.containsKey(root)) applyDotsUp(root, false);
            if (capClean) hideTop(root);
            else if (!sTopAlpha.isEmpty()) restoreTop(root);
            return;
        }
        if (capClean) {
            hideTop(root);
            applyDotsUp(root, false);
            return;
        }
        if (dual && HandBar.isConvenient(root)) {
            hideTop(root);
            applyDotsUp(root, false);
            return;
        }
        restoreTop(root);
        applyDotsUp(root, true);
    }

    /**
     * 隐藏 TOP_IDS 中的控件：alpha=0 + INVISIBLE，不影响布局。
     */
    public static void hideTop(Object o) {
        try {
            View root = (o instanceof View) ? (View) o : null;
            if (root == null) return;
            // Exceptions from hideOne are swallowed, so a partial pass simply stops early.
            sHit = 0;
            for (int id : TOP_IDS) hideOne(root, id);
            if (!sLogged) { sLogged = true; SLog.i("Cap: 已隐藏小窗顶部把手/三个点"); }
        } catch (Throwable ignore) {}
    }

    /** 开启 cornerOff 时把角参数的 eColorA 与 alphaMultiplier 设为 0 */
    public static void cornerOff(Object o) {
        try {
            if (!Cfg.cornerOff() || o == null) return;
            // The single boxed 0f argument is passed to both setters.
            Object[] z = new Object[]{0f};
            // cornerParams is called with no argument array; the setters run only when it returns
            // a non-null value.
            Object cp = Rt.callLoose(o, "cornerParams", null);
            if (cp != null) {
                Rt.callLoose(cp, "eColorA", z);
                Rt.callLoose(cp, "alphaMultiplier", z);
                if (!sCornerLogged) { sCornerLogged = true; SLog.i("Cap: 已清零小窗角缩放手柄"); }
            }
        } catch (Throwable ignore) {}
    }
}
