/*
 * Hosts one settings sub-page, chosen by an int extra, in its own activity. onCreate validates the
 * page, prepares an edge-to-edge window and installs a Compose body. Rendering then goes through
 * renderPageBody and PageRoot, which applies the shell theme following the system dark setting. It
 * ends in renderPageContentBody, which draws a full-size background box and picks the page
 * composable. Every page gets a remembered action bound to this activity as its back callback. The
 * static top field tracks the resumed instance across onResume, onPause and onDestroy.
 */
package com.calrira.wiz;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.CouiThemeKt;

// 二级页独立 Activity：按 Intent 里的 EXTRA_PAGE 渲染对应子页，外层套 CouiUiKt.CouiShellTheme（跟随系统深浅色）。
// 子页 body 来自 PagesKt（SettingsPageScreen / MusicPickerPage / AppWhitelistPage），子页返回即结束本 Activity。
public final class PageActivity extends ComponentActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Intent extra key holding the page number; onCreate reads it with -1 as the default when it
     * is absent.
     */
    public static final String EXTRA_PAGE = "calrira_subpage";

    // 当前处于前台的二级页实例，不在前台时为 null
    public static PageActivity top;

    /**
     * Restartable composable: it compares page and this against the previous composition through
     * bit flags in i, and skips the theme subtree when neither changed.
     */
    private void PageRoot(int page, Composer g, int i) {
        Composer composer = g;
        composer.startRestartGroup(-149318809);
        // 按参数是否变化计算重组标记位
        int changed;
        // When bits 6 are clear, the caller gave no verdict on page, so the composer is asked: 4
        // for changed, 2 for same. Bits 48 do the same for this, with 32 and 16.
        if ((i & 6) == 0) {
            changed = (composer.changed(page) ? 4 : 2) | i;
        } else {
            changed = i;
        }
        if ((i & 48) == 0) {
            changed |= composer.changedInstance(this) ? 32 : 16;
        }
        // Worked case: with i = 0, page changed and this unchanged give changed = 4|16 = 20, and
        // (20 & 19) ^ 18 = 2, so it executes. Both unchanged give 18, (18 & 19) ^ 18 = 0, and with
        // bit 1 clear the group is skipped.
        if (composer.shouldExecute(0 != ((changed & 19) ^ 18), changed & 1)) {
            CouiUiKt.CouiShellTheme(CouiUiKt.rememberSystemDark(composer, 0), (Function2) ComposableLambdaKt.rememberComposableLambda(-511243506, true, (Function2<Composer, Integer, Unit>) (c, f) -> renderPageContent(this, page, c, f), composer, 54), composer, 48);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart block lets the composer rerun just this function later with the same
            // page, forcing bit 1 on through updateChangedFlags.
            scope.updateScope((g2, q) -> {
                PageRoot(page, (Composer) g2, RecomposeScopeImplKt.updateChangedFlags(i | 1));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Draws the page container, a full-size box filled with the color scheme's background, then
     * hands the chosen page a remembered finish callback.
     */
    private static final Unit renderPageContentBody(PageActivity activity, int page, Composer composer, int i) {
        // Same skip test as renderPageBody: when bits 3 equal 2 and bit 1 is clear, all content is
        // skipped.
        boolean g = 0 != ((i & 3) ^ 2);
        int i2 = i & 1;
        Composer bg = composer;
        if (bg.shouldExecute(g, i2)) {
            Modifier modifier = ComposeJava.background(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), CouiThemeKt.couiColorScheme(composer, 0).background, RectangleShapeKt.getRectangleShape());
            MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            final int f = bg.getCompoundKeyHash();
            CompositionLocalMap localMap = bg.getCurrentCompositionLocalMap();
            Modifier modifierOrNull = ComposedModifierKt.materializeModifier(composer, modifier);

            // 插入或复用承载子页的布局节点
            bg.startReusableNode();
            if (bg.getInserting()) {
                bg.createNode(ComposeUiNode.Companion.getConstructor());
            } else {
                bg.useNode();
            }
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetCompositeKeyHash(), Integer.valueOf(f));
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetModifier(), modifierOrNull);
            // 子页返回回调：结束本 Activity（按 activity 记忆）
            boolean activityChanged = bg.changedInstance(activity);
            Object remembered = bg.rememberedValue();
            // Rebuilding when the activity instance changes ties the callback to the current
            // activity; otherwise the stored action is reused across recompositions.
            if (activityChanged || remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0<Unit>) () -> finishPage(activity);
                bg.updateRememberedValue(remembered);
            }
            Function0<Unit> ue = (Function0<Unit>) remembered;
            // MIGRATED_PAGES is checked first, so a page number in that map renders through
            // SettingsPageScreen even if it is 3 or 6.
            if (PagesKt.getMIGRATED_PAGES().containsKey(page)) {
                // Each branch opens its own replace-group key, so switching pages replaces the
                // slot content instead of reusing the previous page's state.
                bg.startReplaceGroup(-1190194572);
                PageSpec spec = (PageSpec) MapsKt.getValue(PagesKt.getMIGRATED_PAGES(), page);
                PagesKt.SettingsPageScreen(spec, ue, composer, PageSpec.$stable);
                bg.endReplaceGroup();
            } else if (page == 3) {
                bg.startReplaceGroup(-1190191438);
                PagesKt.MusicPickerPage(ue, composer, 0);
                bg.endReplaceGroup();
            } else if (page == 6) {
                bg.startReplaceGroup(-1190189389);
                PagesKt.AppWhitelistPage(ue, composer, 0);
                bg.endReplaceGroup();
            } else {
                // An unknown page still opens and closes an empty group, leaving only the blank
                // background box.
                bg.startReplaceGroup(-1190187496);
                bg.endReplaceGroup();
            }
            bg.endNode();
        } else {
            bg.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Back-callback target: finishing the activity is how a sub-page returns.
     */
    private static final Unit finishActivityBody(PageActivity activity) {
        activity.finish();
        return Unit.INSTANCE;
    }

    // 供各 lambda 回调的入口
    public static Unit renderPage(PageActivity activity, int page, Composer composer, int i) {
        return renderPageBody(activity, page, composer, i);
    }

    public static Unit finishPage(PageActivity activity) {
        return finishActivityBody(activity);
    }

    public static void openPosEditor(PageActivity activity) {
        openPosEditorBody(activity);
    }

    public static Unit renderPageContent(PageActivity activity, int page, Composer composer, int i) {
        return renderPageContentBody(activity, page, composer, i);
    }

    /**
     * Outermost step of the rendering chain; it calls PageRoot with flags 0 so that PageRoot asks
     * the composer about its own inputs.
     */
    private static final Unit renderPageBody(PageActivity activity, int page, Composer composer, int i) {
        boolean g = 0 != ((i & 3) ^ 2);
        int i2 = i & 1;
        Composer bg = composer;
        if (bg.shouldExecute(g, i2)) {
            activity.PageRoot(page, composer, 0);
        } else {
            bg.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Any exception from MainActivity's editor launch is swallowed, so it never propagates out of
     * this activity.
     */
    private static final void openPosEditorBody(PageActivity activity) {
        try {
            MainActivity.Companion.openPosEditor();
        } catch (Throwable th) { }
    }

    /**
     * Runs before content is set. It lets content extend under the system bars with a transparent
     * status bar, chooses between two visibility values by Dark.isNight(), and paints the decor
     * with Ui.pageBg().
     */
    private final void setupWindow() {
        try {
            Window w = getWindow();
            w.setDecorFitsSystemWindows(false);
            w.setStatusBarColor(0);
            w.getDecorView().setSystemUiVisibility(Dark.isNight() ? 1280 : 9472);
            w.getDecorView().setBackgroundColor(Ui.pageBg());
            WindowManager.LayoutParams attrs = w.getAttributes();
            attrs.layoutInDisplayCutoutMode = 1;
            w.setAttributes(attrs);
        } catch (Throwable th) {
            // Window 不可用时不崩溃，照常 setContent；只是状态栏颜色/inset 可能不对。
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra yields -1. Anything CouiShell.isSubPage rejects finishes at
        // once, with no window setup and no content.
        final int page = (getIntent() != null) ? getIntent().getIntExtra(EXTRA_PAGE, -1) : -1;
        if (!CouiShell.isSubPage(page)) {
            finish();
            return;
        }
        setupWindow();
        final int p = page;
        Function2<Composer, Integer, Unit> pageLambda;
        pageLambda = (c, f) -> renderPage(this, p, c, f);
        Function2 body = new ComposableLambdaImpl(1215953223, /*track*/ true, pageLambda);
        ComposeView crossfadeTarget = null;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
        // If the content frame already holds a ComposeView at index 0, its content is replaced
        // in place rather than adding a second view.
        ViewGroup parentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        View child = parentView.getChildAt(0);
        if (child instanceof ComposeView) {
            crossfadeTarget = (ComposeView) child;
        }
        if (crossfadeTarget != null) {
            crossfadeTarget.setParentCompositionContext(null);
            crossfadeTarget.setContent(body);
        } else {
            ComposeView composeView = new ComposeView(this);
            composeView.setParentCompositionContext(null);
            composeView.setContent(body);
            View decorView = getWindow().getDecorView();
            // 给 decorView 补上 view tree owner，供 Compose 查找
            if (ViewTreeLifecycleOwner.get(decorView) == null) {
                decorView.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, this);
            }
            if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
                decorView.setTag(androidx.lifecycle.viewmodel.R.id.view_tree_view_model_store_owner, this);
            }
            if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
                decorView.setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, this);
            }
            // Owner tags are set only where none is found, so owners already reachable from the
            // decor view are left untouched.
            setContentView(composeView, layoutParams);
        }

        // When MainActivity has set posEditWanted, a task opening the position editor is posted on
        // the decor view to run no sooner than 200 ms later, after onCreate has returned.
        if (MainActivity.posEditWanted) {
            getWindow().getDecorView().postDelayed(() -> openPosEditor(this), 200L);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points at this instance, so a newer page that has already
        // resumed keeps its reference when an older one is destroyed later.
        if (top == this) {
            top = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Same identity check as onDestroy, applied when this instance leaves the foreground.
        if (top == this) {
            top = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume claims top, replacing whatever instance held it before.
        top = this;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker g) {
            this();
        }
    }
}
