/*
 * Stores a switch's checked state in Cfg under the key given at construction, then confirms the
 * change with a short toast shown on the activity.
 */
package com.calrira.wiz;

import android.widget.CompoundButton;
import android.widget.Toast;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public static final /* synthetic */ int $stable = MainActivity.$stable;
    private final String key;
    private final MainActivity activity;

    public CheckChangeListener(MainActivity activity, String key) {
        super();
        this.activity = activity;
        this.key = key;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // If saving throws, the handler returns before the toast, so no confirmation appears for a
        // state that was not stored.
        try {
            Cfg.save(key, isChecked);
        } catch (Throwable ignored) {
            return;
        }
        // Default toast text, used for every key except the one checked below.
        String toastText = "\u7acb\u5373\u751f\u6548";
        // The calrira_egg_master key gets its own, longer confirmation text.
        if ("calrira_egg_master".equals(key)) {
            toastText = "\u5df2\u4fdd\u5b58\uff0c\u7acb\u5373\u751f\u6548";
        }
        Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
    }
}
