package com.calrira.wiz;

/**
 * Triggers FlyS sync. Any exception is dropped so the posting thread survives.
 */
public final class FlyZ implements Runnable {
   @Override
   public void run() {
      try {
         SLog.i("FlyZ: run 进入");
         FlyS.Companion.sync();
      } catch (Throwable e) {
      }
   }
}
