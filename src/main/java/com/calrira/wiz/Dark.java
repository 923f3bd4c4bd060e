/*
 * Reads the system night-mode setting and a dark-style setting to choose dark colours, and wraps
 * adaptive icons on a rounded backdrop for night display. The context comes from Ui.appCtx when it
 * is set, otherwise from Cfg.sysContext. Every reader catches Throwable and returns a default
 * instead of throwing.
 */
package com.calrira.wiz;

import android.provider.Settings;

public final class Dark {
    public static final Dark INSTANCE = new Dark();

    private Dark() {}

    // Prefers the app context, falls back to the system context.
    private static android.content.Context ctx() {
        android.content.Context c = Ui.appCtx;
        return c != null ? c : Cfg.sysContext();
    }

    /**
     * Returns the secure ui_night_mode value, or -1 when there is no context, the setting is
     * missing or the read fails.
     */
    public static int mode() {
        try {
            android.content.Context c = ctx();
            if (c == null) return -1;
            return Settings.Secure.getInt(
                c.getContentResolver(), "ui_night_mode", -1);
        } catch (Throwable t) { return -1; }
    }

    /**
     * Returns the DarkMode_style_key system value, or 0 under the same failure cases as mode().
     */
    public static int style() {
        try {
            android.content.Context c = ctx();
            if (c == null) return 0;
            return Settings.System.getInt(
                c.getContentResolver(), "DarkMode_style_key", 0);
        } catch (Throwable t) { return 0; }
    }

    /**
     * Mode 1 forces day and 2 forces night; any other value, including -1, falls back to the night
     * bit of the configuration's uiMode, taken from the context or else from system resources.
     */
    public static boolean isNight() {
        int m = mode();
        if (m == 1) return false;
        if (m == 2) return true;
        try {
            android.content.Context c = ctx();
            int ui = (c != null && c.getResources() != null
                      && c.getResources().getConfiguration() != null)
                  ? c.getResources().getConfiguration().uiMode
                  : android.content.res.Resources.getSystem()
                                                 .getConfiguration().uiMode;
            return (ui & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                     == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        } catch (Throwable t) { return false; }
    }

    public static int cardColor() {
        int style = style();
        // Style 0 gives 0xFF1F1F1F, 1 gives 0xFF262628, and any other value gives 0xFF2E2E30.
        return style == 0 ? 0xFF1F1F1F
             : style == 1 ? 0xFF262628 : 0xFF2E2E30;
    }

    public static int menuColor() {
        // Keeps the RGB of the card colour and replaces its alpha with 192, so 0xFF1F1F1F becomes
        // 0xC01F1F1F.
        return (cardColor() & 0xFFFFFF) | (192 << 24);
    }

    public static android.graphics.drawable.Drawable icon(
            android.graphics.drawable.Drawable d) {
        if (d == null) return null;
        try {
            if (d instanceof android.graphics.drawable.AdaptiveIconDrawable) {
                android.graphics.drawable.Drawable fg = null;
                try {
                    // The foreground is fetched through reflection; drawables that are not
                    // adaptive, or that yield no foreground, are returned unchanged.
                    java.lang.reflect.Method m = d.getClass().getMethod("getForeground");
                    Object o = m.invoke(d);
                    if (o instanceof android.graphics.drawable.Drawable) {
                        fg = (android.graphics.drawable.Drawable) o;
                    }
                } catch (Throwable ignored) {}
                if (fg != null) return new NightIcon(fg);
            }
            return d;
        } catch (Throwable t) { return d; }
    }

    // Draws the foreground on a rounded card-coloured backdrop.
    public static final class NightIcon extends android.graphics.drawable.Drawable {
        private final android.graphics.drawable.Drawable fg;
        private final android.graphics.Paint p = new android.graphics.Paint(
            android.graphics.Paint.ANTI_ALIAS_FLAG);
        private final android.graphics.RectF rr = new android.graphics.RectF();
        public NightIcon(android.graphics.drawable.Drawable fg) {
            this.fg = fg;
            // The colour is captured once at construction, so later changes to the style setting
            // do not affect existing icons.
            p.setColor(cardColor());
        }
        @Override public void draw(android.graphics.Canvas c) {
            android.graphics.Rect b = getBounds();
            rr.set(b);
            // Corner radius is half the shorter side: 100 by 60 bounds give 30, and square bounds
            // draw a circle.
            float r = Math.min(b.width(), b.height()) * 0.5f;
            c.drawRoundRect(rr, r, r, p);
            fg.setBounds(b); fg.draw(c);
        }
        /**
         * Alpha and colour filter reach only the foreground; the backdrop paint keeps its own
         * colour.
         */
        @Override public void setAlpha(int a) { fg.setAlpha(a); }
        @Override public void setColorFilter(android.graphics.ColorFilter cf) { fg.setColorFilter(cf); }
        @Override public int getOpacity() { return android.graphics.PixelFormat.TRANSLUCENT; }
    }
}
