package com.calrira.wiz;

/**
 * Runnable that calls Cfg.push and silently discards any thrown error.
 */
public final class PushR implements Runnable {
  @Override
  public void run() {
    try {
      Cfg.push();
    } catch (Throwable unused) {
    }
  }
}
