package com.calrira.wiz;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * 悬浮气泡位置记忆：横屏、竖屏分别记一个位置
 *
 * 屏幕尺寸按当前横竖屏方向给出，位置会被限制在屏幕内
 */
public final class BubPos {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 0;
    public static final String KEY_PORT = "calrira_bub_pos";
    public static final String KEY_LAND = "calrira_bub_pos_land";

    public static final int[] clamp(Context ctx, int[] pos, int margin) {
        return Companion.clamp(ctx, pos, margin);
    }

    public static final String key(Context ctx) {
        return Companion.key(ctx);
    }

    public static final String label(Context ctx) {
        return Companion.label(ctx);
    }

    public static final boolean land(Context ctx) {
        return Companion.land(ctx);
    }

    public static final int[] parse(String s) {
        return Companion.parse(s);
    }

    public static final String raw(Context ctx) {
        return Companion.raw(ctx);
    }

    public static final int[] rawScreen(Context ctx) {
        return Companion.rawScreen(ctx);
    }

    public static final int[] screen(Context ctx) {
        return Companion.screen(ctx);
    }

    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        /**
         * Checks the configured orientation first, then the display rotation, then raw width
         * against raw height. Undefined orientation or rotation 2 falls through to the next check.
         */
        public final boolean land(Context ctx) {
            if (ctx == null) {
                return false;
            }
            try {
                int orientation = ctx.getResources().getConfiguration().orientation;
                if (orientation == 2) {
                    return true;
                }
                if (orientation == 1) {
                    return false;
                }
            } catch (Throwable th) {
            }
            try {
                Object systemService = ctx.getSystemService("window");
                WindowManager wm = systemService instanceof WindowManager ? (WindowManager) systemService : null;
                if (wm != null) {
                    Display it = wm.getDefaultDisplay();
                    if (it != null) {
                        int rotation = it.getRotation();
                        if (rotation == 1 || rotation == 3) {
                            return true;
                        }
                        if (rotation == 0) {
                            return false;
                        }
                    }
                }
            } catch (Throwable th2) {
            }
            int[] screen = rawScreen(ctx);
            return screen[0] > screen[1];
        }
        public final String key(Context ctx) {
            return land(ctx) ? BubPos.KEY_LAND : BubPos.KEY_PORT;
        }
        /**
         * Real metrics include the system bars. A zero-sized result falls back to resource
         * metrics, and a null ctx or total failure yields {0, 0}.
         */
        public final int[] rawScreen(Context ctx) {
            int[] dims = new int[2];
            if (ctx != null) {
                try {
                    Object systemService = ctx.getSystemService("window");
                    WindowManager wm = systemService instanceof WindowManager ? (WindowManager) systemService : null;
                    if (wm != null) {
                        Display it = wm.getDefaultDisplay();
                        if (it != null) {
                            DisplayMetrics dm = new DisplayMetrics();
                            it.getRealMetrics(dm);
                            dims[0] = dm.widthPixels;
                            dims[1] = dm.heightPixels;
                            if (dims[0] > 0 && dims[1] > 0) {
                                return dims;
                            }
                        }
                    }
                } catch (Throwable th) {
                }
                try {
                    DisplayMetrics dm2 = ctx.getResources().getDisplayMetrics();
                    dims[0] = dm2.widthPixels;
                    dims[1] = dm2.heightPixels;
                } catch (Throwable th2) {
                }
            }
            return dims;
        }
        public final String label(Context ctx) {
            return land(ctx) ? "横屏位置" : "竖屏位置";
        }
        /**
         * Swaps the sides so that the width is the longer side in landscape and the shorter side
         * in portrait. For example, raw 1080x2400 while in landscape becomes 2400x1080.
         */
        public final int[] screen(Context ctx) {
            int[] dims = rawScreen(ctx);
            try {
                boolean z = land(ctx);
                if ((z && dims[0] < dims[1]) || (!z && dims[0] > dims[1])) {
                    int tmp = dims[0];
                    dims[0] = dims[1];
                    dims[1] = tmp;
                }
            } catch (Throwable th) {
            }
            return dims;
        }
        /**
         * A null ctx or null pos is returned unchanged. Example: with screen 1080x2400 and margin
         * 100, {1200, -5} becomes {980, 0}. The max values floor at 0 when the margin exceeds the
         * screen.
         */
        public final int[] clamp(Context ctx, int[] pos, int margin) {
            if (ctx == null || pos == null) {
                return pos;
            }
            int[] screen = screen(ctx);
            int maxX = screen[0] - margin;
            if (maxX < 0) {
                maxX = 0;
            }
            int maxY = screen[1] - margin;
            if (maxY < 0) {
                maxY = 0;
            }
            return new int[]{Math.min(Math.max(pos[0], 0), maxX), Math.min(Math.max(pos[1], 0), maxY)};
        }
        /**
         * Expects "x,y" with optional spaces, so " 12 , 34" gives {12, 34}. A missing comma, a
         * leading comma, a negative value or a non-number gives null.
         */
        public final int[] parse(String s) {
            if (s == null) {
                return null;
            }
            try {
                int ci = StringsKt.indexOf(s, ',', 0, false);
                if (ci <= 0) {
                    return null;
                }
                int x = Integer.parseInt(StringsKt.trim(s.substring(0, ci)).toString());
                int y = Integer.parseInt(StringsKt.trim(s.substring(ci + 1)).toString());
                return (x >= 0 && y >= 0) ? new int[]{x, y} : null;
            } catch (Throwable th) {
                return null;
            }
        }
        /**
         * Reads the key for the current orientation and returns "" on any failure.
         */
        public final String raw(Context ctx) {
            try {
                return Cfg.getStrFresh(key(ctx), "");
            } catch (Throwable th) {
                return "";
            }
        }
    }
}
