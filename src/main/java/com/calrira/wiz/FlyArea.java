/*
 * Keeps at most one full-screen view inside MainActivity.pageBox and paints translucent shapes in
 * its bottom corners, the left one only when Cfg.flyLeft() is true and the right one only when
 * Cfg.flyRight() is true. show creates or reuses the view, raises it above its siblings and
 * invalidates it. hide detaches the view and forgets it. setLive and clear write the static lv
 * radius and then call show or hide. onDraw reads lv and the Cfg values on every pass, so each
 * show redraws with the newest values.
 */
package com.calrira.wiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-screen overlay that tints the fly zones in the bottom corners. Only one instance is kept,
 * in one, and it is attached to MainActivity.pageBox when it is shown.
 */
public final class FlyArea extends View {
    // Live radius override in dp; 0 falls back to the configured range
    public static int lv;
    /**
     * Written by show with the view it attaches and set back to null by hide. show also replaces
     * it when its parent is no longer the current pageBox.
     */
    @org.jetbrains.annotations.Nullable()
    public static FlyArea one;
    @org.jetbrains.annotations.NotNull()
    public static final FlyArea.Companion Companion = new Companion();
    public static final int $stable = 8;
    
    public FlyArea(@org.jetbrains.annotations.NotNull()
    Context context) {
        super(context);
    }
    
    /**
     * These static methods only forward to the Companion methods of the same name.
     */
    public static final void clear() {
        Companion.clear();
    }
    
    public static final void hide() {
        Companion.hide();
    }
    
    public static final void setLive(int lv) {
        Companion.setLive(lv);
    }
    
    public static final void show() {
        Companion.show();
    }
    
    @java.lang.Override()
    public void onDraw(@org.jetbrains.annotations.NotNull()
    Canvas canvas) {
        int lv = FlyArea.lv;
        // lv is in dp and is scaled by the display density to get pixels. With lv 0 the
        // Cfg.flyRange() value is used instead. Example: lv 40 at density 2.75 gives a radius of
        // 110 px.
        float radius = (lv == 0 ? Cfg.flyRange() : lv) * getResources().getDisplayMetrics().density;
        int width = getWidth();
        int height = getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x33FF6B00);
        paint.setStyle(Paint.Style.FILL);
        // Zone mode 1 selects rectangles. Every other value falls through to quarter circles.
        if (Cfg.flyZoneMode() == 1) {
            // Rectangular zones in the bottom corners
            float zoneHeight = 2.0F * radius;
            if (Cfg.flyLeft()) {
                float bottom = height;
                // Each rectangle is radius wide and twice radius tall. Example: radius 110 on a
                // 2000 px tall view fills x 0..110 and y 1780..2000.
                canvas.drawRect(0.0F, bottom - zoneHeight, radius, bottom, paint);
            }
            if (Cfg.flyRight()) {
                float right = width;
                float bottom = height;
                canvas.drawRect(right - radius, bottom - zoneHeight, right, bottom, paint);
                return;
            }
        } else {
            // Quarter-circle zones in the bottom corners
            if (Cfg.flyLeft()) {
                // The corner point is passed as x, and arc turns it into a wedge that extends into
                // the view.
                Companion.arc(canvas, paint, 0.0F, height, radius);
            }
            if (Cfg.flyRight()) {
                Companion.arc(canvas, paint, width, height, radius);
            }
        }
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        /**
         * Builds a wedge from the corner point (x, y): arcTo draws a line from the corner to the
         * arc start, sweeps 90 degrees clockwise around the corner, and close returns to the
         * corner. At x 0 the sweep runs from -90 (straight up) to 0 (right). At a positive x it
         * runs from 180 (left) to 270 (up). In both cases the wedge stays inside the view.
         */
        private final void arc(Canvas canvas, Paint paint, float x, float y, float radius) {
            Path path;
            RectF oval;
            float startAngle;
            try {
                path = new Path();
                path.moveTo(x, y);
                oval = new RectF(x - radius, y - radius, x + radius, y + radius);
                startAngle = x > 0.0F ? 180.0F : -90.0F;
            } catch (Throwable e) {
                return;
            }
            path.arcTo(oval, startAngle, 90.0F);
            try {
                path.close();
                canvas.drawPath(path, paint);
            } catch (Throwable ignored) {
            }
        }
        
        /**
         * The new value is only stored here. show attaches the view if needed and invalidates it,
         * so the next onDraw uses the new value.
         */
        public final void setLive(int lv) {
            FlyArea.lv = lv;
            show();
        }
        
        /**
         * Resetting lv to 0 makes the next drawing use Cfg.flyRange() again.
         */
        public final void clear() {
            FlyArea.lv = 0;
            hide();
        }
        
        /**
         * Does nothing if the overlay was never created. The view goes GONE and is detached and
         * released; show creates it again.
         */
        public final void hide() {
            FlyArea one = FlyArea.one;
            if (one == null) {
                return;
            }
            one.setVisibility(View.GONE);
            // The view is removed only when its parent is a ViewGroup. In either case the field is
            // cleared, so the next show builds a fresh view.
            if (one.getParent() instanceof ViewGroup) ((ViewGroup) one.getParent()).removeView(one);
            FlyArea.one = null;
        }
        
        /**
         * A Throwable while reading MainActivity.pageBox is logged and ends show. When pageBox is
         * null, nothing happens.
         */
        public final void show() {
            FrameLayout pageBox;
            try {
                SLog.i("show() \u8fdb\u5165");
                pageBox = MainActivity.pageBox;
            } catch (Throwable e) {
                SLog.i(e.toString());
                return;
            }
            if (pageBox != null) {
                FlyArea one = FlyArea.one;
                // A new view is created when none is kept or when the kept one sits under a
                // different parent. The new view fills pageBox through MATCH_PARENT layout params.
                if (one == null || one.getParent() != pageBox) {
                    one = new FlyArea(pageBox.getContext());
                    FlyArea.one = one;
                    pageBox.addView(one, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                }
                SLog.i("show(): \u89c6\u56fe\u5c31\u7eea");
                one.setVisibility(View.VISIBLE);
                // A translation Z of 100 together with bringToFront keeps the overlay above the
                // other children of pageBox. invalidate makes the view draw again with the current
                // lv and Cfg values.
                one.setTranslationZ(100.0F);
                one.bringToFront();
                one.invalidate();
            }
        }
    }
}
