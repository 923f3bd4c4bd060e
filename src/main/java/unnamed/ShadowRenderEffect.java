/*
 * Builds a `RenderEffect` for a given rectangle by filling a `RuntimeShader`'s uniforms and
 * chaining it with the selected item's effect. It derives an eight-value shape array from the
 * rect, then writes size, alpha, the edge-light flag and a common array. After that it writes
 * either one base shape context (single-shape mode) or three "ball" shape arrays ordered around
 * the selected item, with pairwise precomputed arrays. Edge and shadow arrays come from the slot's
 * style, scale and shape, and their first three entries carry the slot's edge colour. The chain is
 * returned as is, or blended over the holder's backdrop.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ShadowRenderEffect implements Effect {
    public final List effects;
    public final int selectedIndex;
    public final boolean skipBlend;
    public final boolean menuLightEdge;
    public final ShaderEffectHolder style;
    public final float scale;
    public final boolean showShadow;
    public final ItemState shape;
    public final ItemSlot layout;
    public final List items;
    public final List shapeConfigs;

    public ShadowRenderEffect(ItemState shape, ShaderEffectHolder style, ItemSlot layout, boolean menuLightEdge, int selectedIndex, List items, float scale, boolean showShadow, List effects, boolean skipBlend, List shapeConfigs) {
        this.shape = shape;
        this.style = style;
        this.layout = layout;
        this.menuLightEdge = menuLightEdge;
        this.selectedIndex = selectedIndex;
        this.items = items;
        this.scale = scale;
        this.showShadow = showShadow;
        this.effects = effects;
        this.skipBlend = skipBlend;
        this.shapeConfigs = shapeConfigs;
    }

    @Override
    public final Object invoke(Object obj) {
        Rect2 rect2 = (Rect2) obj;
        float c2 = rect2.bottom - rect2.top;
        long k2 = rect2.getSize();
        ItemState itemState = this.shape;
        // `q` is the eight-value shape array for this rect. Every later array is derived from its
        // entries, with `q[6]` and `q[7]` used as divisors.
        float[] q = Checks.shapeArray(itemState, c2, k2);
        ShaderEffectHolder shaderEffectHolder = this.style;
        List shaders = shaderEffectHolder.shaders;
        boolean single = shaderEffectHolder.singleShape;
        ItemSlot itemSlot = this.layout;
        // In single-shape mode shader 0 is used. Otherwise the slot index counts from 1, so slot 1
        // selects shader 0.
        RuntimeShader runtimeShader = (RuntimeShader) shaders.get(single ? 0 : itemSlot.index - 1);
        float f = c2;
        float f2 = f * 0.5f;
        float k3 = rect2.right - rect2.left;
        // Common array layout: half width, half height, `q[0]` to `q[7]`, full height, then 0.
        float[] fArr = new float[12];
        fArr[0] = k3 * 0.5f;
        fArr[1] = f2;
        fArr[2] = q[0];
        fArr[3] = q[1];
        fArr[4] = q[2];
        fArr[5] = q[3];
        fArr[6] = q[4];
        fArr[7] = q[5];
        fArr[8] = q[6];
        fArr[9] = q[7];
        fArr[10] = f;
        fArr[11] = 0.0f;
        runtimeShader.setFloatUniform("u_size", k3, f);
        runtimeShader.setFloatUniform("u_alpha", itemState.alpha);
        runtimeShader.setFloatUniform("uUseMenuLightEdge", this.menuLightEdge ? 1.0f : 0.0f);
        runtimeShader.setFloatUniform("u_commonArray", fArr);
        int i2 = this.selectedIndex;
        float f3 = this.scale;
        List list = this.items;
        if (single) {
            runtimeShader.setFloatUniform("u_baseShapeCtxArray", Checks.shapeContext(q[2], q[3], q[5], q[4]));
        } else {
            Iterable<ItemSlot> h = list;
            List arrayList = new ArrayList(ListMappingKt.collectionSizeOrDefault(h, 10));
            // Collects each item's slot index in list order; `selectedIndex` later indexes this
            // list by position.
            for (ItemSlot slot : h) {
                arrayList.add(Integer.valueOf(slot.index));
            }
            SortedValues indices = ListFactory.indices(arrayList);
            List arrayList2 = new ArrayList();
            Iterator it = indices.iterator();
            while (true) {
                ValueIterator valueIterator = (ValueIterator) it;
                if (!valueIterator.hasMore) {
                    break;
                }
                Object next = valueIterator.next();
                // Every position except the selected one is kept here.
                if (((Number) next).intValue() != i2) {
                    arrayList2.add(next);
                }
            }
            // The remaining positions are sorted with a comparator over the slot-index list. The
            // selected position is then reinserted at its slot index minus 1; for example, slot
            // index 2 puts it at list position 1.
            List filteredAndSorted = ListOpsKt.sortedWith(arrayList2, new IndexComparator(arrayList, 0));
            List arrayList3 = new ArrayList(filteredAndSorted);
            // The selected item goes back at its own slot position
            arrayList3.add(((Number) arrayList.get(i2)).intValue() - 1, Integer.valueOf(i2));
            List arrayList4 = new ArrayList(ListMappingKt.collectionSizeOrDefault(arrayList3, 10));
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                Object next2 = it2.next();
                // Positions whose shape config is not visible get an all-zero array instead of a
                // computed shape.
                float[] q2 = ((ItemState) this.shapeConfigs.get(((Number) next2).intValue())).visible ? Checks.shapeArray((ItemState) this.shapeConfigs.get(((Number) next2).intValue()), c2, k2) : new float[8];
                arrayList4.add(q2);
            }
            List arrayList5 = new ArrayList(3);
            // Exactly three ball arrays are always produced. Missing ones are padded with zeros
            // and entries beyond the third are ignored; for example, two items give `ball3` all
            // zeros.
            for (int i3 = 0; i3 < 3; i3++) {
                float[] fArr2 = (float[]) ListOpsKt.getOrNull(i3, arrayList4);
                if (fArr2 == null) {
                    fArr2 = new float[8];
                }
                arrayList5.add(fArr2);
            }
            int i4 = 0;
            for (Object next3 : arrayList5) {
                int i5 = i4 + 1;
                if (i4 < 0) {
                    ListFactory.throwIndexOverflow();
                    throw null;
                }
                float[] fArr3 = (float[]) next3;
                // Uniform names count from 1 (`u_ball1Array` to `u_ball3Array`). Each has a
                // matching shape context built from entries 2, 3, 5 and 4.
                runtimeShader.setFloatUniform("u_ball" + i5 + "Array", fArr3);
                runtimeShader.setFloatUniform(HashUtil.concat("u_ball", i5, "ShapeCtxArray"), Checks.shapeContext(fArr3[2], fArr3[3], fArr3[5], fArr3[4]));
                i4 = i5;
            }
            // Pairwise precomputations for ball pairs 1-2, 1-3 and 2-3, each using scale times 4.
            runtimeShader.setFloatUniform("u_preCmpArray12", Checks.preCompute(f3 * 4.0f, (float[]) arrayList5.get(0), (float[]) arrayList5.get(1)));
            runtimeShader.setFloatUniform("u_preCmpArray13", Checks.preCompute(4.0f * f3, (float[]) arrayList5.get(0), (float[]) arrayList5.get(2)));
            runtimeShader.setFloatUniform("u_preCmpArray23", Checks.preCompute(f3 * 4.0f, (float[]) arrayList5.get(1), (float[]) arrayList5.get(2)));
        }
        float f5 = itemSlot.edgeWidth;
        int i6 = itemSlot.style;
        long j = itemSlot.edgeColor;
        float f6 = this.scale;
        float f7 = f5 * f6;
        boolean z = this.showShadow;
        float f8 = itemSlot.edgeIntensity;
        float f9 = 0.0f;
        // Edge intensity is used only when the shadow is shown; otherwise `f9` stays 0.
        if (z) {
            f9 = f8;
        }
        // Twice the sum of `q[2]` and `q[3]`, floored at 1; for example, `q[2]`=30 and `q[3]`=20
        // give 100.
        float max = Math.max((q[2] + q[3]) * 2.0f, 1.0f);
        // With those numbers: 30 / 100 * 0.5 + 0.5 = 0.65, and the modulo keeps the result in
        // 0..1.
        float f11 = (((q[2] / max) * 0.5f) + 0.5f) % 1.0f;
        // Style 2 switches every style-dependent constant below; for example, the highlight
        // parameters become 160/160 instead of 400/100.
        boolean z2 = i6 == 2;
        float f12 = 160.0f;
        float f13 = z2 ? 160.0f : 400.0f;
        if (!z2) {
            f12 = 100.0f;
        }
        float f14 = q[2];
        float f15 = 2.0f * f14;
        float f16 = q[6];
        float f17 = f15 / f16;
        float f18 = q[3];
        float f19 = (2.0f * f18) / q[7];
        CachedMeasure L = Checks.highlightOffsets(f17, f19, z2 ? 0.06f : 0.2f, z2 ? 0.4f : 0.35f, f13, f12);
        float f20 = max;
        CachedMeasure L2 = Checks.highlightOffsets(f17, f19, z2 ? 0.01f : 0.15f, z2 ? 0.28f : 0.35f, f13, f12);
        float f21 = z2 ? 0.25f : 0.2f;
        float f22 = f21 * f7;
        // Entries 0 to 2 are overwritten with the edge colour below. With `f11`=0.65 and
        // `f20`=100, entry 18 is min(0.65, 0.35) * 100 * 2 = 70 and entry 19 is -1, because 0.65 >
        // 0.5.
        float[] fArr4 = {1.0f, 1.0f, 1.0f, f22, f7, f22, (z2 ? 0.75f : 0.5f) * f7, 0.7f * f9, f9, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, z2 ? 3.0f : 4.0f, 0.8f, f20, f11, Math.min(f11, 1.0f - f11) * f20 * 2.0f, f11 > 0.5f ? -1.0f : 1.0f, ((Number) L.second).floatValue() * f20, ((Number) L.first).floatValue() * f20, ((Number) L2.second).floatValue() * f20, ((Number) L2.first).floatValue() * f20, -q[3], q[2], f20 * 2.0f, f7};
        // With the shadow hidden this falls back to `f9`, which is then 0, so the shadow intensity
        // is 0.
        float f23 = showShadow ? layout.shadowIntensity : f9;
        float f24 = layout.shadowScale;
        float f25 = (z2 ? 140.0f : 120.0f) * f24;
        float f26 = z2 ? 64.0f : 120.00001f;
        float f27 = z2 ? 56.0f : 15.000001f;
        // Base factor divided by the larger of 2*`q[2]`/`q[6]` and 1, plus 1. For style 2 with a
        // ratio of 4 this gives 64 / 4 + 1 = 17.
        float f28 = (f26 / Math.max((q[2] * 2.0f) / q[6], 1.0f)) + 1.0f;
        float f29 = (f27 / Math.max((q[3] * 2.0f) / q[7], 1.0f)) + 1.0f;
        float f30 = q[2];
        float f31 = f30 * f28;
        float f32 = q[3];
        float f33 = f32 * f29;
        float f34 = f25 * 1.2f;
        float f35 = q[4];
        // Caps the larger of 1.2 times `f25` and `q[4]` by the smaller of the two scaled extents.
        float min = Math.min(Math.max(f34, f35), Math.min(f31, f33));
        float min1 = Math.min(Math.max(f35, 20.0f * f24 * 1.2f), Math.min(f30, f32));
        float min2 = Math.min(f30, f32);
        float min3 = Math.min(min, Math.min(f30, f32));
        float min4 = Math.min(min1, Math.min(f30, f32));
        float f36 = z2 ? 0.4f : 0.5f;
        // Entry 22 is 1 exactly when `min1` matches `q[4]` within 1e-6, otherwise 0.
        float[] fArr5 = {1.0f, 1.0f, 1.0f, f36 * f23, 0.0f, 0.0f, f25, 0.0f, 20.0f, f28, f29, 4.0f, 0.9f, 20.0f * f24, 4.0f, 0.7f, f31, f33, min, min2, min1, min3, Math.abs(min1 - f35) < 1.0E-6f ? 1.0f : 0.0f, min4, f31 - min, f33 - min, f30 - min1, f32 - min1};
        // Both arrays start with the edge color's RGB channels
        for (float[] fArr6 : (List<float[]>) ListFactory.listOf(new float[][]{fArr4, fArr5})) {
            fArr6[0] = Colors.red(j);
            fArr6[1] = Colors.green(j);
            fArr6[2] = Colors.blue(j);
        }
        runtimeShader.setFloatUniform("u_edgeArray", fArr4);
        runtimeShader.setFloatUniform("u_shadowArray", fArr5);
        float[] fArr7 = new float[24];
        // Two shadow shape contexts are packed into one 24-float array. The second, at offset 12,
        // is copied after the first.
        ArgAccess.copyInto(Checks.shapeContext(fArr5[16], fArr5[17], q[5], fArr5[18]), fArr7, 14);
        ArgAccess.copyInto(Checks.shapeContext(q[2], q[3], q[5], fArr5[20]), fArr7, 12);
        runtimeShader.setFloatUniform("u_shadowShapeCtxArray", fArr7);
        runtimeShader.setColorUniform("u_color", ColorConverter.toPlatformColor(0L));
        runtimeShader.setColorUniform("u_themeTint", ColorConverter.toPlatformColor(ColorSpaceConverter.toColorLong(itemSlot.tint)));
        // `createChainEffect` applies the selected item's effect first. Its output reaches the
        // shader through the `u_originShader` input.
        RenderEffect createChainEffect = RenderEffect.createChainEffect(RenderEffect.createRuntimeShaderEffect(runtimeShader, "u_originShader"), (RenderEffect) this.effects.get(i2));
        // With `skipBlend` the chain is returned unchanged; otherwise it is drawn over the
        // holder's backdrop using `SRC_OVER`.
        return this.skipBlend ? createChainEffect : RenderEffect.createBlendModeEffect(shaderEffectHolder.backdrop, createChainEffect, BlendMode.SRC_OVER);
    }
}
