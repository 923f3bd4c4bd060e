/*
 * Returns an application's icon for the current day or night mode, caching each icon's
 * ConstantState so later calls get fresh drawables from the cache. Night icons pass through
 * FlyFan.Companion.darkIcon before caching. A failed lookup returns null and caches nothing.
 */
package com.calrira.wiz;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public final class Ico {
    public static final Ico INSTANCE = new Ico();
    private Ico() {}

    // Icon cache keyed by package name plus day/night suffix
    public static HashMap<String, Drawable.ConstantState> m;

    public static final Drawable d(Context ctx, String pkg) {
        boolean night = Dark.isNight();
        // For example, "com.x" at night is keyed "com.x@D" and by day "com.x@L", so a mode switch
        // never reuses the other mode's icon.
        final String key = pkg.concat(night ? "@D" : "@L");
        HashMap<String, Drawable.ConstantState> cache = m;
        if (cache == null) { cache = new HashMap<>(); m = cache; }
        Drawable.ConstantState cd = cache.get(key);
        if (cd != null) return cd.newDrawable();
        try {
            Drawable raw = ctx.getPackageManager().getApplicationIcon(pkg);
            Drawable d = night ? FlyFan.Companion.darkIcon(raw) : raw;
            Drawable.ConstantState css = d.getConstantState();
            // A drawable without a ConstantState is still returned but not cached, so it is loaded
            // again on every call.
            if (css != null) cache.put(key, css);
            return d;
        } catch (Throwable t) {
            return null;
        }
    }
}
