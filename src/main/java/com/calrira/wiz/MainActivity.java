package com.calrira.wiz;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.window.BackEvent;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Objects;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.savedstate.SavedStateRegistryOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * Extends ComponentActivity, which lets onCreate pass this activity as both the lifecycle owner
 * and the saved-state registry owner of the decor view.
 */
public final class MainActivity extends ComponentActivity
{
    /**
     * Views of the page being left by the running or last transition, set by slide and animStart;
     * animEnd, animCancel, animClean and navEnd read it to finish or undo the motion, and settleTf
     * accepts it being null before any transition has run.
     */
    public static View[] aFrom;
    /**
     * Page the current navigation is heading to; it equals cur when no transition is pending.
     * backAnim compares it with cur to detect an unfinished slide, and slide reads its old value
     * as the page being left.
     */
    public static int aNext;
    /**
     * True only while a predictive back gesture that animStart set up is running; animProgF
     * ignores progress while it is false, and animEnd then falls back to backAnim.
     */
    public static boolean aOn;
    /**
     * The runnable currently posted on pendHandler for the running transition, or null. killPend
     * removes it, and navEnd treats a non-null value as a transition that still has to be settled.
     */
    public static Runnable aPend;
    public static View[] aTo;
    /**
     * Screen width in pixels, captured in animStart. Gesture progress is scaled by it, so progress
     * 0.5 on a display 1080 pixels wide moves the leaving page 540 pixels to the right.
     */
    public static float aW;
    /**
     * Page-level back callback that regBack registers on API 34 and newer, held as Object and cast
     * back to OnBackInvokedCallback when unregBack removes it.
     */
    public static Object backCb;
    /**
     * Full-size background views, one per page index; onCreate creates bg0 to bg12, and initBgs
     * copies all fourteen fields into bgList in index order. Null entries are skipped by pageShow,
     * resetPageBgs and the array helpers.
     */
    public static View bg0;
    public static View bg1;
    public static View bg10;
    public static View bg11;
    public static View bg12;
    public static View bg13;
    public static View bg2;
    public static View bg3;
    public static View bg4;
    public static View bg5;
    public static View bg6;
    public static View bg7;
    public static View bg8;
    public static View bg9;
    /**
     * Background view for each page index; pageShow makes only the entry that matches the shown
     * page visible.
     */
    public static View[] bgList;
    /**
     * Index of the page currently displayed; only show writes it.
     */
    public static int cur;
    public static boolean diagRx;
    /**
     * The live activity instance, set in onCreate and onResume and cleared in onDestroy only when
     * it still refers to the instance being destroyed, so a newer instance that registered first
     * is not lost. Static helpers use it to finish the activity, fill the suggestion list and
     * register the editor back callback.
     */
    public static MainActivity inst;
    public static LinearLayout logCard;
    public static LogCenter logCenter;
    /**
     * Page requested through the calrira_nav extra of the launching intent, -1 when there is none.
     * openPage reads it during onCreate, and onResume consumes it once and resets it to -1.
     */
    public static int navReq;
    /**
     * FrameLayout that stacks the page backgrounds, the wrapped pages, the scrim and the CouiShell
     * view; frontTo and scrimAt rearrange the z-order of its children during transitions.
     */
    public static FrameLayout pageBox;
    public static LinearLayout pageLog;
    public static LinearLayout pageSug;
    public static LinearLayout pg0;
    public static LinearLayout pg3;
    public static LinearLayout pg7;
    /**
     * Page content layout for each index 0 to 13, filled by initPages; null slots are indices
     * whose pages are not created in this class.
     */
    public static View[] pgList;
    public static LinearLayout pgPins;
    public static TextView pgSugTitle;
    /**
     * ScrollView that wrapPage put around each page, indexed by page; onCreate allocates 16 slots.
     */
    public static ScrollView[] pgSv;
    /**
     * Set once the Pins build succeeds, so ensurePins builds the page at most once per layout;
     * onCreate clears it because it creates a fresh pgPins.
     */
    public static boolean pinsBuilt;
    /**
     * Activity whose dispatcher holds posBackCb; unregPosBack needs it to remove the callback from
     * the same dispatcher it was registered on.
     */
    public static Activity posBackAct;
    /**
     * Back callback that regPosBack registers while the position editor is open, held as Object
     * and cast when it is unregistered.
     */
    public static Object posBackCb;
    /**
     * Marker view inside the editor overlay; savePos reads its margins as the chosen position.
     */
    public static TextView posBubble;
    /**
     * True while the position editor should be shown. It survives activity recreation, and
     * onCreate checks it to post its editor task; closePosEditor clears it, and onDestroy clears
     * it only when the activity is finishing.
     */
    public static boolean posEditWanted;
    /**
     * Container the editor overlay was attached to, either the top PageActivity decor view or
     * pageBox.
     */
    public static ViewGroup posHost;
    /**
     * The editor overlay while attached, otherwise null; posOn additionally requires its parent to
     * be pageBox.
     */
    public static FrameLayout posOverlay;
    /**
     * Drawable that roundTo puts on leaving or arriving pages during a transition, together with
     * outline clipping; settleTf and roundTo(false) put the plain page color back.
     */
    public static Drawable rdDraw;
    public static LinearLayout sAic;
    public static LinearLayout sDiag;
    public static LinearLayout sGame;
    public static TextView sK;
    public static TextView sL;
    public static LinearLayout sLog;
    public static LinearLayout sM;
    public static LinearLayout sMsg;
    /**
     * Cached result of scanMusicNow in package|label form; reMusic sets it to null to force a new
     * scan.
     */
    public static String[] sMus;
    public static LinearLayout sQ;
    public static TextView sSub;
    /**
     * Scroll view whose offset saveScroll, restoreScroll and postScroll work on; onCreate sets it
     * to null, and while it stays null those three methods do nothing.
     */
    public static ScrollView sSv;
    public static TextView sTitle;
    public static View sTool;
    public static TextView sU;
    public static LinearLayout sVib;
    /**
     * Status bar height in pixels. Because the window draws edge to edge, it is added as top
     * padding to the main title and to every page header.
     */
    public static int sbH;
    /**
     * Black full-size view whose alpha dims the page beneath a sliding page; scrimAt places it
     * directly under the views passed in, and transitions move its alpha between 0 and 0.3.
     */
    public static View scrim;
    public static LinearLayout sugAppCard;
    public static LinearLayout sugCardQq;
    public static LinearLayout sugCardWx;
    /**
     * Which app list the suggestion page edits: 0 and 1 select their own preference keys and any
     * other value a third key, while navToSug sends 2 to page 12 instead.
     */
    public static int sugFrom;
    public static boolean sugFromList;
    public static EditText sugSearch;
    /**
     * Saved vertical scroll offset per page index, written by saveScroll and read by
     * restoreScroll; it has 16 slots.
     */
    public static int[] svPos;
    public static final Companion Companion = new Companion(null);
    public static final int $stable;
    /**
     * Orientation that switchPosDir requested for the editor, -1 when none; restoreOrientation
     * clears it and releases the activity's orientation only when it was set.
     */
    public static int posReqOrientation;
    /**
     * Page that was current when the editor opened, -1 while the editor is closed.
     */
    public static int posPage;
    /**
     * Page to show again after recreation: closePosEditor records cur here when the editor was
     * wanted, and onCreate shows it after the opening page and then resets it to -1.
     */
    public static int retPage;
    private LinearLayout root;
    /**
     * Observer for the dark-mode settings, kept so onDestroy can unregister the same instance.
     */
    private ContentObserver darkObserver;

    static {
        $stable = 8;
        // In these three fields -1 means no requested orientation, no editor page and no page to
        // return to.
        posReqOrientation = -1;
        posPage = -1;
        retPage = -1;
    }

    /**
     * Each static method from here on forwards to the Companion method of the same name, so other
     * classes can call MainActivity.navTo and the rest directly.
     */
    public static final void addKeepArrow(LinearLayout layout, Context context) {
        Companion.addKeepArrow(layout, context);
    }

    public static final void addNavArrow(LinearLayout layout, Context context, int from) {
        Companion.addNavArrow(layout, context, from);
    }

    public static final void animCancel() {
        Companion.animCancel();
    }

    public static final void animClean() {
        Companion.animClean();
    }

    public static final void animEnd() {
        Companion.animEnd();
    }

    public static final void animProg(BackEvent event) {
        Companion.animProg(event);
    }

    public static final void animProgF(float progress) {
        Companion.animProgF(progress);
    }

    public static final void animStart(BackEvent event) {
        Companion.animStart(event);
    }

    public static final void animTo(View[] views, float translationX, float alpha, float scale) {
        Companion.animTo(views, translationX, alpha, scale);
    }

    public static final void applySugPage() {
        Companion.applySugPage();
    }

    public static final void backAnim() {
        Companion.backAnim();
    }

    public static final int backTarget(int page) {
        return Companion.backTarget(page);
    }

    public static final void backTo(int page) {
        Companion.backTo(page);
    }

    public static final void buildAicMsgCard(Context context) {
        Companion.buildAicMsgCard(context);
    }

    public static final void buildDiagCard(Context context, LinearLayout layout) {
        Companion.buildDiagCard(context, layout);
    }

    public static final void buildLog() {
        Companion.buildLog();
    }

    public static final void buildMusic() {
        Companion.buildMusic();
    }

    public static final void closePosEditor() {
        Companion.closePosEditor();
    }

    /**
     * Forwards to the notification permission request that onCreate hands to Update as its
     * permission requester.
     */
    public static Unit requestNotifyPermission(MainActivity activity) {
        return onCreate$lambda$0(activity);
    }

    public static final void detachPosOverlay() {
        Companion.detachPosOverlay();
    }

    public static final void dlog(String msg) {
        Companion.dlog(msg);
    }

    public static final void ensurePins() {
        Companion.ensurePins();
    }

    public static final void exitToHome() {
        Companion.exitToHome();
    }

    public static final void fadeTo(View[] views, float translationX, float alpha) {
        Companion.fadeTo(views, translationX, alpha);
    }

    public static final void finishNow() {
        Companion.finishNow();
    }

    public static final void frontTo(View[] views) {
        Companion.frontTo(views);
    }

    public static final void initBgs() {
        Companion.initBgs();
    }

    public static final void initPages() {
        Companion.initPages();
    }

    public static final void killPend() {
        Companion.killPend();
    }

    public static final void logSt(String tag) {
        Companion.logSt(tag);
    }

    public static final TextView mkArrow(Context context) {
        return Companion.mkArrow(context);
    }

    public static final LinearLayout mkMaster(Context context, String key, String title) {
        return Companion.mkMaster(context, key, title);
    }

    public static final LinearLayout mkMusRow(Context context, String title, String sub, boolean checked) {
        return Companion.mkMusRow(context, title, sub, checked);
    }

    public static final void mkNavRow(LinearLayout layout, String text) {
        Companion.mkNavRow(layout, text);
    }

    public static final LinearLayout mkPick(Context context, String title, String sub, String check,
            View.OnClickListener listener) {
        return Companion.mkPick(context, title, sub, check, listener);
    }

    public static final TextView mkPosBtn(Context context, String title, int type) {
        return Companion.mkPosBtn(context, title, type);
    }

    public static final void movePage(ViewGroup parent, View view) {
        Companion.movePage(parent, view);
    }

    public static final void navEnd() {
        Companion.navEnd();
    }

    public static final void navTo(int page) {
        Companion.navTo(page);
    }

    public static final void navToSug(int from) {
        Companion.navToSug(from);
    }

    /**
     * Requests POST_NOTIFICATIONS only on API 33 and newer, where it is a runtime permission, and
     * only when it is not yet granted; the outcome arrives in onRequestPermissionsResult with the
     * given request code, and Unit is returned to match the callback's Kotlin return type.
     */
    private static final Unit onCreate$lambda$0(MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4439);
        }
        return Unit.INSTANCE;
    }

    public static final int openPage() {
        return Companion.openPage();
    }

    public static final void openPosEditor() {
        Companion.openPosEditor();
    }

    public static final void pageShow(int page) {
        Companion.pageShow(page);
    }

    public static final void polishPage(LinearLayout page) {
        Companion.polishPage(page);
    }

    public static final void polishPages() {
        Companion.polishPages();
    }

    public static final void posInit(int[] out) {
        Companion.posInit(out);
    }

    public static final boolean posOn() {
        return Companion.posOn();
    }

    public static final void postScroll(int page) {
        Companion.postScroll(page);
    }

    public static final void prepDirs() {
        Companion.prepDirs();
    }

    public static final void reMusic() {
        Companion.reMusic();
    }

    public static final void regBack(Activity activity) {
        Companion.regBack(activity);
    }

    public static final void regPosBack(Activity activity) {
        Companion.regPosBack(activity);
    }

    public static final void resetPos() {
        Companion.resetPos();
    }

    public static final void restoreOrientation() {
        Companion.restoreOrientation();
    }

    public static final void restoreScroll(int page) {
        Companion.restoreScroll(page);
    }

    public static final void roundTo(View[] views, boolean round) {
        Companion.roundTo(views, round);
    }

    public static final void savePos() {
        Companion.savePos();
    }

    public static final void saveScroll(int page) {
        Companion.saveScroll(page);
    }

    public static final String[] scanMusic() {
        return Companion.scanMusic();
    }

    public static final String[] scanMusicNow() {
        return Companion.scanMusicNow();
    }

    public static final void scrimAt(View[] views) {
        Companion.scrimAt(views);
    }

    public static final void scrimTo(float alpha) {
        Companion.scrimTo(alpha);
    }

    public static final void setAl(View[] views, float alpha) {
        Companion.setAl(views, alpha);
    }

    public static final void setSc(View[] views, float scale) {
        Companion.setSc(views, scale);
    }

    public static final void setTx(View[] views, float translationX) {
        Companion.setTx(views, translationX);
    }

    public static final void setVs(View[] views, int visibility) {
        Companion.setVs(views, visibility);
    }

    public static final void settleTf(View[] views) {
        Companion.settleTf(views);
    }

    public static final void show(int page) {
        Companion.show(page);
    }

    public static final void slide(int page, boolean forward) {
        Companion.slide(page, forward);
    }

    public static final void sugTop(LinearLayout layout, int dp) {
        Companion.sugTop(layout, dp);
    }

    public static final void switchPosDir() {
        Companion.switchPosDir();
    }

    public static final void toolSync(int page) {
        Companion.toolSync(page);
    }

    public static final void unregBack(Activity activity) {
        Companion.unregBack(activity);
    }

    public static final void unregPosBack(Activity activity) {
        Companion.unregPosBack(activity);
    }

    public static final View[] viewsOf(int page) {
        return Companion.viewsOf(page);
    }

    public static final void wrapPage(View view, int page) {
        Companion.wrapPage(view, page);
    }

    public static final void wrapPages() {
        Companion.wrapPages();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Back press when no registered back callback takes the event: an attached editor overlay is
     * closed first; otherwise backAnim moves one level up the page tree or finishes the activity.
     */
    @Override
    @Deprecated
    public void onBackPressed() {
        Companion companion = Companion;
        if (!companion.posOn()) {
            companion.backAnim();
            return;
        }
        companion.closePosEditor();
    }

    /**
     * The night bit is uiMode masked with UI_MODE_NIGHT_MASK (0x30) and compared with
     * UI_MODE_NIGHT_YES (32), so uiMode 0x21 gives 0x20 and nightFlag 1. The activity is then
     * recreated, because onCreate read every view's colors while building it.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            Ui.nightFlag = (configuration.uiMode & 0x30) == 32 ? 1 : 0;
            Ui.appCtx = this;
        } catch (Throwable e) {
        }
        try {
            recreate();
        } catch (Throwable e) {
        }
    }

    /**
     * Startup runs in three phases: steps that run before super.onCreate (forwarding the page
     * extra, theme, one-time config steps, update checks, the dark-mode observer, directories and
     * config context), then super.onCreate, then the whole view tree and the opening page. Most
     * early steps sit in their own try block, so one failing step does not stop the rest.
     */
    @Override
    public void onCreate(Bundle bundle) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A positive calrira_page extra is handed to CouiShell before anything else; 0, a
                // missing extra or a negative value is ignored.
                int page = intent.getIntExtra("calrira_page", 0);
                if (page > 0) {
                    CouiShell.openPage(page);
                }
            }
        } catch (Throwable e) {
        }
        try {
            // setTheme has to run before super.onCreate and setContentView for the theme to apply
            // to the window and the views created later.
            if (Ui.night()) {
                setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
            }
        } catch (Throwable e) {
        }
        try {
            Ui.appCtx = this;
        } catch (Throwable e) {
        }
        // Each of these one-shot config steps has its own try block, so a failure in one does not
        // skip the next.
        try {
            Cfg.resetNoSplashOnce();
        } catch (Throwable e) {
        }
        try {
            Cfg.applyDefaultsOffOnce();
        } catch (Throwable e) {
        }
        try {
            Cfg.resetNotifBoxOffOnce();
        } catch (Throwable e) {
        }
        try {
            Update.INSTANCE.autoCheck(this);
        } catch (Throwable e) {
        }
        try {
            Update.INSTANCE.prefetchChangelog();
            if (Update.INSTANCE.shouldShowChangelog()) Update.INSTANCE.openPanel();
        } catch (Throwable e) {
        }
        try {
            Update update = Update.INSTANCE;
            // Update receives a callback that runs the notification permission request against
            // this activity; ensureNotifyPermission may invoke it right away.
            update.setPermissionRequester(() -> requestNotifyPermission(this));
            update.ensureNotifyPermission();
        } catch (Throwable e) {
        }
        try {
            Cfg.applyHideIconState(Cfg.hideIcon());
        } catch (Throwable e) {
        }
        try {
            // The observer's Handler uses the main looper, so onChange and the recreate it
            // triggers run on the UI thread. It is registered with notifyForDescendants false, so
            // only the three exact settings URIs trigger it.
            Handler handler = new Handler(Looper.getMainLooper());
            // Recreate the page whenever the system dark mode settings change
            ContentObserver observer = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    try {
                        MainActivity.this.recreate();
                    } catch (Throwable e) {
                    }
                }
            };
            ContentResolver contentResolver = getContentResolver();
            // The field is set before any registration, so onDestroy can still unregister the
            // observer when one of the later registerContentObserver calls throws.
            darkObserver = observer;
            contentResolver.registerContentObserver(Settings.Global.getUriFor("DarkMode_BackgroundMaxL"), false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("DarkMode_DialogBgMaxL"), false, observer);
            contentResolver.registerContentObserver(Settings.System.getUriFor("DarkMode_style_key"), false, observer);
        } catch (Throwable e) {
        }
        try {
            // nightFlag is recomputed from the current configuration with the same mask and
            // comparison as onConfigurationChanged.
            Ui.nightFlag = (getResources().getConfiguration().uiMode & 0x30) == 32 ? 1 : 0;
        } catch (Throwable e) {
        }
        Tm.reset();
        Tm.mark();
        // The data directories and the log file are prepared before Cfg receives its context.
        Companion.prepDirs();
        Tm.log("oc.dirs");
        // Cfg first gets the activity, and a few lines later Cfg.ctx is replaced by the
        // application context; dlog, scanMusicNow, animStart and slide later read Cfg.ctx.
        Cfg.setCtx(this);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Ui.pageBg()));
        } catch (Throwable e) {
        }
        try {
            Cfg.inv();
        } catch (Throwable e) {
        }
        try {
            Cfg.ctx = getApplicationContext();
        } catch (Throwable e) {
        }
        Cfg.pushLater();
        Tm.log("oc.push");
        // Everything below that builds views and reads extras runs after super.onCreate.
        super.onCreate(bundle);
        Intent intent = getIntent();
        // A diag extra set to true shows the diagnostics view over this activity.
        if (intent != null && intent.getBooleanExtra("diag", false)) {
            Diag.Companion.showDiag(this);
        }
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // navReq stays -1 when the extra is absent; a non-empty calrira_toast extra is shown
            // through a task posted 350 ms later on the main looper.
            navReq = startIntent.getIntExtra("calrira_nav", -1);
            try {
                String toast = startIntent.getStringExtra("calrira_toast");
                if (toast != null && toast.length() > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new MainActivity$onCreate$2(toast), 350L);
                }
            } catch (Throwable e) {
            }
            Companion.dlog("onCreate nav=" + navReq);
        }
        // The action bar, when the theme provides one, is hidden because every page builds its own
        // header row.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Window window = getWindow();
        window.setStatusBarColor(Ui.pageBg());
        // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; the status bar color and flags set here are
        // replaced again below, after the tool view is added.
        window.getDecorView().setSystemUiVisibility(8192);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(1);
        layout.setBackgroundColor(Ui.pageBg());
        this.root = layout;
        // Static page state can survive from an earlier instance, so sSv is cleared and both
        // scroll arrays are reallocated with 16 slots, covering page indices 0 to 15.
        sSv = null;
        svPos = new int[16];
        pgSv = new ScrollView[16];
        setContentView(layout);
        // Attach the lifecycle and saved-state owners to the decor view
        try {
            // ViewTreeLifecycleOwner.set(View, LifecycleOwner) is looked up and invoked by
            // reflection with this activity as owner; when the method is missing or throws, the
            // step is skipped, and the saved-state owner below is set the same way.
            Class[] types = {View.class, LifecycleOwner.class};
            ViewTreeLifecycleOwner.class.getMethod("set", types).invoke(null, getWindow().getDecorView(), this);
        } catch (Throwable e) {
        }
        try {
            Class[] types = {View.class, SavedStateRegistryOwner.class};
            ViewTreeSavedStateRegistryOwner.class.getMethod("set", types).invoke(null, getWindow().getDecorView(), this);
        } catch (Throwable e) {
        }
        getWindow().getDecorView();
        // A small tool view is added straight to the decor view, above all page content, in the
        // top right corner (gravity 53 is TOP|RIGHT); toolSync shows it only on page 0, and its
        // clicks go to a DiagOverlayClickListener.
        TextView tool = new TextView(this);
        tool.setText("\ud83d\udd27");
        tool.setGravity(17);
        tool.setTextSize(16.0F);
        FrameLayout.LayoutParams toolParams = new FrameLayout.LayoutParams(Ui.dp(this, 20), Ui.dp(this, 20));
        toolParams.gravity = 53;
        toolParams.rightMargin = Ui.dp(this, 24);
        toolParams.topMargin = Ui.dp(this, 78);
        tool.setLayoutParams(toolParams);
        tool.setBackground(null);
        tool.setOnClickListener(new DiagOverlayClickListener());
        sTool = tool;
        ((ViewGroup) getWindow().getDecorView()).addView(tool);
        Window barWindow = getWindow();
        // The status bar becomes transparent; 1280 is LAYOUT_STABLE|LAYOUT_FULLSCREEN, which lets
        // content extend under the bar, and 9472 adds LIGHT_STATUS_BAR (8192) in day mode for dark
        // status icons.
        barWindow.setStatusBarColor(0);
        barWindow.getDecorView().setSystemUiVisibility(Dark.isNight() ? 1280 : 9472);
        Resources resources = getResources();
        int insetTop = 0;
        try {
            // Status bar height comes from the systemBars insets of the current window metrics
            // (API 30 and newer); when that throws or gives 0, the platform status_bar_height
            // dimension is used instead.
            WindowInsets windowInsets = getWindowManager().getCurrentWindowMetrics().getWindowInsets();
            insetTop = windowInsets.getInsets(WindowInsets.Type.systemBars()).top;
        } catch (Throwable e) {
        }
        sbH = insetTop <= 0 ? resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
                : insetTop;
        try {
            Window cutoutWindow = getWindow();
            // The window draws edge to edge and, with cutout mode 1 (SHORT_EDGES), into the
            // display cutout area, which is why the headers add sbH as top padding.
            cutoutWindow.setDecorFitsSystemWindows(false);
            WindowManager.LayoutParams attributes = cutoutWindow.getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            cutoutWindow.setAttributes(attributes);
        } catch (Throwable e) {
        }
        // Built once with this instance's page color; roundTo reuses the same drawable object for
        // every transition.
        rdDraw = Ui.bg(Ui.pageBg(), Ui.dp(this, 42));
        TextView titleView = Ui.t(this, "\u6b27\u6ce1\u5c0f\u7a97\u4f18\u5316", 26.0F, Ui.textMain(), true);
        Ui.pad(titleView, 18, 20, 18, 0);
        sTitle = titleView;
        TextView subView = Ui.t(this, "\u4f5c\u8005\uff1a\u5c0f\u660e v3.0", 13.0F, Ui.textSub(), false);
        Ui.pad(subView, 18, 6, 18, 10);
        sSub = subView;
        LinearLayout logBox = sLog = Ui.card(this);
        TextView logPathView = Ui.t(this, "\u65e5\u5fd7\uff1a/data/system/calrira.log", 12.0F, Ui.textSub(), false);
        Ui.pad(logPathView, 20, 4, 20, 0);
        logBox.addView(logPathView);
        TextView flymeHeader = Ui.t(this, "Flyme\u5c0f\u7a97", 22.0F, Ui.textMain(), true);
        Ui.pad(flymeHeader, 8, 4, 18, 4);
        sL = flymeHeader;
        // The main card gets three navigation rows built the same way: a horizontal row whose
        // label has weight 1 and fills the width, a trailing marker text, a ripple and its own
        // click listener.
        LinearLayout mainCard = Ui.card(this);
        sM = mainCard;
        LinearLayout flymeRow = new LinearLayout(this);
        flymeRow.setOrientation(0);
        flymeRow.setGravity(16);
        flymeRow.setPadding(Ui.dp(this, 20), Ui.dp(this, 13), Ui.dp(this, 20), Ui.dp(this, 13));
        TextView flymeLabel = Ui.t(this, "Flyme\u5c0f\u7a97", 18.0F, Ui.textMain(), true);
        flymeLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
        flymeRow.addView(flymeLabel);
        flymeRow.addView(Ui.t(this, "\u203a", 28.0F, Ui.textSub(), true));
        Ui.ripple(flymeRow);
        flymeRow.setOnClickListener(new NavPage1ClickListener());
        mainCard.addView(flymeRow);
        LinearLayout menuRow = new LinearLayout(this);
        menuRow.setOrientation(0);
        menuRow.setGravity(16);
        menuRow.setPadding(Ui.dp(this, 20), Ui.dp(this, 13), Ui.dp(this, 20), Ui.dp(this, 13));
        TextView menuLabel = Ui.t(this, "Flyme\u83dc\u5355", 18.0F, Ui.textMain(), true);
        menuLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
        menuRow.addView(menuLabel);
        menuRow.addView(Ui.t(this, "\u203a", 28.0F, Ui.textSub(), true));
        Ui.ripple(menuRow);
        menuRow.setOnClickListener(new FlyE());
        mainCard.addView(menuRow);
        LinearLayout uiRow = new LinearLayout(this);
        uiRow.setOrientation(0);
        uiRow.setGravity(16);
        uiRow.setPadding(Ui.dp(this, 20), Ui.dp(this, 13), Ui.dp(this, 20), Ui.dp(this, 13));
        TextView uiLabel = Ui.t(this, "FlymeUI", 18.0F, Ui.textMain(), true);
        uiLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
        uiRow.addView(uiLabel);
        uiRow.addView(Ui.t(this, "\u203a", 28.0F, Ui.textSub(), true));
        Ui.ripple(uiRow);
        uiRow.setOnClickListener(new FlyUIE());
        mainCard.addView(uiRow);
        LinearLayout unusedRow = new LinearLayout(this);
        unusedRow.setOrientation(0);
        unusedRow.setGravity(16);
        unusedRow.setPadding(Ui.dp(this, 20), Ui.dp(this, 13), Ui.dp(this, 20), Ui.dp(this, 13));
        // The following cards each hold one row of the same layout with its own click listener,
        // and are kept in sGame, sVib and sDiag so movePage can place them on page 0.
        LinearLayout gameCard = sGame = Ui.card(this);
        LinearLayout gameRow = new LinearLayout(this);
        gameRow.setOrientation(0);
        gameRow.setGravity(16);
        gameRow.setPadding(Ui.dp(this, 20), Ui.dp(this, 13), Ui.dp(this, 20), Ui.dp(this, 13));
        TextView gameLabel = Ui.t(this, "\u6e38\u620f\u6a21\u5f0f", 18.0F, Ui.textMain(), true);
        gameLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
        gameRow.addView(gameLabel);
        gameRow.addView(Ui.t(this, "\u203a", 28.0F, Ui.textSub(), true));
        Ui.ripple(gameRow);
        gameRow.setOnClickListener(new GameE());
        gameCard.addView(gameRow);
        LinearLayout vibCard = sVib = Ui.card(this);
        LinearLayout vibRow = new LinearLayout(this);
        vibRow.setOrientation(0);
        vibRow.setGravity(16);
        vibRow.setPadding(Ui.dp(this, 20), Ui.dp(this, 13), Ui.dp(this, 20), Ui.dp(this, 13));
        TextView vibLabel = Ui.t(this, "\u632f\u52a8\u6548\u679c", 18.0F, Ui.textMain(), true);
        vibLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
        vibRow.addView(vibLabel);
        vibRow.addView(Ui.t(this, "\u203a", 28.0F, Ui.textSub(), true));
        Ui.ripple(vibRow);
        vibRow.setOnClickListener(new MA$V());
        vibCard.addView(vibRow);
        LinearLayout diagRow = new LinearLayout(this);
        diagRow.setOrientation(0);
        diagRow.setGravity(16);
        diagRow.setPadding(Ui.dp(this, 20), Ui.dp(this, 13), Ui.dp(this, 20), Ui.dp(this, 13));
        TextView diagLabel = Ui.t(this, "\u8bca\u65ad\u4e0e\u65e5\u5fd7", 18.0F, Ui.textMain(), true);
        diagLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
        diagRow.addView(diagLabel);
        diagRow.addView(Ui.t(this, "\u203a", 28.0F, Ui.textSub(), true));
        Ui.ripple(diagRow);
        diagRow.setOnClickListener(new MA$LGX());
        (sDiag = Ui.card(this)).addView(diagRow);
        // Back arrow with a fixed color; its click runs BackAnimClickListener, the same listener
        // mkArrow gives every header arrow.
        TextView backArrow = Ui.t(this, "\u2190", 20.0F, -15000801, false);
        Ui.pad(backArrow, 18, 0, 0, 0);
        backArrow.setOnClickListener(new BackAnimClickListener());
        sK = backArrow;
        // The music title is added to root first; movePage later detaches it, first into pg3 and
        // then into musicHeader.
        TextView musicTitle = Ui.t(this, "\u9009\u62e9\u97f3\u4e50 App", 22.0F, Ui.textMain(), true);
        Ui.pad(musicTitle, 8, 4, 18, 4);
        sU = musicTitle;
        layout.addView(musicTitle);
        sQ = Ui.card(this);
        // pageBox stacks every page view. Each background is inserted at index 0, below the views
        // already there, so from the bottom the order becomes bg12 down to bg0, then page 0, the
        // scrim, the other pages and, last, the CouiShell view.
        FrameLayout box = new FrameLayout(this);
        pageBox = box;
        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(-1, -1);
        View back0 = new View(this);
        back0.setBackgroundColor(Ui.pageBg());
        box.addView(back0, 0, fillParams);
        bg0 = back0;
        View back1 = new View(this);
        back1.setBackgroundColor(Ui.pageBg());
        box.addView(back1, 0, fillParams);
        bg1 = back1;
        View back2 = new View(this);
        back2.setBackgroundColor(Ui.pageBg());
        box.addView(back2, 0, fillParams);
        bg2 = back2;
        View back3 = new View(this);
        back3.setBackgroundColor(Ui.pageBg());
        box.addView(back3, 0, fillParams);
        bg3 = back3;
        View back4 = new View(this);
        back4.setBackgroundColor(Ui.pageBg());
        box.addView(back4, 0, fillParams);
        bg4 = back4;
        View back5 = new View(this);
        back5.setBackgroundColor(Ui.pageBg());
        box.addView(back5, 0, fillParams);
        bg5 = back5;
        View back6 = new View(this);
        back6.setBackgroundColor(Ui.pageBg());
        box.addView(back6, 0, fillParams);
        bg6 = back6;
        View back7 = new View(this);
        back7.setBackgroundColor(Ui.pageBg());
        box.addView(back7, 0, fillParams);
        bg7 = back7;
        View back8 = new View(this);
        back8.setBackgroundColor(Ui.pageBg());
        box.addView(back8, 0, fillParams);
        bg8 = back8;
        View back9 = new View(this);
        back9.setBackgroundColor(Ui.pageBg());
        box.addView(back9, 0, fillParams);
        bg9 = back9;
        View back10 = new View(this);
        back10.setBackgroundColor(Ui.pageBg());
        box.addView(back10, 0, fillParams);
        bg10 = back10;
        View back11 = new View(this);
        back11.setBackgroundColor(Ui.pageBg());
        box.addView(back11, 0, fillParams);
        bg11 = back11;
        View back12 = new View(this);
        back12.setBackgroundColor(Ui.pageBg());
        box.addView(back12, 0, fillParams);
        bg12 = back12;
        LinearLayout mainPage = new LinearLayout(this);
        mainPage.setOrientation(1);
        pg0 = mainPage;
        // Page 0 is added with wrap-content height; wrapPages later replaces it with a ScrollView
        // at the same child index.
        box.addView(mainPage, new FrameLayout.LayoutParams(-1, -2));
        Ui.pad(mainPage, 0, 10, 0, 0);
        mainPage.addView(sTitle, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(-1, -2);
        subParams.bottomMargin = Ui.dp(this, 26);
        mainPage.addView(sSub, subParams);
        // The scrim starts fully transparent; only transitions change its alpha.
        View scrimView = new View(this);
        scrimView.setBackgroundColor(-16777216);
        scrimView.setAlpha(0.0F);
        box.addView(scrimView, fillParams);
        scrim = scrimView;
        box.postDelayed(new MA$PZ(), 800L);
        LinearLayout musicPage = new LinearLayout(this);
        musicPage.setOrientation(1);
        pg3 = musicPage;
        LinearLayout logPage = new LinearLayout(this);
        logPage.setOrientation(1);
        pageLog = logPage;
        LinearLayout sugPage = new LinearLayout(this);
        sugPage.setOrientation(1);
        pageSug = sugPage;
        LinearLayout keepPage = new LinearLayout(this);
        keepPage.setOrientation(1);
        pg7 = keepPage;
        Ui.pad(keepPage, 0, 0, 0, 0);
        // buildAicMsgCard has to run before the moves below, because it creates sAic, which
        // movePage reads.
        Companion companion = Companion;
        companion.buildAicMsgCard(this);
        // The cards move onto page 0 in this order, which is their top-to-bottom order on screen;
        // movePage keeps any margins they already had.
        companion.movePage(pg0, sM);
        companion.movePage(pg0, sAic);
        companion.movePage(pg0, sGame);
        companion.movePage(pg0, sVib);
        companion.movePage(pg0, sDiag);
        TextView logTitle = Ui.t(this, "\u8bca\u65ad\u4e0e\u65e5\u5fd7", 22.0F, Ui.textMain(), true);
        Ui.pad(logTitle, 8, 4, 18, 4);
        // The log title is added and then moved into logHeader next to a back arrow; logHeader
        // goes to index 0, so arrow and title sit at the top, padded by sbH.
        pageLog.addView(logTitle);
        LinearLayout logHeader = new LinearLayout(this);
        logHeader.setOrientation(0);
        logHeader.setGravity(16);
        logHeader.setPadding(0, sbH, 0, 0);
        logHeader.addView(companion.mkArrow(this));
        companion.movePage(logHeader, logTitle);
        pageLog.addView(logHeader, 0);
        // logCard has to exist before buildLog runs, since buildLog does nothing while logCard is
        // null.
        pageLog.addView(logCard = Ui.card(this));
        companion.buildLog();
        companion.buildDiagCard(this, pageLog);
        // sU and sQ leave their previous parents and join pg3 before pg3 is added to pageBox.
        companion.movePage(pg3, sU);
        companion.movePage(pg3, sQ);
        // These pages are added after the scrim, so at first they stack above it; transitions
        // later reorder the children with frontTo and scrimAt.
        pageBox.addView(pg3, new FrameLayout.LayoutParams(-1, -2));
        pageBox.addView(pageLog, new FrameLayout.LayoutParams(-1, -2));
        pageBox.addView(pageSug, new FrameLayout.LayoutParams(-1, -2));
        pageBox.addView(pg7, new FrameLayout.LayoutParams(-1, -2));
        LinearLayout pinsPage = new LinearLayout(this);
        pinsPage.setOrientation(1);
        pgPins = pinsPage;
        // pgPins is a new, empty layout, so the pins flag is reset and ensurePins builds its
        // content the first time page 9 is shown or slid to.
        pinsBuilt = false;
        pageBox.addView(pinsPage, new FrameLayout.LayoutParams(-1, -2));
        TextView sugTitle = Ui.t(this, "\u6c14\u6ce1\u751f\u6548\u5e94\u7528", 22.0F, Ui.textMain(), true);
        Ui.pad(sugTitle, 8, 4, 18, 4);
        pgSugTitle = sugTitle;
        pageSug.addView(sugTitle);
        LinearLayout sugHeader = new LinearLayout(this);
        sugHeader.setOrientation(0);
        sugHeader.setGravity(16);
        sugHeader.setPadding(0, sbH, 0, 0);
        sugHeader.addView(companion.mkArrow(this));
        companion.movePage(sugHeader, sugTitle);
        LinearLayout.LayoutParams sugHeaderParams = new LinearLayout.LayoutParams(-1, -2);
        sugHeaderParams.topMargin = Ui.dp(this, 0);
        pageSug.addView(sugHeader, sugHeaderParams);
        // Search field of the suggestion page; inputType 1 is TYPE_CLASS_TEXT, and applySugPage
        // passes the field to AppPick together with the list card.
        EditText searchBox = new EditText(this);
        searchBox.setHint("\u641c\u7d22\u5e94\u7528");
        searchBox.setSingleLine(true);
        searchBox.setInputType(1);
        searchBox.setTextSize(15.0F);
        searchBox.setTextColor(Ui.textMain());
        searchBox.setHintTextColor(Ui.textSub());
        searchBox.setBackground(Ui.bg(Ui.night() ? 872415231 : 301989888, Ui.dp(this, 12)));
        Ui.pad(searchBox, 14, 10, 14, 10);
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(-1, -2);
        searchParams.leftMargin = Ui.dp(this, 16);
        searchParams.rightMargin = Ui.dp(this, 16);
        searchParams.bottomMargin = Ui.dp(this, 8);
        pageSug.addView(searchBox, searchParams);
        sugSearch = searchBox;
        LinearLayout appCard = Ui.card(this);
        pageSug.addView(appCard);
        sugAppCard = appCard;
        this.root.addView(box, new LinearLayout.LayoutParams(-1, -1));
        sL.setVisibility(View.VISIBLE);
        sU.setVisibility(View.VISIBLE);
        sQ.setVisibility(View.VISIBLE);
        // The cast relies on sM having margin params, which movePage gave it when placing it on
        // page 0.
        ViewGroup.LayoutParams mainCardParams = sM.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) mainCardParams).topMargin = 0;
        // The main title gets sbH extra top padding because the content starts under the status
        // bar.
        sTitle.setPadding(sTitle.getPaddingLeft(), sTitle.getPaddingTop() + sbH, sTitle.getPaddingRight(),
                sTitle.getPaddingBottom());
        LinearLayout flymeHeaderRow = new LinearLayout(this);
        flymeHeaderRow.setOrientation(0);
        flymeHeaderRow.setGravity(16);
        flymeHeaderRow.setPadding(0, sbH, 0, 0);
        flymeHeaderRow.addView(sK);
        companion.movePage(flymeHeaderRow, sL);
        LinearLayout spareHeader = new LinearLayout(this);
        spareHeader.setOrientation(0);
        spareHeader.setGravity(16);
        spareHeader.setPadding(0, sbH, 0, 0);
        spareHeader.addView(companion.mkArrow(this));
        // Music header: a back arrow plus the music title, inserted at index 0 of pg3.
        LinearLayout musicHeader = new LinearLayout(this);
        musicHeader.setOrientation(0);
        musicHeader.setGravity(16);
        musicHeader.setPadding(0, sbH, 0, 0);
        musicHeader.addView(companion.mkArrow(this));
        companion.movePage(musicHeader, sU);
        pg3.addView(musicHeader, 0);
        // The pg7 page gets the same header pattern: the title is added, then moved beside a back
        // arrow in keepHeader at index 0.
        TextView keepTitle = Ui.t(this, "\u5c4f\u5e55\u5e38\u4eae", 22.0F, Ui.textMain(), true);
        Ui.pad(keepTitle, 8, 4, 18, 4);
        pg7.addView(keepTitle);
        LinearLayout keepHeader = new LinearLayout(this);
        keepHeader.setOrientation(0);
        keepHeader.setGravity(16);
        keepHeader.setPadding(0, sbH, 0, 0);
        keepHeader.addView(companion.mkArrow(this));
        companion.movePage(keepHeader, keepTitle);
        LinearLayout.LayoutParams keepHeaderParams = new LinearLayout.LayoutParams(-1, -2);
        keepHeaderParams.topMargin = Ui.dp(this, 0);
        pg7.addView(keepHeader, 0, keepHeaderParams);
        LinearLayout keepCard = Ui.card(this);
        pg7.addView(keepCard);
        Ui.row(keepCard, "calrira_sug_keep",
                "\u4e34\u65f6\u5f00\u542f\u5168\u5c40\u5c4f\u5e55\u5e38\u4eae|\u70b9\u51fb\u534a\u6697\u7684\u5c4f\u5e55\u65f6\uff0c\u5efa\u8bae\u4e34\u65f6\u5f00\u542f\u5c4f\u5e55\u5e38\u4eae\uff0c\u606f\u5c4f\u540e\u6062\u590d");
        // Order matters: initPages fills pgList, wrapPages needs pgList to wrap each page in a
        // ScrollView, initBgs fills bgList and polishPages pads the page layouts; show further
        // down reads pgSv and bgList.
        companion.initPages();
        companion.wrapPages();
        companion.initBgs();
        companion.polishPages();
        // LogCenter gets the application context and is handed to CouiShell.onLogVisibility
        // whenever the log page becomes visible or hidden.
        logCenter = new LogCenter(Objects.requireNonNull(getApplicationContext()));
        // The CouiShell view is added last and fills the box, so it sits above every page and the
        // scrim until frontTo or scrimAt bring other views above it.
        pageBox.addView(CouiShell.create(this), new FrameLayout.LayoutParams(-1, -1));
        MA$W.Companion.start();
        // openPage gives navReq, or 14 when there is no request; page 5 rebuilds the log card and
        // page 3 the music list before the page is shown.
        int openPage = companion.openPage();
        if (openPage != 5) {
            if (openPage == 3) {
                companion.buildMusic();
            }
        } else {
            companion.buildLog();
        }
        // The opening page is shown first and retPage afterwards when it is set and different, so
        // a page recorded by closePosEditor before recreation ends up visible.
        companion.show(openPage);
        int returnPage = retPage;
        if (returnPage >= 0 && returnPage != openPage) {
            companion.show(returnPage);
        }
        retPage = -1;
        // inst is set only now, once the view tree exists; static helpers such as finishNow,
        // exitToHome and applySugPage read it.
        inst = this;
        companion.regBack(this);
        // posEditWanted still set after recreation (switchPosDir sets it before changing
        // orientation) posts a task on pageBox 200 ms later.
        if (posEditWanted) {
            FrameLayout currentBox = pageBox;
            if (currentBox != null) {
                currentBox.postDelayed(new MainActivity$onCreate$5(), 200L);
            }
        }
    }

    /**
     * Teardown removes what onCreate registered: the dark-mode observer, the page back callback
     * and, when finishing, the editor request.
     */
    @Override
    public void onDestroy() {
        try {
            if (darkObserver != null) {
                getContentResolver().unregisterContentObserver(darkObserver);
                darkObserver = null;
            }
        } catch (Throwable e) {
        }
        try {
            Companion.unregBack(this);
        } catch (Throwable e) {
        }
        try {
            // Only a finishing activity drops the editor request; a destroy for a configuration
            // change keeps posEditWanted and posReqOrientation for the next instance.
            if (isFinishing()) {
                posEditWanted = false;
                posReqOrientation = -1;
            }
        } catch (Throwable e) {
        }
        diagRx = false;
        // Log visibility is switched off and inst cleared only when this is still the registered
        // instance, because a newer instance may already have replaced it.
        if (inst == this) {
            CouiShell.onLogVisibility(false, logCenter);
            inst = null;
        }
        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent calls return the new intent. A null intent makes getIntExtra
     * throw inside the try block, which ends the method.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        StringBuilder builder;
        try {
            builder = new StringBuilder("onNewIntent nav=").append(intent.getIntExtra("calrira_nav", -1));
        } catch (Throwable e) {
            return;
        }
        Companion companion = Companion;
        companion.dlog(builder.toString());
        int nav = intent.getIntExtra("calrira_nav", -1);
        // Any pending transition is cancelled and aNext reset to cur, so the navigation below
        // starts from an idle state instead of settling the old one.
        try {
            companion.killPend();
            aPend = null;
            aNext = cur;
        } catch (Throwable e) {
        }
        // Without a calrira_nav extra the only change is leaving page 9 for page 0; any value of 0
        // or more goes through navTo, so 5 opens the log page.
        if (nav < 0) {
            if (cur == 9) {
                Companion.navTo(0);
            }
        } else {
            Companion.navTo(nav);
        }
    }

    /**
     * Re-registers this instance as inst, tells CouiShell whether the log page (5) is visible,
     * then consumes navReq once: it is reset to -1 before navigating, and navigation happens only
     * when the request differs from cur.
     */
    @Override
    public void onResume() {
        inst = this;
        super.onResume();
        CouiShell.onLogVisibility(cur == 5, logCenter);
        int request;
        try {
            request = navReq;
            if (request == -1) {
                return;
            }
        } catch (Throwable e) {
            return;
        }
        navReq = -1;
        if (request != cur) {
            try {
                Companion.killPend();
                aPend = null;
                aNext = cur;
            } catch (Throwable e) {
            }
            Companion.navTo(request);
        }
    }

    /**
     * Holds the page, transition, back and editor logic; beyond pendHandler it keeps no state of
     * its own and reads and writes MainActivity's static fields instead.
     */
    public static final class Companion {
        /**
         * Main-thread handler for every delayed transition task, so killPend can remove the one
         * stored in aPend.
         */
        private static final Handler pendHandler = new Handler(Looper.getMainLooper());

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Body of the daemon thread that prepDirs starts; it only calls Cfg.fixPerms and swallows
         * any failure.
         */
        public static void fixPermsTask() {
            prepDirs$lambda$0();
        }

        private static final void prepDirs$lambda$0() {
            try {
                Cfg.fixPerms();
            } catch (Throwable e) {
            }
        }

        /**
         * Repaints pageBox and every background slot with the current Ui.pageBg color, skipping
         * null slots; navTo, navToSug and navEnd call it before navigating or settling.
         */
        private final void resetPageBgs() {
            try {
                FrameLayout box = MainActivity.pageBox;
                if (box != null) {
                    box.setBackgroundColor(Ui.pageBg());
                }
                View back0 = MainActivity.bg0;
                if (back0 != null) {
                    back0.setBackgroundColor(Ui.pageBg());
                }
                View back1 = MainActivity.bg1;
                if (back1 != null) {
                    back1.setBackgroundColor(Ui.pageBg());
                }
                View back2 = MainActivity.bg2;
                if (back2 != null) {
                    back2.setBackgroundColor(Ui.pageBg());
                }
                View back3 = MainActivity.bg3;
                if (back3 != null) {
                    back3.setBackgroundColor(Ui.pageBg());
                }
                View back4 = MainActivity.bg4;
                if (back4 != null) {
                    back4.setBackgroundColor(Ui.pageBg());
                }
                View back5 = MainActivity.bg5;
                if (back5 != null) {
                    back5.setBackgroundColor(Ui.pageBg());
                }
                View back6 = MainActivity.bg6;
                if (back6 != null) {
                    back6.setBackgroundColor(Ui.pageBg());
                }
                View back7 = MainActivity.bg7;
                if (back7 != null) {
                    back7.setBackgroundColor(Ui.pageBg());
                }
                View back8 = MainActivity.bg8;
                if (back8 != null) {
                    back8.setBackgroundColor(Ui.pageBg());
                }
                View back9 = MainActivity.bg9;
                if (back9 != null) {
                    back9.setBackgroundColor(Ui.pageBg());
                }
                View back10 = MainActivity.bg10;
                if (back10 != null) {
                    back10.setBackgroundColor(Ui.pageBg());
                }
                View back11 = MainActivity.bg11;
                if (back11 != null) {
                    back11.setBackgroundColor(Ui.pageBg());
                }
                View back12 = MainActivity.bg12;
                if (back12 != null) {
                    back12.setBackgroundColor(Ui.pageBg());
                }
                View back13 = MainActivity.bg13;
                if (back13 != null) {
                    back13.setBackgroundColor(Ui.pageBg());
                }
            } catch (Throwable e) {
            }
        }

        /**
         * Finds the first direct child row that has at least two children and whose label text
         * starts with the given prefix; the label is the row's first child, or the first child of
         * a nested layout. That row gets a marker inserted before its last child and a listener
         * built with 7, the index of pg7 in pgList, and the scan stops. Nested layouts with no
         * children are skipped, and with no match nothing changes.
         */
        public final void addKeepArrow(LinearLayout linearLayout, Context context) {
            try {
                int childCount = linearLayout.getChildCount();
                int i = 0;
                while (i < childCount) {
                    View childAt = linearLayout.getChildAt(i);
                    i++;
                    if (childAt instanceof LinearLayout && ((LinearLayout) childAt).getChildCount() >= 2) {
                        LinearLayout row = (LinearLayout) childAt;
                        View label = row.getChildAt(0);
                        if (label instanceof LinearLayout) {
                            if (((LinearLayout) label).getChildCount() < 1) {
                                continue;
                            }
                            label = ((LinearLayout) label).getChildAt(0);
                        }
                        if (label instanceof TextView) {
                            CharSequence text = ((TextView) label).getText();
                            if (text != null
                                    && StringsKt.startsWith(text.toString(), "\u4e34\u65f6\u5f00\u542f\u5c4f\u5e55\u5e38\u4eae", false)) {
                                TextView t = Ui.t(context, "\u203a", 26.0F, Ui.textSub(), true);
                                t.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                                row.addView(t, row.getChildCount() - 1);
                                row.setOnClickListener(new MA$PH(7));
                                return;
                            }
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Only the layout's last child is considered: when it is a LinearLayout with at least one
         * child, a marker is inserted before that row's last child and the row gets a listener
         * built with from. An empty layout, or a last child of another type, is left unchanged.
         */
        public final void addNavArrow(LinearLayout linearLayout, Context context, int from) {
            int lastIndex;
            try {
                lastIndex = linearLayout.getChildCount() - 1;
                if (lastIndex < 0) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            View childAt = linearLayout.getChildAt(lastIndex);
            if (childAt instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) childAt;
                int rowLast = row.getChildCount() - 1;
                if (rowLast >= 0) {
                    row.addView(Ui.t(context, "\u203a", 26.0F, Ui.textSub(), true), rowLast);
                    row.setOnClickListener(new MA$PG(from));
                }
            }
        }

        /**
         * Runs when a back gesture is cancelled. If a gesture was set up, both page sets animate
         * back to x 0 and full alpha over 400 ms, the scrim fades out, aNext returns to cur so the
         * page does not change, and a cleanup task is posted 700 ms later, after the animations
         * end. Without an active gesture only the log line and tool visibility change.
         */
        public final void animCancel() {
            try {
                logSt("animEnd");
                toolSync(MainActivity.cur);
            } catch (Throwable th) {
                return;
            }
            if (MainActivity.aOn) {
                MainActivity.aOn = false;
                View[] viewArr = MainActivity.aFrom;
                View[] viewArr2 = MainActivity.aTo;
                if (viewArr != null && viewArr2 != null) {
                    fadeTo(viewArr, 0.0F, 1.0F);
                    fadeTo(viewArr2, 0.0F, 1.0F);
                    scrimTo(0.0F);
                    MainActivity.aNext = MainActivity.cur;
                    MA$BC cleanTask = new MA$BC();
                    pendHandler.postDelayed(cleanTask, 700L);
                    MainActivity.aPend = cleanTask;
                }
            }
        }

        /**
         * Settles the state after a cancelled gesture: cur is shown again and both page sets lose
         * their transforms and transition backgrounds.
         */
        public final void animClean() {
            try {
                MainActivity.aOn = false;
                show(MainActivity.cur);
                settleTf(MainActivity.aFrom);
                settleTf(MainActivity.aTo);
                MainActivity.aPend = null;
            } catch (Throwable th) {
            }
        }

        /**
         * Runs when a back gesture is committed. An attached editor is closed instead; with no
         * gesture set up, for example because animStart found no back target, backAnim runs.
         * Otherwise the leaving page animates fully off to x = aW, the target to 0 and the scrim
         * to 0, and a task is posted 700 ms later, while aNext still holds the target chosen in
         * animStart. Any exception also falls back to backAnim.
         */
        public final void animEnd() {
            try {
                if (!posOn()) {
                    if (!MainActivity.aOn) {
                        backAnim();
                        return;
                    }
                    MainActivity.aOn = false;
                    View[] viewArr = MainActivity.aFrom;
                    View[] viewArr2 = MainActivity.aTo;
                    if (viewArr != null && viewArr2 != null) {
                        fadeTo(viewArr, MainActivity.aW, 1.0F);
                        fadeTo(viewArr2, 0.0F, 1.0F);
                        scrimTo(0.0F);
                        MA$BN navEndTask = new MA$BN();
                        pendHandler.postDelayed(navEndTask, 700L);
                        MainActivity.aPend = navEndTask;
                    }
                    return;
                }
                closePosEditor();
            } catch (Throwable th) {
                backAnim();
            }
        }

        public final void animProg(BackEvent backEvent) {
            try {
                animProgF(backEvent.getProgress());
            } catch (Throwable th) {
            }
        }

        /**
         * Follows gesture progress f from 0 to 1: the leaving page moves to aW * f and the scrim
         * alpha becomes (1 - f) * 0.3, so f = 0.5 gives half the width and alpha 0.15. killPend
         * runs on every update, so the 900 ms task posted by animStart cannot settle the pages
         * mid-gesture.
         */
        public final void animProgF(float f) {
            try {
                if (!posOn() && MainActivity.aOn) {
                    killPend();
                    View[] viewArr = MainActivity.aFrom;
                    if (viewArr != null && MainActivity.aTo != null) {
                        setTx(viewArr, MainActivity.aW * f);
                        setAl(viewArr, 1.0F);
                        MainActivity.scrim.setAlpha((1.0F - f) * 0.3F);
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Prepares a predictive back gesture. The current scroll is saved, an earlier transition
         * is settled by navEnd and its task removed, and the back target of cur is looked up; a
         * negative target, as on page 0, leaves aOn false so animEnd later calls backAnim.
         * Otherwise both page sets start at x 0, the target is brought forward, and the scrim and
         * the rounded leaving page are stacked above it. A task posted 900 ms later is cancelled
         * again by the first progress update.
         */
        public final void animStart(BackEvent backEvent) {
            try {
                if (!posOn()) {
                    if (MainActivity.sSv != null) {
                        saveScroll(MainActivity.cur);
                    }
                    navEnd();
                    killPend();
                    MainActivity.aOn = false;
                    int i = MainActivity.cur;
                    int backTarget = backTarget(i);
                    if (backTarget >= 0) {
                        View[] viewsOf = viewsOf(i);
                        View[] viewsOf2 = viewsOf(backTarget);
                        MainActivity.aFrom = viewsOf;
                        MainActivity.aTo = viewsOf2;
                        MainActivity.aNext = backTarget;
                        logSt("animStart");
                        Context context = Cfg.ctx;
                        // The width comes from Cfg.ctx; if that context is null the call throws
                        // and the catch skips the rest of the gesture setup, leaving aOn false.
                        MainActivity.aW = context.getResources().getDisplayMetrics().widthPixels * 1.0F;
                        setVs(viewsOf2, View.VISIBLE);
                        setTx(viewsOf2, 0.0F);
                        setAl(viewsOf2, 1.0F);
                        setTx(viewsOf, 0.0F);
                        setAl(viewsOf, 1.0F);
                        frontTo(viewsOf2);
                        scrimAt(viewsOf);
                        roundTo(viewsOf, true);
                        MainActivity.aOn = true;
                        MA$BN navEndTask = new MA$BN();
                        pendHandler.postDelayed(navEndTask, 900L);
                        MainActivity.aPend = navEndTask;
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Animates every non-null view to the given translation, alpha and uniform scale over 400
         * ms along a (0.4, 0, 0.2, 1) cubic path curve; each view gets its own end-action
         * instance.
         */
        public final void animTo(View[] viewArr, float f, float f2, float f3) {
            for (View view : viewArr) {
                if (view != null) {
                    ViewPropertyAnimator animator = view.animate().translationX(f).alpha(f2).scaleX(f3).scaleY(f3)
                            .setDuration(400L).setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F));
                    animator.withEndAction(new MA$BN());
                    animator.start();
                }
            }
        }

        /**
         * Maps sugFrom to a preference key and a page title: 0 gives calrira_bubble_apps, 1 gives
         * calrira_nohu_apps and any other value calrira_sug_info_apps. The title is set when its
         * view exists, and the app list is rebuilt only when both the live activity and the list
         * card exist.
         */
        public final void applySugPage() {
            try {
                int i = MainActivity.sugFrom;
                String str = i != 0 ? i != 1 ? "calrira_sug_info_apps" : "calrira_nohu_apps" : "calrira_bubble_apps";
                String str2 = i != 0
                        ? i != 1 ? "\u4fe1\u606f\u6c14\u6ce1" : "\u5c4f\u853d\u60ac\u6d6e\u901a\u77e5"
                        : "\u6d88\u606f\u6c14\u6ce1";
                TextView textView = MainActivity.pgSugTitle;
                if (textView != null) {
                    textView.setText(str2);
                }
                MainActivity mainActivity = MainActivity.inst;
                LinearLayout linearLayout = MainActivity.sugAppCard;
                if (linearLayout != null && mainActivity != null) {
                    AppPick.Companion.buildList(mainActivity, linearLayout, str, MainActivity.sugSearch, null);
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Handles one back step. A popup reported by CouiShell consumes it, and if that check
         * throws the step still goes ahead; with the editor attached, the editor closes instead of
         * the page changing.
         */
        public final void backAnim() {
            try {
                if (CouiShell.popupBlocksPageBack()) {
                    return;
                }
            } catch (Throwable th) {
            }
            try {
                if (!posOn()) {
                    // cur differing from aNext means a slide is still running, so navEnd settles
                    // it first. The target is then computed from aNext, the page being reached:
                    // back during a slide to page 3 goes to page 2, and a negative target finishes
                    // the live activity.
                    if (MainActivity.cur != MainActivity.aNext) {
                        navEnd();
                    }
                    logSt("backAnim");
                    int backTarget = backTarget(MainActivity.aNext);
                    if (backTarget < 0) {
                        SLog.i("finish");
                        Activity inst = MainActivity.inst;
                        if (inst == null) {
                            SLog.i("finish-skip inst=null");
                        } else {
                            inst.finish();
                            SLog.i("finish-called");
                        }
                    } else {
                        backTo(backTarget);
                    }
                } else {
                    closePosEditor();
                }
            } catch (Throwable th2) {
            }
        }

        // Page to return to when going back, or -1 to leave the activity
        public final int backTarget(int i) {
            // Traced cases: 0, 5 and 14 return -1; 15 returns 1; 3 and 7 return 2; 6 returns 12; 9
            // returns 8. Any other index returns 14 while cur is 8; otherwise 1, 2, 4, 8 and 10 to
            // 13 return 14, and every remaining index, including negative ones, returns -1.
            if (i != 0 && i != 5 && i != 14) {
                if (i == 15) {
                    return 1;
                }
                if (i == 3) {
                    return 2;
                }
                if (i == 7) {
                    return 2;
                }
                if (i == 6) {
                    return 12;
                }
                if (i == 9) {
                    return 8;
                }
                if (MainActivity.cur == 8) {
                    return 14;
                }
                if (i != 1 && i != 2 && i != 4) {
                    if (i == 8) {
                        return 14;
                    }
                    switch (i) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            break;
                        default:
                            return -1;
                    }
                }
                return 14;
            }
            return -1;
        }

        /**
         * Backward slide: the leaving page moves off to the right and uncovers page i underneath.
         */
        public final void backTo(int i) {
            slide(i, false);
        }

        /**
         * Builds sAic with two rows of the standard row layout: the first navigates through
         * NavPage2ClickListener, the second gets its click behavior from Ui.navRow2 with 2. sAic
         * is assigned before the rows are built.
         */
        public final void buildAicMsgCard(Context context) {
            try {
                LinearLayout card = Ui.card(context);
                MainActivity.sAic = card;
                TextView aicLabel = Ui.t(context, "Aicy\u5efa\u8bae", 18.0F, Ui.textMain(), true);
                LinearLayout aicRow = new LinearLayout(context);
                aicRow.setOrientation(0);
                aicRow.setGravity(16);
                aicRow.setPadding(Ui.dp(context, 20), Ui.dp(context, 13), Ui.dp(context, 20), Ui.dp(context, 13));
                aicLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                aicRow.addView(aicLabel);
                aicRow.addView(Ui.t(context, "\u203a", 28.0F, Ui.textSub(), true));
                Ui.ripple(aicRow);
                aicRow.setOnClickListener(new NavPage2ClickListener());
                card.addView(aicRow);
                TextView msgLabel = Ui.t(context, "\u6d88\u606f\u63d0\u9192", 18.0F, Ui.textMain(), true);
                LinearLayout msgRow = new LinearLayout(context);
                msgRow.setOrientation(0);
                msgRow.setGravity(16);
                msgRow.setPadding(Ui.dp(context, 20), Ui.dp(context, 13), Ui.dp(context, 20), Ui.dp(context, 13));
                msgLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                msgRow.addView(msgLabel);
                msgRow.addView(Ui.t(context, "\u203a", 28.0F, Ui.textSub(), true));
                Ui.ripple(msgRow);
                Ui.navRow2(msgRow, 2);
                card.addView(msgRow);
            } catch (Throwable th) {
            }
        }

        /**
         * Appends two cards to the given layout: a pick row whose clicks go to
         * DiagOverlayClickListener, and a setting row for the calrira_hide_icon key.
         */
        public final void buildDiagCard(Context context, LinearLayout linearLayout) {
            LinearLayout card = Ui.card(context);
            linearLayout.addView(card);
            card.addView(mkPick(context, "\u8bca\u65ad",
                    "\u8fd0\u884c\u72b6\u6001 / \u65e5\u5fd7 / \u81ea\u68c0", "", new DiagOverlayClickListener()));
            LinearLayout card2 = Ui.card(context);
            linearLayout.addView(card2);
            Ui.row(card2, "calrira_hide_icon",
                    "\u9690\u85cf\u684c\u9762\u56fe\u6807|\u684c\u9762\u4e0d\u518d\u663e\u793a\u672c\u6a21\u5757\u56fe\u6807\uff0cLSPosed \u91cc\u7684\u300c\u6253\u5f00\u300d\u7167\u5e38\u53ef\u7528");
        }

        public final void buildLog() {
            LinearLayout access = MainActivity.logCard;
            if (access != null) {
                // The card is cleared first, so repeated calls rebuild the rows instead of
                // stacking copies.
                access.removeAllViews();
                Context context = access.getContext();
                if (context != null) {
                    // 0 = verbose, 1 = normal, 2 = off
                    int i;
                    // calrira_dbg equal to 1 takes precedence over calrira_log_quiet: dbg 1 gives
                    // level 0 whatever quiet holds, dbg 0 with quiet 1 gives 2, and every other
                    // combination gives 1.
                    if (Cfg.getInt("calrira_dbg", 0) != 1) {
                        if (Cfg.getInt("calrira_log_quiet", 0) == 1) {
                            i = 2;
                        } else {
                            i = 1;
                        }
                    } else {
                        i = 0;
                    }
                    // Only the row whose level matches gets the mark text; each row's listener
                    // carries its own level 0, 1 or 2.
                    access.addView(mkPick(context, "\u65e5\u5fd7\uff1a\u8be6\u7ec6",
                            "\u8bb0\u5f55\u5168\u90e8\u8fc7\u7a0b\u65e5\u5fd7\uff08\u8c03\u8bd5\u7528\uff09",
                            i == 0 ? "\u2713" : "", new MA$LG(0)));
                    access.addView(mkPick(context, "\u65e5\u5fd7\uff1a\u5e38\u89c4",
                            "\u9ed8\u8ba4\uff0c\u8bb0\u5e38\u89c4\u4fe1\u606f", i == 1 ? "\u2713" : "", new MA$LG(1)));
                    access.addView(mkPick(context, "\u65e5\u5fd7\uff1a\u5173\u95ed",
                            "\u4e0d\u8bb0\u5f55\u4efb\u4f55\u65e5\u5fd7", i == 2 ? "\u2713" : "", new MA$LG(2)));
                }
            }
        }

        /**
         * Rebuilds the music picker inside sQ: sQ loses its card background, dividers and side
         * margins and becomes a plain container, the custom-package row comes first in its own
         * card, and scanned apps are split between a built-in card and a custom card. Nothing
         * happens while sQ is null.
         */
        public final void buildMusic() {
            LinearLayout access;
            try {
                access = MainActivity.sQ;
                if (access == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            access.removeAllViews();
            access.setBackground(null);
            access.setShowDividers(0);
            // The cast relies on sQ having margin params from movePage; left, right and bottom
            // margins are cleared and the top margin is kept.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) access.getLayoutParams();
            marginLayoutParams.setMargins(0, marginLayoutParams.topMargin, 0, 0);
            access.setLayoutParams(marginLayoutParams);
            Context context = access.getContext();
            LinearLayout card = Ui.card(context);
            ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            marginLayoutParams2.setMargins(Ui.dp(context, 18), 0, Ui.dp(context, 18), 0);
            card.setLayoutParams(marginLayoutParams2);
            LinearLayout customCard = Ui.card(context);
            LinearLayout mkMusRow = mkMusRow(context, "\u81ea\u5b9a\u4e49\u5305\u540d",
                    "\u9009\u62e9\u5e94\u7528\u6dfb\u52a0 \u00b7 \u957f\u6309\u6b64\u884c\u6062\u590d\u5185\u7f6e\u5e94\u7528",
                    false);
            Dialog clickDialog = null;
            mkMusRow.setOnClickListener(new MA$MC(clickDialog));
            Dialog longClickDialog = null;
            mkMusRow.setOnLongClickListener(new MA$MR(longClickDialog));
            customCard.addView(mkMusRow);
            access.addView(customCard);
            // Each scanned entry has the form package|label; for "a.b|Music" the separator is at
            // index 3, giving package "a.b" and label "Music".
            String[] scanMusic = scanMusic();
            String custom = "";
            String selected = Cfg.getStr("calrira_music_pkg", "");
            String customStr = Cfg.getStr("calrira_music_custom", "");
            if (customStr != null) {
                custom = customStr;
            }
            LinearLayout customAppsCard = Ui.card(context);
            if (scanMusic != null) {
                int length = scanMusic.length;
                for (int i = 0; i < length; i++) {
                    String entry = scanMusic[i];
                    if (entry == null) {
                        continue;
                    }
                    int sep = StringsKt.indexOf(entry, "|", 0, false);
                    // A separator at index 0 or no separator at all (sep <= 0) skips the entry, so
                    // every row has a non-empty package. A row is marked selected when its package
                    // equals calrira_music_pkg, and goes to the custom card when its package
                    // occurs anywhere inside the calrira_music_custom string, a plain substring
                    // test.
                    if (sep > 0) {
                        String pkg = entry.substring(0, sep);
                        LinearLayout row = mkMusRow(context, entry.substring(sep + 1), pkg, pkg.equals(selected));
                        boolean isCustom = StringsKt.contains(custom, pkg, false);
                        row.setOnClickListener(new MA$P(pkg));
                        row.setOnLongClickListener(new MA$MQ(pkg));
                        if (!isCustom) {
                            card.addView(row);
                        } else {
                            customAppsCard.addView(row);
                        }
                    }
                }
            }
            // Empty cards are not added; the built-in card is inserted at index 0, above the
            // custom-package row, and the custom card goes last.
            if (card.getChildCount() > 0) {
                access.addView(card, 0);
            }
            if (customAppsCard.getChildCount() > 0) {
                access.addView(customAppsCard);
            }
        }

        /**
         * Closes the editor in a fixed order: retPage is recorded while posEditWanted is still
         * set, the back callback and overlay are removed, the flags are cleared, and any forced
         * orientation is released last.
         */
        public final void closePosEditor() {
            try {
                if (MainActivity.posEditWanted) {
                    MainActivity.retPage = MainActivity.cur;
                }
            } catch (Throwable th) {
            }
            try {
                unregPosBack(null);
            } catch (Throwable th2) {
            }
            detachPosOverlay();
            MainActivity.posEditWanted = false;
            MainActivity.posPage = -1;
            restoreOrientation();
        }

        /**
         * Removes the overlay from whatever parent holds it, clears the three editor view
         * references and unregisters the editor back callback; with no overlay it still clears the
         * fields and the callback.
         */
        public final void detachPosOverlay() {
            FrameLayout frameLayout;
            try {
                frameLayout = MainActivity.posOverlay;
            } catch (Throwable th) {
                return;
            }
            if (frameLayout != null) {
                ViewParent parent = frameLayout.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(frameLayout);
                }
            }
            MainActivity.posOverlay = null;
            MainActivity.posHost = null;
            MainActivity.posBubble = null;
            try {
                unregPosBack(null);
            } catch (Throwable th) {
            }
        }

        /**
         * Appends one line to desk.log in the app's external files directory, opening the file in
         * append mode on every call; try-with-resources closes the writer. Without Cfg.ctx,
         * without an external directory, or on any write error, the message is dropped.
         */
        public final void dlog(String str) {
            Context context;
            try {
                context = Cfg.ctx;
                if (context == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                try {
                    try (Writer fileWriter = new FileWriter(new File(externalFilesDir, "desk.log"), true)) {
                        fileWriter.write(str);
                        fileWriter.write("\n");
                    }
                } catch (Throwable th) {
                }
            }
        }

        /**
         * Builds the pins page content at most once; a failed build is logged and pinsBuilt stays
         * false, so the next visit to page 9 tries again. Does nothing before onCreate has created
         * pgPins.
         */
        public final void ensurePins() {
            if (MainActivity.pinsBuilt || MainActivity.pgPins == null) {
                return;
            }
            try {
                Pins.Companion.build();
                MainActivity.pinsBuilt = true;
            } catch (Throwable th) {
                SLog.e("ensurePins build", th);
            }
        }

        /**
         * Starts the home screen with FLAG_ACTIVITY_NEW_TASK (268435456), then finishes the live
         * activity and removes its task even when starting home failed.
         */
        public final void exitToHome() {
            try {
                Activity access = MainActivity.inst;
                if (access != null) {
                    try {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(268435456);
                        access.startActivity(intent);
                    } catch (Throwable th) {
                    }
                    access.finishAndRemoveTask();
                }
            } catch (Throwable th2) {
            }
        }

        /**
         * Like animTo but leaves scale alone and uses the default interpolator; the 400 ms
         * duration matches the other transition animations.
         */
        public final void fadeTo(View[] viewArr, float f, float f2) {
            for (View view : viewArr) {
                if (view != null) {
                    view.animate().translationX(f).alpha(f2).setDuration(400L).start();
                }
            }
        }

        /**
         * Finishes the live activity and removes its task; does nothing when no instance is
         * registered.
         */
        public final void finishNow() {
            Activity access;
            try {
                access = MainActivity.inst;
                if (access == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            access.finishAndRemoveTask();
        }

        /**
         * Brings each view to the front in array order, so the last one ends on top; for a viewsOf
         * array the scroll view lands above its background.
         */
        public final void frontTo(View[] viewArr) {
            int length;
            int i;
            try {
                length = viewArr.length;
                i = 0;
            } catch (Throwable th) {
                return;
            }
            for (; i < length; i++) {
                View view = viewArr[i];
                if (view != null) {
                    view.bringToFront();
                }
            }
        }

        /**
         * Copies the current background fields into bgList so index i matches page i; it has to
         * run after onCreate created those views, because later field changes do not reach the
         * array.
         */
        public final void initBgs() {
            try {
                MainActivity.bgList = new View[]{MainActivity.bg0, MainActivity.bg1, MainActivity.bg2, MainActivity.bg3,
                        MainActivity.bg4, MainActivity.bg5, MainActivity.bg6, MainActivity.bg7, MainActivity.bg8,
                        MainActivity.bg9, MainActivity.bg10, MainActivity.bg11, MainActivity.bg12, MainActivity.bg13};
            } catch (Throwable th) {
            }
        }

        public final void initPages() {
            try {
                // Index i holds page i's layout: 0 pg0, 3 pg3, 5 pageLog, 6 pageSug, 7 pg7, 9
                // pgPins; the 14 slots fix the range viewsOf accepts at 0 to 13.
                MainActivity.pgList = new View[]{MainActivity.pg0, null, null, MainActivity.pg3, null,
                        MainActivity.pageLog, MainActivity.pageSug, MainActivity.pg7, null, MainActivity.pgPins, null,
                        null, null, null};
            } catch (Throwable th) {
            }
        }

        /**
         * The field is cleared before the runnable is removed, so after this call navEnd sees no
         * pending transition.
         */
        public final void killPend() {
            Runnable access = MainActivity.aPend;
            if (access != null) {
                MainActivity.aPend = null;
                pendHandler.removeCallbacks(access);
            }
        }

        /**
         * pend is logged as 1 while a transition task is pending and 0 otherwise.
         */
        public final void logSt(String str) {
            SLog.i(str + " cur=" + MainActivity.cur + " next=" + MainActivity.aNext + " pend="
                    + (MainActivity.aPend == null ? 0 : 1));
        }

        /**
         * Header back arrow used by the sub-pages; its click runs BackAnimClickListener.
         */
        public final TextView mkArrow(Context context) {
            TextView t = Ui.t(context, "\u2190", 20.0F, Ui.textMain(), false);
            Ui.pad(t, 18, 0, 0, 0);
            t.setOnClickListener(new BackAnimClickListener());
            return t;
        }

        /**
         * Builds a card with a labelled Switch bound to key. The context must be a MainActivity,
         * because it is cast for the change listener; tapping anywhere on the row toggles the
         * switch, which then fires that same listener.
         */
        public final LinearLayout mkMaster(Context context, String key, String title) {
            LinearLayout card = Ui.card(context);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(0);
            row.setGravity(16);
            row.setPadding(Ui.dp(context, 20), Ui.dp(context, 14), Ui.dp(context, 20), Ui.dp(context, 14));
            TextView label = Ui.t(context, title, 17.0F, Ui.textMain(), true);
            label.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
            row.addView(label);
            Switch sw = new Switch(context);
            sw.setChecked(Cfg.masterChecked(key));
            sw.setOnCheckedChangeListener(new CheckChangeListener((MainActivity) context, key));
            sw.setThumbTintList(Ui.csl(-13335809, -1));
            sw.setTrackTintList(Ui.csl(1026851583, -1447445));
            LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(-2, -2);
            switchParams.setMargins(Ui.dp(context, 12), 0, 0, 0);
            sw.setLayoutParams(switchParams);
            row.addView(sw);
            row.setOnClickListener(v -> sw.toggle());
            card.addView(row);
            return card;
        }

        /**
         * Row for one music app: a title above a smaller subtitle; a checked row draws its title
         * in the same color as the trailing mark and adds that mark.
         */
        public final LinearLayout mkMusRow(Context context, String title, String sub, boolean checked) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(0);
            row.setGravity(16);
            row.setPadding(Ui.dp(context, 20), Ui.dp(context, 14), Ui.dp(context, 20), Ui.dp(context, 14));
            Ui.ripple(row);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(1);
            texts.addView(Ui.t(context, title, 16.0F, !checked ? Ui.textMain() : -13335809, false));
            TextView subView = Ui.t(context, sub, 13.0F, Ui.textSub(), false);
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(-2, -2);
            subParams.setMargins(0, Ui.dp(context, 3), 0, 0);
            subView.setLayoutParams(subParams);
            texts.addView(subView);
            texts.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
            row.addView(texts);
            if (checked) {
                TextView mark = Ui.t(context, "\u2713", 18.0F, -13335809, false);
                Ui.pad(mark, 18, 0, 0, 0);
                row.addView(mark);
            }
            return row;
        }

        /**
         * Appends a navigation row to layout. Text containing '|' is split at the first one into a
         * two-line label, so "A|B" gives title A and subtitle B; otherwise a single bold label is
         * used. If any step throws, the row is not added.
         */
        public final void mkNavRow(LinearLayout layout, String text) {
            try {
                Context context = layout.getContext();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(0);
                row.setGravity(16);
                row.setPadding(Ui.dp(context, 20), Ui.dp(context, 14), Ui.dp(context, 20), Ui.dp(context, 14));
                Ui.ripple(row);
                int sep = StringsKt.indexOf(text, '|', 0, false);
                View label;
                if (sep >= 0) {
                    label = Ui.two(context, text.substring(0, sep), text.substring(sep + 1));
                } else {
                    label = Ui.t(context, text, 17.0F, Ui.textMain(), true);
                }
                label.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                row.addView(label);
                View spacer = new View(context);
                spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1));
                row.addView(spacer);
                layout.addView(row);
            } catch (Throwable th) {
            }
        }

        /**
         * Builds a selectable row: title and subtitle stacked in a weight-1 column, then, only
         * when the check text is non-empty, a trailing mark; the whole row receives the click
         * listener.
         */
        public final LinearLayout mkPick(Context context, String str, String str2, String str3, View.OnClickListener onClickListener) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(0);
            linearLayout.setGravity(16);
            linearLayout.setPadding(Ui.dp(context, 20), Ui.dp(context, 14), Ui.dp(context, 20), Ui.dp(context, 14));
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(1);
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayout2.addView(Ui.t(context, str, 16.0f, Ui.textMain(), false));
            TextView t = Ui.t(context, str2, 13.0f, Ui.textSub(), false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.setMargins(0, Ui.dp(context, 3), 0, 0);
            t.setLayoutParams(layoutParams);
            linearLayout2.addView(t);
            linearLayout.addView(linearLayout2);
            if (str3.length() > 0) {
                TextView t2 = Ui.t(context, str3, 18.0f, -13335809, false);
                Ui.pad(t2, 18, 0, 0, 0);
                linearLayout.addView(t2);
            }
            Ui.ripple(linearLayout);
            linearLayout.setOnClickListener(onClickListener);
            return linearLayout;
        }

        /**
         * Editor button: type 1 gets one background color and any other type another, and the
         * click listener is built with the type; openPosEditor creates buttons with types 1, 2, 3
         * and 4.
         */
        public final TextView mkPosBtn(Context context, String str, int i) {
            TextView t = Ui.t(context, str, 15.0f, -1, false);
            t.setGravity(17);
            Ui.pad(t, 20, 10, 20, 10);
            t.setBackground(Ui.bg(i == 1 ? -13335809 : 872415231, Ui.dp(context, 22)));
            t.setElevation(Ui.dp(context, 4));
            t.setOnClickListener(new MA$PB(i));
            return t;
        }

        /**
         * Moves view into viewGroup, keeping the margins of its old MarginLayoutParams (all 0
         * otherwise). The view is first detached from any old parent, since addView rejects a
         * child that still has one. A FrameLayout target gets FrameLayout params and any other
         * group LinearLayout params, both match-parent wide and wrap-content tall.
         */
        public final void movePage(ViewGroup viewGroup, View view) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int leftMargin;
            int topMargin;
            int rightMargin;
            int bottomMargin;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                leftMargin = marginLayoutParams.leftMargin;
                topMargin = marginLayoutParams.topMargin;
                rightMargin = marginLayoutParams.rightMargin;
                bottomMargin = marginLayoutParams.bottomMargin;
            } else {
                leftMargin = 0;
                bottomMargin = 0;
                topMargin = 0;
                rightMargin = 0;
            }
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            if (!(viewGroup instanceof FrameLayout)) {
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams3.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                viewGroup.addView(view, layoutParams3);
                return;
            }
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
            layoutParams2.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            viewGroup.addView(view, layoutParams2);
        }

        /**
         * Settles a finished or interrupted transition: backgrounds are repainted, cur's scroll is
         * saved, and when a task was pending it is dropped, aNext is shown and both page sets get
         * their resting transforms and plain backgrounds back. With nothing pending only the
         * repaint, the scroll save and the log line happen.
         */
        public final void navEnd() {
            try {
                resetPageBgs();
            } catch (Throwable th) {
            }
            try {
                if (MainActivity.sSv != null) {
                    saveScroll(MainActivity.cur);
                }
            } catch (Throwable th) {
                return;
            }
            logSt("navEnd");
            if (MainActivity.aPend != null) {
                MainActivity.aPend = null;
                show(MainActivity.aNext);
                settleTf(MainActivity.aFrom);
                settleTf(MainActivity.aTo);
            }
        }

        /**
         * Routes a page request: CouiShell sub pages open through CouiShell, pages CouiShell owns
         * are shown at once without animation, and all other pages slide in forward.
         */
        public final void navTo(int page) {
            try {
                resetPageBgs();
            } catch (Throwable th) {
            }
            if (CouiShell.isSubPage(page)) {
                CouiShell.openSubPage(page);
                return;
            }
            if (CouiShell.ownsPage(page)) {
                show(page);
                return;
            }
            slide(page, true);
        }

        /**
         * sugFrom is set before navigating so applySugPage reads the new value. From 2 goes to
         * page 12; any other value goes to page 6 and then fills that page's title and app list
         * while it slides in.
         */
        public final void navToSug(int from) {
            try {
                resetPageBgs();
            } catch (Throwable th) {
            }
            try {
                MainActivity.sugFrom = from;
            } catch (Throwable th) {
                return;
            }
            if (from != 2) {
                navTo(6);
                applySugPage();
                return;
            }
            navTo(12);
        }

        /**
         * Opening page for onCreate: navReq when it is 0 or more, otherwise 14, so a launch
         * without calrira_nav opens page 14.
         */
        public final int openPage() {
            try {
                int request = MainActivity.navReq;
                return request < 0 ? 14 : request;
            } catch (Throwable th) {
                return 0;
            }
        }

        /**
         * Opens the position editor over the top PageActivity window when it has a ViewGroup
         * decor, otherwise over pageBox, and returns when neither exists. An existing overlay is
         * removed first so only one is attached, the flags are set, a clickable full-size overlay
         * is added to absorb touches meant for the page underneath, and the editor back callback
         * is registered on PageActivity.top or inst.
         */
        public final void openPosEditor() {
            Activity access = PageActivity.top;
            ViewGroup viewGroup3;
            try {
                if (access != null) {
                    Window window = access.getWindow();
                    viewGroup3 = null;
                    View decorView;
                    if (window != null) {
                        decorView = window.getDecorView();
                    } else {
                        decorView = null;
                    }
                    if (decorView instanceof ViewGroup) {
                        viewGroup3 = (ViewGroup) decorView;
                    }
                    if (viewGroup3 == null) {
                        viewGroup3 = MainActivity.pageBox;
                    }
                } else {
                    viewGroup3 = MainActivity.pageBox;
                }
                if (viewGroup3 == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            detachPosOverlay();
            MainActivity.posEditWanted = true;
            MainActivity.posPage = MainActivity.cur;
            MainActivity.posHost = viewGroup3;
            SLog.i("Pos: open editor pageBoxH=" + viewGroup3.getHeight() + " top=" + (access != null));
            Context context = viewGroup3.getContext();
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setBackgroundColor(-15461094);
            frameLayout.setClickable(true);
            viewGroup3.addView(frameLayout, new FrameLayout.LayoutParams(-1, -1));
            MainActivity.posOverlay = frameLayout;
            try {
                regPosBack(access == null ? MainActivity.inst : access);
            } catch (Throwable th) {
            }
            TextView textView = new TextView(context);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(1);
            gradientDrawable.setColor(-854273);
            gradientDrawable.setStroke(Ui.dp(context, 2), -13335809);
            textView.setBackground(gradientDrawable);
            textView.setElevation(Ui.dp(context, 10));
            textView.setText("\u25cf");
            textView.setTextColor(-13335809);
            textView.setTextSize(18.0f);
            textView.setGravity(17);
            // Saved coordinates are screen positions; subtracting the overlay's on-screen origin
            // turns them into margins inside the overlay, so saved 300,1500 with the overlay at
            // 0,80 gives margins 300,1420. posInit leaves -1,-1 here when nothing parses, which
            // selects the default below.
            int[] iArr = {-1, -1};
            posInit(iArr);
            int[] iArr2 = new int[2];
            frameLayout.getLocationOnScreen(iArr2);
            int savedX = iArr[0];
            int savedY;
            int i;
            int i2;
            if (savedX >= 0 && (savedY = iArr[1]) >= 0) {
                i = savedX - iArr2[0];
                i2 = savedY - iArr2[1];
            } else {
                // No saved position: start near the bottom left of the screen
                int[] screen = BubPos.Companion.screen(context);
                // Default position: x is Ui.dp(12) from the screen's left edge and y is Ui.dp(142)
                // above the screen height that BubPos reports, both converted to overlay
                // coordinates.
                i = Ui.dp(context, 12) - iArr2[0];
                int i3 = screen[1] - Ui.dp(context, 142);
                SLog.i("Pos: default screen=" + screen[0] + "x" + screen[1] + " overlayOrg=" + iArr2[0] + ","
                        + iArr2[1] + " boxH=" + viewGroup3.getHeight());
                i2 = i3 - iArr2[1];
            }
            // Negative margins are clamped to 0, so the marker never starts left of or above the
            // overlay.
            if (i < 0) {
                i = 0;
            }
            if (i2 < 0) {
                i2 = 0;
            }
            BubPos.Companion bubPos = BubPos.Companion;
            String raw = bubPos.raw(context);
            SLog.i("Pos: editor init " + i + "," + i2 + " saved=" + raw + " overlayOrg=" + iArr2[0] + "," + iArr2[1]
                    + " boxH=" + viewGroup3.getHeight());
            // The marker is a square of Ui.dp(46) whose margins hold its position; PosDrag handles
            // its touches, and savePos later reads these margins.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Ui.dp(context, 46), Ui.dp(context, 46));
            layoutParams.leftMargin = i;
            layoutParams.topMargin = i2;
            textView.setOnTouchListener(new PosDrag());
            frameLayout.addView(textView, layoutParams);
            MainActivity.posBubble = textView;
            textView.postDelayed(new MainActivity$Companion$openPosEditor$1(textView), 300L);
            // Title showing the current orientation, centered at the top (gravity 49 is
            // TOP|CENTER_HORIZONTAL).
            TextView textView2 = Ui.t(context,
                    "\u6c14\u6ce1\u4f4d\u7f6e \u00b7 "
                    .concat(bubPos.land(context) ? "\u6a2a\u5c4f" : "\u7ad6\u5c4f"), 22.0F, -1, true);
            textView2.setGravity(17);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
            layoutParams2.gravity = 49;
            layoutParams2.topMargin = Ui.dp(context, 108);
            frameLayout.addView(textView2, layoutParams2);
            // Three buttons share the top row: type 3 at TOP|LEFT (51), type 2 centered (49) and
            // type 1 at TOP|RIGHT (53); the type 4 button sits at BOTTOM|CENTER_HORIZONTAL (81)
            // with a label chosen by BubPos.land.
            TextView mkPosBtn = mkPosBtn(context, "\u53d6\u6d88", 3);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-2, -2);
            layoutParams3.gravity = 51;
            layoutParams3.topMargin = Ui.dp(context, 36);
            layoutParams3.leftMargin = Ui.dp(context, 24);
            frameLayout.addView(mkPosBtn, layoutParams3);
            TextView mkPosBtn2 = mkPosBtn(context, "\u91cd\u7f6e", 2);
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(-2, -2);
            layoutParams4.gravity = 49;
            layoutParams4.topMargin = Ui.dp(context, 36);
            Ui.dp(context, 24);
            frameLayout.addView(mkPosBtn2, layoutParams4);
            TextView mkPosBtn3 = mkPosBtn(context, "\u4fdd\u5b58", 1);
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(-2, -2);
            layoutParams5.gravity = 53;
            layoutParams5.topMargin = Ui.dp(context, 36);
            layoutParams5.rightMargin = Ui.dp(context, 24);
            frameLayout.addView(mkPosBtn3, layoutParams5);
            TextView mkPosBtn4 = mkPosBtn(context,
                    bubPos.land(context) ? "\u5207\u5230\u7ad6\u5c4f\u7f16\u8f91"
                    : "\u5207\u5230\u6a2a\u5c4f\u7f16\u8f91", 4);
            FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(-2, -2);
            layoutParams6.gravity = 81;
            layoutParams6.bottomMargin = Ui.dp(context, 36);
            frameLayout.addView(mkPosBtn4, layoutParams6);
        }

        /**
         * Makes exactly one page's scroll view and background visible and hides the rest; the
         * PinUI rail view is shown only on page 9 and brought to the front of its parent. An index
         * outside the arrays hides every page view.
         */
        public final void pageShow(int i) {
            View access;
            try {
                access = PinUI.railView;
            } catch (Throwable th) {
                return;
            }
            if (access != null) {
                access.setVisibility(i == 9 ? View.VISIBLE : View.GONE);
                ViewParent parent = access.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).bringChildToFront(access);
                }
            }
            ScrollView[] scrollViewArr = MainActivity.pgSv;
            if (scrollViewArr != null) {
                int length = scrollViewArr.length;
                for (int i2 = 0; i2 < length; i2++) {
                    ScrollView scrollView = scrollViewArr[i2];
                    if (scrollView != null) {
                        scrollView.setVisibility(i2 == i ? View.VISIBLE : View.GONE);
                    }
                }
            }
            View[] viewArr = MainActivity.bgList;
            if (viewArr != null) {
                int length2 = viewArr.length;
                for (int i3 = 0; i3 < length2; i3++) {
                    View view = viewArr[i3];
                    if (view != null) {
                        view.setVisibility(i3 == i ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }

        /**
         * Pads the page layout and sets the top margin of its second child to Ui.dp(24) when that
         * child has LinearLayout params; a page with fewer than two children is only padded.
         */
        public final void polishPage(LinearLayout linearLayout) {
            try {
                Ui.pad(linearLayout, 0, 10, 0, 24);
                View childAt = linearLayout.getChildAt(1);
                if (childAt != null) {
                    ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                    if (layoutParams != null) {
                        Context context = linearLayout.getContext();
                        int dp = Ui.dp(context, 24);
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).topMargin = dp;
                            childAt.setLayoutParams(layoutParams);
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Every non-null pgList entry that initPages stores is a LinearLayout, so the cast holds.
         */
        public final void polishPages() {
            View[] pages;
            try {
                pages = MainActivity.pgList;
                if (pages == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            for (View view : pages) {
                if (view != null) {
                    polishPage((LinearLayout) view);
                }
            }
        }

        /**
         * Copies a parsed saved position into out only when BubPos.parse returns one; otherwise
         * out keeps what the caller put in, -1,-1 in openPosEditor.
         */
        public final void posInit(int[] iArr) {
            try {
                BubPos.Companion bubPos = BubPos.Companion;
                int[] parse = bubPos.parse(bubPos.raw(Cfg.ctx));
                if (parse != null) {
                    iArr[0] = parse[0];
                    iArr[1] = parse[1];
                }
            } catch (Throwable th) {
            }
        }

        /**
         * True only when the overlay is a direct child of pageBox; an overlay hosted in a
         * PageActivity window counts as closed here, so MainActivity's back handling navigates
         * pages instead of closing it.
         */
        public final boolean posOn() {
            boolean on = false;
            FrameLayout access;
            try {
                access = MainActivity.posOverlay;
                if (access == null) {
                    return on;
                }
            } catch (Throwable th) {
                return on;
            }
            FrameLayout box = MainActivity.pageBox;
            if (box != null && access.getParent() == box) {
                on = true;
            }
            return on;
        }

        /**
         * Posts MA$RS for page i on sSv 1500 ms later; does nothing while sSv is null.
         */
        public final void postScroll(int i) {
            ScrollView access;
            try {
                access = MainActivity.sSv;
                if (access == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            access.postDelayed(new MA$RS(i), 1500L);
        }

        /**
         * Creates the internal files directory and the external cfg directory and makes both
         * readable and writable by everyone, starts Cfg.fixPerms on a daemon thread so it cannot
         * keep the process alive, makes sure the system log file exists with the same permissions,
         * then calls Cfg.fixPerms again on this thread and runs LegacyPurge.
         */
        public final void prepDirs() {
            File file3;
            try {
                File file = new File("/data/data/" + BuildConfig.APPLICATION_ID + "/files");
                file.mkdirs();
                File file2 = new File("/storage/emulated/0/Android/data/" + BuildConfig.APPLICATION_ID + "/files/cfg");
                file2.mkdirs();
                file.setReadable(true, false);
                file.setWritable(true, false);
                file2.setReadable(true, false);
                file2.setWritable(true, false);
                try {
                    Thread thread = new Thread(() -> fixPermsTask(), "Calrira-FixPerms");
                    thread.setDaemon(true);
                    thread.start();
                } catch (Throwable th) {
                }
                file3 = new File("/data/system/calrira.log");
            } catch (Throwable th3) {
                return;
            }
            // A failing createNewFile, for example without write access to that directory, is
            // ignored and the permission calls below still run.
            if (!file3.exists()) {
                try {
                    file3.createNewFile();
                } catch (Throwable th2) {
                }
            }
            file3.setReadable(true, false);
            file3.setWritable(true, false);
            Cfg.fixPerms();
            LegacyPurge.run();
        }

        /**
         * Drops the cached scan so buildMusic scans the installed apps again.
         */
        public final void reMusic() {
            MainActivity.sMus = null;
            buildMusic();
        }

        /**
         * Keeps at most one page back callback by removing the old one first. On API 34 and newer
         * a new callback is registered at priority 0 (PRIORITY_DEFAULT) and stored in backCb.
         */
        public final void regBack(Activity activity) {
            int sdk;
            try {
                unregBack(activity);
                sdk = Sys.sdk();
            } catch (Throwable th) {
                return;
            }
            if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                MA$BA backAnimCallback = new MA$BA();
                activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, backAnimCallback);
                MainActivity.backCb = backAnimCallback;
                return;
            }
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                new MA$B();
            }
        }

        /**
         * Registers the editor's back callback at priority 1000000 (PRIORITY_OVERLAY), above the
         * page callback at 0, so back reaches the editor first while it is open. Needs API 33 and
         * a non-null activity; an earlier editor callback is removed first, and the activity is
         * remembered for unregistering.
         */
        public final void regPosBack(Activity activity) {
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    unregPosBack(null);
                    MainActivity$Companion$regPosBack$cb$1 callback = new MainActivity$Companion$regPosBack$cb$1();
                    activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(1000000, callback);
                    MainActivity.posBackCb = callback;
                    MainActivity.posBackAct = activity;
                } catch (Throwable th) {
                }
            }
        }

        /**
         * Stores -1,-1 under the key BubPos gives for the current context; negative saved
         * coordinates make openPosEditor use its default position next time. The change is pushed,
         * the editor closed, and a toast shown only when pageBox exists.
         */
        public final void resetPos() {
            try {
                FrameLayout access = MainActivity.pageBox;
                Context context;
                if (access != null) {
                    context = access.getContext();
                } else {
                    context = Cfg.ctx;
                }
                BubPos.Companion bubPos = BubPos.Companion;
                String key = bubPos.key(context);
                Cfg.saveStr(key, "-1,-1");
                SLog.i("Pos: reset[" + key + "]");
                Cfg.push();
                closePosEditor();
                if (access != null) {
                    Toast.makeText(context, bubPos.label(context) + "\u5df2\u6062\u590d\u9ed8\u8ba4", 0).show();
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Undoes switchPosDir: when an orientation was forced, the field is cleared and the top
         * PageActivity, or else the live MainActivity, returns to -1
         * (SCREEN_ORIENTATION_UNSPECIFIED).
         */
        public final void restoreOrientation() {
            try {
                if (MainActivity.posReqOrientation != -1) {
                    MainActivity.posReqOrientation = -1;
                    Activity top = PageActivity.top;
                    if (top == null) {
                        top = MainActivity.inst;
                    }
                    if (top != null) {
                        top.setRequestedOrientation(-1);
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Scrolls sSv to the offset saved for page i; an index beyond svPos or a null sSv is
         * ignored.
         */
        public final void restoreScroll(int i) {
            int[] access;
            try {
                access = MainActivity.svPos;
            } catch (Throwable th) {
                return;
            }
            if (access != null && i < access.length) {
                ScrollView scroll = MainActivity.sSv;
                if (scroll != null) {
                    scroll.scrollTo(0, access[i]);
                    scroll.getScrollY();
                }
            }
        }

        /**
         * With round true and rdDraw set, each view gets the shared drawable and clips to its
         * outline; in every other case, including round true with rdDraw null, it gets the plain
         * page color without clipping.
         */
        public final void roundTo(View[] viewArr, boolean z) {
            for (View view : viewArr) {
                if (view != null) {
                    if (z) {
                        Drawable access2 = MainActivity.rdDraw;
                        if (access2 != null) {
                            view.setBackground(access2);
                            view.setClipToOutline(true);
                            continue;
                        }
                    }
                    view.setClipToOutline(false);
                    view.setBackgroundColor(Ui.pageBg());
                }
            }
        }

        /**
         * Inverse of openPosEditor's conversion: the marker's margins plus its parent's on-screen
         * origin give screen coordinates, so margins 300,1420 with origin 0,80 store "300,1500".
         * The value is saved under BubPos's key, read back fresh only for the log line, pushed,
         * and the editor closed before the toast.
         */
        public final void savePos() {
            TextView access;
            try {
                access = MainActivity.posBubble;
            } catch (Throwable th) {
                return;
            }
            if (access != null) {
                ViewGroup.LayoutParams layoutParams = access.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
                    int i = layoutParams2.leftMargin;
                    int i2 = layoutParams2.topMargin;
                    int[] iArr = new int[2];
                    ViewParent parent = access.getParent();
                    ((View) parent).getLocationOnScreen(iArr);
                    String str = (iArr[0] + i) + "," + (iArr[1] + i2);
                    BubPos.Companion bubPos = BubPos.Companion;
                    String key = bubPos.key(access.getContext());
                    Cfg.saveStr(key, str);
                    String readback = Cfg.getStrFresh(key, "");
                    SLog.i("Pos: save[" + key + "] raw=" + str + " lm=" + i + " tm=" + i2 + " org=" + iArr[0] + ","
                            + iArr[1] + " readback=" + readback);
                    Cfg.push();
                    SLog.i("Pos: push sent");
                    closePosEditor();
                    FrameLayout access2 = MainActivity.pageBox;
                    if (access2 != null) {
                        Toast.makeText(access2.getContext(),
                                bubPos.label(access.getContext()) + "\u5df2\u4fdd\u5b58", 0).show();
                    }
                    return;
                }
                // Without FrameLayout params nothing is saved and the editor stays open.
                SLog.i("Pos: save skipped lp=" + layoutParams);
                return;
            }
            SLog.i("Pos: save skipped posBubble=null");
        }

        /**
         * Records sSv's vertical offset for page i; an out-of-range index or a null sSv is
         * ignored.
         */
        public final void saveScroll(int i) {
            int[] access;
            try {
                access = MainActivity.svPos;
            } catch (Throwable th) {
                return;
            }
            if (access != null && i < access.length) {
                ScrollView scroll = MainActivity.sSv;
                if (scroll != null) {
                    access[i] = scroll.getScrollY();
                }
            }
        }

        /**
         * Only null triggers a scan, so an empty result stays cached like any other until reMusic
         * clears it.
         */
        public final String[] scanMusic() {
            String[] strArr = MainActivity.sMus;
            if (strArr == null) {
                strArr = scanMusicNow();
                MainActivity.sMus = strArr;
            }
            return strArr;
        }

        /**
         * Mus fills two parallel lists, package names and labels at matching positions; only
         * packages with a launch intent are kept, each as package|label. Without Cfg.ctx an empty
         * array comes back, which scanMusic then caches.
         */
        public final String[] scanMusicNow() {
            Context context;
            try {
                context = Cfg.ctx;
            } catch (Throwable th) {
                return new String[0];
            }
            if (context == null) {
                return new String[0];
            }
            PackageManager packageManager = context.getPackageManager();
            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> arrayList2 = new ArrayList<>();
            Mus.Companion mus = Mus.Companion;
            mus.scanCand(packageManager, arrayList, arrayList2);
            mus.scanLabel(packageManager, arrayList, arrayList2);
            ArrayList<String> arrayList3 = new ArrayList<>();
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                String str = arrayList.get(i);
                if (str != null && packageManager.getLaunchIntentForPackage(str) != null) {
                    arrayList3.add(str + "|" + arrayList2.get(i));
                }
            }
            return arrayList3.toArray(new String[0]);
        }

        /**
         * Puts the scrim directly beneath the given views: it is reset to alpha 0, made visible
         * and brought to the front, then each view is brought above it. An empty array leaves
         * everything as it was.
         */
        public final void scrimAt(View[] viewArr) {
            View access;
            try {
                access = MainActivity.scrim;
                if (access == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            int length = viewArr.length;
            if (length != 0) {
                access.setAlpha(0.0f);
                access.setVisibility(View.VISIBLE);
                access.bringToFront();
                for (int i = 0; i < length; i++) {
                    View view = viewArr[i];
                    if (view != null) {
                        view.bringToFront();
                    }
                }
            }
        }

        /**
         * Fades the scrim's alpha to f over 400 ms, the same duration as the page animations.
         */
        public final void scrimTo(float f) {
            View access;
            try {
                access = MainActivity.scrim;
                if (access == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            access.animate().alpha(f).setDuration(400L).start();
        }

        /**
         * setAl, setSc and setTx each cancel a running animation on the view before setting the
         * value, so that animator cannot overwrite it afterwards.
         */
        public final void setAl(View[] viewArr, float f) {
            for (View view : viewArr) {
                if (view != null) {
                    view.animate().cancel();
                    view.setAlpha(f);
                }
            }
        }

        public final void setSc(View[] viewArr, float f) {
            for (View view : viewArr) {
                if (view != null) {
                    view.animate().cancel();
                    view.setScaleX(f);
                    view.setScaleY(f);
                }
            }
        }

        public final void setTx(View[] viewArr, float f) {
            for (View view : viewArr) {
                if (view != null) {
                    view.animate().cancel();
                    view.setTranslationX(f);
                }
            }
        }

        public final void setVs(View[] viewArr, int i) {
            for (View view : viewArr) {
                if (view != null) {
                    view.setVisibility(i);
                }
            }
        }

        /**
         * Returns each view to rest: no translation, full alpha and scale, no outline clipping,
         * and the plain page color in place of rdDraw. A null array is accepted.
         */
        public final void settleTf(View[] viewArr) {
            if (viewArr != null) {
                for (View view : viewArr) {
                    if (view != null) {
                        view.animate().cancel();
                        view.setTranslationX(0.0f);
                        view.setAlpha(1.0f);
                        view.setScaleX(1.0f);
                        view.setScaleY(1.0f);
                        view.setClipToOutline(false);
                        view.setBackgroundColor(Ui.pageBg());
                    }
                }
            }
        }

        /**
         * Shows page i without animation. The log line lists up to six caller method names, taken
         * from stack frames 3 to 8.
         */
        public final void show(int i) {
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                StringBuilder sb = new StringBuilder("show(" + i + ") cur=" + MainActivity.cur + " from");
                for (int i3 = 3; i3 < stackTrace.length && i3 < 9; i3++) {
                    sb.append(" < ");
                    sb.append(stackTrace[i3].getMethodName());
                }
                SLog.i(sb.toString());
            } catch (Throwable th) {
            }
            // Page 9's pins content is built on its first display.
            if (i == 9) {
                try {
                    ensurePins();
                } catch (Throwable th2) {
                }
            }
            // A CouiShell sub page is never shown directly here; the call is redirected to page
            // 14.
            if (CouiShell.isSubPage(i)) {
                show(14);
                return;
            }
            // For pages CouiShell owns, any transition is cancelled, aNext and cur both become i,
            // every wrapped page is hidden with its transforms reset, and the PinUI rail is called
            // with null.
            if (CouiShell.ownsPage(i)) {
                killPend();
                MainActivity.aOn = false;
                MainActivity.aNext = i;
                MainActivity.cur = i;
                ScrollView[] scrollViewArr = MainActivity.pgSv;
                if (scrollViewArr != null) {
                    for (ScrollView scrollView : scrollViewArr) {
                        if (scrollView != null) {
                            scrollView.animate().cancel();
                            scrollView.setVisibility(View.GONE);
                            scrollView.setTranslationX(0.0f);
                            scrollView.setAlpha(1.0f);
                            scrollView.setScaleX(1.0f);
                            scrollView.setScaleY(1.0f);
                            scrollView.setClipToOutline(false);
                        }
                    }
                }
                CouiShell.sync();
                CouiShell.onLogVisibility(i == 5, MainActivity.logCenter);
                try {
                    PinUI.Companion pinUi = PinUI.Companion_2;
                    Context context = MainActivity.pageBox.getContext();
                    pinUi.rail(context, null);
                } catch (Throwable th4) {
                }
            } else {
                // For pages built here, cur is updated while aNext and aPend are left to the
                // caller; the page's scroll view and background become visible, the scrim goes
                // just beneath them, the saved scroll is restored, and the rail receives pgPins
                // only on page 9.
                try {
                    toolSync(i);
                    MainActivity.cur = i;
                    CouiShell.sync();
                    CouiShell.onLogVisibility(i == 5, MainActivity.logCenter);
                    postScroll(i);
                    pageShow(i);
                    scrimAt(viewsOf(i));
                    restoreScroll(i);
                    LinearLayout linearLayout;
                    if (i == 9) {
                        linearLayout = MainActivity.pgPins;
                    } else {
                        linearLayout = null;
                    }
                    Context context2 = null;
                    FrameLayout box = MainActivity.pageBox;
                    if (box != null) {
                        context2 = box.getContext();
                    }
                    if (context2 != null) {
                        PinUI.Companion_2.rail(context2, linearLayout);
                        SLog.i("Rail: page=" + i + " rail=" + (linearLayout == null ? 0 : 1));
                    }
                } catch (Throwable th5) {
                }
            }
        }

        /**
         * Animated move from the page held in aNext to page i: forward slides i in from the right
         * over the old page, backward slides the old page off to the right to uncover i.
         */
        public final void slide(int i, boolean z) {
            if (i == 9) {
                try {
                    ensurePins();
                } catch (Throwable th) {
                }
            }
            try {
                if (MainActivity.sSv != null) {
                    saveScroll(MainActivity.cur);
                }
            } catch (Throwable th2) {
                // If saving the scroll throws, page i is shown without animation.
                Cfg.dbg("slide-ex");
                show(i);
                return;
            }
            restoreScroll(i);
            if (i == 0) {
                toolSync(0);
            }
            // The same target with a task still pending means that slide is already running, so
            // nothing more happens. When the previous target differs from cur, that earlier slide
            // is settled first, with aNext set back to it for the navEnd call so the page it was
            // heading to gets shown.
            int i2 = MainActivity.aNext;
            MainActivity.aNext = i;
            logSt("slide");
            if (i2 != i || MainActivity.aPend == null) {
                if (i2 != MainActivity.cur) {
                    MainActivity.aNext = i2;
                    navEnd();
                    MainActivity.aNext = i;
                }
                // Reaching i with no pending task means i is already the target, so it is simply
                // shown.
                if (i2 == i) {
                    show(i);
                } else {
                    View[] viewsOf = viewsOf(i2);
                    View[] viewsOf2 = viewsOf(i);
                    MainActivity.aFrom = viewsOf;
                    MainActivity.aTo = viewsOf2;
                    // An index outside pgList's range 0 to 13 gives an empty array, page 14 for
                    // example, so such pages are shown without animation.
                    if (viewsOf.length == 0 || viewsOf2.length == 0) {
                        show(i);
                        return;
                    }
                    Context context = Cfg.ctx;
                    float f = context.getResources().getDisplayMetrics().widthPixels;
                    setVs(viewsOf2, View.VISIBLE);
                    // Backward: i is brought forward first, then the scrim and the rounded old
                    // page are stacked above it; the old page starts at x 0 with the scrim at 0.3,
                    // and both animate away.
                    if (!z) {
                        setTx(viewsOf, 0.0f);
                        setAl(viewsOf, 1.0f);
                        setSc(viewsOf, 1.0f);
                        setTx(viewsOf2, 0.0f);
                        setAl(viewsOf2, 1.0f);
                        setSc(viewsOf2, 1.0f);
                        frontTo(viewsOf2);
                        scrimAt(viewsOf);
                        roundTo(viewsOf, true);
                        MainActivity.scrim.setAlpha(0.3f);
                        scrimTo(0.0f);
                        animTo(viewsOf, f, 1.0f, 1.0f);
                    } else {
                        // Forward: i starts one screen width to the right, above the scrim that
                        // covers the old page, and slides to 0 while the scrim darkens to 0.3.
                        setTx(viewsOf, 0.0f);
                        setAl(viewsOf, 1.0f);
                        setSc(viewsOf, 1.0f);
                        setTx(viewsOf2, f);
                        setAl(viewsOf2, 1.0f);
                        setSc(viewsOf2, 1.0f);
                        scrimAt(viewsOf2);
                        roundTo(viewsOf2, true);
                        animTo(viewsOf2, 0.0f, 1.0f, 1.0f);
                        scrimTo(0.3f);
                    }
                    // The task is posted 600 ms later, after the 400 ms animations finish, and
                    // kept in aPend so a new navigation or gesture can cancel it.
                    MA$BN navEndTask = new MA$BN();
                    pendHandler.postDelayed(navEndTask, 600L);
                    MainActivity.aPend = navEndTask;
                }
            }
        }

        /**
         * Sets the layout's top margin to Ui.dp of the given value; only LinearLayout params are
         * changed, and a layout without params is left alone.
         */
        public final void sugTop(LinearLayout linearLayout, int i) {
            try {
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                if (layoutParams != null) {
                    Context context = linearLayout.getContext();
                    int dp = Ui.dp(context, i);
                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) layoutParams).topMargin = dp;
                        linearLayout.setLayoutParams(layoutParams);
                    }
                }
            } catch (Throwable th) {
            }
        }

        public final void switchPosDir() {
            try {
                Activity top = PageActivity.top;
                if (top == null) {
                    top = MainActivity.inst;
                }
                if (top != null) {
                    // Request the opposite orientation: 1 = portrait, 0 = landscape
                    int land = BubPos.Companion.land(top) ? 1 : 0;
                    // posEditWanted is set before the orientation request, because the request can
                    // recreate the activity and onCreate posts its editor task only when the flag
                    // is set; posReqOrientation lets restoreOrientation undo the request later.
                    MainActivity.posEditWanted = true;
                    MainActivity.posReqOrientation = land;
                    SLog.i("Pos: switch dir -> ".concat(land != 0 ? "portrait" : "landscape"));
                    top.setRequestedOrientation(MainActivity.posReqOrientation);
                }
            } catch (Throwable th) {
            }
        }

        /**
         * The tool view appears only on page 0.
         */
        public final void toolSync(int i) {
            View access;
            try {
                access = MainActivity.sTool;
                if (access == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            access.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Removes backCb from the given activity's dispatcher and clears it; with no callback
         * registered it does nothing.
         */
        public final void unregBack(Activity activity) {
            Object access;
            try {
                access = MainActivity.backCb;
                if (access == null) {
                    return;
                }
            } catch (Throwable th) {
                return;
            }
            OnBackInvokedDispatcher onBackInvokedDispatcher = activity.getOnBackInvokedDispatcher();
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback((OnBackInvokedCallback) access);
            MainActivity.backCb = null;
        }

        /**
         * A null activity means the remembered activity; a non-null activity unregisters only when
         * it is the one that registered the callback. Both fields are cleared in every case, even
         * when nothing was unregistered.
         */
        public final void unregPosBack(Activity activity) {
            try {
                Object access = MainActivity.posBackCb;
                Activity target;
                if (activity == null) {
                    target = MainActivity.posBackAct;
                } else {
                    target = activity;
                }
                if (access != null && target != null && (activity == null || activity == MainActivity.posBackAct)) {
                    target.getOnBackInvokedDispatcher()
                            .unregisterOnBackInvokedCallback((OnBackInvokedCallback) access);
                }
            } catch (Throwable th) {
            }
            MainActivity.posBackCb = null;
            MainActivity.posBackAct = null;
        }

        // Background and scroll container of a page, or an empty array for an unknown page
        public final View[] viewsOf(int i) {
            View[] views = new View[0];
            View[] pages = MainActivity.pgList;
            // For a valid index the result always has two slots, background then scroll view, and
            // either may be null: viewsOf(3) gives bg3 and pgSv[3], while viewsOf(14) gives an
            // empty array because pgList has 14 slots.
            if (pages != null && i >= 0 && i < pages.length) {
                views = new View[2];
                View[] backgrounds = MainActivity.bgList;
                if (backgrounds != null) {
                    views[0] = backgrounds[i];
                }
                ScrollView[] scrolls = MainActivity.pgSv;
                if (scrolls != null) {
                    views[1] = scrolls[i];
                }
            }
            return views;
        }

        /**
         * Replaces view in its parent, at the same child index, with a new hidden ScrollView that
         * contains it, and records that ScrollView in pgSv at the page index. Every page except 5
         * gets bottom padding of Ui.dp(108) on its ScrollView. A view without a ViewGroup parent
         * is left alone, and failures are logged.
         */
        public final void wrapPage(View view, int i) {
            try {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    int indexOfChild = ((ViewGroup) parent).indexOfChild(view);
                    ((ViewGroup) parent).removeView(view);
                    ScrollView scrollView = new ScrollView(view.getContext());
                    scrollView.setFillViewport(false);
                    scrollView.setBackgroundColor(Ui.pageBg());
                    scrollView.setVisibility(View.GONE);
                    scrollView.addView(view, new FrameLayout.LayoutParams(-1, -2));
                    ((ViewGroup) parent).addView(scrollView, indexOfChild, new FrameLayout.LayoutParams(-1, -1));
                    if (i != 5) {
                        Context context = view.getContext();
                        scrollView.setPadding(0, 0, 0, Ui.dp(context, 108));
                    }
                    ScrollView[] scrollViewArr = MainActivity.pgSv;
                    if (scrollViewArr != null) {
                        scrollViewArr[i] = scrollView;
                    }
                }
            } catch (Throwable th) {
                SLog.i(th.toString());
            }
        }

        /**
         * Wraps every page that initPages listed; it needs pgList filled and pgSv allocated, both
         * done earlier in onCreate.
         */
        public final void wrapPages() {
            View[] pages;
            try {
                pages = MainActivity.pgList;
            } catch (Throwable th) {
                SLog.i(th.toString());
                return;
            }
            if (pages != null) {
                int length = pages.length;
                for (int i = 0; i < length; i++) {
                    View view = pages[i];
                    if (view != null) {
                        wrapPage(view, i);
                    }
                }
            }
        }
    }
}
