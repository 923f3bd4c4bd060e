/*
 * Builds a dialog's composed content from its stored settings each time invoke is called with a
 * composer and change bits. It finds the hosting window through the parent of the current view,
 * registers window and view effects, and remembers several int and nullable states. It then
 * computes edge, sheet and inset sizes from the screen configuration and window insets. Most
 * remembered objects follow one pattern: read the cached slot with L, and only when an input
 * changed or the slot holds the empty marker ym.a, build a new object and store it with g0. All
 * results go to DialogBody, which is composed with localValue provided through StateHolder.local.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.WeakHashMap;

/**
 * Immutable holder of the dialog settings; as a two-argument function it is invoked with a
 * composer and change bits and composes the dialog.
 */
public final class DialogContent implements jf0 {
   public final boolean dismissOnClickOutside;
   public final jq localValue;
   public final Callback shape;
   public final jr elevation;
   public final ItemPlacer state;
   public final boolean usePlatformDefaultWidth;
   public final boolean dismissOnBackPress;
   public final m01 visibleState;
   public final boolean isLightTheme;
   public final String testTag;
   public final cy0 contentModifier;
   public final long scrimColor;
   public final boolean isSecure;
   public final bm onDismiss;
   public final fx properties;
   public final jf0 content;

   /**
    * Stores every argument unchanged; invoke reads them on each call and passes all of them except
    * dismissOnBackPress on to DialogBody.
    */
   public DialogContent(boolean dismissOnClickOutside, jq localValue, Callback shape, jr elevation, ItemPlacer state, boolean usePlatformDefaultWidth, boolean dismissOnBackPress, m01 visibleState, boolean isLightTheme, String testTag, cy0 contentModifier, long scrimColor, boolean isSecure, bm onDismiss, fx properties, jf0 content) {
      this.dismissOnClickOutside = dismissOnClickOutside;
      this.localValue = localValue;
      this.shape = shape;
      this.elevation = elevation;
      this.state = state;
      this.usePlatformDefaultWidth = usePlatformDefaultWidth;
      this.dismissOnBackPress = dismissOnBackPress;
      this.visibleState = visibleState;
      this.isLightTheme = isLightTheme;
      this.testTag = testTag;
      this.contentModifier = contentModifier;
      this.scrimColor = scrimColor;
      this.isSecure = isSecure;
      this.onDismiss = onDismiss;
      this.properties = properties;
      this.content = content;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      zm composer = (zm) composerArg;
      int changed = (Integer) changedArg;
      o2 policy = o2.V;
      Boolean noValue = false;
      // The low two bits of changed decide whether work may be skipped: with changed = 2, (2 & 3)
      // == 2 gives false.
      boolean shouldCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      ComposerHolder: {
      }
      bg0 composerImpl = (bg0) composer;
      // When O returns false the whole body is bypassed and only R is called.
      if (composerImpl.O(forceFlag, shouldCompose)) {
         // The hosting dialog exposes its window through the parent of the current view
         View view = (View) composerImpl.j(AndroidCompositionLocals_androidKt.f);
         // Only a parent of type n40 carries the window; any other parent, or none, leads to a
         // null window below.
         ViewParent parent = view.getParent();
         n40 dialogLayout;
         if (parent instanceof n40) {
            dialogLayout = (n40) parent;
         } else {
            dialogLayout = null;
         }

         Window window;
         if (dialogLayout != null) {
            window = dialogLayout.n;
         } else {
            window = null;
         }

         // Without a window nothing can be set up, so the error goes to ib.g and invoke returns
         // null instead of d32.a.
         if (window == null) {
            ib.g("Required value was null.");
            return null;
         }

         boolean windowChanged = composerImpl.h(window);
         Object windowEffect = composerImpl.L();
         im1 empty = ym.a;
         // Rebuilt only when the window differs from the last one seen or the slot is still empty,
         // so the same effect object is reused across passes.
         if (windowChanged || windowEffect == empty) {
            windowEffect = new ListenerFunction(9, window);
            composerImpl.g0(windowEffect);
         }

         // The effect is registered with the window as its key.
         nm0.a(window, (ff0) windowEffect, composer);
         boolean windowChangedForFlags = composerImpl.h(window);
         boolean dismissOnClickOutside = this.dismissOnClickOutside;
         // Non-short-circuit | makes both checks run whatever the first one returns; the effect is
         // rebuilt when the window or dismissOnClickOutside changes.
         boolean flagsChanged = windowChangedForFlags | composerImpl.g(dismissOnClickOutside);
         Object flagsEffect = composerImpl.L();
         if (flagsChanged || flagsEffect == empty) {
            flagsEffect = new MultiActionRunnable(window, dismissOnClickOutside, 0);
            composerImpl.g0(flagsEffect);
         }

         nm0.j((ue0) flagsEffect, composer);
         s30 density = (s30) composerImpl.j(on.d);
         jq localValue = this.localValue;
         // updatedValue is derived from localValue by nm0.Q and passed to DialogBody next to the
         // original localValue.
         jq updatedValue = nm0.Q(localValue, composer, 8, 6);
         Object firstIntValue = composerImpl.L();
         // Each of the three int states starts at -1 and is created only while its slot is empty,
         // independent of any input.
         if (firstIntValue == empty) {
            firstIntValue = new u91(-1);
            composerImpl.g0(firstIntValue);
         }

         pz0 firstIntState = (pz0) firstIntValue;
         Object secondIntValue = composerImpl.L();
         if (secondIntValue == empty) {
            secondIntValue = new u91(-1);
            composerImpl.g0(secondIntValue);
         }

         pz0 secondIntState = (pz0) secondIntValue;
         Object thirdIntValue = composerImpl.L();
         if (thirdIntValue == empty) {
            thirdIntValue = new u91(-1);
            composerImpl.g0(thirdIntValue);
         }

         pz0 thirdIntState = (pz0) thirdIntValue;
         Object firstValue = composerImpl.L();
         // Each of the three nullable states starts at null under policy o2.V and, like the int
         // states, is created only while its slot is empty.
         if (firstValue == empty) {
            firstValue = new x91(null, policy);
            composerImpl.g0(firstValue);
         }

         m01 firstState = (m01) firstValue;
         Object secondValue = composerImpl.L();
         if (secondValue == empty) {
            secondValue = new x91(null, policy);
            composerImpl.g0(secondValue);
         }

         m01 secondState = (m01) secondValue;
         Object thirdValue = composerImpl.L();
         if (thirdValue == empty) {
            thirdValue = new x91(null, policy);
            composerImpl.g0(thirdValue);
         }

         m01 thirdState = (m01) thirdValue;
         boolean viewChanged = composerImpl.f(view);
         Object viewFlagValue = composerImpl.L();
         // viewFlag starts false and is replaced by a fresh state whenever the view changes, so a
         // new view does not inherit the old flag.
         if (viewChanged || viewFlagValue == empty) {
            viewFlagValue = n80.y(Boolean.FALSE);
            composerImpl.g0(viewFlagValue);
         }

         m01 viewFlag = (m01) viewFlagValue;
         boolean viewFlagChanged = composerImpl.h(view) | composerImpl.f(viewFlag);
         Object viewEffect = composerImpl.L();
         if (viewFlagChanged || viewEffect == empty) {
            // Effect keyed on the view that receives viewFlag; it is rebuilt when the view or the
            // flag state object changes.
            viewEffect = new SwitchedFunction(view, viewFlag, 7);
            composerImpl.g0(viewEffect);
         }

         nm0.a(view, (ff0) viewEffect, composer);
         Callback shape = this.shape;
         jr elevation = this.elevation;
         boolean hasElevatedShape;
         // Both a shape and a positive elevation are needed: a shape with elevation.g == 0 gives
         // false, as does a null shape at any elevation.
         if (shape != null && elevation.g > 0.0F) {
            hasElevatedShape = true;
         } else {
            hasElevatedShape = false;
         }

         ItemPlacer state = this.state;
         boolean stateChanged = composerImpl.f(state) | composerImpl.g(hasElevatedShape);
         Object stateEffectValue = composerImpl.L();
         if (stateChanged || stateEffectValue == empty) {
            // stateEffect receives firstIntState and is reused by the touch listener and
            // DialogBody, so replacing it also rebuilds the touch target.
            stateEffectValue = new StateEffect(state, hasElevatedShape, firstIntState, 0);
            composerImpl.g0(stateEffectValue);
         }

         ue0 stateEffect = (ue0) stateEffectValue;
         boolean touchChanged = composerImpl.f(view) | composerImpl.f(density) | composerImpl.f(state) | composerImpl.f(stateEffect);
         Object touchValue = composerImpl.L();
         // The touch target is rebuilt when view, density, state or stateEffect changes;
         // stateEffect changes only when its own cached effect was replaced.
         if (touchChanged || touchValue == empty) {
            touchValue = new TouchTarget(view, new TouchListener(state, stateEffect, density, secondState, thirdState));
            composerImpl.g0(touchValue);
         }

         TouchTarget touchTarget = (TouchTarget) touchValue;
         WeakHashMap viewMap = v62.w;
         int insetSize = xs1.c(composer).f.e().b;
         float edgeSize;
         // Small screens use the inset size, others a fixed edge size
         if (((Configuration) composerImpl.j(AndroidCompositionLocals_androidKt.a)).smallestScreenWidthDp < 600 && insetSize > 0) {
            edgeSize = density.S(insetSize);
         } else {
            edgeSize = 40.0F;
         }

         boolean zeroInset;
         if (xs1.c(composer).i.e().d == 0) {
            zeroInset = true;
         } else {
            zeroInset = false;
         }

         // A zero d inset selects the smaller raw sheet size, 82 instead of 110, before conversion
         // through density.i0.
         float sheetSize = density.i0(zeroInset ? 82.0F : 110.0F);
         u8 systemInsets = xs1.c(composer).c;
         zs0 insetsPadding;
         // Each branch brackets its work between X with its own key and p(false); with zero inset
         // the padding uses systemInsets alone, otherwise systemInsets combined with the extra
         // insets e through c32.
         if (zeroInset) {
            composerImpl.X(-480287538);
            composerImpl.p(false);
            insetsPadding = new zs0(systemInsets, 32);
         } else {
            composerImpl.X(-480284754);
            u8 extraInsets = xs1.c(composer).e;
            c32 combinedInsets = new c32(systemInsets, extraInsets);
            insetsPadding = new zs0(combinedInsets, 32);
            composerImpl.p(false);
         }

         Object[] keys = new Object[5];
         float edgeSizePx = density.i0(edgeSize);
         boolean usePlatformDefaultWidth = this.usePlatformDefaultWidth;
         // These five values are the keys handed to nm0.h together with the cached action.
         keys[0] = usePlatformDefaultWidth;
         keys[1] = density;
         keys[2] = systemInsets;
         keys[3] = edgeSizePx;
         keys[4] = sheetSize;
         // The cached action is rebuilt on a wider set of inputs than the five keys: viewFlag and
         // state are checked as well.
         boolean keysChanged = composerImpl.f(viewFlag) | composerImpl.f(systemInsets) | composerImpl.f(density) | composerImpl.c(edgeSizePx) | composerImpl.h(state) | composerImpl.g(usePlatformDefaultWidth) | composerImpl.c(sheetSize);
         Object layoutEffect = composerImpl.L();
         if (keysChanged || layoutEffect == empty) {
            ScopeAction action = new ScopeAction(systemInsets, density, edgeSizePx, viewFlag, firstIntState, secondIntState, thirdIntState, state, usePlatformDefaultWidth, sheetSize, null);
            composerImpl.g0(action);
            layoutEffect = action;
         }

         nm0.h(keys, (jf0) layoutEffect, composer);
         boolean boundsChanged = composerImpl.f(view) | composerImpl.f(null);
         Object boundsValue = composerImpl.L();
         if (boundsChanged || boundsValue == empty) {
            Rect rect = new Rect();
            // The block holds the view and one Rect allocated here, reused on each run; the
            // modifier is built on zx0.a through mm0.L.
            DrawWithCacheBlock block = new DrawWithCacheBlock(view, rect, 1);
            boundsValue = mm0.L(zx0.a, block);
            composerImpl.g0(boundsValue);
         }

         cy0 boundsModifier = (cy0) boundsValue;
         boolean sheetActive;
         // Example: usePlatformDefaultWidth true with state.activeState false gives sheetActive
         // false, which also forces dismissible false below.
         if (usePlatformDefaultWidth && (Boolean) state.activeState.getValue()) {
            sheetActive = true;
         } else {
            sheetActive = false;
         }

         boolean dismissible;
         if (this.dismissOnBackPress && sheetActive) {
            dismissible = true;
         } else {
            dismissible = false;
         }

         // noValueState is derived from the constant false through n80.D and handed to the sheet
         // controller.
         m01 noValueState = n80.D(noValue, composer);
         Object flagValue = composerImpl.L();
         if (flagValue == empty) {
            // FlagState is created once and shared by the sheet controller and DialogBody.
            flagValue = new FlagState();
            composerImpl.g0(flagValue);
         }

         FlagState flagState = (FlagState) flagValue;
         Boolean dismissibleKey = dismissible;
         boolean dismissibleChanged = composerImpl.g(dismissible) | composerImpl.h(state);
         Object dismissibleEffect = composerImpl.L();
         if (dismissibleChanged || dismissibleEffect == empty) {
            // Mode 0 carries the current dismissible value and is keyed on it; the mode 1 effect
            // below always carries false and is keyed on the constant noValue.
            dismissibleEffect = new ScopeAction2(dismissible, state, null, 0);
            composerImpl.g0(dismissibleEffect);
         }

         nm0.d(composer, (jf0) dismissibleEffect, dismissibleKey);
         boolean resetChanged = composerImpl.g(false) | composerImpl.h(state);
         Object resetEffect = composerImpl.L();
         if (resetChanged || resetEffect == empty) {
            resetEffect = new ScopeAction2(false, state, null, 1);
            composerImpl.g0(resetEffect);
         }

         nm0.d(composer, (jf0) resetEffect, noValue);
         boolean sheetChanged = composerImpl.f(state);
         Object sheetValue = composerImpl.L();
         m01 visibleState = this.visibleState;
         // Only a state change rebuilds the controller; the flagState, noValueState and
         // visibleState it holds are those captured when it was created.
         if (sheetChanged || sheetValue == empty) {
            sheetValue = new cf(flagState, state, noValueState, visibleState);
            composerImpl.g0(sheetValue);
         }

         cf sheetController = (cf) sheetValue;
         // localValue is provided through StateHolder.local around DialogBody, which receives all
         // computed states, sizes, modifiers and stored settings.
         mm0.a(
            StateHolder.local.a(localValue),
            jw0.O(
               -1529259152,
               new DialogBody(
                  firstIntState,
                  firstState,
                  sheetActive,
                  this.isLightTheme,
                  this.testTag,
                  visibleState,
                  state,
                  elevation,
                  insetsPadding,
                  edgeSize,
                  thirdState,
                  secondIntState,
                  this.contentModifier,
                  boundsModifier,
                  thirdIntState,
                  secondState,
                  stateEffect,
                  sheetController,
                  flagState,
                  dismissible,
                  usePlatformDefaultWidth,
                  shape,
                  localValue,
                  dismissOnClickOutside,
                  this.scrimColor,
                  updatedValue,
                  touchTarget,
                  this.isSecure,
                  this.onDismiss,
                  this.properties,
                  this.content
               ),
               composer
            ),
            composer,
            56
         );
      } else {
         // Skip path: none of the effects, states or DialogBody above are touched on this pass.
         composerImpl.R();
      }

      return d32.a;
   }
}
