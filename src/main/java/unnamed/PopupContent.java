/*
 * Composes a popup or dialog inside the Window owned by the hosting PopupHostView. In order, it
 * registers a side effect, finds the Window, and remembers a WindowStyler handed to onDispose. It
 * then derives the sheet height from orientation and position and optionally builds an edge shader
 * and an opacity animation. Next it creates two bounds states shared by a draw handler, a
 * pointer-input callback and the body, and hands everything to RadixCheck.showPopup with a
 * PopupBody content lambda. rememberedValue takes no key, so each remembered object is found by
 * call order, and the sequence of those calls must stay the same across recompositions. With no
 * Window it raises an illegal-state error.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.WeakHashMap;

public final class PopupContent implements ComposeLambda {
    public final PopupPosition positionState;
    public final PopupColorScheme colorScheme;
    public final Boolean language;
    public final Integer textDecoration;
    public final boolean onOptionSelect;
    public final Callback callback;
    public final ItemMeasurePolicy dropdownShape;
    public final ItemPlacer maxWidthPx;
    public final Context maxHeightPx;
    public final float hoverState;
    public final PositionProvider selectedTextColor;
    public final StateHolder2 animationProgress;
    public final StateHolder2 progress;
    public final StateHolder2 reason;
    public final StateHolder2 context;
    public final float visible;
    public final float minWidth;
    public final float paddingPx;
    public final ModifierChain text;
    public final DragSession shadowAlpha;
    public final boolean onValueChanged;
    public final long textSize;
    public final float textCount;
    public final Float textHeight;
    public final float shadowElevation;
    public final ContentLambda shadowRadius;

    public PopupContent(PopupPosition positionState, PopupColorScheme colorScheme, Boolean language, Integer textDecoration, boolean onOptionSelect, Callback callback, ItemMeasurePolicy dropdownShape, ItemPlacer maxWidthPx, Context maxHeightPx, float hoverState, PositionProvider selectedTextColor, StateHolder2 animationProgress, StateHolder2 progress, StateHolder2 reason, StateHolder2 context, float visible, float minWidth, float paddingPx, ModifierChain text, DragSession shadowAlpha, boolean onValueChanged, long textSize, float textCount, Float textHeight, float shadowElevation, ContentLambda shadowRadius) {
        this.positionState = positionState;
        this.colorScheme = colorScheme;
        this.language = language;
        this.textDecoration = textDecoration;
        this.onOptionSelect = onOptionSelect;
        this.callback = callback;
        this.dropdownShape = dropdownShape;
        this.maxWidthPx = maxWidthPx;
        this.maxHeightPx = maxHeightPx;
        this.hoverState = hoverState;
        this.selectedTextColor = selectedTextColor;
        this.animationProgress = animationProgress;
        this.progress = progress;
        this.reason = reason;
        this.context = context;
        this.visible = visible;
        this.minWidth = minWidth;
        this.paddingPx = paddingPx;
        this.text = text;
        this.shadowAlpha = shadowAlpha;
        this.onValueChanged = onValueChanged;
        this.textSize = textSize;
        this.textCount = textCount;
        this.textHeight = textHeight;
        this.shadowElevation = shadowElevation;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerScope composerScope = (ComposerScope) obj;
        int intValue = (Integer) obj2;
        // The low two bits of the changed mask equal 2 only when nothing is reported changed. Bit
        // 0 and that test go to shouldExecute, and a false result skips the whole group at the end
        // of the method.
        boolean changedParams = (intValue & 3) != 2;
        int flags = intValue & 1;
        GroupComposer composer = (GroupComposer) composerScope;
        boolean shouldRun = composer.shouldExecute(flags, changedParams);
        UnitValue unit = UnitValue.INSTANCE;
        if (shouldRun) {
            Object rememberedValue = composer.rememberedValue();
            StateHolder2 reason = this.reason;
            SelectionModes empty = ComposerSlots.EMPTY;
            // EMPTY marks a slot that was never written, so the AtomicStateToken over reason is
            // made once and reused on later recompositions.
            if (rememberedValue == empty) {
                rememberedValue = new AtomicStateToken(reason, 11);
                composer.updateRememberedValue(rememberedValue);
            }
            Checks.sideEffect(unit, (Effect) rememberedValue, composerScope);
            // the dialog's window is taken from the hosting view
            ViewParent parent = ((View) composer.consume(AndroidCompositionLocals_androidKt.f)).getParent();
            PopupHostView hostView;
            if (parent instanceof PopupHostView) {
                hostView = (PopupHostView) parent;
            } else {
                hostView = null;
            }
            Window window;
            if (hostView != null) {
                window = hostView.window;
            } else {
                window = null;
            }
            // Everything up to the return needs the Window. A parent that is not a PopupHostView,
            // or a null window field, sends control to the error below.
            if (window != null) {
                boolean windowChanged = composer.changedInstance(window);
                PopupPosition positionState = this.positionState;
                // The styler is rebuilt when the window instance, the position's ordinal, the
                // colour scheme, language, textDecoration or onOptionSelect changes. The changed
                // calls are combined with non-short-circuit OR, so every one of them runs on each
                // composition.
                boolean changed1 = windowChanged | composer.changed(positionState.ordinal());
                PopupColorScheme colorScheme = this.colorScheme;
                boolean changed2 = changed1 | composer.changed(colorScheme);
                Boolean language = this.language;
                boolean changed3 = changed2 | composer.changed(language);
                Integer textDecoration = this.textDecoration;
                boolean changed4 = changed3 | composer.changed(textDecoration);
                boolean onOptionSelect = this.onOptionSelect;
                boolean changed5 = changed4 | composer.changed(onOptionSelect);
                Object rememberedStyler = composer.rememberedValue();
                if (changed5 || rememberedStyler == empty) {
                    rememberedStyler = new WindowStyler(this.context, window, positionState, colorScheme, language,
                            textDecoration, onOptionSelect);
                    composer.updateRememberedValue(rememberedStyler);
                }
                // The styler is passed to Checks.onDispose on every composition, whether or not it
                // was rebuilt.
                Checks.onDispose((ThunkAction) rememberedStyler, composerScope);
                float sheetMaxHeight;
                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which selects the
                // landscape height limit.
                if (((Configuration) composer.consume(AndroidCompositionLocals_androidKt.a)).orientation == 2) {
                    sheetMaxHeight = PopupDefaults.landscapeHeight;
                } else {
                    sheetMaxHeight = PopupDefaults.portraitHeight;
                }
                PopupPosition bottom = PopupPosition.Bottom;
                if (positionState == bottom) {
                    // For a bottom popup the height loses bottomOffset and is floored at zero: a
                    // limit of 500 with an offset of 80 gives 420, while an offset larger than the
                    // limit gives 0.
                    float reduced = sheetMaxHeight - PopupDefaults.bottomOffset + 0.0F;
                    sheetMaxHeight = ((DpValue) ClampKt.maxOf(new DpValue(reduced), new DpValue(0.0F))).value;
                }
                boolean floating = (Boolean) composer.consume(PopupLocals.isFloating);
                Callback callback = this.callback;
                boolean changed6 = composer.changed(callback != null) | composer.changed(floating);
                Object rememberedShader = composer.rememberedValue();
                // The shader is keyed on whether a callback exists and on the floating flag, not
                // on the callback instance. It exists only with a callback, a floating popup and
                // API level 33 or higher; otherwise the slot holds null.
                if (changed6 || rememberedShader == empty) {
                    if (callback != null && floating && Build.VERSION.SDK_INT >= 33) {
                        rememberedShader = new RoundRectEdgeShader(PopupType.Dialog);
                    } else {
                        rememberedShader = null;
                    }
                    composer.updateRememberedValue(rememberedShader);
                }
                RoundRectEdgeShader edgeShader = (RoundRectEdgeShader) rememberedShader;
                ItemMeasurePolicy dropdownShape = this.dropdownShape;
                float radius;
                // Each branch opens a replaceable group with its own key, so the composer can tell
                // which branch ran. The corner radius is converted to pixels through the current
                // density only when a shader exists; otherwise it is 0.
                if (edgeShader != null) {
                    composer.startReplaceableGroup(1299604916);
                    radius = ((ItemPlacer) composer.consume(DensityLocals.density))
                            .toPx(ShaderUniforms.scaledValue(dropdownShape, this.visible));
                    composer.end(false);
                } else {
                    composer.startReplaceableGroup(1633130587);
                    composer.end(false);
                    radius = 0.0F;
                }
                CornerShape cornerShape;
                if (dropdownShape instanceof CornerShape) {
                    cornerShape = (CornerShape) dropdownShape;
                } else {
                    cornerShape = null;
                }
                // Shapes other than CornerShape fall back to an edge depth of 3.
                float edgeDepth = cornerShape != null ? cornerShape.cornerWeight : 3.0F;
                float opacity;
                // Only with onOptionSelect does opacity come from an animation built on the value
                // read from the view's theme colors; without it, opacity stays 0.
                if (onOptionSelect) {
                    composer.startReplaceableGroup(1633296904);
                    WeakHashMap registry = ViewCache.viewRegistry;
                    float targetValue = InsetsRegistry.obtainForView(composerScope).theme.getColors().value;
                    Object rememberedAnimation = composer.rememberedValue();
                    if (rememberedAnimation == empty) {
                        // The animation is created once with the first target value. Later targets
                        // reach the AnimationEffect below instead of recreating the animation.
                        rememberedAnimation = LayoutHelper.create(targetValue, 0.5F);
                        composer.updateRememberedValue(rememberedAnimation);
                    }
                    FloatAnimation animation = (FloatAnimation) rememberedAnimation;
                    Context hostContext = this.maxHeightPx;
                    boolean contextChanged = composer.changed(hostContext);
                    Object rememberedInterpolator = composer.rememberedValue();
                    // The platform decelerate_quint interpolator is reloaded only when the Context
                    // changes, and is wrapped as a FloatInterpolator.
                    if (contextChanged || rememberedInterpolator == empty) {
                        Interpolator interpolator = AnimationUtils.loadInterpolator(hostContext,
                                android.R.interpolator.decelerate_quint);
                        FloatInterpolator created = input -> interpolator.getInterpolation(input);
                        composer.updateRememberedValue(created);
                        rememberedInterpolator = created;
                    }
                    FloatInterpolator floatInterpolator = (FloatInterpolator) rememberedInterpolator;
                    // Duration is read from the platform integer resource config_mediumAnimTime.
                    int duration = hostContext.getResources().getInteger(android.R.integer.config_mediumAnimTime);
                    Float boxedTarget = targetValue;
                    boolean changed7 = composer.changed(language) | composer.changedInstance(animation)
                            | composer.changed(targetValue) | composer.changed(duration)
                            | composer.changed(floatInterpolator);
                    Object rememberedEffect = composer.rememberedValue();
                    // The effect is rebuilt when language, the animation instance, the target, the
                    // duration or the interpolator changes. Checks.observe is keyed on the boxed
                    // target and on language.
                    if (changed7 || rememberedEffect == empty) {
                        rememberedEffect = new AnimationEffect(language, animation, targetValue, duration,
                                floatInterpolator, null);
                        composer.updateRememberedValue(rememberedEffect);
                    }
                    Checks.observe(boxedTarget, language, (ComposeLambda) rememberedEffect, composerScope);
                    // Opacity is whatever value the animation holds at this composition.
                    opacity = ((Number) animation.getValue()).floatValue();
                    composer.end(false);
                } else {
                    composer.startReplaceableGroup(1634093819);
                    composer.end(false);
                    opacity = 0.0F;
                }
                Object rememberedBounds = composer.rememberedValue();
                // Both bounds states start null and are remembered once. popupBounds feeds the
                // draw handler and the layout callback; anchorBounds feeds the layout callback and
                // PopupBody.
                if (rememberedBounds == empty) {
                    rememberedBounds = StateFactory.createState(null);
                    composer.updateRememberedValue(rememberedBounds);
                }
                StateHolder2 popupBounds = (StateHolder2) rememberedBounds;
                Object rememberedAnchor = composer.rememberedValue();
                if (rememberedAnchor == empty) {
                    rememberedAnchor = StateFactory.createState(null);
                    composer.updateRememberedValue(rememberedAnchor);
                }
                StateHolder2 anchorBounds = (StateHolder2) rememberedAnchor;
                float hoverState = this.hoverState;
                ModifierChain baseModifier;
                // With onOptionSelect, the base modifier is a graphicsLayer over the background
                // using the view's layout colours. Otherwise it is a shadow built from hoverState,
                // at full alpha.
                if (onOptionSelect) {
                    composer.startReplaceableGroup(1299648088);
                    ColorHolder background = Modifiers.background;
                    WeakHashMap registry = ViewCache.viewRegistry;
                    ThemeColors layout = InsetsRegistry.obtainForView(composerScope).layout;
                    baseModifier = ComposeUtils2.graphicsLayer(background, new ColorTransform(layout, 31));
                    composer.end(false);
                } else {
                    composer.startReplaceableGroup(1299653233);
                    composer.end(false);
                    baseModifier = Modifiers.alpha(Modifiers.shadow(NoOpModifier.INSTANCE, hoverState, 1), 1.0F);
                }
                Object rememberedHandler = composer.rememberedValue();
                if (rememberedHandler == empty) {
                    rememberedHandler = new AtomicStateToken(popupBounds, 7);
                    composer.updateRememberedValue(rememberedHandler);
                }
                // The draw-handler token over popupBounds is made once and attached after the base
                // modifier.
                ModifierChain popupModifier = ListFactory.withDrawHandler(baseModifier, (Effect) rememberedHandler);
                PositionProvider positionProvider = this.selectedTextColor;
                Boolean focusable = positionProvider.focusable;
                StateHolder2 animationProgress = this.animationProgress;
                // animationProgress is read during composition, and its current value is passed,
                // together with focusable, as the two keys of the pointer-input modifier.
                Boolean progressValue = (Boolean) animationProgress.getValue();
                boolean changed8 = composer.changed(positionProvider) | composer.changed(animationProgress);
                StateHolder2 progress = this.progress;
                boolean changed9 = changed8 | composer.changed(progress);
                Object rememberedTracker = composer.rememberedValue();
                // The layout callback is rebuilt when the position provider or either progress
                // state changes. The two bounds states are remembered once, so they are not keys.
                if (changed9 || rememberedTracker == empty) {
                    rememberedTracker = new PopupLayoutCallback(positionProvider, animationProgress, progress,
                            popupBounds, anchorBounds);
                    composer.updateRememberedValue(rememberedTracker);
                }
                // The light surface token is used only for onOptionSelect at the bottom position.
                // The body lambda is remembered under a fixed key and receives the computed
                // height, opacity, radius, edge depth, shader and anchor state.
                RadixCheck.showPopup(
                        PointerInputModifiers.pointerInputWithTwoKeys(popupModifier, focusable, progressValue,
                                (PointerInputEventHandler) rememberedTracker),
                        onOptionSelect && positionState == bottom ? ThemeTokens.surfaceLight : ThemeTokens.surfaceDark,
                        LambdaCache.rememberLambda(-216983015,
                                new PopupBody(positionState, this.minWidth, onOptionSelect, this.maxWidthPx,
                                        sheetMaxHeight, opacity, hoverState, this.paddingPx, reason, this.text,
                                        callback, this.shadowAlpha, colorScheme, dropdownShape, edgeShader,
                                        this.onValueChanged, radius, edgeDepth, this.textSize, this.textCount,
                                        this.textHeight, this.shadowElevation, this.shadowRadius, anchorBounds),
                                composerScope),
                        composerScope, 3072, 4);
                return unit;
            }
            // Reached only when no Window was found; the null return follows the error call.
            Errors.illegalState("未找到对话框所属的 Window");
            return null;
        }
        // Nothing changed and the composer allows skipping, so the previous output is kept.
        composer.skipToGroupEnd();
        return unit;
    }
}
