/*
 * Click handler that makes its package the selected music package, pushes the config and refreshes
 * the music list. Any failure silently stops the remaining steps.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$P implements View.OnClickListener {
    public static final /* synthetic */ int $stable = 0;
    private final String pkg;

    public MA$P(String pkg) {
        super();
        this.pkg = pkg;
    }

    public void onClick(View v) {
        try {
            Cfg.saveStr("calrira_music_pkg", this.pkg);
            Cfg.push();
            MainActivity.Companion.reMusic();
        } catch (Throwable unused) {
        }
    }
}
