package com.calrira.wiz;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One callback class serves many modes. The two sets are disjoint, so a mode dispatches either
 * before or after the hooked method, never both, and a mode in neither set does nothing.
 */
public final class Hook extends XMH {
   @NotNull
   public static final Hook.Companion Companion = new Hook.Companion((DefaultConstructorMarker)null);
   private final int mode;
   @NotNull
   private static final Set<Integer> BEFORE_MODES = SetsKt.setOf(new Integer[]{2, 3, 7, 8, 12, 13, 15, 17, 20, 21, 22});
   @NotNull
   private static final Set<Integer> AFTER_MODES = SetsKt.setOf(new Integer[]{1, 4, 5, 6, 9, 10, 11, 14, 16, 18, 19});

   public Hook(int mode) {
      this.mode = mode;
   }

   public final int getMode() {
      return this.mode;
   }

   @Override
   public void beforeHookedMethod(@NotNull XMP xmp) {
      if (BEFORE_MODES.contains(this.mode)) {
         try {
            Hooks.Companion.dispatch(this.mode, xmp);
         } catch (Throwable t) {
            SLog.x("hook.before", t);
         }
      }
   }

   @Override
   public void afterHookedMethod(@NotNull XMP xmp) {
      if (AFTER_MODES.contains(this.mode)) {
         try {
            Hooks.Companion.dispatch(this.mode, xmp);
         } catch (Throwable t) {
            SLog.x("hook.after", t);
         }
      }
   }

   public static final class Companion {
      private Companion() {}

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
