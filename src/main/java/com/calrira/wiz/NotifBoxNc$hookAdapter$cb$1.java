/*
 * Debug-only diagnostic callback registered by hookAdapter. When dbg is set and the hooked call's
 * result is an Integer, it builds a signature from that count and the size of the adapter's
 * mPreferenceList. It logs the list's order only when that signature differs from
 * NotifBoxNc.lastAdapterSig.
 */
package com.calrira.wiz;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** 补挂 adapter 诊断钩子 — 只在调试模式用；列表签名变化时登记当前列表顺序 */
public final class NotifBoxNc$hookAdapter$cb$1 extends XMH {
    @Override public void afterHookedMethod(XMP p) {
        if (NotifBoxNc.dbg) try {
            Object r = p.result;
            Integer n = r instanceof Integer ? (Integer) r : null;
            if (n != null) {
                Object listObj = Rt.get(p.thisObject, "mPreferenceList");
                @SuppressWarnings("unchecked") List<Object> list = listObj instanceof List<?> ? (List<Object>) listObj : null;
                if (list != null) {
                    // Example: 12 items and a 14-entry list give "12/14". The log repeats only
                    // when either number changes, since lastAdapterSig is shared static state.
                    String sig = n + "/" + list.size();
                    if (!sig.equals(NotifBoxNc.lastAdapterSig)) {
                        NotifBoxNc.lastAdapterSig = sig;
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        for (Object o : list) {
                            // At most 45 entries are listed; the 46th iteration appends an
                            // ellipsis and stops.
                            if (i++ >= 45) { sb.append(" …"); break; }
                            if (i > 1) sb.append(' ');
                            sb.append(i - 1).append(':').append(o != null ? o.getClass().getSimpleName() : null);
                            Object k = Rt.callNoArgQ(o, "getKey");
                            if (k != null) sb.append('/').append(k);
                            if (Intrinsics.areEqual(Rt.callNoArgQ(o, "isVisible"), Boolean.FALSE)) sb.append("(hid)");
                        }
                        SLog.i("NBX-NC: adapter items=" + n + " list=" + list.size() + " [" + sb + "]");
                    }
                }
            }
        } catch (Throwable ignored) {}
    }
}
