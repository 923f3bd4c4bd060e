/*
 * Delayed task that shows or refreshes the card, then lets retry decide whether to resend.
 */
package com.calrira.wiz;

/** 延时到点后弹出诊断卡片，未收到回包则重试 */
public final class Diag$Wait implements Runnable {

    @Override
    public void run() {
        try {
            Diag.showPending();
            Diag.Companion.retry();
        } catch (Throwable ignored) {}
    }
}
