/*
 * Builds a modifier that adds an indication, optional highlight handling and an animated border,
 * with helpers for transitions and color interpolation. animatedBorder turns the pressed and
 * hovered states of an InteractionSource into transitions through rememberTransition. It then
 * either remembers a VisibilityController tied to the host View or, without one, builds a focus
 * transition. Every object it builds lives in the composer's remembered slots and is rebuilt only
 * when its keys change, so the calls must run in the same order on each composition.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.view.View;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class ColorAnimation {
    // Shared ARGB evaluator.
    public static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    // Adds indication, an optional press/focus highlight and an animated border to the modifier.
    public static final Modifier2 animatedBorder(
            final Modifier2    modifier,
            final boolean      darkMode,
            final InteractionSource interactionSource,
            final boolean      enabled,
            boolean            active,
            final ComposerScope composer,
            final int          flags,
            final int          param) {
        modifier.getClass();
        interactionSource.getClass();
        // param & 8 forces active to true, and param & 0x10 sets useRipple to 0, which turns off
        // the whole controller path below.
        if ((param & 8) != 0) {
            active = true;
        }
        final int useRipple = (param & 0x10) != 0 ? 0 : 1;
        // Keeps bits 7–9 of flags, shifted down and masked with 0xe, as the changed mask for the
        // three remember helpers; for example, flags 0x380 gives 0xE.
        final int sourceFlags = flags >> 6 & 0xe;

        final SizeState sizeState = IntrinsicHelper.rememberPressed(interactionSource, composer, sourceFlags);
        final SizeState sizeState2 = ResultKt.rememberHovered(interactionSource, composer, sourceFlags);
        final StateHolder sizeState3 = FocusHelper.rememberFocused(interactionSource, composer, sourceFlags);

        // Press and hover transitions are built on every call, outside any conditional group; each
        // is true only while enabled is true.
        final TransitionState pressTransition = rememberTransition(
            enabled && (Boolean) sizeState.getValue(),
            composer
        );
        final TransitionState hoverTransition = rememberTransition(
            enabled && (Boolean) sizeState2.getValue(),
            composer
        );
        final ObjectMarker empty = ComposerEmpty.EMPTY;
        final Composer c = (Composer) composer;

        final VisibilityController rippleController;

        // A controller exists only when useRipple is 1 and active is true. With a controller there
        // is a derived selection color and no focus transition; without one there is a focus
        // transition and no selection color, so exactly one of the two reaches BorderModifier
        // non-null.
        if (useRipple != 0 && active) {
            c.startReplaceableGroup(-371131873);
            Object value = c.rememberedValue();

            if (value == empty) {
                value = new VisibilityController();
                c.updateRememberedValue(value);
            }

            rippleController = (VisibilityController) value;
            c.endReplaceableGroup(false);
        }
        else {
            // Each else branch opens its own empty keyed group, so switching branches between
            // compositions replaces a group instead of shifting the remembered slots.
            c.startReplaceableGroup(-371095046);
            c.endReplaceableGroup(false);
            rippleController = null;
        }

        if (rippleController != null) {
            c.startReplaceableGroup(-371047770);
            final boolean controllerChanged = c.changedInstance(rippleController);
            // enabled counts as changed when the 0xC00 field of flags equals 2048, or, when (flags
            // & 0x1C00) xor 0xC00 exceeds 2048, when the composer sees a new value; a new
            // controller instance or focus state also rebuilds the effect.
            final boolean b2 = ((flags & 0x1C00 ^ 0xC00) > 2048 && c.changed(enabled)
                    || (flags & 0xC00) == 2048)
                | controllerChanged
                | c.changed(sizeState3);
            Object value2 = c.rememberedValue();

            if (b2 || value2 == empty) {
                value2 = new HighlightEffect(rippleController, enabled, sizeState3, 1);
                c.updateRememberedValue(value2);
            }

            // SideEffect applies the HighlightEffect after each composition. The DisposableEffect
            // is keyed on the controller and the View, so a new View reruns the listener setup.
            Objects2.SideEffect((EffectBlock) value2, composer);
            final View view = (View) c.consume(AndroidCompositionLocals_androidKt.f);
            final boolean b3 = c.changedInstance(rippleController) | c.changedInstance(view);
            Object value3 = c.rememberedValue();

            if (b3 || value3 == empty) {
                value3 = new ViewListener(view, rippleController, 26);
                c.updateRememberedValue(value3);
            }

            Objects2.DisposableEffect(rippleController, view, (DrawModifier) value3, composer);
            c.endReplaceableGroup(false);
        }
        else {
            c.startReplaceableGroup(-370562465);
            c.endReplaceableGroup(false);
        }

        final TransitionState focusTransition;

        if (rippleController == null) {
            c.startReplaceableGroup(-1120330948);
            // Reached only when there is no controller. It gets its own group because
            // rememberTransition takes three remembered slots that must not shift.
            focusTransition = rememberTransition(
                enabled && (Boolean) sizeState3.getValue() && active,
                composer
            );
            c.endReplaceableGroup(false);
        }
        else {
            c.startReplaceableGroup(-370460166);
            c.endReplaceableGroup(false);
            focusTransition = null;
        }

        int n;

        // n is one of two constants chosen by darkMode, and it is a remember key for both the
        // selection color and the border.
        if (darkMode) {
            n = 872415231;
        }
        else {
            n = 520093696;
        }

        final SizeState selectionColor2;

        if (rippleController != null) {
            c.startReplaceableGroup(-370345713);
            final boolean b6 = c.changed(rippleController) | c.changed(n);
            Object value4 = c.rememberedValue();

            if (b6 || value4 == empty) {
                final ObjectMarker policy = ObjectMarker.DEFAULT;
                value4 = StateFactory.derivedStateOf(new ColorAnimationSource(rippleController, n), policy);
                c.updateRememberedValue(value4);
            }

            selectionColor2 = (SizeState) value4;
            c.endReplaceableGroup(false);
        }
        else {
            c.startReplaceableGroup(-370170502);
            c.endReplaceableGroup(false);
            selectionColor2 = null;
        }

        Modifier2 modifier2 = Modifiers.NONE;
        boolean b8;

        // The press handler is added only when there is a controller and enabled is true; pointer
        // input is keyed by the controller instance.
        if (rippleController != null && enabled) {
            c.startReplaceableGroup(-1120316722);
            final boolean b7 = c.changedInstance(rippleController);
            Object value5 = c.rememberedValue();

            if (b7 || value5 == empty) {
                value5 = new PressHandler(2, rippleController);
                c.updateRememberedValue(value5);
            }

            modifier2 = PointerInput.pointerInput(modifier2, rippleController, (PointerInputEventHandler) value5);
            b8 = false;
            c.endReplaceableGroup(false);
        }
        else {
            b8 = false;
            c.startReplaceableGroup(-1120292373);
            c.endReplaceableGroup(false);
        }

        // The indication applies to the caller's modifier, the press handler follows it, and the
        // border layer wraps both.
        final Modifier2 indicated = Objects2.indication(modifier, interactionSource, enabled).then(modifier2);
        // darkMode is tested with the same scheme as enabled, using mask 0x70 and value 32;
        // otherwise it falls back to b8, which is false on both paths.
        final boolean b9 = c.changed(pressTransition)
            | ((flags & 0x70 ^ 0x30) > 32 && c.changed(darkMode) || (flags & 0x30) == 32 ? true : b8)
            | c.changed(hoverTransition)
            | c.changed(selectionColor2)
            | c.changed(focusTransition)
            | c.changed(n);
        Object value6 = c.rememberedValue();

        if (b9 || value6 == empty) {
            final BorderModifier borderModifier = new BorderModifier(
                pressTransition,
                darkMode,
                hoverTransition,
                selectionColor2,
                focusTransition,
                n
            );
            c.updateRememberedValue(borderModifier);
            value6 = borderModifier;
        }

        return ComposeUtils2.drawWithContentLayer(indicated, (DrawModifier) value6);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    public static final long colorAt(final int color, final float t) {
        // t is clamped to [0, 1] before interpolating from 0 to color, so t = 1.5 acts as 1.0.
        final float coerceIn = Coercion.coerceIn(t, 0.0f, 1.0f);
        final Integer start = 0;
        final Integer end = color;
        final Object invoke = argbEvaluator.evaluate(coerceIn, start, end);

        invoke.getClass();

        // The int result is widened and shifted into the upper 32 bits, which leaves the lower 32
        // bits zero.
        return (long) ((Integer) invoke).intValue() << 32;
    }

    public static final TransitionState rememberTransition(
            final boolean pressed,
            final ComposerScope composer) {
        final Composer c = (Composer) composer;

        // Uses three remembered slots in a fixed order: holder, update effect, then dispose
        // effect. Callers that invoke it conditionally must wrap it in a group, as animatedBorder
        // does for focus.
        Object value = c.rememberedValue();
        final ObjectMarker empty = ComposerEmpty.EMPTY;

        if (value == empty) {
            value = new TransitionHolder();
            c.updateRememberedValue(value);
        }

        final TransitionHolder transitionHolder2 = (TransitionHolder) value;
        // The update effect is replaced when pressed flips or the holder changes, and SideEffect
        // applies it after composition.
        final boolean b = c.changedInstance(transitionHolder2) | c.changed(pressed);
        Object value2 = c.rememberedValue();

        if (b || value2 == empty) {
            value2 = new TransitionUpdate(transitionHolder2, pressed, 3);
            c.updateRememberedValue(value2);
        }

        Objects2.SideEffect((EffectBlock) value2, composer);
        final boolean b2 = c.changedInstance(transitionHolder2);
        Object value3 = c.rememberedValue();

        if (b2 || value3 == empty) {
            value3 = new TransitionDispose(transitionHolder2, 0);
            c.updateRememberedValue(value3);
        }

        // Keyed on the holder alone, so flips of pressed do not restart this effect.
        Objects2.DisposableEffect(transitionHolder2, (DrawModifier) value3, composer);
        return transitionHolder2.state;
    }
}
