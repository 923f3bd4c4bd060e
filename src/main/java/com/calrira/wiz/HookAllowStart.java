package com.calrira.wiz;

import android.os.SystemClock;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.ArraysKt;

/**
 * With crossZoom on, this always skips the hooked method and supplies -1 or 0 itself.
 */
public final class HookAllowStart extends XMH {
   @Override
   public void beforeHookedMethod(@NotNull XMP xmp) {
      try {
         if (!Cfg.crossZoom()) {
            return;
         }

         // 调用栈里出现 OplusAppStartConfirmManager 时视为确认弹窗发起
         boolean confirm;
         try {
            confirm = false;
            // Walks the current call stack. A class name ending in OplusAppStartConfirmManager
            // marks the call as coming from the confirm manager.
            StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
            for (int i = 0; i < stackTrace.length; ++i) {
               if (stackTrace[i].getClassName().endsWith("OplusAppStartConfirmManager")) {
                  confirm = true;
                  break;
               }
            }
         } catch (Throwable t) {
            confirm = false;
         }

         // -1 when called from the confirm manager, 0 otherwise.
         int ret = confirm ? -1 : 0;
         if (CrossZoom.diagOn()) {
            long now = SystemClock.uptimeMillis();
            // Logged only when diagnostics are on. Missing args 4 and 0 print as "?".
            Object type = ArraysKt.getOrNull(xmp.args, 4);
            Object caller = ArraysKt.getOrNull(xmp.args, 0);
            SLog.r("XZAllow",
                  "XZAllow: t=" + now + " ret=" + ret + " confirm=" + confirm
                        + " type=" + (type != null ? type : "?")
                        + " caller=" + (caller != null ? caller : "?"),
                  300L);
         }

         xmp.result = ret;
         xmp.returnEarly = true;
      } catch (Throwable e) {
      }
   }
}
