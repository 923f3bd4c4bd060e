package com.calrira.wiz;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * Hooked before ProcessRecord.killLocked. For reasons matched by contains against "excessive cpu" or
 * "bgLimit", it cancels the kill for processes of the tracked package.
 */
public final class HookC extends XMH {
   @NotNull
   public static final HookC.Companion Companion = new HookC.Companion((DefaultConstructorMarker)null);

   @Override
   public void beforeHookedMethod(@NotNull XMP xmp) {
      try {
         Object reason = xmp.argOrNull(0);
         String rs = reason instanceof String ? (String)reason : null;
         if (rs != null && (StringsKt.contains(rs, "excessive cpu", false) || StringsKt.contains(rs, "bgLimit", false))) {
            String pkg = Dock.sPkg;
            // When Dock.sPkg is null, the current task's package is used instead. A null or empty
            // result leaves the kill alone.
            if (pkg == null) {
               pkg = Win.Companion.taskPkg(Hooks.Companion.task());
               if (pkg == null || pkg.length() <= 0) {
                  pkg = null;
               }

               if (pkg == null) {
                  return;
               }
            }

            Object pr = xmp.thisObject;
            if (pr != null) {
               Object proc = Rt.get(pr, "processName");
               String procName = proc instanceof String ? (String)proc : null;
               // The prefix match also covers sub-processes such as "pkg:remote", and any process
               // whose name starts with the same text.
               if (procName != null && procName.startsWith(pkg)) {
                  // Setting the result before the call skips killLocked.
                  xmp.setResult(null);
                  SLog.k("CpuWatch: 放过保活任务, 不按 CPU 超额杀");
               }
            }
         }
      } catch (Throwable e) {
      }
   }

   public static final void install(@NotNull ClassLoader cl) {
      Companion.install(cl);
   }

   public static final class Companion {
      private Companion() {}

      public final void install(@NotNull ClassLoader cl) {
         try {
            Class pr = Rt.cls(cl, "com.android.server.am.ProcessRecord");
            if (pr == null) {
               return;
            }

            // Only the four-parameter killLocked is hooked. If it is absent, nothing is installed.
            Method kill = Rt.methodByName(pr, "killLocked", 4);
            if (kill == null) {
               return;
            }

            XBridge.hookMethod(kill, new HookC());
            SLog.i("CpuWatch: ProcessRecord.killLocked 已挂钩");
         } catch (Throwable e) {
         }

      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
