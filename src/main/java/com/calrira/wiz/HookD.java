package com.calrira.wiz;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the PowerGroup instance in Sug.pg on every call, before and after. The hit flags limit
 * each log line to once.
 */
public final class HookD extends XMH {
   @Override
   public void beforeHookedMethod(@NotNull XMP xmp) {
      Object pg;
      try {
         pg = xmp.thisObject;
         if (pg == null) {
            return;
         }
      } catch (Throwable e) {
         return;
      }

      Sug.pg = pg;
      if (!Sug.hit) {
         Sug.hit = true;
         SLog.v("DimDbg: 已捕获 PowerGroup 实例");
      }
   }

   @Override
   public void afterHookedMethod(@NotNull XMP xmp) {
      Object pg;
      try {
         pg = xmp.thisObject;
         if (pg == null) {
            return;
         }
      } catch (Throwable e) {
         return;
      }

      Sug.pg = pg;
      Object[] args = xmp.args;
      if (args != null && args.length == 5 && !Sug.hit2) {
         Sug.hit2 = true;
         SLog.v("DimDbg: 屏幕策略钩子已触发");
      }

      // onPolicy runs after every call, whatever the argument count.
      Sug.Companion.onPolicy();
   }
}
