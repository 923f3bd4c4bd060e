/*
 * Adds a round soft-reboot button to the host's power-menu dialog. install stores the host class
 * loader and hooks the dialog's onStart, and after each onStart addButton finds the dialog's root
 * view group and posts addButtonNow. addButtonNow looks for the shutdown view by walking the view
 * tree, falling back to a static field read through the stored loader, then reads its private bar
 * rectangles by reflection. It retries every 120 ms until the view and bars are laid out, then
 * adds the tagged button and posts positionButton to place it between the two bars.
 */
package com.calrira.wiz;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class PowerMenu {
  private static final String CLASS_ACTIONS = "com.oplus.systemui.shutdown.OplusGlobalActionsDialog$ActionsDialog";
  private static final String CLASS_SHUTDOWN = "com.oplus.systemui.shutdown.OplusShutdownView";
  private static final String TAG = "calrira_soft_reboot_view";
  /**
   * Set by install before any hook can fire; staticShutdown needs it to resolve the dialog class.
   */
  private static volatile ClassLoader hostLoader;

  public static final PowerMenu INSTANCE = new PowerMenu();

  private PowerMenu() {
  }

  /**
   * Uses the dialog window's decor view as root, else the object's mContainer field, and returns
   * if neither is a ViewGroup or the setting is off. Posting runs the first attempt on a later
   * message-loop turn, after onStart returns.
   */
  final void addButton(Object obj) {
    if (!Cfg.powerSoftReboot()) {
      SLog.i("PowerMenu: onStart 但开关=false");
      return;
    }
    SLog.i("PowerMenu: onStart obj=" + (obj == null ? null : obj.getClass().getName()));
    Dialog dialog = (obj instanceof Dialog ? (Dialog) obj : null);
    Window window = (dialog == null ? null : dialog.getWindow());
    View decorView = (window == null ? null : window.getDecorView());
    ViewGroup container = (decorView instanceof ViewGroup ? (ViewGroup) decorView : null);
    if (container == null) {
      Object mContainer = Rt.get(obj, "mContainer");
      container = (mContainer instanceof ViewGroup ? (ViewGroup) mContainer : null);
      if (container == null) {
        SLog.i("PowerMenu: onStart 没有 decorView/mContainer");
        return;
      }
    }
    SLog.i("PowerMenu: root=" + container.getClass().getName() + " children=" + container.getChildCount());
    ViewGroup root = container;
    root.post(() -> launchAddButton(root));
  }

  /**
   * attempt starts at 0. If the shutdown view is missing or unsized, retries happen only while
   * attempt is below 3. If it is sized but the bars are not measured, retries continue until
   * attempt reaches 4, and then the button is added with fallback positions.
   */
  private void addButtonNow(ViewGroup root, int attempt) {
    if (Cfg.powerSoftReboot()) {
      View view = findShutdown(root);
      if (view == null) {
        view = staticShutdown();
      }
      // lockRect is read only for the log line.
      Object mLockRect = (view == null ? null : Rt.get(view, "mLockRect"));
      Rect lockRect = (mLockRect instanceof Rect ? (Rect) mLockRect : null);
      StringBuilder builder = new StringBuilder("PowerMenu: addNow attempt=");
      builder.append(attempt);
      builder.append(" shutdown=");
      builder.append(view != null);
      builder.append(" size=");
      builder.append(view == null ? -1 : view.getWidth()).append("x")
          .append(view == null ? -1 : view.getHeight()).append(" rect=");
      SLog.i(builder.append(lockRect).toString());
      if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
        // While the host shows its manual-lock control, no button is added and no retry is
        // scheduled.
        if (Intrinsics.areEqual(Rt.get(view, "mManuallyLockEnable"), Boolean.TRUE)) {
          SLog.i("PowerMenu: 手动锁定已显示，跳过软重启按钮");
          return;
        }
        // Remove any button left over from an earlier show.
        for (int childIndex = root.getChildCount() - 1; childIndex >= 0; childIndex--) {
          // Walking backwards keeps removeViewAt from shifting children not yet visited.
          View child = root.getChildAt(childIndex);
          Object tag = (child == null ? null : child.getTag());
          if (Intrinsics.areEqual(tag instanceof String ? (String) tag : null, TAG)) {
            root.removeViewAt(childIndex);
          }
        }
        float density = root.getResources().getDisplayMetrics().density;
        // 52 dp in pixels; for example, density 3.0 gives a 156 px square.
        int sz = (int) (52.0f * density);
        Object obj3 = Rt.get(view, "mBarRectF");
        RectF barRect = (obj3 instanceof RectF ? (RectF) obj3 : null);
        Object obj4 = Rt.get(view, "mEmergencyBarRectF");
        RectF emergencyRect = (obj4 instanceof RectF ? (RectF) obj4 : null);
        // A zero-sized rect is treated as not yet laid out.
        boolean hasBar = barRect != null && barRect.width() > 0.0f && barRect.height() > 0.0f;
        boolean hasEm = emergencyRect != null && emergencyRect.width() > 0.0f && emergencyRect.height() > 0.0f;
        // Built when both bars are measured, or from attempt 4 on regardless; positionButton then
        // uses fixed fractions for the missing values.
        if (hasBar && hasEm || attempt >= 4) {
          TextView textView = new TextView(root.getContext());
          textView.setText("软重启");
          textView.setContentDescription("软重启");
          textView.setTextColor(-1);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
          textView.setGravity(Gravity.CENTER);
          textView.setIncludeFontPadding(false);
          GradientDrawable gradientDrawable = new GradientDrawable();
          gradientDrawable.setShape(GradientDrawable.OVAL);
          gradientDrawable.setColor(0x18FFFFFF);
          gradientDrawable.setStroke((int) (1.2f * density), 0x66FFFFFF);
          textView.setBackground(gradientDrawable);
          // The tag lets a later show find and remove this button.
          textView.setTag(TAG);
          textView.setOnClickListener(v -> SoftReboot.request(root.getContext()));
          root.addView(textView,
              root instanceof FrameLayout ? new FrameLayout.LayoutParams(sz, sz) : new ViewGroup.LayoutParams(sz, sz));
          View shutdown = view;
          // Posted so positioning runs on a later loop turn, after addView has returned.
          textView.post(() -> positionButton(shutdown, root, barRect, hasBar, density, hasEm, emergencyRect, textView, sz));
          return;
        }
        // Bars not laid out yet; try again shortly.
        root.postDelayed(() -> retryAddButtonNow(root, attempt), 120L);
        return;
      }
      // Shutdown view missing or unsized: attempts stop after attempt 3.
      if (attempt < 3) {
        root.postDelayed(() -> retryAddButtonNowFromPost(root, attempt), 120L);
      }
    }
  }

  /**
   * Places the button at the screen's horizontal midpoint and vertically midway between the bar
   * and emergency bar, converting window coordinates to root-relative ones. For example, with
   * density 3, barRect.bottom 600 and bar width 200, barY = 48 + 600 - 100 = 548. With emergencyY
   * 1000 and the shutdown view at window y 0, the center is 774, so the top is 774 - rootLoc[1] -
   * 78.
   */
  private static void positionButton(View shutdown, ViewGroup root, RectF barRect, boolean hasBar, float density,
      boolean hasEm, RectF emergencyRect, TextView button, int sz) {
    int[] shutdownLoc = new int[2];
    int[] rootLoc = new int[2];
    shutdown.getLocationInWindow(shutdownLoc);
    root.getLocationInWindow(rootLoc);
    Object obj9 = Rt.get(shutdown, "mBarWidth");
    Integer barWidth = (obj9 instanceof Integer ? (Integer) obj9 : null);
    int n;
    // Bar width prefers the mBarWidth field, then the barRect width, then the shutdown view width.
    if (barWidth != null && barWidth.intValue() > 0) {
      n = barWidth;
    } else {
      n = (barRect != null ? (int) barRect.width() : shutdown.getWidth());
    }
    float barY;
    if (hasBar) {
      // Half the bar width is subtracted from the bar's bottom, then 16 dp is added.
      barY = density * 16.0f + (barRect.bottom - n / 2.0f);
    } else {
      barY = shutdown.getHeight() * 0.5f;
    }
    float emergencyY;
    if (hasEm) {
      emergencyY = emergencyRect.centerY();
    } else {
      // Fallback at 88.7% of the shutdown view height.
      emergencyY = shutdown.getHeight() * 0.887f;
    }
    // Screen-width midpoint in window coordinates; f7 subtracts rootLoc[0] again.
    float f5 = root.getResources().getDisplayMetrics().widthPixels / 2.0f + rootLoc[0];
    float f6;
    if (hasBar && hasEm) {
      f6 = (barY + emergencyY) / 2.0f + shutdownLoc[1];
    } else {
      // Without both bars, falls back to 69.4% of the root height.
      f6 = root.getHeight() * 0.694f + rootLoc[1];
    }
    float f7 = f5 - rootLoc[0];
    float half = sz / 2.0f;
    // setX and setY place the top-left corner, so half the size is subtracted to center the
    // button.
    button.setX(f7 - half);
    button.setY(f6 - rootLoc[1] - half);
    StringBuilder builder = new StringBuilder("PowerMenu: 软重启按钮已加 target=");
    builder.append(f5).append(",").append(f6).append(" bar=");
    SLog.i(builder.append(barRect).append(" emergency=").append(emergencyRect).toString());
  }

  public static void launchAddButton(ViewGroup root) {
    INSTANCE.addButtonNow(root, 0);
  }

  /**
   * Both retry entries advance the attempt counter by one.
   */
  public static void retryAddButtonNow(ViewGroup root, int attempt) {
    INSTANCE.addButtonNow(root, attempt + 1);
  }

  public static void retryAddButtonNowFromPost(ViewGroup root, int attempt) {
    INSTANCE.addButtonNow(root, attempt + 1);
  }

  /**
   * Depth-first search by exact class name; returns the first match in child order, or null.
   */
  private View findShutdown(ViewGroup group) {
    int childCount = group.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = group.getChildAt(i);
      if (child != null) {
        if (child.getClass().getName().equals(CLASS_SHUTDOWN)) {
          return child;
        }
        if (child instanceof ViewGroup) {
          View nested = findShutdown((ViewGroup) child);
          if (nested != null) {
            return nested;
          }
        }
      }
    }
    return null;
  }

  /**
   * forName is called with initialize=false on hostLoader. Any thrown error becomes a Result
   * failure and maps to null, as does a non-View value.
   */
  private View staticShutdown() {
    Object obj5;
    try {
      Field field = Class.forName("com.oplus.systemui.shutdown.OplusGlobalActionsDialog", false, hostLoader)
          .getDeclaredField("mOplusShutdownView");
      field.setAccessible(true);
      Object obj3 = field.get(null);
      obj5 = (obj3 instanceof View ? (View) obj3 : null);
    } catch (Throwable e) {
      obj5 = ResultKt.createFailure(e);
    }
    return (View) (obj5 instanceof Result.Failure ? null : obj5);
  }

  /**
   * Stores the loader first, then resolves the dialog class and its declared no-arg onStart.
   * Returns false if either is missing, otherwise whether hookMethod returned non-null.
   */
  public final boolean install(ClassLoader classLoader) {
    hostLoader = classLoader;
    Object cls;
    try {
      cls = Rt.cls(classLoader, CLASS_ACTIONS);
    } catch (Throwable e) {
      cls = ResultKt.createFailure(e);
    }
    Class<?> actionsClass = (Class<?>) (cls instanceof Result.Failure ? null : cls);
    if (actionsClass == null) {
      SLog.i("PowerMenu: 找不到 ActionsDialog");
      return false;
    }
    Object obj2;
    try {
      Method onStart = actionsClass.getDeclaredMethod("onStart");
      obj2 = onStart;
      onStart.setAccessible(true);
    } catch (Throwable e2) {
      obj2 = ResultKt.createFailure(e2);
    }
    Method method = (Method) (obj2 instanceof Result.Failure ? null : obj2);
    if (method == null) {
      SLog.i("PowerMenu: ActionsDialog 没有 onStart");
      return false;
    }
    boolean hooked = false;
    // Runs after the original onStart and passes the dialog instance on.
    if (XBridge.hookMethod(method, new XMH() {
      @Override
      public void afterHookedMethod(XMP param) {
        PowerMenu.INSTANCE.addButton(param.thisObject);
      }
    }) != null) {
      hooked = true;
    }
    SLog.i("PowerMenu: 软重启按钮 hook=" + hooked);
    return hooked;
  }
}
