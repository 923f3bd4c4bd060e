/*
 * FlyBar.install attaches this to updateIconStyle, refreshFloatHandleView and getView of the
 * second handle class. It takes the mCurrentMode value Rt.get returns for the instance and acts
 * only when that mode differs from the last one stored for the instance. Mode 4 hides the handle
 * body and calls FlyLine.Companion.add on its container. Any other mode shows the body and calls
 * FlyLine.Companion.remove. Everything is gated by Cfg.flyUi() and Cfg.flyUiBar(), and any
 * Throwable is logged.
 */
package com.calrira.wiz;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class FlyBar$C16 extends XMH {
    /**
     * Last mode acted on for each hooked instance. A missing entry counts as -1, so the first mode
     * read by an instance is always acted on.
     */
    private static final Map<Object, Integer> lastModes = Collections.synchronizedMap(new WeakHashMap<Object, Integer>());
    @org.jetbrains.annotations.NotNull()
    public static final FlyBar$C16.Companion Companion = new Companion();
    public static final int $stable = XMH.$stable;
    
    @java.lang.Override()
    public void afterHookedMethod(@org.jetbrains.annotations.NotNull()
    XMP p) {
        try {
            if (Cfg.flyUi() && Cfg.flyUiBar()) {
                Object thisObject = p.thisObject;
                if (thisObject != null) {
                    Object modeValue = Rt.get(thisObject, "mCurrentMode");
                    int mode;
                    if (modeValue instanceof Integer) {
                        mode = ((Number) modeValue).intValue();
                    } else {
                        mode = -1;
                    }
                    // A negative or non-Integer mode falls back to the root view's mCurrentMode.
                    // If that value is not an Integer either, the mode stays -1.
                    if (mode < 0 && thisObject instanceof View) {
                        Object rootMode = Rt.get(((View) thisObject).getRootView(), "mCurrentMode");
                        if (rootMode instanceof Integer) {
                            mode = ((Number) rootMode).intValue();
                        }
                    }
                    Integer previous = lastModes.get(thisObject);
                    // Example: on the first call with mode 0, the missing entry counts as -1, so
                    // the values differ and the mode is acted on. A repeat with 0 does nothing. A
                    // first reading of -1 is never acted on.
                    if (mode != (previous != null ? previous : -1)) {
                        // The mode is stored before body and container are found. If they are
                        // missing, the same mode is not tried again on the next call.
                        lastModes.put(thisObject, mode);
                        Object bodyValue = Rt.get(thisObject, "mFloatHandleView");
                        ViewGroup container = null;
                        View body;
                        if (bodyValue instanceof View) {
                            body = (View) bodyValue;
                        } else {
                            body = null;
                        }
                        Object containerValue = Rt.get(thisObject, "mFloatHandleViewContainer");
                        if (containerValue instanceof ViewGroup) {
                            container = (ViewGroup) containerValue;
                        }
                        // Without a View in mFloatHandleView, the hooked instance itself is used
                        // as the body.
                        if (body == null && thisObject instanceof View) {
                            body = (View) thisObject;
                        }
                        // Without a ViewGroup in mFloatHandleViewContainer, the body's parent is
                        // used as the container.
                        if (container == null && body != null && body.getParent() instanceof ViewGroup) {
                            ViewParent parent = body.getParent();
                            container = (ViewGroup) parent;
                        }
                        if (body != null && container != null) {
                            // Mode 4 is the half-hidden handle, shown as a vertical line
                            if (mode == 4) {
                                body.setVisibility(View.INVISIBLE);
                                FlyLine.Companion.add(container);
                                SLog.i("FlyBar C16: HALF \u2192 \u7ad6\u7ebf on");
                                return;
                            }
                            // Every mode other than 4 lands here, including -1 when it follows a
                            // stored mode.
                            body.setVisibility(View.VISIBLE);
                            FlyLine.Companion.remove(container);
                            SLog.i("FlyBar C16: mode=" + mode + " \u2192 \u7ad6\u7ebf off");
                            return;
                        }
                        SLog.i("FlyBar C16: body/container \u672a\u627e\u5230 mode=" + mode);
                    }
                }
            }
        } catch (Throwable e) {
            SLog.e("FlyBar C16 EX", e);
        }
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
