/*
 * Turns raw touch events into a vertical edge-swipe that opens and steers the letter index bar,
 * and keeps a main-thread loop running alongside it. feed runs a small state machine held in
 * static fields: a down near an enabled edge and inside a vertical zone becomes a candidate, and a
 * mostly vertical move then fires it and calls open. After that, moves steer IdxBar by y or hover,
 * up releases the bar and cancel hides it. Settings and screen metrics are cached and reread at
 * most once per second. start must run to schedule the loop that calls IdxBand.sync, heavyTick's
 * background worker and a watchdog that resets stale gestures.
 */
package com.calrira.wiz;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.text.StringsKt;

/**
 * Edge-swipe detector for the letter index bar; fed with touch events via feed(action, x, y).
 */
public final class Idx {
   /**
    * Gesture states. NONE tracks nothing. CAND means a down landed in the trigger area and is
    * waiting for vertical travel. FIRED means the bar was opened and moves now steer it.
    */
   private static final int CAND = 1;
   private static final int FIRED = 2;
   private static final long HEAVY_STUCK_MS = 15000L;
   private static final int NONE = 0;
   /**
    * Set before registering, so start registers ComponentCallbacks at most once.
    */
   private static boolean componentCallbacksRegistered;
   private static int screenHeight;
   private static int screenWidth;
   private static int activateDp;
   /**
    * Pixel sizes that Ui.dp derives from fixed dp values on each cache refresh in feed; they stay
    * 0 until a refresh happens with a non-null context.
    */
   private static int bandDp;
   private static int barWidthDp;
   private static int barWidthDp2;
   private static int horizLimitDp;
   private static int tolDp;
   /**
    * Volatile because heavyBusy is cleared by the worker thread while heavyTick reads it on the
    * looper thread, and firedThisGesture is read by callers.
    */
   private static volatile boolean firedThisGesture;
   private static volatile long heavyAt;
   private static volatile boolean heavyBusy;
   private static Thread heavyThread;
   private static boolean landscape;
   /**
    * Last accepted down time and position, used to drop repeated down events.
    */
   private static long lastDownAt;
   private static float lastDownX;
   private static float lastDownY;
   /**
    * Written on every feed call, including dropped duplicates; the watchdog compares it against
    * the current time.
    */
   private static long lastEventAt;
   private static long lastMoveAt;
   private static boolean leftEnabled;
   /**
    * Starts at 0, so the first feed call refreshes the cache once uptime exceeds one second.
    */
   private static long masterAt;
   private static boolean masterEnabled;
   private static boolean rightEnabled;
   private static long sizeAt;
   private static int state;
   private static boolean started;
   private static float gestureStartX;
   private static float gestureStartY;
   public static final Idx INSTANCE = new Idx();
   /**
    * +1 for the right edge, -1 for the left, or the forcedSide value. It picks which edge distance
    * FIRED moves measure and is passed to IdxBar.show.
    */
   private static int side = 1;
   /**
    * NaN equals no float, so the first move can never be dropped as a duplicate.
    */
   private static float lastMoveX = Float.NaN;
   private static float lastMoveY = Float.NaN;
   /**
    * One worker thread runs vibrations one after another, off the caller's thread.
    */
   private static final ExecutorService executor = Executors.newSingleThreadExecutor();

   /**
    * forcedSide 0 lets the edge be detected from x.
    */
   public static final void feed(int action, float x, float y) {
      feed(action, x, y, 0);
   }

   private Idx() {
   }

   public static final void buzzAsync(int strength) {
      try {
         // A rejected submission is swallowed, so no vibration happens and nothing is thrown.
         executor.execute(() -> vibrateOnce());
      } catch (Throwable e) {
      }
   }

   private static final void vibrateOnce() {
      try {
         Context context = Cfg.sysContext();
         if (context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
            if (vibrator != null) {
               // A 14 ms one-shot at the amplitude from Cfg.sysHapticAmp; a missing context or
               // vibrator service skips it silently.
               vibrator.vibrate(VibrationEffect.createOneShot(14L, Cfg.sysHapticAmp()));
            }
         }
      } catch (Throwable e) {
      }
   }

   /**
    * action: 0 = down, 1 = up, 2 = move, 3 = cancel. forcedSide overrides the detected edge when non-zero.
    */
   public static final void feed(int action, float x, float y, int forcedSide) {
      // One timestamp serves the watchdog through lastEventAt and the slow-call log at the end.
      long startedAt = SystemClock.uptimeMillis();
      lastEventAt = startedAt;

      try {
         if (action == 2) {
            // drop duplicate move events arriving within 8 ms
            if (x == lastMoveX && y == lastMoveY && startedAt - lastMoveAt < 8L) {
               return;
            }

            lastMoveX = x;
            lastMoveY = y;
            lastMoveAt = startedAt;
         }

         long now = SystemClock.uptimeMillis();
         // refresh cached settings and screen metrics at most once per second
         if (now - masterAt > 1000L) {
            masterAt = now;
            masterEnabled = Cfg.idxMaster();
            rightEnabled = Cfg.idxRight();
            leftEnabled = Cfg.idxLeft();
            Context context = Cfg.sysContext();
            if (context != null) {
               DisplayMetrics metrics = context.getResources().getDisplayMetrics();
               screenWidth = metrics.widthPixels;
               screenHeight = metrics.heightPixels;
               bandDp = Ui.dp(context, 18);
               tolDp = Ui.dp(context, 4);
               barWidthDp = Ui.dp(context, 16);
               barWidthDp2 = Ui.dp(context, 14);
               activateDp = Ui.dp(context, 8);
               horizLimitDp = Ui.dp(context, 12);
               landscape = isLandscape(context);
            }
         }

         // With the master switch off, an active gesture is reset so the bar hides, and nothing
         // else is processed.
         if (!masterEnabled) {
            if (state != NONE) {
               reset();
            }

            state = NONE;
            return;
         }

         Context context = Cfg.sysContext();
         if (context == null) {
            state = NONE;
            return;
         }

         int width = screenWidth;
         int height = screenHeight;
         if (width <= 0 || height <= 0) {
            state = NONE;
            return;
         }

         // Gestures run only in portrait; width > height also catches landscape when the cached
         // flag is stale.
         if (landscape || width > height) {
            state = NONE;
            return;
         }

         int band = bandDp;
         int newSide = 1;
         if (action == 0) {
            long downAt = SystemClock.uptimeMillis();
            // drop duplicate down events
            if (downAt - lastDownAt < 60L
               && Math.abs(x - lastDownX) < 4.0F
               && Math.abs(y - lastDownY) < 4.0F) {
               return;
            }

            lastDownAt = downAt;
            lastDownX = x;
            lastDownY = y;
            // Every accepted down starts from NONE. While FlyH.st is non-zero, no candidate is
            // created.
            state = NONE;
            firedThisGesture = false;
            if (FlyH.st != 0) {
               return;
            }

            // If the bands overlap, onRight wins because newSide stays 1.
            boolean onRight = rightEnabled && x >= width - band;
            boolean onLeft = leftEnabled && x <= band;
            if (!onRight && !onLeft) {
               return;
            }

            // vertical trigger zone: 42% of the height, shifted down by 12%, with tolerance
            int zoneHeight = height * 42 / 100;
            int zoneTop = (height - zoneHeight) / 2 + height * 12 / 100;
            int tolerance = height * 3 / 100 + tolDp;
            if (!(y < zoneTop - tolerance) && !(y > zoneTop + zoneHeight + tolerance)) {
               state = CAND;
               // A non-zero forcedSide wins even over a detected right edge.
               if (forcedSide != 0) {
                  newSide = forcedSide;
               } else if (!onRight) {
                  newSide = -1;
               }

               side = newSide;
               gestureStartX = x;
               gestureStartY = y;
               return;
            }

            return;
         }

         // Up and cancel act in every state, even NONE, so IdxBar is released or hidden
         // unconditionally.
         if (action == 1) {
            state = NONE;
            IdxBar.companionInst.release();
            return;
         }

         if (action == 3) {
            state = NONE;
            IdxBar.companionInst.hide();
            return;
         }

         int current = state;
         if (current == FIRED) {
            int barWidth = barWidthDp;
            // Distance from the active edge. Inside the bar column (barWidthDp + barWidthDp2), y
            // selects a letter; farther inward, the bar gets a hover with both coordinates.
            if ((side > 0 ? width - x : x) <= barWidth + barWidthDp2) {
               IdxBar.companionInst.setByY((int) y);
               return;
            }

            IdxBar.companionInst.hover((int) x, (int) y);
            return;
         }

         // Only candidate moves go further; moves in NONE are ignored.
         if (current != CAND) {
            return;
         }

         float dy = y - gestureStartY;
         // Multiplying by side points dx the same way for both edges; only its magnitude is used
         // below.
         float dx = (x - gestureStartX) * side;
         int activate = activateDp;
         float absDx = Math.abs(dx);
         float absDy = Math.abs(dy);
         // Horizontal travel past horizLimitDp that is not smaller than the vertical travel
         // abandons the candidate, so sideways swipes from the edge never open the bar.
         if (absDx > horizLimitDp && absDx >= absDy) {
            state = NONE;
            return;
         }

         // Example: dy=30 and dx=15 gives 30 > 22.5, so it fires; with dx=25 the limit is 37.5 and
         // the candidate keeps waiting.
         if (Math.abs(dy) >= activate && Math.abs(dy) > Math.abs(dx) * 1.5F) {
            state = FIRED;
            firedThisGesture = true;
            IdxBar.Companion companion = IdxBar.companionInst;
            // open may decline on its own checks, yet setByY is still called and the state stays
            // FIRED.
            if (!companion.isShown()) {
               INSTANCE.open(context);
            }

            companion.setByY((int) y);
         }
      } catch (Throwable e) {
         // Any exception drops the gesture back to NONE.
         state = NONE;
      }

      long elapsed = SystemClock.uptimeMillis() - startedAt;
      // Calls taking 40 ms or more are logged with the action and resulting state.
      if (elapsed >= 40L) {
         SLog.i("Idx: feed slow " + elapsed + "ms a=" + action + " st=" + state);
      }
   }

   public static final boolean firedThisGesture() {
      // True from the move that fired until the next accepted down or reset.
      return firedThisGesture;
   }

   public static final void heavyTick(Context context) {
      if (!Cfg.sleepingNow()) {
         // Skipped while Cfg.sleepingNow. A run flagged busy for over 15 s has its flag cleared so
         // a new run can start.
         if (heavyBusy && SystemClock.uptimeMillis() - heavyAt > 15000L) {
            SLog.r("IdxHeavyStuck", "Idx: heavyTick 卡住>15s→复位", 5000L);
            heavyBusy = false;
         }

         if (!heavyBusy) {
            heavyBusy = true;
            heavyAt = SystemClock.uptimeMillis();

            try {
               Thread running = heavyThread;
               // A previous worker that is still alive blocks a second one, and the busy flag is
               // dropped again.
               if (running != null && running.isAlive()) {
                  heavyBusy = false;
                  return;
               }

               (heavyThread = new Thread(() -> runHeavyTasks(context), "Calrira-IdxHeavy")).setDaemon(true);
               Thread thread = heavyThread;
               thread.start();
               return;
            } catch (Throwable e) {
               heavyBusy = false;
               return;
            }
         }
      }
   }

   /**
    * Runs on the worker thread. Each step has its own try, so a failure is logged and the later
    * steps still run. heavyBusy is cleared only after all four steps.
    */
   private static final void runHeavyTasks(Context context) {
      try {
         // 10 is the background priority level of android.os.Process.
         android.os.Process.setThreadPriority(10);
      } catch (Throwable e) {
      }

      try {
         IdxBar.companionInst.prewarm(context);
      } catch (Throwable e) {
         SLog.x("IdxHeavyPrewarm", e);
      }

      try {
         IdxBar.companionInst.refreshIfIdle(context);
      } catch (Throwable e) {
         SLog.x("IdxHeavyIdle", e);
      }

      try {
         FlyH.Companion.cloneTick();
      } catch (Throwable e) {
         SLog.x("IdxHeavyClone", e);
      }

      try {
         Tools.refreshRecents(context);
      } catch (Throwable e) {
         SLog.x("IdxHeavyRecents", e);
      }

      heavyBusy = false;
   }

   /**
    * Rotation 1 or 3 counts as landscape. For other rotations, real display metrics wider than
    * tall also count. A null context, missing display or exception gives false.
    */
   public static final boolean isLandscape(Context context) {
      if (context == null) {
         return false;
      }

      try {
         WindowManager windowManager = (WindowManager) context.getSystemService("window");
         if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
               int rotation = display.getRotation();
               if (rotation != 1 && rotation != 3) {
                  DisplayMetrics metrics = new DisplayMetrics();
                  display.getRealMetrics(metrics);
                  if (metrics.widthPixels <= metrics.heightPixels) {
                     return false;
                  }
               }

               return true;
            }
         }
      } catch (Throwable e) {
      }

      return false;
   }

   public static final boolean isLauncher() {
      boolean result = false;

      try {
         String pkg = Sug.Companion.fgPkg();
         if (pkg != null && pkg.length() != 0) {
            String lower = pkg.toLowerCase(Locale.ROOT);
            // Matches "launcher" case-insensitively, or the exact internal app package prefix; a
            // null or empty foreground package returns false.
            if (!StringsKt.contains(lower, "launcher", false) && !StringsKt.contains(pkg, "com.android.internal.app", false)) {
               return result;
            }

            result = true;
         }
      } catch (Throwable e) {
      }

      return result;
   }

   /**
    * Only the first element is used, converted with String.valueOf; an empty array or null first
    * element does nothing.
    */
   public static final void launch(Object[] pkgs) {
      try {
         if (pkgs.length == 0) {
            return;
         }

         Object first = pkgs[0];
         if (first == null) {
            return;
         }

         String pkg = String.valueOf(first);
         SLog.i("Idx: 启动 ".concat(pkg));
         // On a launcher the bar launches the package itself; otherwise FlyH handles it.
         if (isLauncher()) {
            IdxBar.companionInst.launchFullPub(pkg);
            return;
         }

         FlyH.Companion.launch(pkg);
      } catch (Throwable e) {
         SLog.e("Idx: 启动失败", e);
      }
   }

   /**
    * Checks run in order (landscape, game block, recents window, launcher-only setting); the first
    * that applies stops the bar from opening.
    */
   private final void open(Context context) {
      try {
         if (isLandscape(context)) {
            return;
         }

         if (Cfg.idxGameBlock() && Sug.gameOn) {
            SLog.i("Idx: 游戏模式 不呼出");
            return;
         }

         if (Hooks.Companion.inRecentsWindow()) {
            SLog.i("Idx: 最近任务界面 不呼出");
            return;
         }

         if (!Cfg.idxGlobal() && !isLauncher()) {
            SLog.i("Idx: 仅桌面生效 跳过");
            return;
         }

         if (Cfg.idxVib()) {
            FlyH.Companion.buzz();
         }

         SLog.i("Idx: 呼出字母引索");
         IdxBar.companionInst.show(context, side);
      } catch (Throwable e) {
         SLog.e("Idx: 呼出失败", e);
      }
   }

   /**
    * Exceptions from hiding are swallowed, but the state is already cleared.
    */
   public static final void reset() {
      try {
         state = NONE;
         firedThisGesture = false;
         IdxBar.companionInst.hide();
      } catch (Throwable e) {
      }
   }

   public static final void start() {
      // The started flag makes later calls no-ops.
      if (!started) {
         started = true;

         try {
            Context context = Cfg.sysContext();
            if (context != null && !componentCallbacksRegistered) {
               componentCallbacksRegistered = true;

               try {
                  context.registerComponentCallbacks(new ComponentCallbacks() {
                     @Override
                     public void onConfigurationChanged(Configuration newConfig) {
                        try {
                           // Configuration changes such as rotation resync the band immediately
                           // instead of waiting for the loop.
                           IdxBand.sync(Cfg.sysContext());
                        } catch (Throwable e) {
                        }
                     }

                     @Override
                     public void onLowMemory() {
                     }
                  });
               } catch (Throwable e) {
               }
            }

            // The handler is bound to the main looper, so the loop body runs on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            // periodic loop: band sync, heavy work, and a watchdog for stuck gestures
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  Context ctx = Cfg.sysContext();

                  try {
                     IdxBand.sync(ctx);
                  } catch (Throwable e) {
                     SLog.x("IdxBandSync", e);
                  }

                  if (ctx != null) {
                     try {
                        Idx.heavyTick(ctx);
                     } catch (Throwable e) {
                        SLog.x("IdxHeavyTick", e);
                     }
                  }

                  try {
                     // A gesture left out of NONE with no feed call for over 1200 ms is reset,
                     // hiding the bar.
                     if (Idx.state != NONE && SystemClock.uptimeMillis() - Idx.lastEventAt > 1200L) {
                        SLog.i("Idx: watchdog reset");
                        Idx.reset();
                     }
                  } catch (Throwable e) {
                     SLog.x("IdxWatchdog", e);
                  }

                  // Ticks every 1500 ms, or every 700 ms when the global setting is off.
                  long delay = 1500L;

                  try {
                     if (!Cfg.idxGlobal()) {
                        delay = 700L;
                     }
                  } catch (Throwable e) {
                     SLog.x("IdxNext", e);
                  }

                  // The runnable reposts itself, so the loop never stops once started; the first
                  // tick comes 2500 ms after start.
                  handler.postDelayed(this, delay);
               }
            }, 2500L);
            SLog.i("Idx: start build=4.0-4558 感应条同步已启动");
         } catch (Throwable e) {
            SLog.e("Idx: start 失败", e);
         }
      }
   }
}
