/*
 * Resume callback registered by hookResume that acts only on instances whose class name contains
 * NotificationCenterFragment. It consumes the one-shot scroll flag through takeScrollFlag and sets
 * pendingScroll, so the scroll itself happens later in the onLayout callback once rows exist. In
 * debug mode it posts a dump of the preference tree and adapter state on the fragment's view, 700
 * ms later.
 */
package com.calrira.wiz;

import android.view.View;
import android.view.ViewGroup;

public final class NotifBoxNc$hookResume$cb$1 extends XMH {
    @Override public void afterHookedMethod(XMP p) {
        Object o = p.thisObject;
        if (o == null || !o.getClass().getName().contains("NotificationCenterFragment")) return;
        final Object thisObj = o;
        if (NotifBoxNc.INSTANCE.takeScrollFlag(thisObj)) {
            NotifBoxNc.pendingScroll = true;
            SLog.i("NBX-NC: 等 RecyclerView 布局完再滚");
        }
        // 诊断复查只在调试模式执行
        if (NotifBoxNc.dbg) {
            // 700ms 后输出设置树与 adapter 诊断
            try {
                Object vObj = Rt.callNoArg(thisObj, "getView");
                final View v = vObj instanceof View ? (View) vObj : null;
                if (v != null) v.postDelayed(new Runnable() {
                    @Override public void run() {
                        try {
                            SLog.i("NBX-NC: --- resume 诊断 ---");
                            NotifBoxNc nc = NotifBoxNc.INSTANCE;
                            Object screen = Rt.callNoArg(thisObj, "getPreferenceScreen");
                            nc.dumpTree(screen, 0);
                            Object lvObj = Rt.callNoArg(thisObj, "getListView");
                            nc.diagAdapter(lvObj instanceof ViewGroup ? (ViewGroup) lvObj : null);
                        } catch (Throwable ignored) {}
                    }
                }, 700L);
            } catch (Throwable ignored) {}
        }
    }
}
