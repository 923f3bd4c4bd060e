/*
 * Handles a tap on one choice in the close-mode popup. It stores the choice index under
 * "calrira_fly_close", shows the matching label in the row's value TextView, pushes the config and
 * dismisses the dialog.
 */
package com.calrira.wiz;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public final class Sl$E implements View.OnClickListener {
    public static final int $stable = 8;
    private final int idx;
    private final TextView tv;
    private final Dialog dlg;

    public Sl$E(int idx, TextView textView, Dialog dialog) {
        this.idx = idx;
        this.tv = textView;
        this.dlg = dialog;
    }

    @Override
    public void onClick(View view) {
        String str;
        try {
            int i = this.idx;
            // Index 0, 1 or 2 is saved as "0", "1" or "2". Any other index shows the third label.
            Cfg.saveStr("calrira_fly_close", String.valueOf(i));
            if (i == 0) {
                str = "关闭此功能";
            } else if (i == 1) {
                str = "单击关闭";
            } else {
                str = "双击关闭";
            }
        } catch (Throwable th) {
            // If saving throws, the label, push and dismiss are all skipped, and the dialog stays
            // open.
            return;
        }
        this.tv.setText(str);
        Cfg.push();
        this.dlg.dismiss();
    }
}
