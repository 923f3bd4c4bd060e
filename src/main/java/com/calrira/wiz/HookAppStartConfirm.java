package com.calrira.wiz;

import org.jetbrains.annotations.NotNull;

/**
 * With crossZoom on, the hooked method is skipped and returns null.
 */
public final class HookAppStartConfirm extends XMH {
   @Override
   public void beforeHookedMethod(@NotNull XMP xmp) {
      try {
         if (!Cfg.crossZoom()) {
            return;
         }

         xmp.result = null;
         xmp.returnEarly = true;
      } catch (Throwable e) {
      }
   }
}
