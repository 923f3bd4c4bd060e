/*
 * Builds a blurred, tinted backdrop layer for a page and renders it, with an optional tint brush,
 * inside a BackdropContent lambda. Static setup precomputes three tint stops with 65-sample linear
 * alpha ramps, plus a 65-entry table of black colors whose alpha follows 1 - smoothstep.
 * drawTintedBackdrop records which arguments changed, fills defaults from composition locals and
 * resolves the tint. It then builds RuntimeShader effects or a blur layer on API 33 and later;
 * below API 33 it builds density-scaled gradient stops and a gradient brush. Cached objects live
 * in composer slots keyed on the inputs that feed them.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.os.Build;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BackdropDefaults {
    public static final LazyHolder lightCache = new LazyHolder(new KindedFunction(29));
    public static final LazyHolder darkCache = new LazyHolder(new KindedFunction(29));
    /**
     * Read by drawTintedBackdrop as a composition local to supply the default of blurEnabled.
     */
    public static final ProviderWrapper gradientCache = new ProviderWrapper(new ConstantProvider(0));
    /**
     * Holds one CachedMeasure per tint stop, keyed by the stop's DpValue and holding its 65 alpha
     * samples; the pre-API-33 path converts these keys to pixels.
     */
    public static final ArrayList tintStops;
    public static final ColorSpace extendedSrgb;
    /**
     * Holds 65 packed black colors in extended sRGB, with alpha falling from 1 at index 0 to 0 at
     * index 64.
     */
    public static final long[] luminanceLut;

    static {
        // Each TintStop holds a dp offset, then the alpha at the start and at the end of its ramp.
        TintStop[] stops = new TintStop[3];
        DpValue first = new DpValue(2.7f);
        Float startAlpha = 0.68f;
        Float endAlpha = 1f;
        stops[0] = new TintStop(first, startAlpha, endAlpha);
        DpValue second = new DpValue(6.3f);
        Float alphaHi = 0.44f;
        Float alphaLo = 0.82f;
        // This ramp rises from 0.44 to 0.82, so alphaHi is the start value.
        stops[1] = new TintStop(second, alphaHi, alphaLo);
        DpValue third = new DpValue(Dimensions.medium);
        Float alphaMid = 0.28f;
        stops[2] = new TintStop(third, alphaMid, startAlpha);
        Iterable intr = ListFactory.asList(stops);
        int sz = ListMappingKt.collectionSizeOrDefault(intr, 10);
        ArrayList out = new ArrayList(sz);
        for (TintStop stop : (Iterable<TintStop>)intr) {
            float dpVal = ((DpValue)stop.dp).value;
            float startF = ((Number)stop.start).floatValue();
            float endF = ((Number)stop.end).floatValue();
            DpValue dp2 = new DpValue(dpVal);
            // Sixty-five samples cover the ramp in steps of 1/64, both ends included; for the
            // first stop (0.68 to 1), sample 32 is 0.32 * 32 / 64 + 0.68 = 0.84.
            float[] samples = new float[65];
            for (int i = 0; i < 65; i++) {
                samples[i] = (endF - startF) * i / 64f + startF;
            }
            out.add(new CachedMeasure(dp2, samples));
        }
        tintStops = out;
        ColorSpace space = ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB);
        // getClass fails with a NullPointerException if ColorSpace.get returned null, so
        // extendedSrgb is never assigned null.
        space.getClass();
        extendedSrgb = space;
        long[] lut = new long[65];
        for (int idx = 0; idx < 65; idx++) {
            float v = idx / 64f;
            // v * v * (3 - 2v) is smoothstep, so the alpha is 1 - smoothstep(v): index 0 gives 1,
            // index 32 gives 1 - 2 * 0.25 = 0.5, and index 64 gives 0.
            float smooth = 3f - v * 2f;
            float packed = 1f - smooth * (v * v);
            lut[idx] = Color.pack(0f, 0f, 0f, packed, extendedSrgb);
        }
        luminanceLut = lut;
    }

    /**
     * Bit 0 of changed forces execution; the first ten parameters use three-bit groups from bit 1
     * up, and blurEnabled and pageContent use the first two groups of changed1. In a group the low
     * bit means unchanged, the next means changed, and both together mean static. Bit n of
     * defaults requests the default of parameter n, counting content as 0.
     */
    public static final void drawTintedBackdrop(
        LayoutNode content,
        DragSession controller,
        float middleBlurRadius,
        float bottomBlurRadius,
        float blurFraction,
        float blurCurbPower,
        Float curbHeight,
        long tintColor,
        boolean darkTheme,
        ThunkAction onTintColor,
        boolean blurEnabled,
        ComposableLambda pageContent,
        ComposerScope composer,
        int changed,
        int changed1,
        int defaults) {
        ComposerImpl comp = (ComposerImpl)composer;
        comp.startRestartGroup(1974880450);

        int dirty = changed;
        // A group of zero means the caller could not tell, so only then is the argument compared
        // with the stored value.
        if ((changed & 6) == 0) {
            dirty |= comp.changedObject(content) ? 4 : 2;
        }
        if ((changed & 0x30) == 0) {
            // For controller, bit 0x40 picks an instance comparison over equality, and a defaulted
            // controller is always recorded as unchanged.
            int bit = (defaults & 2) == 0 && ((changed & 0x40) != 0
                    ? comp.changedInstance(controller)
                    : comp.changedObject(controller)) ? 32 : 16;
            dirty |= bit;
        }
        if ((changed & 0x180) == 0) {
            // middleBlurRadius is recorded as unchanged without comparison; the defaults step
            // replaces it with Dimensions.small whatever its default bit says.
            dirty |= 128;
        }
        if ((changed & 0xC00) == 0) {
            // A defaulted parameter counts as unchanged, as does an argument equal to its stored
            // value.
            int bit = (defaults & 8) != 0 || !comp.changedFloat(bottomBlurRadius)
                    ? 1024 : 2048;
            dirty |= bit;
        }
        if ((changed & 0x6000) == 0) {
            int bit = (defaults & 16) != 0 || !comp.changedFloat(blurFraction)
                    ? 8192 : 16384;
            dirty |= bit;
        }
        // blurCurbPower's group is marked static without comparison, matching its reset to 1 in
        // the defaults step.
        dirty |= 0x30000;
        if ((defaults & 64) != 0) {
            dirty |= 0x1B0000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= comp.changedObject(curbHeight) ? 1048576 : 524288;
        }
        if ((defaults & 128) != 0) {
            dirty |= 0xC00000;
        } else if ((changed & 0xC00000) == 0) {
            dirty |= comp.changedLong(tintColor) ? 8388608 : 4194304;
        }
        if ((changed & 0x6000000) == 0) {
            int bit = (defaults & 256) != 0 || !comp.changedBoolean(darkTheme)
                    ? 33554432 : 67108864;
            dirty |= bit;
        }
        if ((defaults & 512) != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= comp.changedInstance(onTintColor) ? 536870912 : 268435456;
        }
        int dirty1 = changed1;
        if ((changed1 & 6) == 0) {
            int bit = (defaults & 1024) != 0 || !comp.changedBoolean(blurEnabled)
                    ? 2 : 4;
            dirty1 |= bit;
        }
        if ((changed1 & 0x30) == 0) {
            int bit = comp.changedInstance(pageContent) ? 32 : 16;
            dirty1 |= bit;
        }

        // 306783379 keeps bit 0 and each group's unchanged bit. The result equals 306783378 only
        // when bit 0 is clear and all ten groups read unchanged; (dirty1 & 19) != 18 tests
        // changed1 the same way.
        if (comp.shouldExecute(dirty & 1, (dirty & 306783379) != 306783378 || (dirty1 & 19) != 18)) {
            comp.startDefaults();
            SelectionModes emptyIter = Markers.EMPTY;
            // When bit 0 of changed is set and the composer is not skipping, the defaults group is
            // skipped and the arguments keep the values passed in.
            if ((changed & 1) != 0 && !comp.isSkipping()) {
                comp.skipToGroupEnd();
                // Each mask complements the groups it clears: -113 is ~0x70 (controller), -897
                // ~0x380 (middleBlurRadius), -8065 ~0x1F80 (both radii), -57345 ~0xE000
                // (blurFraction), -234881025 ~0xE000000 (darkTheme).
                if ((defaults & 2) != 0) {
                    dirty &= -113;
                }
                dirty &= -897;
                if ((defaults & 8) != 0) {
                    dirty &= -8065;
                }
                if ((defaults & 16) != 0) {
                    dirty &= -57345;
                }
                if ((defaults & 256) != 0) {
                    dirty &= -234881025;
                }
            } else {
                if ((defaults & 2) != 0) {
                    // A defaulted controller comes from ProvidedContent.defaultLocal; if that
                    // yields null, the method reports through Preconditions and returns without
                    // drawing.
                    Object ctx = comp.consume(ProvidedContent.defaultLocal);
                    if (ctx == null) {
                        Preconditions.illegalState(
                                "\u9876\u680f\u9700\u8981\u663e\u5f0f backdrop \u6216 ProvideCouiBackdrop \u4f5c\u7528\u57df");
                        return;
                    }
                    controller = (DragSession)ctx;
                    dirty &= -113;
                }
                middleBlurRadius = Dimensions.small;
                dirty &= -897;
                if ((defaults & 8) != 0) {
                    bottomBlurRadius = Dimensions.medium;
                    dirty &= -8065;
                }
                if ((defaults & 16) != 0) {
                    blurFraction = Dimensions.large;
                    dirty &= -57345;
                }
                if ((defaults & 64) != 0) {
                    curbHeight = null;
                }
                if ((defaults & 128) != 0) {
                    // A defaulted tint is a color with all four components zero in
                    // ColorDefaults.colorSpace.
                    tintColor = ColorConverter.convert(0f, 0f, 0f, 0f, ColorDefaults.colorSpace);
                }
                if ((defaults & 256) != 0) {
                    // darkTheme comes from ThemeLocals.LocalDarkTheme when it holds a value;
                    // otherwise it follows the Configuration night bits, where uiMode & 0x30 equal
                    // to 32 is UI_MODE_NIGHT_YES.
                    Boolean themeDark = (Boolean)comp.consume(ThemeLocals.LocalDarkTheme);
                    if (themeDark == null) {
                        comp.startReplaceableGroup(-1039446357);
                        darkTheme = (((Configuration)comp.consume(AndroidCompositionLocals_androidKt.LocalConfiguration)).uiMode & 0x30) == 32;
                        comp.endReplaceableGroup(false);
                    } else {
                        darkTheme = PathFormat.readBoolean(comp, -1039447287, false, themeDark);
                    }
                    dirty &= -234881025;
                }
                if ((defaults & 512) != 0) {
                    Object slot = comp.nextSlot();
                    if (slot == emptyIter) {
                        slot = new KindedFunction(27);
                        comp.updateSlot(slot);
                    }
                    onTintColor = (ThunkAction)slot;
                }
                if ((defaults & 1024) != 0) {
                    blurEnabled = (Boolean)comp.consume(gradientCache);
                }
                // blurCurbPower is forced to 1 here, so clampedCurb below differs from 1 only when
                // the defaults group was skipped.
                blurCurbPower = 1f;
            }
            comp.endDefaults();
            Density density = (Density)comp.consume(Locals.localDensity);
            float densityVal = density.getDensityScale();
            // dirty >> 3 & 14 shifts controller's group down to bits 1 to 3, ORed with 8, to serve
            // as rememberModifier's change flags.
            int curbMask = dirty >> 3 & 14 | 8;
            DragSession boundModifier = Checks.rememberModifier(controller, comp, curbMask, 6);
            // The StateCallback is rebuilt only when rememberModifier returns a different
            // instance; Checks.updateLatest gets the current one each composition.
            boolean keyChanged = comp.changedInstance(boundModifier);
            Object action = comp.nextSlot();
            if (keyChanged || action == emptyIter) {
                action = new StateCallback(boundModifier, 1);
                comp.updateSlot(action);
            }
            ThunkAction inputHandler = (ThunkAction)action;
            Checks.updateLatest(inputHandler, comp);
            comp.startReplaceableGroup(-515399980);
            // 16L marks an unspecified color
            long gestureColor;
            if (tintColor != 16L) {
                gestureColor = tintColor;
            } else {
                // An unspecified tint falls back to LocalColor and, if that is unspecified too, to
                // the theme background, which receives darkTheme's group as change flags.
                float unit2 = Dimensions.unit;
                int themeMask = dirty >> 24 & 14;
                long backColor = ListFactory.backgroundColor(darkTheme, comp, themeMask | 48).color;
                gestureColor = ((ColorChannels)comp.consume(ColorLocals.LocalColor)).value;
                if (gestureColor == 16L) {
                    gestureColor = backColor;
                }
            }
            comp.endReplaceableGroup(false);
            boolean gestureColor2 = gestureColor != 16L;
            long gestureValue2 = gestureColor;
            if (!gestureColor2) {
                gestureValue2 = 0L;
            }
            // The curb power is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
            float clampedCurb = ClampKt.coerceIn(blurCurbPower, 0f, 1f);
            LayoutRoot root = LayoutRoot.INSTANCE;
            LayoutNode layer;
            // RuntimeShader and RenderEffect.createRuntimeShaderEffect exist only from API 33, so
            // older devices take the gradient-stop branch.
            if (Build.VERSION.SDK_INT >= 33) {
                comp.startReplaceableGroup(1202765980);
                BlurParams blurParams = new BlurParams(clampedCurb, gestureValue2, darkTheme);
                // With blur enabled, Closeables.blurLayer builds the layer from the pixel radii,
                // curbHeight and blurParams.
                if (blurEnabled) {
                    comp.startReplaceableGroup(1202856872);
                    layer = Closeables.blurLayer(
                            controller,
                            middleBlurRadius * densityVal,
                            bottomBlurRadius * densityVal,
                            curbHeight,
                            blurParams,
                            comp);
                    comp.endReplaceableGroup(false);
                } else {
                    comp.startReplaceableGroup(1203045445);
                    float middlePx = middleBlurRadius * densityVal;
                    float halfPx = bottomBlurRadius * densityVal;
                    // Keeps controller's group, adds 70, and moves curbHeight's group from bits 19
                    // to 21 down to bits 13 to 15.
                    int compositionFlags = dirty & 112 | 70 | dirty >> 6 & 57344;
                    controller.getClass();
                    // A given curbHeight must be finite and positive: abs(curbVal) <=
                    // Float.MAX_VALUE fails for infinities and NaN, and curbVal > 0 rejects zero
                    // and negatives.
                    if (curbHeight != null) {
                        float curbVal = curbHeight.floatValue();
                        if (!(Math.abs(curbVal) <= 3.4028235E38f)) {
                            Preconditions.illegalArgument("Failed requirement.");
                            return;
                        }
                        if (!(curbVal > 0.0f)) {
                            Preconditions.illegalArgument("Failed requirement.");
                            return;
                        }
                    }
                    Density dens = (Density)comp.consume(Locals.localDensity);
                    // stateRef, not blurParams itself, goes into the cached effect, so a change of
                    // blurParams alone does not rebuild it.
                    StateHolder2 stateRef = StateFactory.rememberUpdated(blurParams, comp);
                    int curbKeyFlags = compositionFlags & 57344;
                    // The non-short-circuit | runs every changed call, so each comparison consumes
                    // its slot in the same order on every composition.
                    boolean invalidate = comp.changedObject(dens)
                            | comp.changedFloat(middlePx)
                            | comp.changedFloat(halfPx);
                    boolean appendStops = (compositionFlags & 24576) == 16384;
                    int highBits = curbKeyFlags ^ 24576;
                    // An uncertain curbHeight group (0) gives 0 ^ 24576 = 24576 > 16384 and is
                    // compared; unchanged (8192) and static (24576) skip it, and changed (16384)
                    // sets appendStops and forces the rebuild.
                    boolean useCurb = highBits > 16384 && comp.changedObject(curbHeight)
                            || appendStops;
                    invalidate |= useCurb;
                    Object scope2 = comp.nextSlot();
                    if (invalidate || scope2 == emptyIter) {
                        // kernelSize is always odd: with halfPx = 10, (0.57735 * 10 + 0.5) * 3 / 2
                        // = 9.41, ceil gives 10, and 10 * 2 + 1 = 21.
                        float kernelSize = (int)(float)Math.ceil((0.57735f * halfPx + 0.5f) * 3f / 2f) * 2f + 1f;
                        // The mask shader declares gradientTop and gradientHeight and inserts the
                        // ratio statement from Closeables.ratioSource(curbHeight). It outputs
                        // black with that ratio as alpha.
                        String shaderSrc = Strings.trimIndent(
                                "\n            uniform float gradientTop;\n"
                                        + "            uniform float gradientHeight;\n"
                                        + "            half4 main(float2 coord) {\n"
                                        + "                " + Closeables.ratioSource(curbHeight)
                                        + "\n                return half4(0.0, 0.0, 0.0, ratio);\n"
                                        + "            }\n        ");
                        RuntimeShader shader = new RuntimeShader(shaderSrc);
                        // maxRadius is halfPx passed through dens.scaleValue; a negative or NaN
                        // result fails the >= 0 check and goes to Require.fail.
                        float maxRadius = dens.scaleValue(halfPx);
                        ShaderFunction outShader = new ShaderFunction(8, shader);
                        if (!(maxRadius >= 0f)) {
                            Require.fail("maxRadius must be >= 0 but was ".concat(DpValue.format(maxRadius)));
                        }
                        BlurRadiusEffect stateA2 = new BlurRadiusEffect(maxRadius, outShader);
                        // Divides each child color by its alpha, turning premultiplied color into
                        // straight color at full opacity; alpha at or below zero yields
                        // transparent.
                        RenderEffect grayReal = RenderEffect.createRuntimeShaderEffect(
                                new RuntimeShader(
                                        "uniform shader child;\nhalf4 main(float2 coord) {\n    float4 c = child.eval(coord);\n    if (c.a <= 0.0) return half4(0.0);\n    return half4(float4(c.rgb / c.a, 1.0));\n}"),
                                "child");
                        grayReal.getClass();
                        RenderEffect grayEffect = RenderEffect.createOffsetEffect(0f, 0f);
                        grayEffect.getClass();
                        // Scales the blurred child by backgroundOpacity and, if tintColor has
                        // alpha, composites the tint over it with a vertical mask, y running 0..1
                        // across tintBounds (top, height). With darkTint 0 the mask is min(1 -
                        // 0.503y, 1.745(1 - y)) - 2.587 * max(0.12 - |y - 0.6|, 0)^2, otherwise
                        // 0.4(1 - y). The light mask is 1 at y = 0, 0.698 - 0.037 = 0.661 at y =
                        // 0.6, and 0 at y = 1. Partial alpha over a differing blur gets rgb noise
                        // of at most half of 1/255.
                        RuntimeShader blurShader = new RuntimeShader(
                                "        uniform shader child;\n"
                                        + "        float4 blur(float2 coord) { return child.eval(coord); }\n        \n"
                                        + "float interleavedGradientNoise(float2 coord) {\n"
                                        + "    const float3 magicNumbers = float3(0.06711056, 0.00583715, 52.9829189);\n"
                                        + "    return fract(magicNumbers.z * fract(dot(coord, magicNumbers.xy)));\n}\n\n        \n"
                                        + "layout(color) uniform half4 tintColor;\n"
                                        + "uniform float2 tintBounds;\n"
                                        + "uniform float backgroundOpacity;\n"
                                        + "uniform int darkTint;\n\n"
                                        + "half4 main(float2 coord) {\n"
                                        + "    float4 blurred = blur(coord);\n"
                                        + "    float4 result = blurred * backgroundOpacity;\n"
                                        + "    if (tintColor.a == 0.0) return half4(result);\n\n"
                                        + "    float y = clamp((coord.y - tintBounds.x) / tintBounds.y, 0.0, 1.0);\n"
                                        + "    float mask = 0.4 * (1.0 - y);\n"
                                        + "    if (darkTint == 0) {\n"
                                        + "        float linear = min(1.0 - 0.50326794 * y, 1.7450982 * (1.0 - y));\n"
                                        + "        float blend = max(0.12 - abs(y - 0.6), 0.0);\n"
                                        + "        mask = linear - 2.5871465 * blend * blend;\n    }\n"
                                        + "    float alpha = mask * tintColor.a * backgroundOpacity;\n"
                                        + "    result = float4(float3(tintColor.rgb) * alpha, alpha) + result * (1.0 - alpha);\n\n"
                                        + "    if (alpha > 0.0 && alpha < 1.0 && any(notEqual(float3(tintColor.rgb) * blurred.a, blurred.rgb))) {\n"
                                        + "        float noise = (interleavedGradientNoise(coord) - 0.5) / 255.0;\n"
                                        + "        float3 limit = float3(result.a);\n"
                                        + "        result.rgb += clamp(result.rgb + noise, float3(0.0), limit)\n"
                                        + "            - clamp(result.rgb, float3(0.0), limit);\n    }\n    return half4(result);\n}\n");
                        LongBox keyBox = new LongBox(0);
                        keyBox.value = 0L;
                        ObjectBox scaleRef = new ObjectBox(0);
                        ObjectBox progRef = new ObjectBox(0);
                        ObjectBox segRef = new ObjectBox(0);
                        ShaderEffect progressDrawer = new ShaderEffect(
                                kernelSize,
                                keyBox,
                                curbHeight,
                                middlePx,
                                shader,
                                stateA2,
                                dens,
                                grayReal,
                                progRef,
                                grayEffect,
                                stateRef,
                                scaleRef,
                                blurShader,
                                segRef);
                        comp.updateSlot(progressDrawer);
                        scope2 = progressDrawer;
                    }
                    Effect progressContent = (Effect)scope2;
                    action = comp.nextSlot();
                    if (action == emptyIter) {
                        action = new KindedFactory(19);
                        comp.updateSlot(action);
                    }
                    ThunkAction offsetPipeline = (ThunkAction)action;
                    layer = ShaderUniforms.create(
                            root,
                            controller,
                            offsetPipeline,
                            progressContent,
                            comp,
                            compositionFlags & 112 | 454);
                    comp.endReplaceableGroup(false);
                }
                comp.endReplaceableGroup(false);
            } else {
                comp.startReplaceableGroup(1203251440);
                // Stop offsets are converted from dp to pixels and cached until density changes;
                // at density 2, the 2.7 dp stop becomes 5.4 px.
                boolean densityChanged = comp.changedFloat(densityVal);
                Object slot = comp.nextSlot();
                if (densityChanged || slot == emptyIter) {
                    ArrayList stopsList = tintStops;
                    ArrayList listSlot = new ArrayList(
                            ListMappingKt.collectionSizeOrDefault(stopsList, 10));
                    int stopCount = stopsList.size();
                    for (int si = 0; si < stopCount; si++) {
                        float stopDp = ((DpValue)((CachedMeasure)stopsList.get(si)).key).value;
                        listSlot.add(new ScaledDp(stopDp * densityVal));
                    }
                    comp.updateSlot(listSlot);
                    slot = listSlot;
                }
                List stopsList2 = (List)slot;
                boolean curbChanged = comp.changedFloat(clampedCurb);
                Object fade = comp.nextSlot();
                // The ScaledValue is keyed on clampedCurb and applied to root through
                // clearAndSetSemantics as the base layer.
                if (curbChanged || fade == emptyIter) {
                    fade = new ScaledValue(5, clampedCurb);
                    comp.updateSlot(fade);
                }
                LayoutNode solidBg = ComposeUtils2.clearAndSetSemantics(root, (Effect)fade);
                slot = comp.nextSlot();
                if (slot == emptyIter) {
                    slot = new KindedFunction(28);
                    comp.updateSlot(slot);
                }
                ThunkAction cover = (ThunkAction)slot;
                // ColorStopsFunction is rebuilt when the cached stop list instance or
                // middleBlurRadius changes.
                boolean offsetChanged = comp.changedInstance(stopsList2)
                        | comp.changedFloat(middleBlurRadius);
                slot = comp.nextSlot();
                if (offsetChanged || slot == emptyIter) {
                    slot = new ColorStopsFunction(stopsList2, middleBlurRadius, 2);
                    comp.updateSlot(slot);
                }
                Effect linearContent = (Effect)slot;
                int posMask = dirty & 112;
                layer = ShaderUniforms.create(solidBg, controller, cover, linearContent, comp,
                        posMask | 448);
                comp.endReplaceableGroup(false);
            }
            // Rebuilds the brush when the tint changes or darkTheme changes; darkTheme uses the
            // same group test as curbHeight, with 67108864 meaning already changed.
            boolean needScrim = comp.changedLong(gestureValue2)
                    | ((dirty & 0xE000000 ^ 0x6000000) > 67108864 && comp.changedBoolean(darkTheme)
                            || (dirty & 0x6000000) == 67108864);
            Object scrimSlot = comp.nextSlot();
            if (needScrim || scrimSlot == emptyIter) {
                GradientBrush result;
                // On API 33 and later, and for a tint with zero alpha, the slot holds a null
                // brush.
                if (Build.VERSION.SDK_INT >= 33
                        || ColorChannels.alpha(gestureValue2) == 0f) {
                    result = null;
                } else {
                    long tint = gestureValue2;
                    long fullAlpha = ColorChannels.lerp(1f, tint);
                    long baseLo = ColorChannels.lerp(0f, fullAlpha);
                    // Dark theme uses two stops, the tint lerped at 0.4 on top and at 0 at the
                    // bottom, matching the ends of the shader's 0.4(1 - y) mask.
                    if (darkTheme) {
                        ColorChannels chanA = new ColorChannels(ColorChannels.lerp(0.4f, fullAlpha));
                        CachedMeasure[] arr = new CachedMeasure[2];
                        arr[0] = new CachedMeasure(0f, chanA);
                        ColorChannels chanB = new ColorChannels(baseLo);
                        arr[1] = new CachedMeasure(1f, chanB);
                        result = SelectionModes.gradientOf(arr);
                    } else {
                        CachedMeasure[] graded = new CachedMeasure[9];
                        // Light theme samples the shader's light mask at knots 0.48 to 0.72 by
                        // 0.03, where the dip term can be nonzero. Knot 0.6 gives 0.698 - 2.587 *
                        // 0.0144 = 0.661, and knot 0.48 has no dip, giving 1 - 0.503 * 0.48 =
                        // 0.758.
                        for (int gi = 0; gi < 9; gi++) {
                            float positionF = gi * 2f / 8f - 1f;
                            float knotF = positionF * 0.12f + 0.6f;
                            float headroomF = Math.min(1f - 0.50326794f * knotF,
                                    1.7450982f * (1f - knotF));
                            float falloffDist = 0.12f - Math.abs(knotF - 0.6f);
                            if (falloffDist < 0f) {
                                falloffDist = 0f;
                            }
                            float v2 = headroomF - 2.5871465f * falloffDist * falloffDist;
                            ColorChannels chanGrade = new ColorChannels(
                                    ColorChannels.lerp(v2, fullAlpha));
                            graded[gi] = new CachedMeasure(knotF, chanGrade);
                        }
                        // The final stops are fullAlpha at 0, the nine knots, then baseLo at 1,
                        // eleven in all.
                        ArrayList segGroup = new ArrayList(3);
                        ColorChannels chanLo = new ColorChannels(fullAlpha);
                        segGroup.add(new CachedMeasure(0f, chanLo));
                        segGroup.ensureCapacity(segGroup.size() + 9);
                        Collections.addAll(segGroup, graded);
                        ColorChannels chanHi = new ColorChannels(baseLo);
                        segGroup.add(new CachedMeasure(1f, chanHi));
                        result = SelectionModes.gradientOf((CachedMeasure[])segGroup.toArray(
                                new CachedMeasure[segGroup.size()]));
                    }
                }
                comp.updateSlot(result);
                scrimSlot = result;
            }
            Brush solidBrush = (Brush)scrimSlot;
            // BackdropContent receives the resolved values rather than the raw arguments; the
            // brush is null on API 33 and later.
            ScopeDrawer.render(
                    Closeables.composableLambda(
                            706982876,
                            new BackdropContent(
                                    content,
                                    onTintColor,
                                    blurFraction,
                                    boundModifier,
                                    layer,
                                    solidBrush,
                                    clampedCurb,
                                    gestureValue2,
                                    pageContent),
                            comp),
                    comp,
                    6);
        } else {
            comp.skipToGroupEnd();
        }
        // The restart block replays this call with the values as resolved by the defaults step,
        // along with the original changed and defaults flags.
        ScopeUpdate restart = comp.endRestartGroup();
        if (restart != null) {
            restart.block = new RestartBlock(
                    content,
                    controller,
                    middleBlurRadius,
                    bottomBlurRadius,
                    blurFraction,
                    blurCurbPower,
                    curbHeight,
                    tintColor,
                    darkTheme,
                    onTintColor,
                    blurEnabled,
                    pageContent,
                    changed,
                    changed1,
                    defaults);
        }
    }
}
