/*
 * Long-press handler that hides a music package. A custom entry moves from the custom list to the
 * custom-hidden list, and any other package is added to the hidden list.
 */
package com.calrira.wiz;

import android.view.View;

public final class MA$MQ implements View.OnLongClickListener {
    public static final /* synthetic */ int $stable = 0;
    private final String pkg;

    public MA$MQ(String pkg) {
        super();
        this.pkg = pkg;
    }

    /**
     * Returns true on every path, which consumes the long press. If reading the config throws,
     * nothing changes and no refresh happens.
     */
    public boolean onLongClick(View v) {
        String p;
        String custom;
        try {
            p = this.pkg;
            custom = Cfg.getStr("calrira_music_custom", "");
        } catch (Throwable unused) {
            return true;
        }
        if (MusTxt.has(custom, p)) {
            Cfg.saveStr("calrira_music_custom", MusTxt.remove(custom, p));
            String cx = Cfg.getStr("calrira_music_custom_hid", "");
            if (!MusTxt.has(cx, p)) {
                Cfg.saveStr("calrira_music_custom_hid", MusTxt.add(cx, p));
            }
        } else {
            String hid = Cfg.getStr("calrira_music_hidden", "");
            if (!MusTxt.has(hid, p)) {
                Cfg.saveStr("calrira_music_hidden", MusTxt.add(hid, p));
            }
        }
        // push and reMusic run once after whichever list was handled, even when the package was
        // already in the target list.
        Cfg.push();
        MainActivity.Companion.reMusic();
        return true;
    }
}
