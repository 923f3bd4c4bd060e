/*
 * Floats a small card beside each tracked floating task window, showing recent contacts or, in pay
 * mode, payment shortcuts. The public entry points (attach, detach, onZoomClosed, install) may run
 * on any thread; they hide layers at once where that is urgent and post the real work to a
 * main-looper Handler, which changes the caption → Strip map. While any strip exists, a
 * Choreographer frame callback calls Strip.tick every frame to build, re-render, position or hide
 * the card from the task's current geometry. A once-a-second scan attaches a strip for the current
 * caption and releases everything when the feature switch is off. R caches the reflective
 * SurfaceControl, Transaction and view-manager members that all layer work goes through.
 */
package com.calrira.wiz;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

/**
 * 联系人轻条：在浮窗任务的 DisplayArea 下挂一层 SurfaceControl，经 FlexibleTaskExtraViewManager 贴 View，
 * 显示 [NotifContacts] 最近联系人（或支付模式下的常用支付入口），随任务的位置与缩放定位。
 */
public final class ContactBar {

    /**
     * Singleton that receives the instance helpers; the private constructor keeps it the only one.
     */
    public static final ContactBar INSTANCE = new ContactBar();

    private ContactBar() {}

    /**
     * Every change to strips is posted through this handler, so the map is mutated on the main
     * thread.
     */
    private static final Handler ui = new Handler(Looper.getMainLooper());

    /**
     * One below Integer.MAX_VALUE; set once in ensure so the card layer sorts above its siblings
     * under the same parent surface.
     */
    private static final int LAYER_Z = 0x7fffffff - 1;
    /**
     * Window flags for the card's layout params in applyView; not-focusable plus not-touch-modal
     * let touches outside the card reach other windows.
     */
    private static final int FLAGS = 0x01000000   // FLAG_HARDWARE_ACCELERATED
            | 0x00000100  // FLAG_LAYOUT_IN_SCREEN
            | 0x00000020  // FLAG_NOT_TOUCH_MODAL
            | 0x00000008; // FLAG_NOT_FOCUSABLE

    /**
     * Sizes in dp, turned into px per strip by Strip.dp. CARD_W_DP is only the width fallback when
     * no task bounds are known, and CARD_H_DP is the portrait card height.
     */
    private static final int CARD_W_DP = 240;
    private static final int CARD_H_DP = 66;
    private static final int AVATAR_DP = 40;
    private static final int PAD_DP = 3;
    /**
     * ITEM_W_DP is the portrait contact cell width (pay cells use 4 dp more). ITEM_GAP_DP
     * separates cells. BOTTOM_GAP_DP is the space under the window and is also added in offsetPx.
     */
    private static final int ITEM_W_DP = 58;
    private static final int ITEM_GAP_DP = 4;
    private static final int BOTTOM_GAP_DP = 8;

    /** 出现前的等待时长 */
    private static final long SHOW_DELAY_MS = 120L;

    /**
     * Insertion-ordered map from caption object to its Strip, keyed by the caption's equals.
     */
    private static final LinkedHashMap<Object, Strip> strips = new LinkedHashMap<>();
    /**
     * True while a frame-callback loop runs; startTicking checks it so only one loop starts, and
     * it is cleared once the map empties.
     */
    private static boolean ticking = false;

    /** 刚关闭的任务在此时长内不再挂条；closedAt 记 taskId → 关闭时刻。 */
    private static final long CLOSE_HIDE_MS = 1500;
    /**
     * Guarded by synchronizing on the map itself, because onZoomClosed writes it and attach reads
     * it on the caller's thread.
     */
    private static final HashMap<Integer, Long> closedAt = new HashMap<>();

    /** 联系人数据变化时重渲所有条。 */
    private static final Runnable refresh = new Runnable() {
        // Registered as the NotifContacts listener in install. It re-renders content only;
        // positioning and showing are left to the next tick.
        @Override public void run() { refreshBody(); }
    };

    /**
     * Matches strips by task id rather than by caption, and only shown strips count. It returns 0
     * for a null task, a non-positive id or no shown strip.
     */
    public static final int bottomOffset(Object task) {
        if (task == null) return 0;
        int tid = Win.Companion.taskId(task);
        if (tid <= 0) return 0;
        for (Strip s : strips.values()) {
            if (s.getShown() && Win.Companion.taskId(s.getTask()) == tid) return s.offsetPx();
        }
        return 0;
    }

    /**
     * Hides the layer at once on the calling thread, so the card disappears without waiting for
     * the main thread. The release and map removal are then posted.
     */
    public static final void detach(Object caption) {
        if (caption == null) return;
        Strip s = strips.get(caption);
        if (s != null) s.hideLayerNow();
        ui.post(() -> detachBody(caption));
    }

    /**
     * Drops entries older than CLOSE_HIDE_MS before the lookup, so the map holds only recent
     * closes. Example: a task closed at uptime 10,000 ms is refused at 11,000 (1,000 < 1,500) and
     * allowed at 11,600, when its entry is purged. Non-positive ids are never blocked.
     */
    private boolean closedRecently(int taskId) {
        if (taskId <= 0) return false;
        long now = SystemClock.uptimeMillis();
        synchronized (closedAt) {
            for (Iterator<Map.Entry<Integer, Long>> it = closedAt.entrySet().iterator(); it.hasNext();) {
                if (now - it.next().getValue() > CLOSE_HIDE_MS) it.remove();
            }
            Long t = closedAt.get(taskId);
            return t != null && now - t < CLOSE_HIDE_MS;
        }
    }

    /**
     * The recently-closed check runs on the caller's thread before posting. An attach that arrives
     * just after onZoomClosed is dropped instead of rebuilding a card for a closing window.
     */
    public static final void attach(Object caption, Object task) {
        if (caption == null || task == null) return;
        if (INSTANCE.closedRecently(Win.Companion.taskId(task))) return;
        ui.post(() -> attachBody(caption, task));
    }

    /**
     * Runs on the main thread. With the feature off it removes and releases any strip for this
     * caption. Otherwise it reuses or creates the strip, builds it if needed, renders content and
     * makes sure the frame loop runs. Exceptions are logged and swallowed.
     */
    private static final void attachBody(Object caption, Object task){
        try {
            if (!Cfg.contactBar()) {
                Strip s0 = strips.remove(caption);
                if (s0 != null) s0.release();
                return;
            }
            Strip s = strips.get(caption);
            if (s == null) { s = new Strip(caption); strips.put(caption, s); }
            // The task must be set before ensure, because ensure returns early when there is no
            // task.
            s.setTask(task);
            s.ensure();
            s.refresh();
            INSTANCE.startTicking();
        } catch (Throwable th) { SLog.e("AcmeContacts: attach 失败", th); }
    }

    /**
     * Clearing ticking lets a later attach start a fresh loop; a frame callback already posted
     * also sees the empty map and stops.
     */
    private static final void detachBody(Object caption){
        Strip s = strips.remove(caption);
        if (s != null) s.release();
        if (strips.isEmpty()) ticking = false;
    }

    /**
     * Retry target for scheduleFrame when no Choreographer is available; retries stop once no
     * strips remain.
     */
    private static final void scheduleFrameBody(){
        if (!strips.isEmpty()) INSTANCE.scheduleFrame();
    }

    /**
     * Records the close time first, so attach calls racing with this close are refused by
     * closedRecently. Matching layers are then hidden on the caller's thread.
     */
    public static final void onZoomClosed(int taskId){
        if (taskId <= 0) return;
        synchronized (closedAt) { closedAt.put(taskId, SystemClock.uptimeMillis()); }
        // 先立即隐藏该任务的图层，再到主线程释放
        try {
            for (Strip t : strips.values()) if (Win.Companion.taskId(t.getTask()) == taskId) { t.hideLayerNow(); }
        } catch (Throwable ignored) {}
        ui.post(() -> zoomClosedBody(taskId));
    }

    /**
     * Removes through the iterator, so several strips of the same task are released in one pass
     * without a ConcurrentModificationException.
     */
    private static final void zoomClosedBody(int taskId){
        for (Iterator<Map.Entry<Object, Strip>> it = strips.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Object, Strip> e = it.next();
            if (Win.Companion.taskId(e.getValue().getTask()) == taskId) {
                e.getValue().release();
                it.remove();
            }
        }
        if (strips.isEmpty()) ticking = false;
    }

    private static final void refreshBody(){ for (Strip s : strips.values()) s.refresh(); }

    /**
     * Posts only when there is something to release, so the once-a-second scan queues no empty
     * work while the feature is off.
     */
    private final void releaseAll(){
        if (strips.isEmpty()) return;
        ui.post(() -> releaseAllBody());
    }

    /**
     * Each strip is released before the map is cleared, so every layer and view manager is freed;
     * clearing ticking lets the frame loop end.
     */
    private static final void releaseAllBody(){
        for (Strip s : strips.values()) s.release();
        strips.clear();
        ticking = false;
    }

    /**
     * Per-caption state: the built views and layer, visibility, the last rendered content
     * signature and the last applied transform. ensure builds, tick drives visibility and position
     * every frame, refresh re-renders content, and release tears it down so a later tick can
     * rebuild it.
     */
    public static final class Strip {
        private final Object caption;
        private Object task;
        /**
         * attachBody calls this on every attach, so the strip always follows the latest task
         * object for its caption.
         */
        public void setTask(Object t){ task = t; }

        private Context ctx;
        private Object sc;          // SurfaceControl（定位层）
        private Object vm;          // FlexibleTaskExtraViewManager
        private FrameLayout root;
        private LinearLayout row;

        /**
         * built becomes true only after the layer, view manager and views all exist; until then
         * tick keeps calling ensure.
         */
        private boolean built;
        /**
         * visible is the card's intended state, used by show, hide and bottomOffset. layerVis
         * mirrors the value last sent to the layer, so setLayerVis can skip repeat transactions.
         */
        private boolean visible;
        private boolean layerVis;
        /**
         * Uptime at which the card may first show after becoming eligible; 0 means the countdown
         * hasn't started, and every hide path in tick resets it to 0.
         */
        private long eligibleAt;

        /**
         * Signature of the content last rendered; an empty string forces the next refresh or tick
         * to render.
         */
        private String lastSig = "";

        /**
         * Pay generation last rendered, compared with Pay.gen so pay cells re-render even when the
         * tag signature hasn't changed.
         */
        private int lastPayGen;

        /**
         * Last position and 2×2 matrix sent by applyPos; starting at MIN_VALUE makes the first
         * call always apply.
         */
        private int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE;
        private float lastM00 = 1f, lastM01, lastM10, lastM11 = 1f;
        /**
         * Vertical scale of the card, updated each tick; offsetPx falls back to it when no live
         * geometry is available.
         */
        private float scale = 1f;
        private int cardW, cardH;
        /**
         * Display density; it stays 3 until ensure reads the real value, so dp before a build
         * assumes 3×.
         */
        private float density = 3f;

        /**
         * Night mode and landscape state captured at build time; tick rebuilds when either no
         * longer matches.
         */
        private boolean nightCard;
        private boolean landCard;

        private float lastSx, lastSy;      // 上次有效的缩放
        private long lastSxAt;             // lastSx/lastSy 的记录时刻

        private long geomWaitAt;           // 无几何数据时开始等待的时刻

        public Strip(Object caption){ this.caption = caption; }

        /**
         * 首次构建：以任务 DisplayArea 的 SurfaceControl 为父建隐藏图层，并贴上卡片 View。
         */
        public void ensure(){
            // Every early return leaves built false, so the next tick calls ensure again. The
            // context comes from the caption's getContext, else from the system context.
            if (built) return;
            Object task = this.task;
            if (task == null) return;
            Context c = null;
            try { Object r = Rt.callNoArg(caption, "getContext"); if (r instanceof Context) c = (Context) r; } catch (Throwable ignored) {}
            if (c == null) c = Cfg.sysContext();
            if (c == null) return;
            ctx = c;
            density = c.getResources().getDisplayMetrics().density;
            float scale0 = Hooks.Companion.scaleOf$app(task);
            // The task scale is clamped to 0.2–1.2; for example, 1.5 becomes 1.2.
            scale0 = Math.max(0.2f, Math.min(1.2f, scale0));

            Object bRaw = Rt.callNoArg(task, "getBounds");
            Rect b = bRaw instanceof Rect ? (Rect) bRaw : null;
            // Falls back to the visible rect when getBounds gives no Rect, and to the default card
            // width when neither exists.
            if (b == null) b = HandBar.visibleRect(task);
            int w = b != null ? b.width() : dp(CARD_W_DP);
            landCard = screenW() > screenH();
            // Landscape makes a narrow vertical card dp(32) wide and dp(196) tall. Portrait clamps
            // the task width between dp(200) and the screen width: at density 3, a 500 px task
            // gives a 600 px card, and a 1,500 px task on a 1,080 px screen gives 1,080.
            if (landCard) {
                w = dp(32);
                int minW = dp(28);
                if (w < minW) w = minW;
            } else {
                int minW = dp(200);
                if (w < minW) w = minW;
                int maxW = screenW();
                if (w > maxW) w = maxW;
            }
            cardW = w;
            cardH = landCard ? dp(196) : dp(CARD_H_DP);
            scale = scale0;

            // The parent surface is the task's DisplayArea surface; without it nothing is built.
            Object leash = Rt.callNoArg(Rt.callNoArg(task, "getDisplayArea"), "getSurfaceControl");
            if (leash == null) return;

            ContactBar bar = ContactBar.INSTANCE;
            Object s = bar.newLayer(leash);
            if (s == null) return;

            Object v = bar.newViewManager(c);
            // If the view manager can't be made, the layer just built is released before
            // returning.
            if (v == null) {
                try { Method rel = R.INSTANCE.getScRelease(); if (rel != null) rel.invoke(s); } catch (Throwable ignored) {}
                return;
            }

            FrameLayout root = new FrameLayout(c);
            // The root is clickable, so taps on the card's background between cells are consumed
            // by the card.
            root.setClickable(true);
            LinearLayout cPhone = new LinearLayout(c);
            cPhone.setOrientation(LinearLayout.HORIZONTAL);
            cPhone.setGravity(Gravity.CENTER);
            cPhone.setPadding(dp(PAD_DP), dp(4), dp(PAD_DP), dp(4));
            // Recorded so tick can detect a night-mode change and rebuild.
            nightCard = bar.isNight();
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            // Corner radius is 8 dp in landscape and 18 dp in portrait.
            bg.setCornerRadius(dp(screenW() > screenH() ? 8 : 18));
            bg.setColor(nightCard ? Dark.cardColor() : 0xFFFFFFFF);
            cPhone.setBackground(bg);
            LinearLayout rowView = new LinearLayout(c);
            // Cells stack vertically in the narrow landscape card and sit side by side in
            // portrait.
            rowView.setOrientation(landCard ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            rowView.setGravity(Gravity.CENTER);
            cPhone.addView(rowView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Starts transparent and slightly shrunk; show animates it to full alpha and size.
            root.setAlpha(0f);
            root.setScaleX(0.96f);
            root.setScaleY(0.96f);
            root.addView(cPhone, new FrameLayout.LayoutParams(cardW, cardH,
                    Gravity.CENTER));

            // Fields are assigned only once both the layer and the view manager exist.
            sc = s;
            vm = v;
            this.root = root;
            row = rowView;
            applyView(v, s, root);
            // Paired with HandBar.unwatchLeash in release.
            HandBar.watchLeash(task);
            built = true;

            // 初始层级 + 隐藏
            try {
                // Each Transaction member comes from R and may be null, in which case that step is
                // skipped; this sets the high Z order and keeps the layer hidden until show.
                R r = R.INSTANCE;
                Object tx = r.newTx();
                if (tx != null) {
                    Method txLayer = r.getTxLayer();
                    if (txLayer != null) txLayer.invoke(tx, s, LAYER_Z);
                    Method txVis = r.getTxVis();
                    if (txVis != null) txVis.invoke(tx, s, Boolean.FALSE);
                    Method txApply = r.getTxApply();
                    if (txApply != null) txApply.invoke(tx);
                    Method txClose = r.getTxClose();
                    if (txClose != null) txClose.invoke(tx);
                }
            } catch (Throwable t) { SLog.e("AcmeContacts: 初始层级失败", t); }
        }

        /**
         * Attaches root to the layer through the view manager. The params give the card size,
         * top-left gravity and no inset fitting, and the touch Region covers the whole card.
         * Exceptions from the reflective call are wrapped and logged; a missing setView method is
         * skipped without a log.
         */
        private void applyView(Object vm, Object sc, View root){
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
                    cardW, cardH,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    FLAGS, PixelFormat.TRANSLUCENT);
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            // setFitInsetsTypes exists only from API 30, so it is wrapped and ignored where
            // absent.
            try { wlp.setFitInsetsTypes(0); } catch (Throwable ig) {}
            wlp.setTitle("AcmeContactBar");
            Bundle aB = new Bundle();
            aB.putBoolean("flexible_set_excluding_layer", true);
            Object rv = null; try { Method sv = R.INSTANCE.getVmSetView(); if (sv != null) rv = sv.invoke(vm, sc, root, wlp, new Region(0, 0, cardW, cardH), aB); } catch (Throwable err) { rv = ResultKt.createFailure(err); }
            if (rv instanceof Result.Failure) SLog.e("AcmeContacts: setView 失败", ((Result.Failure) rv).exception);
        }

        /**
         * Content-only update: chooses pay or contact mode, hides when there is nothing to show,
         * and re-renders only when the signature changes. It never calls show; the next tick makes
         * the card visible.
         */
        public void refresh(){
            if (!built) return;
            Object task = this.task;
            if (task == null) return;
            String pkg = Win.Companion.taskPkg(task);
            if (Pay.mode(task)) {     // 支付模式：显示常用支付入口
                String[] tags = Pay.tags();
                if (tags.length == 0) { eligibleAt = 0; hide(); return; }
                int gen = Pay.gen();
                // The signature joins the current entry and the tags; for current "x" with tags a
                // and b it is "pay:x:a,b". A changed Pay.gen also forces a re-render.
                String sig = "pay:" + Pay.current() + ":" + String.join(",", tags);
                if (!sig.equals(lastSig) || gen != lastPayGen) { lastSig = sig; lastPayGen = gen; renderPay(tags, task); }
                return;
            }
            // Contact mode applies only to packages accepted by wanted, and lists at most three
            // recent records for the task's user.
            if (pkg == null || !ContactBar.INSTANCE.wanted(pkg)) { eligibleAt = 0; hide(); return; }
            int uid = ContactBar.INSTANCE.taskUser(task);
            List<NotifContacts.Rec> recs = NotifContacts.recent(pkg, uid, 3);
            if (recs.isEmpty()) { eligibleAt = 0; hide(); return; }

            // 指纹变化才重渲
            String sig = NotifContacts.signature(pkg, uid, 3);
            // Re-renders only when Intrinsics.areEqual says the new signature differs from the last
            // one.
            if (!Intrinsics.areEqual(sig, lastSig)){ lastSig = sig; render(recs, task); }
        }

        /**
         * Replaces every cell with one per tag. A click calls switchPay with the tag and the task
         * captured at render time.
         */
        private void renderPay(String[] tags, Object task){
            if (row == null || ctx == null) return;
            row.removeAllViews();
            for (String tag : tags) {
                LinearLayout cell = new LinearLayout(ctx);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setClickable(true);
                cell.setOnClickListener(v -> renderPayClickBody(this, tag, task, v));
                ImageView av = new ImageView(ctx);
                av.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    // The icon is looked up as "tool#" plus the tag and shown as a dp(36) circle
                    // bitmap, else as the raw drawable; a lookup failure leaves the icon empty.
                    Drawable ic = Tools.drawable(ctx, "tool#" + tag);
                    if (ic != null) {
                        Bitmap b = Sug.Companion.circleFitIcon(ic, dp(36));
                        if (b != null) av.setImageBitmap(b); else av.setImageDrawable(ic);
                    }
                } catch (Throwable ignored) {}
                boolean landR = screenW() > screenH();
                // A landscape cell fills the card width minus padding and is at least dp(16): a 96
                // px card at density 3 gives 96 − 18 = 78. Portrait cells are dp(62).
                int cellW = landR ? Math.max(dp(16), cardW - dp(PAD_DP) * 2) : dp(ITEM_W_DP + 4);
                int avPx = landR ? Math.min(dp(36), cellW) : dp(36);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avPx, avPx);
                cell.addView(av, lp);
                TextView tx = new TextView(ctx);
                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                tx.setTextColor(ContactBar.INSTANCE.isNight() ? 0xE6FFFFFF : 0xE6000000);
                tx.setMaxLines(1);
                tx.setEllipsize(TextUtils.TruncateAt.END);
                tx.setGravity(Gravity.CENTER);
                tx.setText(Pay.label(tag));
                LinearLayout.LayoutParams txlp = new LinearLayout.LayoutParams(cellW,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                txlp.topMargin = dp(2);
                cell.addView(tx, txlp);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(cellW,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The gap goes only before the second and later cells: a top margin when stacked,
                // a start margin when side by side.
                if (row.getChildCount() > 0)
                    if (landR) cp.topMargin = dp(ITEM_GAP_DP);
                    else cp.setMarginStart(dp(ITEM_GAP_DP));
                row.addView(cell, cp);
            }
        }

        /**
         * Same layout as renderPay, but for contact records. Each cell has a cropped avatar, or a
         * faint oval placeholder when there is none, the name below it (empty if null), and a
         * click that calls open.
         */
        private void render(List<NotifContacts.Rec> recs, Object task){
            if (row == null || ctx == null) return;
            row.removeAllViews();
            for (NotifContacts.Rec r : recs) {
                LinearLayout cell = new LinearLayout(ctx);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setClickable(true);
                cell.setOnClickListener(v -> renderClickBody(this, r, task, v));
                ImageView av = new ImageView(ctx);
                av.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (r.avatar != null) av.setImageBitmap(r.avatar);
                else {
                    GradientDrawable cf = new GradientDrawable();
                    cf.setShape(GradientDrawable.OVAL);
                    cf.setColor(0x22000000);
                    av.setBackground(cf);
                }
                boolean landR = screenW() > screenH();
                int avPx = dp(AVATAR_DP);
                // The landscape avatar shrinks to fit cardW minus dp(8), but not below dp(16): at
                // density 3 a 96 px card gives min(120, 72) = 72 px.
                if (landR) {
                    avPx = Math.min(avPx, cardW - dp(8));
                    if (avPx < dp(16)) avPx = dp(16);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avPx, avPx);
                cell.addView(av, lp);
                TextView tx = new TextView(ctx);
                // Text is 9 sp in landscape and 12 sp in portrait.
                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, screenW() > screenH() ? 9 : 12);
                tx.setTextColor(ContactBar.INSTANCE.isNight() ? 0xE6FFFFFF : 0xE6000000);
                tx.setMaxLines(1);
                tx.setEllipsize(TextUtils.TruncateAt.END);
                tx.setGravity(Gravity.CENTER);
                tx.setText(r.name != null ? r.name : "");
                int cellW = landR ? Math.max(dp(16), cardW - dp(PAD_DP) * 2) : dp(ITEM_W_DP);
                LinearLayout.LayoutParams txlp = new LinearLayout.LayoutParams(cellW,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                txlp.topMargin = dp(2);
                cell.addView(tx, txlp);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(cellW,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (row.getChildCount() > 0)
                    if (landR) cp.topMargin = dp(ITEM_GAP_DP);
                    else cp.setMarginStart(dp(ITEM_GAP_DP));
                row.addView(cell, cp);
            }
        }

        /**
         * 点联系人 → 在所在任务内发送其 PendingIntent，没有则用持久化的 intentUri 启动。
         */
        private void open(NotifContacts.Rec r, Object task){
            // Launches into the card's task by passing the task id through setLaunchTaskId. If
            // that call throws, nothing is launched; if the method is absent, the launch goes
            // ahead without a task id.
            Context c = ctx;
            if (c == null) return;
            int tid = Win.Companion.taskId(task);
            ActivityOptions opts = ActivityOptions.makeBasic();
            Object osl = null; try { Method m = R.INSTANCE.getSetLaunchTaskId(); if (m != null) m.invoke(opts, tid); osl = Boolean.TRUE; } catch (Throwable t) { osl = ResultKt.createFailure(t); }
            if (osl instanceof Result.Failure) { SLog.i("AcmeContacts: setLaunchTaskId 不可用"); return; }
            boolean sent;
            PendingIntent pi = r.pi;
            // A PendingIntent on the record wins; otherwise the stored intent URI is launched.
            if (pi != null) {
                sent = FrameworkExt.pendingIntentSendFull(pi, c,
                        0, null, null, null, null, opts.toBundle());
            } else {
                sent = startPersisted(r, c, opts);
            }
            SLog.r("AcmeContacts", "click tid=" + tid + " sent=" + sent, 500L);
        }

        /**
         * Delay between closing the floating window and firing the tool on a cross-app switch.
         */
        private static final int PAY_SWITCH_DELAY_MS = 350;

        /**
         * 点支付入口：跨应用时先关浮窗再延时启动；同应用时在当前任务内切换。
         */
        private static final void renderPayClickBody(Strip strip, String tag, Object task, View v){ strip.switchPay(tag, task); }
        /**
         * Tapping the active entry does nothing. Pay.activate runs before startActivity, so the
         * current entry changes even when the launch then throws; that failure is only logged.
         */
        private void switchPay(String tag, Object task){
            if (Pay.isCurrent(tag)) return;
            Context c = ctx; if (c == null) return;
            String cur = Pay.current();
            if (cur == null || !Pay.sameApp(tag, cur)) {
                try { Hooks.Companion.closeFlexibleFor$app(caption); } catch (Throwable ignored) {}
                // Context and tag are captured now, and the tool fires 350 ms later on the main
                // thread whether or not the close call succeeded.
                ui.postDelayed(() -> fireToolBody(c, tag), PAY_SWITCH_DELAY_MS);
                return;
            }
            Intent it = Pay.intentFor(tag);
            if (it == null) return;
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the stack, and
            // the options place the launch in this task.
            it.putExtra("calrira.extra_inplace", true);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityOptions opts = ActivityOptions.makeBasic();
            Object bsl = null; try { Method m = R.INSTANCE.getSetLaunchTaskId(); if (m != null) m.invoke(opts, Win.Companion.taskId(task)); bsl = Boolean.TRUE; } catch (Throwable t) { bsl = ResultKt.createFailure(t); }
            if (bsl instanceof Result.Failure) return;
            Pay.activate(tag);
            // For tags with this prefix, the task's top activity is finished before the launch.
            if (tag.startsWith("wechat_")) finishTopActivity(task);
            Object wf = null; try { c.startActivity(it, opts.toBundle()); wf = Unit.INSTANCE; } catch (Throwable w) { wf = ResultKt.createFailure(w); }
            if (wf instanceof Result.Failure) SLog.r("AcmePay", "switch " + ((Result.Failure) wf).exception.getClass().getSimpleName(), 2000L);
        }

        static void fireToolBody(Context ctx, String tag){ Tools.fire(ctx, tag); }

        /** 结束目标任务的顶部 Activity。 */
        private void finishTopActivity(Object task){
            // Reads the activity's token field and calls finishActivity on the ActivityTaskManager
            // service with the arguments (token, 0, null, 0). A missing piece or a failure at any
            // step ends quietly.
            Object act = null; try { act = Win.Companion.taskAct(task); } catch (Throwable ignored) {}
            if (act == null) return;
            Object tok = null; try { tok = Rt.get(act, "token"); } catch (Throwable ignored) {}
            if (tok == null) return;
            Object atm = null;
            try { atm = Class.forName("android.app.ActivityTaskManager").getMethod("getService").invoke(null); } catch (Throwable ignored) {}
            if (atm == null) return;
            try { Rt.callLoose(atm, "finishActivity", new Object[]{tok, Integer.valueOf(0), null, Integer.valueOf(0)}); } catch (Throwable ignored) {}
        }

        /** 无可复发 PendingIntent 时，用持久 intentUri + ActivityOptions 直起。 */
        private boolean startPersisted(NotifContacts.Rec r, Context c, ActivityOptions opts){
            // Returns true only when startActivity returns without throwing; a missing or
            // unparsable URI gives false.
            Intent it = intentFor(r);
            if (it == null) return false;
            // NEW_TASK is needed because the context may not be an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Object wf = null; try { c.startActivity(it, opts.toBundle()); wf = Boolean.TRUE; } catch (Throwable w) { wf = ResultKt.createFailure(w); }
            if (wf instanceof Result.Failure) SLog.r("AcmeContacts", "startPersisted " + ((Result.Failure) wf).exception.getClass().getSimpleName(), 2000L);
            return wf instanceof Result.Failure ? false : (Boolean) wf;
        }

        private Intent intentFor(NotifContacts.Rec r){
            // Parses the intent: scheme format; a malformed URI yields null instead of an
            // exception.
            if (r.intentUri == null) return null;
            Object it = null; try { it = Intent.parseUri(r.intentUri, Intent.URI_INTENT_SCHEME); } catch (Throwable bad) { it = ResultKt.createFailure(bad); }
            return it instanceof Result.Failure ? null : (Intent) it;
        }

        private static final void renderClickBody(Strip strip, NotifContacts.Rec r, Object task, View v){ strip.open(r, task); }

        public Object getCaption(){ return caption; }
        public boolean getShown(){ return visible; }
        public Object getTask(){ return task; }

        /**
         * 每帧调用：判断是否应显示，并按任务几何定位图层。
         */
        public void tick(long now) {
            // Gates run in order: build, task, caption, other overlays, feature switch, then an
            // orientation or night change. Each failing gate hides the card and resets eligibleAt,
            // so the show delay starts over when the card becomes eligible again.
            if (!built) { ensure(); return; }
            Object task = this.task;
            if (task == null) { eligibleAt = 0; hide(); return; }
            if (captionGone()) { eligibleAt = 0; hide(); return; }
            if (FlyState.open() || PayPanel.isShown()) { eligibleAt = 0; hide(); return; }
            if (!Cfg.contactBar()) { eligibleAt = 0; hide(); return; }
            // 横竖屏或日夜模式变化 → 释放，下一帧按新状态重建
            if (built && ((screenW() > screenH()) != landCard || ContactBar.INSTANCE.isNight() != nightCard)) { SLog.i("AcmeContacts: 方向变化 → 重建卡片"); release(); return; }
            Object bRaw = Rt.callNoArg(task, "getBounds"); Rect b = bRaw instanceof Rect ? (Rect) bRaw : null;

            // sysRect 仅在足够新且不是近全屏时采用
            Rect u = HandBar.sysRect(task);
            HandBar bar = HandBar.INSTANCE;
            long sxAge = bar.sysRectAge(task);
            // sysRect is dropped when its age is unknown (negative), above SYS_RECT_FRESH_MS, or
            // within dp(40) of the screen size in either direction.
            if (u == null || u.isEmpty() || sxAge < 0 || sxAge > SYS_RECT_FRESH_MS
                    || u.width() >= screenW() - dp(40) || u.height() >= screenH() - dp(40)) u = null;

            float[] liveOk = bar.liveGeom(task);
            float sx; float sy;
            // Scale comes from the live geometry's diagonal (indices 2 and 5) first, else from
            // sysRect size over task bounds; a 540×1200 sysRect over 1080×2400 bounds gives 0.5
            // each.
            if (liveOk != null && b != null && b.width() > 0 && b.height() > 0) {
                sx = liveOk[2]; sy = liveOk[5];
            } else if (u != null && b != null && b.width() > 0 && b.height() > 0) {
                sx = (float) u.width() / b.width(); sy = (float) u.height() / b.height();
            } else {
                sx = 0f; sy = 0f;
            }
            // 本帧取不到缩放时，300ms 内沿用上次有效值
            if (sx > .05f && sy > .05f) {
                // Example: a scale of 0.5 stored at 1,000 ms is reused by a scale-less frame at
                // 1,250 ms but not by one at 1,350 ms.
                lastSx = sx; lastSy = sy; lastSxAt = now;
            } else if (now - lastSxAt < 300 && lastSx > .05f) {
                sy = lastSy; sx = lastSx;
            }

            // 几何来源优先级：liveGeom → sysRect → visibleRect
            int sw; int sh; int px; int py; float m00; float m01; float m10; float m11;
            // With live geometry, size is the bounds scaled by the diagonal. Position prefers
            // sysRect's bottom-left corner, else it is built from the live geometry's offsets
            // (indices 0 and 1).
            if (liveOk != null && b != null && b.width() > 0 && b.height() > 0) {
                m00 = liveOk[2]; m01 = liveOk[3]; m10 = liveOk[4]; m11 = liveOk[5];
                sw = Math.round(b.width() * m00); sh = Math.round(b.height() * m11);
                if (u != null && !u.isEmpty()) { px = u.left; py = u.bottom; }
                else { px = (int) (b.height() * m01 + liveOk[0]); py = (int) (b.height() * m11 + liveOk[1]); }
            } else if (u != null && b != null && b.width() > 0 && b.height() > 0) {
                // sysRect branch: scale clamped to 0.2–1.2 with no skew; size and bottom-left
                // corner come from sysRect.
                m00 = Math.max(0.2f, Math.min(1.2f, sx)); m11 = Math.max(0.2f, Math.min(1.2f, sy));
                m01 = 0; m10 = 0;
                sw = u.width(); sh = u.height(); px = u.left; py = u.bottom;
            } else {
                // Last resort is the visible rect, and a missing rect hides the card. A zero scale
                // falls back to the task's own scale, and a missing vertical scale copies the
                // horizontal one.
                Rect b2 = HandBar.visibleRect(task);
                if (b2 == null) {
                    eligibleAt = 0; hide(); return;
                }
                if (!(sx > .05f)) sx = Hooks.Companion.scaleOf$app(task);
                m00 = Math.max(.2f, Math.min(1.2f, sx));
                m11 = Math.max(.2f, Math.min(1.2f, !(sy > .05f) ? sx : sy));
                m01 = 0; m10 = 0;
                sw = b2.width(); sh = b2.height(); px = b2.left; py = b2.bottom;
            }
            if (sw <= 0 || sh <= 0) { eligibleAt = 0; hide(); return; }
            // Live geometry with a seventh element below 0.98 hides the card.
            if (liveOk != null && liveOk.length > 6 && liveOk[6] < 0.98f) { eligibleAt = 0; hide(); return; }
            int swDp = screenW();
            int shDp = screenH();

            // 近全屏的窗口不显示
            if (sw >= swDp - dp(40) || sh >= shDp - dp(40)) { eligibleAt = 0; hide(); return; }
            // The card also hides when the vertical scale is under 0.35, or when isDockedZoom$app
            // or imeShown$app report true.
            if (m11 < .35f) { eligibleAt = 0; hide(); return; }
            if (Hooks.Companion.isDockedZoom$app(task) || Hooks.Companion.imeShown$app()) { eligibleAt = 0; hide(); return; }

            // Repeats refresh's content check, so content changes are picked up every frame even
            // without a listener call.
            String pkg = Win.Companion.taskPkg(task);
            if (Pay.mode(task)) {
                String[] tags = Pay.tags();
                if (tags.length == 0) { eligibleAt = 0; hide(); return; }
                int gen = Pay.gen();
                String sig = "pay:" + Pay.current() + ":" + String.join(",", tags);
                if (!sig.equals(lastSig) || gen != lastPayGen) { lastSig = sig; lastPayGen = gen; renderPay(tags, task); }
            } else {
                if (pkg == null || !ContactBar.INSTANCE.wanted(pkg)) { eligibleAt = 0; hide(); return; }
                int uid = ContactBar.INSTANCE.taskUser(task);
                List<NotifContacts.Rec> recs = NotifContacts.recent(pkg, uid, 3);
                if (recs.isEmpty()) { eligibleAt = 0; hide(); return; }
                String sig = NotifContacts.signature(pkg, uid, 3);
                if (!Intrinsics.areEqual(sig, lastSig)){ lastSig = sig; render(recs, task); }
            }
            // Starts the show countdown: 50 ms when liveGeom or sysRect exists, SHOW_DELAY_MS
            // (120) when only the visible rect does.
            if (eligibleAt == 0) eligibleAt = now + ((liveOk == null && u == null) ? SHOW_DELAY_MS : 50);
            if (now < eligibleAt) { hide(); return; }
            // 既无 liveGeom 也无 sysRect 时，首次显示前再等 300ms
            if (!visible && liveOk == null && u == null) {
                if (geomWaitAt == 0) geomWaitAt = now;
                if (now - geomWaitAt < 300) { hide(); return; }
            } else geomWaitAt = 0;

            boolean lnd = swDp > shDp;
            Rect b2 = HandBar.visibleRect(task);
            // Landscape keeps the card unscaled and later applies an identity matrix. Portrait
            // scales both sides by the task's scale, so 600×198 at 0.5 becomes 300×99.
            int cW = lnd ? cardW : Math.round(cardW * m00);
            int cH = lnd ? cardH : Math.round(cardH * m11);

            if (lnd) {
                // 横屏：贴在窗口靠近屏幕中线的一侧，竖直居中
                int cxs = u != null ? u.left : b2 != null ? b2.left : px;
                int cxe = u != null ? u.right : b2 != null ? b2.right : px + sw;
                int cys = u != null ? u.top : b2 != null ? b2.top : py - sh;
                int cye = u != null ? u.bottom : b2 != null ? b2.bottom : py;
                int ex = dp(2);
                // A window centred in the left half gets the card on its left edge, otherwise on
                // its right, with a dp(2) gap and clamped to the screen. At density 3 on a 2,400
                // px screen, a window at 300–900 has centre 600 < 1,200, so a 96 px card gets px =
                // 300 − 96 − 6 = 198.
                if ((cxs + cxe) / 2 < swDp / 2) { px = cxs - cW - ex; if (px < 0) px = 0; }
                else { px = cxe + ex; int max = Math.max(0, swDp - cW); if (px > max) px = max; }
                // Centred against the window vertically, then clamped to 0…screenH − cH; a window
                // at 200–800 with cH 588 gives (600 − 588)/2 + 200 = 206.
                py = (cye - cys - cH) / 2 + cys;
                py = Math.max(0, Math.min(py, Math.max(0, shDp - cH)));
            } else {
                // 竖屏：贴在窗口下方
                px = Math.max(0, Math.min(px, Math.max(0, swDp - cW)));
                // The card top sits dp(8) below the window's bottom, capped so the card stays on
                // screen; a bottom of 1,800 with a 24 px gap, cH 99 and a 2,400 px screen stays at
                // 1,824.
                py = py + dp(BOTTOM_GAP_DP);
                int bottomCap = Math.max(0, shDp - cH);
                if (py > bottomCap) py = bottomCap;
            }

            // A visible sibling stacked above the task that overlaps the card's rect hides the
            // card.
            if (coveredAbove(task, new Rect(px, py, px + cW, py + cH))) { eligibleAt = 0; hide(); return; }
            // Saved for offsetPx's fallback.
            scale = m11;
            if (lnd) applyPos(px, py, 1f, 0f, 0f, 1f);
            else applyPos(px, py, m00, m01, m10, m11);
            // show returns at once when already visible, so the fade runs once per appearance.
            show();
        }

        /**
         * Cheap to repeat every frame: the layer transaction goes out only when layerVis changes.
         */
        public void hide(){
            visible = false;
            if (root != null) {
                ViewPropertyAnimator animator = root.animate();
                if (animator != null) animator.cancel();
                root.setAlpha(0f);
            }
            setLayerVis(false);
        }

        /** 立即隐藏图层，不等主线程。 */
        public void hideLayerNow(){
            // Touches only the layer: the view alpha and layerVis are left alone, and a
            // transaction is always sent while the layer is valid.
            visible = false;
            Object s = sc;
            if (s == null || !ContactBar.INSTANCE.isValid(s)) return;
            try {
                Object tx = R.INSTANCE.newTx();
                if (tx == null) return;
                Method txVis = R.INSTANCE.getTxVis();
                if (txVis != null) txVis.invoke(tx, s, Boolean.FALSE);
                Method txApply = R.INSTANCE.getTxApply();
                if (txApply != null) txApply.invoke(tx);
                Method txClose = R.INSTANCE.getTxClose();
                if (txClose != null) txClose.invoke(tx);
            } catch (Throwable ignore) {}
        }

        private void setLayerVis(boolean v){
            if (v == layerVis) return;
            layerVis = v;
            Object s = sc;
            if (s == null || !ContactBar.INSTANCE.isValid(s)) return;
            try {
                Object tx = R.INSTANCE.newTx();
                if (tx == null) return;
                Method txVis = R.INSTANCE.getTxVis();
                if (txVis != null) txVis.invoke(tx, s, v);
                Method txApply = R.INSTANCE.getTxApply();
                if (txApply != null) txApply.invoke(tx);
                Method txClose = R.INSTANCE.getTxClose();
                if (txClose != null) txClose.invoke(tx);
            } catch (Throwable ignore) {}
        }

        /** 条在任务下方占用的高度 px（按当前纵向缩放）加间距。 */
        public int offsetPx()
        {
            // Uses the live vertical scale when available, else the scale from the last tick:
            // cardH 198 at scale 0.5 with density 3 gives 99 + 24 = 123.
            float[] g = HandBar.INSTANCE.liveGeom(task);
            float s = g != null ? g[5] : Strip.this.scale;
            return java.lang.Math.round(cardH * s) + dp(BOTTOM_GAP_DP);
        }

        private void applyPos(int px, int py, float m00, float m01, float m10, float m11){
            // Skips the transaction when the position is identical and each matrix entry moved
            // under 0.001, so a still window costs no per-frame transaction. The cached values
            // update before the layer validity check.
            if (px == lastX && py == lastY
                    && Math.abs(m00 - lastM00) < .001f && Math.abs(m01 - lastM01) < .001f
                    && Math.abs(m10 - lastM10) < .001f && Math.abs(m11 - lastM11) < .001f) return;
            lastX = px;
            lastY = py;
            lastM00 = m00;
            lastM01 = m01;
            lastM10 = m10;
            lastM11 = m11;
            Object s = sc;
            if (s == null || !ContactBar.INSTANCE.isValid(s)) return;
            Object mv = null;
            try {
                R r = R.INSTANCE;
                Object tx = r.newTx();
                if (tx != null) {
                    Method txMatrix = r.getTxMatrix();
                    // Matrix and position go in one transaction so they take effect together.
                    if (txMatrix != null) txMatrix.invoke(tx, s, m00, m01, m10, m11);
                    Method txPos = r.getTxPos();
                    if (txPos != null) txPos.invoke(tx, s, (float) px, (float) py);
                    Method txApply = r.getTxApply();
                    if (txApply != null) txApply.invoke(tx);
                    Method txClose = r.getTxClose();
                    if (txClose != null) txClose.invoke(tx);
                }
                mv = Unit.INSTANCE;
            } catch (Throwable fwd) { mv = ResultKt.createFailure(fwd); }
            if (mv instanceof Result.Failure) SLog.e("AcmeContacts: 定位失败", ((Result.Failure) mv).exception);
        }

        private void show() {
            // Alpha and scale are reset before animating, so an interrupted earlier fade can't
            // leave a middle value; SHOW_DELAY_MS doubles as the 120 ms fade duration.
            if (visible) return;
            visible = true;
            if (root != null) {
                if (root.animate() != null) root.animate().cancel();
                root.setAlpha(0f);
                root.setScaleX(0.96f);
                root.setScaleY(0.96f);
                setLayerVis(true);   // 先显层再渐显
                root.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(SHOW_DELAY_MS).start();
            }
        }

        /**
         * Resets every cached render and position value, so a rebuilt card re-renders and
         * re-positions from scratch. Fields are cleared before the reflective releases, and the
         * strip stays in the map, so the next tick rebuilds it through ensure.
         */
        public void release(){
            visible = false;
            layerVis = false;
            eligibleAt = 0;
            lastSig = "";
            lastPayGen = 0;
            lastX = Integer.MIN_VALUE;
            lastY = Integer.MIN_VALUE;
            lastM00 = 1f;
            lastM01 = 0f;
            lastM10 = 0f;
            lastM11 = 1f;
            scale = 1f;
            HandBar.unwatchLeash(task);
            Object oldVm = vm;
            Object oldSc = sc;
            sc = null;
            vm = null;
            root = null;
            row = null;
            built = false;
            try {
                Method vmRelease = R.INSTANCE.getVmRelease();
                if (vmRelease != null) vmRelease.invoke(oldVm);
            } catch (Throwable ignored) {}
            // The layer is released only while it still reports valid.
            if (oldSc != null && ContactBar.INSTANCE.isValid(oldSc)) {
                try {
                    Method scRelease = R.INSTANCE.getScRelease();
                    if (scRelease != null) scRelease.invoke(oldSc);
                } catch (Throwable ignored) {}
            }
        }

        /**
         * caption 已脱离窗口、不可见，或 transitionAlpha / alpha 低于 0.98 时视为已消失。
         */
        private boolean captionGone(){
            // Each probe is optional: a result that is not a Boolean or a Number does not count as
            // gone. Any visibility other than 0 (View.VISIBLE) counts as gone.
            Object c = this.caption;
            Object a = null; try { a = Rt.callNoArgQ(c, "isAttachedToWindow"); } catch (Throwable ignored) {}
            if (a instanceof Boolean && !((Boolean) a)) return true;
            Object v = null; try { v = Rt.callNoArgQ(c, "getVisibility"); } catch (Throwable ignored) {}
            if (v instanceof Number && ((Number) v).intValue() != 0) return true;
            Object ta = null; try { ta = Rt.callNoArgQ(c, "getTransitionAlpha"); } catch (Throwable ignored) {}
            if (ta instanceof Number && ((Number) ta).floatValue() < 0.98f) return true;
            Object al = null; try { al = Rt.callNoArgQ(c, "getAlpha"); } catch (Throwable ignored) {}
            return al instanceof Number && ((Number) al).floatValue() < 0.98f;
        }

        /** 同一父容器中排在该任务之上、且可见的兄弟是否与卡片区域相交。 */
        private boolean coveredAbove(Object task, Rect card){
            // Children later in the parent's list count as above the task. Returns false when
            // there is no parent, at most one child, or when the task isn't found by identity. A
            // child whose isVisibleRequested is not a Boolean counts as visible, and its rect is
            // the visible rect, else getBounds.
            Object parent = null;
            try { parent = Rt.callNoArg(task, "getParent"); } catch (Throwable ignored) {}
            if (parent == null) return false;
            int n = 0;
            Object ncv = null; try { ncv = Rt.callNoArg(parent, "getChildCount"); } catch (Throwable ignored) {}
            Number ncvN = ncv instanceof Number ? (Number) ncv : null;
            if (ncvN != null) n = ncvN.intValue();
            if (n <= 1) return false;

            int myIdx = -1;
            Object[] children = new Object[n];
            for (int i = 0; i < n; i++) {
                Object child = null;
                try { child = Rt.callLoose(parent, "getChildAt", new Object[]{Integer.valueOf(i)}); } catch (Throwable ignored) {}
                children[i] = child;
                if (child == task) myIdx = i;
            }
            if (myIdx < 0) return false;
            for (int i = myIdx + 1; i < n; i++) {
                Object child = children[i];
                if (child == null) continue;
                Object v = null; try { v = Rt.callNoArgQ(child, "isVisibleRequested"); } catch (Throwable ignored) {}
                if (v instanceof Boolean && !((Boolean) v)) continue;

                Rect r = HandBar.visibleRect(child);
                if (r == null) {
                    try { Object rb = Rt.callNoArg(child, "getBounds"); r = rb instanceof Rect ? (Rect) rb : null; } catch (Throwable ignored) {}
                }
                if (r == null) continue;
                if (!r.isEmpty() && Rect.intersects(r, card)) return true;
            }
            return false;
        }

        /** 屏幕真实尺寸 {宽, 高}；取不到时退回 DisplayMetrics 或 1080×2400。 */
        private int[] screen(){
            // Computed on every call, so each screenW or screenH result reflects a rotation at
            // once; real metrics include the system bars.
            Context c = ctx;
            if (c == null) c = Cfg.sysContext();
            Resources res = c != null ? c.getResources() : null;
            DisplayMetrics dm = res != null ? res.getDisplayMetrics() : null;
            int w = dm != null ? dm.widthPixels : 1080;
            int h = dm != null ? dm.heightPixels : 2400;
            try {
                Object svc = c != null ? c.getSystemService(Context.WINDOW_SERVICE) : null;
                WindowManager wm = svc instanceof WindowManager ? (WindowManager) svc : null;
                Display d = wm != null ? wm.getDefaultDisplay() : null;
                if (d != null) {
                    DisplayMetrics real = new DisplayMetrics();
                    d.getRealMetrics(real);
                    if (real.widthPixels > 0 && real.heightPixels > 0) {
                        w = real.widthPixels;
                        h = real.heightPixels;
                    }
                }
            } catch (Throwable ignored) {}
            return new int[]{w, h};
        }

        private int screenW(){ return screen()[0]; }
        private int screenH(){ return screen()[1]; }

        /**
         * Rounds and never returns less than 1: dp(8) at density 2.625 gives 21, and dp(0) gives
         * 1.
         */
        private int dp(int v){ return Math.max(1, Math.round(v * density)); }
    }

    /** sysRect 视为新鲜的最长时长 */
    private static final long SYS_RECT_FRESH_MS = 200;

    /**
     * Reflection cache for SurfaceControl, its Builder and Transaction, SurfaceSession and the
     * flexible view manager, resolved once in the static initializer; the getters may return null.
     */
    public static final class R {
        private R() {}
        public static final R INSTANCE = new R();
        private static final Class<?> scCls;        // android.view.SurfaceControl
        private static final Class<?> bCls;         // android.view.SurfaceControl$Builder
        private static final Class<?> txCls;        // android.view.SurfaceControl$Transaction
        private static final Class<?> vmCls;        // android.view.FlexibleTaskExtraViewManager
        private static final Class<?> ssCls;        // android.view.SurfaceSession
        private static final Class<Float> fCls = Float.TYPE;
        private static final Class<Integer> iCls = Integer.TYPE;
        private static final Class<Boolean> bCls2 = Boolean.TYPE;

        private static final Constructor<?> bCtor;
        private static final Method bName, bParent, bHidden, bContainer, bBuild;
        private static final Constructor<?> txCtor;
        private static final Method txPos, txMatrix, txVis, txLayer, txApply, txClose;
        private static final Method scRelease, scValid;
        private static final Constructor<?> ssCtor, vmCtor;
        private static final Method vmSetView, vmRelease;
        /** ActivityOptions.setLaunchTaskId */
        private static final Method setLaunchTaskId;

        static {
            // The five classes are required: if any is missing, initializing R throws
            // ExceptionInInitializerError and later uses of R throw NoClassDefFoundError.
            // Individual members are optional.
            try {
                scCls = Class.forName("android.view.SurfaceControl");
                bCls = Class.forName("android.view.SurfaceControl$Builder");
                txCls = Class.forName("android.view.SurfaceControl$Transaction");
                vmCls = Class.forName("android.view.FlexibleTaskExtraViewManager");
                ssCls = Class.forName("android.view.SurfaceSession");
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
            // 单个成员缺失时置 null，调用处跳过
            Object bc = null; try { bc = bCls.getConstructor(); } catch (Throwable ignored) {}
            bCtor = (Constructor<?>) bc;
            Object n1 = null; try { n1 = bCls.getMethod("setName", String.class); } catch (Throwable ignored) {}
            bName = (Method) n1;
            Object n2 = null; try { n2 = bCls.getMethod("setParent", scCls); } catch (Throwable ignored) {}
            bParent = (Method) n2;
            Object n3 = null; try { n3 = bCls.getMethod("setHidden", bCls2); } catch (Throwable ignored) {}
            bHidden = (Method) n3;
            Object n4 = null; try { n4 = bCls.getMethod("setContainerLayer"); } catch (Throwable ignored) {}
            bContainer = (Method) n4;
            Object n5 = null; try { n5 = bCls.getMethod("build"); } catch (Throwable ignored) {}
            bBuild = (Method) n5;

            // The Transaction constructor is taken as declared and made accessible before use.
            Object tc = null; try { Constructor<?> c = txCls.getDeclaredConstructor(); c.setAccessible(true); tc = c; } catch (Throwable ignored) {}
            txCtor = (Constructor<?>) tc;
            Object t1 = null; try { t1 = txCls.getMethod("setPosition", scCls, fCls, fCls); } catch (Throwable ignored) {}
            txPos = (Method) t1;
            Object t2 = null; try { t2 = txCls.getMethod("setMatrix", scCls, fCls, fCls, fCls, fCls); } catch (Throwable ignored) {}
            txMatrix = (Method) t2;
            Object t3 = null; try { t3 = txCls.getMethod("setVisibility", scCls, bCls2); } catch (Throwable ignored) {}
            txVis = (Method) t3;
            Object t4 = null; try { t4 = txCls.getMethod("setLayer", scCls, iCls); } catch (Throwable ignored) {}
            txLayer = (Method) t4;
            Object t5 = null; try { t5 = txCls.getMethod("apply"); } catch (Throwable ignored) {}
            txApply = (Method) t5;
            Object t6 = null; try { t6 = txCls.getMethod("close"); } catch (Throwable ignored) {}
            txClose = (Method) t6;

            Object rel = null; try { rel = scCls.getMethod("release"); } catch (Throwable ignored) {}
            scRelease = (Method) rel;
            Object val = null; try { val = scCls.getMethod("isValid"); } catch (Throwable ignored) {}
            scValid = (Method) val;
            Object sct = null; try { sct = ssCls.getConstructor(); } catch (Throwable ignored) {}
            ssCtor = (Constructor<?>) sct;
            // The signature (Context, Configuration, SurfaceSession) must match the arguments
            // passed in newViewManager.
            Object vct = null; try { vct = vmCls.getConstructor(Context.class,
                    Configuration.class, ssCls); } catch (Throwable ignored) {}
            vmCtor = (Constructor<?>) vct;
            Object vset = null; try { vset = vmCls.getMethod("setView", scCls,
                    View.class, WindowManager.LayoutParams.class, Region.class, Bundle.class); } catch (Throwable ignored) {}
            vmSetView = (Method) vset;
            Object vrl = null; try { vrl = vmCls.getMethod("release"); } catch (Throwable ignored) {}
            vmRelease = (Method) vrl;
            Object slt = null; try { slt = ActivityOptions.class.getMethod("setLaunchTaskId", iCls); } catch (Throwable ignored) {}
            setLaunchTaskId = (Method) slt;
        }

        public Constructor<?> getBCtor() { return bCtor; }
        public Method getBName() { return bName; }
        public Method getBParent() { return bParent; }
        public Method getBHidden() { return bHidden; }
        public Method getBContainer() { return bContainer; }
        public Method getBBuild() { return bBuild; }
        public Constructor<?> getSsCtor() { return ssCtor; }
        public Constructor<?> getVmCtor() { return vmCtor; }
        public Method getVmSetView() { return vmSetView; }
        public Method getVmRelease() { return vmRelease; }
        public Method getScRelease() { return scRelease; }
        public Method getSetLaunchTaskId() { return setLaunchTaskId; }
        public Method getTxPos() { return txPos; }
        public Method getTxMatrix() { return txMatrix; }
        public Method getTxVis() { return txVis; }
        public Method getTxLayer() { return txLayer; }
        public Method getTxApply() { return txApply; }
        public Method getTxClose() { return txClose; }

        /** 反射造 Transaction；失败 → null。 */
        public Object newTx(){ if (txCtor == null) return null; try { return txCtor.newInstance(); } catch (Throwable t2) { return null; } }

        /** SurfaceControl 是否有效；无 isValid 时视为有效，调用失败视为无效。 */
        public boolean valid(Object sc) {
            // A null control is never valid.
            if (sc == null) return false;
            if (scValid == null) return true;
            try {
                Object v = scValid.invoke(sc);
                return v instanceof Boolean ? (Boolean) v : false;
            } catch (Throwable vl) { return false; }
        }
    }

    private void scheduleFrame(){
        // Removing before posting keeps at most one pending frame callback, even when
        // scheduleFrame runs twice in one frame.
        try { Choreographer ch = Choreographer.getInstance(); ch.removeFrameCallback(frame); ch.postFrameCallback(frame); }
        catch (Throwable t) { ui.postDelayed(() -> scheduleFrameBody(), 16); }   // 取不到 Choreographer 时约一帧后重试
    }

    /**
     * Ticks every strip with one uptime value per frame. An exception ends that frame's pass over
     * the remaining strips and is logged, but finally still reschedules while strips remain and
     * otherwise clears ticking.
     */
    private static final Choreographer.FrameCallback frame = new Choreographer.FrameCallback() {
        @Override public void doFrame(long frameTimeNanos) {
            try {
                if (!strips.isEmpty()) {
                    long now = SystemClock.uptimeMillis();
                    for (Strip s : strips.values()) s.tick(now);
                }
            } catch (Throwable t2) {
                SLog.r("AcmeContacts", "tick " + t2.getClass().getSimpleName(), 2000L);
            } finally {
                if (!strips.isEmpty()) INSTANCE.scheduleFrame(); else ticking = false;
            }
        }
    };

    /**
     * Guarded by ticking, so repeated attaches don't start parallel frame loops.
     */
    private void startTicking(){ if (ticking) return; ticking = true; scheduleFrame(); }

    private boolean isNight() { return Dark.isNight(); }
    private boolean isValid(Object sc) { return R.INSTANCE.valid(sc); }

    /** 以 parent 为父建一个隐藏的容器图层。 */
    private Object newLayer(Object parent) {
        // Builder calls are made on the same builder and their return values are ignored. Missing
        // optional steps are skipped, a missing build gives null, and a failure is logged and
        // returns null.
        try {
            R r = R.INSTANCE;
            Constructor<?> ctor = r.getBCtor();
            if (ctor == null) return null;
            Object builder = ctor.newInstance();
            if (builder == null) return null;
            Method m = r.getBName();
            if (m != null) m.invoke(builder, "AcmeContactBar");
            m = r.getBParent();
            if (m != null) m.invoke(builder, parent);
            m = r.getBHidden();
            if (m != null) m.invoke(builder, Boolean.TRUE);
            m = r.getBContainer();
            if (m != null) m.invoke(builder);
            m = r.getBBuild();
            return m != null ? m.invoke(builder) : null;
        } catch (Throwable t) {
            SLog.e("AcmeContacts: 建 layer 失败", t);
            return null;
        }
    }

    /**
     * Each manager gets a fresh SurfaceSession and the context's current configuration; any
     * failure is logged and returns null.
     */
    private Object newViewManager(Context context) {
        try {
            R r = R.INSTANCE;
            Constructor<?> ssCtor = r.getSsCtor();
            if (ssCtor == null) return null;
            Object session = ssCtor.newInstance();
            if (session == null) return null;
            Constructor<?> vmCtor = r.getVmCtor();
            return vmCtor != null ? vmCtor.newInstance(context, context.getResources().getConfiguration(), session) : null;
        } catch (Throwable t) {
            SLog.e("AcmeContacts: 建 ExtraViewManager 失败", t);
            return null;
        }
    }

    /** 任务所属用户：先读 mUserId，再由 uid 推算，最后调 getUserId。 */
    private int taskUser(Object task) {
        // Android gives each user 100,000 uids, so uid 1,010,123 maps to user 10. A uid of 0 or
        // less falls through to getUserId, and 0 is the final default.
        if (task == null) return 0;
        Object u = null; try { u = Rt.get(task, "mUserId"); } catch (Throwable ignored) {}
        if (u instanceof Number) return ((Number) u).intValue();
        int uid = 0; try { uid = Win.Companion.taskUid(task); } catch (Throwable ignored) {}
        if (uid > 0) return uid / 100000;
        Object r = null; try { r = Rt.callNoArgQ(task, "getUserId"); } catch (Throwable ignored) {}
        return r instanceof Number ? ((Number) r).intValue() : 0;
    }

    private boolean wanted(String pkg) {
        // Exact matches against three fixed package names; any other package gets no contact card.
        return Intrinsics.areEqual(pkg, "com.tencent.mm") || Intrinsics.areEqual(pkg, "com.tencent.mobileqq")
                || Intrinsics.areEqual(pkg, "com.tencent.tim");
    }

    /** 每秒扫一次：开关关闭时释放全部，否则为当前 caption 补挂条。 */
    private static final Runnable scan = new Runnable() {
        // Reposts itself in finally, so the one-second loop continues after an exception. It only
        // attaches captions not yet in the map, and attach still applies the recently-closed
        // check. The task comes from CapR.task, else from the caption's mTask field.
        @Override public void run() {
            try {
                if (!Cfg.contactBar()) {
                    INSTANCE.releaseAll();
                } else {
                    Object cap = Hooks.sCaption;
                    Object task = null;
                    if (cap != null) {
                        task = CapR.task(cap);
                        if (task == null) task = Rt.get(cap, "mTask");
                    }
                    if (cap != null && task != null && !strips.containsKey(cap)) attach(cap, task);
                }
            } catch (Throwable t) {
                SLog.r("AcmeContacts", "scan " + t.getClass().getSimpleName(), 5000L);
            } finally {
                ui.postDelayed(this, 1000);
            }
        }
    };

    public static final void install(){
        // Loads contact data and registers refresh before starting scan. Removing pending scan
        // callbacks first keeps repeated install calls from running parallel scan loops.
        NotifContacts.load();
        NotifContacts.seedAllUsers();
        NotifContacts.setListener(refresh);
        ui.removeCallbacks(scan); ui.post(scan);
        SLog.i("AcmeContacts: installed");
    }
}
