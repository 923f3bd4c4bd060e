package com.calrira.wiz;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reflection wrappers for framework APIs. Every helper swallows errors and returns a neutral value
 * (null, 0, false or an empty list) instead of throwing.
 */
public final class FrameworkExt {
   @NotNull
   public static final FrameworkExt INSTANCE = new FrameworkExt();

   private FrameworkExt() {
   }

   public static final String sysProp(String key) {
      return sysProp(key, "");
   }

   // 反射调用无参方法，失败返回null
   @Nullable
   public static final Object call(@Nullable Object obj, @NotNull String method) {
      if (obj == null) {
         return null;
      } else {
         try {
            // Only a public no-argument method is found. A method that returns null or void also
            // yields null, so callers cannot tell that apart from failure.
            Method m = obj.getClass().getMethod(method);
            return m.invoke(obj);
         } catch (Throwable e) {
            return null;
         }
      }
   }

   /**
    * 反射取对象字段（沿父类向上查找）
    */
   public static final Object field(Object obj, String fieldName) {
      if (obj == null) {
         return null;
      } else {
         Class cls = obj.getClass();
         while (cls != null) {
            try {
               Field f = cls.getDeclaredField(fieldName);
               // Private fields are readable too. A field in a subclass shadows a same-named field
               // higher up.
               f.setAccessible(true);
               return f.get(obj);
            } catch (Throwable e) {
               // Any failure, including a field that is found but unreadable, moves on to the
               // superclass. The method returns null both when nothing is found and when the value
               // is null.
               cls = cls.getSuperclass();
            }
         }
         return null;
      }
   }

   /**
    * AdaptiveIconDrawable.getLayerCount（失败返回0）
    */
   public static final int adaptiveIconLayerCount(Object adaptive) {
      if (adaptive == null) {
         return 0;
      } else {
         try {
            Method m = adaptive.getClass().getMethod("getLayerCount");
            Object r = m.invoke(adaptive);
            // A non-Integer result or any failure reads as 0, the same as having no layers.
            return r instanceof Integer ? (Integer)r : 0;
         } catch (Throwable e) {
            return 0;
         }
      }
   }

   /**
    * AdaptiveIconDrawable.getLayer(int)（失败返回null）
    */
   public static final Object adaptiveIconLayer(Object adaptive, int index) {
      if (adaptive == null) {
         return null;
      } else {
         try {
            Method m = adaptive.getClass().getMethod("getLayer", Integer.TYPE);
            // The index is passed unchecked; an out-of-range index that throws gives null.
            return m.invoke(adaptive, index);
         } catch (Throwable e) {
            return null;
         }
      }
   }

   /**
    * Drawable 取层（先按 AdaptiveIconDrawable，其次反射 getLayer）
    */
   public static final Drawable drawableLayer(Object drawable, int index) {
      if (drawable == null) {
         return null;
      } else {
         // 1) 先按 AdaptiveIconDrawable 取层
         Object direct = adaptiveIconLayer(drawable, index);
         // Once the first lookup returns something, a non-Drawable result is not retried by the
         // second path.
         if (direct != null) {
            return direct instanceof Drawable ? (Drawable)direct : null;
         }

         // 2) 其他 LayerDrawable 类型走反射
         try {
            Method f = drawable.getClass().getMethod("getLayer", Integer.TYPE);
            Object r = f.invoke(drawable, index);
            return r instanceof Drawable ? (Drawable)r : null;
         } catch (Throwable e) {
            return null;
         }
      }
   }

   public static final int drawableLayerCount(Object drawable) {
      if (drawable == null) {
         return 0;
      } else {
         // 1) 先按 AdaptiveIconDrawable 取层数
         int n = adaptiveIconLayerCount(drawable);
         if (n > 0) {
            return n;
         } else {
            // 2) 其他 LayerDrawable 类型走反射
            try {
               Method f = drawable.getClass().getMethod("getLayerCount");
               Object r = f.invoke(drawable);
               return r instanceof Integer ? (Integer)r : 0;
            } catch (Throwable e) {
               return 0;
            }
         }
      }
   }

   /**
    * PendingIntent.send(Context)
    */
   public static final boolean pendingIntentSend(Object pendingIntent, Object senderContext) {
      if (pendingIntent == null) {
         return false;
      } else {
         try {
            // True only means the reflective call returned without throwing. A CanceledException
            // from send arrives wrapped and becomes false.
            Method m = pendingIntent.getClass().getMethod("send", Context.class);
            m.invoke(pendingIntent, senderContext);
            return true;
         } catch (Throwable e) {
            return false;
         }
      }
   }

   /**
    * PendingIntent.send(Context, int, Intent, OnFinished, Handler, String, Bundle)
    */
   public static final boolean pendingIntentSendFull(
         Object pendingIntent,
         Object senderContext,
         int flags,
         Object fillIn,
         Object onFinished,
         Object handler,
         String requiredPermission,
         Object options) {
      if (pendingIntent == null) {
         return false;
      } else {
         try {
            // Parameter types must match exactly, otherwise the lookup fails and false is
            // returned.
            Method m = pendingIntent.getClass().getMethod(
                  "send",
                  Context.class,
                  Integer.TYPE,
                  Intent.class,
                  PendingIntent.OnFinished.class,
                  Handler.class,
                  String.class,
                  Bundle.class);
            m.invoke(pendingIntent, senderContext, flags, fillIn, onFinished, handler, requiredPermission, options);
            return true;
         } catch (Throwable e) {
            return false;
         }
      }
   }

   /**
    * Context.startActivityAsUser(Intent, UserHandle)
    * 失败则回退 startActivity(Intent)
    */
   public static final void startActivityAsUser(Object ctx, Object intent, Object userHandle) {
      // Does nothing when ctx or intent is null.
      if (ctx != null && intent != null) {
         try {
            Method m = ctx.getClass().getMethod("startActivityAsUser", Intent.class, UserHandle.class);
            m.invoke(ctx, intent, userHandle);
         } catch (Throwable e) {
            // The fallback ignores userHandle and starts in the caller's own user. Failure of both
            // calls is silent.
            try {
               Method m2 = ctx.getClass().getMethod("startActivity", Intent.class);
               m2.invoke(ctx, intent);
            } catch (Throwable e2) {
            }
         }
      }
   }

   /**
    * SystemProperties.get(key, defaultValue)
    */
   public static final String sysProp(String key, String defaultValue) {
      try {
         // The lookup repeats on every call. A non-String result is converted with toString; a
         // null result or any failure gives defaultValue.
         Class cls = Class.forName("android.os.SystemProperties");
         Method m = cls.getMethod("get", String.class, String.class);
         Object r = m.invoke(null, key, defaultValue);
         return r != null ? r.toString() : defaultValue;
      } catch (Throwable e) {
         return defaultValue;
      }
   }

   /**
    * UserHandle.of(int)
    */
   @Nullable
   public static final UserHandle userHandleOf(int userId) {
      try {
         Method m = UserHandle.class.getMethod("of", Integer.TYPE);
         Object r = m.invoke((Object)null, userId);
         // Null when UserHandle.of is absent or cannot be invoked.
         return r instanceof UserHandle ? (UserHandle)r : null;
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * UserHandle.myUserId()
    */
   public static final int myUserId() {
      try {
         Class cls = Class.forName("android.os.UserHandle");
         Method m = cls.getMethod("myUserId");
         Object r = m.invoke(null);
         // A failure returns 0, which is also a valid user id, so failure cannot be told apart
         // from user 0.
         return r instanceof Integer ? (Integer)r : 0;
      } catch (Throwable e) {
         return 0;
      }
   }

   /**
    * UserInfo.id
    */
   public static final int userInfoId(Object userInfo) {
      if (userInfo == null) {
         return 0;
      } else {
         try {
            Field f = userInfo.getClass().getField("id");
            Object r = f.get(userInfo);
            // As with myUserId, 0 on failure looks the same as user 0.
            return r instanceof Integer ? (Integer)r : 0;
         } catch (Throwable e) {
            return 0;
         }
      }
   }

   /**
    * PendingIntent.getIntent()
    */
   @Nullable
   public static final Intent pendingIntentGetIntent(@Nullable Object pendingIntent) {
      if (pendingIntent == null) {
         return null;
      } else {
         try {
            Method m = pendingIntent.getClass().getMethod("getIntent");
            Object r = m.invoke(pendingIntent);
            return r instanceof Intent ? (Intent)r : null;
         } catch (Throwable e) {
            return null;
         }
      }
   }

   /**
    * UserManager.getUsers() / getUserProfiles()
    */
   @NotNull
   public static final List<Object> usersOf(@Nullable Object userManager) {
      if (userManager == null) {
         return Collections.emptyList();
      } else {
         // 1) UserManager.getUsers()
         try {
            Method getUsers = userManager.getClass().getMethod("getUsers");
            Object r = getUsers.invoke(userManager);
            if (r instanceof List) {
               // List results are copied into a modifiable ArrayList. Array results become a
               // fixed-size list over a copy.
               return new ArrayList<>((List)r);
            }

            if (r instanceof Object[]) {
               Object[] arr = (Object[])r;
               return Arrays.asList(Arrays.copyOf(arr, arr.length));
            }
         } catch (Throwable e) {
         }

         // 2) 回退 getUserProfiles()
         try {
            // This fallback is also reached when getUsers returned null or something other than a
            // List or an array.
            Method getProfiles = userManager.getClass().getMethod("getUserProfiles");
            Object r = getProfiles.invoke(userManager);
            if (r instanceof List) {
               return new ArrayList<>((List)r);
            }

            if (r instanceof Object[]) {
               Object[] arr = (Object[])r;
               return Arrays.asList(Arrays.copyOf(arr, arr.length));
            }
         } catch (Throwable e) {
         }

         // The empty list is immutable.
         return Collections.emptyList();
      }
   }

   // 反射取 UserHandle 类，失败返回null
   @Nullable
   public static final Class<?> userHandleClass() {
      try {
         return Class.forName("android.os.UserHandle");
      } catch (Throwable e) {
         return null;
      }
   }

   // AppOpsManager.checkOpNoThrow(int,int,String)
   public static final int appOpsCheck(Object appOps, int opCode, int uid, String packageName) {
      if (appOps == null) {
         return 0;
      } else {
         try {
            Method m = appOps.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Object r = m.invoke(appOps, opCode, uid, packageName);
            // Any failure returns 0, the same value as AppOpsManager.MODE_ALLOWED.
            return r instanceof Integer ? (Integer)r : 0;
         } catch (Throwable e) {
            return 0;
         }
      }
   }
}
