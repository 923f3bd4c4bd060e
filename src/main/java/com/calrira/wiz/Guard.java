package com.calrira.wiz;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.SystemClock;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

/**
 * Tracks whether the keyguard is showing. It prefers the value last returned by the hooked
 * KeyguardController and falls back to KeyguardManager.
 */
public final class Guard {
   @NotNull
   public static final Guard INSTANCE = new Guard();

   private static volatile boolean hooked = false;

   private static volatile boolean kgShowing = false;

   private static volatile long kgAt = 0L;

   private Guard() {}

   public static final void install(@NotNull ClassLoader loader) {
      Guard guard = INSTANCE;
      try {
         Class controller = Rt.cls(loader, "com.android.server.wm.KeyguardController");
         if (controller == null) {
            SLog.i("Guard: 未找到 KeyguardController");
            return;
         }

         Method method = Rt.methodByName(controller, "isKeyguardShowing", 0);
         if (method == null) {
            SLog.i("Guard: 未找到 isKeyguardShowing");
            return;
         }

         XBridge.hookMethod(method, XMH.Companion.after(param -> onKeyguardResult(guard, param)));
         // Set only after hookMethod returns without throwing.
         hooked = true;
         SLog.i("Guard: KeyguardController.isKeyguardShowing 已挂钩");
      } catch (Throwable e) {
         SLog.e("Guard: 挂钩失败", e);
      }
   }

   private static final Unit onKeyguardResult(@NotNull Guard guard, @NotNull XMP info) {
      Object result = info.result;
      // Only a Boolean result updates the state. A null result keeps the previous state and
      // timestamp.
      Boolean r = result instanceof Boolean ? (Boolean)result : null;
      if (r != null) {
         kgShowing = r;
         kgAt = SystemClock.uptimeMillis();
      }
      return Unit.INSTANCE;
   }

   public static final boolean keyguardLocked() {
      long now = SystemClock.uptimeMillis();
      // A cached true is trusted for 2000 ms of uptime. A cached false or a stale value falls
      // through to KeyguardManager, so only a positive answer comes from the cache.
      if (hooked && now - kgAt < 2000L && kgShowing) {
         return true;
      }

      try {
         Context context = Cfg.sysContext();
         if (context == null) {
            return false;
         }

         Object km = context.getSystemService("keyguard");
         KeyguardManager kmgr = km instanceof KeyguardManager ? (KeyguardManager)km : null;
         // False when there is no system context, no service, or on any error.
         return kmgr != null && kmgr.isKeyguardLocked();
      } catch (Throwable e) {
         return false;
      }
   }
}
