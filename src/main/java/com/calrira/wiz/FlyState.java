package com.calrira.wiz;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Holds the fly flag and two integers in Android system properties, so every process reading these
 * keys sees the same values.
 */
public final class FlyState {
   @NotNull
   public static final FlyState INSTANCE = new FlyState();

   private FlyState() {}
   
   
   @NotNull
   public static final String P_OPEN = "sys.calrira.fly.open";


   @NotNull
   public static final String P_R = "sys.calrira.fly.r";


   @NotNull
   public static final String P_LR = "sys.calrira.fly.lr";


   /**
    * The reflected SystemProperties methods are cached after the first lookup. They are volatile
    * so other threads see the cached Method; a race only repeats the lookup.
    */
   @Nullable
   private static volatile Method get;


   @Nullable
   private static volatile Method set;

   public static final boolean open() {
      return Intrinsics.areEqual(raw(P_OPEN), "1");
   }
   
   public static final boolean setOpen(boolean connected) {
      return put(P_OPEN, connected ? "1" : "0");
   }
   
   /**
    * A null result from StringsKt.toIntOrNull maps to 0.
    */
   public static final int radius() {
      Integer value = StringsKt.toIntOrNull(raw(P_R));
      return value != null ? value : 0;
   }
   
   public static final int lr() {
      Integer value = StringsKt.toIntOrNull(raw(P_LR));
      return value != null ? value : 0;
   }
   
   /**
    * Each key is written only when its stored text differs, which skips redundant puts.
    */
   public static final void publish(int radius, int lr) {
      String rStr = String.valueOf(radius);
      if (!Intrinsics.areEqual(raw(P_R), rStr)) {
         put(P_R, rStr);
      }
      
      String lrStr = String.valueOf(lr);
      if (!Intrinsics.areEqual(raw(P_LR), lrStr)) {
         put(P_LR, lrStr);
      }
   }
   
   /**
    * Returns "" when the property is unset or on any failure, never null.
    */
   @NotNull
   public static final String raw(@NotNull String key) {
      String value;
      try {
         Method method = get;
         if (method == null) {
            Class cls = Class.forName("android.os.SystemProperties");
            method = cls.getMethod("get", new Class[]{String.class, String.class});
            get = method;
         }
         
         Object result = method.invoke((Object)null, new Object[]{key, ""});
         value = result instanceof String ? (String)result : null;
      } catch (Throwable e) {
         value = null;
      }
      
      return value != null ? value : "";
   }
   
   
   /**
    * Returns false instead of throwing when the class is missing or the write is refused.
    */
   public static final boolean put(@NotNull String key, @NotNull String value) {
      try {
         Method method = set;
         if (method == null) {
            Class cls = Class.forName("android.os.SystemProperties");
            method = cls.getMethod("set", new Class[]{String.class, String.class});
            set = method;
         }
         
         method.invoke((Object)null, new Object[]{key, value});
         return true;
      } catch (Throwable e) {
         return false;
      }
   }
}
