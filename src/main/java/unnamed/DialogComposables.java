/*
 * Renders an animated dialog window and the blurred backdrop drawn behind its content. DialogPopup
 * keeps its animatables and flags in remembered slots and hands them to a ToggleAnimation launched
 * with visible as its key. It then derives a top inset from the system bars and passes a
 * PopupContent lambda to RadixCheck.Dialog, followed by a side effect built from the window
 * parameters. applyWindowParams sets a platform Window's gravity, dim, animations and soft-input
 * mode from the same kind of values. BackgroundBlur builds two nested box layout nodes; the inner
 * one draws a backdrop and a blur render effect that need Android 13 and a window background
 * source.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RenderEffect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.WeakHashMap;

/**
 * Holds only static members and is abstract, so it cannot be instantiated directly.
 */
public abstract class DialogComposables {
    /**
     * Read in DialogPopup through composer.consume as an Integer soft-input mode; a null result
     * there leaves imeSupport false and passes no mode on.
     */
    public static final Registry sharedRegistry = new Registry(new IndexedFactory(17));

    /**
     * A null visible means the platform window animations are used and no in-composition values
     * are animated. Bits in defaults mark parameters that take their default: 32 shape, 64
     * elevation, 2048 animationThreshold and 4096 contentThreshold. changed and changed1 carry the
     * caller's 3-bit-per-parameter change slots.
     */
    public static final void DialogPopup(Modifier modifier, ThunkAction onDismiss, ColorScheme pigment,
                                         boolean dimBackground, Position position, ItemMeasurePolicy shape, float elevation,
                                         DialogProperties dialogProperties, BlurMaterial blur, DragSession hostWindowSource,
                                         Boolean visible, float animationThreshold, float contentThreshold, long contentPigment,
                                         ComposableLambda content, ComposerScope composer, int changed, int changed1, int defaults) {
        ComposerImpl composer2 = (ComposerImpl) composer;
        // The restart group opened here is closed by endRestartGroup on both the early-hide exit
        // and the normal exit, each of which stores a ScopeUpdate to rerun this call.
        composer2.startRestartGroup(-943879380);
        int dirty;
        // Each parameter owns three bits of dirty starting at bit 1, for example modifier bits 1-3
        // and onDismiss bits 4-6, ten parameters per int. A nonzero caller slot is kept as is;
        // otherwise the composer compares and writes 2 (changed) or 1 (same) into the slot, giving
        // 4 or 2 for modifier.
        if ((changed & 6) == 0) {
            dirty = (composer2.changed(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer2.changedInstance(onDismiss) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer2.changed(pigment) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composer2.changed(dimBackground) ? 2048 : 1024;
        }
        if ((changed & 24576) == 0) {
            // position is compared by ordinal, with null mapped to -1, so a null position still
            // has a comparable key.
            dirty |= composer2.changed(position == null ? -1 : position.ordinal()) ? 16384 : 8192;
        }
        ItemMeasurePolicy shape2;
        // With defaults bit 32 set, the shape slot is marked same (65536) without comparing,
        // because DialogDefaults.shape is put in its place below.
        if ((changed & 196608) == 0) {
            int shapeBits;
            if ((defaults & 32) == 0) {
                shape2 = shape;
                shapeBits = composer2.changed(shape) ? 131072 : 65536;
            } else {
                shape2 = shape;
                shapeBits = 65536;
            }
            dirty |= shapeBits;
        } else {
            shape2 = shape;
        }
        // A defaulted elevation gets slot value 3 (1572864 is 3 shifted left by 19) and is later
        // replaced with Float.NaN.
        int elevationDefault = defaults & 64;
        if (elevationDefault != 0) {
            dirty |= 1572864;
        } else if ((changed & 1572864) == 0) {
            dirty |= composer2.changed(elevation) ? 1048576 : 524288;
        }
        if ((changed & 12582912) == 0) {
            dirty |= composer2.changed(dialogProperties) ? 8388608 : 4194304;
        }
        if ((changed & 100663296) == 0) {
            dirty |= composer2.changed(blur) ? 67108864 : 33554432;
        }
        if ((changed & 805306368) == 0) {
            // Bit 30 of changed selects an identity comparison through changedInstance for
            // hostWindowSource; otherwise changed compares by equality.
            dirty |= ((changed & 1073741824) == 0 ? composer2.changed(hostWindowSource) : composer2.changedInstance(hostWindowSource)) ? 536870912 : 268435456;
        }
        int dirty1;
        // dirty1 holds the second group of five slots: visible, animationThreshold,
        // contentThreshold, contentPigment and content.
        if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (composer2.changed(visible) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        if ((changed1 & 48) == 0) {
            // The && skips the comparison when the threshold is defaulted and reports the slot as
            // same; the default value is filled in below.
            dirty1 |= (defaults & 2048) == 0 && composer2.changed(animationThreshold) ? 32 : 16;
        }
        if ((changed1 & 384) == 0) {
            dirty1 |= (defaults & 4096) == 0 && composer2.changed(contentThreshold) ? 256 : 128;
        }
        if ((changed1 & 3072) == 0) {
            dirty1 |= composer2.changed(contentPigment) ? 2048 : 1024;
        }
        if ((changed1 & 24576) == 0) {
            dirty1 |= composer2.changedInstance(content) ? 16384 : 8192;
        }
        // 306783379 selects bit 0 plus the low bit of each of the ten slots, and 9363 does the
        // same for the five dirty1 slots. The body runs unless bit 0 is clear and every slot
        // reports same or static.
        if (composer2.shouldExecute(dirty & 1, (dirty & 306783379) != 306783378 || (dirty1 & 9363) != 9362)) {
            composer2.startDefaults();
            // With bit 0 of changed set and defaults still valid, the passed values are kept
            // instead of substituted. Only the defaulted slots are cleared: -458753 clears bits
            // 16-18 (shape), -113 clears bits 4-6 and -897 clears bits 7-9.
            if ((changed & 1) != 0 && !composer2.getDefaultsInvalid()) {
                composer2.skipToGroupEnd();
                if ((defaults & 32) != 0) {
                    dirty &= -458753;
                }
                if ((defaults & 2048) != 0) {
                    dirty1 &= -113;
                }
                dirty1 = (defaults & 4096) != 0 ? dirty1 & -897 : dirty1;
            } else {
                // Replaces each parameter whose defaults bit is set with its DialogDefaults value
                // and clears that slot to 0.
                if ((defaults & 32) != 0) {
                    RoundedShape defaultShape = DialogDefaults.shape;
                    dirty &= -458753;
                    shape2 = defaultShape;
                }
                elevation = elevationDefault != 0 ? Float.NaN : elevation;
                if ((defaults & 2048) != 0) {
                    animationThreshold = DialogDefaults.defaultElevation;
                    dirty1 &= -113;
                }
                if ((defaults & 4096) != 0) {
                    contentThreshold = DialogDefaults.defaultAlpha;
                    dirty1 &= -897;
                }
            }
            composer2.endDefaults();
            View view = (View) composer2.consume(AndroidCompositionLocals_androidKt.getLocalView());
            // Remembered slots are read back in call order on every composition, so these six
            // reads must keep their order and count. Otherwise each read would return another
            // slot's object and the casts below would fail.
            Object rememberedValue = composer2.rememberedValue();
            EmptySlot empty = ComposerSlots.EMPTY;
            if (rememberedValue == empty) {
                // hideY starts at 0 with 0.01, scaleAnim starts at 0.8 with 0.01, and alphaAnim
                // starts at 0 with 0.5; all three are handed to ToggleAnimation.
                rememberedValue = LayoutHelper.animatable(0.0f, 0.01f);
                composer2.updateRememberedValue(rememberedValue);
            }
            FloatAnimation hideY = (FloatAnimation) rememberedValue;
            Object rememberedValue2 = composer2.rememberedValue();
            if (rememberedValue2 == empty) {
                rememberedValue2 = LayoutHelper.animatable(0.8f, 0.01f);
                composer2.updateRememberedValue(rememberedValue2);
            }
            FloatAnimation scaleAnim = (FloatAnimation) rememberedValue2;
            Object rememberedValue3 = composer2.rememberedValue();
            if (rememberedValue3 == empty) {
                rememberedValue3 = LayoutHelper.animatable(0.0f, 0.5f);
                composer2.updateRememberedValue(rememberedValue3);
            }
            FloatAnimation alphaAnim = (FloatAnimation) rememberedValue3;
            Object rememberedValue4 = composer2.rememberedValue();
            if (rememberedValue4 == empty) {
                // contentReady keeps content composed while it is true, even after visible turns
                // false; see the early exit below.
                rememberedValue4 = StateFactory.mutableStateOf(Boolean.FALSE);
                composer2.updateRememberedValue(rememberedValue4);
            }
            StateHolder contentReady = (StateHolder) rememberedValue4;
            Object rememberedValue5 = composer2.rememberedValue();
            if (rememberedValue5 == empty) {
                rememberedValue5 = StateFactory.mutableStateOf(Boolean.FALSE);
                composer2.updateRememberedValue(rememberedValue5);
            }
            StateHolder alphaTarget = (StateHolder) rememberedValue5;
            Object rememberedValue6 = composer2.rememberedValue();
            if (rememberedValue6 == empty) {
                // Colour state starting at 0, shared between ToggleAnimation and PopupContent.
                rememberedValue6 = StateFactory.mutableStateOf(new ColorValue(0L));
                composer2.updateRememberedValue(rememberedValue6);
            }
            StateHolder osMetals = (StateHolder) rememberedValue6;
            // True when the position slot reads changed ((dirty & 57344) == 16384), when visible
            // changed ((dirty1 & 14) == 4), or when any animatable or the view is a different
            // instance. The non-short-circuit | makes every changedInstance call run each time,
            // because each one uses a slot.
            boolean changedInstance2 = (dirty & 57344) == 16384 | ((dirty1 & 14) == 4 | composer2.changedInstance(scaleAnim) | composer2.changedInstance(hideY) | composer2.changedInstance(alphaAnim)) | composer2.changedInstance(view);
            Object rememberedValue7 = composer2.rememberedValue();
            Object effectKey;
            if (!changedInstance2 && rememberedValue7 != empty) {
                effectKey = rememberedValue7;
            } else {
                effectKey = new ToggleAnimation(visible, scaleAnim, hideY, alphaAnim, contentReady, osMetals, alphaTarget, position, view, null);
                composer2.updateRememberedValue(effectKey);
            }
            // visible is passed as the key, so a new value for it restarts the effect with the
            // ToggleAnimation remembered above.
            Checks.launchedEffect(composer2, (ComposeLambda) effectKey, visible);
            // Once hidden and the exit animation has finished, nothing is composed
            if (visible != null && !visible && !(Boolean) contentReady.getValue()) {
                // The restart group is closed before returning so the group structure stays
                // balanced; ScopeUpdate's last argument is 0 here and 1 at the normal exit.
                RecomposeScope endRestartGroup = composer2.endRestartGroup();
                if (endRestartGroup != null) {
                    endRestartGroup.block = new ScopeUpdate(modifier, onDismiss, pigment, dimBackground, position, shape2, elevation, dialogProperties, blur, hostWindowSource, visible, animationThreshold, contentThreshold, contentPigment, content, changed, changed1, defaults, 0);
                    return;
                }
                return;
            }
            Position bottom = Position.Bottom;
            // Taken from scaleAnim only when animating in composition (visible non-null) and not
            // anchored at the bottom; otherwise it is 1.0.
            float posterizationSteps = visible != null && position != bottom ? ((Number) scaleAnim.getValue()).floatValue() : 1.0f;
            // 0 for a null visible or a Center position; otherwise alphaAnim's value once
            // alphaTarget is true, and null before that.
            Float visibilityThreshold = visible != null && position != Position.Center ? ((Boolean) alphaTarget.getValue()).booleanValue() ? (Float) alphaAnim.getValue() : null
                    : Float.valueOf(0.0f);
            // Taken from hideY under the same condition as the scale value above; otherwise it is
            // 1.0.
            float visibilityThreshold2 = visible != null && position != bottom ? ((Number) hideY.getValue()).floatValue() : 1.0f;
            DragSession windowSource;
            // Each branch opens a replaceable group with its own key, so switching
            // hostWindowSource between null and non-null swaps whole groups instead of mixing
            // their slots.
            if (hostWindowSource == null) {
                composer2.startReplaceableGroup(-829872301);
                windowSource = (DragSession) composer2.consume(DialogLocals.windowBackgroundSource);
                composer2.endReplaceableGroup(false);
            } else {
                composer2.startReplaceableGroup(-829873355);
                composer2.endReplaceableGroup(false);
                windowSource = hostWindowSource;
            }
            if (blur != null) {
                composer2.startReplaceableGroup(43802034);
                // Blur material needs API 33 and a window source; in either failing case
                // Preconditions.fail is called and the method returns at once.
                if (Build.VERSION.SDK_INT < 33) {
                    Preconditions.fail("弹窗项目材质要求 Android 13 或更高版本");
                    return;
                }
                if (windowSource == null) {
                    Preconditions.fail("弹窗项目材质需要宿主提供不包含弹窗自身的窗口背景源");
                    return;
                }
                windowSource.provide(composer2, 8);
                composer2.endReplaceableGroup(false);
            } else {
                composer2.startReplaceableGroup(43990390);
                composer2.endReplaceableGroup(false);
            }
            Context context = (Context) composer2.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            Density density = (Density) composer2.consume(CompositionLocals.localDensity);
            WeakHashMap insetsByView = WindowInsetsCache.viewMap;
            // The status-bar top inset and whether the navigation bar has a zero bottom inset
            // choose the top inset below.
            int top = WindowInsetsLookup.current(composer2).statusBars.getInsets().top;
            boolean navigationHidden = WindowInsetsLookup.current(composer2).navigationBars.getInsets().bottom == 0;
            DialogDefaultsSpec dialogDefaultsSpec = DialogDefaults.spec;
            int dp = density.roundToPx(DialogDefaults.maxInset);
            // Inset of the dialog from the top edge, reduced by the system bar already present there
            int inset;
            // Example with maxInset rounding to 48 px: navigation hidden and status bar 24 px
            // gives 24; a 60 px status bar gives -12, clamped to 0; navigation shown and no status
            // bar gives 48.
            if (navigationHidden) {
                if (top > 0) {
                    inset = dp - top;
                    if (inset < 0) {
                        inset = 0;
                    }
                } else {
                    inset = 0;
                }
            } else if (top > 0) {
                // Not clamped: with navigation shown, a 24 px status bar and minInset rounding to
                // 16 px, this gives -8.
                inset = density.roundToPx(DialogDefaults.minInset) - top;
            } else {
                inset = dp;
            }
            // A zero or negative inset falls back to the full maxInset, so the -8 px case above
            // ends up as maxInset converted back to dp.
            float dp2 = density.toDp(inset > 0 ? inset : dp);
            boolean contextChanged = composer2.changed(context);
            Object rememberedValue8 = composer2.rememberedValue();
            // The AccessibilityManager is looked up once per context and cached; a different
            // context triggers a new lookup.
            if (contextChanged || rememberedValue8 == empty) {
                rememberedValue8 = (AccessibilityManager) context.getSystemService(AccessibilityManager.class);
                composer2.updateRememberedValue(rememberedValue8);
            }
            AccessibilityManager accessibilityManager = (AccessibilityManager) rememberedValue8;
            boolean managerChanged = composer2.changed(accessibilityManager);
            Object rememberedValue9 = composer2.rememberedValue();
            // Seeded from the manager's current touch-exploration flag and recreated when the
            // manager changes; a null manager seeds false.
            if (managerChanged || rememberedValue9 == empty) {
                rememberedValue9 = StateFactory.mutableStateOf(accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled());
                composer2.updateRememberedValue(rememberedValue9);
            }
            StateHolder touchExplorationState = (StateHolder) rememberedValue9;
            // Shifting right by 3 moves onDismiss's slot (bits 4-6) to bits 1-3, the first
            // parameter slot of RadixCheck.Dialog.
            int dialogFlags = (dirty >> 3) & 14;
            // PopupContent receives this state instead of onDismiss, so it reads the latest
            // callback without being rebuilt when the callback changes.
            StateHolder keepOnDismiss = StateFactory.rememberUpdatedState(onDismiss, composer2);
            Integer softInputMode = (Integer) composer2.consume(sharedRegistry);
            // IME support needs both in-composition animation (visible non-null) and a soft-input
            // mode from sharedRegistry.
            boolean imeSupport = visible != null && softInputMode != null;
            Object rememberedValue10 = composer2.rememberedValue();
            if (rememberedValue10 == empty) {
                rememberedValue10 = StateFactory.mutableStateOf(null);
                composer2.updateRememberedValue(rememberedValue10);
            }
            StateHolder window = (StateHolder) rememberedValue10;
            // The current Window, which starts as null, is read during composition so the window
            // effect below is rebuilt for a new window instance.
            Window window2 = (Window) window.getValue();
            boolean changedState = composer2.changed(touchExplorationState) | composer2.changedInstance(accessibilityManager);
            Object rememberedValue11 = composer2.rememberedValue();
            if (changedState || rememberedValue11 == empty) {
                // The callback is rebuilt when the touch-exploration state or the manager differs,
                // and the disposable effect is keyed on the manager.
                rememberedValue11 = new Callback(accessibilityManager, touchExplorationState, 12);
                composer2.updateRememberedValue(rememberedValue11);
            }
            Checks.disposableEffect(accessibilityManager, (Effect) rememberedValue11, composer2);
            // Outside taps do not dismiss while touch exploration is on; the window handles insets itself when IME support is active
            DialogProperties dialogProperties2 = new DialogProperties(dialogProperties.dismissOnBackPress, dialogProperties.dismissOnClickOutside && !((Boolean) touchExplorationState.getValue()).booleanValue(), dialogProperties.securePolicy, dialogProperties.usePlatformDefaultWidth, dialogProperties.decorFitsSystemWindows && !imeSupport, dialogProperties.focusable, dialogProperties.clippingEnabled, dialogProperties.excludeFromSystemGesture, 3840);
            // PopupContent captures the resolved values (defaulted shape and thresholds, the
            // animated values, dp2 and windowSource) along with the caller's original
            // dialogProperties.
            Object popupContent = Closeables.composableLambda(-1138311229, new PopupContent(position, pigment, visible, softInputMode, imeSupport, blur, shape2, density, context, animationThreshold, dialogProperties, touchExplorationState, keepOnDismiss, osMetals, window, elevation, dp2, contentThreshold, modifier, windowSource, dimBackground, contentPigment, posterizationSteps, visibilityThreshold, visibilityThreshold2, content), composer2);
            // OR-ing in 384 (3 shifted left by 7) marks the popup lambda's slot as static.
            RadixCheck.Dialog(onDismiss, dialogProperties2, popupContent, composer2, dialogFlags | 384);
            // The window effect is rebuilt when a different window instance is read or any
            // captured window parameter differs.
            boolean changedInstance3 = composer2.changedInstance(window2) | composer2.changed(pigment) | composer2.changed(position)
                    | composer2.changed(visible) | composer2.changed(softInputMode) | composer2.changed(imeSupport);
            Object rememberedValue12 = composer2.rememberedValue();
            if (changedInstance3 || rememberedValue12 == empty) {
                // The arguments follow applyWindowParams's parameter order, with imeSupport in the
                // last position.
                DismissEffect dismissEffect = new DismissEffect(pigment, position, window2, visible, softInputMode, imeSupport);
                composer2.updateRememberedValue(dismissEffect);
                rememberedValue12 = dismissEffect;
            }
            // Runs the remembered DismissEffect after composition succeeds.
            Checks.sideEffect((ThunkAction) rememberedValue12, composer2);
        } else {
            // Nothing changed and bit 0 was clear, so the whole group is skipped and its earlier
            // output is kept.
            composer2.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup2 = composer2.endRestartGroup();
        if (endRestartGroup2 != null) {
            endRestartGroup2.block = new ScopeUpdate(modifier, onDismiss, pigment, dimBackground, position, shape2, elevation, dialogProperties, blur, hostWindowSource, visible, animationThreshold, contentThreshold, contentPigment, content, changed, changed1, defaults, 1);
        }
    }

    /**
     * Makes the window background transparent with platform blur off, sets dim from
     * pigment.dimAmount, and chooses gravity by position. Window animations are used only when
     * visible is null, and the soft-input mode is set only when one is given.
     */
    public static final void applyWindowParams(ColorScheme pigment, Position position, Window window, Boolean visible, Integer softInputMode, boolean invertTextColor) {
        Position bottom = Position.Bottom;
        // 81 is Gravity.BOTTOM combined with Gravity.CENTER_HORIZONTAL, and 17 is Gravity.CENTER.
        window.setGravity(position == bottom ? 81 : 17);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // 4 = FLAG_BLUR_BEHIND
        window.clearFlags(4);
        window.setBackgroundBlurRadius(0);
        window.setDimAmount(pigment.dimAmount);
        // 2 = FLAG_DIM_BEHIND
        if (Checks.areEqual(visible, Boolean.FALSE)) {
            window.clearFlags(2);
        } else {
            window.addFlags(2);
        }
        // A non-null visible means animation happens in composition, so 0 turns the platform
        // window animations off.
        window.setWindowAnimations(visible == null ? position == bottom ? 2131427328 : 2131427329 : 0);
        if (softInputMode != null) {
            int intValue = softInputMode.intValue();
            // Replace the adjust bits with SOFT_INPUT_ADJUST_NOTHING
            window.setSoftInputMode(invertTextColor ? intValue & -241 | 48 : intValue);
        }
    }

    /**
     * Draws content inside an outer box whose modifier carries the outline action, and an inner
     * box clipped to shape whose draw block paints the backdrop and blur. A non-null blur requires
     * windowBackgroundSource.
     */
    public static final void BackgroundBlur(Modifier modifier, BlurMaterial blur, DragSession windowBackgroundSource,
                                             ColorScheme pigment, ItemMeasurePolicy shape, RoundRectEdgeShader roundedClipSource,
                                             boolean trimFirstLine, float trimFirstLineExtra, float trimLastLineExtra, long edgeColor,
                                             float cornerRadiusFactor, Float pushTop2, float edgePush2, float shadowAlpha,
                                             Effect backgroundGraphicsLayer, ComposableLambda content, ComposerScope composer, int changed) {
        ComposerImpl composer2 = (ComposerImpl) composer;
        composer2.startRestartGroup(1332517007);
        // Every parameter is compared here whatever the caller's bits say; changed is only OR-ed
        // in, so bit 0 still forces the body to run.
        int dirty = changed | (composer2.changed(modifier) ? 4 : 2);
        dirty |= composer2.changed(blur) ? 32 : 16;
        dirty |= composer2.changedInstance(windowBackgroundSource) ? 256 : 128;
        dirty |= (composer2.changed(pigment) ? 2048 : 1024) | (composer2.changed(shape) ? 16384 : 8192)
                | (composer2.changedInstance(roundedClipSource) ? 131072 : 65536)
                | (composer2.changed(trimFirstLine) ? 1048576 : 524288)
                | (composer2.changed(trimFirstLineExtra) ? 8388608 : 4194304)
                | (composer2.changed(trimLastLineExtra) ? 67108864 : 33554432)
                | (composer2.changed(edgeColor) ? 536870912 : 268435456);
        // dirty1 slots in order: cornerRadiusFactor, pushTop2, edgePush2, shadowAlpha, a fixed
        // value 3 (24576) in slot 4, then content.
        int dirty1 = (composer2.changed(cornerRadiusFactor) ? 4 : 2) | 24576 | (composer2.changed(pushTop2) ? 32 : 16)
                | (composer2.changed(edgePush2) ? 256 : 128) | (composer2.changed(shadowAlpha) ? 2048 : 1024)
                | (composer2.changedInstance(content) ? 131072 : 65536);
        // 74899 covers bit 0 and the low bits of the six dirty1 slots, matching the ten-slot check
        // on dirty.
        if (composer2.shouldExecute(dirty & 1, (dirty & 306783379) != 306783378 || (dirty1 & 74899) != 74898)) {
            Backdrop blurNode;
            if (blur != null) {
                composer2.startReplaceableGroup(648605730);
                // A blur without a window background source stops here after Preconditions.fail.
                if (windowBackgroundSource == null) {
                    Preconditions.fail("Required value was null.");
                    return;
                }
                // The backdrop is built from the window source, pigment.tint and blur.noiseAlpha.
                blurNode = BackdropFactory.remember(windowBackgroundSource, pigment.tint, blur.noiseAlpha, composer2, 8);
                composer2.endReplaceableGroup(false);
            } else {
                composer2.startReplaceableGroup(-1367973010);
                composer2.endReplaceableGroup(false);
                blurNode = null;
            }
            RenderEffect blurRenderEffect;
            // The render effect exists only on API 33 and above with a blur; otherwise it is null
            // and the draw block receives null.
            if (Build.VERSION.SDK_INT >= 33 && blur != null) {
                composer2.startReplaceableGroup(-1367884442);
                // Noise is enabled only when noiseAlpha is greater than 0.
                blurRenderEffect = ColorSpaceConverter.createBlurRenderEffect(blur.blurRadius, blur.saturation, blur.contrast, blur.noiseAlpha > 0, edgeColor, composer2, dirty >> 12 & 458752 | 3072);
                composer2.endReplaceableGroup(false);
            } else {
                composer2.startReplaceableGroup(-1367681362);
                composer2.endReplaceableGroup(false);
                blurRenderEffect = null;
            }
            boolean effectChanged = composer2.changed(blurRenderEffect);
            Object rememberedValue = composer2.rememberedValue();
            EmptySlot empty = ComposerSlots.EMPTY;
            // The wrapper is rebuilt only when the render effect changes, and it stays null when
            // there is no effect.
            if (effectChanged || rememberedValue == empty) {
                RenderEffectWrapper wrapper;
                if (blurRenderEffect != null) {
                    wrapper = new RenderEffectWrapper(blurRenderEffect);
                } else {
                    wrapper = null;
                }
                composer2.updateRememberedValue(wrapper);
                rememberedValue = wrapper;
            }
            GraphicsRenderEffect renderEffect = (GraphicsRenderEffect) rememberedValue;
            AnimatableNode animatableNode = TextReader.rememberAnimatableNode(composer2);
            Density density = (Density) composer2.consume(CompositionLocals.localDensity);
            LayoutDirection layoutDirection = (LayoutDirection) composer2.consume(CompositionLocals.localLayoutDirection);
            Object rememberedValue2 = composer2.rememberedValue();
            if (rememberedValue2 == empty) {
                // A single anti-aliased Paint (flag 1) is created once and reused by the draw
                // block on every frame.
                rememberedValue2 = new Paint(1);
                composer2.updateRememberedValue(rememberedValue2);
            }
            Paint paint = (Paint) rememberedValue2;
            Object rememberedValue3 = composer2.rememberedValue();
            if (rememberedValue3 == empty) {
                // Outline state starts as null and is shared between the modifier action and the
                // draw block.
                ValueWithOutline2 state = new ValueWithOutline2(null, ThemeTokens.statePolicy);
                composer2.updateRememberedValue(state);
                rememberedValue3 = state;
            }
            StateHolder outlineState = (StateHolder) rememberedValue3;
            Object rememberedValue4 = composer2.rememberedValue();
            if (rememberedValue4 == empty) {
                rememberedValue4 = new IndexedAction(outlineState, 10);
                composer2.updateRememberedValue(rememberedValue4);
            }
            // The outline action is chained after the caller's modifier on the outer box.
            Modifier alpha = ModifierChains.then(modifier, (Effect) rememberedValue4);
            Alignment minContentSize = ThemeTokens.defaultAlignment;
            MeasurePolicy boxMeasurePolicy = BoxLayouts.boxMeasurePolicy(minContentSize, false);
            int compoundKeyHash = Long.hashCode(composer2.compositeKeyHash);
            LocalValuesMap currentCompositionLocalMap = composer2.currentCompositionLocalMap();
            Modifier materialized = ColorSpaceConverter.materialize(composer2, alpha);
            composer2.startReusableNode();
            boolean inserting = composer2.inserting;
            NodeConstructor nodeConstructor = LayoutNodeFactory.constructor;
            // The layout node is created on first insertion; on later compositions the existing
            // node is reused and its measure policy, locals, key hash and modifier are set again.
            if (inserting) {
                composer2.createNode(nodeConstructor);
            } else {
                composer2.useNode();
            }
            NodeSetter setMeasurePolicy = ThemeTokens.setMeasurePolicy;
            NodeUpdater.set(composer2, setMeasurePolicy, boxMeasurePolicy);
            NodeSetter setCompositionLocalMap = ThemeTokens.setCompositionLocalMap;
            NodeUpdater.set(composer2, setCompositionLocalMap, currentCompositionLocalMap);
            Integer keyHash = compoundKeyHash;
            NodeSetter setCompositeKeyHash = ThemeTokens.setCompositeKeyHash;
            NodeUpdater.set(composer2, setCompositeKeyHash, keyHash);
            NodeUpdater.complete(composer2);
            NodeSetter setModifier = ThemeTokens.setModifier;
            NodeUpdater.set(composer2, setModifier, materialized);
            // The inner chain starts at full alpha, then adds semantics with the OffsetBlock, the
            // caller's graphics layer and a clip to shape.
            Modifier alpha2 = ModifierFactory.alpha(NoOpModifier.INSTANCE, 1.0f);
            int cornerBits = dirty1 & 14;
            int pushBits = dirty1 & 112;
            int shadowBits = dirty1 & 7168;
            // Slot value 2 marks a change: cornerRadiusFactor (4), pushTop2 (32), shadowAlpha
            // (2048) or edgePush2 (256) rebuilds the OffsetBlock.
            boolean changed2 = cornerBits == 4 | pushBits == 32 | shadowBits == 2048 | (dirty1 & 896) == 256;
            Object rememberedValue5 = composer2.rememberedValue();
            if (changed2 || rememberedValue5 == empty) {
                rememberedValue5 = new OffsetBlock(cornerRadiusFactor, pushTop2, shadowAlpha, edgePush2);
                composer2.updateRememberedValue(rememberedValue5);
            }
            Modifier camera = ComposeUtils2.clip(ModifierChains.then(ComposeUtils2.clearAndSetSemantics(alpha2, (Effect) rememberedValue5), backgroundGraphicsLayer), shape);
            boolean changed3 = cornerBits == 4 | pushBits == 32 | shadowBits == 2048 | composer2.changedInstance(blurNode) | composer2.changed(renderEffect)
                    | composer2.changedInstance(animatableNode) | composer2.changed(density) | composer2.changed(layoutDirection.ordinal())
                    | (dirty & 7168) == 2048;
            // Also rebuilt for changes in roundedClipSource (bits 16-18), trimFirstLine (bits
            // 19-21), trimFirstLineExtra (bits 22-24), trimLastLineExtra (bits 25-27) and pigment
            // (bits 10-12), or for a new paint.
            boolean changed4 = changed3 | ((dirty & 458752) == 131072 || composer2.changedInstance(roundedClipSource)) | composer2.changedInstance(paint)
                    | (dirty & 29360128) == 8388608 | (dirty & 234881024) == 67108864 | (dirty & 3670016) == 1048576;
            Object rememberedValue6 = composer2.rememberedValue();
            if (changed4 || rememberedValue6 == empty) {
                rememberedValue6 = new BlurDrawBlock(cornerRadiusFactor, pushTop2, shadowAlpha, blurNode, renderEffect, animatableNode, density, layoutDirection, pigment, roundedClipSource, outlineState, paint, trimFirstLineExtra, trimLastLineExtra, trimFirstLine);
                composer2.updateRememberedValue(rememberedValue6);
            }
            Modifier cy5 = ComposeUtils2.drawWithContentLayer(camera, (Effect) rememberedValue6);
            // content's slot in dirty1 (bits 16-18) is shifted twice by 6 to bits 4-6. For
            // example, a changed content (131072) becomes 2048 and then 32, so contentChanged is
            // 38, with 6 marking the receiver slot as static.
            int contentFlags = dirty1 >> 6 & 7168;
            MeasurePolicy innerMeasurePolicy = BoxLayouts.boxMeasurePolicy(minContentSize, false);
            int compoundKeyHash2 = Long.hashCode(composer2.compositeKeyHash);
            LocalValuesMap currentCompositionLocalMap2 = composer2.currentCompositionLocalMap();
            Modifier materialized2 = ColorSpaceConverter.materialize(composer2, cy5);
            composer2.startReusableNode();
            if (composer2.inserting) {
                composer2.createNode(nodeConstructor);
            } else {
                composer2.useNode();
            }
            NodeUpdater.set(composer2, setMeasurePolicy, innerMeasurePolicy);
            NodeUpdater.set(composer2, setCompositionLocalMap, currentCompositionLocalMap2);
            HashUtil.setInt(compoundKeyHash2, composer2, setCompositeKeyHash, composer2);
            NodeUpdater.set(composer2, setModifier, materialized2);
            Integer contentChanged = contentFlags >> 6 & 112 | 6;
            content.invoke(ModifierFactoryUnit.INSTANCE, composer2, contentChanged);
            // The first call closes the inner node and the second closes the outer node, in the
            // reverse of the order they were opened.
            composer2.endReplaceableGroup(true);
            composer2.endReplaceableGroup(true);
        } else {
            composer2.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new BlurScopeUpdate(modifier, blur, windowBackgroundSource, pigment, shape, roundedClipSource, trimFirstLine, trimFirstLineExtra, trimLastLineExtra, edgeColor, cornerRadiusFactor, pushTop2, edgePush2, shadowAlpha, backgroundGraphicsLayer, content, changed);
        }
    }
}
