/*
 * Listens to a settings SeekBar and maps progress to value = progress + min. While the user drags,
 * it updates the bound TextView and, for the fly range or scale keys, pushes the value to a live
 * preview. On release it saves the value as a string, broadcasts it under the key, pushes the
 * config, then clears the preview. tv is assigned after construction; while it is null, progress
 * changes are ignored.
 */
package com.calrira.wiz;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class SlCb implements SeekBar.OnSeekBarChangeListener {
    public static final int $stable = 8;
    /**
     * Set by the row builder after construction.
     */
    public TextView tv;
    private final String key;
    // Value shown at progress 0
    private final int min;
    private final Object unit;

    public SlCb(String str, int i, Object obj) {
        this.key = str;
        this.min = i;
        this.unit = obj;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView textView;
        try {
            textView = this.tv;
            if (textView == null) {
                return;
            }
        } catch (Throwable unused) {
            return;
        }
        // For example, min 40 and progress 15 give 55, which shows as "55 dp".
        int i = progress + this.min;
        textView.setText(Sl.Companion.text(i, this.min, this.unit));
        if (Intrinsics.areEqual(this.key, "calrira_fly_range")) {
            FlyArea.Companion.setLive(i);
        }
        if (Intrinsics.areEqual(this.key, "calrira_fly_scale")) {
            FlyPrev.Companion.setLive(i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            if (Intrinsics.areEqual(this.key, "calrira_fly_scale")) {
                // Starts the preview at the current value before any drag movement.
                FlyPrev.Companion.setLive(seekBar.getProgress() + this.min);
            }
        } catch (Throwable unused) {
            return;
        }
        if (Intrinsics.areEqual(this.key, "calrira_fly_range")) {
            FlyArea.Companion.setLive(seekBar.getProgress() + this.min);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // The same value + min mapping used during the drag.
            String valueOf = String.valueOf(this.min + seekBar.getProgress());
            Cfg.saveStr(this.key, valueOf);
            // The broadcast carries the key as the extra name and the value as a string.
            Intent putExtra = Ev.it(Ev.ACTION_CFG).putExtra(this.key, valueOf);
            Ev.send(putExtra);
            Cfg.push();
        } catch (Throwable th) {
            // If any of the save steps throws, the previews below are still cleared.
            SLog.e("SlCb: 保存失败 key=" + this.key, th);
        }
        if (Intrinsics.areEqual(this.key, "calrira_fly_range")) {
            FlyArea.Companion.clear();
        }
        if (Intrinsics.areEqual(this.key, "calrira_fly_scale")) {
            FlyPrev.Companion.clear();
        }
    }
}
