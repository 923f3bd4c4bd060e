package com.calrira.wiz;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Opens a small chooser dialog positioned near the tapped row.
 */
public final class Sl$C implements View.OnClickListener {
    public static final int $stable;
    private final Context ctx;
    private final TextView tv;
    public static final Companion Companion = new Companion(null);
    // Raw X of the last touch-down, consumed by the next popup
    public static int fx;
    // Position the popup was placed at
    public static int sx;
    public static int sy;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        $stable = 8;
    }

    public Sl$C(Context context, TextView textView) {
        this.ctx = context;
        this.tv = textView;
    }

    @Override
    public void onClick(View v) {
        Context context = this.ctx;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = Ui.dp(context, 6);
        linearLayout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(-1);
        background.setCornerRadius(Ui.dp(context, 16));
        linearLayout.setBackground(background);
        String[] strArr = {"关闭此功能", "单击关闭", "双击关闭"};
        Dialog dialog = new Dialog(context);
        dialog.setContentView(linearLayout);
        for (int i = 0; i < 3; i++) {
            TextView option = Ui.t(context, strArr[i], 16.0f, -14935012, false);
            option.setPadding(Ui.dp(context, 6), Ui.dp(context, 10), Ui.dp(context, 6), Ui.dp(context, 10));
            option.setOnClickListener(new Sl$E(i, this.tv, dialog));
            linearLayout.addView(option);
        }
        // A (0, 0) spec measures the layout at its natural size before any window exists. The
        // result is used to fit the popup.
        linearLayout.measure(0, 0);
        int measuredHeight = linearLayout.getMeasuredHeight();
        Window window = dialog.getWindow();
        if (window != null) {
            // A translucent format and a transparent window background let the rounded white
            // background show its corners.
            window.setFormat(PixelFormat.TRANSLUCENT);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = Ui.dp(context, 133);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Top-left gravity makes x and y absolute offsets from the top-left of the
            // screen.
            attributes.gravity = Gravity.TOP | Gravity.LEFT;
            attributes.dimAmount = 0.3f;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int touchX = fx;
            // fx is cleared so that a click with no fresh touch-down falls back to the view's left
            // edge.
            fx = 0;
            if (touchX <= 0) {
                touchX = location[0];
            }
            // Centres the popup on the touch. For example, a touch at 300 with width 200 gives x =
            // 200. Results past the right edge are pulled back, and negative results are clamped to 0.
            int x = touchX - (attributes.width / 2);
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            if (x + attributes.width > widthPixels) {
                x = widthPixels - attributes.width;
            }
            if (x < 0) {
                x = 0;
            }
            attributes.x = x;
            sx = x;
            SLog.i("SlC fx=" + touchX + " sx=" + x);
            int y = location[1] + v.getHeight() + Ui.dp(context, 2);
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            int bottom = y + measuredHeight;
            // When the popup would pass the bottom, y is moved up by the overflow. For example,
            // screen 2000, y 1900 and height 300 give bottom 2200, and y becomes 1900 - 200 = 1700.
            if (bottom > heightPixels) {
                y = y - (bottom - heightPixels);
            }
            attributes.y = y;
            sy = y;
            window.setAttributes(attributes);
            // Dims whatever is behind the popup, using dimAmount 0.3.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        // Re-apply the position after show()
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            WindowManager.LayoutParams attributes2 = window2.getAttributes();
            // sx and sy are set in the block above. If the window was null there, they still hold
            // the previous popup's position.
            attributes2.x = sx;
            attributes2.y = sy;
            attributes2.gravity = Gravity.TOP | Gravity.LEFT;
            window2.setAttributes(attributes2);
        }
    }
}
