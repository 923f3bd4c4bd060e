/*
 * Before the hooked close-to-back call, reads a task id from the first argument through
 * Win.Companion.taskId, passing null when args is null, and for ids above zero tells ContactBar
 * and HandBar that the zoom for that task closed.
 */
package com.calrira.wiz;

public final class Hooks$Companion$installSystem$2 extends XMH {
    @Override
    public void beforeHookedMethod(XMP param) {
        try {
            Win.Companion companion = Win.Companion;
            Object[] args = param.args;
            int taskId = companion.taskId(args == null ? null : args[0]);
            if (taskId > 0) {
                SLog.i("CloseSync: close-to-back task=" + taskId + " → 收底部条");
                ContactBar.onZoomClosed(taskId);
                HandBar.onZoomClosed(taskId);
            }
        } catch (Throwable th) {
        }
    }
}
