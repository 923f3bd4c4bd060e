/*
 * Runs Tools.firePend and swallows any throwable, so the posting thread is not disturbed.
 */
package com.calrira.wiz;

/** 延后执行 Tools.firePend()。 */
public final class ToolR implements Runnable {
    @Override
    public void run() { try { Tools.firePend(); } catch (Throwable ignore) {} }
}
