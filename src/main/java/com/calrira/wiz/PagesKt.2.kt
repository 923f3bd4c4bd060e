package com.calrira.wiz

import android.content.res.Configuration
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import unnamed.CouiTextStyle
import unnamed.LifecycleObserverGroup
import unnamed.PageColors
import unnamed.ap0
import unnamed.au1
import unnamed.bg0
import unnamed.bm
import unnamed.e4
import unnamed.eq
import unnamed.ff0
import unnamed.g50
import unnamed.gi1
import unnamed.h50
import unnamed.hb
import unnamed.ib
import unnamed.ik
import unnamed.jf0
import unnamed.jw0
import unnamed.kf0
import unnamed.l70
import unnamed.l80
import unnamed.ls0
import unnamed.m70
import unnamed.mb
import unnamed.mz
import unnamed.n52
import unnamed.nm0
import unnamed.o2
import unnamed.o52
import unnamed.pz0
import unnamed.q22
import unnamed.qz0
import unnamed.rz0
import unnamed.ss0
import unnamed.st1
import unnamed.tk
import unnamed.v2
import unnamed.wh1
import unnamed.xz
import unnamed.ym
import unnamed.zm
import unnamed.zp1
import unnamed.zx0

private fun customSwitchRowLambda30(
    owner: ss0,
    counter: pz0,
    scope: h50,
): g50 {
    val observer = LifecycleObserverGroup(1, counter)
    // The observer receives counter, so lifecycle events can bump the refresh count while the
    // owner is active.
    owner.lifecycle.a(observer)
    return `PagesKt$CustomSwitchRow$lambda$3$0$$inlined$onDispose$1`(owner, observer)
}

private fun customSwitchRowLambda300(
    counter: pz0,
    owner: ss0,
    event: ls0,
) {
    // Bump the refresh counter whenever the screen comes back to the foreground
    if (event == ls0.ON_RESUME) {
        customSwitchRowLambda2(counter, customSwitchRowLambda1(counter) + 1)
    }
}

private fun customSwitchRowLambda60(
    summary: String,
    colors: PageColors,
    composer: zm,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as bg0
    if (impl.O(changed and 1, run)) {
        CouiUiKt.ExpandableSummary_3IgeMak(summary, colors.secondary, null, composer, 0, 4)
    } else {
        impl.R()
    }
}

private fun customSwitchRowLambda7(
    colors: PageColors,
    checked: Boolean,
    onCheckedChange: ff0,
    dark: Boolean,
    counter: pz0,
    composer: zm,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as bg0
    if (impl.O(changed and 1, run)) {
        val alignment = o2.o
        val measurePolicy = gi1.a(mb(6.0f, true, ib(0)), alignment, composer, 54)
        val compositeKeyHash = java.lang.Long.hashCode(impl.U)
        val localMap = impl.l()
        val modifier = e4.P(composer, zx0.a)
        impl.a0()
        if (impl.T) {
            impl.k(ap0.W)
        } else {
            impl.j0()
        }
        hb.M(composer, o2.x, measurePolicy)
        hb.M(composer, o2.w, localMap)
        hb.M(composer, o2.y, compositeKeyHash)
        hb.I(composer)
        hb.M(composer, o2.v, modifier)
        CouiUiKt.CouiIcon_3MZ6nm0(o52.u(composer, 2131034174), colors.secondary, 18.0f, null, null, composer, 384, 24)
        val callbackChanged = impl.f(onCheckedChange)
        var onChange = impl.L()
        if (callbackChanged || onChange == ym.a) {
            // This is rebuilt only when onCheckedChange changes. Counter is captured as the same
            // pz0 on every rebuild.
            onChange = ff0 { value -> customSwitchRowLambda7000(onCheckedChange, counter, value as Boolean) }
            impl.g0(onChange)
        }
        m70.b(null, checked, onChange as ff0, dark, mz.a(n52.G(composer).a, dark), false, null, null, false, composer, 0, 2017)
        impl.p(true)
    } else {
        impl.R()
    }
}

private fun customSwitchRowLambda7000(
    onCheckedChange: ff0,
    counter: pz0,
    value: Boolean,
): Unit {
    // The callback runs before the counter bump, so anything keyed on the counter recomposes after
    // the new value has been handed over.
    onCheckedChange.d(value)
    customSwitchRowLambda2(counter, customSwitchRowLambda1(counter) + 1)
}

private fun customSwitchRowLambda80(spec: RowSpec): Unit {
    openTarget(spec)
}

private fun customSwitchRowLambda9(
    spec: RowSpec,
    colors: PageColors,
    composer: zm,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as bg0
    if (impl.O(changed and 1, run)) {
        val title = spec.title
        val color = colors.primary
        CouiUiKt.CouiText_V3uKlHc(title, null, CouiTextStyle.ItemTitle, color, null, 0, 0, composer, 384, 114)
    } else {
        impl.R()
    }
}

private fun effectReadLambda0(): Boolean {
    return Cfg.getBoolRaw("calrira_light_open", false)
}

private fun effectReadLambda1(): Boolean {
    return Cfg.getBoolRaw("calrira_sidebar_noswipe", false)
}

internal fun FanPreviewCard(composer: zm, changed: Int) {
    val impl = composer as bg0
    impl.Y(-942970942)
    if (impl.O(changed and 1, changed != 0)) {
        val accent = CouiUiKt.rememberPageColors(impl, 0).accent
        var launchBlock: Any? = impl.L()
        // The loader is stored in the slot only when the slot is empty, so recompositions pass the
        // same block instance.
        if (launchBlock == ym.a) {
            val loadPreview: suspend eq.() -> Unit = {
                try {
                    val prev = FanPrev
                    // Every field is written in turn, so a failure partway leaves the earlier
                    // fields updated and the later ones unchanged.
                    prev.range = Cfg.flyRange()
                    prev.icon = Cfg.iconSize()
                    prev.scale = Cfg.flyScale()
                    prev.gapIn = Cfg.flyGapInPct()
                    prev.gapOut = Cfg.flyGapOutPct()
                    prev.angle = Cfg.flyAngleDeg()
                    prev.dir = Cfg.flyDirDeg()
                } catch (e: Throwable) {
                    // A failed config read leaves the preview with its current values
                }
            }
            launchBlock = loadPreview
            impl.g0(launchBlock)
        }
        nm0.d(impl, launchBlock as jf0, Unit)
        CouiUiKt.CouiCard(
            null, null, null,
            jw0.O(
                1353104562,
                kf0 { scope, inner, innerChanged -> fanPreviewCardLambda1(accent, scope as tk, inner as zm, innerChanged as Int) },
                impl,
            ),
            impl, 3072, 7,
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, force -> fanPreviewCardLambda2(changed, inner as zm, force as Int) }
    }
}

private fun fanPreviewCardLambda1(
    accent: Long,
    scope: tk,
    composer: zm,
    changed: Int,
): Unit {
    val run = (changed and 0x11) != 16
    val impl = composer as bg0
    if (impl.O(changed and 1, run)) {
        val modifier = zp1.d(zp1.c(zx0.a, 1.0f), 170.0f)
        val accentChanged = impl.e(accent)
        var onDraw = impl.L()
        if (accentChanged || onDraw == ym.a) {
            onDraw = ff0 { drawScope -> fanPreviewCardLambda100(accent, drawScope as l70) }
            impl.g0(onDraw)
        }
        q22.b(modifier, onDraw as ff0, composer, 6)
    } else {
        impl.R()
    }
}

private fun fanPreviewCardLambda100(
    accent: Long,
    draw: l70,
): Unit {
    // The draw size arrives packed, with the width's float bits in the high 32 bits and the
    // height's in the low 32 bits.
    val width = java.lang.Float.intBitsToFloat((draw.e() shr 32).toInt())
    val height = java.lang.Float.intBitsToFloat((draw.e() and 0xffffffffL).toInt())
    val inset = draw.i0(10.0f)
    // The fan is anchored at the bottom-right corner of the canvas
    val centerX = width - inset
    val centerY = height - inset
    // Example: a 300 by 170 canvas gives maxRadius 102, so every ring stays within 60% of the
    // shorter side.
    val maxRadius = Math.min(width, height) * 0.6f
    val prev = FanPrev
    // Example: scale 50, maxRadius 100, gapIn 20 and gapOut 30 give baseRadius 50, innerRadius 40
    // and outerRadius 65. A gapIn of 100 or more makes innerRadius zero or negative, so that ring
    // is skipped.
    val baseRadius = prev.scale / 100.0f * maxRadius
    val innerRadius = (1.0f - prev.gapIn / 100.0f) * baseRadius
    val outerRadius = (prev.gapOut / 100.0f + 1.0f) * baseRadius
    val sweep = prev.angle
    // The sweep is centred on 45 degrees plus dir. With sweep 90 and dir 0 it runs from 0 to 90
    // degrees, which points up and to the left of the anchor.
    val startAngle = 45.0f - sweep / 2.0f + prev.dir
    val scaledSize = prev.scale / 100.0f * 176.0f
    // The max keeps a zero scale from dividing by zero. With scale 100, scaledSize is 176, so a
    // range of 176 gives a range radius equal to baseRadius.
    val rangeRadius = prev.range / Math.max(1.0f, scaledSize) * baseRadius
    val rangeColor = ik.b(0.1f, accent)
    // Offsets and sizes are packed as x in the high 32 bits and y in the low 32 bits
    val rangeLeft = java.lang.Float.floatToRawIntBits(centerX - rangeRadius).toLong()
    // The low half is masked because a negative float's bits sign-extend in toLong and would
    // overwrite the x bits in the high half.
    val rangeTopLeft = (java.lang.Float.floatToRawIntBits(centerY - rangeRadius).toLong() and 0xffffffffL) or (rangeLeft shl 32)
    val rangeDiameter = rangeRadius * 2.0f
    val rangeWidth = java.lang.Float.floatToRawIntBits(rangeDiameter).toLong()
    l70.G(
        draw,
        rangeColor,
        180.0f,
        90.0f,
        true,
        rangeTopLeft,
        (java.lang.Float.floatToRawIntBits(rangeDiameter).toLong() and 0xffffffffL) or (rangeWidth shl 32),
        null,
        960
    )
    // The rings are drawn outer, middle, then inner. The middle ring sits exactly on baseRadius
    // and gets full alpha.
    fanPreviewCardLambda100Ring(draw, accent, startAngle, sweep, centerX, centerY, baseRadius, outerRadius, Cfg.fanRingCap(2, prev.angle), 0.55f)
    fanPreviewCardLambda100Ring(draw, accent, startAngle, sweep, centerX, centerY, baseRadius, baseRadius, Cfg.fanRingCap(0, prev.angle), 1.0f)
    fanPreviewCardLambda100Ring(draw, accent, startAngle, sweep, centerX, centerY, baseRadius, innerRadius, Cfg.fanRingCap(1, prev.angle), 0.7f)
    val dotRadius = draw.i0(3.5f)
    val centerXBits = java.lang.Float.floatToRawIntBits(centerX).toLong()
    l70.I0(draw, accent, dotRadius, (java.lang.Float.floatToRawIntBits(centerY).toLong() and 0xffffffffL) or (centerXBits shl 32), 0.0f, null, 120)
}

private fun fanPreviewCardLambda100Pos(centerX: Float, centerY: Float, radius: Float, angle: Float): Long {
    val radians = Math.toRadians(angle.toDouble())
    val cos = Math.cos(radians)
    val distance = radius.toDouble()
    // Angle 0 points left of the centre and 90 points straight up, because both terms are
    // subtracted. Example: angle 45 and radius 100 give (centerX - 70.7, centerY - 70.7).
    val y = centerY - (Math.sin(radians) * distance).toFloat()
    val x = java.lang.Float.floatToRawIntBits(centerX - (cos * distance).toFloat()).toLong()
    return (java.lang.Float.floatToRawIntBits(y).toLong() and 0xffffffffL) or (x shl 32)
}

private fun fanPreviewCardLambda100Ring(
    draw: l70,
    accent: Long,
    startAngle: Float,
    sweep: Float,
    centerX: Float,
    centerY: Float,
    baseRadius: Float,
    radius: Float,
    count: Int,
    alpha: Float,
) {
    // Rings with a radius of 1 or less draw nothing at all, icons included.
    if (!(radius <= 1.0f)) {
        val arcColor = ik.b(0.14f * alpha, accent)
        // Packing matches fanPreviewCardLambda100Pos: x bits go in the high half and y bits in the
        // masked low half.
        val topLeft =
            (java.lang.Float.floatToRawIntBits(centerX - radius).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(centerY - radius).toLong() and 0xffffffffL)
        val diameter = radius * 2.0f
        val diameterBits = java.lang.Float.floatToRawIntBits(diameter).toLong()
        l70.G(
            draw,
            arcColor,
            startAngle + 180.0f,
            sweep,
            false,
            topLeft,
            (java.lang.Float.floatToRawIntBits(diameter).toLong() and 0xffffffffL) or (diameterBits shl 32),
            au1(draw.i0(1.0f), 0.0f, 0, 0, 30),
            832
        )
        val unit = draw.i0(10.0f)
        // Icons shrink towards the inner rings
        val iconRadius = (radius / baseRadius * 0.28f + 0.72f) * (FanPrev.icon / 100.0f * unit)
        // A count of zero or less draws the arc with no icons.
        for (index in 0 until count) {
            val position = fanPreviewCardLambda100Pos(
                centerX,
                centerY,
                radius,
                (if (count <= 1) sweep / 2.0f else index * sweep / (count - 1)) + startAngle,
            )
            // Both calls share the same radius and position. A faint fill goes first, then a
            // stronger outline on top.
            l70.I0(
                draw,
                ik.b(0.16f * alpha, accent),
                iconRadius,
                position,
                0.0f,
                null,
                120
            )
            l70.I0(
                draw,
                ik.b(0.38f * alpha, accent),
                iconRadius,
                position,
                0.0f,
                au1(draw.i0(1.0f), 0.0f, 0, 0, 30),
                104
            )
        }
    }
}

private fun fanPreviewCardLambda2(
    changed: Int,
    composer: zm,
    force: Int,
): Unit {
    FanPreviewCard(composer, l80.Q(changed or 1))
}

private fun GatedSwitchRow(
    title: String,
    summary: String?,
    checked: Boolean,
    supported: Boolean,
    onCheckedChange: ff0,
    composer: zm,
    changed: Int,
) {
    var dirty = changed
    val impl = composer as bg0
    impl.Y(-1384036813)
    // Each parameter has a 3-bit slot in changed. When a slot is 0, the value is compared here and
    // recorded as 2/16/128/1024/8192 for unchanged or 4/32/256/2048/16384 for changed.
    if ((changed and 6) == 0) {
        dirty = (if (impl.f(title)) 4 else 2) or changed
    }
    var shownSummary = summary
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.f(summary)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.g(checked)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (impl.g(supported)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (impl.h(onCheckedChange)) 16384 else 8192)
    }
    // 0x2493 keeps bit 0 and the low bit of each slot. 9362 is 2+16+128+1024+8192, meaning every
    // parameter is unchanged, and it takes the skip branch unless bit 0 forces a run.
    if (impl.O(dirty and 1, (dirty and 0x2493) != 9362)) {
        val colors = CouiUiKt.rememberPageColors(impl, 0)
        val forcedDark = impl.j(xz.b) as Boolean?
        val dark: Boolean
        if (forcedDark == null) {
            impl.X(-1039446357)
            // 0x30 masks the night bits of uiMode and 32 is the night-yes value. This check runs
            // only when xz.b yields null.
            dark = ((impl.j(AndroidCompositionLocals_androidKt.a) as Configuration).uiMode and 0x30) == 32
            impl.p(false)
        } else {
            dark = v2.z(impl, -1039447287, false, forcedDark)
        }
        var interaction = impl.L()
        val empty = ym.a
        if (interaction == empty) {
            interaction = rz0()
            impl.g0(interaction)
        }
        val interactionSource = interaction as qz0
        // An unsupported row never shows as checked, even when checked is true.
        val toggled = checked && supported
        val role = wh1(2)
        // The toggle lambda captures both supported and onCheckedChange, so it is rebuilt when
        // either slot reads as changed.
        val callbackChanged = (if ((dirty and 0xe000) == 16384) 1 else 0) or (if ((dirty and 0x1c00) == 2048) 1 else 0)
        var onToggle = impl.L()
        if (callbackChanged != 0 || onToggle == empty) {
            // Tapping an unsupported row shows CAP_NO_SUPPORT as a toast and never reaches
            // onCheckedChange.
            onToggle = ff0 { value -> gatedSwitchRowLambda10(supported, onCheckedChange, value as Boolean) }
            impl.g0(onToggle)
        }
        val modifier = jw0.c0(zx0.a, toggled, interactionSource, true, role, onToggle as ff0)
        // Unsupported rows always explain why they are disabled
        if (!supported) {
            shownSummary = CAP_NO_SUPPORT
        }
        var summaryContent: bm? = null
        // A summary that is null or matched by st1.Y gets no summary slot at all.
        if (shownSummary == null || st1.Y(shownSummary)) {
            shownSummary = null
        }
        if (shownSummary == null) {
            impl.X(-153965569)
            impl.p(false)
        } else {
            impl.X(-153965568)
            val summaryText: String = shownSummary
            summaryContent = jw0.O(
                93582731,
                jf0 { inner, innerChanged -> gatedSwitchRowLambda30(summaryText, colors, inner as zm, innerChanged as Int) },
                impl,
            )
            impl.p(false)
        }
        n52.l(
            modifier, null, 0.0f, summaryContent,
            jw0.O(
                1887962583,
                jf0 { inner, innerChanged ->
                    gatedSwitchRowLambda4(checked, supported, onCheckedChange, dark, interactionSource, inner as zm, innerChanged as Int)
                },
                impl,
            ),
            null, false, false, null,
            jw0.O(
                -1319204964,
                jf0 { inner, innerChanged -> gatedSwitchRowLambda5(title, colors, inner as zm, innerChanged as Int) },
                impl,
            ),
            impl, 805330944, 486,
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, force ->
            gatedSwitchRowLambda6(title, summary, checked, supported, onCheckedChange, changed, inner as zm, force as Int)
        }
    }
}

private fun gatedSwitchRowLambda10(
    supported: Boolean,
    onCheckedChange: ff0,
    value: Boolean,
): Unit {
    if (supported) {
        onCheckedChange.d(value)
    } else {
        toast(CAP_NO_SUPPORT)
    }
}

private fun gatedSwitchRowLambda30(
    summary: String,
    colors: PageColors,
    composer: zm,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as bg0
    if (impl.O(changed and 1, run)) {
        CouiUiKt.ExpandableSummary_3IgeMak(summary, colors.secondary, null, composer, 0, 4)
    } else {
        impl.R()
    }
}

private fun gatedSwitchRowLambda4(
    checked: Boolean,
    supported: Boolean,
    onCheckedChange: ff0,
    dark: Boolean,
    interactionSource: qz0,
    composer: zm,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as bg0
    if (impl.O(changed and 1, run)) {
        val shownChecked = checked && supported
        // The switch gets no callback when unsupported, so toggles go only through the row's
        // onToggle, which handles the toast.
        val callback = if (supported) onCheckedChange else null
        m70.b(null, shownChecked, null, dark, mz.a(n52.G(composer).a, dark), supported, interactionSource, callback, false, composer, 1573248, 1793)
    } else {
        impl.R()
    }
}

private fun gatedSwitchRowLambda5(
    title: String,
    colors: PageColors,
    composer: zm,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as bg0
    if (impl.O(changed and 1, run)) {
        val color = colors.primary
        CouiUiKt.CouiText_V3uKlHc(title, null, CouiTextStyle.ItemTitle, color, null, 0, 0, composer, 384, 114)
    } else {
        impl.R()
    }
}

private fun gatedSwitchRowLambda6(
    title: String,
    summary: String?,
    checked: Boolean,
    supported: Boolean,
    onCheckedChange: ff0,
    changed: Int,
    composer: zm,
    force: Int,
): Unit {
    GatedSwitchRow(title, summary, checked, supported, onCheckedChange, composer, l80.Q(changed or 1))
}
