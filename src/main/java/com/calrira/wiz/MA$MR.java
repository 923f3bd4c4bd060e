/*
 * Restore-hidden handler: a tap or a long press runs the same routine. The routine carries hidden
 * entries that are also custom packages over to the custom-hidden list, clears the hidden list,
 * then dismisses the dialog and refreshes the music list. Both listeners swallow any exception the
 * routine throws.
 */
package com.calrira.wiz;

import android.app.Dialog;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class MA$MR implements View.OnClickListener, View.OnLongClickListener {
    public static final /* synthetic */ int $stable = 8;
    public static final Companion Companion = new Companion(null);
    private final Dialog dialog;

    public MA$MR(Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(View v) {
        try {
            Companion.run(this);
        } catch (Throwable unused) {
        }
    }

    public boolean onLongClick(View v) {
        try {
            Companion.run(this);
        } catch (Throwable unused) {
        }
        // Returning true consumes the long press, so it does not also produce a click.
        return true;
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Moves hidden entries that are custom packages over to the custom-hidden list, then clears the hidden list.
        private final void run(MA$MR listener) {
            try {
                String h = Cfg.getStr("calrira_music_hidden", "");
                String c = Cfg.getStr("calrira_music_custom", "");
                // With either list empty nothing can be carried over, so the hidden list is just
                // cleared.
                if (h == null || h.length() == 0 || c == null || c.length() == 0) {
                    Cfg.clearKey("calrira_music_hidden");
                } else {
                    StringBuilder movable = new StringBuilder();
                    List<String> parts = (List<String>) StringsKt.split(h, new String[]{"\n"}, false, 0);
                    Iterator<String> it = parts.iterator();
                    while (it.hasNext()) {
                        String p = it.next();
                        p = StringsKt.trim(p).toString();
                        // Example: hidden lines "a", "b" and " a" with only a in the custom list
                        // give movable "a\n". Here b is dropped, and the trimmed second a is
                        // skipped as a repeat.
                        if (p.length() != 0 && MusTxt.has(c, p) && !MusTxt.has(movable.toString(), p)) {
                            movable.append(p);
                            movable.append("\n");
                        }
                    }
                    if (movable.length() > 0) {
                        String ch = Cfg.getStr("calrira_music_custom_hid", "");
                        Cfg.saveStr("calrira_music_custom_hid", (ch != null ? ch : "") + ((Object) movable));
                    }
                    Cfg.clearKey("calrira_music_hidden");
                }
            } catch (Throwable unused) {
                // The hidden list is cleared on failure too, and the dismiss and refresh below
                // still run.
                Cfg.clearKey("calrira_music_hidden");
            }
            // dismiss is outside the try, so if it throws, the error reaches the calling listener,
            // which swallows it, and reMusic is skipped.
            listener.dialog.dismiss();
            MainActivity.Companion.reMusic();
        }
    }
}
