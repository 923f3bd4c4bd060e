package com.calrira.wiz;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class IdxBar {
    private static final int BAR_OFFSET = 12;
    private static final int BAR_PERCENT = 42;
    private static final int BAR_W_DP = 16;
    private static final int COLS = 4;
    private static final long HOLD_MS = 1500L;
    private static final int ICON_CACHE_MAX = 96;
    private static final int ICON_DP = 52;
    private static final int MAX_ROWS = 12;
    private static final int ROWS = 4;
    private static final long STAR_HOLD_MS = 2000L;
    public static final Runnable STAR_OPEN = new Runnable() {
        @Override
        public void run() {
            try {
                if (IdxBar.starArmed) {
                    long jUptimeMillis = SystemClock.uptimeMillis();
                    if (40L + jUptimeMillis < IdxBar.starDueAt) {
                        // Fired too early: wait for the remaining time
                        FrameLayout frameLayout = IdxBar.rootView;
                        if (frameLayout != null) {
                            frameLayout.postDelayed(this, IdxBar.starDueAt - jUptimeMillis);
                        }
                    } else {
                        IdxBar.starArmed = false;
                        IdxBar.starDueAt = 0L;
                        IdxBar.panelOpened = true;
                        IdxBar.companionInst.hide();
                        IdxBar.companionInst.L("IdxBar: ★ 长按 2s 呼出索引条固定应用面板");
                        MorePanel.showIdx();
                    }
                }
            } catch (Throwable unused) {
            }
        }
    };
    public static long dataAt;
    public static float letterTextPx;
    public static FrameLayout rootView;
    public static Runnable holdRun;
    public static int holdIdx = -1;
    public static volatile long appsCacheAt;
    public static volatile ArrayList<String> appsCache;
    public static WindowManager wm;
    public static BarView barView;
    public static TextView bubble;
    public static GridView grid;
    public static FrameLayout layer;
    public static boolean panelOpened;
    public static WindowManager.LayoutParams barLp;
    public static long dataGen;
    public static ArrayList<String> lastApps;
    public static TextView letterTitle;
    public static int bubbleH;
    public static boolean starArmed;
    public static long recMtAt;
    public static long lastMoveAt;
    public static int sh;
    public static Handler holdH;
    public static volatile boolean prefetching;
    public static int barH;
    public static View lastLayer;
    public static int gridBaseTop;
    public static int side = 1;
    private static final HashMap<String, Bitmap> iconCache = new HashMap<>();
    public static ValueAnimator blurAnim;
    public static volatile boolean wantShown;
    public static int builtW;
    public static volatile long prefetchSig;
    public static int hoveredIdx = -1;
    public static final ConcurrentHashMap<String, String> clsCache = new ConcurrentHashMap<>();
    public static int curIdx = -1;
    public static int builtSide;
    public static int builtH;
    public static int vibCfgVal = -1;
    public static long recMt;
    public static long starDueAt;
    public static long vibCfgAt;
    public static long lastBuzzAt;
    public static final ArrayList<String> letters = new ArrayList<>();
    public static final HashMap<String, ArrayList<Object[]>> groups = new HashMap<>();
    public static float blurProgress = 1.0f;
    public static int sw;
    public static int barW;
    public static int barTop;
    public static Context appCtx;

    public static final Companion companionInst = new Companion();

    private IdxBar() {
    }

    private static final void L(String s) {
        companionInst.L(s);
    }

    private static final void animateBlur(float f, long l, Runnable runnable) {
        companionInst.animateBlur(f, l, runnable);
    }

    private static final void applyBlur(Context context, WindowManager.LayoutParams params) {
        companionInst.applyBlur(context, params);
    }

    private static final void applyBlurProgress(float f) {
        companionInst.applyBlurProgress(f);
    }

    private static final void armHold(Object[] os, int i) {
        companionInst.armHold(os, i);
    }

    private static final void armStar(boolean z) {
        companionInst.armStar(z);
    }

    private static final void attachBar() {
        companionInst.attachBar();
    }

    private static final void build(Context context, int i) {
        companionInst.build(context, i);
    }

    private static final void buildData(Context context) {
        companionInst.buildData(context);
    }

    private static final void cancelHold() {
        companionInst.cancelHold();
    }

    private static final void detachBar() {
        companionInst.detachBar();
    }

    private static final void drop() {
        companionInst.drop();
    }

    public static final void hide() {
        companionInst.hide();
    }

    public static final void hover(int i, int i1) {
        companionInst.hover(i, i1);
    }

    private static final Bitmap iconOf(Context context, String s, int i) {
        return companionInst.iconOf(context, s, i);
    }

    public static final void initPageStrip(ArrayList<String> list, float f) {
        companionInst.initPageStrip(list, f);
    }

    public static final void invalidate() {
        companionInst.invalidate();
    }

    public static final void invalidateApps() {
        companionInst.invalidateApps();
    }

    public static final boolean isShown() {
        return companionInst.isShown();
    }

    private static final String labelOfTag(Context context, String s) {
        return companionInst.labelOfTag(context, s);
    }

    private static final LauncherActivityInfo laiOf(Context context, String s, int i) {
        return companionInst.laiOf(context, s, i);
    }

    private static final String launchClsOf(Context context, String s) {
        return companionInst.launchClsOf(context, s);
    }

    private static final void launchFull(String s) {
        companionInst.launchFull(s);
    }

    public static final void launchFullPub(String s) {
        companionInst.launchFullPub(s);
    }

    private static final ArrayList<String> loadApps(Context context) {
        return companionInst.loadApps(context);
    }

    public static final View newPageStrip(Context context) {
        return companionInst.newPageStrip(context);
    }

    private static final void prefetchIcons() {
        companionInst.prefetchIcons();
    }

    public static final void prewarm(Context context) {
        companionInst.prewarm(context);
    }

    public static final void refreshIfIdle(Context context) {
        companionInst.refreshIfIdle(context);
    }

    public static final void release() {
        companionInst.release();
    }

    private static final void setBlur(boolean z) {
        companionInst.setBlur(z);
    }

    public static final boolean setByY(int i) {
        return companionInst.setByY(i);
    }

    public static final void setPageStripCur(int i) {
        companionInst.setPageStripCur(i);
    }

    public static final void show(Context context, int i) {
        companionInst.show(context, i);
    }

    private static final void showGroup(int i) {
        companionInst.showGroup(i);
    }

    private static final int userOfTag(String s) {
        return companionInst.userOfTag(s);
    }

    public static final class BarView extends View {
        private Bitmap cache;
        private final ArrayList<String> cacheLetters = new ArrayList<>();

        private final Paint sel;

        public BarView(Context context) {
            super(context);
            this.sel = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.sel.setTypeface(Typeface.DEFAULT_BOLD);
            this.sel.setTextAlign(Paint.Align.CENTER);
            this.sel.setColor(-8408321);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int size = IdxBar.letters.size();
            if (size <= 0) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            Bitmap bitmap = this.cache;
            // The letter column is rendered once into a bitmap and reused until the size or the letters change
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height || !IdxBar.letters.equals(this.cacheLetters)) {
                this.cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                this.cacheLetters.clear();
                this.cacheLetters.addAll(IdxBar.letters);
                Canvas canvas2 = new Canvas(Objects.requireNonNull(this.cache));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(-2433824);
                paint.setShadowLayer(4.0f, 0.0f, 1.0f, -234881024);
                float f = (float) height / size;
                float f2 = IdxBar.letterTextPx;
                float f3 = 0.86f * f;
                if (f2 > f3) {
                    f2 = f3;
                }
                paint.setTextSize(f2 < 8.0f ? f < 8.0f ? f : 8.0f : f2);
                for (int i = 0; i < size; i++) {
                    canvas2.drawText(IdxBar.letters.get(i), width / 2.0f, ((f / 2) + (i * f)) - ((paint.ascent() + paint.descent()) / 2.0f), paint);
                }
            }
            canvas.drawBitmap(this.cache, 0.0f, 0.0f, null);
            int i2 = IdxBar.curIdx;
            if (i2 < 0 || i2 >= size) {
                return;
            }
            float f4 = (float) height / size;
            this.sel.setTextSize(Math.min(IdxBar.letterTextPx, 0.86f * f4));
            canvas.drawText(IdxBar.letters.get(IdxBar.curIdx), width / 2.0f, ((f4 / 2) + (i2 * f4)) - ((this.sel.ascent() + this.sel.descent()) / 2.0f), this.sel);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        private final void L(String str) {
            try {
                SLog.i(str);
            } catch (Throwable unused) {
            }
        }

        private final void animateBlur(final float f, long j, final Runnable runnable) {
            try {
                ValueAnimator valueAnimator = IdxBar.blurAnim;
                if (valueAnimator != null) {
                    valueAnimator.removeAllUpdateListeners();
                    valueAnimator.removeAllListeners();
                    valueAnimator.cancel();
                    IdxBar.blurAnim = null;
                }
                if (IdxBar.rootView == null || IdxBar.wm == null || IdxBar.barLp == null) {
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                IdxBar.blurAnim = ValueAnimator.ofFloat(IdxBar.blurProgress, f);
                ValueAnimator valueAnimator2 = IdxBar.blurAnim;
                valueAnimator2.setDuration(j);
                ValueAnimator valueAnimator3 = IdxBar.blurAnim;
                valueAnimator3.setInterpolator(new DecelerateInterpolator());
                ValueAnimator valueAnimator4 = IdxBar.blurAnim;
                valueAnimator4.addUpdateListener(animation -> applyBlurProgress((Float) animation.getAnimatedValue()));
                ValueAnimator valueAnimator5 = IdxBar.blurAnim;
                valueAnimator5.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animation != null) {
                            animation.removeAllListeners();
                        }
                        IdxBar.blurAnim = null;
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
                ValueAnimator valueAnimator6 = IdxBar.blurAnim;
                valueAnimator6.start();
            } catch (Throwable unused) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        private final void applyBlur(Context context, WindowManager.LayoutParams layoutParams) {
            int iL;
            try {
                layoutParams.flags |= 4;
                iL = Ui.dp(context, 26);
                try {
                    layoutParams.getClass().getMethod("setBlurBehindRadius", int.class).invoke(layoutParams, iL);
                } catch (Throwable unused) {
                    layoutParams.getClass().getField("blurBehindRadius").setInt(layoutParams, iL);
                }
            } catch (Throwable unused2) {
            }
        }

        final void applyBlurProgress(float f) {
            try {
                if (IdxBar.rootView == null || IdxBar.wm == null || IdxBar.barLp == null) {
                    return;
                }
                IdxBar.blurProgress = f;
                if (f > 0.001f) {
                    WindowManager.LayoutParams layoutParams = IdxBar.barLp;
                    layoutParams.flags |= 4;
                } else {
                    WindowManager.LayoutParams layoutParams2 = IdxBar.barLp;
                    layoutParams2.flags &= -5;
                }
                FrameLayout frameLayout = IdxBar.rootView;
                Context context = frameLayout.getContext();
                int iL = (int) (Ui.dp(context, 26) * f);
                try {
                    WindowManager.LayoutParams layoutParams3 = IdxBar.barLp;
                    layoutParams3.getClass().getMethod("setBlurBehindRadius", int.class).invoke(IdxBar.barLp, iL);
                } catch (Throwable unused) {
                }
                WindowManager windowManager = IdxBar.wm;
                windowManager.updateViewLayout(IdxBar.rootView, IdxBar.barLp);
            } catch (Throwable unused2) {
            }
        }

        private final void armHold(Object[] objArr, int i) {
            cancelHold();
            if (objArr == null || i < 0) {
                return;
            }
            final String strValueOf = String.valueOf(objArr[0]);
            IdxBar.holdIdx = i;
            if (IdxBar.holdH == null) {
                IdxBar.holdH = new Handler(Looper.getMainLooper());
            }
            // Hovering the same icon long enough opens it full screen
            IdxBar.holdRun = () -> {
                IdxBar.holdRun = null;
                try {
                    if (IdxBar.hoveredIdx == IdxBar.holdIdx && IdxBar.rootView != null) {
                        FrameLayout frameLayout = IdxBar.rootView;
                        if (frameLayout.getVisibility() == View.VISIBLE) {
                            L("IdxBar: 停留 1.5s → 全屏打开 " + strValueOf);
                            try {
                                Idx.buzzAsync(2);
                            } catch (Throwable unused) {
                            }
                            hide();
                            launchFull(strValueOf);
                        }
                    }
                } catch (Throwable th) {
                    SLog.e("IdxBar: 停留启动失败", th);
                }
            };
            Handler handler = IdxBar.holdH;
            Runnable runnable = IdxBar.holdRun;
            handler.postDelayed(runnable, IdxBar.HOLD_MS);
        }

        private final void armStar(boolean z) {
            try {
                if (z) {
                    if (IdxBar.starArmed) {
                        return;
                    }
                    IdxBar.starArmed = true;
                    IdxBar.starDueAt = SystemClock.uptimeMillis() + IdxBar.STAR_HOLD_MS;
                    if (IdxBar.rootView != null) {
                        FrameLayout frameLayout = IdxBar.rootView;
                        frameLayout.postDelayed(IdxBar.STAR_OPEN, IdxBar.STAR_HOLD_MS);
                    }
                } else {
                    IdxBar.starArmed = false;
                    IdxBar.starDueAt = 0L;
                }
            } catch (Throwable unused) {
            }
        }

        private final void attachBar() {
            try {
                if (IdxBar.wm != null && IdxBar.rootView != null && IdxBar.barLp != null) {
                    FrameLayout frameLayout = IdxBar.rootView;
                    if (frameLayout.getParent() == null) {
                        WindowManager windowManager = IdxBar.wm;
                        windowManager.addView(IdxBar.rootView, IdxBar.barLp);
                    }
                }
            } catch (Throwable unused) {
            }
        }

        private final void build(final Context context, final int i) {
            if (context == null) {
                return;
            }
            try {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    SLog.i("IdxBar: build 不在主线程 → 转投主线程");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        build(context, i);
                        if (!IdxBar.wantShown) {
                            hide();
                        }
                    });
                    return;
                }
                IdxBar.side = i;
                IdxBar.wm = (WindowManager) context.getSystemService("window");
                if (IdxBar.wm == null) {
                    return;
                }
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                IdxBar.sw = displayMetrics.widthPixels;
                IdxBar.sh = displayMetrics.heightPixels;
                IdxBar.builtSide = i;
                IdxBar.builtW = IdxBar.sw;
                IdxBar.builtH = IdxBar.sh;
                IdxBar.barW = Ui.dp(context, BAR_W_DP);
                IdxBar.barH = (IdxBar.sh * BAR_PERCENT) / 100;
                IdxBar.letterTextPx = Math.min(Math.max(1, IdxBar.sh * 38 / 100 / Math.max(1, IdxBar.letters.size())) * 0.95f, IdxBar.barW * 0.74f);
                IdxBar.barTop = ((IdxBar.sh - IdxBar.barH) / 2) + ((IdxBar.sh * BAR_OFFSET) / 100);
                IdxBar.bubbleH = (int) (IdxBar.sh * 0.085f);
                buildData(context);
                IdxBar.appCtx = context;
                prefetchIcons();
                FrameLayout frameLayout = new FrameLayout(context);
                IdxBar.layer = frameLayout;
                frameLayout.setBackgroundColor(1140850688);
                IdxBar.barView = new BarView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(IdxBar.barW, IdxBar.barH);
                layoutParams.gravity = 48 | (IdxBar.side > 0 ? 5 : 3);
                layoutParams.topMargin = IdxBar.barTop;
                FrameLayout frameLayout2 = IdxBar.layer;
                frameLayout2.addView(IdxBar.barView, layoutParams);
                TextView textView = new TextView(context);
                IdxBar.bubble = textView;
                textView.setTextSize(0, IdxBar.bubbleH * 0.5f);
                TextView textView2 = IdxBar.bubble;
                textView2.setTypeface(Typeface.DEFAULT_BOLD);
                TextView textView3 = IdxBar.bubble;
                textView3.setTextColor(-1);
                TextView textView4 = IdxBar.bubble;
                textView4.setGravity(17);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(1);
                gradientDrawable.setColor(-432768778);
                TextView textView5 = IdxBar.bubble;
                textView5.setBackground(gradientDrawable);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(IdxBar.bubbleH, IdxBar.bubbleH);
                layoutParams2.gravity = (IdxBar.side > 0 ? 5 : 3) | 48;
                layoutParams2.topMargin = Math.max((IdxBar.barTop - IdxBar.bubbleH) - Ui.dp(context, 12), Ui.dp(context, 10));
                FrameLayout frameLayout3 = IdxBar.layer;
                frameLayout3.addView(IdxBar.bubble, layoutParams2);
                TextView textView6 = IdxBar.bubble;
                textView6.setVisibility(View.GONE);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(1);
                TextView textView7 = new TextView(context);
                IdxBar.letterTitle = textView7;
                textView7.setTextSize(13.0f);
                TextView textView8 = IdxBar.letterTitle;
                textView8.setTextColor(-1512723);
                TextView textView9 = IdxBar.letterTitle;
                textView9.setShadowLayer(5.0f, 0.0f, 1.0f, -436207616);
                linearLayout.addView(IdxBar.letterTitle, new LinearLayout.LayoutParams(-1, -2));
                IdxBar.grid = new GridView(context);
                GridView gridView = IdxBar.grid;
                int wantedW = gridView.getWantedW();
                GridView gridView2 = IdxBar.grid;
                int wantedH = gridView2.getWantedH();
                linearLayout.addView(IdxBar.grid, new LinearLayout.LayoutParams(wantedW, wantedH));
                IdxBar.gridBaseTop = IdxBar.barTop + ((IdxBar.barH - wantedH) / 2);
                FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(wantedW, -2);
                layoutParams3.gravity = 48 | (IdxBar.side > 0 ? 5 : 3);
                layoutParams3.topMargin = IdxBar.gridBaseTop;
                if (IdxBar.side > 0) {
                    layoutParams3.rightMargin = IdxBar.barW + Ui.dp(context, 12);
                } else {
                    layoutParams3.leftMargin = IdxBar.barW + Ui.dp(context, 12);
                }
                FrameLayout frameLayout4 = IdxBar.layer;
                frameLayout4.addView(linearLayout, layoutParams3);
                linearLayout.setVisibility(View.GONE);
                WindowManager.LayoutParams layoutParams4 = new WindowManager.LayoutParams();
                layoutParams4.type = 2003;
                layoutParams4.format = -3;
                layoutParams4.width = -1;
                layoutParams4.height = -1;
                layoutParams4.flags = 1288;
                layoutParams4.gravity = 51;
                IdxBar.barLp = layoutParams4;
                applyBlur(context, layoutParams4);
                try {
                    layoutParams4.setTitle("calrira_idxbar");
                } catch (Throwable unused) {
                }
                FrameLayout frameLayout5 = IdxBar.layer;
                // Touches on the overlay are forwarded to the index gesture handler
                frameLayout5.setOnTouchListener((view, motionEvent) -> {
                    try {
                        Idx.feed(motionEvent.getActionMasked(), motionEvent.getRawX(), motionEvent.getRawY(), IdxBar.side);
                    } catch (Throwable unused) {
                    }
                    return true;
                });
                WindowManager windowManager = IdxBar.wm;
                windowManager.addView(IdxBar.layer, layoutParams4);
                IdxBar.rootView = IdxBar.layer;
                IdxBar.lastLayer = IdxBar.layer;
                L("IdxBar: built " + IdxBar.sw + "x" + IdxBar.sh);
            } catch (Throwable th) {
                SLog.e("IdxBar: build fail", th);
                hide();
            }
        }

        private final void buildData(Context context) {
            IdxBar.letters.clear();
            IdxBar.groups.clear();
            IdxBar.dataGen++;
            try {
                List<String> listParse = Pins.Companion.parse(Cfg.idxPins());
                ArrayList<Object[]> arrayList = new ArrayList<>();
                if (listParse != null) {
                    Iterator<String> it = listParse.iterator();
                    while (it.hasNext()) {
                        Object[] objArr = new Object[2];
                        objArr[0] = it.next();
                        objArr[1] = labelOfTag(context, (String) objArr[0]);
                        arrayList.add(objArr);
                    }
                }
                ArrayList<Object[]> arrayList2 = new ArrayList<>();
                try {
                    String strFresh = Cfg.getStrFresh("recents", "");
                    if (strFresh != null && strFresh.trim().length() > 0) {
                        HashSet<String> hashSet = new HashSet<>();
                        if (listParse != null) {
                            Iterator<String> it2 = listParse.iterator();
                            while (it2.hasNext()) {
                                hashSet.add(String.valueOf(it2.next()));
                            }
                        }
                        // One recent app per line: label, \u0001, package
                        String[] lines = strFresh.split("\n", -1);
                        for (int i = 0; i < lines.length && arrayList2.size() < 8; i++) {
                            String str = lines[i];
                            int iV = str.indexOf('\u0001');
                            if (iV <= 0) {
                                continue;
                            }
                            String string = str.substring(0, iV).trim();
                            String string2 = str.substring(iV + 1).trim();
                            if (string2.length() > 0 && string.length() > 0) {
                                String strLaunchClsOf = launchClsOf(context, string2);
                                if (strLaunchClsOf != null) {
                                    String str2 = string2 + '#' + strLaunchClsOf;
                                    if (hashSet.add(str2)) {
                                        arrayList2.add(new Object[]{str2, string});
                                    }
                                }
                            }
                        }
                        L("IdxBar: 最近应用 n=" + arrayList2.size());
                    }
                } catch (Throwable unused) {
                }
                IdxBar.letters.add("★");
                IdxBar.groups.put("★", arrayList);
                ArrayList<String> arrayListLoadApps = loadApps(context);
                new HashSet<>(listParse == null ? new ArrayList<String>() : listParse);
                HashMap<String, ArrayList<Object[]>> map = new HashMap<>();
                if (arrayListLoadApps != null) {
                    for (String str3 : arrayListLoadApps) {
                        int iV2 = str3.indexOf('\u0001');
                        String strSubstring3 = iV2 > 0 ? str3.substring(0, iV2) : str3;
                        if (iV2 > 0) {
                            str3 = str3.substring(iV2 + 1);
                        }
                        String strFirstLetter = PinUI.Companion_2.firstLetter(strSubstring3);
                        ArrayList<Object[]> arrayList3 = map.get(strFirstLetter);
                        if (arrayList3 == null) {
                            arrayList3 = new ArrayList<>();
                            map.put(strFirstLetter, arrayList3);
                        }
                        arrayList3.add(new Object[]{str3, strSubstring3});
                    }
                }
                for (char c : "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray()) {
                    String strValueOf = String.valueOf(c);
                    ArrayList<Object[]> arrayList4 = map.get(strValueOf);
                    if (arrayList4 != null && arrayList4.size() > 0) {
                        IdxBar.letters.add(strValueOf);
                        IdxBar.groups.put(strValueOf, arrayList4);
                    }
                }
                StringBuilder sb = new StringBuilder();
                int size = IdxBar.letters.size();
                for (int i3 = 0; i3 < size; i3++) {
                    ArrayList<Object[]> arrayList5 = IdxBar.groups.get(IdxBar.letters.get(i3));
                    sb.append(IdxBar.letters.get(i3));
                    sb.append(arrayList5 != null ? arrayList5.size() : 0);
                    sb.append(' ');
                }
                if (arrayList2.size() > 0) {
                    ArrayList<Object[]> arrayList6 = IdxBar.groups.get("#");
                    if (arrayList6 == null) {
                        arrayList6 = new ArrayList<>();
                        IdxBar.groups.put("#", arrayList6);
                        IdxBar.letters.add("#");
                    }
                    arrayList6.add(new Object[]{"@h:最近应用", "最近应用"});
                    arrayList6.addAll(arrayList2);
                    sb.append("#+最近");
                    sb.append(arrayList2.size());
                }
                SLog.i("IdxBar: groups " + sb);
            } catch (Throwable th) {
                SLog.e("IdxBar: buildData fail", th);
            }
        }

        private final void cancelHold() {
            try {
                if (IdxBar.holdRun != null && IdxBar.holdH != null) {
                    Handler handler = IdxBar.holdH;
                    Runnable runnable = IdxBar.holdRun;
                    handler.removeCallbacks(runnable);
                }
            } catch (Throwable unused) {
            }
            IdxBar.holdRun = null;
            IdxBar.holdIdx = -1;
        }

        private final void detachBar() {
            try {
                if (IdxBar.wm != null && IdxBar.rootView != null) {
                    FrameLayout frameLayout = IdxBar.rootView;
                    if (frameLayout.getParent() != null) {
                        WindowManager windowManager = IdxBar.wm;
                        windowManager.removeViewImmediate(IdxBar.rootView);
                    }
                }
            } catch (Throwable unused) {
            }
        }

        private final void drop() {
            try {
                if (IdxBar.wm != null && IdxBar.rootView != null) {
                    FrameLayout frameLayout = IdxBar.rootView;
                    if (frameLayout.getParent() != null) {
                        WindowManager windowManager = IdxBar.wm;
                        windowManager.removeViewImmediate(IdxBar.rootView);
                    }
                }
            } catch (Throwable unused) {
            }
            try {
                if (IdxBar.wm != null && IdxBar.lastLayer != null && IdxBar.lastLayer != IdxBar.rootView) {
                    View view = IdxBar.lastLayer;
                    if (view.getParent() != null) {
                        WindowManager windowManager2 = IdxBar.wm;
                        windowManager2.removeViewImmediate(IdxBar.lastLayer);
                    }
                }
            } catch (Throwable unused2) {
            }
            IdxBar.rootView = null;
            IdxBar.layer = null;
        }

        private final Bitmap iconOf(Context context, String node, int iPx) {
            try {
                boolean zP = node != null && node.startsWith("tool#");
                String strPkg = zP ? node : Pins.Companion.pkg(node);
                int iUserOfTag = userOfTag(node);
                String str = strPkg + '@' + iUserOfTag + '@' + iPx;
                Bitmap bitmap;
                synchronized (IdxBar.iconCache) {
                    bitmap = IdxBar.iconCache.get(str);
                }
                if (bitmap != null) {
                    return bitmap;
                }
                Drawable drawableDrawable = null;
                try {
                    if (zP) {
                        drawableDrawable = Tools.drawable(context, node);
                    } else if (iUserOfTag > 0) {
                        LauncherActivityInfo launcherActivityInfoLaiOf = laiOf(context, strPkg, iUserOfTag);
                        if (launcherActivityInfoLaiOf != null) {
                            drawableDrawable = launcherActivityInfoLaiOf.getBadgedIcon(context.getResources().getDisplayMetrics().densityDpi);
                        }
                    }
                } catch (Throwable unused) {
                    drawableDrawable = null;
                }
                if (drawableDrawable == null && !zP) {
                    drawableDrawable = context.getPackageManager().getApplicationIcon(strPkg);
                }
                if (drawableDrawable == null) {
                    return null;
                }
                Bitmap bitmapCreateBitmap = Bitmap.createBitmap(iPx, iPx, Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(bitmapCreateBitmap);
                    if (zP) {
                        // Tool icons are clipped to a rounded square with a small inset
                        float f = iPx;
                        float f2 = 0.06f * f;
                        float f3 = (f - (2.0f * f2)) * 0.24f;
                        RectF rectF = new RectF(f2, f2, f - f2, f - f2);
                        Path path = new Path();
                        path.addRoundRect(rectF, f3, f3, Path.Direction.CW);
                        int iSave = canvas.save();
                        canvas.clipPath(path);
                        drawableDrawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                        drawableDrawable.draw(canvas);
                        canvas.restoreToCount(iSave);
                    } else {
                        drawableDrawable.setBounds(0, 0, iPx, iPx);
                        drawableDrawable.draw(canvas);
                    }
                } catch (Throwable unused2) {
                    bitmapCreateBitmap.recycle();
                    return null;
                }
                synchronized (IdxBar.iconCache) {
                    IdxBar.iconCache.put(str, bitmapCreateBitmap);
                    if (IdxBar.iconCache.size() > ICON_CACHE_MAX) {
                        IdxBar.iconCache.clear();
                    }
                }
                return bitmapCreateBitmap;
            } catch (Throwable unused3) {
                return null;
            }
        }

        private final String labelOfTag(Context context, String str) {
            if (str != null && str.startsWith("tool#")) {
                try {
                    String strLabel = Tools.label(str);
                    if (strLabel != null && strLabel.length() > 0) {
                        return strLabel;
                    }
                } catch (Throwable unused) {
                }
                return str.substring(5);
            }
            String strPkg2 = Pins.Companion.pkg(str);
            int iUserOfTag = userOfTag(str);
            if (iUserOfTag > 0) {
                try {
                    LauncherActivityInfo launcherActivityInfoLaiOf = laiOf(context, strPkg2, iUserOfTag);
                    if (launcherActivityInfoLaiOf != null) {
                        return String.valueOf(launcherActivityInfoLaiOf.getLabel());
                    }
                } catch (Throwable unused2) {
                }
            }
            try {
                if (context == null) {
                    return strPkg2;
                }
                PackageManager packageManager = context.getPackageManager();
                return String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(strPkg2, 0)));
            } catch (Throwable unused3) {
                return strPkg2;
            }
        }

        private final LauncherActivityInfo laiOf(Context context, String str, int i) {
            try {
                LauncherApps launcherApps = (LauncherApps) (context != null ? context.getSystemService("launcherapps") : null);
                UserHandle userHandle = FrameworkExt.userHandleOf(i);
                if (launcherApps != null && userHandle != null) {
                    List<LauncherActivityInfo> list = launcherApps.getActivityList(str, userHandle);
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    }
                }
            } catch (Throwable unused) {
            }
            return null;
        }

        private final String launchClsOf(Context context, String str) {
            ConcurrentHashMap<String, String> concurrentHashMap = IdxBar.clsCache;
            String str2 = concurrentHashMap.get(str);
            if (str2 != null) {
                return str2;
            }
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setPackage(str);
                List<ResolveInfo> listQueryIntentActivities = packageManager.queryIntentActivities(intent, 0);
                if (listQueryIntentActivities.size() > 0) {
                    ResolveInfo resolveInfo = listQueryIntentActivities.get(0);
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo != null) {
                        concurrentHashMap.put(str, activityInfo.name);
                        return resolveInfo.activityInfo.name;
                    }
                }
            } catch (Throwable unused) {
            }
            return null;
        }

        private final void launchFull(String str) {
            int i;
            try {
                Context context = IdxBar.appCtx;
                if (context == null) {
                    context = Cfg.sysContext();
                }
                if (context == null) {
                    return;
                }
                if (str.startsWith("tool#")) {
                    Tools.fire(context, str.substring(5));
                    return;
                }
                // Tag format: package#activity[#user]
                String[] strArr = str.split("#", -1);
                if (strArr.length < 2) {
                    return;
                }
                String str2 = strArr[0];
                String str3 = strArr[1];
                if (strArr.length >= 3) {
                    try {
                        i = Integer.parseInt(strArr[2]);
                    } catch (Throwable unused) {
                        i = 0;
                    }
                } else {
                    i = 0;
                }
                ComponentName componentName = new ComponentName(str2, str3);
                if (i > 0) {
                    LauncherApps launcherApps = (LauncherApps) context.getSystemService("launcherapps");
                    UserHandle userHandle = FrameworkExt.userHandleOf(i);
                    if (launcherApps != null && userHandle != null) {
                        ActivityOptions activityOptionsMakeBasic = ActivityOptions.makeBasic();
                        activityOptionsMakeBasic.setLaunchDisplayId(0);
                        launcherApps.startMainActivity(componentName, userHandle, null, activityOptionsMakeBasic.toBundle());
                        L("IdxBar: 全屏(分身)启动 " + str);
                        return;
                    }
                }
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setComponent(componentName);
                intent.setPackage(str2);
                intent.addFlags(268435456);
                context.startActivity(intent);
                L("IdxBar: 全屏启动 " + str);
            } catch (Throwable th) {
                SLog.e("IdxBar: 全屏启动失败", th);
            }
        }

        public final void launchFullPub(String str) {
            launchFull(str);
        }

        private final ArrayList<String> loadApps(Context context) {
            ArrayList<String> arrayList = IdxBar.appsCache;
            if (arrayList != null && SystemClock.elapsedRealtime() - IdxBar.appsCacheAt < 600000) {
                return arrayList;
            }
            ArrayList<String> arrayList2 = new ArrayList<>();
            try {
                Iterator<AppList.E> it = AppList.all(context).iterator();
                while (it.hasNext()) {
                    AppList.E next = it.next();
                    String str = next.label;
                    if (next.user > 0) {
                        str = str.replace("（分身）", "");
                    }
                    arrayList2.add(str + "\u0001" + next.tag());
                }
            } catch (Throwable th) {
                SLog.e("IdxBar: AppList 枚举失败", th);
            }
            // A shorter fresh list may be incomplete: keep the previous one if it is still bigger after dropping gone apps
            if (IdxBar.lastApps != null && IdxBar.lastApps.size() > arrayList2.size()) {
                ArrayList<String> arrayList4 = IdxBar.lastApps;
                ArrayList<String> arrayList5 = new ArrayList<>(arrayList4.size());
                Iterator<String> it2 = arrayList4.iterator();
                while (it2.hasNext()) {
                    String next2 = it2.next();
                    int iV = next2.indexOf('\u0001');
                    String strSubstring = iV >= 0 ? next2.substring(iV + 1) : next2;
                    if (strSubstring.indexOf('#') < 0) {
                        arrayList5.add(next2);
                        continue;
                    }
                    String strSubstring2 = strSubstring.substring(0, strSubstring.indexOf('#'));
                    int iUserOfTag = userOfTag(strSubstring);
                    if (iUserOfTag <= 0) {
                        iUserOfTag = FrameworkExt.myUserId();
                    }
                    if (AppVis.avail(strSubstring2, iUserOfTag)) {
                        arrayList5.add(next2);
                    }
                }
                if (arrayList5.size() > arrayList2.size()) {
                    SLog.i("IdxBar: keep bigger list " + arrayList5.size() + " > " + arrayList2.size());
                    IdxBar.lastApps = arrayList5;
                    IdxBar.appsCache = arrayList5;
                    IdxBar.appsCacheAt = SystemClock.elapsedRealtime();
                    return arrayList5;
                }
            }
            IdxBar.lastApps = arrayList2;
            IdxBar.appsCache = arrayList2;
            IdxBar.appsCacheAt = SystemClock.elapsedRealtime();
            SLog.i("IdxBar: loadApps n=" + arrayList2.size());
            return arrayList2;
        }

        public final View newPageStrip(Context context) {
            return new BarView(context);
        }

        private final void prefetchIcons() {
            try {
                Context context = IdxBar.appCtx;
                final int iL = Ui.dp(context, ICON_DP);
                long j = IdxBar.dataGen;
                if (IdxBar.prefetching || IdxBar.prefetchSig == j) {
                    return;
                }
                IdxBar.prefetchSig = j;
                IdxBar.prefetching = true;
                new Thread(() -> {
                    try {
                        Context appContext = IdxBar.appCtx;
                        int size = IdxBar.letters.size();
                        int i2 = 0;
                        outer:
                        for (int i3 = 0; i3 < size; i3++) {
                            ArrayList<Object[]> arrayList = IdxBar.groups.get(IdxBar.letters.get(i3));
                            if (arrayList != null) {
                                int size1 = arrayList.size();
                                for (int i4 = 0; i4 < size1; i4++) {
                                    iconOf(appContext, String.valueOf(arrayList.get(i4)[0]), iL);
                                    if (++i2 > 400) {
                                        break outer;
                                    }
                                }
                            }
                        }
                        L("IdxBar: prefetch icons n=" + i2);
                    } catch (Throwable unused) {
                    }
                    IdxBar.prefetching = false;
                }, "calrira-idx-prefetch").start();
            } catch (Throwable unused) {
            }
        }

        public final void prewarm(Context context) {
            try {
                if (IdxBar.layer == null && context != null && Cfg.idxMaster()) {
                    build(context, 1);
                    if (!IdxBar.letters.isEmpty()) {
                        showGroup(0);
                    }
                    if (!IdxBar.wantShown) {
                        hide();
                    }
                    L("IdxBar: prewarm done");
                }
            } catch (Throwable unused) {
            }
        }

        public final void refreshIfIdle(Context context) {
            if (context == null) {
                return;
            }
            try {
                if (IdxBar.rootView != null && IdxBar.rootView.getVisibility() != View.VISIBLE) {
                    long jUptimeMillis = SystemClock.uptimeMillis();
                    if (jUptimeMillis - IdxBar.recMtAt >= 5000) {
                        IdxBar.recMtAt = jUptimeMillis;
                        try {
                            long jLastModified = new File("/data/system/calrira_cfg/recents").lastModified();
                            if (jLastModified != IdxBar.recMt) {
                                IdxBar.recMt = jLastModified;
                                IdxBar.dataAt = 0L;
                            }
                        } catch (Throwable unused) {
                        }
                    }
                    long j = IdxBar.letters.size() < 10 ? 10000L : 60000L;
                    if (IdxBar.letters.isEmpty() || jUptimeMillis - IdxBar.dataAt > j) {
                        buildData(context);
                        IdxBar.appCtx = context;
                        prefetchIcons();
                        if (!IdxBar.letters.isEmpty()) {
                            showGroup(0);
                        }
                        hide();
                        IdxBar.dataAt = jUptimeMillis;
                        L("IdxBar: idle refresh letters=" + IdxBar.letters.size());
                    }
                }
            } catch (Throwable unused2) {
            }
        }

        public final void release() {
            try {
                armStar(false);
                if (IdxBar.panelOpened) {
                    IdxBar.panelOpened = false;
                    IdxBar.hoveredIdx = -1;
                    return;
                }
                int i = IdxBar.hoveredIdx;
                int i2 = IdxBar.curIdx;
                ArrayList<Object[]> arrayList = (i2 < 0 || i2 >= IdxBar.letters.size()) ? null : IdxBar.groups.get(IdxBar.letters.get(IdxBar.curIdx));
                Object[] objArr = (arrayList == null || i < 0 || i >= arrayList.size()) ? null : arrayList.get(i);
                IdxBar.hoveredIdx = -1;
                hide();
                if (objArr != null) {
                    L("IdxBar: release hovered=" + objArr[1]);
                    Idx.launch(objArr);
                }
            } catch (Throwable unused) {
                hide();
            }
        }

        public final void setPageStripCur(int i) {
            IdxBar.curIdx = i;
        }

        public final void show(Context context, int i) {
            try {
                IdxBar.wantShown = true;
                Tools.wantRecents();
                prewarm(context);
                if (IdxBar.rootView == null || IdxBar.builtSide != i) {
                    drop();
                    build(context, i);
                }
                if (IdxBar.rootView == null) {
                    return;
                }
                if (IdxBar.letters.isEmpty() || IdxBar.dataAt == 0) {
                    buildData(context);
                    IdxBar.dataAt = SystemClock.uptimeMillis();
                } else if (IdxBar.letters.size() < 10) {
                    IdxBar.dataAt = 0L;
                }
                IdxBar.side = i;
                IdxBar.curIdx = -1;
                IdxBar.hoveredIdx = -1;
                IdxBar.starArmed = false;
                IdxBar.starDueAt = 0L;
                IdxBar.panelOpened = false;
                attachBar();
                if (IdxBar.blurProgress < 0.999f) {
                    animateBlur(1.0f, 200L, null);
                }
                FrameLayout frameLayout = IdxBar.rootView;
                frameLayout.setVisibility(View.VISIBLE);
                try {
                    FrameLayout frameLayout2 = IdxBar.rootView;
                    frameLayout2.animate().cancel();
                } catch (Throwable unused) {
                }
                FrameLayout frameLayout3 = IdxBar.rootView;
                frameLayout3.setAlpha(1.0f);
                L("IdxBar: shown side=" + IdxBar.side + " letters=" + IdxBar.letters.size());
            } catch (Throwable th) {
                SLog.e("IdxBar: show fail", th);
                hide();
            }
        }

        private final void setBlur(boolean z) {
            try {
                if (IdxBar.rootView != null && IdxBar.wm != null) {
                    WindowManager.LayoutParams layoutParams = IdxBar.barLp;
                    if (layoutParams != null) {
                        if (z) {
                            layoutParams.flags |= 4;
                        } else {
                            layoutParams.flags &= -5;
                        }
                        try {
                            int radius;
                            if (z) {
                                Context context = IdxBar.rootView.getContext();
                                radius = Ui.dp(context, 26);
                            } else {
                                radius = 0;
                            }
                            WindowManager.LayoutParams layoutParams2 = IdxBar.barLp;
                            layoutParams2.getClass().getMethod("setBlurBehindRadius", int.class).invoke(IdxBar.barLp, radius);
                        } catch (Throwable unused) {
                        }
                        WindowManager windowManager = IdxBar.wm;
                        windowManager.updateViewLayout(IdxBar.rootView, IdxBar.barLp);
                    }
                }
            } catch (Throwable unused2) {
            }
        }

        private final void showGroup(int i) {
            try {
                if (IdxBar.grid == null || i < 0 || i >= IdxBar.letters.size()) {
                    return;
                }
                cancelHold();
                String str = IdxBar.letters.get(i);
                ArrayList<Object[]> arrayList = IdxBar.groups.get(str);
                IdxBar.hoveredIdx = -1;
                GridView gridView2 = IdxBar.grid;
                View view = (View) gridView2.getParent();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                TextView textView = IdxBar.letterTitle;
                textView.setText(str.equals("★") ? "固定应用" : str);
                TextView textView2 = IdxBar.bubble;
                if (textView2 != null) {
                    textView2.setText(str);
                    TextView textView3 = IdxBar.bubble;
                    textView3.setVisibility(str.equals("★") ? View.GONE : View.VISIBLE);
                }
                GridView gridView3 = IdxBar.grid;
                gridView3.setData(arrayList, str);
                try {
                    // Place the panel next to the selected letter, kept inside the screen
                    int iMax = IdxBar.barH / Math.max(1, IdxBar.letters.size());
                    int i2 = IdxBar.barTop + (i * iMax) + (iMax / 2);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
                    int iHeight = 0;
                    try {
                        TextView textView4 = IdxBar.letterTitle;
                        if (textView4 != null) {
                            iHeight = textView4.getHeight();
                        }
                    } catch (Throwable unused) {
                    }
                    if (iHeight <= 0) {
                        Context context = view.getContext();
                        iHeight = Ui.dp(context, 22);
                    }
                    GridView gridView4 = IdxBar.grid;
                    int wantedH = gridView4.getWantedH() + iHeight;
                    try {
                        ViewGroup.LayoutParams layoutParams3 = view.getLayoutParams();
                        FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) layoutParams3;
                        if (layoutParams4.height != wantedH) {
                            layoutParams4.height = wantedH;
                            view.setLayoutParams(layoutParams4);
                        }
                        view.requestLayout();
                    } catch (Throwable unused2) {
                    }
                    int i3 = i2 - (iHeight / 2);
                    Context context2 = view.getContext();
                    int iL = Ui.dp(context2, 30);
                    Context context3 = view.getContext();
                    int iL2 = Ui.dp(context3, 24);
                    if (i3 < iL) {
                        i3 = iL;
                    }
                    int i4 = IdxBar.sh - wantedH - iL2;
                    if (i4 > iL && i3 > i4) {
                        i3 = i4;
                    }
                    view.setTranslationY(i3 - IdxBar.gridBaseTop);
                } catch (Throwable unused3) {
                }
            } catch (Throwable th) {
                SLog.e("IdxBar: showGroup fail", th);
            }
        }

        private final int userOfTag(String str) {
            try {
                String[] strArr = str.split("#", -1);
                if (strArr.length >= 3) {
                    return Integer.parseInt(strArr[2]);
                }
            } catch (Throwable unused) {
            }
            return 0;
        }

        public final void hide() {
            IdxBar.wantShown = false;
            try {
                if (IdxBar.rootView != null) {
                    try {
                        FrameLayout frameLayout = IdxBar.rootView;
                        frameLayout.animate().cancel();
                    } catch (Throwable unused) {
                    }
                    FrameLayout frameLayout2 = IdxBar.rootView;
                    frameLayout2.setAlpha(1.0f);
                    FrameLayout frameLayout3 = IdxBar.rootView;
                    frameLayout3.setVisibility(View.GONE);
                }
            } catch (Throwable unused2) {
            }
            animateBlur(0.0f, 160L, () -> {
                if (!IdxBar.wantShown) {
                    detachBar();
                    setBlur(false);
                }
            });
            IdxBar.curIdx = -1;
            IdxBar.hoveredIdx = -1;
        }

        public final void hover(int i, int i2) {
            try {
                if (IdxBar.grid != null && IdxBar.rootView != null) {
                    FrameLayout frameLayout = IdxBar.rootView;
                    if (frameLayout.getVisibility() == View.VISIBLE) {
                        int[] iArr = new int[2];
                        GridView gridView = IdxBar.grid;
                        gridView.getLocationOnScreen(iArr);
                        GridView gridView2 = IdxBar.grid;
                        int iHitTest = gridView2.hitTest(i - iArr[0], i2 - iArr[1]);
                        if (iHitTest != IdxBar.hoveredIdx) {
                            IdxBar.hoveredIdx = iHitTest;
                            GridView gridView3 = IdxBar.grid;
                            gridView3.setHover(iHitTest);
                            if (iHitTest >= 0) {
                                try {
                                    long jUptimeMillis = SystemClock.uptimeMillis();
                                    if (jUptimeMillis - IdxBar.lastBuzzAt > 40) {
                                        IdxBar.lastBuzzAt = jUptimeMillis;
                                        if (jUptimeMillis - IdxBar.vibCfgAt > 2000) {
                                            IdxBar.vibCfgAt = jUptimeMillis;
                                            IdxBar.vibCfgVal = Cfg.pinVibLevel();
                                        }
                                        int level = IdxBar.vibCfgVal;
                                        if (level > 0) {
                                            Idx.buzzAsync(level);
                                        }
                                    }
                                } catch (Throwable unused) {
                                }
                            }
                            int i3 = IdxBar.curIdx;
                            Object[] objArr = null;
                            ArrayList<Object[]> arrayList2 = (i3 < 0 || i3 >= IdxBar.letters.size()) ? null : IdxBar.groups.get(IdxBar.letters.get(IdxBar.curIdx));
                            if (arrayList2 != null && iHitTest >= 0 && iHitTest < arrayList2.size()) {
                                objArr = arrayList2.get(iHitTest);
                            }
                            armHold(objArr, iHitTest);
                        }
                    }
                }
            } catch (Throwable unused2) {
            }
        }

        public final void initPageStrip(ArrayList<String> arrayList, float f) {
            IdxBar.letters.clear();
            if (arrayList != null) {
                IdxBar.letters.addAll(arrayList);
            }
            IdxBar.letterTextPx = f;
            IdxBar.curIdx = -1;
        }

        public final void invalidate() {
            try {
                IdxBar.dataAt = 0L;
                if (IdxBar.rootView != null && IdxBar.rootView.getVisibility() == View.VISIBLE) {
                    return;
                }
                IdxBar.letters.clear();
                IdxBar.groups.clear();
                IdxBar.dataGen++;
            } catch (Throwable unused) {
            }
        }

        public final void invalidateApps() {
            try {
                if (IdxBar.appsCache == null && IdxBar.lastApps == null && IdxBar.clsCache.isEmpty()) {
                    return;
                }
                IdxBar.appsCache = null;
                IdxBar.appsCacheAt = 0L;
                IdxBar.lastApps = null;
                IdxBar.dataAt = 0L;
                IdxBar.clsCache.clear();
                SLog.r("IdxApps", "IdxBar: 应用缓存已失效(包变化)", 3000L);
            } catch (Throwable th) {
                SLog.e("IdxBar: invalidateApps 失败", th);
            }
        }

        public final boolean isShown() {
            FrameLayout frameLayout = IdxBar.rootView;
            return frameLayout != null && frameLayout.getVisibility() == View.VISIBLE;
        }

        public final boolean setByY(int i) {
            long jUptimeMillis;
            try {
                jUptimeMillis = SystemClock.uptimeMillis();
                if (jUptimeMillis - IdxBar.lastMoveAt < 6) {
                    return false;
                }
                IdxBar.lastMoveAt = jUptimeMillis;
                ArrayList<String> letters = IdxBar.letters;
                int size = letters.size();
                if (size <= 0) {
                    return false;
                }
                FrameLayout frameLayout = IdxBar.rootView;
                if (frameLayout == null || frameLayout.getVisibility() != View.VISIBLE) {
                    return false;
                }
                int i3 = (int) (((long) (i - IdxBar.barTop)) * size / Math.max(1, IdxBar.barH));
                if (i3 < 0) {
                    i3 = 0;
                }
                if (i3 >= size) {
                    i3 = size - 1;
                }
                int current = IdxBar.curIdx;
                if (i3 == current) {
                    return false;
                }
                if (current >= 0) {
                    // Hysteresis: the finger must move 30% into the next letter's slot before switching
                    int iMax2 = Math.max(1, IdxBar.barH / Math.max(1, size));
                    int i4 = (int) (iMax2 * 0.3f);
                    if (i3 > IdxBar.curIdx) {
                        if (i < (iMax2 * i3) + IdxBar.barTop + i4) {
                            return false;
                        }
                    } else if (i > ((i3 + 1) * iMax2) + IdxBar.barTop - i4) {
                        return false;
                    }
                }
                IdxBar.curIdx = i3;
                armStar("★".equals(letters.get(i3)));
                BarView barView = IdxBar.barView;
                if (barView != null) {
                    barView.invalidate();
                }
                showGroup(i3);
                if (jUptimeMillis - IdxBar.lastBuzzAt <= 60) {
                    return true;
                }
                IdxBar.lastBuzzAt = jUptimeMillis;
            } catch (Throwable unused) {
                return false;
            }
            try {
                if (jUptimeMillis - IdxBar.vibCfgAt > 2000) {
                    IdxBar.vibCfgAt = jUptimeMillis;
                    IdxBar.vibCfgVal = Cfg.pinVibLevel();
                }
                int level = IdxBar.vibCfgVal;
                if (level > 0) {
                    Idx.buzzAsync(level);
                }
            } catch (Throwable unused) {
            }
            return true;
        }
    }

    public static final class GridView extends View {
        private final ArrayList<Object[]> apps = new ArrayList<>();
        private final ArrayList<Bitmap> bmps = new ArrayList<>();
        private final Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect rTmp = new Rect();
        private int hover = -1;
        private int totalH;
        private int rowsTotal = 4;
        private int cellW;
        private int cellH;
        private int icon;
        private int labelH;
        private int headH;
        private float headTextSize;
        private float labelTextSize;
        // app index -> grid slot (row * 4 + column)
        private int[] appPos = new int[0];
        // grid slot -> app index, -1 for an empty slot
        private int[] posApp = new int[MAX_ROWS * COLS];
        // row -> index of its header entry, -1 for a row of icons
        private int[] rowHead = new int[MAX_ROWS];
        private int[] rowTop = new int[MAX_ROWS];
        private int[] rowHeight = new int[MAX_ROWS];

        public GridView(Context context) {
            super(context);
            this.icon = Ui.dp(context, ICON_DP);
            this.cellW = Ui.dp(context, 10) + this.icon;
            this.labelH = Ui.dp(context, 18);
            this.cellH = this.icon + this.labelH;
            this.headH = Ui.dp(context, 30);
            this.headTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0f, context.getResources().getDisplayMetrics());
            this.labelTextSize = Ui.dp(context, 10);
            this.pText.setColor(-1);
            this.pText.setTextAlign(Paint.Align.CENTER);
            this.pText.setTextSize(this.labelTextSize);
            this.pText.setShadowLayer(4.0f, 0.0f, 1.0f, -436207616);
            Arrays.fill(this.rowHeight, this.cellH);
            this.totalH = this.cellH * 4;
        }

        private final void layoutGrid() {
            this.appPos = new int[this.apps.size()];
            Arrays.fill(this.appPos, -1);
            this.posApp = new int[MAX_ROWS * COLS];
            Arrays.fill(this.posApp, -1);
            this.rowHead = new int[MAX_ROWS];
            Arrays.fill(this.rowHead, -1);
            this.rowTop = new int[MAX_ROWS];
            this.rowHeight = new int[MAX_ROWS];
            Arrays.fill(this.rowHeight, this.cellH);
            int size = this.apps.size();
            int i = 0;
            int i2 = 0;
            int i3 = 0;
            for (int i4 = 0; i4 < size; i4++) {
                if (String.valueOf(this.apps.get(i4)[0]).startsWith("@h:")) {
                    // A header entry starts a new row of its own
                    if (i3 != 0) {
                        i += this.cellH;
                        i2++;
                        i3 = 0;
                    }
                    if (i2 < MAX_ROWS) {
                        this.rowHead[i2] = i4;
                        this.rowTop[i2] = i;
                        int[] iArr = this.rowHeight;
                        iArr[i2] = this.headH;
                        i += iArr[i2];
                    }
                    i2++;
                } else if (i2 < MAX_ROWS) {
                    if (i3 == 0) {
                        this.rowTop[i2] = i;
                        this.rowHeight[i2] = this.cellH;
                    }
                    int i5 = (i2 * COLS) + i3;
                    this.appPos[i4] = i5;
                    this.posApp[i5] = i4;
                    i3++;
                    if (i3 >= COLS) {
                        i += this.cellH;
                        i2++;
                        i3 = 0;
                    }
                }
            }
            if (i3 > 0) {
                i += this.cellH;
                i2++;
            }
            this.rowsTotal = Math.max(1, Math.min(i2, MAX_ROWS));
            this.totalH = Math.max(this.cellH, i);
        }

        public final int getWantedH() {
            int i = this.totalH;
            return i > 0 ? i : this.cellH * 4;
        }

        public final int getWantedW() {
            return this.cellW * COLS;
        }

        public final int hitTest(int i, int i2) {
            int i3;
            if (i < 0 || i2 < 0 || (i3 = i / this.cellW) < 0 || i3 >= COLS) {
                return -1;
            }
            int i4 = this.rowsTotal;
            boolean z = false;
            int i5 = 0;
            while (true) {
                if (i5 >= i4) {
                    i5 = -1;
                    break;
                }
                int i6 = this.rowTop[i5];
                if (i2 >= i6 && i2 < this.rowHeight[i5] + i6) {
                    break;
                }
                i5++;
            }
            if (i5 >= 0 && i5 < this.rowHead.length) {
                z = true;
            }
            if (!z || this.rowHead[i5] >= 0) {
                return -1;
            }
            int i7 = (i5 * COLS) + i3;
            int[] iArr = this.posApp;
            if (i7 < iArr.length) {
                return iArr[i7];
            }
            return -1;
        }

        @Override
        public void onDraw(Canvas canvas) {
            int rows = this.rowsTotal;
            for (int row = 0; row < rows; row++) {
                int top = this.rowTop[row];
                int head;
                if (row < this.rowHead.length && (head = this.rowHead[row]) >= 0) {
                    String title = String.valueOf(this.apps.get(head)[1]);
                    this.pText.setTextAlign(Paint.Align.LEFT);
                    this.pText.setColor(-1512723);
                    this.pText.setTextSize(this.headTextSize);
                    Context context = getContext();
                    canvas.drawText(title, Ui.dp(context, 2), (this.rowHeight[row] * 0.78f) + top, this.pText);
                    this.pText.setTextSize(this.labelTextSize);
                    this.pText.setTextAlign(Paint.Align.CENTER);
                } else {
                    for (int col = 0; col < COLS; col++) {
                        int pos = row * COLS + col;
                        int app = (pos >= 0 && pos < this.posApp.length) ? this.posApp[pos] : -1;
                        if (app < 0) {
                            continue;
                        }
                        boolean hovered = app == this.hover;
                        int x = this.cellW * col;
                        Bitmap bitmap = app < this.bmps.size() ? this.bmps.get(app) : null;
                        if (bitmap != null) {
                            int left = (this.cellW - this.icon) / 2 + x;
                            // The hovered icon is lifted slightly
                            int lift = hovered ? -Ui.dp(getContext(), 3) : 0;
                            int iconTop = lift + top;
                            this.rTmp.set(left, iconTop, left + this.icon, this.icon + iconTop);
                            canvas.drawBitmap(bitmap, (Rect) null, this.rTmp, this.pBitmap);
                        }
                        String label = String.valueOf(this.apps.get(app)[1]);
                        if (label.length() > 4) {
                            label = label.substring(0, 4);
                        }
                        this.pText.setColor(hovered ? -8408321 : -1);
                        canvas.drawText(label, this.cellW / 2.0f + x, this.labelH * 0.72f + (this.icon + top), this.pText);
                    }
                }
            }
        }

        public final void setData(ArrayList<Object[]> arrayList, String str) {
            this.apps.clear();
            this.bmps.clear();
            if (arrayList != null) {
                this.apps.addAll(arrayList);
            }
            int size = this.apps.size();
            for (int i = 0; i < size; i++) {
                String str2 = String.valueOf(this.apps.get(i)[0]);
                if (str2.startsWith("@h:")) {
                    this.bmps.add(null);
                } else {
                    Context context = getContext();
                    this.bmps.add(IdxBar.companionInst.iconOf(context, str2, this.icon));
                }
            }
            layoutGrid();
            this.hover = -1;
            try {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                int wantedH = getWantedH();
                if (layoutParams != null && layoutParams.height != wantedH) {
                    layoutParams.height = wantedH;
                    setLayoutParams(layoutParams);
                    requestLayout();
                }
            } catch (Throwable unused) {
            }
            invalidate();
        }

        public final void setHover(int i) {
            this.hover = i;
            invalidate();
        }
    }
}
