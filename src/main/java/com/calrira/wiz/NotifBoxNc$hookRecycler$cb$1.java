/*
 * onLayout callback registered by hookRecycler. It returns at once unless a scroll is pending or
 * debug is on, and in debug mode it runs the rate-limited adapter diagnostic. While pendingScroll
 * holds, it tries the scroll to the injected rows.
 */
package com.calrira.wiz;

import android.view.ViewGroup;

public final class NotifBoxNc$hookRecycler$cb$1 extends XMH {
    @Override public void afterHookedMethod(XMP p) {
        if (!NotifBoxNc.pendingScroll && !NotifBoxNc.dbg) return;
        if (NotifBoxNc.dbg) {
            try { NotifBoxNc.INSTANCE.diagAdapter(p.thisObject instanceof ViewGroup ? (ViewGroup) p.thisObject : null); } catch (Throwable ignored) {}
        }
        if (!NotifBoxNc.pendingScroll) return;
        Object o = p.thisObject;
        if (o instanceof ViewGroup) {
            try {
                NotifBoxNc.INSTANCE.tryScrollNow((ViewGroup) o);
            } catch (Throwable error) {
                SLog.e("NBX-NC: 滚动失败", error);
            }
        }
    }
}
