package com.calrira.wiz

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import unnamed.ak1
import unnamed.ao
import unnamed.ap0
import unnamed.b71
import unnamed.b9
import unnamed.bg0
import unnamed.bm
import unnamed.bw1
import unnamed.cy0
import unnamed.d32
import unnamed.da
import unnamed.di1
import unnamed.dk
import unnamed.dr
import unnamed.e4
import unnamed.ej0
import unnamed.f00
import unnamed.f82
import unnamed.ff0
import unnamed.fw
import unnamed.gi1
import unnamed.gw
import unnamed.h00
import unnamed.hb
import unnamed.ib
import unnamed.ik
import unnamed.jf0
import unnamed.jw0
import unnamed.kf0
import unnamed.kw
import unnamed.l70
import unnamed.l80
import unnamed.ly
import unnamed.m
import unnamed.m01
import unnamed.m70
import unnamed.m80
import unnamed.mb
import unnamed.mb0
import unnamed.mk
import unnamed.mm0
import unnamed.mz
import unnamed.n52
import unnamed.n80
import unnamed.nm0
import unnamed.no
import unnamed.o2
import unnamed.o52
import unnamed.o90
import unnamed.od
import unnamed.on
import unnamed.pp0
import unnamed.q22
import unnamed.qf
import unnamed.qk
import unnamed.qz0
import unnamed.rk1
import unnamed.rq
import unnamed.rz0
import unnamed.s30
import unnamed.sq
import unnamed.st1
import unnamed.tq
import unnamed.ty1
import unnamed.u91
import unnamed.ue0
import unnamed.uf
import unnamed.uk
import unnamed.uq
import unnamed.v2
import unnamed.vp
import unnamed.vq
import unnamed.vz
import unnamed.wh1
import unnamed.xf
import unnamed.xz
import unnamed.y70
import unnamed.yj
import unnamed.ym
import unnamed.z80
import unnamed.zm
import unnamed.zn
import unnamed.zp1
import unnamed.zx0

fun BackButton(onBack: ue0, composer: zm, changed: Int) {
    val impl = composer as bg0
    impl.Y(-1403311018)
    // Each parameter owns a 3-bit slot in changed and dirty: the first at 0xe, the next at 0x70,
    // then 0x380, and so on. A slot value of 4 (shifted into place) marks a value that differs,
    // and 2 marks one that matches. A slot the caller already filled is taken as it is.
    val dirty = if (changed and 6 == 0) (if (impl.h(onBack)) 4 else 2) or changed else changed
    // dirty and 3 != 2 is true unless bit 0 is clear and the only slot reads 2 (matches). The
    // wider masks used below test bit 0 plus the low bit of every slot in the same way.
    if (impl.O(dirty and 1, dirty and 3 != 2)) {
        val colors = rememberPageColors(impl, 0)
        // On API 34 and above the icon is handed to q22.d as inner content. onBack goes in as that
        // call's second argument.
        if (Build.VERSION.SDK_INT >= 34) {
            impl.X(1173237224)
            q22.d(
                null, onBack, false, false, null, null, 0L,
                jw0.O(1265771196, kf0 { _, inner, innerChanged ->
                    val innerImpl = inner as bg0
                    val innerFlags = innerChanged as Int
                    if (innerImpl.O(innerFlags and 1, innerFlags and 0x11 != 16)) {
                        CouiIcon_3MZ6nm0(o52.u(innerImpl, 2131034126), colors.c, 24.0F, "\u8fd4\u56de", null, innerImpl, 3456, 16)
                    } else {
                        innerImpl.R()
                    }
                    d32.a
                }, impl),
                impl, ((dirty shl 3) and 0x70) or 0xc00000, 125
            )
            impl.p(false)
        } else {
            // Below API 34 the icon is laid out in a box built here, with onBack attached to the
            // box modifier.
            impl.X(1173377530)
            val boxModifier = o52.s(mm0.i(zp1.h(zx0.a, 40.0F), di1.a), false, null, null, onBack, 15)
            val measurePolicy = qf.d(o2.i, false)
            val hash = java.lang.Long.hashCode(impl.U)
            val locals = impl.l()
            val nodeModifier = e4.P(impl, boxModifier)
            impl.a0()
            if (impl.T) {
                impl.k(ap0.W)
            } else {
                impl.j0()
            }
            hb.M(impl, o2.x, measurePolicy)
            hb.M(impl, o2.w, locals)
            hb.M(impl, o2.y, hash)
            hb.I(impl)
            hb.M(impl, o2.v, nodeModifier)
            CouiIcon_3MZ6nm0(o52.u(impl, 2131034126), colors.c, 24.0F, "\u8fd4\u56de", null, impl, 3456, 16)
            impl.p(true)
            impl.p(false)
        }
    } else {
        impl.R()
    }
    // Re-runs this composable with the same arguments on recomposition.
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, _ ->
            BackButton(onBack, inner as zm, l80.Q(changed or 1))
            d32.a
        }
    }
}

/**
 * Draws the expand arrow used by ExpandableSummary. pointsUp puts the tip at the top and is passed
 * as true while the text is expanded.
 */
private fun ChevronArrow_KTwxG1Y(color: Long, pointsUp: Boolean, modifier: cy0?, composer: zm, changed: Int, defaults: Int) {
    var dirty = changed
    val impl = composer as bg0
    impl.Y(1243680751)
    if (changed and 6 == 0) {
        dirty = (if (impl.e(color)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.g(pointsUp)) 32 else 16)
    }
    val modifierDefault = defaults and 4
    if (modifierDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.f(modifier)) 256 else 128)
    }
    val actualModifier: cy0?
    if (impl.O(dirty and 1, dirty and 0x93 != 146)) {
        actualModifier = if (modifierDefault != 0) zx0.a else modifier
        val sized = zp1.h(actualModifier, 16.0F)
        // The cached drawer captures color and pointsUp, so it is rebuilt when either slot reads 4
        // (changed) or nothing is stored yet.
        val invalid = (dirty and 0x70 == 32) || (dirty and 0xe == 4)
        var drawer = impl.L()
        if (invalid || drawer === ym.a) {
            // Two strokes meeting in the middle; pointsUp puts the tip at the top.
            drawer = ff0 { scope ->
                val drawScope = scope as l70
                // The size comes packed in one Long, with width as float bits in the high 32 and
                // height in the low 32.
                val width = java.lang.Float.intBitsToFloat((drawScope.e() shr 32).toInt())
                val height = java.lang.Float.intBitsToFloat((drawScope.e() and 0xffffffffL).toInt())
                // Worked example for a 48-wide, 48-high area with pointsUp true: left 9.6, right
                // 38.4, sideY 31.68, tipY 16.32, stroke 5.28.
                val left = 0.2F * width
                val right = width - left
                val sideY = if (pointsUp) height * 0.66F else height * 0.34F
                val tipY = if (pointsUp) height * 0.34F else height * 0.66F
                val strokeWidth = width * 0.11F
                // Points use the same packing as the size, x in the high 32 bits and y in the low
                // 32. The mask keeps a negative y from spilling into x.
                val start = (java.lang.Float.floatToRawIntBits(left).toLong() shl 32) or
                    (java.lang.Float.floatToRawIntBits(sideY).toLong() and 0xffffffffL)
                val centerX = width / 2.0F
                // Both strokes share the centre tip point, so the two lines join there.
                l70.j0(
                    drawScope, color, start,
                    (java.lang.Float.floatToRawIntBits(centerX).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(tipY).toLong() and 0xffffffffL),
                    strokeWidth, 480
                )
                l70.j0(
                    drawScope, color,
                    (java.lang.Float.floatToRawIntBits(centerX).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(tipY).toLong() and 0xffffffffL),
                    (java.lang.Float.floatToRawIntBits(right).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(sideY).toLong() and 0xffffffffL),
                    strokeWidth, 480
                )
                d32.a
            }
            impl.g0(drawer)
        }
        q22.b(sized, drawer as ff0, impl, 0)
    } else {
        impl.R()
        actualModifier = modifier
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, _ ->
            ChevronArrow_KTwxG1Y(color, pointsUp, actualModifier, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

/**
 * Precondition: values has at least labels.size entries, matched by index. A shorter list throws
 * IndexOutOfBoundsException, and extra values are ignored.
 */
fun ChoiceDialog(
    show: Boolean,
    title: String,
    labels: List<String>,
    values: List<String>,
    selected: String,
    hintOf: ff0?,
    onSelect: ff0,
    onDismiss: ue0,
    composer: zm,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val impl = composer as bg0
    impl.Y(-276297412)
    if (changed and 6 == 0) {
        dirty = (if (impl.g(show)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(title)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (if (changed and 0x200 == 0) impl.f(labels) else impl.h(labels)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (if (changed and 0x1000 == 0) impl.f(values) else impl.h(values)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.f(selected)) 16384 else 8192)
    }
    val hintDefault = defaults and 0x20
    var hint = hintOf
    if (hintDefault != 0) {
        // When hintOf is omitted its slot is filled with both bits, which the skip test reads as
        // unchanged.
        dirty = dirty or 0x30000
    } else if (changed and 0x30000 == 0) {
        dirty = dirty or (if (impl.h(hintOf)) 131072 else 65536)
    }
    if (changed and 0x180000 == 0) {
        dirty = dirty or (if (impl.h(onSelect)) 1048576 else 524288)
    }
    if (changed and 0xc00000 == 0) {
        dirty = dirty or (if (impl.h(onDismiss)) 8388608 else 4194304)
    }
    if (impl.O(dirty and 1, dirty and 0x492493 != 4793490)) {
        val empty = ym.a
        // The default hint returns null for every value, so every label is shown as given. It is
        // created once and then reused.
        if (hintDefault != 0) {
            var noHint = impl.L()
            if (noHint === empty) {
                noHint = ff0 { _ -> null }
                impl.g0(noHint)
            }
            hint = noHint as ff0
        }
        // One option per label, kept in label order.
        val options = ArrayList<ly>(dk.h0(labels, 10))
        var index = 0
        for (label in labels) {
            val value = values[index]
            // hint is non-null here when the default was used. A caller that passes null
            // explicitly without the default bit throws on the !!.
            val hintText = hint!!.d(value) as String?
            val noHintText = hintText == null || st1.Y(hintText)
            // A non-blank hint is appended to the label in full-width parentheses.
            val shownLabel = if (!noHintText) label + "\uff08" + hintText + "\uff09" else label
            options.add(ly(value, shownLabel, noHintText))
            index++
        }
        // A selected value that is not among values gives null, so no option starts marked.
        val current = if (values.contains(selected)) selected else null
        // The wrapper around onSelect is rebuilt only when the onSelect slot reads changed, or
        // when nothing is cached.
        val selectChanged = dirty and 0x380000 == 1048576
        var onChoose = impl.L()
        if (selectChanged || onChoose === empty) {
            onChoose = ff0 { value ->
                onSelect.d(value as String)
                d32.a
            }
            impl.g0(onChoose)
        }
        // The only button offered calls onDismiss.
        n80.d(
            null, show, title, options, current, onChoose as ff0, onDismiss,
            n52.Q(n52.Q(dr("\u53d6\u6d88", onDismiss))), null, null, null,
            false, null, null, 0L, impl, ((dirty shl 3) and 0x3f0) or (0x380000 and (dirty shr 3))
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedHint = hint
        scope.d = jf0 { inner, _ ->
            ChoiceDialog(show, title, labels, values, selected, resolvedHint, onSelect, onDismiss, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

/**
 * Omitted arguments become zx0.a for modifier and null for title and summary.
 */
fun CouiCard(modifier: cy0?, title: String?, summary: String?, content: kf0, composer: zm, changed: Int, defaults: Int) {
    val impl = composer as bg0
    impl.Y(-52788096)
    val modifierDefault = defaults and 1
    var dirty: Int
    if (modifierDefault != 0) {
        dirty = changed or 6
    } else if (changed and 6 == 0) {
        dirty = (if (impl.f(modifier)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val titleDefault = defaults and 2
    if (titleDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(title)) 32 else 16)
    }
    val summaryDefault = defaults and 4
    var actualSummary = summary
    if (summaryDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.f(summary)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.h(content)) 2048 else 1024)
    }
    val actualModifier: cy0?
    val actualTitle: String?
    if (impl.O(dirty and 1, dirty and 0x493 != 1170)) {
        actualModifier = if (modifierDefault != 0) zx0.a else modifier
        actualTitle = if (titleDefault != 0) null else title
        if (summaryDefault != 0) {
            actualSummary = null
        }
        val colors = rememberPageColors(impl, 0)
        // The modifier, title and summary slots pass through in place. content's slot moves from
        // 0xc00 to 0x30000 (shl 6), its position in the callee.
        n52.k(actualModifier, actualTitle, actualSummary, null, colors, content, impl, (dirty and 0x3fe) or ((dirty shl 6) and 0x70000))
    } else {
        impl.R()
        actualModifier = modifier
        actualTitle = title
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedSummary = actualSummary
        scope.d = jf0 { inner, _ ->
            CouiCard(actualModifier, actualTitle, resolvedSummary, content, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

/**
 * An omitted inset becomes 16.
 */
fun CouiDivider_kHDZbjc(inset: Float, composer: zm, changed: Int, defaults: Int) {
    var actualInset = inset
    val impl = composer as bg0
    impl.Y(-420718904)
    var dirty = if (changed and 6 == 0) {
        (if ((defaults and 1) == 0 && impl.c(actualInset)) 4 else 2) or changed
    } else {
        changed
    }
    if (impl.O(dirty and 1, dirty and 3 != 2)) {
        impl.T()
        if ((changed and 1) != 0 && !impl.x()) {
            impl.R()
            if ((defaults and 1) != 0) {
                // Clearing the inset slot keeps a substituted default from counting as a
                // caller-supplied change.
                dirty = dirty and 0xe.inv()
            }
        } else if ((defaults and 1) != 0) {
            dirty = dirty and 0xe.inv()
            actualInset = 16.0F
        }
        impl.q()
        n52.i(null, actualInset, 0.0F, rememberPageColors(impl, 0).g, impl, ((dirty shl 3) and 0x70) or 0x180, 1)
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedInset = actualInset
        scope.d = jf0 { inner, _ ->
            CouiDivider_kHDZbjc(resolvedInset, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

/**
 * Omitted arguments become size 24, description null and modifier zx0.a.
 */
fun CouiIcon_3MZ6nm0(
    icon: ej0,
    tint: Long,
    size: Float,
    contentDescription: String?,
    modifier: cy0?,
    composer: zm,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    var iconSize = size
    val impl = composer as bg0
    impl.Y(-1584274551)
    if (changed and 6 == 0) {
        dirty = (if (impl.f(icon)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.e(tint)) 32 else 16)
    }
    val sizeDefault = defaults and 4
    if (sizeDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.c(size)) 256 else 128)
    }
    val descriptionDefault = defaults and 8
    var description = contentDescription
    if (descriptionDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.f(contentDescription)) 2048 else 1024)
    }
    val modifierDefault = defaults and 0x10
    var actualModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.f(modifier)) 16384 else 8192)
    }
    if (impl.O(dirty and 1, dirty and 0x2493 != 9362)) {
        if (sizeDefault != 0) {
            iconSize = 24.0F
        }
        if (descriptionDefault != 0) {
            description = null
        }
        if (modifierDefault != 0) {
            actualModifier = zx0.a
        }
        val sized = zp1.h(actualModifier, iconSize)
        val tintFilter = od(5, tint)
        o90.a(
            m80.H(icon, impl), description, sized, o2.i, no.a, 1.0F, tintFilter, impl,
            8 or ((((dirty shr 6) and 0x70) or (dirty and 0xe)) and 0x70), 0
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedSize = iconSize
        val resolvedDescription = description
        val resolvedModifier = actualModifier
        scope.d = jf0 { inner, _ ->
            CouiIcon_3MZ6nm0(icon, tint, resolvedSize, resolvedDescription, resolvedModifier, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

/**
 * Omitted summary, icon, trailing and onClick become null.
 */
fun CouiRow(
    title: String,
    summary: String?,
    icon: ej0?,
    trailing: jf0?,
    onClick: ue0?,
    composer: zm,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val impl = composer as bg0
    impl.Y(-1013605492)
    if (changed and 6 == 0) {
        dirty = (if (impl.f(title)) 4 else 2) or changed
    }
    val summaryDefault = defaults and 2
    var actualSummary = summary
    if (summaryDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(summary)) 32 else 16)
    }
    val iconDefault = defaults and 4
    var actualIcon = icon
    if (iconDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.f(icon)) 256 else 128)
    }
    val trailingDefault = defaults and 8
    var actualTrailing = trailing
    if (trailingDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.h(trailing)) 2048 else 1024)
    }
    val onClickDefault = defaults and 0x10
    var actualOnClick = onClick
    if (onClickDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.h(onClick)) 16384 else 8192)
    }
    if (impl.O(dirty and 1, dirty and 0x2493 != 9362)) {
        var summaryContent: bm? = null
        if (summaryDefault != 0) {
            actualSummary = null
        }
        if (iconDefault != 0) {
            actualIcon = null
        }
        if (trailingDefault != 0) {
            actualTrailing = null
        }
        if (onClickDefault != 0) {
            actualOnClick = null
        }
        val colors = rememberPageColors(impl, 0)
        val shownIcon = actualIcon
        val iconContent: bm?
        if (shownIcon == null) {
            impl.X(1594093664)
            impl.p(false)
            iconContent = null
        } else {
            impl.X(1594093665)
            iconContent = jw0.O(-104440571, jf0 { inner, innerChanged ->
                val innerImpl = inner as bg0
                val innerFlags = innerChanged as Int
                if (innerImpl.O(innerFlags and 1, innerFlags and 3 != 2)) {
                    // defaults 28 is 4|8|16, so size, description and modifier take their
                    // defaults, and the 0.0F passed here becomes 24.
                    CouiIcon_3MZ6nm0(shownIcon, colors.f, 0.0F, null, null, innerImpl, 0, 28)
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl)
            impl.p(false)
        }
        // A null summary, or one that fails st1.Y, gives no summary slot. This is the same test
        // applied to hints in ChoiceDialog.
        val summaryText = if (actualSummary != null && !st1.Y(actualSummary)) actualSummary else null
        if (summaryText == null) {
            impl.X(1594229382)
            impl.p(false)
        } else {
            impl.X(1594229383)
            summaryContent = jw0.O(838270180, jf0 { inner, innerChanged ->
                val innerImpl = inner as bg0
                val innerFlags = innerChanged as Int
                if (innerImpl.O(innerFlags and 1, innerFlags and 3 != 2)) {
                    ExpandableSummary_3IgeMak(summaryText, colors.d, null, innerImpl, 0, 4)
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl)
            impl.p(false)
        }
        n52.l(
            null, iconContent, 28.0F, summaryContent,
            actualTrailing ?: `ComposableSingletons$CouiUiKt`.INSTANCE.`getLambda$1934382376$app`(),
            actualOnClick, false, false, null,
            jw0.O(2053303733, jf0 { inner, innerChanged ->
                val innerImpl = inner as bg0
                val innerFlags = innerChanged as Int
                if (innerImpl.O(innerFlags and 1, innerFlags and 3 != 2)) {
                    // defaults 114 is 2|16|32|64, so modifier, textAlign, maxLines and overflow
                    // take their defaults, and maxLines becomes Int.MAX_VALUE.
                    CouiText_V3uKlHc(title, null, vz.ItemTitle, colors.c, null, 0, 0, innerImpl, 384, 114)
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl),
            impl, ((dirty shl 3) and 0x70000) or 0x30000180, 449
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedSummary = actualSummary
        val resolvedIcon = actualIcon
        val resolvedTrailing = actualTrailing
        val resolvedOnClick = actualOnClick
        scope.d = jf0 { inner, _ ->
            CouiRow(title, resolvedSummary, resolvedIcon, resolvedTrailing, resolvedOnClick, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

fun CouiSegmentedRow(
    title: String,
    summary: String?,
    options: List<String>,
    selectedIndex: Int,
    onSelect: ff0,
    composer: zm,
    changed: Int
) {
    val impl = composer as bg0
    impl.Y(941777311)
    var dirty = if (changed and 6 == 0) (if (impl.f(title)) 4 else 2) or changed else changed
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(summary)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (if (changed and 0x200 == 0) impl.f(options) else impl.h(options)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.d(selectedIndex)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.h(onSelect)) 16384 else 8192)
    }
    if (impl.O(dirty and 1, dirty and 0x2493 != 9362)) {
        val colors = rememberPageColors(impl, 0)
        val darkOverride = impl.j(xz.b) as Boolean?
        val dark: Boolean
        if (darkOverride == null) {
            impl.X(-1039446357)
            // With no local value, night mode comes from uiMode masked by 0x30
            // (UI_MODE_NIGHT_MASK) and compared with 0x20 (UI_MODE_NIGHT_YES).
            dark = ((impl.j(LocalConfiguration) as Configuration).uiMode and 0x30) == 32
            impl.p(false)
        } else {
            dark = v2.z(impl, -1039447287, false, darkOverride)
        }
        val index = y70.r(selectedIndex, 0, options.size - 1)
        val base = zx0.a
        val columnModifier = e4.X(zp1.c(base, 1.0F), 16.0F, 12.0F)
        val measurePolicy = qk.a(e4.e, o2.p, impl, 0)
        val hash = java.lang.Long.hashCode(impl.U)
        val locals = impl.l()
        val nodeModifier = e4.P(impl, columnModifier)
        impl.a0()
        if (impl.T) {
            impl.k(ap0.W)
        } else {
            impl.j0()
        }
        hb.M(impl, o2.x, measurePolicy)
        hb.M(impl, o2.w, locals)
        hb.M(impl, o2.y, hash)
        hb.I(impl)
        hb.M(impl, o2.v, nodeModifier)
        CouiText_V3uKlHc(title, null, vz.ItemTitle, colors.c, null, 0, 0, impl, (dirty and 0xe) or 0x180, 114)
        if (summary != null && !st1.Y(summary)) {
            impl.X(-8648511)
            o90.d(impl, zp1.d(base, 2.0F))
            // The summary is shown only when non-null and it passes the same st1.Y check used for
            // titles elsewhere. Its slot moves from 0x70 down to 0xe.
            ExpandableSummary_3IgeMak(summary, colors.d, null, impl, (dirty shr 3) and 0xe, 4)
            impl.p(false)
        } else {
            impl.X(-8544723)
            impl.p(false)
        }
        o90.d(impl, zp1.d(base, 10.0F))
        val shifted = dirty shr 3
        z80.f(
            zp1.c(base, 1.0F), options, index, onSelect, dark, false, true, null, 0L, 0L, null, 0L, impl,
            (shifted and 0x70) or 0x6000006 or (shifted and 0x1c00)
        )
        impl.p(true)
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, _ ->
            CouiSegmentedRow(title, summary, options, selectedIndex, onSelect, inner as zm, l80.Q(changed or 1))
            d32.a
        }
    }
}

fun CouiShellTheme(dark: Boolean, content: jf0, composer: zm, changed: Int) {
    val impl = composer as bg0
    impl.Y(-1344814907)
    var dirty = if (changed and 6 == 0) (if (impl.g(dark)) 4 else 2) or changed else changed
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.h(content)) 32 else 16)
    }
    if (impl.O(dirty and 1, dirty and 0x13 != 18)) {
        // In light mode both lightness values stay 0 and fixed colours are used instead.
        val backgroundL = if (dark) Ui.sysL("DarkMode_BackgroundMaxL", 0) else 0
        // The dialog lightness is kept between 8 and backgroundL + 14.
        var dialogL: Int
        if (dark) {
            dialogL = Ui.sysL("DarkMode_DialogBgMaxL", 14)
            val maxDialogL = backgroundL + 14
            // Example: backgroundL 3 and a system value of 20 give a cap of 17, so dialogL becomes
            // 17.
            if (dialogL > maxDialogL) {
                dialogL = maxDialogL
            }
            // The lower bound is applied after the cap, so 8 wins even when backgroundL + 14 is
            // below 8.
            if (dialogL < 8) {
                dialogL = 8
            }
        } else {
            dialogL = 0
        }
        // The lightness grey sits in the upper 32 bits of the colour Long.
        val background = if (dark) Ui.lGray(backgroundL).toLong() shl 32 else -2825783538089984L
        val surface = if (dark) Ui.lGray(dialogL).toLong() shl 32 else -4294967296L
        val darkChanged = dirty and 0xe
        // The scheme is rebuilt when backgroundL, dialogL or dark changes.
        val invalid = impl.d(backgroundL) or (darkChanged == 4) or impl.d(dialogL)
        var scheme = impl.L()
        if (invalid || scheme === ym.a) {
            scheme = if (dark) {
                vq(
                    -45988177638326272L, surface, surface, -1801439855243165696L, -7349874596163616768L,
                    2305843004918726656L, background, surface, 1920
                )
            } else {
                vq(
                    -57276863520702464L, surface, surface, -1873497444986126336L, -7421932185906577408L,
                    1441151880758558720L, background, surface, 1920
                )
            }
            impl.g0(scheme)
        }
        // dark's slot passes through unchanged, and content's slot moves from 0x30 to 0x6000.
        xz.a(dark, scheme as vq, null, content, impl, ((dirty shl 9) and 0xe000) or darkChanged)
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, _ ->
            CouiShellTheme(dark, content, inner as zm, l80.Q(changed or 1))
            d32.a
        }
    }
}

fun CouiSlider(value: Float, range: yj, steps: Int, onValueChange: ff0, onValueChangeFinished: ue0, composer: zm, changed: Int) {
    var dirty = changed
    val impl = composer as bg0
    impl.Y(-11215613)
    if (changed and 6 == 0) {
        dirty = (if (impl.c(value)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(range)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.d(steps)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.h(onValueChange)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.h(onValueChangeFinished)) 16384 else 8192)
    }
    if (impl.O(dirty and 1, dirty and 0x2493 != 9362)) {
        val dark = n52.O(impl)
        val fillWidth = zp1.c(zx0.a, 1.0F)
        val sliderColors = nm0.t(n52.G(impl).a, dark, true)
        val shifted = dirty shl 15
        o90.c(
            fillWidth, value, onValueChange, sliderColors, dark, null, range, steps, false, onValueChangeFinished, impl,
            ((dirty shl 3) and 0x70) or 6 or ((dirty shr 3) and 0x380) or (0x380000 and shifted) or (shifted and 0x1c00000),
            (dirty shr 12) and 0xe
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, _ ->
            CouiSlider(value, range, steps, onValueChange, onValueChangeFinished, inner as zm, l80.Q(changed or 1))
            d32.a
        }
    }
}

/**
 * An omitted enabled becomes true.
 */
fun CouiSwitch(checked: Boolean, enabled: Boolean, onCheckedChange: ff0, composer: zm, changed: Int, defaults: Int) {
    var dirty = changed
    var isEnabled = enabled
    val impl = composer as bg0
    impl.Y(-502472022)
    if (changed and 6 == 0) {
        dirty = (if (impl.g(checked)) 4 else 2) or changed
    }
    val enabledDefault = defaults and 2
    if (enabledDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.g(enabled)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.h(onCheckedChange)) 256 else 128)
    }
    if (impl.O(dirty and 1, dirty and 0x93 != 146)) {
        if (enabledDefault != 0) {
            isEnabled = true
        }
        val dark = n52.O(impl)
        m70.b(
            null, checked, onCheckedChange, dark, mz.a(n52.G(impl).a, dark), isEnabled, null, null, false, impl,
            ((dirty shl 3) and 0x70) or (dirty and 0x380) or ((dirty shl 12) and 0x70000), 1985
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedEnabled = isEnabled
        scope.d = jf0 { inner, _ ->
            CouiSwitch(checked, resolvedEnabled, onCheckedChange, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

/**
 * Omitted summary becomes null and omitted enabled becomes true.
 */
fun CouiSwitchRow(
    title: String,
    summary: String?,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: ff0,
    composer: zm,
    changed: Int,
    defaults: Int
) {
    val impl = composer as bg0
    impl.Y(-2081062784)
    var dirty = if (changed and 6 == 0) (if (impl.f(title)) 4 else 2) or changed else changed
    val summaryDefault = defaults and 2
    var actualSummary = summary
    if (summaryDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(summary)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.g(checked)) 256 else 128)
    }
    val enabledDefault = defaults and 8
    var isEnabled = enabled
    if (enabledDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.g(enabled)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.h(onCheckedChange)) 16384 else 8192)
    }
    // dark starts true and is cleared only when the configuration reports not-night. A local
    // value, when present, replaces it.
    var dark = true
    if (impl.O(dirty and 1, dirty and 0x2493 != 9362)) {
        var summaryContent: bm? = null
        if (summaryDefault != 0) {
            actualSummary = null
        }
        if (enabledDefault != 0) {
            isEnabled = true
        }
        val colors = rememberPageColors(impl, 0)
        val darkOverride = impl.j(xz.b) as Boolean?
        if (darkOverride == null) {
            impl.X(-1039446357)
            if (((impl.j(LocalConfiguration) as Configuration).uiMode and 0x30) != 32) {
                dark = false
            }
            impl.p(false)
        } else {
            dark = v2.z(impl, -1039447287, false, darkOverride)
        }
        // Created once and passed to both the row modifier and the inner switch, so the two share
        // one source.
        var interaction = impl.L()
        if (interaction === ym.a) {
            interaction = rz0()
            impl.g0(interaction)
        }
        val interactionSource = interaction as qz0
        val role = wh1(2)
        val switchEnabled = isEnabled
        val switchDark = dark
        // The whole row carries checked, enabled, role and onCheckedChange.
        val rowModifier = jw0.c0(zx0.a, checked, interactionSource, switchEnabled, role, onCheckedChange)
        val summaryText = if (actualSummary != null && !st1.Y(actualSummary)) actualSummary else null
        if (summaryText == null) {
            impl.X(912169842)
            impl.p(false)
        } else {
            impl.X(912169843)
            summaryContent = jw0.O(-603443240, jf0 { inner, innerChanged ->
                val innerImpl = inner as bg0
                val innerFlags = innerChanged as Int
                if (innerImpl.O(innerFlags and 1, innerFlags and 3 != 2)) {
                    ExpandableSummary_3IgeMak(summaryText, colors.d, null, innerImpl, 0, 4)
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl)
            impl.p(false)
        }
        n52.l(
            rowModifier, null, 0.0F, summaryContent,
            jw0.O(1190936612, jf0 { inner, innerChanged ->
                val innerImpl = inner as bg0
                val innerFlags = innerChanged as Int
                if (innerImpl.O(innerFlags and 1, innerFlags and 3 != 2)) {
                    // The row handles the toggle; the switch only reacts when enabled.
                    val onChange = if (!switchEnabled) null else onCheckedChange
                    m70.b(
                        null, checked, null, switchDark, mz.a(n52.G(innerImpl).a, switchDark), switchEnabled,
                        interactionSource, onChange, false, innerImpl, 1573248, 1793
                    )
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl),
            null, false, false, null,
            jw0.O(-2016230935, jf0 { inner, innerChanged ->
                val innerImpl = inner as bg0
                val innerFlags = innerChanged as Int
                if (innerImpl.O(innerFlags and 1, innerFlags and 3 != 2)) {
                    CouiText_V3uKlHc(title, null, vz.ItemTitle, colors.c, null, 0, 0, innerImpl, 384, 114)
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl),
            impl, 805330944, 486
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedSummary = actualSummary
        val resolvedEnabled = isEnabled
        scope.d = jf0 { inner, _ ->
            CouiSwitchRow(title, resolvedSummary, checked, resolvedEnabled, onCheckedChange, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

/**
 * Omitted arguments become modifier zx0.a, align null, maxLines Int.MAX_VALUE and overflow 1.
 */
fun CouiText_V3uKlHc(
    text: String,
    modifier: cy0?,
    style: vz,
    color: Long,
    textAlign: bw1?,
    maxLines: Int,
    overflow: Int,
    composer: zm,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    var lines = maxLines
    var textOverflow = overflow
    val impl = composer as bg0
    impl.Y(800326188)
    if (changed and 6 == 0) {
        dirty = (if (impl.f(text)) 4 else 2) or changed
    }
    val modifierDefault = defaults and 2
    var actualModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(modifier)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        // style is compared by its ordinal rather than by the enum reference.
        dirty = dirty or (if (impl.d(style.ordinal)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.e(color)) 2048 else 1024)
    }
    val alignDefault = defaults and 0x10
    var actualAlign = textAlign
    if (alignDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.f(textAlign)) 16384 else 8192)
    }
    val maxLinesDefault = defaults and 0x20
    if (maxLinesDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (impl.d(maxLines)) 131072 else 65536)
    }
    val overflowDefault = defaults and 0x40
    if (overflowDefault != 0) {
        dirty = dirty or 0x180000
    } else if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (impl.d(overflow)) 1048576 else 524288)
    }
    if (impl.O(dirty and 1, (0x92493 and dirty) != 599186)) {
        if (modifierDefault != 0) {
            actualModifier = zx0.a
        }
        if (alignDefault != 0) {
            actualAlign = null
        }
        if (maxLinesDefault != 0) {
            lines = Int.MAX_VALUE
        }
        if (overflowDefault != 0) {
            textOverflow = 1
        }
        val shifted = dirty shl 3
        n80.g(
            actualModifier, text, style, color, null, actualAlign, lines, textOverflow, impl,
            (dirty and 0x1c00) or (((dirty shr 3) and 0xe) or (shifted and 0x70) or (dirty and 0x380)) or
                (0x70000 and shifted) or (0x380000 and shifted) or (0x1c00000 and shifted),
            16
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedModifier = actualModifier
        val resolvedAlign = actualAlign
        val resolvedLines = lines
        val resolvedOverflow = textOverflow
        scope.d = jf0 { inner, _ ->
            CouiText_V3uKlHc(text, resolvedModifier, style, color, resolvedAlign, resolvedLines, resolvedOverflow, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

fun ExpandableSummary_3IgeMak(text: String, color: Long, modifier: cy0?, composer: zm, changed: Int, defaults: Int) {
    var dirty = changed
    val impl = composer as bg0
    impl.Y(481281526)
    if (changed and 6 == 0) {
        dirty = (if (impl.f(text)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.e(color)) 32 else 16)
    }
    val modifierDefault = defaults and 4
    var actualModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.f(modifier)) 256 else 128)
    }
    if (impl.O(dirty and 1, dirty and 0x93 != 146)) {
        if (modifierDefault != 0) {
            actualModifier = zx0.a
        }
        val textStyle = n80.C(vz.ItemSummary, 400, 0.0F, impl, 6, 4)
        // Changing the text gives a fresh expanded state that starts false, so new text always
        // opens collapsed.
        val textChanged = dirty and 0xe == 4
        var state = impl.L()
        if (textChanged || state === ym.a) {
            state = n80.y(false)
            impl.g0(state)
        }
        val expanded = state as m01
        f82.a(
            zp1.c(actualModifier, 1.0F), null,
            jw0.O(-1226716340, kf0 { constraintsScope, inner, innerChanged ->
                var innerDirty = innerChanged as Int
                val innerImpl = inner as bg0
                if (innerDirty and 6 == 0) {
                    innerDirty = innerDirty or (if (innerImpl.f(constraintsScope)) 4 else 2)
                }
                if (innerImpl.O(innerDirty and 1, innerDirty and 0x13 != 18)) {
                    val maxWidth = zn.h((constraintsScope as xf).b)
                    val measurer = z80.E(innerImpl)
                    val invalid = innerImpl.f(text) or innerImpl.d(maxWidth) or innerImpl.f(textStyle)
                    var measured = innerImpl.L()
                    val empty = ym.a
                    if (invalid || measured === empty) {
                        // Measure once to decide whether the text needs the expand arrow.
                        measured = maxWidth <= 0 || ty1.b(
                            measurer, da(text), textStyle, 0, false, 2, ao.b(0, maxWidth, 0, 0, 13),
                            null, null, null, null, 4012
                        ).b.f == 1
                        innerImpl.g0(measured)
                    }
                    // Cached per text, maxWidth and textStyle, and measured again when any of them
                    // changes.
                    val fitsOneLine = measured as Boolean
                    val base = zx0.a
                    val rowModifier = zp1.c(base, 1.0F)
                    val measurePolicy = gi1.a(e4.c, o2.n, innerImpl, 48)
                    val hash = java.lang.Long.hashCode(innerImpl.U)
                    val locals = innerImpl.l()
                    val nodeModifier = e4.P(innerImpl, rowModifier)
                    innerImpl.a0()
                    if (innerImpl.T) {
                        innerImpl.k(ap0.W)
                    } else {
                        innerImpl.j0()
                    }
                    hb.M(innerImpl, o2.x, measurePolicy)
                    hb.M(innerImpl, o2.w, locals)
                    hb.M(innerImpl, o2.y, hash)
                    hb.I(innerImpl)
                    hb.M(innerImpl, o2.v, nodeModifier)
                    // The arrow and its 4-wide gap appear only when the text overflows one line.
                    if (!fitsOneLine) {
                        innerImpl.X(-1608180941)
                        val isExpanded = expanded.value as Boolean
                        val arrowModifier = e4.a0(base, 0.0F, 3.0F, 0.0F, 0.0F, 13)
                        val stateChanged = innerImpl.f(expanded)
                        var toggle = innerImpl.L()
                        if (stateChanged || toggle === empty) {
                            toggle = ue0 {
                                expanded.value = !(expanded.value as Boolean)
                                d32.a
                            }
                            innerImpl.g0(toggle)
                        }
                        ChevronArrow_KTwxG1Y(color, isExpanded, o52.s(arrowModifier, false, null, null, toggle as ue0, 15), innerImpl, 0, 0)
                        o90.d(innerImpl, zp1.k(base, 4.0F))
                        innerImpl.p(false)
                    } else {
                        innerImpl.X(-1607935886)
                        innerImpl.p(false)
                    }
                    val weight = pp0(1.0F, true)
                    // Collapsed overflowing text shows 1 line. Expanded text, or text that fits,
                    // is unlimited.
                    val lines = if (!(expanded.value as Boolean) && !fitsOneLine) 1 else Int.MAX_VALUE
                    // defaults 16 leaves only textAlign to its default, so the lines and overflow
                    // value 2 given here are used as passed.
                    CouiText_V3uKlHc(text, weight, vz.ItemSummary, color, null, lines, 2, innerImpl, 1573248, 16)
                    innerImpl.p(true)
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl),
            impl, 3072, 6
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedModifier = actualModifier
        scope.d = jf0 { inner, _ ->
            ExpandableSummary_3IgeMak(text, color, resolvedModifier, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

fun PageIntro(text: String, composer: zm, changed: Int) {
    val impl = composer as bg0
    impl.Y(-1775686679)
    val dirty = if (changed and 6 == 0) (if (impl.f(text)) 4 else 2) or changed else changed
    if (impl.O(dirty and 1, dirty and 3 != 2)) {
        val colors = rememberPageColors(impl, 0)
        val padded = e4.Z(zp1.c(zx0.a, 1.0F), 32.0F, 4.0F, 32.0F, 4.0F)
        // defaults 112 is 16|32|64, so the 0 passed for maxLines is replaced by Int.MAX_VALUE.
        CouiText_V3uKlHc(text, padded, vz.ItemSummary, colors.d, null, 0, 0, impl, (dirty and 0xe) or 0x180, 112)
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, _ ->
            PageIntro(text, inner as zm, l80.Q(changed or 1))
            d32.a
        }
    }
}

/**
 * Omitted back, intro and floatingPanel become null. Omitted actions and bottomBar become shared
 * singleton lambdas.
 */
fun PageScaffold(
    title: String,
    scrollState: rk1,
    onBack: ue0?,
    intro: String?,
    actions: kf0?,
    bottomBar: jf0?,
    floatingPanel: jf0?,
    content: kf0,
    composer: zm,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val impl = composer as bg0
    impl.Y(1889512784)
    if (changed and 6 == 0) {
        dirty = (if (impl.f(title)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.f(scrollState)) 32 else 16)
    }
    val backDefault = defaults and 4
    var back = onBack
    if (backDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.h(onBack)) 256 else 128)
    }
    val introDefault = defaults and 8
    var introText = intro
    if (introDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.f(intro)) 2048 else 1024)
    }
    val actionsDefault = defaults and 0x10
    var actionsContent = actions
    if (actionsDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.h(actions)) 16384 else 8192)
    }
    val bottomBarDefault = defaults and 0x20
    var bottom = bottomBar
    if (bottomBarDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (impl.h(bottomBar)) 131072 else 65536)
    }
    val floatingDefault = defaults and 0x40
    var floating = floatingPanel
    if (floatingDefault != 0) {
        dirty = dirty or 0x180000
    } else if (changed and 0x180000 == 0) {
        dirty = dirty or (if (impl.h(floatingPanel)) 1048576 else 524288)
    }
    if (changed and 0xc00000 == 0) {
        dirty = dirty or (if (impl.h(content)) 8388608 else 4194304)
    }
    if (impl.O(dirty and 1, dirty and 0x492493 != 4793490)) {
        if (backDefault != 0) {
            back = null
        }
        if (introDefault != 0) {
            introText = null
        }
        if (actionsDefault != 0) {
            actionsContent = `ComposableSingletons$CouiUiKt`.INSTANCE.`getLambda$800495639$app`()
        }
        if (bottomBarDefault != 0) {
            bottom = `ComposableSingletons$CouiUiKt`.INSTANCE.`getLambda$2092306356$app`()
        }
        if (floatingDefault != 0) {
            floating = null
        }
        val colors = rememberPageColors(impl, 0)
        val darkOverride = impl.j(xz.b) as Boolean?
        val dark: Boolean
        if (darkOverride == null) {
            impl.X(-1039446357)
            dark = ((impl.j(LocalConfiguration) as Configuration).uiMode and 0x30) == 32
            impl.p(false)
        } else {
            dark = v2.z(impl, -1039447287, false, darkOverride)
        }
        val densityLocal = on.d
        val density = impl.j(densityLocal) as s30
        val statusBarPx = statusBarTopPx(impl, 0)
        // The scrolled check captures scrollState, so it is rebuilt when that slot reads changed.
        val stateChanged = dirty and 0x70 == 32
        var scrolledCheck = impl.L()
        val empty = ym.a
        if (stateChanged || scrolledCheck === empty) {
            scrolledCheck = ue0 { scrollState.f.g() > 0 }
            impl.g0(scrolledCheck)
        }
        val isScrolled = scrolledCheck as ue0
        val appBarDensity = impl.j(densityLocal) as s30
        val collapsedPx = appBarDensity.v0(116.0F)
        var saveFn = impl.L()
        // The save function is created once. Restore and init capture collapsedPx and are rebuilt
        // when it changes.
        if (saveFn === empty) {
            saveFn = vp(2)
            impl.g0(saveFn)
        }
        val save = saveFn as jf0
        val pxChanged = impl.c(collapsedPx)
        var restoreFn = impl.L()
        if (pxChanged || restoreFn === empty) {
            restoreFn = tq(0, collapsedPx)
            impl.g0(restoreFn)
        }
        val saver = m70.s(save, restoreFn as ff0)
        val inputs = arrayOfNulls<Any>(0)
        val pxChangedForInit = impl.c(collapsedPx)
        var initFn = impl.L()
        if (pxChangedForInit || initFn === empty) {
            initFn = uq(collapsedPx)
            impl.g0(initFn)
        }
        val appBarState = o90.Q(inputs, saver, initFn as ue0, impl, 0) as sq
        // The effect is rebuilt when the app bar state, the density or the scrolled check changes.
        val effectInvalid = impl.f(appBarState) or impl.f(appBarDensity) or impl.f(isScrolled)
        var effect = impl.L()
        if (effectInvalid || effect === empty) {
            effect = b9(appBarState, appBarDensity, isScrolled, 4)
            impl.g0(effect)
        }
        nm0.j(effect as ue0, impl)
        val stateInvalid = impl.f(appBarState)
        var observer = impl.L()
        if (stateInvalid || observer === empty) {
            observer = m(13, appBarState)
            impl.g0(observer)
        }
        nm0.a(appBarState, observer as ff0, impl)
        val behaviorInvalid = impl.f(appBarState)
        var behavior = impl.L()
        if (behaviorInvalid || behavior === empty) {
            behavior = h00(appBarState)
            impl.g0(behavior)
        }
        val scrollBehavior = behavior as h00
        val fling = fw.c(impl)
        val scaffoldModifier = nm0.N(zp1.c, scrollBehavior.a.m, null)
        val topBarBack = back
        val topBarActions = actionsContent
        val panel = floating
        val introLine = introText
        ak1.a(
            scaffoldModifier,
            jw0.O(-408910580, jf0 { inner, innerChanged ->
                val innerImpl = inner as bg0
                val innerFlags = innerChanged as Int
                if (innerImpl.O(innerFlags and 1, innerFlags and 3 != 2)) {
                    val titleContent = jw0.O(-1669206446, jf0 { titleComposer, titleChanged ->
                        val titleImpl = titleComposer as bg0
                        val titleFlags = titleChanged as Int
                        if (titleImpl.O(titleFlags and 1, titleFlags and 3 != 2)) {
                            ji.b(title, null, titleImpl.j(xz.d) as ez1, null, 0, false, 0, 0, titleImpl, 0, 1018)
                        } else {
                            titleImpl.R()
                        }
                        d32.a
                    }, innerImpl)
                    val navigationContent = jw0.O(-717374607, jf0 { navComposer, navChanged ->
                        val navImpl = navComposer as bg0
                        val navFlags = navChanged as Int
                        if (navImpl.O(navFlags and 1, navFlags and 3 != 2)) {
                            if (topBarBack != null) {
                                navImpl.X(2092738051)
                                BackButton(topBarBack, navImpl, 0)
                            } else {
                                navImpl.X(450387441)
                            }
                            navImpl.p(false)
                        } else {
                            navImpl.R()
                        }
                        d32.a
                    }, innerImpl)
                    var titleColor = colors.c
                    val unspecified = mk.u
                    var containerColor = o52.c(0.0F, 0.0F, 0.0F, 0.0F, unspecified)
                    if ((2 and 0xd) != 0) {
                        titleColor = o52.c(0.0F, 0.0F, 0.0F, 0.0F, unspecified)
                    }
                    val iconColor = o52.c(0.0F, 0.0F, 0.0F, 0.0F, unspecified)
                    val actionColor = o52.c(0.0F, 0.0F, 0.0F, 0.0F, unspecified)
                    // Worked value: 196608 shr 12 is 48, and 48 and 0xe is 0, so the flags are
                    // 0x30.
                    val scheme = n52.A(dark, innerImpl, ((196608 shr 12) and 0xe) or 0x30)
                    innerImpl.X(-334373744)
                    // 16L is the unspecified colour; fall back to the scheme and then the local value.
                    if (containerColor == 16L) {
                        containerColor = scheme.k
                        val localColor = (innerImpl.j(ak1.a) as ik).a
                        if (localColor != 16L) {
                            containerColor = localColor
                        }
                    }
                    innerImpl.p(false)
                    val resolvedTitleColor = if (titleColor == 16L) scheme.d else titleColor
                    val resolvedIconColor = if (iconColor == 16L) scheme.d else iconColor
                    val resolvedActionColor = if (actionColor == 16L) scheme.d else actionColor
                    z80.d(
                        null, titleContent, navigationContent, topBarActions, scrollBehavior, dark,
                        f00(containerColor, resolvedTitleColor, resolvedIconColor, resolvedActionColor),
                        if (statusBarPx > 0) mb0(statusBarPx) else mb0(0),
                        0.0F, 0.0F, null, null, null, false, innerImpl, 432
                    )
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl),
            bottom, colors.a, null,
            jw0.O(1037308228, kf0 { padding, inner, innerChanged ->
                val innerPadding = padding as b71
                var innerDirty = innerChanged as Int
                val innerImpl = inner as bg0
                if (innerDirty and 6 == 0) {
                    innerDirty = innerDirty or (if (innerImpl.f(innerPadding)) 4 else 2)
                }
                if (innerImpl.O(innerDirty and 1, innerDirty and 0x13 != 18)) {
                    // The padding is adjusted again when the scaffold padding, scrollBehavior or
                    // density changes.
                    val paddingInvalid = (innerDirty and 0xe == 4) or innerImpl.f(scrollBehavior) or innerImpl.f(density)
                    var adjusted = innerImpl.L()
                    if (paddingInvalid || adjusted === ym.a) {
                        adjusted = rq(innerPadding, density, scrollBehavior.a)
                        innerImpl.g0(adjusted)
                    }
                    val contentPadding = adjusted as b71
                    val base = zx0.a
                    val columnScope = uk.a
                    val constructor = ap0.W
                    // Without a panel the page is a single scrolling column. With a panel, the
                    // column and the panel share a box.
                    if (panel == null) {
                        innerImpl.X(159917272)
                        val columnModifier = mm0.n(e4.V(fw.a(zp1.c, scrollState, false, fling, innerImpl, 10), contentPadding), innerPadding)
                        val measurePolicy = qk.a(e4.e, o2.p, innerImpl, 0)
                        val hash = java.lang.Long.hashCode(innerImpl.U)
                        val locals = innerImpl.l()
                        val nodeModifier = e4.P(innerImpl, columnModifier)
                        innerImpl.a0()
                        if (innerImpl.T) {
                            innerImpl.k(constructor)
                        } else {
                            innerImpl.j0()
                        }
                        hb.M(innerImpl, o2.x, measurePolicy)
                        hb.M(innerImpl, o2.w, locals)
                        v2.p(hash, innerImpl, o2.y, innerImpl)
                        hb.M(innerImpl, o2.v, nodeModifier)
                        if (introLine != null && !st1.Y(introLine)) {
                            innerImpl.X(-947811931)
                            PageIntro(introLine, innerImpl, 0)
                        } else {
                            innerImpl.X(682616589)
                        }
                        innerImpl.p(false)
                        content.b(columnScope, innerImpl, 6)
                        o90.d(innerImpl, zp1.d(base, 16.0F))
                        innerImpl.p(true)
                        innerImpl.p(false)
                    } else {
                        innerImpl.X(160398020)
                        val fill = zp1.c
                        val topStart = o2.e
                        val boxPolicy = qf.d(topStart, false)
                        val boxHash = java.lang.Long.hashCode(innerImpl.U)
                        val boxLocals = innerImpl.l()
                        val boxModifier = e4.P(innerImpl, fill)
                        innerImpl.a0()
                        if (innerImpl.T) {
                            innerImpl.k(constructor)
                        } else {
                            innerImpl.j0()
                        }
                        hb.M(innerImpl, o2.x, boxPolicy)
                        hb.M(innerImpl, o2.w, boxLocals)
                        v2.p(boxHash, innerImpl, o2.y, innerImpl)
                        hb.M(innerImpl, o2.v, boxModifier)
                        val columnModifier = mm0.n(e4.V(fw.a(fill, scrollState, false, fling, innerImpl, 10), contentPadding), innerPadding)
                        val columnPolicy = qk.a(e4.e, o2.p, innerImpl, 0)
                        val columnHash = java.lang.Long.hashCode(innerImpl.U)
                        val columnLocals = innerImpl.l()
                        val columnNodeModifier = e4.P(innerImpl, columnModifier)
                        innerImpl.a0()
                        if (innerImpl.T) {
                            innerImpl.k(constructor)
                        } else {
                            innerImpl.j0()
                        }
                        hb.M(innerImpl, o2.x, columnPolicy)
                        hb.M(innerImpl, o2.w, columnLocals)
                        v2.p(columnHash, innerImpl, o2.y, innerImpl)
                        hb.M(innerImpl, o2.v, columnNodeModifier)
                        o90.d(innerImpl, zp1.d(base, 196.0F))
                        if (introLine != null && !st1.Y(introLine)) {
                            innerImpl.X(1129961972)
                            PageIntro(introLine, innerImpl, 0)
                        } else {
                            innerImpl.X(669098142)
                        }
                        innerImpl.p(false)
                        content.b(columnScope, innerImpl, 6)
                        o90.d(innerImpl, zp1.d(base, 16.0F))
                        innerImpl.p(true)
                        // Rounded panel floating above the bottom content padding.
                        val panelModifier = hb.N(
                            e4.a0(uf.a.a(base, o2.f), 24.0F, contentPadding.d() + 8.0F + 0.0F, 24.0F, 0.0F, 8),
                            5.0F, di1.a(26.0F)
                        )
                        val panelPolicy = qf.d(topStart, false)
                        val panelHash = java.lang.Long.hashCode(innerImpl.U)
                        val panelLocals = innerImpl.l()
                        val panelNodeModifier = e4.P(innerImpl, panelModifier)
                        innerImpl.a0()
                        if (innerImpl.T) {
                            innerImpl.k(constructor)
                        } else {
                            innerImpl.j0()
                        }
                        hb.M(innerImpl, o2.x, panelPolicy)
                        hb.M(innerImpl, o2.w, panelLocals)
                        v2.p(panelHash, innerImpl, o2.y, innerImpl)
                        hb.M(innerImpl, o2.v, panelNodeModifier)
                        // The panel is emitted after the column inside the same box.
                        panel.invoke(innerImpl, 0)
                        innerImpl.p(true)
                        innerImpl.p(true)
                        innerImpl.p(false)
                    }
                } else {
                    innerImpl.R()
                }
                d32.a
            }, impl),
            impl, ((dirty shr 9) and 0x380) or 0x180030, 48
        )
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedBack = back
        val resolvedIntro = introText
        val resolvedActions = actionsContent
        val resolvedBottom = bottom
        val resolvedFloating = floating
        scope.d = jf0 { inner, _ ->
            PageScaffold(
                title, scrollState, resolvedBack, resolvedIntro, resolvedActions, resolvedBottom, resolvedFloating,
                content, inner as zm, l80.Q(changed or 1), defaults
            )
            d32.a
        }
    }
}

fun StatusPill(text: String, active: Boolean, composer: zm, changed: Int) {
    val impl = composer as bg0
    impl.Y(549257787)
    var dirty = if (changed and 6 == 0) (if (impl.f(text)) 4 else 2) or changed else changed
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.g(active)) 32 else 16)
    }
    if (impl.O(dirty and 1, dirty and 0x13 != 18)) {
        val colors = rememberPageColors(impl, 0)
        val tone: Long
        val alpha: Float
        // Active pills use colors.f at alpha 0.14. Inactive pills use colors.d at alpha 0.12.
        if (active) {
            tone = colors.f
            alpha = 0.14F
        } else {
            tone = colors.d
            alpha = 0.12F
        }
        val background = ik.b(alpha, tone)
        val textColor = if (active) colors.f else colors.d
        val pillModifier = e4.X(ji.f(mm0.i(zx0.a, di1.a), background, nm0.f), 10.0F, 4.0F)
        val measurePolicy = qf.d(o2.e, false)
        val hash = java.lang.Long.hashCode(impl.U)
        val locals = impl.l()
        val nodeModifier = e4.P(impl, pillModifier)
        impl.a0()
        if (impl.T) {
            impl.k(ap0.W)
        } else {
            impl.j0()
        }
        hb.M(impl, o2.x, measurePolicy)
        hb.M(impl, o2.w, locals)
        hb.M(impl, o2.y, hash)
        hb.I(impl)
        hb.M(impl, o2.v, nodeModifier)
        // Limited to 1 line. defaults 82 is 2|16|64, so modifier, textAlign and overflow take
        // their defaults.
        CouiText_V3uKlHc(text, null, vz.ItemValue, textColor, null, 1, 0, impl, (dirty and 0xe) or 0x30180, 82)
        impl.p(true)
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        scope.d = jf0 { inner, _ ->
            StatusPill(text, active, inner as zm, l80.Q(changed or 1))
            d32.a
        }
    }
}

fun ValueWithPopup_iJQMabo(value: String, color: Long, composer: zm, changed: Int, defaults: Int) {
    var tint = color
    val impl = composer as bg0
    impl.Y(-1903630292)
    var dirty = if (changed and 6 == 0) changed or (if (impl.f(value)) 4 else 2) else changed
    if (changed and 0x30 == 0) {
        dirty = dirty or (if ((defaults and 2) == 0 && impl.e(tint)) 32 else 16)
    }
    if (impl.O(dirty and 1, dirty and 0x13 != 18)) {
        impl.T()
        if ((changed and 1) != 0 && !impl.x()) {
            impl.R()
            if ((defaults and 2) != 0) {
                dirty = dirty and 0x70.inv()
            }
        } else if ((defaults and 2) != 0) {
            // An omitted color becomes colors.f, and its slot is cleared like a default.
            tint = rememberPageColors(impl, 0).f
            dirty = dirty and 0x70.inv()
        }
        impl.q()
        val measurePolicy = gi1.a(mb(4.0F, true, ib(0)), o2.o, impl, 54)
        val hash = java.lang.Long.hashCode(impl.U)
        val locals = impl.l()
        val nodeModifier = e4.P(impl, zx0.a)
        impl.a0()
        if (impl.T) {
            impl.k(ap0.W)
        } else {
            impl.j0()
        }
        hb.M(impl, o2.x, measurePolicy)
        hb.M(impl, o2.w, locals)
        hb.M(impl, o2.y, hash)
        hb.I(impl)
        hb.M(impl, o2.v, nodeModifier)
        val align = bw1(6)
        // defaults 66 is 2|64, so only modifier and overflow are defaulted. The tint slot moves
        // from 0x70 to 0xc00.
        CouiText_V3uKlHc(value, null, vz.ItemValue, tint, align, 1, 0, impl, (dirty and 0xe) or 0x30180 or ((dirty shl 6) and 0x1c00), 66)
        // defaults 24 is 8|16, so description and modifier are defaulted. The tint slot is already
        // in place at 0x70.
        CouiIcon_3MZ6nm0(o52.u(impl, 2131034184), tint, 16.0F, null, null, impl, (dirty and 0x70) or 0x180, 24)
        impl.p(true)
    } else {
        impl.R()
    }
    val scope = impl.r()
    if (scope != null) {
        val resolvedTint = tint
        scope.d = jf0 { inner, _ ->
            ValueWithPopup_iJQMabo(value, resolvedTint, inner as zm, l80.Q(changed or 1), defaults)
            d32.a
        }
    }
}

fun rememberPageColors(composer: zm, changed: Int): gw = kw.a(composer)

/**
 * Returns a cached night flag that is read again when uiMode or CouiDark.revision changes.
 */
fun rememberSystemDark(composer: zm, changed: Int): Boolean {
    val impl = composer as bg0
    val context = impl.j(LocalContext) as Context
    val configuration = impl.j(LocalConfiguration) as Configuration
    // Read on every call so that a new revision value invalidates the cached flag below.
    val revision = (CouiDark.revision as u91).g()
    val contextChanged = impl.h(context)
    var watcher = impl.L()
    val empty = ym.a
    // The watcher captures context and is rebuilt only when the context changes.
    if (contextChanged || watcher === empty) {
        // Starts watching the system dark-mode settings for this context.
        watcher = jf0 { _, _ ->
            CouiDark.watch(context)
            d32.a
        }
        impl.g0(watcher)
    }
    nm0.d(composer, watcher as jf0, d32.a)
    val invalid = impl.d(configuration.uiMode) or impl.d(revision)
    var night = impl.L()
    if (invalid || night === empty) {
        night = Dark.isNight()
        impl.g0(night)
    }
    return night as Boolean
}

fun statusBarTop(composer: zm, changed: Int): Float {
    val impl = composer as bg0
    impl.X(-866056461)
    val top = (impl.j(on.d) as s30).S(statusBarTopPx(composer, 0))
    impl.p(false)
    return top
}

/**
 * The top inset is cached per View and read again only when the View changes.
 */
fun statusBarTopPx(composer: zm, changed: Int): Int {
    val impl = composer as bg0
    val view = impl.j(LocalView) as View
    val viewChanged = impl.f(view)
    var cached = impl.L()
    if (viewChanged || cached === ym.a) {
        // WindowInsets.Type exists from API 30. Catching Throwable turns a missing method, or any
        // failure, into null. rootWindowInsets is null while the view is detached.
        val insetTop: Int? = try {
            view.rootWindowInsets?.getInsets(WindowInsets.Type.statusBars())?.top
        } catch (e: Throwable) {
            null
        }
        // Falls back to the height recorded by MainActivity when no positive inset is available.
        cached = if (insetTop != null && insetTop > 0) insetTop else MainActivity.sbH
        impl.g0(cached)
    }
    return (cached as Number).toInt()
}
