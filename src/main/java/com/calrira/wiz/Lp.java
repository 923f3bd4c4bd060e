/*
 * Calls Tap.fire() only when both MiniUI.Companion.lp() and Hooks.Companion.miniBig() return
 * false.
 */
package com.calrira.wiz;

public final class Lp implements Runnable {
    @Override public void run() {
        if (!MiniUI.Companion.lp() && !Hooks.Companion.miniBig()) Tap.fire();
    }
}
