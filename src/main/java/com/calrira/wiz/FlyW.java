package com.calrira.wiz;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class FlyW extends XMH {
   @Override
   public void afterHookedMethod(@NotNull XMP xmp) {
      Object handler;
      try {
         handler = xmp.thisObject;
      } catch (Throwable throwable) {
         return;
      }

      if (handler == null) {
         return;
      }

      boolean first;
      // The latest instance is recorded under a lock. Only the first capture schedules onWmsReady;
      // later hits just replace the reference.
      synchronized (FlyW.class) {
         first = FlyH.wms == null;
         FlyH.wms = handler;
      }

      if (first) {
         try {
            // onWmsReady runs on the main thread.
            new Handler(Looper.getMainLooper()).post(FlyW::onWmsReady);
         } catch (Throwable throwable) {
         }
      }
   }

   private static void onWmsReady() {
      try {
         FlyH.Companion.onWms();
      } catch (Throwable throwable) {
      }
   }
}
