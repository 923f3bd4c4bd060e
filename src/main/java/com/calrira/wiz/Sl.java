/*
 * Builds settings rows, each a vertical LinearLayout. A row holds a horizontal header with a
 * weighted title and the current value, then a grey hint line. The numeric rows add a SeekBar
 * whose SlCb listener turns progress back into a value and saves it under the row's key. The close
 * row has no SeekBar; tapping anywhere on it opens the Sl$C popup at the touch point. Each builder
 * returns null if anything throws, so callers must handle a missing row. The static methods
 * forward to Companion.
 */
package com.calrira.wiz;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Sl {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // A String unit is appended to the value; otherwise unit is a String[] indexed by value - min
        public final String text(int value, int min, Object unit) {
            if (!(unit instanceof String)) {
                int index = value - min;
                if (index < 0) {
                    index = 0;
                }
                String[] strArr = (String[]) unit;
                int last = strArr.length - 1;
                if (index > last) {
                    index = last;
                }
                return strArr[index];
            }
            // For a String unit, min is not used.
            if (unit.equals("%")) {
                return value + "%";
            }
            return value + " " + ((String) unit);
        }

        public final LinearLayout close(Context context) {
            try {
                LinearLayout linearLayout = new LinearLayout(context);
                // 1 is vertical: the header, then the hint, then any SeekBar.
                linearLayout.setOrientation(1);
                linearLayout.setPadding(Ui.dp(context, 20), Ui.dp(context, 13), Ui.dp(context, 20), Ui.dp(context, 13));
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                // 16 centres the header's children vertically.
                linearLayout2.setGravity(16);
                TextView title = Ui.t(context, "窗外点击关闭", 16.0f, -14935012, false);
                // Width 0 with weight 1 makes the title take all spare width, which pushes the
                // value text to the right edge.
                title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout2.addView(title);
                // The array order must match the indices that Sl$E saves.
                String text = text(Cfg.flyClose(), 0, new String[]{"关闭此功能", "单击关闭", "双击关闭"});
                TextView tv = Ui.t(context, text, 17.0f, -13335809, false);
                linearLayout2.addView(tv);
                linearLayout.addView(linearLayout2);
                linearLayout.addView(Ui.t(context, "点小窗外部时怎么处理｜点击此行选择（默认双击）", 14.0f, -7434605, false));
                // One listener serves the header, the value and the whole row, so a tap anywhere
                // opens the same popup.
                Sl$C clickListener = new Sl$C(context, tv);
                linearLayout2.setOnClickListener(clickListener);
                tv.setOnClickListener(clickListener);
                linearLayout.setOnClickListener(clickListener);
                // The touch listener records the touch-down X before the click fires, and Sl$C
                // uses it to place the popup under the finger.
                Sl$G touchListener = new Sl$G();
                linearLayout.setOnTouchListener(touchListener);
                linearLayout2.setOnTouchListener(touchListener);
                tv.setOnTouchListener(touchListener);
                return linearLayout;
            } catch (Throwable th) {
                return null;
            }
        }

        public final LinearLayout icon(Context context) {
            try {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(Ui.dp(context, 20), Ui.dp(context, 13), Ui.dp(context, 20), Ui.dp(context, 13));
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                TextView title = Ui.t(context, "图标大小", 16.0f, -14935012, false);
                title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout2.addView(title);
                // The "%" unit ignores min, so 50 has no effect on the text shown.
                String text = text(Cfg.iconSize(), 50, "%");
                TextView tv = Ui.t(context, text, 17.0f, -13335809, false);
                linearLayout2.addView(tv);
                linearLayout.addView(linearLayout2);
                linearLayout.addView(Ui.t(context, "只改图标，不改扇区大小", 14.0f, -7434605, false));
                SeekBar seekBar = new SeekBar(context);
                // Progress runs 0 to 40 and maps to 80 to 120 percent. For example, a stored 100
                // gives progress 20.
                seekBar.setMax(40);
                seekBar.setProgress(Cfg.iconSize() - 80);
                // The listener's min of 80 must equal the offset taken off above, or the saved
                // value will drift from the displayed one.
                SlCb seekListener = new SlCb("calrira_icon_size", 80, "%");
                // tv must be set before any progress change, or the listener does nothing.
                seekListener.tv = tv;
                seekBar.setOnSeekBarChangeListener(seekListener);
                Ui.pad(seekBar, 0, 0, 0, 0);
                Ui.sl(seekBar, context);
                linearLayout.addView(seekBar);
                return linearLayout;
            } catch (Throwable th) {
                return null;
            }
        }

        public final LinearLayout range(Context context) {
            try {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(Ui.dp(context, 20), Ui.dp(context, 13), Ui.dp(context, 20), Ui.dp(context, 13));
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                TextView title = Ui.t(context, "触发范围", 16.0f, -14935012, false);
                title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout2.addView(title);
                String text = text(Cfg.flyRange(), 40, "dp");
                TextView tv = Ui.t(context, text, 17.0f, -13335809, false);
                linearLayout2.addView(tv);
                linearLayout.addView(linearLayout2);
                linearLayout.addView(Ui.t(context, "角上开始滑动的区域大小，越大越不容易误触", 14.0f, -7434605, false));
                SeekBar seekBar = new SeekBar(context);
                // Covers 40 to 80 dp. For example, a stored 55 gives progress 15.
                seekBar.setMax(40);
                seekBar.setProgress(Cfg.flyRange() - 40);
                SlCb seekListener = new SlCb("calrira_fly_range", 40, "dp");
                seekListener.tv = tv;
                seekBar.setOnSeekBarChangeListener(seekListener);
                Ui.pad(seekBar, 0, 0, 0, 0);
                Ui.sl(seekBar, context);
                linearLayout.addView(seekBar);
                return linearLayout;
            } catch (Throwable th) {
                return null;
            }
        }

        public final LinearLayout size(Context context) {
            try {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(Ui.dp(context, 20), Ui.dp(context, 13), Ui.dp(context, 20), Ui.dp(context, 13));
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                TextView title = Ui.t(context, "扇区大小", 16.0f, -14935012, false);
                title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout2.addView(title);
                String text = text(Cfg.flyScale(), 50, "%");
                TextView tv = Ui.t(context, text, 17.0f, -13335809, false);
                linearLayout2.addView(tv);
                linearLayout.addView(linearLayout2);
                linearLayout.addView(Ui.t(context, "扇形菜单的整体大小，图标跟着一起缩放", 14.0f, -7434605, false));
                SeekBar seekBar = new SeekBar(context);
                // Covers 80 to 120 percent, the same mapping as the icon row.
                seekBar.setMax(40);
                seekBar.setProgress(Cfg.flyScale() - 80);
                SlCb seekListener = new SlCb("calrira_fly_scale", 80, "%");
                seekListener.tv = tv;
                seekBar.setOnSeekBarChangeListener(seekListener);
                Ui.pad(seekBar, 0, 0, 0, 0);
                Ui.sl(seekBar, context);
                linearLayout.addView(seekBar);
                return linearLayout;
            } catch (Throwable th) {
                return null;
            }
        }

        /**
         * A general 0 to 100 percent row. The value is saved under the caller's key, and percent
         * sets the starting position.
         */
        public final LinearLayout vib(Context context, String key, String label, int percent) {
            try {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(Ui.dp(context, 20), Ui.dp(context, 13), Ui.dp(context, 20), Ui.dp(context, 13));
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                TextView title = Ui.t(context, label, 16.0f, -14935012, false);
                title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout2.addView(title);
                TextView tv = Ui.t(context, text(percent, 0, "%"), 17.0f, -13335809, false);
                linearLayout2.addView(tv);
                linearLayout.addView(linearLayout2);
                SeekBar seekBar = new SeekBar(context);
                seekBar.setMax(100);
                seekBar.setProgress(percent);
                SlCb seekListener = new SlCb(key, 0, "%");
                seekListener.tv = tv;
                seekBar.setOnSeekBarChangeListener(seekListener);
                Ui.pad(seekBar, 0, 0, 0, 0);
                Ui.sl(seekBar, context);
                linearLayout.addView(seekBar);
                return linearLayout;
            } catch (Throwable unused) {
                return null;
            }
        }
    }

    public static final LinearLayout close(Context context) {
        return Companion.close(context);
    }

    public static final LinearLayout icon(Context context) {
        return Companion.icon(context);
    }

    public static final LinearLayout range(Context context) {
        return Companion.range(context);
    }

    public static final LinearLayout size(Context context) {
        return Companion.size(context);
    }

    public static final String text(int value, int min, Object unit) {
        return Companion.text(value, min, unit);
    }

    public static final LinearLayout vib(Context context, String key, String label, int percent) {
        return Companion.vib(context, key, label, percent);
    }
}
