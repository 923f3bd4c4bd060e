/*
 * Holds the Compose snapshot state that the activity and the Compose-hosted shell share: current
 * page, selected tab, navigation direction, popup depth, popup closing flag and a guard epoch.
 * sync() copies MainActivity.cur into that state, maps the page to a tab, shows or hides the host
 * view found by its fixed id, and switches the activity's back registration depending on whether
 * the shell owns the page. Back handling for popups combines the depth, the closing flag and a
 * close timestamp, while a main-looper Handler bumps the epoch after a delay. openPage routes
 * sub-pages to PageActivity and other pages into shell state, and create() builds the ComposeView
 * host.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.platform.ComposeView;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CouiShell {
    public static final CouiShell INSTANCE = new CouiShell();

    private CouiShell() {}

    /**
     * Pages the shell owns; ownsPage and the tab mapping in sync both depend on these three
     * numbers.
     */
    public static final int FEATURES_PAGE = 14;
    public static final int HOME_PAGE = 0;
    public static final int LOG_PAGE = 5;
    /**
     * Fixed id set on the ComposeView in create() so sync can find it again inside pageBox with
     * findViewById.
     */
    private static final int COUI_HOST_ID = 1330991169;

    /**
     * Set to false only when sync arrives at FEATURES_PAGE from a different page; openPage always
     * sets it true.
     */
    private static final MutableState<Boolean> forwardNav =
            SnapshotStateKt.mutableStateOf(true, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Starts at 1, the same as currentPage, until the first sync or openPage.
     */
    public static final MutableIntState selectedTab = SnapshotIntStateKt.mutableIntStateOf(1);

    public static final MutableIntState currentPage = SnapshotIntStateKt.mutableIntStateOf(1);

    private static final MutableState<Boolean> popupClosing =
            SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Any value above zero makes popupConsumesBack true and lets popupBlocksPageBack block.
     */
    private static final MutableIntState popupDepth = SnapshotIntStateKt.mutableIntStateOf(0);

    /**
     * Only ever increased by one, so readers can react to a change of value rather than to a
     * particular number.
     */
    private static final MutableIntState popupGuardEpoch = SnapshotIntStateKt.mutableIntStateOf(0);

    /**
     * Back presses within 350 ms of popupClosedAt still count as consumed; the expiry bump runs
     * 100 ms after that window.
     */
    private static final long POPUP_BACK_GUARD_MS = 350L;
    private static final int POPUP_GUARD_EXPIRE_DELAY_MS = 450;

    private static final Handler popupGuardHandler = new Handler(Looper.getMainLooper());
    /**
     * Compared against SystemClock.uptimeMillis in popupConsumesBack, so values passed to
     * setPopupClosedAt must come from that clock.
     */
    private static long popupClosedAt;

    /**
     * Static, so it resets only with a new process, limiting the write-settings prompt to once per
     * process.
     */
    private static boolean permAskedThisProcess = false;

    public static final void sync() {
        int p = MainActivity.cur;
        // Direction changes only when the page really changed: going from 5 to 14 sets false,
        // going from 14 to 0 sets true.
        if (currentPage.getIntValue() != p) forwardNav.setValue(p != FEATURES_PAGE);
        currentPage.setIntValue(p);
        // Example: page 14 gives tab 0, page 5 gives tab 2, and any other page, including 0, gives
        // tab 1.
        selectedTab.setIntValue(p == FEATURES_PAGE ? 0 : p == LOG_PAGE ? 2 : 1);

        boolean owns = ownsPage(p);
        FrameLayout fl = MainActivity.pageBox;
        View host = (fl != null) ? fl.findViewById(COUI_HOST_ID) : null;
        if (host != null) {
            host.setVisibility(owns ? View.VISIBLE : View.GONE);
            // Brings the host above the other children of pageBox whenever it becomes visible.
            if (owns) host.bringToFront();
        }

        MainActivity a = MainActivity.inst;
        if (a != null) {
            try {
                // Back registration is removed while the shell owns the page and restored
                // otherwise; any failure is swallowed so sync never throws.
                if (owns) MainActivity.Companion.unregBack(a);
                else MainActivity.Companion.regBack(a);
            } catch (Throwable ignored) {}
        }
    }

    public static final MutableState<Boolean> getPopupClosing() { return popupClosing; }

    public static final void schedulePopupGuardExpiry() {
        // Clearing every pending callback first means repeated calls restart the 450 ms delay, so
        // only one bump follows the last call.
        popupGuardHandler.removeCallbacksAndMessages(null);
        popupGuardHandler.postDelayed(CouiShell::expirePopupGuard, POPUP_GUARD_EXPIRE_DELAY_MS);
    }

    /**
     * Performs the same epoch bump immediately, without waiting for the delay.
     */
    public static void runPopupGuardExpiry() {
        expirePopupGuard();
    }

    private static void expirePopupGuard() {
        MutableIntState epoch = popupGuardEpoch;
        epoch.setIntValue(epoch.getIntValue() + 1);
    }

    /**
     * Example: a close recorded at 1000 and a back press at 1200 gives 200 < 350, so it is
     * consumed; at 1400 it is not.
     */
    public static final boolean popupConsumesBack() {
        if (popupDepth.getIntValue() > 0) return true;
        long elapsed = SystemClock.uptimeMillis() - popupClosedAt;
        return elapsed < POPUP_BACK_GUARD_MS;
    }

    /**
     * Unlike popupConsumesBack, this ignores the close timestamp and stops blocking as soon as
     * popupClosing is true, even if depth is still positive.
     */
    public static final boolean popupBlocksPageBack() {
        if (popupDepth.getIntValue() <= 0) return false;
        if (popupClosing.getValue()) return false;
        return true;
    }

    public static final MutableIntState getPopupDepth() { return popupDepth; }
    public static final MutableIntState getPopupGuardEpoch() { return popupGuardEpoch; }
    public static final MutableState<Boolean> getForwardNav() { return forwardNav; }
    public static final MutableIntState getSelectedTab() { return selectedTab; }
    public static final MutableIntState getCurrentPage() { return currentPage; }

    public static final long getPopupClosedAt() { return popupClosedAt; }
    public static final void setPopupClosedAt(long v) { popupClosedAt = v; }

    public static final boolean ownsPage(int p) {
        return p == HOME_PAGE || p == LOG_PAGE || p == FEATURES_PAGE;
    }

    public static final void onLogVisibility(boolean visible, LogCenter host) {
        // A null host does nothing.
        if (host == null) return;
        if (visible) host.attach();
        else host.detach();
    }

    public static final boolean isSubPage(int page) {
        return PagesKt.getMIGRATED_PAGES().containsKey(page)
                || PagesKt.getCUSTOM_PAGES().contains(page);
    }

    /**
     * Returns false if the page is not a sub-page, no activity instance exists, or starting
     * PageActivity throws.
     */
    public static final boolean openSubPage(int page) {
        if (!isSubPage(page)) return false;
        Activity a = MainActivity.inst;
        if (a == null) return false;
        try {
            Intent it = new Intent(a, PageActivity.class);
            it.putExtra("calrira_subpage", page);
            a.startActivity(it);
            return true;
        } catch (Throwable t) { return false; }
    }

    public static final void openPage(int page) {
        // Zero and negative pages are ignored, so HOME_PAGE cannot be opened here; selectTab
        // reaches it through navTo.
        if (page <= 0) return;
        if (isSubPage(page)) {
            openSubPage(page);
            return;
        }
        // MainActivity.cur is not changed here, so a later sync overwrites currentPage with cur.
        selectedTab.setIntValue(0);
        currentPage.setIntValue(page);
        forwardNav.setValue(true);
    }

    // Tab index to page: 0 = features, 1 = home, 2 = log.
    public static final void selectTab(int tab) {
        // Tab values other than 0, 1 and 2 do nothing.
        if (tab == 0) MainActivity.Companion.navTo(FEATURES_PAGE);
        else if (tab == 1) MainActivity.Companion.navTo(HOME_PAGE);
        else if (tab == 2) MainActivity.Companion.navTo(LOG_PAGE);
    }

    public static final boolean getPermAskedThisProcess() { return permAskedThisProcess; }
    public static final void setPermAskedThisProcess(boolean v) { permAskedThisProcess = v; }

    public static final void requestWriteSettings(Activity a) {
        try {
            if (Settings.System.canWrite(a)) return;
            if (permAskedThisProcess) return;
            // The flag is set before startActivity, so a failed launch is still not retried in
            // this process.
            permAskedThisProcess = true;
            Intent intent = new Intent(
                Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + a.getPackageName()));
            a.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    public static final View create(MainActivity activity) {
        ComposeView c = new ComposeView(activity);
        c.setId(COUI_HOST_ID);
        // -1 is MATCH_PARENT for both width and height.
        c.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        c.setContent((Function2) new ComposableLambdaImpl(-542572548, true, (Function2<Composer, Integer, Unit>)
                (composer, changed) -> composeContent(activity, composer, changed)));
        return c;
    }

    // Entry point used by the content lambda passed in create().
    public static Unit composeContent(MainActivity activity, Composer composer, int flags) {
        return createContent(activity, composer, flags);
    }

    private static Unit createContent(MainActivity activity, Composer composer, int flags) {
        Composer core = (Composer) composer;
        // Runs CouiApp unless the changed bits equal 0b10, meaning parameters are unchanged; bit 0
        // is passed through so it can still force execution.
        if (core.shouldExecute((flags & 0b0011) != 0b0010, flags & 1)) {
            CouiShellKt.CouiApp(activity, composer, MainActivity.$stable);
        } else {
            core.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
