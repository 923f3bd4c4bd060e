/*
 * Switches the floating handle between showing its icon list and showing a bar. apply is reached
 * through sync from the hook handlers and from refreshAll. It finds the icon-list view, remembers
 * the view's parent container, and works out bar mode from mState and mCurrentMode. It then either
 * hides the icon list and calls enterBar on the container, or shows it and calls exitBar. enterBar
 * saves the container's first background in bgs, clears it and calls FlyLine.Companion.add.
 * exitBar calls FlyLine.Companion.remove and restores the saved background. install attaches the
 * FlyBar handlers to whichever of two handle classes the loader provides.
 */
package com.calrira.wiz;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class FlyBar {
    @org.jetbrains.annotations.NotNull()
    public static final FlyBar.Companion Companion = new Companion();
    /**
     * Each container's background, captured when it first enters bar mode. exitBar restores it.
     */
    private static final WeakHashMap<ViewGroup, Drawable> bgs = new WeakHashMap<>();
    /**
     * Weak references to every container apply has reached, created lazily by remember and walked
     * by refreshAll. Entries that have been cleared are pruned only inside remember.
     */
    @org.jetbrains.annotations.Nullable()
    private static ArrayList<WeakReference<ViewGroup>> refs;
    /**
     * Set to 1 when apply last chose the bar and to 0 otherwise. It is read only by apply's log
     * line.
     */
    private static int lastS = 0;
    /**
     * Becomes true after the first miss is logged, so later misses stay silent.
     */
    private static boolean missLogged = false;
    public static final int $stable = 0;
    
    /**
     * These static methods only forward to the Companion methods of the same name.
     */
    public static final void install(@org.jetbrains.annotations.Nullable()
    ClassLoader loader) {
        Companion.install(loader);
    }
    
    public static final void apply(@org.jetbrains.annotations.Nullable()
    View self) {
        Companion.apply(self);
    }
    
    public static final void refreshAll() {
        Companion.refreshAll();
    }
    
    public static final void enterBar(@org.jetbrains.annotations.Nullable()
    ViewGroup cont) {
        Companion.enterBar(cont);
    }
    
    public static final void exitBar(@org.jetbrains.annotations.Nullable()
    ViewGroup cont) {
        Companion.exitBar(cont);
    }
    
    public static final void sync(@org.jetbrains.annotations.Nullable()
    View self) {
        Companion.sync(self);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        /**
         * Identical to apply. The hook handlers call it after the handle's state changes.
         */
        public final void sync(@org.jetbrains.annotations.Nullable()
        View v) {
            apply(v);
        }
        
        /**
         * install tries the first FloatHandleView class name and falls back to the second only
         * when the first is absent. isZoomHandle is true only when the second class is the one
         * found. Each hooked method gets its own handler instance.
         */
        public final void install(@org.jetbrains.annotations.Nullable()
        ClassLoader loader) {
            Class<?> handleClass;
            boolean isZoomHandle;
            try {
                SLog.i("FlyBar install ENTER");
                handleClass = Rt.cls(loader, "com.android.server.wm.floathandle.FloatHandleView");
                if (handleClass == null) {
                    handleClass = Rt.cls(loader, "com.oplus.zoom.ui.floathandle.FloatHandleView");
                    isZoomHandle = handleClass != null;
                } else {
                    isZoomHandle = false;
                }
            } catch (Throwable e) {
                SLog.e("FlyBar install EX", e);
                return;
            }
            if (handleClass != null) {
                SLog.i("FlyBar FloatHandleView FOUND c16=" + isZoomHandle);
            }
            // With the second class, only the FlyBar$C16 handler is used, on three methods.
            if (isZoomHandle) {
                if (handleClass != null) {
                    Method updateIconStyle = Rt.methodByName(handleClass, "updateIconStyle", 2);
                    if (updateIconStyle != null) {
                        if (XBridge.hookMethod(updateIconStyle, new FlyBar$C16()) != null) {
                            SLog.i("FlyBar C16 updateIconStyle = OK");
                        } else {
                            SLog.i("FlyBar C16 updateIconStyle = NULL");
                        }
                    }
                    Method refresh = Rt.methodByName(handleClass, "refreshFloatHandleView", 2);
                    if (refresh != null) {
                        if (XBridge.hookMethod(refresh, new FlyBar$C16()) != null) {
                            SLog.i("FlyBar C16 refresh = OK");
                        } else {
                            SLog.i("FlyBar C16 refresh = NULL");
                        }
                    }
                    Method getView = Rt.methodByName(handleClass, "getView", 0);
                    if (getView != null) {
                        XBridge.hookMethod(getView, new FlyBar$C16());
                        SLog.i("FlyBar C16 getView = OK");
                        return;
                    }
                }
            } else {
                if (handleClass != null) {
                    Method reduce = Rt.methodByName(handleClass, "updateForMultiIconReduce", 2);
                    if (reduce != null) {
                        XBridge.hookMethod(reduce, new FlyBar$C10());
                        SLog.i("FlyBar HOOK reduce = OK");
                    }
                }
                if (handleClass != null) {
                    Method setMode = Rt.methodByName(handleClass, "setCurrentMode", 1);
                    if (setMode != null) {
                        XBridge.hookMethod(setMode, new FlyBar$C11());
                        SLog.i("FlyBar HOOK mode = OK");
                    }
                }
                if (handleClass != null) {
                    Method refresh = Rt.methodByName(handleClass, "refreshFloatHandleView", 2);
                    if (refresh != null) {
                        SLog.i(XBridge.hookMethod(refresh, new FlyBar$C3()) == null ? "FlyBar HOOK refresh = NULL"
                                : "FlyBar HOOK refresh = OK");
                    }
                }
                // Every declared method whose name contains MultiIconExpand is passed on, and each
                // gets its own FlyBar$C9 instance. All of them share that class's static lasts
                // map.
                if (handleClass != null) for (Method m : handleClass.getDeclaredMethods())
                    if (m.getName().contains("MultiIconExpand") && XBridge.hookMethod(m, new FlyBar$C9()) != null) SLog.i("FlyBar HOOK expand-state " + m.getName() + " = OK");
                // The icon-list class is looked up only in this branch. Its animateToStacking
                // method gets C1 and its animateToExpand method gets C2.
                Class<?> iconListClass = Rt.cls(loader, "com.android.server.wm.floathandle.FloatIconListAnimationLayout");
                if (iconListClass != null) {
                    Method stacking = Rt.methodByName(iconListClass, "animateToStacking", 0);
                    if (stacking != null) {
                        SLog.i(XBridge.hookMethod(stacking, new FlyBar$C1()) == null ? "FlyBar HOOK stacking = NULL"
                                : "FlyBar HOOK stacking = OK");
                    }
                    Method expand = Rt.methodByName(iconListClass, "animateToExpand", 0);
                    if (expand != null) {
                        SLog.i(XBridge.hookMethod(expand, new FlyBar$C2()) == null ? "FlyBar HOOK expand = NULL"
                                : "FlyBar HOOK expand = OK");
                    }
                }
            }
        }
        
        public final void apply(@org.jetbrains.annotations.Nullable()
        View self) {
            if (self != null) {
                try {
                    View rootView = self.getRootView();
                    if (rootView != null) {
                        // The icon list is looked up in this order: the root view's
                        // mFloatIconListAnimationLayout, then self's (only when self is not the
                        // root), then a tree search from root, then one from self.
                        Object iconList = Rt.get(rootView, "mFloatIconListAnimationLayout");
                        if (!(iconList instanceof View) && rootView != self) {
                            iconList = Rt.get(self, "mFloatIconListAnimationLayout");
                        }
                        if (!(iconList instanceof View)) {
                            iconList = findIconList(rootView);
                        }
                        // After the tree search, iconList is either a View or null, which makes
                        // the cast below valid.
                        if (iconList == null) {
                            iconList = findIconList(self);
                        }
                        if (iconList == null) {
                            logMissOnce(rootView, self);
                            return;
                        }
                        View iconView = (View) iconList;
                        ViewParent parent = iconView.getParent();
                        // When the icon list has no ViewGroup parent, nothing changes and nothing
                        // is logged.
                        if (parent instanceof ViewGroup) {
                            ViewGroup cont = (ViewGroup) parent;
                            // The container is tracked for refreshAll even when the feature is
                            // off, so a later refresh can apply a changed setting.
                            remember(cont);
                            int state;
                            if (Cfg.flyUi() && Cfg.flyUiBar()) {
                                // mState is looked up on the icon list, then on root, then on
                                // self. If none of them gives an Integer, the state is 0.
                                Object stateValue = Rt.get(iconList, "mState");
                                if (!(stateValue instanceof Integer)) {
                                    stateValue = Rt.get(rootView, "mState");
                                }
                                if (!(stateValue instanceof Integer)) {
                                    stateValue = Rt.get(self, "mState");
                                }
                                if (stateValue instanceof Integer) {
                                    state = ((Number) stateValue).intValue();
                                } else {
                                    state = 0;
                                }
                                // Bit 1 forces the bar, bit 2 forces the icons, otherwise the handle mode decides
                                boolean barMode;
                                // Example: state 3 has bit value 1, so the bar is shown. State 2
                                // shows the icons. State 0 leaves the choice to mCurrentMode.
                                if ((state & 1) == 0) {
                                    if ((state & 2) == 0) {
                                        // With neither bit set, mCurrentMode decides.
                                        Object mode = Rt.get(rootView, "mCurrentMode");
                                        if (!(mode instanceof Integer)) {
                                            mode = Rt.get(self, "mCurrentMode");
                                        }
                                        if (!(mode instanceof Integer)) {
                                            mode = Rt.get(iconList, "mCurrentMode");
                                        }
                                        // The mode is looked up on root, then on self, then on the
                                        // icon list. A missing mode counts as 0, which means
                                        // icons.
                                        barMode = (mode instanceof Integer ? ((Number) mode).intValue() : 0) == 4;
                                    } else {
                                        barMode = false;
                                    }
                                } else {
                                    barMode = true;
                                }
                                if (barMode) {
                                    FlyBar.lastS = 1;
                                    iconView.setVisibility(View.INVISIBLE);
                                    enterBar(cont);
                                } else {
                                    FlyBar.lastS = 0;
                                    iconView.setVisibility(View.VISIBLE);
                                    exitBar(cont);
                                }
                            } else {
                                // With the feature off, the icons are restored. State -1 marks
                                // this case in the log.
                                FlyBar.lastS = 0;
                                iconView.setVisibility(View.VISIBLE);
                                exitBar(cont);
                                state = -1;
                            }
                            SLog.i("FlyBar ST=" + state + " -> " + FlyBar.lastS);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        
        /**
         * Runs apply again on every remembered container that is still reachable. Each run finds
         * its icon list afresh through that container's root view.
         */
        public final void refreshAll() {
            ArrayList<WeakReference<ViewGroup>> list = FlyBar.refs;
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                ViewGroup cont = list.get(i).get();
                if (cont != null) {
                    apply(cont);
                }
            }
        }
        
        public final void enterBar(@org.jetbrains.annotations.Nullable()
        ViewGroup cont) {
            if (cont != null) {
                try {
                    // Only the first background seen per container is kept.
                    if (!FlyBar.bgs.containsKey(cont)) {
                        FlyBar.bgs.put(cont, cont.getBackground());
                    }
                    // The background is cleared even on repeated calls, while bgs keeps the first
                    // one saved. Without that check, a second call would save the null set here.
                    cont.setBackground(null);
                    FlyLine.Companion.add(cont);
                } catch (Throwable ignored) {
                }
            }
        }
        
        /**
         * Undoes enterBar. The bgs entry is kept, so a later enterBar still restores the original
         * background rather than null.
         */
        public final void exitBar(@org.jetbrains.annotations.Nullable()
        ViewGroup cont) {
            if (cont != null) {
                try {
                    FlyLine.Companion.remove(cont);
                    // A container that never entered bar mode keeps its current background.
                    if (FlyBar.bgs.containsKey(cont)) {
                        cont.setBackground(FlyBar.bgs.get(cont));
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        
        /**
         * Searches depth-first for a view whose class name ends with FloatIconListAnimationLayout
         * and returns the first match. Only the first 64 children of each group are visited, and a
         * Throwable makes that level return null.
         */
        private final View findIconList(View root) {
            if (root != null) {
                try {
                    if (root.getClass().getName().endsWith("FloatIconListAnimationLayout")) {
                        return root;
                    }
                    if (root instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) root;
                        int childCount = group.getChildCount();
                        for (int i = 0; i < childCount && i < 64; i++) {
                            View found = findIconList(group.getChildAt(i));
                            if (found != null) {
                                return found;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            return null;
        }
        
        /**
         * Adds the container once, comparing by identity. The backward scan drops cleared
         * references without shifting the indices still to be visited.
         */
        private final void remember(ViewGroup cont) {
            if (cont != null) {
                try {
                    if (FlyBar.refs == null) {
                        FlyBar.refs = new ArrayList<>();
                    }
                    ArrayList<WeakReference<ViewGroup>> list = FlyBar.refs;
                    // Drop collected entries and skip containers already tracked
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ViewGroup known = list.get(i).get();
                        if (known == null) {
                            list.remove(i);
                        } else if (known == cont) {
                            return;
                        }
                    }
                    list.add(new WeakReference<>(cont));
                } catch (Throwable ignored) {
                }
            }
        }
        
        /**
         * Logs the class names of root and self only the first time no icon list is found, and
         * writes "null" for a missing view.
         */
        private final void logMissOnce(View root, View self) {
            if (!FlyBar.missLogged) {
                FlyBar.missLogged = true;
                try {
                    SLog.i("FlyBar miss iconList root=" + (root == null ? "null" : root.getClass().getName()) + " self="
                            + (self != null ? self.getClass().getName() : "null"));
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
