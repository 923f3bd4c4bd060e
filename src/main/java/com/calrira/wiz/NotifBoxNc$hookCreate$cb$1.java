/*
 * Callback registered by hookCreate that passes the hooked fragment and the class loader captured
 * at construction to NotifBoxNc.inject, logging any throwable instead of rethrowing it.
 */
package com.calrira.wiz;

public final class NotifBoxNc$hookCreate$cb$1 extends XMH {
    private final ClassLoader cl;

    public NotifBoxNc$hookCreate$cb$1(ClassLoader cl) {
        super();
        this.cl = cl;
    }

    @Override public void afterHookedMethod(XMP p) {
        final ClassLoader cl = this.cl;
        try {
            NotifBoxNc.INSTANCE.inject(p.thisObject, cl);
        } catch (Throwable error) {
            SLog.e("NBX-NC: 插行失败", error);
        }
    }
}
