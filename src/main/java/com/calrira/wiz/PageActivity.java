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

import unnamed.ActivityContent;
import unnamed.BackgroundModifiers;
import unnamed.BaseComponentActivity;
import unnamed.BoxPolicies;
import unnamed.ChangedFlags;
import unnamed.ColorConverter;
import unnamed.ComposableBody;
import unnamed.ComposableLambdas;
import unnamed.ComposeHostView;
import unnamed.ComposeUtils;
import unnamed.ComposerScope;
import unnamed.ComposerState;
import unnamed.Composers;
import unnamed.ConstructorMarker;
import unnamed.LayoutPolicy;
import unnamed.ListFactory;
import unnamed.LocalValues;
import unnamed.MapLookups;
import unnamed.ModifierMaterializer;
import unnamed.NodeFactories;
import unnamed.PageActivityAction;
import unnamed.PageLambda;
import unnamed.RestartScope;
import unnamed.ShadeCollapseTask;
import unnamed.Shapes;
import unnamed.SizeModifiers;
import unnamed.ThemeTokens;
import unnamed.ThunkAction;
import unnamed.UiModifier;
import unnamed.UnitValue;

// 二级页独立 Activity：按 Intent 里的 EXTRA_PAGE 渲染对应子页，外层套 CouiUiKt.CouiShellTheme（跟随系统深浅色）。
// 子页 body 来自 PagesKt（SettingsPageScreen / MusicPickerPage / AppWhitelistPage），子页返回即结束本 Activity。
public final class PageActivity extends BaseComponentActivity {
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
    private void PageRoot(int page, ComposerScope g, int i) {
        ComposerState composer = (ComposerState) g;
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
        if (composer.shouldExecute(changed & 1, 0 != ((changed & 19) ^ 18))) {
            CouiUiKt.CouiShellTheme(CouiUiKt.rememberSystemDark(composer, 0), ComposableLambdas.rememberLambda(-511243506, new PageLambda(this, page, 0), composer), composer, 48);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart block lets the composer rerun just this function later with the same
            // page, forcing bit 1 on through ChangedFlags.update.
            scope.block = (g2, q) -> {
                PageRoot(page, (ComposerScope) g2, ChangedFlags.update(i | 1));
                return UnitValue.INSTANCE;
            };
        }
    }

    /**
     * Draws the page container, a full-size box filled with the color scheme's background, then
     * hands the chosen page a remembered finish callback.
     */
    private static final UnitValue renderPageContentBody(PageActivity activity, int page, ComposerScope composer, int i) {
        // Same skip test as renderPageBody: when bits 3 equal 2 and bit 1 is clear, all content is
        // skipped.
        boolean g = 0 != ((i & 3) ^ 2);
        int i2 = i & 1;
        ComposerState bg = (ComposerState) composer;
        if (bg.shouldExecute(i2, g)) {
            UiModifier modifier = BackgroundModifiers.background(SizeModifiers.fillMaxSize, ListFactory.colorScheme(composer).background, Shapes.rectangle);
            LayoutPolicy measurePolicy = BoxPolicies.boxMeasurePolicy(ThemeTokens.topStartAlignment, false);
            final int f = Long.hashCode(bg.compositeKeyHash);
            LocalValues localMap = bg.currentLocalMap();
            UiModifier modifierOrNull = ModifierMaterializer.materialize(composer, modifier);

            // 插入或复用承载子页的布局节点
            bg.startReusableNode();
            if (bg.inserting) {
                bg.createNode(NodeFactories.constructor);
            } else {
                bg.useNode();
            }
            ComposeUtils.set(composer, ThemeTokens.setMeasurePolicy, measurePolicy);
            ComposeUtils.set(composer, ThemeTokens.setLocalMap, localMap);
            ComposeUtils.set(composer, ThemeTokens.setCompositeKeyHash, Integer.valueOf(f));
            ComposeUtils.reconcile(composer);
            ComposeUtils.set(composer, ThemeTokens.setModifier, modifierOrNull);
            // 子页返回回调：结束本 Activity（按 activity 记忆）
            boolean activityChanged = bg.changedInstance(activity);
            Object remembered = bg.rememberedValue();
            // Rebuilding when the activity instance changes ties the callback to the current
            // activity; otherwise the stored action is reused across recompositions.
            if (activityChanged || remembered == Composers.EMPTY) {
                remembered = new PageActivityAction(0, activity);
                bg.updateRememberedValue(remembered);
            }
            ThunkAction ue = (ThunkAction) remembered;
            // MIGRATED_PAGES is checked first, so a page number in that map renders through
            // SettingsPageScreen even if it is 3 or 6.
            if (PagesKt.getMIGRATED_PAGES().containsKey(page)) {
                // Each branch opens its own replace-group key, so switching pages replaces the
                // slot content instead of reusing the previous page's state.
                bg.startReplaceGroup(-1190194572);
                PageSpec spec = (PageSpec) MapLookups.getValue(page, PagesKt.getMIGRATED_PAGES());
                PagesKt.SettingsPageScreen(spec, ue, composer, PageSpec.$stable);
                bg.end(false);
            } else if (page == 3) {
                bg.startReplaceGroup(-1190191438);
                PagesKt.MusicPickerPage(ue, composer, 0);
                bg.end(false);
            } else if (page == 6) {
                bg.startReplaceGroup(-1190189389);
                PagesKt.AppWhitelistPage(ue, composer, 0);
                bg.end(false);
            } else {
                // An unknown page still opens and closes an empty group, leaving only the blank
                // background box.
                bg.startReplaceGroup(-1190187496);
                bg.end(false);
            }
            bg.end(true);
        } else {
            bg.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Back-callback target: finishing the activity is how a sub-page returns.
     */
    private static final UnitValue finishActivityBody(PageActivity activity) {
        activity.finish();
        return UnitValue.INSTANCE;
    }

    // 供 PageLambda / PageActivityAction / ShadeCollapseTask 回调的入口
    public static UnitValue renderPage(PageActivity activity, int page, ComposerScope composer, int i) {
        return renderPageBody(activity, page, composer, i);
    }

    public static UnitValue finishPage(PageActivity activity) {
        return finishActivityBody(activity);
    }

    public static void openPosEditor(PageActivity activity) {
        openPosEditorBody(activity);
    }

    public static UnitValue renderPageContent(PageActivity activity, int page, ComposerScope composer, int i) {
        return renderPageContentBody(activity, page, composer, i);
    }

    /**
     * Outermost step of the rendering chain; it calls PageRoot with flags 0 so that PageRoot asks
     * the composer about its own inputs.
     */
    private static final UnitValue renderPageBody(PageActivity activity, int page, ComposerScope composer, int i) {
        boolean g = 0 != ((i & 3) ^ 2);
        int i2 = i & 1;
        ComposerState bg = (ComposerState) composer;
        if (bg.shouldExecute(i2, g)) {
            activity.PageRoot(page, composer, 0);
        } else {
            bg.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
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
        PageLambda pageLambda;
        pageLambda = new PageLambda(this, p, 1);
        ComposableBody body = new ComposableBody(1215953223, /*track*/ true, pageLambda);
        ComposeHostView crossfadeTarget = null;
        ViewGroup.LayoutParams layoutParams = ActivityContent.DEFAULT_LAYOUT_PARAMS;
        // If the content frame already holds a ComposeHostView at index 0, its content is replaced
        // in place rather than adding a second view.
        ViewGroup parentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        View child = parentView.getChildAt(0);
        if (child instanceof ComposeHostView) {
            crossfadeTarget = (ComposeHostView) child;
        }
        if (crossfadeTarget != null) {
            crossfadeTarget.setParentCompositionContext(null);
            crossfadeTarget.setContent(body);
        } else {
            ComposeHostView composeView = new ComposeHostView(this);
            composeView.setParentCompositionContext(null);
            composeView.setContent(body);
            View decorView = getWindow().getDecorView();
            // 给 decorView 补上 view tree owner，供 Compose 查找
            if (ListFactory.findLifecycleOwner(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if (ComposeUtils.findViewModelStoreOwner(decorView) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if (ColorConverter.findSavedStateRegistryOwner(decorView) == null) {
                decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }
            // Owner tags are set only where none is found, so owners already reachable from the
            // decor view are left untouched.
            setContentView(composeView, ActivityContent.DEFAULT_LAYOUT_PARAMS);
        }

        // When MainActivity has set posEditWanted, a ShadeCollapseTask with code 18 is posted on
        // the decor view to run no sooner than 200 ms later, after onCreate has returned.
        if (MainActivity.posEditWanted) {
            getWindow().getDecorView().postDelayed(new ShadeCollapseTask(18, this), 200L);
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

        public Companion(ConstructorMarker g) {
            this();
        }
    }
}
