/*
 * After the hooked call, takes the first Intent argument, or else the Intent under the name
 * mIntent on thisObject. Act.Companion.url then picks the path: a non-null URL goes to on, and
 * null sends the Intent to probe.
 */
package com.calrira.wiz;

import android.content.Intent;

// 从参数（或 thisObject.mIntent）取 Intent，交给 Act：有 url 则 on，否则 probe。
public final class HookW extends XMH {

    @Override
    public void afterHookedMethod(XMP xmp) {
        try {
            Intent i = null;   // 拿 intent
            if (xmp.args != null) {
                for (Object a : xmp.args) if (a instanceof Intent) { i = (Intent) a; break; }
            }
            if (i == null && xmp.thisObject != null) {
                Object ai = Rt.get(xmp.thisObject, "mIntent");
                if (ai instanceof Intent) i = (Intent) ai;
            }
            if (i == null) return;
            String u = Act.Companion.url(i);
            if (u == null) { Act.Companion.probe(i); return; }
            Act.Companion.on(u);
        } catch (Throwable ignore) {}
    }
}
