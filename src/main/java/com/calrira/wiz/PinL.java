/*
 * Handles a click on a pinned entry by reading its spec string and taking one of three paths:
 * broadcast a tool id, broadcast a clone request carrying package, class and user, or start the
 * package's launch intent. When the tool or clone branch is taken, or the launch step finishes
 * without throwing, MainActivity.Companion.finishNow is called at the end.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.List;

import kotlin.text.StringsKt;

/** spec = tool#id（工具）、pkg（启动应用）或 pkg#cls[#user]（克隆到分身）。处理后 finish。 */
public final class PinL implements View.OnClickListener {
    private final String spec;
    public PinL(String spec) { this.spec = spec; }
    @Override public void onClick(View v) {
        Context c;
        // If reading the context throws, the click still ends with finishNow, and nothing is sent
        // or launched.
        try { c = v.getContext(); } catch (Throwable t) { MainActivity.Companion.finishNow(); return; }
        if (StringsKt.startsWith(spec, "tool#", false)) {
            // Example: "tool#7" broadcasts id "7". The prefix match is case-sensitive.
            c.sendBroadcast(new Intent(Ev.ACTION_TOOL).putExtra("id", spec.substring(5)));
        } else {
            // Limit 0 keeps every piece, so "a#b#c#d" gives four parts and the fourth is ignored,
            // while "a" gives one part.
            List<String> parts = StringsKt.split(spec, new String[]{"#"}, false, 0);
            // Two or more parts mean a clone target. The user defaults to 0 when the third part is
            // absent or StringsKt.toIntOrNull returns null.
            if (parts.size() >= 2) {
                int userId = 0;
                if (parts.size() >= 3) {
                    Integer uid = StringsKt.toIntOrNull(parts.get(2));
                    if (uid != null) userId = uid.intValue();
                }
                c.sendBroadcast(new Intent(Ev.ACTION_CLONE)
                        .putExtra("pkg", parts.get(0)).putExtra("cls", parts.get(1)).putExtra("user", userId));
            } else {
                // Only a spec without "#" reaches this branch. A null package or a missing launch
                // intent starts nothing.
                String pkg = Pins.Companion.pkg(spec);
                if (pkg != null) {
                    Intent in = c.getPackageManager().getLaunchIntentForPackage(pkg);
                    // NEW_TASK lets startActivity run from a context that is not an Activity.
                    if (in != null) { in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); c.startActivity(in); }
                }
            }
        }
        MainActivity.Companion.finishNow();
    }
}
