/*
 * Builds a popup menu out of Compose-style composer calls. MenuTheme picks a light or dark
 * MenuColorScheme and provides it under ColorContrast.a. MenuPanel, MenuLabel, MenuIndicator and
 * MenuItemRow read that scheme back with composer.j. MenuPanel checks that nesting stops at two
 * levels and sends lists with sub items to LayoutHelper.c; otherwise it wraps a MenuItemBlock in
 * MenuSurface, which resolves its optional arguments, derives window flags from MenuProperties and
 * hands everything to WindowHelper.a. MenuItemList stacks an optional MenuLabel above a box
 * holding MenuIndicator and one MenuItemRow per item, and a SessionState's index states are shared
 * by the indicator, the rows and MenuPointerHandler. Each function packs per-argument flags into
 * dirty words, runs its body or calls composer.R() depending on composer.O, and normally ends by
 * storing an Update object with its arguments on the scope from composer.r().
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static functions and one constant, so no state is shared between calls. Everything a
 * call needs arrives as parameters, as values read with composer.j, or as objects the composer
 * hands back.
 */
public abstract class MenuComposables {

    /**
     * Works out to (3.5 × 2) + 1 = 8.0. MenuItemList passes it to density.v0 and uses the result
     * as the spacing given to MenuPointerHandler and as one of its pointer-input keys.
     */
    public static final float MenuSpacing = (5.0F - 1.5F + 0.0F) * 2.0F + 0.0F + 1.0F + 0.0F;

    /**
     * Entry point for one menu. It rejects nesting deeper than two levels and routes any list
     * containing sub items to LayoutHelper.c. Otherwise it builds a flat MenuSurface whose content
     * is a MenuItemBlock lambda, with one remembered SessionState shared by the dismiss action and
     * the content. useSurfaceEffect gets its own dirty1 word because dirty already uses ten 3-bit
     * slots after bit 0, reaching bit 30.
     */
    public static final void MenuPanel(final boolean visible, final Function0 onDismiss, ArrayList list, DrawModifier onItemClick, Modifier2 modifier, MenuProperties properties, MenuStyle style, String title, int titleAlign, boolean useSurfaceEffect, ComposerScope composerScope, int changed) {
        Composer composer = (Composer) composerScope;
        composer.Y(1452353657);
        // Each argument fills a 3-bit slot starting at bit 1. The slot gets 4, 32, 256 … when the
        // composer call returns true and 2, 16, 128 … otherwise. The sixth slot is computed from
        // the constant 0L, so this word lines up with MenuSurface's layout, where the same slot
        // sits at bits 16–18.
        int dirty = changed | (composer.g(visible) ? 4 : 2) | (composer.h(onDismiss) ? 32 : 16) | (composer.f(list) ? 256 : 128) | (composer.h(onItemClick) ? 2048 : 1024)
                | (composer.f(modifier) ? 16384 : 8192) | (composer.e(0L) ? 131072 : 65536) | (composer.f(properties) ? 1048576 : 524288)
                | (composer.f(style) ? 8388608 : 4194304) | (composer.f(title) ? 67108864 : 33554432) | (composer.d(titleAlign) ? 536870912 : 268435456);

        int dirty1 = composer.g(useSurfaceEffect) ? 4 : 2;
        // 0x12492493 keeps bit 0 plus the lower flag of every slot. The masked value equals
        // 306783378 (0x12492492) only when bit 0 is clear and every slot carries its 2-style
        // value. One argument marked 4 therefore makes the condition true, and so does a
        // useSurfaceEffect slot other than 2 in dirty1.
        if (composer.O(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 3) != 2)) {
            composer.T();
            // This guard appears in every function here. When bit 0 of changed is set and
            // composer.x() is false, composer.R() runs before composer.q(). In the functions with
            // optional parameters, the same guard also decides whether caller values are kept
            // instead of defaults being substituted.
            if ((changed & 1) != 0 && !composer.x()) {
                composer.R();
            }
            composer.q();
            if (!list.isEmpty()) { // 菜单项不为空
                int size = list.size();
                int index = 0;
                while (index < size) {
                    Object item = list.get(index);
                    index++;
                    List subMenuItems = ((MenuItem) item).d;
                    // Top-level items whose sub list is empty are skipped, because there is
                    // nothing below them to check. For every other item, each sub item must have
                    // an empty d list. Example: A with d = [B] and B with d = [C] fails at B, so
                    // the message goes to CoroutineCheck.n and the function returns before any UI
                    // or update is produced.
                    if (subMenuItems != null && subMenuItems.isEmpty()) {
                        continue;
                    }
                    Iterator subItr = subMenuItems.iterator();
                    while (subItr.hasNext()) {
                        if (!((MenuItem) subItr.next()).d.isEmpty()) {
                            CoroutineCheck.n("Menu 只支持两级菜单");
                            return;
                        }
                    }
                }
            }

            // Any item with sub items is rendered by the two-level menu
            if (!list.isEmpty()) {
                // The first top-level item with a non-empty sub list sends the whole list to
                // LayoutHelper.c. A flat list of leaf items falls through to the single-level
                // surface below.
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    if (!((MenuItem) list.get(index)).d.isEmpty()) {
                        composer.X(-432121425);
                        // dirty is passed with bit 0 and bit 31 cleared (0x7ffffffe), and dirty1
                        // is reduced to the useSurfaceEffect slot (0xe).
                        LayoutHelper.c(visible, onDismiss, list, onItemClick, modifier, properties, style, title, titleAlign, useSurfaceEffect, composer, dirty & 0x7ffffffe, dirty1 & 0xe);
                        composer.p(false);
                        ScopeUpdate scope = composer.r();
                        if (scope != null) {
                            // This path returns early, so it attaches its own MenuPanelUpdate here
                            // with a final argument of 0. The registration at the end of the
                            // method passes 1.
                            scope.d = new MenuPanelUpdate(visible, onDismiss, list, onItemClick, modifier, properties, style, title, titleAlign, useSurfaceEffect, changed, 0);
                            return;
                        }
                        return;
                    }
                }
            }

            composer.X(-431911927);
            composer.p(false);
            // SessionState is created only when the composer hands back the ValueHolderEmpty.a
            // marker, and is reused after that. The same session object is captured by
            // MenuPanelAction and MenuItemBlock, so both work on one state.
            Object sessionValue = composer.L();
            StateHolderEmpty empty = ValueHolderEmpty.a;
            if (sessionValue == empty) {
                sessionValue = new SessionState();
                composer.g0(sessionValue);
            }
            SessionState session = (SessionState) sessionValue;
            // visibleBits isolates the visible slot (bits 1–3). It equals 4 exactly when visible
            // was flagged, which is what the actionChanged test below checks.
            int visibleBits = dirty & 0xe;
            SubMenuLayout subMenuLayout = MenuLayoutFactory.c(visible, composer, visibleBits);
            ScrollController scrollController = ColorConverter.R(visible, composer, visibleBits);
            StaticLocalKey colorSchemeKey = ColorContrast.a;
            ImmutBox shape = ((MenuColorScheme) composer.j(colorSchemeKey)).b;
            ProgressHolder progress = (ProgressHolder) composer.j(ProgressLocals.a);
            long color;
            SurfaceModifiers surfaceModifiers;
            // Surface modifiers come from MenuSurfaceHelper.r only while a ProgressHolder is
            // provided and the menu is either visible or subMenuLayout.c() is true. Otherwise an
            // empty SurfaceModifiers is used. In both branches color starts at 0L.
            if (progress != null && (visible || subMenuLayout.c())) {
                composer.X(-431568385);
                PathInterpolator interpolator = ScrollController.v;
                color = 0L;
                // The visible slot moves from bits 1–3 to 7–9 (dirty << 6 & 0x380), and
                // useSurfaceEffect moves from dirty1 bits 1–3 to 16–18 (dirty1 << 15 & 0x70000).
                // 0x9008 and 1984 are fixed flag words for the remaining arguments.
                surfaceModifiers = MenuSurfaceHelper.r(progress, shape, visible, subMenuLayout, scrollController, useSurfaceEffect, null, null, null, null, null, composer,
                        dirty << 6 & 0x380 | 0x9008 | dirty1 << 15 & 0x70000, 1984);
                composer.p(false);
            } else {
                color = 0L;
                composer.X(-431459513);
                composer.p(false);
                surfaceModifiers = new SurfaceModifiers();
            }

            // actionChanged is 1 when the visible slot reads 4 or the onDismiss slot (bits 4–6)
            // reads 32. In that case a new MenuPanelAction, capturing the current visible value,
            // session and onDismiss, replaces the stored one.
            int actionChanged = (visibleBits == 4 ? 1 : 0) | ((dirty & 0x70) == 32 ? 1 : 0);
            Object dismissValue = composer.L();
            if (actionChanged != 0 || dismissValue == empty) {
                dismissValue = new MenuPanelAction(visible, session, onDismiss);
                composer.g0(dismissValue);
            }
            Function0 menuDismissAction = (Function0) dismissValue;

            // With a ProgressHolder the container color stays 0L. Without one it becomes field b
            // of the scheme's MenuColors (field a).
            if (progress != null) {
                composer.X(-152450940);
                composer.p(false);
            } else {
                composer.X(-152449310);
                color = ((MenuColorScheme) composer.j(colorSchemeKey)).a.b;
                composer.p(false);
            }

            // The caller's modifier is extended with surfaceModifiers.a and then
            // surfaceModifiers.b, in that order, before MenuSpacingHelper.l receives it together
            // with 160 and 256.
            Modifier2 surfaceModifier = MenuSpacingHelper.l(modifier.d(surfaceModifiers.a).d(surfaceModifiers.b), 160.0F, 256.0F);
            // MenuItemBlock captures the list, visibility, click callback, session, title and
            // title alignment. It is wrapped in a ComposableLambda by MenuItemListHelper.O under a
            // fixed key.
            ComposableLambda menuItems = MenuItemListHelper.O(-209092185, new MenuItemBlock(list, visible, onItemClick, session, title, titleAlign), composer);
            PathInterpolator interpolator = ScrollController.v;
            // Slots are translated into MenuSurface's layout. Visible stays at bits 1–3. Style
            // moves from bits 22–24 to 10–12 (dirty >> 12 & 0x1c00, e.g. 8388608 → 2048). The 0L
            // slot passes unchanged at bits 16–18. Properties moves from bits 19–21 to 28–30
            // (dirty << 9, e.g. 1048576 → 536870912). 0x240 sets bits 6 and 9, which MenuSurface
            // reads to pick composer.h over composer.f for subMenuLayout and scrollController.
            MenuSurface(visible, subMenuLayout, scrollController, style, menuDismissAction, shape, color, surfaceModifier, properties, null, false, null, null, null, null, null, null, null, false, menuItems, composer,
                    visibleBits | 0x240 | dirty >> 12 & 0x1c00 | dirty & 0x70000 | dirty << 9 & 0x70000000, 0, 1047552);
        } else {
            // No UI is emitted on this path, but the update below still registers the unchanged
            // arguments.
            composer.R();
        }

        // Stores a MenuPanelUpdate carrying the original changed value, but only when composer.r()
        // returns a scope.
        ScopeUpdate scope = composer.r();
        if (scope != null) {
            scope.d = new MenuPanelUpdate(visible, onDismiss, list, onItemClick, modifier, properties, style, title, titleAlign, useSurfaceEffect, changed, 1);
        }
    }

    /**
     * Draws the title text. The caller's modifier goes through MenuSpacingHelper.c with 1.0F and
     * then ColorSpaceConverter.Z with 20, 4, 20, 8. The color is one of two constants picked by
     * the scheme's darkness, and the text style is the scheme's field i.
     */
    public static final void MenuLabel(Modifier2 modifier, String text, int align, ComposerScope composerScope, int changed) {
        Composer composer = (Composer) composerScope;
        composer.Y(-1464591372);
        int dirty;
        // A slot is filled only when the caller left its bits at 0 in changed. If the caller
        // already set any bit of 6, 0x30 or 0x180 for that argument, those bits are reused as they
        // are.
        if ((changed & 6) == 0) {
            dirty = (composer.f(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.f(text) ? 32 : 16;
        }

        if ((changed & 0x180) == 0) {
            dirty |= composer.d(align) ? 256 : 128;
        }

        // 0x93 keeps bit 0 and the lower flag of the three slots. 146 (0x92) means bit 0 is clear
        // and all three slots are marked unchanged, which is the case where the body is skipped.
        if (composer.O(dirty & 1, (dirty & 0x93) != 146)) {
            StaticLocalKey colorSchemeKey = ColorContrast.a;
            boolean dark = ColorContrast.isDarkColor((MenuColorScheme) composer.j(colorSchemeKey));
            Modifier2 paddedModifier = ColorSpaceConverter.Z(MenuSpacingHelper.c(modifier, 1.0F), 20.0F, 4.0F, 20.0F, 8.0F);
            TextStyle textStyle = ((MenuColorScheme) composer.j(colorSchemeKey)).i;
            // Shifting the chosen 32-bit constant left by 32 places it in the upper half of the
            // long color and leaves the lower half zero.
            long color = (dark ? 2332033023L : 2315255808L) << 32;
            // In the flag word, text keeps bits 4–6 (dirty & 0x70), align moves from bits 7–9 to
            // 16–18 (dirty << 9 & 0x70000), and 0x30c00000 and 344 are fixed. The align value
            // itself reaches the text call through MenuLabelBlock.
            ColorConverter.f(paddedModifier, text, color, 0L, null, new MenuLabelBlock(align), 0L, 2, false, 2, textStyle, composer, dirty & 0x70 | 0x30c00000 | dirty << 9 & 0x70000, 344);
        } else {
            composer.R();
        }

        ScopeUpdate scope = composer.r();
        if (scope != null) {
            scope.d = new MenuLabelUpdate(modifier, text, align, changed);
        }
    }

    /**
     * Lays out one menu level as nested nodes: an outer column holds the optional MenuLabel and a
     * box, and the box holds MenuIndicator plus an inner column of MenuItemRow entries. A given
     * MenuRef receives the layout measurements and suppresses the pointer handler; otherwise an
     * enabled list gets MenuPointerHandler. In defaults, bit 0 marks modifier, 0x40 title, 0x80
     * titleAlign, 0x100 menuRef, 0x200 highlightedIndex and 0x400 firstItemAction as defaulted.
     */
    public static final void MenuItemList(Modifier2 modifier, List items, boolean enabled, DrawModifier onItemClick, SessionState session, ProgressController controller, String title, int titleAlign, MenuRef menuRef, Integer highlightedIndex, Function0 firstItemAction, ComposerScope composerScope, int changed, int defaults) {
        // Calling getClass() on items, onItemClick, session and controller makes a null in any of
        // them throw NullPointerException before the composer is touched.
        items.getClass();
        onItemClick.getClass();
        session.getClass();
        controller.getClass();
        Composer composer = (Composer) composerScope;
        composer.Y(-284027841);
        int modifierDefault = defaults & 1;
        int dirty;
        Modifier2 currentModifier;
        // A defaulted modifier gets 6 in its slot, so both flags are set and the skip test counts
        // it as unchanged.
        if (modifierDefault != 0) {
            dirty = changed | 6;
            currentModifier = modifier;
        } else if ((changed & 6) == 0) {
            currentModifier = modifier;
            dirty = (composer.f(modifier) ? 4 : 2) | changed;
        } else {
            currentModifier = modifier;
            dirty = changed;
        }

        if ((changed & 0x30) == 0) {
            // Bit 0x40 of changed decides which composer call checks items: composer.h when set,
            // composer.f otherwise. menuRef uses bit 0x8000000 the same way below.
            dirty |= ((changed & 0x40) == 0 ? composer.f(items) : composer.h(items)) ? 32 : 16;
        }

        if ((changed & 0x180) == 0) {
            dirty |= composer.g(enabled) ? 256 : 128;
        }

        if ((changed & 0xc00) == 0) {
            dirty |= composer.h(onItemClick) ? 2048 : 1024;
        }

        if ((changed & 0x6000) == 0) {
            dirty |= composer.f(session) ? 16384 : 8192;
        }

        if ((0x30000 & changed) == 0) {
            dirty |= composer.f(controller) ? 131072 : 65536;
        }

        int titleDefault = defaults & 0x40;
        String currentTitle;
        if (titleDefault != 0) {
            dirty |= 0x180000;
            currentTitle = title;
        } else {
            currentTitle = title;
            if ((changed & 0x180000) == 0) {
                dirty |= composer.f(title) ? 1048576 : 524288;
            }
        }

        // The titleAlign slot is marked 8388608 only when titleAlign is not defaulted and
        // composer.d returns true. A defaulted titleAlign always gets 4194304.
        if ((changed & 0xc00000) == 0) {
            int alignBits;
            if ((defaults & 0x80) == 0 && composer.d(titleAlign)) {
                alignBits = 8388608;
            } else {
                alignBits = 4194304;
            }
            dirty |= alignBits;
        }

        // A defaulted menuRef gets 100663296 (0x6000000, both flags of its slot).
        int menuRefDefault = defaults & 0x100;
        int menuRefBits = 100663296;
        if (menuRefDefault == 0) {
            if ((changed & 0x6000000) == 0) {
                menuRefBits = ((changed & 0x8000000) == 0 ? composer.f(menuRef) : composer.h(menuRef)) ? 67108864 : 33554432;
                dirty |= menuRefBits;
            }
        } else {
            dirty |= menuRefBits;
        }

        int highlightedDefault = defaults & 0x200;
        if (highlightedDefault != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= composer.f(highlightedIndex) ? 536870912 : 268435456;
        }

        int actionDefault = defaults & 0x400;
        // firstItemAction lives in dirty1 because dirty is full up to bit 30. A defaulted action
        // gets 6.
        int dirty1 = actionDefault != 0 ? 6 : composer.h(firstItemAction) ? 4 : 2;
        Integer currentHighlighted;
        MenuRef currentMenuRef;
        Function0 currentAction;
        if (composer.O(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 3) != 2)) {
            composer.T();
            Modifier2 emptyModifier = EmptyModifier.a;
            // When bit 0 of changed is set and composer.x() is false, the passed values are kept
            // even for defaulted parameters, and only the titleAlign slot (0x1c00000) is cleared
            // if it was defaulted. Otherwise defaults are substituted: EmptyModifier.a, a null
            // title, titleAlign 3, a null menuRef, a null highlighted index and a null first-item
            // action.
            if ((changed & 1) != 0 && !composer.x()) {
                composer.R();
                if ((defaults & 0x80) != 0) {
                    dirty &= 0xfe3fffff;
                }
                currentMenuRef = menuRef;
                currentHighlighted = highlightedIndex;
                currentAction = firstItemAction;
            } else {
                if (modifierDefault != 0) {
                    currentModifier = emptyModifier;
                }

                if (titleDefault != 0) {
                    currentTitle = null;
                }

                if ((defaults & 0x80) != 0) {
                    dirty &= 0xfe3fffff;
                    titleAlign = 3;
                }

                if (menuRefDefault != 0) {
                    currentMenuRef = null;
                } else {
                    currentMenuRef = menuRef;
                }

                if (highlightedDefault != 0) {
                    currentHighlighted = null;
                } else {
                    currentHighlighted = highlightedIndex;
                }

                if (actionDefault != 0) {
                    currentAction = null;
                } else {
                    currentAction = firstItemAction;
                }
            }

            composer.q();
            // All three states come from the shared SessionState. The value of a decides whether
            // the indicator shows, the value of b picks which offset the indicator moves to, and
            // c.g() keys the indicator's group.
            MutableValueHolder selectedIndexState = session.a;
            MutableValueHolder indicatorIndexState = session.b;
            IntStateHolder groupKeyState = session.c;
            // onItemClick is wrapped by StateFactory.D, and that holder rather than the raw lambda
            // is what MenuPointerHandler receives.
            StateHolder clickState = StateFactory.D(onItemClick, composer);
            Context localContext = (Context) composer.j(AndroidCompositionLocals_androidKt.b);
            boolean contextChanged = composer.f(localContext);
            Object managerValue = composer.L();
            StateHolderEmpty empty = ValueHolderEmpty.a;
            // The AccessibilityManager is fetched again only when composer.f flags the Context
            // read from AndroidCompositionLocals_androidKt.b, or when nothing has been stored yet.
            if (contextChanged || managerValue == empty) {
                managerValue = (AccessibilityManager) localContext.getSystemService(AccessibilityManager.class);
                composer.g0(managerValue);
            }

            AccessibilityManager accessibilityManager = (AccessibilityManager) managerValue;
            HapticHandler haptics = (HapticHandler) composer.j(ComposeLocals.g);
            Object labelHeightValue = composer.L();
            // labelHeight is created once from StateFactory.y(0). The same holder is read for
            // titleHeight and handed to the label's IntStateUpdater modifier further down.
            if (labelHeightValue == empty) {
                labelHeightValue = StateFactory.y(0);
                composer.g0(labelHeightValue);
            }

            StateHolder labelHeight = (StateHolder) labelHeightValue;
            int titleHeight;
            // Without a non-empty title no label is drawn, so titleHeight is 0. With a title,
            // titleHeight is the current value of labelHeight.
            if ((currentTitle != null && currentTitle.length() != 0 ? 0 : 1) != 0) {
                titleHeight = 0;
            } else {
                titleHeight = ((Number) labelHeight.getValue()).intValue();
            }

            Density density = (Density) composer.j(ComposeLocals.d);
            // itemHeight, spacing and padding are the results of density.v0 for 40, MenuSpacing
            // (8) and 8 respectively.
            int itemHeight = density.v0(40.0F);
            int spacing = density.v0(MenuSpacing);
            int padding = density.v0(8.0F);
            // offsets records each item's start as index × itemHeight. Example: with itemHeight
            // 120 and three items it holds 0, 120 and 240, and offset ends at 360. Each item is
            // only checked for null here.
            ArrayList offsets = new ArrayList<>(ListFactory.h0(items, 10));
            Iterator iterator = items.iterator();
            int offset = 0;
            while (iterator.hasNext()) {
                ((MenuItem) iterator.next()).getClass();
                offsets.add(Integer.valueOf(offset));
                offset += itemHeight;
            }

            // A MenuRef, when present, receives the item list, the offsets, the title height and
            // the item height. These are the same values MenuPointerHandler would otherwise
            // capture.
            if (currentMenuRef != null) {
                currentMenuRef.d = items;
            }

            if (currentMenuRef != null) {
                currentMenuRef.e = offsets;
            }

            if (currentMenuRef != null) {
                currentMenuRef.g = titleHeight;
            }

            if (currentMenuRef != null) {
                currentMenuRef.f = itemHeight;
            }

            Modifier2 pointerModifier;
            // Pointer input is installed only when enabled is true and no MenuRef is given. The
            // nine keys go to PointerInputModifiers.c together with the handler. The handler is
            // rebuilt when any measured value, the items, the controller slot (131072), the
            // session slot (16384), the accessibility manager, either index state, haptics or
            // clickState is flagged.
            if (enabled && currentMenuRef == null) {
                composer.X(-385912327);
                Object[] keys = new Object[9];
                keys[0] = enabled;
                keys[1] = items;
                keys[2] = itemHeight;
                keys[3] = spacing;
                keys[4] = offsets;
                keys[5] = titleHeight;
                keys[6] = padding;
                keys[7] = haptics;
                keys[8] = accessibilityManager;
                boolean handlerChanged = composer.h(offsets) | composer.d(itemHeight) | composer.d(padding) | composer.d(titleHeight)
                        | ((dirty & 0x70) == 32 || (dirty & 0x40) != 0 && composer.h(items)) | composer.d(spacing) | (dirty & 0x70000) == 131072
                        | composer.h(accessibilityManager) | (dirty & 0xe000) == 16384 | composer.f(selectedIndexState) | composer.f(indicatorIndexState) | composer.h(haptics) | composer.f(clickState);
                Object handlerValue = composer.L();
                if (handlerChanged || handlerValue == empty) {
                    MenuPointerHandler menuPointerHandler = new MenuPointerHandler(controller, accessibilityManager, session, haptics, padding, titleHeight, offsets, itemHeight, items, selectedIndexState, indicatorIndexState, spacing, clickState);
                    composer.g0(menuPointerHandler);
                    handlerValue = menuPointerHandler;
                }
                pointerModifier = PointerInputModifiers.c(emptyModifier, keys, (PointerInputEventHandler) handlerValue);
                composer.p(false);
            } else {
                composer.X(-380114397);
                composer.p(false);
                pointerModifier = emptyModifier;
            }

            // The caller's modifier comes first and the pointer modifier is appended after it,
            // before ColorSpaceConverter.Y adds its 0 and 8 values.
            Modifier2 paddedModifier = ColorSpaceConverter.Y(currentModifier.d(pointerModifier), 0.0F, 8.0F, 1);
            int refChanged;
            // refChanged is 1 when the menuRef slot reads 67108864, or when bit 0x8000000 is set
            // and composer.h flags the MenuRef. In that case a new McxCurveBackground bound to the
            // current MenuRef, which may be null, replaces the stored one.
            if ((dirty & 0xe000000) != 67108864 && ((dirty & 0x8000000) == 0 || !composer.h(currentMenuRef))) {
                refChanged = 0;
            } else {
                refChanged = 1;
            }

            Object positionValue = composer.L();
            if (refChanged != 0 || positionValue == empty) {
                positionValue = new McxCurveBackground(currentMenuRef, 1);
                composer.g0(positionValue);
            }

            Modifier2 columnModifier = ListMappingHelper.W(paddedModifier, (DrawModifier) positionValue);
            Alignment arrangement = ColorSpaceConverter.e;
            HorizontalAlignment horizontal = ThemeTokens.p;
            MeasurePolicy columnPolicy = RowHelper.a(arrangement, horizontal, composer, 0);
            // For the outer column node, the hash key, locals and materialized modifier are
            // gathered first. Then composer.k with MenuParentKey.W runs when composer.T is true
            // and composer.j0 runs otherwise. The measure policy, locals, key and modifier are
            // then written through the ThemeTokens x, w, y and v updaters in that order. The box
            // and the inner column below repeat this sequence.
            int hashCode = Long.hashCode(composer.U);
            PersistentHashMap locals = composer.l();
            Modifier2 materialized = ColorSpaceConverter.P(composer, columnModifier);
            NodeFactory.b.getClass();
            composer.a0();
            boolean inserting = composer.T;
            NodeConstructor constructor = MenuParentKey.W;
            if (inserting) {
                composer.k(constructor);
            } else {
                composer.j0();
            }

            Updater setMeasurePolicy = ThemeTokens.x;
            ComposerHelper.M(composer, setMeasurePolicy, columnPolicy);
            Updater setLocals = ThemeTokens.w;
            ComposerHelper.M(composer, setLocals, locals);
            Integer compositeKey = hashCode;
            Updater setKey = ThemeTokens.y;
            ComposerHelper.M(composer, setKey, compositeKey);
            ComposerHelper.I(composer);
            Updater setModifier = ThemeTokens.v;
            ComposerHelper.M(composer, setModifier, materialized);
            // The label is composed only for a non-empty title, and its modifier carries an
            // IntStateUpdater bound to labelHeight that is created once. dirty >> 15 moves the
            // title slot (bits 19–21) and the titleAlign slot (bits 22–24) down to bits 4–9, where
            // MenuLabel expects text and align; 6 fills its modifier slot.
            if ((currentTitle != null && currentTitle.length() != 0 ? 0 : 1) == 0) {
                composer.X(1392305146);
                Object heightValue = composer.L();
                if (heightValue == empty) {
                    heightValue = new IntStateUpdater(labelHeight, 21);
                    composer.g0(heightValue);
                }
                Modifier2 labelModifier = ComposeHelper.v(emptyModifier, (DrawModifier) heightValue);
                int shifted = dirty >> 15;
                MenuLabel(labelModifier, currentTitle, titleAlign, composer, shifted & 0x380 | (shifted & 0x70 | 6));
                composer.p(false);
            } else {
                composer.X(1392519449);
                composer.p(false);
            }

            // The box node takes MenuFocusHelper.d's policy built from ThemeTokens.e and false,
            // and an empty modifier.
            BoxMeasurePolicy boxPolicy = MenuFocusHelper.d(ThemeTokens.e, false);
            int boxHashCode = Long.hashCode(composer.U);
            PersistentHashMap boxLocals = composer.l();
            Modifier2 boxModifier = ColorSpaceConverter.P(composer, emptyModifier);
            composer.a0();
            if (composer.T) {
                composer.k(constructor);
            } else {
                composer.j0();
            }

            ComposerHelper.M(composer, setMeasurePolicy, boxPolicy);
            ComposerHelper.M(composer, setLocals, boxLocals);
            ComposeUtils.q(boxHashCode, composer, setKey, composer);
            ComposerHelper.M(composer, setModifier, boxModifier);
            // The indicator is composed inside a group that composer.V opens with
            // groupKeyState.g() as its key. The composer.p(false) after MenuIndicator pairs with
            // that group.
            composer.V(-1252639072, groupKeyState.g());
            // CollectionHelper.q0 looks the indicator index up in offsets, and a non-null result
            // is converted with density.S into a DpValue. A null index or a null lookup result
            // leaves indicatorOffset null, and MenuIndicator then draws nothing.
            Number indicatorIndex = (Integer) indicatorIndexState.getValue();
            DpValue indicatorOffset;
            if (indicatorIndex != null) {
                Number itemOffset = (Integer) CollectionHelper.q0(indicatorIndex.intValue(), offsets);
                if (itemOffset != null) {
                    float offsetDp = density.S(itemOffset.intValue());
                    indicatorOffset = new DpValue(offsetDp);
                } else {
                    indicatorOffset = null;
                }
            } else {
                indicatorOffset = null;
            }

            // indicatorVisible is true whenever session.a holds a non-null value. session.d
            // supplies the Animations object and session.e the group flag passed to the indicator.
            boolean indicatorVisible = (Integer) selectedIndexState.getValue() != null;
            Animations animation = (Animations) session.d.getValue();
            boolean groupSelected = (Boolean) session.e.getValue();
            boolean statesChanged = composer.f(selectedIndexState) | composer.f(indicatorIndexState);
            Object resetValue = composer.L();
            // A StateResetAction bound to both index states is rebuilt when either state object is
            // flagged, and is passed to MenuIndicator as its reset callback.
            if (statesChanged || resetValue == empty) {
                resetValue = new StateResetAction(1, selectedIndexState, indicatorIndexState);
                composer.g0(resetValue);
            }
            MenuIndicator(indicatorOffset, indicatorVisible, animation, groupSelected, (Function0) resetValue, composer, 512);
            composer.p(false);

            MeasurePolicy itemsPolicy = RowHelper.a(arrangement, horizontal, composer, 0);
            int itemsHashCode = Long.hashCode(composer.U);
            PersistentHashMap itemsLocals = composer.l();
            Modifier2 itemsModifier = ColorSpaceConverter.P(composer, emptyModifier);
            composer.a0();
            if (composer.T) {
                composer.k(constructor);
            } else {
                composer.j0();
            }

            ComposerHelper.M(composer, setMeasurePolicy, itemsPolicy);
            ComposerHelper.M(composer, setLocals, itemsLocals);
            ComposeUtils.q(itemsHashCode, composer, setKey, composer);
            ComposerHelper.M(composer, setModifier, itemsModifier);
            composer.X(21599311);
            // Rows are emitted in list order. The index < 0 branch can only be reached if the
            // counter overflows past Integer.MAX_VALUE; there ListMappingHelper.c0 is called and,
            // if it returns, throw null raises a NullPointerException.
            Iterator itemIterator = items.iterator();
            int index = 0;
            while (itemIterator.hasNext()) {
                Object next = itemIterator.next();
                int nextIndex = index + 1;
                if (index < 0) {
                    ListMappingHelper.c0();
                    throw null;
                }
                MenuItem item = (MenuItem) next;
                item.getClass();
                composer.X(-752011142);
                composer.p(false);
                Function0 itemAction;
                // Only the first row receives firstItemAction. A row's click action is null only
                // when the list is disabled and the row has no itemAction. So with enabled false
                // and a non-null firstItemAction, the first row still gets a MenuItemClickAction
                // and every other row gets none.
                if (index == 0) {
                    itemAction = currentAction;
                } else {
                    itemAction = null;
                }
                // highlighted compares the row index with highlightedIndex. indicatorShown is the
                // same for every row and only reflects whether the indicator index state is
                // non-null.
                boolean highlighted = currentHighlighted != null && index == currentHighlighted.intValue();
                boolean indicatorShown = (Integer) indicatorIndexState.getValue() != null;
                Function0 clickAction;
                if (!enabled && itemAction == null) {
                    composer.X(-751621163);
                    composer.p(false);
                    clickAction = null;
                } else {
                    composer.X(-751604143);
                    // The click action is rebuilt when the selected-index state, itemAction or the
                    // item is flagged, or when the onItemClick slot reads 2048. It captures
                    // selectedIndexState alongside the two callbacks.
                    boolean clickChanged = composer.f(selectedIndexState) | composer.f(itemAction) | (dirty & 0x1c00) == 2048 | composer.h(item);
                    Object clickValue = composer.L();
                    if (clickChanged || clickValue == empty) {
                        clickValue = new MenuItemClickAction(itemAction, onItemClick, item, selectedIndexState, 1);
                        composer.g0(clickValue);
                    }
                    clickAction = (Function0) clickValue;
                    composer.p(false);
                }
                MenuItemRow(item, indicatorShown, highlighted, clickAction, composer, 0);
                index = nextIndex;
            }

            // composer.p(false) pairs with the X(21599311) group around the loop. The three
            // p(true) calls pair with the inner column, box and outer column nodes opened above,
            // innermost first.
            composer.p(false);
            composer.p(true);
            composer.p(true);
            composer.p(true);
        } else {
            // On this path the arguments are kept exactly as given, so the update below
            // re-registers them unchanged.
            composer.R();
            currentMenuRef = menuRef;
            currentHighlighted = highlightedIndex;
            currentAction = firstItemAction;
        }

        // The update records the resolved values, such as titleAlign 3 or EmptyModifier.a when
        // defaults were substituted, together with the original changed and defaults words.
        ScopeUpdate scope = composer.r();
        if (scope != null) {
            scope.d = new MenuItemListUpdate(currentModifier, items, enabled, onItemClick, session, controller, currentTitle, titleAlign, currentMenuRef, currentHighlighted, currentAction, changed, defaults);
        }
    }

    /**
     * Hosts menu content in a window built by WindowHelper.a. It resolves defaults for ten
     * optional parameters and runs a MenuStateAction effect keyed on visibility and the
     * controller. It stops early when the menu is hidden and subMenuLayout.c() is false. Otherwise
     * it builds the position provider, touch and density helpers, a MenuSurfaceState, and the
     * window flags carried by a new MenuProperties. menuContent has no slot in either dirty word.
     */
    public static final void MenuSurface(final boolean visible, final SubMenuLayout subMenuLayout, ScrollController scrollController, MenuStyle style, Function0 onDismiss, ImmutBox shape, long containerColor, Modifier2 modifier, MenuProperties properties, Modifier2 overlayModifier, boolean overlayEnabled, Modifier2 contentModifier, Function0 positionCallback, DrawModifier keyHandler, LazyFlag transitionBlock, DrawModifier onDismissRequest, ProgressController controller, MenuTouch touchHandler, boolean focusable, ComposableLambda menuContent, ComposerScope composerScope, int changed, int changed1, int defaults) {
        // subMenuLayout, scrollController, onDismiss, shape, modifier and properties must be
        // non-null. properties.a is read once here and drives the window flags further down.
        subMenuLayout.getClass();
        scrollController.getClass();
        onDismiss.getClass();
        shape.getClass();
        modifier.getClass();
        properties.getClass();
        int flags = properties.a;
        Composer composer = (Composer) composerScope;
        composer.Y(-799866979);
        // dirty holds ten slots, from visible through properties, and dirty1 holds the ten
        // optional parameters. A defaulted optional parameter gets both flags of its slot, so the
        // skip test counts it as unchanged.
        int dirty = (changed & 6) == 0 ? (composer.g(visible) ? 4 : 2) | changed : changed;
        if ((changed & 0x30) == 0) {
            dirty |= ((changed & 0x40) == 0 ? composer.f(subMenuLayout) : composer.h(subMenuLayout)) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= ((changed & 0x200) == 0 ? composer.f(scrollController) : composer.h(scrollController)) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.f(style) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.h(onDismiss) ? 16384 : 8192;
        }
        if ((changed & 0x30000) == 0) {
            dirty |= composer.e(0L) ? 131072 : 65536;
        }
        if ((changed & 0x180000) == 0) {
            dirty |= composer.f(shape) ? 1048576 : 524288;
        }
        if ((changed & 0xc00000) == 0) {
            dirty |= composer.e(containerColor) ? 8388608 : 4194304;
        }
        if ((changed & 0x6000000) == 0) {
            dirty |= composer.f(modifier) ? 67108864 : 33554432;
        }
        if ((changed & 0x30000000) == 0) {
            dirty |= composer.f(properties) ? 536870912 : 268435456;
        }

        int overlayDefault = defaults & 0x400;
        int dirty1;
        if (overlayDefault != 0) {
            dirty1 = changed1 | 6;
        } else {
            dirty1 = changed1 | (composer.f(overlayModifier) ? 4 : 2);
        }

        int overlayEnabledDefault = defaults & 0x800;
        if (overlayEnabledDefault != 0) {
            dirty1 |= 0x30;
        } else if ((changed1 & 0x30) == 0) {
            dirty1 |= composer.g(overlayEnabled) ? 32 : 16;
        }

        int contentModifierDefault = defaults & 0x1000;
        if (contentModifierDefault != 0) {
            dirty1 |= 0x180;
        } else {
            dirty1 |= composer.f(contentModifier) ? 256 : 128;
        }

        int positionDefault = defaults & 0x2000;
        if (positionDefault != 0) {
            dirty1 |= 0xc00;
        } else {
            dirty1 |= composer.h(positionCallback) ? 2048 : 1024;
        }

        int keyDefault = defaults & 0x4000;
        if (keyDefault != 0) {
            dirty1 |= 0x6000;
        } else if ((changed1 & 0x6000) == 0) {
            dirty1 |= composer.h(keyHandler) ? 16384 : 8192;
        }

        int transitionDefault = defaults & 0x8000;
        if (transitionDefault != 0) {
            dirty1 |= 0x30000;
        } else if ((changed1 & 0x30000) == 0) {
            dirty1 |= composer.h(transitionBlock) ? 131072 : 65536;
        }

        // onDismissRequest is marked 1048576 only when it is not defaulted and composer.h returns
        // true. The controller is marked 8388608 only when it is not defaulted and composer.f
        // returns true. Otherwise each gets its 2-style value.
        dirty1 |= ((defaults & 0x10000) != 0 || !composer.h(onDismissRequest) ? 524288 : 1048576)
                | ((defaults & 0x20000) == 0 && composer.f(controller) ? 8388608 : 4194304);
        // popupFlags starts at 262144, and the window-flag logic further down may raise it to
        // 262152.
        int popupFlags = 262144;
        dirty1 |= ((defaults & 0x40000) == 0 && ((changed1 & 0x8000000) == 0 ? composer.f(touchHandler) : composer.h(touchHandler)) ? 67108864 : 33554432);
        int focusableDefault = defaults & 0x80000;
        if (focusableDefault != 0) {
            dirty1 |= 0x30000000;
        } else {
            dirty1 |= composer.g(focusable) ? 536870912 : 268435456;
        }

        Modifier2 overlayValue;
        Modifier2 contentValue;
        Function0 positionValue;
        DrawModifier keyHandlerValue;
        LazyFlag transitionValue;
        DrawModifier dismissRequest;
        ProgressController controllerValue;
        MenuTouch touchValue;
        if (composer.O(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x12492493) != 306783378)) {
            composer.T();
            EmptyModifier emptyModifier = EmptyModifier.a;
            StateHolderEmpty empty = ValueHolderEmpty.a;
            // When caller values are kept, only the slots of a defaulted onDismissRequest,
            // controller or touchHandler are cleared, using the masks 0x380000, 0x1c00000 and
            // 0xe000000.
            if ((changed & 1) != 0 && !composer.x()) {
                composer.R();
                if ((defaults & 0x10000) != 0) {
                    dirty1 &= ~0x380000;
                }
                if ((defaults & 0x20000) != 0) {
                    dirty1 &= 0xfe3fffff;
                }
                overlayValue = overlayModifier;
                contentValue = contentModifier;
                positionValue = positionCallback;
                transitionValue = transitionBlock;
                dismissRequest = onDismissRequest;
                controllerValue = controller;
                touchValue = touchHandler;
                dirty1 = (defaults & 0x40000) != 0 ? dirty1 & 0xf1ffffff : dirty1;
                keyHandlerValue = keyHandler;
            } else {
                // Defaults are EmptyModifier.a for both modifiers, overlayEnabled false, no
                // position callback, a MenuDrawHandler(18) key handler created once,
                // LayoutHelper.j as the transition, and focusable true.
                if (overlayDefault != 0) {
                    overlayValue = emptyModifier;
                } else {
                    overlayValue = overlayModifier;
                }
                if (overlayEnabledDefault != 0) {
                    overlayEnabled = false;
                }
                if (contentModifierDefault != 0) {
                    contentValue = emptyModifier;
                } else {
                    contentValue = contentModifier;
                }
                if (positionDefault != 0) {
                    positionValue = null;
                } else {
                    positionValue = positionCallback;
                }
                if (keyDefault != 0) {
                    Object keyValue = composer.L();
                    if (keyValue == empty) {
                        keyValue = new MenuDrawHandler(18);
                        composer.g0(keyValue);
                    }
                    keyHandlerValue = (DrawModifier) keyValue;
                } else {
                    keyHandlerValue = keyHandler;
                }
                transitionValue = transitionDefault != 0 ? LayoutHelper.j : transitionBlock;
                // A defaulted onDismissRequest becomes a MenuDismissAction wrapping onDismiss,
                // rebuilt when the onDismiss slot reads 16384. Its slot bits are then cleared.
                if ((defaults & 0x10000) != 0) {
                    int dismissChanged = (dirty & 0xe000) == 16384 ? 1 : 0;
                    Object dismissValue = composer.L();
                    if (dismissChanged != 0 || dismissValue == empty) {
                        dismissValue = new MenuDismissAction(3, onDismiss);
                        composer.g0(dismissValue);
                    }
                    dismissRequest = (DrawModifier) dismissValue;
                    dirty1 &= ~0x380000;
                } else {
                    dismissRequest = onDismissRequest;
                }
                // A defaulted controller comes from ColorConverter.S(composer). A defaulted
                // touchHandler is a MenuTouch built around that controller, rebuilt when the
                // controller slot reads 8388608, or when composer.f flags the controller and the
                // slot bits make that check necessary.
                if ((defaults & 0x20000) != 0) {
                    controllerValue = ColorConverter.S(composer);
                    dirty1 &= 0xfe3fffff;
                } else {
                    controllerValue = controller;
                }
                if ((defaults & 0x40000) != 0) {
                    int controllerChanged = (dirty1 & 0x1c00000 ^ 0xc00000) > 8388608 && composer.f(controllerValue) || (dirty1 & 0xc00000) == 8388608 ? 1 : 0;
                    Object touchState = composer.L();
                    if (controllerChanged != 0 || touchState == empty) {
                        touchState = new MenuTouch(controllerValue);
                        composer.g0(touchState);
                    }
                    touchValue = (MenuTouch) touchState;
                    dirty1 &= 0xf1ffffff;
                } else {
                    touchValue = touchHandler;
                }
                if (focusableDefault != 0) {
                    focusable = true;
                }
            }

            composer.q();
            Boolean visibleKey = visible;
            // effectChanged combines the visible slot reading 4 with the same controller test used
            // above. MenuStateAction captures visible and controllerValue and is passed to
            // StateHelper.g with both as keys.
            int effectChanged = ((dirty & 0xe) == 4 ? 1 : 0)
                    | ((dirty1 & 0x1c00000 ^ 0xc00000) > 8388608 && composer.f(controllerValue) || (dirty1 & 0xc00000) == 8388608 ? 1 : 0);
            Object effectValue = composer.L();
            if (effectChanged != 0 || effectValue == empty) {
                effectValue = new MenuStateAction(visible, controllerValue, null, 2);
                composer.g0(effectValue);
            }

            StateHelper.g(visibleKey, controllerValue, (Function2) effectValue, composer);
            // A hidden menu whose subMenuLayout.c() is false emits no window. It registers a
            // MenuSurfaceUpdate with a final flag of 1 and returns. When c() is true, the window
            // is still built while hidden.
            if (!visible && !subMenuLayout.c()) {
                ScopeUpdate scope = composer.r();
                if (scope != null) {
                    scope.d = new MenuSurfaceUpdate(visible, subMenuLayout, scrollController, style, onDismiss, shape, containerColor, modifier, properties, overlayValue, overlayEnabled, contentValue, positionValue, keyHandlerValue, transitionValue, dismissRequest, controllerValue, touchValue, focusable,
                            menuContent, changed, changed1, defaults, 1);
                    return;
                }
                return;
            }

            int layoutBits = dirty & 0x70;
            // positionFlags moves the shape slot from bits 19–21 to 1–3 (dirty >> 18 & 0xe, e.g.
            // 1048576 → 4), keeps subMenuLayout's bits 4–6 and adds 0x40. The call also ORs in
            // 0x200, scrollController's bits 7–9 and positionCallback's bits 10–12 from dirty1.
            int positionFlags = dirty >> 18 & 0xe | 0x40 | layoutBits;
            PathInterpolator interpolator = ScrollController.v;
            Modifier2 touchModifier = emptyModifier;
            BoxLayoutLocalSubMenuAnchorLayoutDirection positionProvider = MenuItemListHelper.P(shape, subMenuLayout, scrollController, positionValue, null, null, null, 0.0F, 0.0F, composer,
                    positionFlags | 0x200 | dirty & 0x380 | dirty1 & 0x1c00, 496);
            LocalKey densityKey = ComposeLocals.d;
            Density density = (Density) composer.j(densityKey);
            View view = (View) composer.j(AndroidCompositionLocals_androidKt.f);
            TouchTarget touchTarget = (TouchTarget) composer.j(TouchTargetHolder.a);
            // The touch action is rebuilt when the TouchTarget from TouchTargetHolder.a or the
            // View is flagged. A null TouchTarget stores null, which leaves touchModifier as
            // EmptyModifier.a.
            boolean targetChanged = composer.f(touchTarget) | composer.f(view);
            Object targetValue = composer.L();
            if (targetChanged || targetValue == empty) {
                MenuTouchAction touchAction;
                if (touchTarget != null) {
                    touchAction = new MenuTouchAction(touchTarget, view, 24);
                } else {
                    touchAction = null;
                }
                composer.g0(touchAction);
                targetValue = touchAction;
            }

            Function0 targetClickAction = (Function0) targetValue;
            // Only when a touch action exists is a MenuClickAction built around it and applied to
            // touchModifier through MenuSurfaceHelper.L.
            if (targetClickAction != null) {
                composer.X(127029815);
                boolean actionChanged = composer.f(targetClickAction);
                Object clickValue = composer.L();
                if (actionChanged || clickValue == empty) {
                    clickValue = new MenuClickAction(4, targetClickAction);
                    composer.g0(clickValue);
                }
                touchModifier = MenuSurfaceHelper.L(touchModifier, (StateAction) clickValue);
                composer.p(false);
            } else {
                composer.X(127045701);
                composer.p(false);
            }

            // MenuDensityAction is rebuilt when the 0L slot reads 131072 or when composer.f flags
            // the Density.
            boolean densityChanged = (0x70000 & dirty) == 131072 | composer.f(density);
            Object densityValue = composer.L();
            if (densityChanged || densityValue == empty) {
                densityValue = new MenuDensityAction(density);
                composer.g0(densityValue);
            }

            MenuDensityAction menuDensity = (MenuDensityAction) densityValue;
            // offsetPx is density.v0 applied to DpOffsetHelper.b(0L), with the Density read again
            // through the same key.
            int offsetPx = ((Density) composer.j(densityKey)).v0(DpOffsetHelper.b(0L));
            // MenuSurfaceState is rebuilt when the density action, subMenuLayout, the style slot
            // (2048), offsetPx or the touch action is flagged. It bundles MenuKeyAction(27, style)
            // and MenuTouchAction(…, style, 23) with offsetPx and the touch action, and becomes
            // the first argument of WindowHelper.a.
            boolean stateChanged = composer.f(menuDensity) | (layoutBits == 32 || (dirty & 0x40) != 0 && composer.f(subMenuLayout)) | (dirty & 0x1c00) == 2048 | composer.d(offsetPx)
                    | composer.f(targetClickAction);
            Object stateValue = composer.L();
            if (stateChanged || stateValue == empty) {
                stateValue = new MenuSurfaceState(menuDensity, subMenuLayout, new MenuKeyAction(27, style), new MenuTouchAction(targetClickAction, style, 23), offsetPx, targetClickAction);
                composer.g0(stateValue);
            }

            MenuSurfaceState surfaceState = (MenuSurfaceState) stateValue;
            // dismissRequest is wrapped by StateFactory.D, and this holder rather than the raw
            // callback goes into MenuSurfaceBlock.
            StateHolder dismissState = StateFactory.D(dismissRequest, composer);
            // 8 is added when the menu is hidden or properties.a has bit 8, and 0x10 is added when
            // the menu is hidden. Example: with the menu visible, properties.a = 0x2008 and
            // properties.b false, popupFlags becomes 262152. SecureOn then adds 0x2000 to give
            // 270344, and bit 0x200 of properties.a is clear, so 270344 is final.
            if (!visible || ((flags & 8) == 0 ? 1 : 0) == 0) {
                popupFlags = 262152;
            }
            int windowFlags = !visible ? popupFlags | 0x10 : popupFlags;
            boolean inheritPolicy = properties.b;
            SecureMode secureMode = SecureMode.SecureOn;
            SecureMode secureOff = SecureMode.SecureOff;
            SecureMode inheritMode = SecureMode.Inherit;
            SecureMode policy;
            // properties.b selects SecureMode.Inherit. Otherwise bit 0x2000 of properties.a
            // chooses SecureOn or SecureOff, and only SecureOn sets 0x2000 in the flags.
            if (inheritPolicy) {
                policy = inheritMode;
            } else {
                policy = (flags & 0x2000) == 0 ? secureOff : secureMode;
            }
            if (policy == secureMode) {
                windowFlags |= 0x2000;
            }
            int finalFlags = ((flags & 0x200) == 0 ? 1 : 0) == 0 ? windowFlags | 0x200 : windowFlags;
            // The mode is derived a second time into secureMode. The new MenuProperties only
            // learns whether it equals Inherit, which matches properties.b. Fields c, d, f, g, h
            // and i are copied, and the fifth argument is always false.
            if (inheritPolicy) {
                secureMode = inheritMode;
            } else if ((0x2000 & flags) == 0) {
                secureMode = secureOff;
            }
            // The onDismiss slot moves from bits 13–15 to 4–6 (dirty >> 9 & 0x70) for
            // WindowHelper.a. MenuSurfaceBlock carries every resolved value plus menuContent into
            // the window body.
            WindowHelper.a(surfaceState, onDismiss, new MenuProperties(finalFlags, secureMode == inheritMode, properties.c, properties.d, false, properties.f, properties.g, properties.h, properties.i),
                    MenuItemListHelper.O(-1764048577,
                            new MenuSurfaceBlock(keyHandlerValue, view, surfaceState, overlayValue, visible, properties, dismissState, positionProvider, transitionValue, subMenuLayout, scrollController, contentValue, overlayEnabled, containerColor, shape,
                                    touchModifier, modifier, touchValue, focusable, controllerValue, menuContent), composer), composer, dirty >> 9 & 0x70 | 0xc00, 0);
        } else {
            // When the body is skipped, the raw optional arguments are kept for the update below,
            // and no defaults are resolved.
            composer.R();
            overlayValue = overlayModifier;
            contentValue = contentModifier;
            positionValue = positionCallback;
            keyHandlerValue = keyHandler;
            transitionValue = transitionBlock;
            dismissRequest = onDismissRequest;
            controllerValue = controller;
            touchValue = touchHandler;
        }

        // The final argument 0 distinguishes this registration from the early-return one, which
        // passes 1.
        ScopeUpdate scope = composer.r();
        if (scope != null) {
            scope.d = new MenuSurfaceUpdate(visible, subMenuLayout, scrollController, style, onDismiss, shape, containerColor, modifier, properties, overlayValue, overlayEnabled, contentValue, positionValue, keyHandlerValue, transitionValue, dismissRequest, controllerValue, touchValue, focusable, menuContent,
                    changed, changed1, defaults, 0);
        }
    }

    /**
     * Draws the highlight box for the selected row. The DpValue MenuItemList passes in is derived
     * from a row offset, and its value d becomes the target of a remembered MenuAnimState. Two
     * effects tie selectedWidth to the selection flags and the reset callback. The box is painted
     * by MenuIndicatorDrawer using one of two colors chosen by darkness.
     */
    public static final void MenuIndicator(DpValue indicatorWidth, boolean menuSelected, Animations selectedWidth, boolean groupSelected, Function0 onReset, ComposerScope parentComposer, int changed) {
        Composer composer = (Composer) parentComposer;
        composer.Y(-2061207288);
        int dirty0 = changed | (composer.f(indicatorWidth) ? 4 : 2) | (composer.g(menuSelected) ? 32 : 16) | (composer.h(selectedWidth) ? 256 : 128) | (composer.g(groupSelected) ? 2048 : 1024);
        int dirty = (composer.h(onReset) ? 16384 : 8192) | dirty0;
        ScopeUpdate scope;
        MenuIndicatorUpdate update;
        // 0x2493 keeps bit 0 and the lower flag of the five slots. 9362 (0x2492) means bit 0 is
        // clear and all five slots are marked unchanged.
        if (composer.O(dirty & 1, (dirty & 0x2493) != 9362)) {
            // With no target, the function registers a MenuIndicatorUpdate with a final flag of 0
            // and returns, so a null index or a missing offset in MenuItemList draws no indicator.
            if (indicatorWidth == null) {
                scope = composer.r();
                if (scope != null) {
                    update = new MenuIndicatorUpdate(indicatorWidth, menuSelected, selectedWidth, groupSelected, onReset, changed, 0);
                    scope.d = update;
                    return;
                }
                return;
            }

            StaticLocalKey colorSchemeKey = ColorContrast.a;
            int color;
            // The two constants are the same dark and light pair MenuItemRow uses for its hover
            // color. The ArgbEvaluator is created once and reused.
            if (ColorContrast.isDarkColor((MenuColorScheme) composer.j(colorSchemeKey))) {
                color = 654311423;
            } else {
                color = 335544320;
            }
            Object obj = composer.L();
            StateHolderEmpty empty = ValueHolderEmpty.a;
            if (obj == empty) {
                obj = new ArgbEvaluator();
                composer.g0(obj);
            }
            ArgbEvaluator argbEvaluator = (ArgbEvaluator) obj;
            StateHolder resetState = StateFactory.D(onReset, composer);
            int animationBits = dirty & 0x380;
            // MenuIndicatorKey, bound to selectedWidth, is rebuilt when the selectedWidth slot
            // reads 256 or composer.h flags it. It is then handed to StateHelper.a together with
            // selectedWidth.
            int animationChanged = animationBits != 256 && !composer.h(selectedWidth) ? 0 : 1;
            Object obj3 = composer.L();
            if (animationChanged != 0 || obj3 == empty) {
                obj3 = new MenuIndicatorKey(selectedWidth, 1);
                composer.g0(obj3);
            }
            StateHelper.a(selectedWidth, (DrawModifier) obj3, composer);
            Boolean bl3 = menuSelected;
            Boolean bl4 = groupSelected;
            // The second effect is keyed on menuSelected, selectedWidth and groupSelected. Its
            // MenuIndicatorAction captures them plus resetState, the StateFactory.D holder of
            // onReset, and is rebuilt when any of them is flagged.
            boolean bl7 = (animationBits == 256 || composer.h(selectedWidth)) | (dirty & 0x70) == 32 | (dirty & 0x1c00) == 2048 | composer.f(resetState);
            Object obj4 = composer.L();
            if (bl7 || obj4 == empty) {
                obj4 = new MenuIndicatorAction(selectedWidth, menuSelected, groupSelected, resetState, null);
                composer.g0(obj4);
            }
            StateHelper.f(bl3, selectedWidth, bl4, (Function2) obj4, composer);
            float target = indicatorWidth.d;
            // The spec comes from ColorSpaceConverter.l0 with 1.0 and 1754.5962. dpValue wraps the
            // target for both the state's creation and its later retargeting.
            ScaledSpec bounceDampingSpec = ColorSpaceConverter.l0(1.0F, 1754.5962F, null, 4);
            int visibilityThreshold = AnimationDefaults.a;
            DpValue dpValue = new DpValue(target);
            AnimationContext converter = ComposeHelper.s;
            // animFlags reduces to (dirty & 0xe) | 0x6180, because the first & 0xe discards 0x1b0.
            // Only indicatorWidth's slot survives from dirty.
            int animFlags = (dirty & 0xe | 0x1b0) & 0xe | 0x6180;
            Object scopeValue = composer.L();
            if (scopeValue == empty) {
                scopeValue = StateHelper.y(composer);
                composer.g0(scopeValue);
            }
            EffectScope effectScope = (EffectScope) scopeValue;
            // MenuAnimState is created once from the first target, the spec and the effect scope.
            // reused is 0 on that composition, so no retarget runs then. On later compositions a
            // MenuAnimAction carrying the new dpValue goes to StateHelper.j, and it is rebuilt
            // when the converter or the target is flagged.
            Object stateValue = composer.L();
            int reused;
            if (stateValue == empty) {
                stateValue = new MenuAnimState(dpValue, bounceDampingSpec, effectScope);
                composer.g0(stateValue);
                reused = 0;
            } else {
                reused = 1;
            }
            MenuAnimState animState = (MenuAnimState) stateValue;
            if (reused != 0) {
                composer.X(-2111846729);
                boolean targetChanged = (animFlags & 0xe ^ 6) > 4 && composer.h(dpValue) || (animFlags & 6) == 4;
                boolean launchChanged = composer.h(converter) | targetChanged | composer.h(null) | composer.f(null);
                Object launchValue = composer.L();
                if (launchChanged || launchValue == empty) {
                    launchValue = new MenuAnimAction(animState, dpValue, bounceDampingSpec, 0);
                    composer.g0(launchValue);
                }
                StateHelper.j((Function0) launchValue, composer);
                composer.p(false);
            } else {
                composer.X(-2111593986);
                composer.p(false);
            }

            // The offset modifier reads animState through MenuAnimKey, which is rebuilt only when
            // the state object is flagged.
            boolean stateChanged = composer.f(animState);
            Object offsetValue = composer.L();
            if (stateChanged || offsetValue == empty) {
                offsetValue = new MenuAnimKey(animState, 1);
                composer.g0(offsetValue);
            }

            // The indicator uses the same MenuSpacingHelper.c(…, 1.0F), MenuSpacingHelper.d(…,
            // 40.0F) and scheme shape c as each MenuItemRow. ColorSpaceConverter.Y adds 8 and 0
            // with flag 2.
            Modifier2 indicatorModifier = MenuSurfaceHelper.i(MenuSpacingHelper.d(MenuSpacingHelper.c(ColorSpaceConverter.Y(LayoutHelper.B((DrawModifier) offsetValue), 8.0F, 0.0F, 2), 1.0F), 40.0F),
                    ((MenuColorScheme) composer.j(colorSchemeKey)).c);
            // MenuIndicatorDrawer combines the evaluator, selectedWidth and the chosen color, and
            // is rebuilt when any of them is flagged. The resulting modifier goes to
            // MenuFocusHelper.a.
            boolean drawChanged = composer.h(argbEvaluator) | (animationBits == 256 || composer.h(selectedWidth)) | composer.d(color);
            Object drawValue = composer.L();
            if (drawChanged || drawValue == empty) {
                drawValue = new MenuIndicatorDrawer(argbEvaluator, selectedWidth, color, 1);
                composer.g0(drawValue);
            }
            MenuFocusHelper.a(MenuSurfaceHelper.u(indicatorModifier, (DrawModifier) drawValue), composer, 0);
        } else {
            composer.R();
        }
        scope = composer.r();
        if (scope == null) {
            return;
        }
        update = new MenuIndicatorUpdate(indicatorWidth, menuSelected, selectedWidth, groupSelected, onReset, changed, 1);
        scope.d = update;
    }

    /**
     * Draws one row: a leading icon driven by menuItem.c, the label menuItem.b, and a trailing
     * icon only for items with sub items. lastSelected feeds the background MenuColorUpdater, and
     * selected sets the trailing icon's factor to 1.0 or 0.3. A null listener makes the row
     * non-clickable.
     */
    public static final void MenuItemRow(MenuItem menuItem, boolean lastSelected, boolean selected, Function0 listener, ComposerScope scope, int n) {
        Composer composer = (Composer) scope;
        composer.Y(2033285863);

        int dirty = n | (composer.f(menuItem) ? 4 : 2) | (composer.g(lastSelected) ? 32 : 16) | (composer.g(selected) ? 256 : 128) | (composer.h(listener) ? 2048 : 1024);

        // 0x493 keeps bit 0 and the lower flag of the four slots. 1170 (0x492) means bit 0 is
        // clear and all four slots are marked unchanged.
        if (composer.O(dirty & 1, (dirty & 0x493) != 1170)) {
            Object obj = composer.L();
            StateHolderEmpty stateHolder = ValueHolderEmpty.a;
            if (obj == stateHolder) {
                // MenuRowState is created once. It is the interaction state shared by the
                // MenuRowAction effect, StateHelper.J and the toggle modifier.
                obj = new MenuRowState();
                composer.g0(obj);
            }

            RowInteractionState menuRowState = (RowInteractionState) obj;
            StaticLocalKey colorSchemeKey = ColorContrast.a;
            MenuColors colors = ((MenuColorScheme) composer.j(colorSchemeKey)).a;
            long textColor = ((MenuColorScheme) composer.j(colorSchemeKey)).a.d;
            Boolean checked = menuItem.c;
            EmptyModifier companion = EmptyModifier.a;
            Modifier2 rowModifier = MenuSurfaceHelper.i(ColorSpaceConverter.X(MenuSpacingHelper.d(MenuSpacingHelper.c(companion, 1.0F), 40.0F), 8.0F, 1.5F),
                    ((MenuColorScheme) composer.j(colorSchemeKey)).c).d(companion);
            boolean clickable;
            if (listener != null) {
                clickable = true;
            } else {
                clickable = false;
            }
            boolean dark = ColorContrast.isDarkColor((MenuColorScheme) composer.j(colorSchemeKey));
            // selectedBits moves the lastSelected slot from bits 4–6 to 7–9 (dirty << 3 & 0x380)
            // and adds 6. The color-updater check below then tests lastSelected at that position.
            int selectedBits = dirty << 3 & 0x380 | 6;
            menuRowState.getClass();
            int pressedColor = dark ? 872415231 : 520093696;
            int hoverColor;
            if (dark) {
                hoverColor = 654311423;
            } else {
                hoverColor = 335544320;
            }

            obj = composer.L();
            if (obj == stateHolder) {
                obj = new ArgbEvaluator();
                composer.g0(obj);
            }
            ArgbEvaluator argbEvaluator = (ArgbEvaluator) obj;

            // Both Animations objects are replaced whenever composer.g flags clickable, so
            // switching between clickable and non-clickable gives the row new ones.
            // AnimationPairAction links the pair through StateHelper.b.
            boolean bl3 = composer.g(clickable);
            obj = composer.L();
            if (bl3 || obj == stateHolder) {
                obj = new Animations();
                composer.g0(obj);
            }
            Animations animations = (Animations) obj;

            boolean bl4 = composer.g(clickable);
            obj = composer.L();
            if (bl4 || obj == stateHolder) {
                obj = new Animations();
                composer.g0(obj);
            }
            Animations animations2 = (Animations) obj;

            bl3 = composer.h(animations) | composer.h(animations2);
            obj = composer.L();
            if (bl3 || obj == stateHolder) {
                obj = new AnimationPairAction(animations, animations2, 14);
                composer.g0(obj);
            }
            StateHelper.b(animations, animations2, (DrawModifier) obj, composer);

            Boolean clickableKey = clickable;
            // MenuRowAction is passed to StateHelper.g with the row state and clickable as keys,
            // and is rebuilt when clickable or either Animations object is flagged.
            bl3 = composer.g(clickable) | composer.h(animations) | composer.h(animations2);
            obj = composer.L();
            if (bl3 || obj == stateHolder) {
                obj = new MenuRowAction(clickable, menuRowState, animations, animations2, null);
                composer.g0(obj);
            }
            StateHelper.g(menuRowState, clickableKey, (Function2) obj, composer);
            Modifier2 interactionModifier = StateHelper.J(companion, menuRowState, clickable);

            // The background drawer is rebuilt when lastSelected, the evaluator, either Animations
            // object or either color is flagged. MenuColorUpdater receives lastSelected, both
            // Animations objects and both colors.
            boolean bl5 = ((selectedBits & 0x380 ^ 0x180) > 256 && composer.g(lastSelected) || (selectedBits & 0x180) == 256) | composer.h(argbEvaluator) | composer.h(animations2)
                    | composer.d(hoverColor) | composer.h(animations) | composer.d(pressedColor);
            obj = composer.L();
            if (bl5 || obj == stateHolder) {
                MenuColorUpdater colorUpdater = new MenuColorUpdater(lastSelected, argbEvaluator, animations2, hoverColor, animations, pressedColor);
                composer.g0(colorUpdater);
                obj = colorUpdater;
            }
            Modifier2 backgroundModifier = rowModifier.d(MenuSurfaceHelper.u(interactionModifier, (DrawModifier) obj));

            // The toggle modifier uses menuItem.c as its value, together with the row state,
            // whether a listener exists and RoleValue(1). Its callback, MenuDismissAction(2,
            // listener), is rebuilt only when the listener slot reads 2048.
            composer.X(1696595786);
            boolean checkedValue = checked;
            boolean hasListener = listener != null;
            RoleValue role = new RoleValue(1);
            int listenerChanged = (dirty & 0x1c00) == 2048 ? 1 : 0;
            obj = composer.L();
            if (listenerChanged != 0 || obj == stateHolder) {
                obj = new MenuDismissAction(2, listener);
                composer.g0(obj);
            }
            Modifier2 toggleModifier = MenuItemListHelper.c0(companion, checkedValue, menuRowState, hasListener, role, (DrawModifier) obj);
            composer.p(false);
            Modifier2 contentModifier = ColorSpaceConverter.X(backgroundModifier.d(toggleModifier), 12.0F, 6.5F);
            RowAlignment verticalAlignment = ThemeTokens.o;
            // The row node follows the same node sequence as MenuItemList, with the measure policy
            // from BoxHelperFactory.a and ThemeTokens.o.
            BoxHelper boxHelper = BoxHelperFactory.a(ColorSpaceConverter.c, verticalAlignment, composer, 48);
            int hashCode = Long.hashCode(composer.U);
            PersistentHashMap locals = composer.l();
            Modifier2 materialized = ColorSpaceConverter.P(composer, contentModifier);
            NodeFactory.b.getClass();
            composer.a0();
            if (composer.T) {
                composer.k(MenuParentKey.W);
            } else {
                composer.j0();
            }

            ComposerHelper.M(composer, ThemeTokens.x, boxHelper);
            ComposerHelper.M(composer, ThemeTokens.w, locals);
            Integer compositeKey = hashCode;
            ComposerHelper.M(composer, ThemeTokens.y, compositeKey);
            ComposerHelper.I(composer);
            ComposerHelper.M(composer, ThemeTokens.v, materialized);

            composer.X(1127022515);
            // IconHelper.a receives menuItem.c and the scheme's d, e and f values, followed by a
            // spacer built with 12.
            IconHelper.a(null, checked, ((MenuColorScheme) composer.j(colorSchemeKey)).d, ((MenuColorScheme) composer.j(colorSchemeKey)).e, ((MenuColorScheme) composer.j(colorSchemeKey)).f, composer, 0);
            SpacerHelper.d(composer, MenuSpacingHelper.k(companion, 12.0F));
            composer.p(false);

            composer.X(1127456886);
            composer.p(false);
            String string = menuItem.b;
            // The label gets LayoutWeight(1.0F, true), the scheme's text color a.d and the text
            // style h.
            ColorConverter.f(new LayoutWeight(1.0F, true), string, textColor, 0L, null, null, 0L, 0, false, 0, ((MenuColorScheme) composer.j(colorSchemeKey)).h, composer, 0, 1016);

            // Only items with sub items get the trailing spacer and icon. Its tint is textColor
            // passed through ColorChannels.b with 1.0 when selected and 0.3 otherwise.
            if (!menuItem.d.isEmpty()) {
                composer.X(1128039873);
                SpacerHelper.d(composer, MenuSpacingHelper.k(companion, 12.0F));
                Painter painter = IconResolver.E(composer, 2131034184);
                ColorConverter.e(MenuSpacingHelper.i(companion, 14.0F, 24.0F), painter, null, ColorChannels.b(selected ? 1.0F : 0.3F, textColor), composer, 454);
                composer.p(false);
            } else {
                composer.X(1128522295);
                composer.p(false);
            }

            // composer.p(true) pairs with the row node opened above.
            composer.p(true);
        } else {
            composer.R();
        }

        ScopeUpdate scopeUpdate = composer.r();
        if (scopeUpdate != null) {
            scopeUpdate.d = new MenuItemRowUpdate(menuItem, lastSelected, selected, listener, n);
        }
    }

    /**
     * Supplies a MenuColorScheme under ColorContrast.a, the key the other functions here read with
     * composer.j, and composes MenuThemeContent inside it. Unless caller values are kept, a
     * freshly built scheme, MenuProperties(30), EmptyModifier.a, titleAlign 3 and backgroundColor
     * 0 replace the arguments.
     */
    public static final void MenuTheme(Modifier2 modifier, boolean visible, Function0 onDismiss, ArrayList items, DrawModifier onItemClick, MenuColorScheme colorScheme, MenuProperties menuProperties, MenuStyle menuStyle, String title, int titleAlign, long backgroundColor, ComposerScope composerScope, int changed) {
        // onDismiss and onItemClick must be non-null; getClass() throws NullPointerException
        // otherwise.
        onDismiss.getClass();
        onItemClick.getClass();
        Composer composer = (Composer) composerScope;
        composer.Y(-798208464);
        // Only visible, items, onItemClick and menuStyle are checked through the composer. The
        // remaining bits are the constants 6 and 0xc90000.
        int dirty = changed | 6 | (composer.g(visible) ? 32 : 16) | (composer.f(items) ? 2048 : 1024) | (composer.h(onItemClick) ? 16384 : 8192) | 0xc90000
                | (composer.f(menuStyle) ? 67108864 : 33554432);
        boolean dark = true;
        Modifier2 currentModifier;
        MenuProperties currentProperties;
        MenuColorScheme currentScheme;
        if (composer.O(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            composer.T();
            if ((changed & 1) != 0 && !composer.x()) {
                composer.R();
                currentModifier = modifier;
                currentScheme = colorScheme;
                currentProperties = menuProperties;
            } else {
                RoundedShape defaultShape = MenuShapes.a;
                // Darkness comes from DarkModeLocals.b when that Boolean is non-null. Otherwise it
                // comes from the Configuration, where uiMode & 0x30 equal to 32 matches Android's
                // UI_MODE_NIGHT_YES under UI_MODE_NIGHT_MASK. Example: uiMode 0x21 masks to 0x20
                // and stays dark, while 0x11 masks to 0x10 and turns dark off.
                Boolean darkOverride = (Boolean) composer.j(DarkModeLocals.b);
                if (darkOverride == null) {
                    composer.X(-1039446357);
                    if ((((Configuration) composer.j(AndroidCompositionLocals_androidKt.a)).uiMode & 0x30) != 32) {
                        dark = false;
                    }
                    composer.p(false);
                } else {
                    dark = ComposeUtils.z(composer, -1039447287, false, darkOverride);
                }
                ListMappingHelper.S(dark, composer, 48);
                BaseColors baseColors = ListMappingHelper.A(dark, composer, 48);
                // MenuColors takes six base colors in the order h, c, g, d, e, f. textColor is
                // base j. The secondary, divider and label colors are darkness-selected constants
                // shifted into the upper 32 bits, and the disabled color is ColorChannels.b(0.3F,
                // textColor).
                MenuColors colors = new MenuColors(baseColors.h, baseColors.c, baseColors.g, baseColors.d, baseColors.e, baseColors.f);
                RoundedShape menuShape = MenuShapes.a;
                RoundedShape menuShape2 = MenuShapes.b;
                RoundedShape cardShape = CardShapes.a;
                RoundedShape cardShape2 = CardShapes.b;
                long textColor = baseColors.j;
                long secondaryColor = (long) (dark ? 1308622847 : 1107296256) << 32;
                long disabledColor = ColorChannels.b(0.3F, textColor);
                long dividerColor = (long) (dark ? 654311423 : 335544320) << 32;
                long labelColor = dark ? 704643071L : 2332033023L;
                ColorScheme textColors = new ColorScheme(textColor, secondaryColor, disabledColor, dividerColor, labelColor << 32);
                TextStyle bodyStyle = ListMappingHelper.M(composer).c;
                TextStyle labelStyle = ListMappingHelper.M(composer).b;
                Boolean darkValue = dark;
                // Float.NaN fills field g, 0L fills field j and null fills field k, while
                // darkValue goes into l.
                currentScheme = new MenuColorScheme(colors, menuShape, menuShape2, cardShape, cardShape2, textColors, Float.NaN, bodyStyle, labelStyle, 0L, null, darkValue);
                currentProperties = new MenuProperties(30);
                currentModifier = EmptyModifier.a;
                titleAlign = 3;
                backgroundColor = 0L;
            }

            composer.q();

            MenuColorScheme scheme;
            // When ColorChannels.c returns true for backgroundColor and the scheme's j, the scheme
            // is provided unchanged. Otherwise a copy is made that differs only in j =
            // backgroundColor, after null-checking the four shapes and two text styles. On the
            // default path backgroundColor is set to 0 and the built scheme's j is 0L.
            if (ColorChannels.c(backgroundColor, currentScheme.j)) {
                scheme = currentScheme;
            } else {
                MenuColors colors = currentScheme.a;
                ImmutBox shape1 = currentScheme.b;
                ImmutBox shape2 = currentScheme.c;
                ImmutBox shape3 = currentScheme.d;
                ImmutBox shape4 = currentScheme.e;
                ColorScheme textColors = currentScheme.f;
                float alpha = currentScheme.g;
                TextStyle bodyStyle = currentScheme.h;
                TextStyle labelStyle = currentScheme.i;
                Float scale = currentScheme.k;
                Boolean darkFlag = currentScheme.l;
                shape1.getClass();
                shape2.getClass();
                shape3.getClass();
                shape4.getClass();
                bodyStyle.getClass();
                labelStyle.getClass();
                scheme = new MenuColorScheme(colors, shape1, shape2, shape3, shape4, textColors, alpha, bodyStyle, labelStyle, backgroundColor, scale, darkFlag);
            }

            // ColorContrast.b is provided as null alongside the scheme. MenuThemeContent receives
            // the resolved modifier, properties and titleAlign, and the scheme that was actually
            // provided.
            MenuSurfaceHelper.b(new LocalValue[]{ColorContrast.a.a(scheme), ColorContrast.b.a(null)},
                    MenuItemListHelper.O(1427583344, new MenuThemeContent(visible, onDismiss, items, onItemClick, currentModifier, currentProperties, menuStyle, title, titleAlign, scheme), composer), composer, 48);
        } else {
            composer.R();
            currentModifier = modifier;
            currentScheme = colorScheme;
            currentProperties = menuProperties;
        }

        ScopeUpdate scopeUpdate = composer.r();
        if (scopeUpdate != null) {
            // The update stores currentScheme, which is the scheme before any backgroundColor
            // copy, together with backgroundColor itself.
            scopeUpdate.d = new MenuThemeUpdate(currentModifier, visible, onDismiss, items, onItemClick, currentScheme, currentProperties, menuStyle, title, titleAlign, backgroundColor, changed);
        }
    }
}
