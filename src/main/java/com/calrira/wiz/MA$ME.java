/*
 * Dialog button handler that takes a typed package name and adds it to the custom music list if it
 * is not already there. It then makes the name the selected music package, pushes the config,
 * closes the dialog and refreshes the music list.
 */
package com.calrira.wiz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.text.StringsKt;

public final class MA$ME implements DialogInterface.OnClickListener {
    public static final /* synthetic */ int $stable = 8;
    private final EditText input;
    private final Dialog dialog;

    public MA$ME(EditText input, Dialog dialog) {
        super();
        this.input = input;
        this.dialog = dialog;
    }

    public void onClick(DialogInterface di, int which) {
        String pkg;
        try {
            // Surrounding whitespace is trimmed, so "  com.x " is stored as "com.x", and input
            // made only of spaces becomes empty.
            pkg = StringsKt.trim(this.input.getText().toString()).toString();
        } catch (Throwable unused) {
            return;
        }
        while (true) {
            // The loop body runs at most once. An empty name breaks out with nothing saved and the
            // dialog still open.
            if (pkg.length() <= 0) {
                break;
            }
            String existing = Cfg.getStr("calrira_music_custom", "");
            // Entries are stored as "pkg\n". The append is skipped when a whole line already equals
            // pkg, which keeps the list free of repeats.
            if (!MusTxt.has(existing, pkg)) {
                Cfg.saveStr("calrira_music_custom", MusTxt.add(existing, pkg));
            }
            Cfg.saveStr("calrira_music_pkg", pkg);
            // push follows both key writes and comes before the dialog is dismissed and reMusic
            // runs.
            Cfg.push();
            Dialog d = this.dialog;
            if (d != null) {
                d.dismiss();
            }
            MainActivity.Companion.reMusic();
            return;
        }
    }
}
