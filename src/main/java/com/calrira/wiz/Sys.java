/*
 * Reads Build.VERSION.SDK_INT once by reflection and caches it in a static, using 26 when the read
 * throws.
 */
package com.calrira.wiz;

import android.os.Build;

import java.lang.reflect.Field;

/** 全局 SDK 版本：反射读取 SDK_INT 并缓存，读取失败按 26 处理。 */
public final class Sys {
    public static final Sys INSTANCE = new Sys();
    private static int sdk = -1;

    private Sys() {}

    public static int sdk() {
        // -1 means not yet read; both the real value and the fallback are non-negative, so later
        // calls return the cached value.
        if (sdk < 0) {
            int v = 26;
            try {
                Field f = Build.VERSION.class.getField("SDK_INT");
                f.setAccessible(true);
                v = f.getInt(null);
            } catch (Throwable ignore) {}
            sdk = v;
        }
        return sdk;
    }
}
