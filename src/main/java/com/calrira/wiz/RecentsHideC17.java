/*
 * Delegates install to RecentsHide.installC17$app, treats any throw or non-Boolean result as
 * false, logs the outcome and returns it.
 */
package com.calrira.wiz;

public final class RecentsHideC17 {

    public static final RecentsHideC17 INSTANCE = new RecentsHideC17();

    private RecentsHideC17() {}

    public final boolean install(ClassLoader cl) {
        Object r;
        try { r = RecentsHide.INSTANCE.installC17$app(cl); } catch (Throwable t) { r = Boolean.FALSE; }
        boolean ok = r instanceof Boolean ? (Boolean) r : false;
        SLog.i("RecentsHideC17: hooked=" + ok + "（17.5.5 走 jn7）");
        return ok;
    }
}
