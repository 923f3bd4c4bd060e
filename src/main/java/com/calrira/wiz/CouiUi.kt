@file:OptIn(InternalComposeApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.calrira.wiz

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets as LayoutInsets
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode as UiNode
import androidx.compose.ui.node.ComposeUiNode.Companion.SetCompositeKeyHash
import androidx.compose.ui.node.ComposeUiNode.Companion.SetMeasurePolicy
import androidx.compose.ui.node.ComposeUiNode.Companion.SetModifier
import androidx.compose.ui.node.ComposeUiNode.Companion.SetResolvedCompositionLocals
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.collections.collectionSizeOrDefault
import kotlinx.coroutines.CoroutineScope
import unnamed.ChoiceOption
import unnamed.CouiChoiceDialog
import unnamed.CouiColorScheme
import unnamed.CouiIconButton
import unnamed.CouiLargeTopAppBar
import unnamed.CouiScaffold
import unnamed.CouiSeekBar
import unnamed.CouiSeekBarDefaults
import unnamed.CouiSegmentedControl
import unnamed.CouiStyledText
import unnamed.CouiSwitchDefaults
import unnamed.CouiTheme
import unnamed.CouiTopAppBarColors
import unnamed.CouiTopAppBarScrollBehavior
import unnamed.CouiTopAppBarState
import unnamed.DialogAction
import unnamed.InsetDivider
import unnamed.LocalCouiContainerColor
import unnamed.LocalCouiTitleStyle
import unnamed.LocalDarkMode
import unnamed.SettingsItem
import unnamed.TextRole
import unnamed.couiColorScheme
import unnamed.couiTextStyle
import unnamed.defaultCouiColorScheme
import unnamed.isCouiDarkTheme

/**
 * Shows a circular back control that calls onBack when tapped, drawn from a fixed drawable at 24dp
 * in the page title colour. The changed argument carries in bits 1 to 3 what the caller already
 * knows about onBack, and bit 0 forces the body to run.
 */
fun BackButton(onBack: () -> Unit, composer: Composer, changed: Int) {
    val impl = composer as Composer
    impl.startRestartGroup(-1403311018)
    // When the caller left onBack's slot empty (changed and 6 is 0), onBack is compared by
    // identity with the last composition: 4 marks it different, 2 marks it the same. Otherwise the
    // caller's own bits are kept.
    val dirty = if (changed and 6 == 0) (if (impl.changedInstance(onBack)) 4 else 2) or changed else changed
    // The body runs unless the slot reads exactly 'same' with bit 0 clear. Example: dirty 2 gives
    // 2 and 3 = 2, so the composer may skip; dirty 4 gives 0 and runs; a restart passes changed or
    // 1, which yields dirty 3, and 3 and 3 = 3 is not 2, so the body runs.
    if (impl.shouldExecute(dirty and 3 != 2, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        // On API 34 and above the icon is handed to CouiIconButton as inner content. onBack goes in
        // as that call's second argument.
        if (Build.VERSION.SDK_INT >= 34) {
            impl.startReplaceGroup(1173237224)
            impl.callComposable { CouiIconButton(
                Modifier, onBack,
                composableLambda(impl, 1265771196, true, { inner: Any?, innerChanged: Any? ->
                    val innerImpl = inner as Composer
                    val innerFlags = innerChanged as Int
                    if (innerImpl.shouldExecute(innerFlags and 0x11 != 16, innerFlags and 1)) {
                        // Changed 3456 is 0x180 plus 0xc00, marking the constant size and
                        // description slots as unchanged, and defaults 16 fills in only the
                        // modifier; the tint is the title colour from the remembered page colours.
                        CouiIcon_3MZ6nm0(innerImpl.callComposable { painterResource(2131034126) }, colors.title.value.toLong(), 24.0F, "\u8fd4\u56de", null, innerImpl, 3456, 16)
                    } else {
                        innerImpl.skipToGroupEnd()
                    }
                    Unit
                }) as @Composable () -> Unit
            ) }
            impl.endReplaceGroup()
        } else {
            impl.startReplaceGroup(1173377530)
            // Below API 34 the same look is built directly: a 40dp box clipped to a circle,
            // clickable with onBack, centring its single child.
            val boxModifier = Modifier.size(40.0F.dp).clip(CircleShape).clickable(onClick = onBack)
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
            val hash = impl.compoundKeyHash
            val locals = impl.currentCompositionLocalMap
            val nodeModifier = impl.materialize(boxModifier)
            // Node emission order matters: open a reusable node, create it only while inserting
            // and otherwise reuse the existing one, then set measure policy, composition locals,
            // key hash and modifier before emitting children and closing with endNode. The same
            // sequence recurs for every hand-built Box, Row and Column below.
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(UiNode.Constructor)
            } else {
                impl.useNode()
            }
            Updater<UiNode>(impl).set(measurePolicy, SetMeasurePolicy)
            Updater<UiNode>(impl).set(locals, SetResolvedCompositionLocals)
            Updater<UiNode>(impl).set(hash, SetCompositeKeyHash)
            Updater<UiNode>(impl).set(nodeModifier, SetModifier)
            // The icon is emitted between startReusableNode and endNode, so it becomes the box's
            // only child and is centred by the Alignment.Center policy.
            CouiIcon_3MZ6nm0(impl.callComposable { painterResource(2131034126) }, colors.title.value.toLong(), 24.0F, "\u8fd4\u56de", null, impl, 3456, 16)
            impl.endNode()
            impl.endReplaceGroup()
        }
    } else {
        // Skipping still reaches endRestartGroup below, so a restart lambda is registered on both
        // paths.
        impl.skipToGroupEnd()
    }
    // Re-runs this composable with the same arguments on recomposition.
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, _ ->
            BackButton(onBack, inner as Composer, updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Draws a small chevron in a 16dp canvas, tip up when pointsUp is true and down otherwise, in the
 * packed colour color. It is the toggle indicator beside summaries that wrap; modifier may be
 * omitted through the 4 bit of defaults.
 */
private fun ChevronArrow_KTwxG1Y(color: Long, pointsUp: Boolean, modifier: Modifier?, composer: Composer, changed: Int, defaults: Int) {
    var dirty = changed
    val impl = composer as Composer
    impl.startRestartGroup(1243680751)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(color)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(pointsUp)) 32 else 16)
    }
    val modifierDefault = defaults and 4
    if (modifierDefault != 0) {
        // An omitted modifier gets both low bits of its slot set (0x180), so the skip test reads
        // it as unchanged.
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changed(modifier)) 256 else 128)
    }
    val actualModifier: Modifier?
    if (impl.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
        actualModifier = if (modifierDefault != 0) Modifier else modifier
        // The drawing uses the canvas's real pixel size. Worked example at density 2.5, where 16dp
        // is 40px: left 8, right 32, centre x 20, stroke width 4.4; with pointsUp the side ends
        // sit at y 26.4 and the tip at y 13.6, so both strokes meet at (20, 13.6) and the chevron
        // points up.
        val sized = actualModifier!!.size(16.0F.dp)
        // The remembered draw lambda captures color and pointsUp, so it is rebuilt when pointsUp
        // reports different (slot 0x70 equals 32) or color reports different (slot 0xe equals 4);
        // otherwise the cached lambda would keep drawing the old direction or colour.
        val invalid = (dirty and 0x70 == 32) || (dirty and 0xe == 4)
        var drawer = impl.rememberedValue()
        if (invalid || drawer === Composer.Empty) {
            // Two strokes meeting in the middle; pointsUp puts the tip at the top.
            drawer = { scope: Any? ->
                val drawScope = scope as DrawScope
                val width = java.lang.Float.intBitsToFloat((drawScope.size.packedValue shr 32).toInt())
                val height = java.lang.Float.intBitsToFloat((drawScope.size.packedValue and 0xffffffffL).toInt())
                val left = 0.2F * width
                val right = width - left
                val sideY = if (pointsUp) height * 0.66F else height * 0.34F
                val tipY = if (pointsUp) height * 0.34F else height * 0.66F
                val strokeWidth = width * 0.11F
                val start = (java.lang.Float.floatToRawIntBits(left).toLong() shl 32) or
                    (java.lang.Float.floatToRawIntBits(sideY).toLong() and 0xffffffffL)
                val centerX = width / 2.0F
                drawScope.drawLine(
                    Color(color.toULong()), Offset(start),
                    Offset((java.lang.Float.floatToRawIntBits(centerX).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(tipY).toLong() and 0xffffffffL)),
                    strokeWidth, StrokeCap.Round
                )
                drawScope.drawLine(
                    Color(color.toULong()),
                    Offset((java.lang.Float.floatToRawIntBits(centerX).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(tipY).toLong() and 0xffffffffL)),
                    Offset((java.lang.Float.floatToRawIntBits(right).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(sideY).toLong() and 0xffffffffL)),
                    strokeWidth, StrokeCap.Round
                )
                Unit
            }
            impl.updateRememberedValue(drawer)
        }
        // Canvas gets the remembered lambda, so recompositions with unchanged inputs hand it the
        // same instance.
        impl.callComposable { Canvas(sized, drawer as DrawScope.() -> Unit) }
    } else {
        impl.skipToGroupEnd()
        // On a skip the modifier is kept as passed, even null with the default bit set, because
        // the restart lambda also carries the defaults mask and resolves it again.
        actualModifier = modifier
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, _ ->
            ChevronArrow_KTwxG1Y(color, pointsUp, actualModifier, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Turns parallel labels and values lists into options for CouiChoiceDialog, passes selected as
 * current only when it is one of the values, and reports the chosen value through onSelect. hintOf
 * may be omitted through the 0x20 bit of defaults, in which case no option gets a hint.
 */
fun ChoiceDialog(
    show: Boolean,
    title: String,
    labels: List<String>,
    values: List<String>,
    selected: String,
    hintOf: ((String) -> String?)?,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val impl = composer as Composer
    impl.startRestartGroup(-276297412)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(show)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(title)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        // For lists the third bit of the caller's slot (0x200) picks the comparison: clear means
        // equality through changed, set means identity through changedInstance.
        dirty = dirty or (if (if (changed and 0x200 == 0) impl.changed(labels) else impl.changedInstance(labels)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (if (changed and 0x1000 == 0) impl.changed(values) else impl.changedInstance(values)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changed(selected)) 16384 else 8192)
    }
    val hintDefault = defaults and 0x20
    var hint = hintOf
    if (hintDefault != 0) {
        // An omitted hintOf marks its slot unchanged; the no-hint lambda that replaces it is
        // supplied inside the body.
        dirty = dirty or 0x30000
    } else if (changed and 0x30000 == 0) {
        dirty = dirty or (if (impl.changedInstance(hintOf)) 131072 else 65536)
    }
    if (changed and 0x180000 == 0) {
        dirty = dirty or (if (impl.changedInstance(onSelect)) 1048576 else 524288)
    }
    if (changed and 0xc00000 == 0) {
        dirty = dirty or (if (impl.changedInstance(onDismiss)) 8388608 else 4194304)
    }
    // Eight argument slots: 0x492493 keeps the low bit of each slot plus bit 0, and 4793490
    // (0x492492) is every slot reading 'same' with bit 0 clear, the only pattern that lets the
    // composer skip.
    if (impl.shouldExecute(dirty and 0x492493 != 4793490, dirty and 1)) {
        val empty = Composer.Empty
        if (hintDefault != 0) {
            // The no-hint lambda is remembered once so every composition passes the same instance;
            // it answers null for any value.
            var noHint = impl.rememberedValue()
            if (noHint === empty) {
                noHint = { _: String -> null }
                impl.updateRememberedValue(noHint)
            }
            hint = noHint as (String) -> String?
        }
        // Options follow labels: the loop walks labels and reads values at the same index, so
        // values must be at least as long as labels or values[index] throws, and any extra values
        // get no option. Example: labels [A, B] with values [x, y, z] gives two options, for x and
        // y.
        val options = ArrayList<ChoiceOption>(labels.collectionSizeOrDefault(10))
        var index = 0
        for (label in labels) {
            val value = values[index]
            // The hint is looked up by value, not by label. A null or blank hint leaves the label
            // as it is and passes true as the third ChoiceOption argument.
            val hintText = hint!!.invoke(value) as String?
            val noHintText = hintText == null || hintText.isBlank()
            // A non-blank hint is appended to the label in full-width parentheses.
            val shownLabel = if (!noHintText) label + "\uff08" + hintText + "\uff09" else label
            options.add(ChoiceOption(value, shownLabel, noHintText))
            index++
        }
        // Example: values [x, y] with selected z passes null as the current value; with selected y
        // it passes y.
        val current = if (values.contains(selected)) selected else null
        // Bits 0x380000 are onSelect's slot; exactly 1048576 means it was reported different, so
        // the wrapper is rebuilt around the new callback instead of keeping one that calls the old
        // one.
        val selectChanged = dirty and 0x380000 == 1048576
        var onChoose = impl.rememberedValue()
        if (selectChanged || onChoose === empty) {
            onChoose = { value: Any? ->
                onSelect.invoke(value as String)
                Unit
            }
            impl.updateRememberedValue(onChoose)
        }
        // onDismiss is passed twice: as the dismiss callback and as the handler of the only listed
        // action.
        impl.callComposable { CouiChoiceDialog(
            show, title, options, current, onChoose as (String) -> Unit, onDismiss,
            listOf(DialogAction("\u53d6\u6d88", onDismiss))
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        // The restart lambda captures the resolved hint; with the defaults bit still set, the
        // re-run replaces it with the remembered no-hint lambda again.
        val resolvedHint = hint
        scope.updateScope { inner, _ ->
            ChoiceDialog(show, title, labels, values, selected, resolvedHint, onSelect, onDismiss, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Omitted arguments become Modifier for modifier and null for title and summary.
 */
fun CouiCard(modifier: Modifier?, title: String?, summary: String?, content: (ColumnScope, Composer, Int) -> Unit, composer: Composer, changed: Int, defaults: Int) {
    // Only resolves arguments and forwards them, with the page colours, to CouiCardBody, adapting
    // content through composableAs.
    val impl = composer as Composer
    impl.startRestartGroup(-52788096)
    val modifierDefault = defaults and 1
    var dirty: Int
    // With the modifier omitted, changed or 6 sets both low bits of its slot, so the skip test
    // reads it as unchanged.
    if (modifierDefault != 0) {
        dirty = changed or 6
    } else if (changed and 6 == 0) {
        dirty = (if (impl.changed(modifier)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val titleDefault = defaults and 2
    if (titleDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(title)) 32 else 16)
    }
    val summaryDefault = defaults and 4
    var actualSummary = summary
    if (summaryDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changed(summary)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        // content is compared by identity, so a new lambda instance on each composition keeps the
        // card from skipping.
        dirty = dirty or (if (impl.changedInstance(content)) 2048 else 1024)
    }
    val actualModifier: Modifier?
    val actualTitle: String?
    if (impl.shouldExecute(dirty and 0x493 != 1170, dirty and 1)) {
        actualModifier = if (modifierDefault != 0) Modifier else modifier
        actualTitle = if (titleDefault != 0) null else title
        if (summaryDefault != 0) {
            actualSummary = null
        }
        val colors = rememberPageColors(impl, 0)
        impl.callComposable { CouiCardBody(actualModifier!!, actualTitle, actualSummary, colors, content.composableAs()) }
    } else {
        impl.skipToGroupEnd()
        // On a skip the raw arguments are kept, and the restart lambda passes them back with the
        // same defaults mask, which resolves them again.
        actualModifier = modifier
        actualTitle = title
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedSummary = actualSummary
        scope.updateScope { inner, _ ->
            CouiCard(actualModifier, actualTitle, resolvedSummary, content, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Draws InsetDivider with inset dp and 0dp in the page divider colour; an omitted inset becomes
 * 16.
 */
fun CouiDivider_kHDZbjc(inset: Float, composer: Composer, changed: Int, defaults: Int) {
    var actualInset = inset
    val impl = composer as Composer
    impl.startRestartGroup(-420718904)
    // A defaulted inset is never compared and reads as unchanged (2); a given one reads 4 only
    // when its float differs from last time.
    var dirty = if (changed and 6 == 0) {
        (if ((defaults and 1) == 0 && impl.changed(actualInset)) 4 else 2) or changed
    } else {
        changed
    }
    if (impl.shouldExecute(dirty and 3 != 2, dirty and 1)) {
        // The defaults section has two outcomes. On a restart (changed bit 0 set) with defaults
        // still valid, the composer skips the group and keeps the inset from the restart lambda,
        // already 16 if it was omitted. Otherwise an omitted inset is set to 16 here. In both
        // cases the inset's slot is cleared so the default is not reported as caller-supplied.
        impl.startDefaults()
        if ((changed and 1) != 0 && !impl.defaultsInvalid) {
            impl.skipToGroupEnd()
            if ((defaults and 1) != 0) {
                dirty = dirty and 0xe.inv()
            }
        } else if ((defaults and 1) != 0) {
            dirty = dirty and 0xe.inv()
            actualInset = 16.0F
        }
        impl.endDefaults()
        impl.callComposable { InsetDivider(Modifier, actualInset.dp, 0.0F.dp, rememberPageColors().divider) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedInset = actualInset
        scope.updateScope { inner, _ ->
            CouiDivider_kHDZbjc(resolvedInset, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Omitted arguments become size 24, description null and modifier Modifier.
 */
fun CouiIcon_3MZ6nm0(
    icon: Painter,
    tint: Long,
    size: Float,
    contentDescription: String?,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    // Draws icon in a square of size dp and tints it: ColorFilter.tint with SrcIn keeps the
    // painter's shape and replaces its colour with tint, and ContentScale.Fit keeps the painter's
    // aspect ratio inside the square.
    var dirty = changed
    var iconSize = size
    val impl = composer as Composer
    impl.startRestartGroup(-1584274551)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(icon)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(tint)) 32 else 16)
    }
    val sizeDefault = defaults and 4
    if (sizeDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changed(size)) 256 else 128)
    }
    val descriptionDefault = defaults and 8
    var description = contentDescription
    if (descriptionDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.changed(contentDescription)) 2048 else 1024)
    }
    val modifierDefault = defaults and 0x10
    var actualModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changed(modifier)) 16384 else 8192)
    }
    // Five slots; 9362 is 0x2492, all five reading 'same'. Example from CouiRow: defaults 28 (4 +
    // 8 + 16) marks size, description and modifier omitted, so the 0 size and nulls passed there
    // are ignored and the icon ends up 24dp.
    if (impl.shouldExecute(dirty and 0x2493 != 9362, dirty and 1)) {
        if (sizeDefault != 0) {
            iconSize = 24.0F
        }
        if (descriptionDefault != 0) {
            description = null
        }
        if (modifierDefault != 0) {
            actualModifier = Modifier
        }
        // actualModifier is non-null here only when the caller passed one or the default bit
        // replaced it with Modifier; a null passed without that bit throws at the !!.
        val sized = actualModifier!!.size(iconSize.dp)
        val tintFilter = ColorFilter.tint(Color(tint.toULong()), BlendMode.SrcIn)
        impl.callComposable { Image(
            icon, description, sized, Alignment.Center, ContentScale.Fit, 1.0F, tintFilter
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        // Resolved values are captured for the restart, but defaults travels with them, so a
        // restart sets omitted ones back to 24, null and Modifier anyway.
        val resolvedSize = iconSize
        val resolvedDescription = description
        val resolvedModifier = actualModifier
        scope.updateScope { inner, _ ->
            CouiIcon_3MZ6nm0(icon, tint, resolvedSize, resolvedDescription, resolvedModifier, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Builds a settings row through SettingsItem: an optional leading icon in a 28dp slot tinted with
 * the accent, the title as item-title text, an optional expandable summary, a trailing slot and an
 * optional click handler. summary, icon, trailing and onClick may each be omitted through the 2,
 * 4, 8 and 16 bits of defaults.
 */
fun CouiRow(
    title: String,
    summary: String?,
    icon: Painter?,
    trailing: ((Composer, Int) -> Unit)?,
    onClick: (() -> Unit)?,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val impl = composer as Composer
    impl.startRestartGroup(-1013605492)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(title)) 4 else 2) or changed
    }
    val summaryDefault = defaults and 2
    var actualSummary = summary
    if (summaryDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(summary)) 32 else 16)
    }
    val iconDefault = defaults and 4
    var actualIcon = icon
    if (iconDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changed(icon)) 256 else 128)
    }
    val trailingDefault = defaults and 8
    var actualTrailing = trailing
    if (trailingDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.changedInstance(trailing)) 2048 else 1024)
    }
    val onClickDefault = defaults and 0x10
    var actualOnClick = onClick
    if (onClickDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changedInstance(onClick)) 16384 else 8192)
    }
    // Skips only when all five slots read 'same' (0x2492 = 9362) and bit 0 is clear.
    if (impl.shouldExecute(dirty and 0x2493 != 9362, dirty and 1)) {
        var summaryContent: ComposableLambda? = null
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
        val iconContent: ComposableLambda?
        if (shownIcon == null) {
            // Each optional part opens a replace group in both branches, with keys differing by
            // one, so the composer never reuses one branch's slots for the other when the icon
            // appears or disappears.
            impl.startReplaceGroup(1594093664)
            impl.endReplaceGroup()
            iconContent = null
        } else {
            impl.startReplaceGroup(1594093665)
            iconContent = composableLambda(impl, -104440571, true, { inner: Any?, innerChanged: Any? ->
                val innerImpl = inner as Composer
                val innerFlags = innerChanged as Int
                if (innerImpl.shouldExecute(innerFlags and 3 != 2, innerFlags and 1)) {
                    // Defaults 28 leave only icon and tint to this call: size becomes 24 and both
                    // the description and the modifier are filled in.
                    CouiIcon_3MZ6nm0(shownIcon, colors.accent.value.toLong(), 0.0F, null, null, innerImpl, 0, 28)
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            })
            impl.endReplaceGroup()
        }
        // A null or blank summary gives no summary slot. This is the same test applied to hints in
        // ChoiceDialog.
        val summaryText = if (actualSummary != null && !actualSummary.isBlank()) actualSummary else null
        if (summaryText == null) {
            impl.startReplaceGroup(1594229382)
            impl.endReplaceGroup()
        } else {
            impl.startReplaceGroup(1594229383)
            summaryContent = composableLambda(impl, 838270180, true, { inner: Any?, innerChanged: Any? ->
                val innerImpl = inner as Composer
                val innerFlags = innerChanged as Int
                if (innerImpl.shouldExecute(innerFlags and 3 != 2, innerFlags and 1)) {
                    // Defaults 4 fills in the summary's modifier; text and colour come from the
                    // row.
                    ExpandableSummary_3IgeMak(summaryText, colors.summary.value.toLong(), null, innerImpl, 0, 4)
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            })
            impl.endReplaceGroup()
        }
        // With trailing omitted, a lambda from ComposableSingletons fills the trailing slot, so
        // SettingsItem always gets content there, while onClick may stay null.
        impl.callComposable { SettingsItem(
            Modifier, iconContent as (@Composable () -> Unit)?, 28.0F.dp, summaryContent as (@Composable () -> Unit)?,
            (actualTrailing ?: `ComposableSingletons$CouiUiKt`.INSTANCE.`getLambda$1934382376$app`()) as @Composable () -> Unit,
            actualOnClick,
            composableLambda(impl, 2053303733, true, { inner: Any?, innerChanged: Any? ->
                val innerImpl = inner as Composer
                val innerFlags = innerChanged as Int
                if (innerImpl.shouldExecute(innerFlags and 3 != 2, innerFlags and 1)) {
                    // Defaults 114 (2 + 16 + 32 + 64) omit the modifier, alignment, line limit and
                    // overflow, so the null, 0 and 0 passed here are placeholders; changed 384
                    // marks the constant TextRole.ItemTitle slot as unchanged.
                    CouiText_V3uKlHc(title, null, TextRole.ItemTitle, colors.title.value.toLong(), null, 0, 0, innerImpl, 384, 114)
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            }) as @Composable () -> Unit
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedSummary = actualSummary
        val resolvedIcon = actualIcon
        val resolvedTrailing = actualTrailing
        val resolvedOnClick = actualOnClick
        scope.updateScope { inner, _ ->
            CouiRow(title, resolvedSummary, resolvedIcon, resolvedTrailing, resolvedOnClick, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Shows a title, an optional summary and a full-width segmented control in a padded column, with
 * dark styling from LocalDarkMode or, when that is null, from the configuration's night bits.
 */
fun CouiSegmentedRow(
    title: String,
    summary: String?,
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    composer: Composer,
    changed: Int
) {
    val impl = composer as Composer
    impl.startRestartGroup(941777311)
    var dirty = if (changed and 6 == 0) (if (impl.changed(title)) 4 else 2) or changed else changed
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(summary)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (if (changed and 0x200 == 0) impl.changed(options) else impl.changedInstance(options)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.changed(selectedIndex)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changedInstance(onSelect)) 16384 else 8192)
    }
    if (impl.shouldExecute(dirty and 0x2493 != 9362, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        // LocalDarkMode wins when it holds a value; both branches open a replace group so the slot
        // layout holds when it switches between null and non-null.
        val darkOverride = impl.consume(LocalDarkMode) as Boolean?
        val dark: Boolean
        if (darkOverride == null) {
            impl.startReplaceGroup(-1039446357)
            // uiMode and 0x30 isolates the night-mode bits, and 32 (0x20) is the night value, so
            // both undefined and day count as light.
            dark = ((impl.consume(LocalConfiguration) as Configuration).uiMode and 0x30) == 32
            impl.endReplaceGroup()
        } else {
            dark = darkOverride.also { impl.startReplaceGroup(-1039447287); impl.endReplaceGroup() }
        }
        // The index is clamped into the options range: with three options, 7 becomes 2 and -1
        // becomes 0. An empty options list gives the range 0..-1, for which coerceIn throws, so
        // options must not be empty.
        val index = selectedIndex.coerceIn(0, options.size - 1)
        val base = Modifier
        // 16dp horizontal and 12dp vertical padding around the whole column.
        val columnModifier = base.fillMaxWidth(1.0F).padding(16.0F.dp, 12.0F.dp)
        val measurePolicy = impl.callComposable { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
        val hash = impl.compoundKeyHash
        val locals = impl.currentCompositionLocalMap
        // The column node is built directly; title, optional summary with its 2dp spacer, the 10dp
        // spacer and the control are its children in that order.
        val nodeModifier = impl.materialize(columnModifier)
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(UiNode.Constructor)
        } else {
            impl.useNode()
        }
        Updater<UiNode>(impl).set(measurePolicy, SetMeasurePolicy)
        Updater<UiNode>(impl).set(locals, SetResolvedCompositionLocals)
        Updater<UiNode>(impl).set(hash, SetCompositeKeyHash)
        Updater<UiNode>(impl).set(nodeModifier, SetModifier)
        // The row's own title slot (dirty and 0xe) is passed through as CouiText's first slot so
        // it need not compare the text again, and 0x180 marks the constant style.
        CouiText_V3uKlHc(title, null, TextRole.ItemTitle, colors.title.value.toLong(), null, 0, 0, impl, (dirty and 0xe) or 0x180, 114)
        if (summary != null && !summary.isBlank()) {
            impl.startReplaceGroup(-8648511)
            impl.callComposable { Spacer(base.height(2.0F.dp)) }
            // The summary is shown only when non-null and not blank, the same isBlank check used
            // elsewhere. Its slot moves from 0x70 down to 0xe.
            ExpandableSummary_3IgeMak(summary, colors.summary.value.toLong(), null, impl, (dirty shr 3) and 0xe, 4)
            impl.endReplaceGroup()
        } else {
            impl.startReplaceGroup(-8544723)
            impl.endReplaceGroup()
        }
        impl.callComposable { Spacer(base.height(10.0F.dp)) }
        // The clamped index, not selectedIndex, is passed, and onSelect is handed to the control
        // as it is.
        impl.callComposable { CouiSegmentedControl(
            base.fillMaxWidth(1.0F), options, index, onSelect, dark, false, true
        ) }
        impl.endNode()
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, _ ->
            CouiSegmentedRow(title, summary, options, selectedIndex, onSelect, inner as Composer, updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Wraps content in CouiTheme with a colour scheme built for dark or light. In dark mode background
 * and surface come from Ui.lGray over values read through Ui.sysL; in light mode both are fixed
 * constants.
 */
fun CouiShellTheme(dark: Boolean, content: (Composer, Int) -> Unit, composer: Composer, changed: Int) {
    val impl = composer as Composer
    impl.startRestartGroup(-1344814907)
    var dirty = if (changed and 6 == 0) (if (impl.changed(dark)) 4 else 2) or changed else changed
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changedInstance(content)) 32 else 16)
    }
    if (impl.shouldExecute(dirty and 0x13 != 18, dirty and 1)) {
        // backgroundL is what Ui.sysL returns for DarkMode_BackgroundMaxL with 0 as its second
        // argument, and 0 in light mode.
        val backgroundL = if (dark) Ui.sysL("DarkMode_BackgroundMaxL", 0) else 0
        // The dialog lightness is kept between 8 and backgroundL + 14.
        var dialogL: Int
        // The upper limit is applied first and the lower last, so 8 wins if they conflict.
        // Examples: backgroundL 0 and a read of 20 gives 14; a read of 5 gives 8; backgroundL 10
        // and a read of 20 keeps 20 since the cap is 24.
        if (dark) {
            dialogL = Ui.sysL("DarkMode_DialogBgMaxL", 14)
            val maxDialogL = backgroundL + 14
            if (dialogL > maxDialogL) {
                dialogL = maxDialogL
            }
            if (dialogL < 8) {
                dialogL = 8
            }
        } else {
            dialogL = 0
        }
        // The Int from Ui.lGray is moved into the top 32 bits, the layout Compose uses for packed
        // sRGB colour values.
        val background = if (dark) Ui.lGray(backgroundL).toLong() shl 32 else -2825783538089984L
        val surface = if (dark) Ui.lGray(dialogL).toLong() shl 32 else -4294967296L
        val darkChanged = dirty and 0xe
        // The scheme is rebuilt when backgroundL, dialogL or dark changes; background and surface
        // derive only from those, so they need no key of their own. The Boolean or does not
        // short-circuit, so both changed calls run every time and keep their slots in step.
        val invalid = impl.changed(backgroundL) or (darkChanged == 4) or impl.changed(dialogL)
        var scheme = impl.rememberedValue()
        if (invalid || scheme === Composer.Empty) {
            scheme = if (dark) {
                CouiColorScheme(
                    -45988177638326272L, surface, surface, -1801439855243165696L, -7349874596163616768L,
                    2305843004918726656L, background, surface, 1920
                )
            } else {
                CouiColorScheme(
                    -57276863520702464L, surface, surface, -1873497444986126336L, -7421932185906577408L,
                    1441151880758558720L, background, surface, 1920
                )
            }
            impl.updateRememberedValue(scheme)
        }
        // The same scheme instance reaches CouiTheme on every composition until one of those keys
        // changes.
        impl.callComposable { CouiTheme(dark, scheme as CouiColorScheme, null, content as @Composable () -> Unit) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, _ ->
            CouiShellTheme(dark, content, inner as Composer, updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Full-width seek bar around CouiSeekBar: colours come from the accent of the current
 * CouiColorScheme and the theme's dark flag, while value, range, steps and both callbacks are
 * forwarded.
 */
fun CouiSlider(value: Float, range: ClosedFloatingPointRange<Float>, steps: Int, onValueChange: (Float) -> Unit, onValueChangeFinished: () -> Unit, composer: Composer, changed: Int) {
    var dirty = changed
    val impl = composer as Composer
    impl.startRestartGroup(-11215613)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(value)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(range)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changed(steps)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.changedInstance(onValueChange)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changedInstance(onValueChangeFinished)) 16384 else 8192)
    }
    // Example: with only value reported different, dirty is 4 + 16 + 128 + 1024 + 8192 = 9364, and
    // 9364 and 0x2493 is 9360, which is not 9362, so the body runs.
    if (impl.shouldExecute(dirty and 0x2493 != 9362, dirty and 1)) {
        val dark = impl.callComposable { isCouiDarkTheme() }
        val fillWidth = Modifier.fillMaxWidth(1.0F)
        // The accent Long is turned into a Color and combined with dark into the seek bar colours
        // on each run of the body.
        val sliderColors = CouiSeekBarDefaults.colors(Color(impl.callComposable { couiColorScheme() }.accent.toULong()), dark)
        impl.callComposable { CouiSeekBar(
            fillWidth, value, onValueChange, sliderColors, dark, range, steps, onValueChangeFinished
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, _ ->
            CouiSlider(value, range, steps, onValueChange, onValueChangeFinished, inner as Composer, updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Standalone switch in the theme's styling; enabled becomes true when omitted through the 2 bit of
 * defaults, and colours follow the accent and dark flag of the current theme.
 */
fun CouiSwitch(checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit, composer: Composer, changed: Int, defaults: Int) {
    var dirty = changed
    var isEnabled = enabled
    val impl = composer as Composer
    impl.startRestartGroup(-502472022)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(checked)) 4 else 2) or changed
    }
    val enabledDefault = defaults and 2
    if (enabledDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(enabled)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changedInstance(onCheckedChange)) 256 else 128)
    }
    // Example: all three unchanged gives 2 + 16 + 128 = 146, which stays 146 after the mask, so
    // the composer may skip; checked flipping gives 148, masked to 144, and the body runs.
    if (impl.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
        if (enabledDefault != 0) {
            isEnabled = true
        }
        val dark = impl.callComposable { isCouiDarkTheme() }
        // The package-qualified call names the library switch, which shares this function's name
        // and is not imported.
        impl.callComposable { unnamed.CouiSwitch(
            Modifier, checked, onCheckedChange, dark, CouiSwitchDefaults.colors(Color(couiColorScheme().accent.toULong()), dark), isEnabled, null, null
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedEnabled = isEnabled
        scope.updateScope { inner, _ ->
            CouiSwitch(checked, resolvedEnabled, onCheckedChange, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * A row that toggles as a whole: a tap anywhere flips checked through onCheckedChange, with the
 * switch as trailing content and an optional expandable summary. summary and enabled may be
 * omitted through the 2 and 8 bits of defaults, and enabled then becomes true.
 */
fun CouiSwitchRow(
    title: String,
    summary: String?,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    val impl = composer as Composer
    impl.startRestartGroup(-2081062784)
    var dirty = if (changed and 6 == 0) (if (impl.changed(title)) 4 else 2) or changed else changed
    val summaryDefault = defaults and 2
    var actualSummary = summary
    if (summaryDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(summary)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changed(checked)) 256 else 128)
    }
    val enabledDefault = defaults and 8
    var isEnabled = enabled
    if (enabledDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.changed(enabled)) 2048 else 1024)
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changedInstance(onCheckedChange)) 16384 else 8192)
    }
    // dark starts true and is set false only when the configuration is not night; with
    // LocalDarkMode set, its value is used instead.
    var dark = true
    if (impl.shouldExecute(dirty and 0x2493 != 9362, dirty and 1)) {
        var summaryContent: ComposableLambda? = null
        if (summaryDefault != 0) {
            actualSummary = null
        }
        if (enabledDefault != 0) {
            isEnabled = true
        }
        val colors = rememberPageColors(impl, 0)
        val darkOverride = impl.consume(LocalDarkMode) as Boolean?
        if (darkOverride == null) {
            impl.startReplaceGroup(-1039446357)
            if (((impl.consume(LocalConfiguration) as Configuration).uiMode and 0x30) != 32) {
                dark = false
            }
            impl.endReplaceGroup()
        } else {
            dark = darkOverride.also { impl.startReplaceGroup(-1039447287); impl.endReplaceGroup() }
        }
        // The interaction source is remembered with no key, so it lives as long as this row and is
        // shared by the row's toggleable and the switch below, so interactions from the row reach
        // the switch too.
        var interaction = impl.rememberedValue()
        if (interaction === Composer.Empty) {
            interaction = MutableInteractionSource()
            impl.updateRememberedValue(interaction)
        }
        val interactionSource = interaction as MutableInteractionSource
        val role = Role.Switch
        val switchEnabled = isEnabled
        val switchDark = dark
        // toggleable gets no indication, Role.Switch for accessibility and the enabled flag, and
        // calls onCheckedChange with the flipped value.
        val rowModifier = Modifier.toggleable(checked, interactionSource, null, switchEnabled, role, onCheckedChange)
        val summaryText = if (actualSummary != null && !actualSummary.isBlank()) actualSummary else null
        if (summaryText == null) {
            impl.startReplaceGroup(912169842)
            impl.endReplaceGroup()
        } else {
            impl.startReplaceGroup(912169843)
            summaryContent = composableLambda(impl, -603443240, true, { inner: Any?, innerChanged: Any? ->
                val innerImpl = inner as Composer
                val innerFlags = innerChanged as Int
                if (innerImpl.shouldExecute(innerFlags and 3 != 2, innerFlags and 1)) {
                    ExpandableSummary_3IgeMak(summaryText, colors.summary.value.toLong(), null, innerImpl, 0, 4)
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            })
            impl.endReplaceGroup()
        }
        // No leading icon and a 0dp icon slot; the switch fills the trailing slot and null the
        // click slot, since the row modifier already handles taps.
        impl.callComposable { SettingsItem(
            rowModifier, null, 0.0F.dp, summaryContent as (@Composable () -> Unit)?,
            composableLambda(impl, 1190936612, true, { inner: Any?, innerChanged: Any? ->
                val innerImpl = inner as Composer
                val innerFlags = innerChanged as Int
                if (innerImpl.shouldExecute(innerFlags and 3 != 2, innerFlags and 1)) {
                    // The row handles the toggle; the switch only reacts when enabled.
                    val onChange = if (!switchEnabled) null else onCheckedChange
                    innerImpl.callComposable { unnamed.CouiSwitch(
                        Modifier, checked, null, switchDark, CouiSwitchDefaults.colors(Color(couiColorScheme().accent.toULong()), switchDark), switchEnabled,
                        interactionSource, onChange
                    ) }
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            }) as @Composable () -> Unit,
            null,
            composableLambda(impl, -2016230935, true, { inner: Any?, innerChanged: Any? ->
                val innerImpl = inner as Composer
                val innerFlags = innerChanged as Int
                if (innerImpl.shouldExecute(innerFlags and 3 != 2, innerFlags and 1)) {
                    CouiText_V3uKlHc(title, null, TextRole.ItemTitle, colors.title.value.toLong(), null, 0, 0, innerImpl, 384, 114)
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            }) as @Composable () -> Unit
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedSummary = actualSummary
        val resolvedEnabled = isEnabled
        scope.updateScope { inner, _ ->
            CouiSwitchRow(title, resolvedSummary, checked, resolvedEnabled, onCheckedChange, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Omitted arguments become modifier Modifier, align null, maxLines Int.MAX_VALUE and overflow 1.
 */
fun CouiText_V3uKlHc(
    text: String,
    modifier: Modifier?,
    style: TextRole,
    color: Long,
    textAlign: TextAlign?,
    maxLines: Int,
    overflow: Int,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    // Renders text through CouiStyledText with a TextRole, a packed colour, optional alignment and
    // a line limit; overflow arrives as an Int code and is turned into a TextOverflow before the
    // call.
    var dirty = changed
    var lines = maxLines
    var textOverflow = overflow
    val impl = composer as Composer
    impl.startRestartGroup(800326188)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(text)) 4 else 2) or changed
    }
    val modifierDefault = defaults and 2
    var actualModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(modifier)) 32 else 16)
    }
    if (changed and 0x180 == 0) {
        // The style is compared through its ordinal, an Int, rather than the enum object.
        dirty = dirty or (if (impl.changed(style.ordinal)) 256 else 128)
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.changed(color)) 2048 else 1024)
    }
    val alignDefault = defaults and 0x10
    var actualAlign = textAlign
    if (alignDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changed(textAlign)) 16384 else 8192)
    }
    val maxLinesDefault = defaults and 0x20
    if (maxLinesDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (impl.changed(maxLines)) 131072 else 65536)
    }
    val overflowDefault = defaults and 0x40
    if (overflowDefault != 0) {
        dirty = dirty or 0x180000
    } else if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (impl.changed(overflow)) 1048576 else 524288)
    }
    // Seven slots: 599186 is 0x92492, every slot reading 'same'; any slot reading 'different', or
    // bit 0, makes the masked value differ and the body run.
    if (impl.shouldExecute((0x92493 and dirty) != 599186, dirty and 1)) {
        if (modifierDefault != 0) {
            actualModifier = Modifier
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
        // overflow 的 1/2/3 即 Clip/Ellipsis/Visible
        val shownOverflow = if (textOverflow == 2) TextOverflow.Ellipsis else if (textOverflow == 3) TextOverflow.Visible else TextOverflow.Clip
        // Any overflow code other than 2 or 3 ends up as Clip. actualModifier!! holds when a
        // modifier was passed or the default bit replaced it with Modifier; the null fifth
        // argument and the resolved alignment, line limit and overflow go straight to
        // CouiStyledText.
        impl.callComposable { CouiStyledText(
            actualModifier!!, text, style, Color(color.toULong()), null, actualAlign, lines, shownOverflow
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedModifier = actualModifier
        val resolvedAlign = actualAlign
        val resolvedLines = lines
        val resolvedOverflow = textOverflow
        scope.updateScope { inner, _ ->
            CouiText_V3uKlHc(text, resolvedModifier, style, color, resolvedAlign, resolvedLines, resolvedOverflow, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Shows summary text that starts collapsed to one line when it would need more, with a chevron
 * before it that expands or collapses it. Whether the text fits is found by measuring it against
 * the available width, so the chevron appears only for text that wraps.
 */
fun ExpandableSummary_3IgeMak(text: String, color: Long, modifier: Modifier?, composer: Composer, changed: Int, defaults: Int) {
    var dirty = changed
    val impl = composer as Composer
    impl.startRestartGroup(481281526)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(text)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(color)) 32 else 16)
    }
    val modifierDefault = defaults and 4
    var actualModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changed(modifier)) 256 else 128)
    }
    if (impl.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
        if (modifierDefault != 0) {
            actualModifier = Modifier
        }
        // The style is fetched here and used for measuring, while drawing below uses the same
        // TextRole.ItemSummary.
        val textStyle = impl.callComposable { couiTextStyle(TextRole.ItemSummary, 400) }
        // A change of text replaces the expanded flag with a fresh false state, so new text always
        // starts collapsed; otherwise the same state survives recomposition.
        val textChanged = dirty and 0xe == 4
        var state = impl.rememberedValue()
        if (textChanged || state === Composer.Empty) {
            state = mutableStateOf(false)
            impl.updateRememberedValue(state)
        }
        val expanded = state as MutableState<Any?>
        // BoxWithConstraints composes its content with the incoming constraints, which is what
        // gives the fit test a real width.
        impl.callComposable { BoxWithConstraints(
            actualModifier!!.fillMaxWidth(1.0F),
            content = composableLambda(impl, -1226716340, true, { constraintsScope: Any?, inner: Any?, innerChanged: Any? ->
                var innerDirty = innerChanged as Int
                val innerImpl = inner as Composer
                if (innerDirty and 6 == 0) {
                    innerDirty = innerDirty or (if (innerImpl.changed(constraintsScope)) 4 else 2)
                }
                if (innerImpl.shouldExecute(innerDirty and 0x13 != 18, innerDirty and 1)) {
                    // maxWidth is in pixels from the incoming constraints, so a wider or narrower
                    // parent changes the measurement.
                    val maxWidth = (constraintsScope as BoxWithConstraintsScope).constraints.maxWidth
                    val measurer = innerImpl.callComposable { rememberTextMeasurer() }
                    // The fit result is recomputed when text, width or style changes; the
                    // non-short-circuit or keeps all three changed calls in the slot table every
                    // time.
                    val invalid = innerImpl.changed(text) or innerImpl.changed(maxWidth) or innerImpl.changed(textStyle)
                    var measured = innerImpl.rememberedValue()
                    val empty = Composer.Empty
                    // Measuring with maxLines 2 is enough to tell one line from more. Example: a
                    // text needing three lines at this width reports lineCount 2, so fitsOneLine
                    // is false; a width of 0 or less skips measuring and counts as fitting, so no
                    // arrow appears.
                    if (invalid || measured === empty) {
                        // Measure once to decide whether the text needs the expand arrow.
                        measured = maxWidth <= 0 || measurer.measure(
                            AnnotatedString(text), textStyle, maxLines = 2,
                            constraints = Constraints(maxWidth = maxWidth)
                        ).lineCount == 1
                        innerImpl.updateRememberedValue(measured)
                    }
                    val fitsOneLine = measured as Boolean
                    val base = Modifier
                    val rowModifier = base.fillMaxWidth(1.0F)
                    val measurePolicy = innerImpl.callComposable { rowMeasurePolicy(Arrangement.Start, Alignment.Top) }
                    val hash = innerImpl.compoundKeyHash
                    val locals = innerImpl.currentCompositionLocalMap
                    val nodeModifier = innerImpl.materialize(rowModifier)
                    innerImpl.startReusableNode()
                    if (innerImpl.inserting) {
                        innerImpl.createNode(UiNode.Constructor)
                    } else {
                        innerImpl.useNode()
                    }
                    Updater<UiNode>(innerImpl).set(measurePolicy, SetMeasurePolicy)
                    Updater<UiNode>(innerImpl).set(locals, SetResolvedCompositionLocals)
                    Updater<UiNode>(innerImpl).set(hash, SetCompositeKeyHash)
                    Updater<UiNode>(innerImpl).set(nodeModifier, SetModifier)
                    // The arrow and its 4dp gap exist only for text that wraps; both branches open
                    // a replace group so the row's slots stay aligned when that changes.
                    if (!fitsOneLine) {
                        innerImpl.startReplaceGroup(-1608180941)
                        val isExpanded = expanded.value as Boolean
                        val arrowModifier = base.padding(top = 3.0F.dp)
                        // The toggle lambda is keyed on the state object, which is replaced only
                        // when the text changes.
                        val stateChanged = innerImpl.changed(expanded)
                        var toggle = innerImpl.rememberedValue()
                        if (stateChanged || toggle === empty) {
                            toggle = {
                                expanded.value = !(expanded.value as Boolean)
                                Unit
                            }
                            innerImpl.updateRememberedValue(toggle)
                        }
                        // The chevron points up while expanded; clicking the 3dp-padded arrow
                        // flips the shared state and recomposes the text with a new line limit.
                        ChevronArrow_KTwxG1Y(color, isExpanded, arrowModifier.clickable(onClick = toggle as () -> Unit), innerImpl, 0, 0)
                        innerImpl.callComposable { Spacer(base.width(4.0F.dp)) }
                        innerImpl.endReplaceGroup()
                    } else {
                        innerImpl.startReplaceGroup(-1607935886)
                        innerImpl.endReplaceGroup()
                    }
                    val weight = LayoutWeightElement(1.0F, true)
                    // Example: wrapping text gets 1 line while collapsed and Int.MAX_VALUE while
                    // expanded; text that fits always gets Int.MAX_VALUE.
                    val lines = if (!(expanded.value as Boolean) && !fitsOneLine) 1 else Int.MAX_VALUE
                    // Overflow 2 ends a collapsed line with an ellipsis, and the weight gives the
                    // text the rest of the row's width. Changed 1573248 is 0x180 plus 0x180000,
                    // marking the style and overflow slots as constants, and defaults 16 fills in
                    // the alignment.
                    CouiText_V3uKlHc(text, weight, TextRole.ItemSummary, color, null, lines, 2, innerImpl, 1573248, 16)
                    innerImpl.endNode()
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            }).composableAs()
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedModifier = actualModifier
        scope.updateScope { inner, _ ->
            ExpandableSummary_3IgeMak(text, color, resolvedModifier, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Introductory paragraph in the summary colour and style, full width with 32dp side and 4dp
 * vertical padding.
 */
fun PageIntro(text: String, composer: Composer, changed: Int) {
    val impl = composer as Composer
    impl.startRestartGroup(-1775686679)
    val dirty = if (changed and 6 == 0) (if (impl.changed(text)) 4 else 2) or changed else changed
    if (impl.shouldExecute(dirty and 3 != 2, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        val padded = Modifier.fillMaxWidth(1.0F).padding(32.0F.dp, 4.0F.dp, 32.0F.dp, 4.0F.dp)
        // Defaults 112 (16 + 32 + 64) fill in alignment, line limit and overflow; this function's
        // own text slot is passed through so CouiText_V3uKlHc uses it instead of comparing again.
        CouiText_V3uKlHc(text, padded, TextRole.ItemSummary, colors.summary.value.toLong(), null, 0, 0, impl, (dirty and 0xe) or 0x180, 112)
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, _ ->
            PageIntro(text, inner as Composer, updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Lays out a full page: a CouiScaffold whose top bar is a large collapsing app bar with title,
 * optional back button and actions, an optional bottom bar, and a body that scrolls with
 * scrollState. With floatingPanel set, the body becomes a box holding the scrolling column plus a
 * rounded panel near the top; otherwise it is the column alone. onBack, intro, actions, bottomBar
 * and floatingPanel may be omitted through the 4 to 64 bits of defaults.
 */
fun PageScaffold(
    title: String,
    scrollState: ScrollState,
    onBack: (() -> Unit)?,
    intro: String?,
    actions: ((RowScope, Composer, Int) -> Unit)?,
    bottomBar: ((Composer, Int) -> Unit)?,
    floatingPanel: ((Composer, Int) -> Unit)?,
    content: (ColumnScope, Composer, Int) -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val impl = composer as Composer
    impl.startRestartGroup(1889512784)
    if (changed and 6 == 0) {
        dirty = (if (impl.changed(title)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(scrollState)) 32 else 16)
    }
    val backDefault = defaults and 4
    var back = onBack
    if (backDefault != 0) {
        dirty = dirty or 0x180
    } else if (changed and 0x180 == 0) {
        dirty = dirty or (if (impl.changedInstance(onBack)) 256 else 128)
    }
    val introDefault = defaults and 8
    var introText = intro
    if (introDefault != 0) {
        dirty = dirty or 0xc00
    } else if (changed and 0xc00 == 0) {
        dirty = dirty or (if (impl.changed(intro)) 2048 else 1024)
    }
    val actionsDefault = defaults and 0x10
    var actionsContent = actions
    if (actionsDefault != 0) {
        dirty = dirty or 0x6000
    } else if (changed and 0x6000 == 0) {
        dirty = dirty or (if (impl.changedInstance(actions)) 16384 else 8192)
    }
    val bottomBarDefault = defaults and 0x20
    var bottom = bottomBar
    if (bottomBarDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (impl.changedInstance(bottomBar)) 131072 else 65536)
    }
    val floatingDefault = defaults and 0x40
    var floating = floatingPanel
    if (floatingDefault != 0) {
        dirty = dirty or 0x180000
    } else if (changed and 0x180000 == 0) {
        dirty = dirty or (if (impl.changedInstance(floatingPanel)) 1048576 else 524288)
    }
    if (changed and 0xc00000 == 0) {
        dirty = dirty or (if (impl.changedInstance(content)) 8388608 else 4194304)
    }
    // Eight compared slots; 4793490 is 0x492492, all of them reading 'same' with bit 0 clear.
    if (impl.shouldExecute(dirty and 0x492493 != 4793490, dirty and 1)) {
        if (backDefault != 0) {
            back = null
        }
        if (introDefault != 0) {
            introText = null
        }
        if (actionsDefault != 0) {
            // Omitted actions and bottomBar become lambdas from ComposableSingletons rather than
            // null, which topBarActions!! and the bottom-bar cast below depend on; omitted onBack,
            // intro and floatingPanel stay null.
            actionsContent = `ComposableSingletons$CouiUiKt`.INSTANCE.`getLambda$800495639$app`()
        }
        if (bottomBarDefault != 0) {
            bottom = `ComposableSingletons$CouiUiKt`.INSTANCE.`getLambda$2092306356$app`()
        }
        if (floatingDefault != 0) {
            floating = null
        }
        val colors = rememberPageColors(impl, 0)
        val darkOverride = impl.consume(LocalDarkMode) as Boolean?
        val dark: Boolean
        if (darkOverride == null) {
            impl.startReplaceGroup(-1039446357)
            dark = ((impl.consume(LocalConfiguration) as Configuration).uiMode and 0x30) == 32
            impl.endReplaceGroup()
        } else {
            dark = darkOverride.also { impl.startReplaceGroup(-1039447287); impl.endReplaceGroup() }
        }
        val densityLocal = LocalDensity
        val density = impl.consume(densityLocal) as Density
        // Status-bar height in pixels, remembered per View; it decides the top inset given to the
        // app bar.
        val statusBarPx = statusBarTopPx(impl, 0)
        val stateChanged = dirty and 0x70 == 32
        var scrolledCheck = impl.rememberedValue()
        val empty = Composer.Empty
        // isScrolled reads scrollState.value when called, not now, so it reports the position at
        // the time of the call; it is rebuilt only when scrollState is reported different (slot
        // 0x70 equals 32).
        if (stateChanged || scrolledCheck === empty) {
            scrolledCheck = { scrollState.value > 0 }
            impl.updateRememberedValue(scrolledCheck)
        }
        val isScrolled = scrolledCheck as () -> Boolean
        val appBarDensity = impl.consume(densityLocal) as Density
        // 116dp in pixels at the current density, e.g. 348 at density 3; every CouiTopAppBarState
        // built here receives this value.
        val collapsedPx = appBarDensity.run { 116.0F.dp.toPx() }
        var saveFn = impl.rememberedValue()
        // The saver stores only the state's heightOffset. Restoring builds a new state with the
        // current collapsedPx and writes the saved offset back, so the offset survives while the
        // pixel value follows the current density.
        if (saveFn === empty) {
            saveFn = { _: Any?, state: Any? -> (state as CouiTopAppBarState).heightOffset }
            impl.updateRememberedValue(saveFn)
        }
        val save = saveFn as SaverScope.(Any?) -> Any?
        val pxChanged = impl.changed(collapsedPx)
        var restoreFn = impl.rememberedValue()
        // Both the restore and init lambdas are rebuilt when collapsedPx changes, so they never
        // build a state with an old pixel value.
        if (pxChanged || restoreFn === empty) {
            restoreFn = { offset: Any -> CouiTopAppBarState(collapsedPx).apply { heightOffset = offset as Float } }
            impl.updateRememberedValue(restoreFn)
        }
        val saver = Saver(save, restoreFn as (Any) -> Any?)
        val inputs = arrayOfNulls<Any>(0)
        val pxChangedForInit = impl.changed(collapsedPx)
        var initFn = impl.rememberedValue()
        if (pxChangedForInit || initFn === empty) {
            initFn = { CouiTopAppBarState(collapsedPx) }
            impl.updateRememberedValue(initFn)
        }
        // With no inputs, the saved state is kept for as long as this page stays composed or
        // restorable, even when collapsedPx later changes.
        val appBarState = impl.callComposable { rememberSaveable(*inputs, saver = saver as Saver<Any, Any>, init = initFn as () -> Any) } as CouiTopAppBarState
        // After each successful composition SideEffect copies isScrolled() into the state's
        // contentScrolled; the lambda is rebuilt when the state, density or isScrolled changes.
        val effectInvalid = impl.changed(appBarState) or impl.changed(appBarDensity) or impl.changed(isScrolled)
        var effect = impl.rememberedValue()
        if (effectInvalid || effect === empty) {
            effect = { appBarState.contentScrolled = isScrolled() }
            impl.updateRememberedValue(effect)
        }
        impl.callComposable { SideEffect(effect as () -> Unit) }
        val behaviorInvalid = impl.changed(appBarState)
        var behavior = impl.rememberedValue()
        // One scroll behaviour per app-bar state; its nested scroll connection is attached to the
        // scaffold so scroll events from the body reach that state.
        if (behaviorInvalid || behavior === empty) {
            behavior = CouiTopAppBarScrollBehavior(appBarState)
            impl.updateRememberedValue(behavior)
        }
        val scrollBehavior = behavior as CouiTopAppBarScrollBehavior
        // The default fling behaviour is fetched once here and reused by the scrolling column in
        // either layout.
        val fling = impl.callComposable { ScrollableDefaults.flingBehavior() }
        val scaffoldModifier = Modifier.fillMaxSize().nestedScroll(scrollBehavior.state.nestedScrollConnection, null)
        val topBarBack = back
        val topBarActions = actionsContent
        val panel = floating
        val introLine = introText
        impl.callComposable { CouiScaffold(
            scaffoldModifier,
            composableLambda(impl, -408910580, true, { inner: Any?, innerChanged: Any? ->
                val innerImpl = inner as Composer
                val innerFlags = innerChanged as Int
                if (innerImpl.shouldExecute(innerFlags and 3 != 2, innerFlags and 1)) {
                    val titleContent = composableLambda(innerImpl, -1669206446, true, { titleComposer: Any?, titleChanged: Any? ->
                        val titleImpl = titleComposer as Composer
                        val titleFlags = titleChanged as Int
                        if (titleImpl.shouldExecute(titleFlags and 3 != 2, titleFlags and 1)) {
                            // The title is plain BasicText styled by LocalCouiTitleStyle, read
                            // inside the title slot so the value provided there applies.
                            titleImpl.callComposable { BasicText(title, style = titleImpl.consume(LocalCouiTitleStyle) as TextStyle) }
                        } else {
                            titleImpl.skipToGroupEnd()
                        }
                        Unit
                    })
                    val navigationContent = composableLambda(innerImpl, -717374607, true, { navComposer: Any?, navChanged: Any? ->
                        val navImpl = navComposer as Composer
                        val navFlags = navChanged as Int
                        if (navImpl.shouldExecute(navFlags and 3 != 2, navFlags and 1)) {
                            // The back button appears only when onBack is set; different group
                            // keys keep the two cases apart.
                            if (topBarBack != null) {
                                navImpl.startReplaceGroup(2092738051)
                                BackButton(topBarBack, navImpl, 0)
                            } else {
                                navImpl.startReplaceGroup(450387441)
                            }
                            navImpl.endReplaceGroup()
                        } else {
                            navImpl.skipToGroupEnd()
                        }
                        Unit
                    })
                    var titleColor = colors.title.value.toLong()
                    val unspecified = Color.Unspecified.value.toLong()
                    var containerColor = Color(unspecified.toULong()).copy(0.0F, 0.0F, 0.0F, 0.0F).value.toLong()
                    if ((2 and 0xd) != 0) {
                        titleColor = Color(unspecified.toULong()).copy(0.0F, 0.0F, 0.0F, 0.0F).value.toLong()
                    }
                    val iconColor = Color(unspecified.toULong()).copy(0.0F, 0.0F, 0.0F, 0.0F).value.toLong()
                    val actionColor = Color(unspecified.toULong()).copy(0.0F, 0.0F, 0.0F, 0.0F).value.toLong()
                    // defaultCouiColorScheme(dark) supplies the fallbacks for any bar colour left
                    // unspecified.
                    val scheme = innerImpl.callComposable { defaultCouiColorScheme(dark) }
                    innerImpl.startReplaceGroup(-334373744)
                    // 16L is the unspecified colour; fall back to the scheme and then the local value.
                    if (containerColor == 16L) {
                        containerColor = scheme.background
                        val localColor = (innerImpl.consume(LocalCouiContainerColor) as Color).value.toLong()
                        if (localColor != 16L) {
                            containerColor = localColor
                        }
                    }
                    innerImpl.endReplaceGroup()
                    // Each bar colour still equal to 16, the unspecified value, takes
                    // scheme.onSurface; any other value is used as it is.
                    val resolvedTitleColor = if (titleColor == 16L) scheme.onSurface else titleColor
                    val resolvedIconColor = if (iconColor == 16L) scheme.onSurface else iconColor
                    val resolvedActionColor = if (actionColor == 16L) scheme.onSurface else actionColor
                    // A positive status-bar height becomes the bar's top inset in pixels,
                    // otherwise it gets none. topBarActions is non-null only because an omitted
                    // one was replaced; null passed without the default bit throws at the !!.
                    innerImpl.callComposable { CouiLargeTopAppBar(
                        Modifier, titleContent as @Composable () -> Unit, navigationContent as @Composable () -> Unit,
                        topBarActions!!.composableAs(), scrollBehavior, dark,
                        CouiTopAppBarColors(Color(containerColor.toULong()), Color(resolvedTitleColor.toULong()), Color(resolvedIconColor.toULong()), Color(resolvedActionColor.toULong())),
                        if (statusBarPx > 0) LayoutInsets(top = statusBarPx) else LayoutInsets(top = 0)
                    ) }
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            }) as @Composable () -> Unit,
            bottom as @Composable () -> Unit, colors.background,
            composableLambda(impl, 1037308228, true, { padding: Any?, inner: Any?, innerChanged: Any? ->
                val innerPadding = padding as PaddingValues
                var innerDirty = innerChanged as Int
                val innerImpl = inner as Composer
                if (innerDirty and 6 == 0) {
                    innerDirty = innerDirty or (if (innerImpl.changed(innerPadding)) 4 else 2)
                }
                if (innerImpl.shouldExecute(innerDirty and 0x13 != 18, innerDirty and 1)) {
                    // The scaffold padding is remembered and refreshed when the padding, the
                    // scroll behaviour or the density changes; the value stored is the padding
                    // itself.
                    val paddingInvalid = (innerDirty and 0xe == 4) or innerImpl.changed(scrollBehavior) or innerImpl.changed(density)
                    var adjusted = innerImpl.rememberedValue()
                    if (paddingInvalid || adjusted === Composer.Empty) {
                        adjusted = innerPadding
                        innerImpl.updateRememberedValue(adjusted)
                    }
                    val contentPadding = adjusted as PaddingValues
                    val base = Modifier
                    val columnScope = ColumnScopeInstance
                    val constructor = UiNode.Constructor
                    // Both layouts give the column the same modifier chain: fill, scroll with
                    // scrollState and the fetched fling, pad by the scaffold padding, then consume
                    // those insets so nested content does not apply them again.
                    if (panel == null) {
                        innerImpl.startReplaceGroup(159917272)
                        val columnModifier = Modifier.fillMaxSize().verticalScroll(scrollState, flingBehavior = fling).padding(contentPadding).consumeWindowInsets(innerPadding)
                        val measurePolicy = innerImpl.callComposable { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
                        val hash = innerImpl.compoundKeyHash
                        val locals = innerImpl.currentCompositionLocalMap
                        val nodeModifier = innerImpl.materialize(columnModifier)
                        innerImpl.startReusableNode()
                        if (innerImpl.inserting) {
                            innerImpl.createNode(constructor)
                        } else {
                            innerImpl.useNode()
                        }
                        Updater<UiNode>(innerImpl).set(measurePolicy, SetMeasurePolicy)
                        Updater<UiNode>(innerImpl).set(locals, SetResolvedCompositionLocals)
                        Updater<UiNode>(innerImpl).set(hash, SetCompositeKeyHash)
                        Updater<UiNode>(innerImpl).set(nodeModifier, SetModifier)
                        // The intro paragraph is shown only when non-null and not blank, ahead of
                        // the caller's content.
                        if (introLine != null && !introLine.isBlank()) {
                            innerImpl.startReplaceGroup(-947811931)
                            PageIntro(introLine, innerImpl, 0)
                        } else {
                            innerImpl.startReplaceGroup(682616589)
                        }
                        innerImpl.endReplaceGroup()
                        // Passing 6 sets both low bits of the first slot, so a callee using the
                        // same pattern takes ColumnScopeInstance as unchanged without comparing
                        // it.
                        content.invoke(columnScope, innerImpl, 6)
                        // 16dp of trailing space ends the column in both layouts.
                        innerImpl.callComposable { Spacer(base.height(16.0F.dp)) }
                        innerImpl.endNode()
                        innerImpl.endReplaceGroup()
                    } else {
                        // With a panel, the box holds two children in order, the scrolling column
                        // and then the panel, and the later child is drawn above the column.
                        innerImpl.startReplaceGroup(160398020)
                        val fill = Modifier.fillMaxSize()
                        val topStart = Alignment.TopStart
                        val boxPolicy = maybeCachedBoxMeasurePolicy(topStart, false)
                        val boxHash = innerImpl.compoundKeyHash
                        val boxLocals = innerImpl.currentCompositionLocalMap
                        val boxModifier = innerImpl.materialize(fill)
                        innerImpl.startReusableNode()
                        if (innerImpl.inserting) {
                            innerImpl.createNode(constructor)
                        } else {
                            innerImpl.useNode()
                        }
                        Updater<UiNode>(innerImpl).set(boxPolicy, SetMeasurePolicy)
                        Updater<UiNode>(innerImpl).set(boxLocals, SetResolvedCompositionLocals)
                        Updater<UiNode>(innerImpl).set(boxHash, SetCompositeKeyHash)
                        Updater<UiNode>(innerImpl).set(boxModifier, SetModifier)
                        val columnModifier = fill.verticalScroll(scrollState, flingBehavior = fling).padding(contentPadding).consumeWindowInsets(innerPadding)
                        val columnPolicy = innerImpl.callComposable { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
                        val columnHash = innerImpl.compoundKeyHash
                        val columnLocals = innerImpl.currentCompositionLocalMap
                        val columnNodeModifier = innerImpl.materialize(columnModifier)
                        innerImpl.startReusableNode()
                        if (innerImpl.inserting) {
                            innerImpl.createNode(constructor)
                        } else {
                            innerImpl.useNode()
                        }
                        Updater<UiNode>(innerImpl).set(columnPolicy, SetMeasurePolicy)
                        Updater<UiNode>(innerImpl).set(columnLocals, SetResolvedCompositionLocals)
                        Updater<UiNode>(innerImpl).set(columnHash, SetCompositeKeyHash)
                        Updater<UiNode>(innerImpl).set(columnNodeModifier, SetModifier)
                        // A fixed 196dp spacer heads the column so the content starts lower, under
                        // the area where the panel sits.
                        innerImpl.callComposable { Spacer(base.height(196.0F.dp)) }
                        if (introLine != null && !introLine.isBlank()) {
                            innerImpl.startReplaceGroup(1129961972)
                            PageIntro(introLine, innerImpl, 0)
                        } else {
                            innerImpl.startReplaceGroup(669098142)
                        }
                        innerImpl.endReplaceGroup()
                        content.invoke(columnScope, innerImpl, 6)
                        innerImpl.callComposable { Spacer(base.height(16.0F.dp)) }
                        // The column is closed before the panel opens, so the panel is the box's
                        // second child rather than part of the scrolling content and stays in
                        // place while the column scrolls.
                        innerImpl.endNode()
                        // Rounded panel floating just below the top content padding, over the space the
                        // column leaves free at its top.
                        val panelModifier = with(BoxScopeInstance) { base.align(Alignment.TopCenter) }
                            .padding(24.0F.dp, (contentPadding.calculateTopPadding().value + 8.0F + 0.0F).dp, 24.0F.dp)
                            .shadow(5.0F.dp, RoundedCornerShape(26.0F.dp))
                        // The panel's top padding is the scaffold's top padding plus 8dp: with a
                        // 100dp top padding it sits at 108dp, with 24dp on each side and a 5dp
                        // shadow on a 26dp rounded shape.
                        val panelPolicy = maybeCachedBoxMeasurePolicy(topStart, false)
                        val panelHash = innerImpl.compoundKeyHash
                        val panelLocals = innerImpl.currentCompositionLocalMap
                        val panelNodeModifier = innerImpl.materialize(panelModifier)
                        innerImpl.startReusableNode()
                        if (innerImpl.inserting) {
                            innerImpl.createNode(constructor)
                        } else {
                            innerImpl.useNode()
                        }
                        Updater<UiNode>(innerImpl).set(panelPolicy, SetMeasurePolicy)
                        Updater<UiNode>(innerImpl).set(panelLocals, SetResolvedCompositionLocals)
                        Updater<UiNode>(innerImpl).set(panelHash, SetCompositeKeyHash)
                        Updater<UiNode>(innerImpl).set(panelNodeModifier, SetModifier)
                        // The panel content is invoked with changed 0, so it compares its own
                        // arguments.
                        panel.invoke(innerImpl, 0)
                        // Two endNode calls close the panel box and then the outer box, matching
                        // the two nodes still open.
                        innerImpl.endNode()
                        innerImpl.endNode()
                        innerImpl.endReplaceGroup()
                    }
                } else {
                    innerImpl.skipToGroupEnd()
                }
                Unit
            }).composableAs()
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        // Resolved values are captured for the restart; with defaults passed again, omitted
        // arguments are replaced the same way on the re-run.
        val resolvedBack = back
        val resolvedIntro = introText
        val resolvedActions = actionsContent
        val resolvedBottom = bottom
        val resolvedFloating = floating
        scope.updateScope { inner, _ ->
            PageScaffold(
                title, scrollState, resolvedBack, resolvedIntro, resolvedActions, resolvedBottom, resolvedFloating,
                content, inner as Composer, updateChangedFlags(changed or 1), defaults
            )
            Unit
        }
    }
}

/**
 * A small rounded label whose colours depend on active: accent tones when active, summary tones
 * otherwise, as text over a faint fill of the same tone.
 */
fun StatusPill(text: String, active: Boolean, composer: Composer, changed: Int) {
    val impl = composer as Composer
    impl.startRestartGroup(549257787)
    var dirty = if (changed and 6 == 0) (if (impl.changed(text)) 4 else 2) or changed else changed
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (impl.changed(active)) 32 else 16)
    }
    if (impl.shouldExecute(dirty and 0x13 != 18, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        val tone: Long
        val alpha: Float
        // Active pills use the accent at alpha 0.14. Inactive pills use the summary colour at alpha 0.12.
        if (active) {
            tone = colors.accent.value.toLong()
            alpha = 0.14F
        } else {
            tone = colors.summary.value.toLong()
            alpha = 0.12F
        }
        val background = Color(tone.toULong()).copy(alpha = alpha)
        val textColor = if (active) colors.accent.value.toLong() else colors.summary.value.toLong()
        // Clipping to a circle before the background rounds the fill's ends; the 10dp and 4dp
        // padding sit inside the fill around the text.
        val pillModifier = Modifier.clip(CircleShape).background(background, RectangleShape).padding(10.0F.dp, 4.0F.dp)
        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
        val hash = impl.compoundKeyHash
        val locals = impl.currentCompositionLocalMap
        val nodeModifier = impl.materialize(pillModifier)
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(UiNode.Constructor)
        } else {
            impl.useNode()
        }
        Updater<UiNode>(impl).set(measurePolicy, SetMeasurePolicy)
        Updater<UiNode>(impl).set(locals, SetResolvedCompositionLocals)
        Updater<UiNode>(impl).set(hash, SetCompositeKeyHash)
        Updater<UiNode>(impl).set(nodeModifier, SetModifier)
        // Defaults 82 (2 + 16 + 64) fill in modifier, alignment and overflow while keeping the
        // line limit of 1; changed 0x30180 marks the constant style and line-limit slots, and the
        // text slot comes from this function.
        CouiText_V3uKlHc(text, null, TextRole.ItemValue, textColor, null, 1, 0, impl, (dirty and 0xe) or 0x30180, 82)
        impl.endNode()
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, _ ->
            StatusPill(text, active, inner as Composer, updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Shows a value right-aligned on one line followed by a 16dp icon, both in tint, 4dp apart and
 * packed to the row's end; color may be omitted through the 2 bit of defaults.
 */
fun ValueWithPopup_iJQMabo(value: String, color: Long, composer: Composer, changed: Int, defaults: Int) {
    var tint = color
    val impl = composer as Composer
    impl.startRestartGroup(-1903630292)
    var dirty = if (changed and 6 == 0) changed or (if (impl.changed(value)) 4 else 2) else changed
    if (changed and 0x30 == 0) {
        // An omitted colour is not compared and reads as unchanged; the accent replaces it in the
        // defaults section below.
        dirty = dirty or (if ((defaults and 2) == 0 && impl.changed(tint)) 32 else 16)
    }
    if (impl.shouldExecute(dirty and 0x13 != 18, dirty and 1)) {
        impl.startDefaults()
        if ((changed and 1) != 0 && !impl.defaultsInvalid) {
            impl.skipToGroupEnd()
            if ((defaults and 2) != 0) {
                dirty = dirty and 0x70.inv()
            }
        } else if ((defaults and 2) != 0) {
            // An omitted color becomes the accent, and its slot is cleared like a default.
            tint = rememberPageColors(impl, 0).accent.value.toLong()
            dirty = dirty and 0x70.inv()
        }
        impl.endDefaults()
        val measurePolicy = impl.callComposable { rowMeasurePolicy(Arrangement.spacedBy(4.0F.dp, Alignment.End), Alignment.CenterVertically) }
        val hash = impl.compoundKeyHash
        val locals = impl.currentCompositionLocalMap
        val nodeModifier = impl.materialize(Modifier)
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(UiNode.Constructor)
        } else {
            impl.useNode()
        }
        Updater<UiNode>(impl).set(measurePolicy, SetMeasurePolicy)
        Updater<UiNode>(impl).set(locals, SetResolvedCompositionLocals)
        Updater<UiNode>(impl).set(hash, SetCompositeKeyHash)
        Updater<UiNode>(impl).set(nodeModifier, SetModifier)
        val align = TextAlign.End
        // Flags passed on: the text slot from here, 0x30180 for the constant style and line limit,
        // and the tint slot moved six bits up from 0x70 into CouiText's colour slot 0x1c00.
        // Example: tint reported different sets 32 here, which becomes 2048, the 'different' value
        // of that slot. Defaults 66 fill in modifier and overflow.
        CouiText_V3uKlHc(value, null, TextRole.ItemValue, tint, align, 1, 0, impl, (dirty and 0xe) or 0x30180 or ((dirty shl 6) and 0x1c00), 66)
        // The icon takes the tint slot unshifted because tint is its second argument as well;
        // 0x180 marks the constant size, and defaults 24 fill in description and modifier while
        // size 16 is kept.
        CouiIcon_3MZ6nm0(impl.callComposable { painterResource(2131034184) }, tint, 16.0F, null, null, impl, (dirty and 0x70) or 0x180, 24)
        impl.endNode()
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        val resolvedTint = tint
        scope.updateScope { inner, _ ->
            ValueWithPopup_iJQMabo(value, resolvedTint, inner as Composer, updateChangedFlags(changed or 1), defaults)
            Unit
        }
    }
}

/**
 * Forwards to the no-argument rememberPageColors through callComposable.
 */
fun rememberPageColors(composer: Composer, changed: Int): PageColors = composer.callComposable { rememberPageColors() }

/**
 * Returns whether the app treats the system as in night mode, recomputed when the configuration's
 * uiMode or CouiDark.revision changes, and starts CouiDark.watch for the current context.
 */
fun rememberSystemDark(composer: Composer, changed: Int): Boolean {
    val impl = composer as Composer
    val context = impl.consume(LocalContext) as Context
    val configuration = impl.consume(LocalConfiguration) as Configuration
    // Reading intValue during composition subscribes this caller to the state, so a new revision
    // recomposes it and, through the key below, re-evaluates Dark.isNight().
    val revision = (CouiDark.revision as MutableIntState).intValue
    val contextChanged = impl.changedInstance(context)
    var watcher = impl.rememberedValue()
    val empty = Composer.Empty
    if (contextChanged || watcher === empty) {
        // Starts watching the system dark-mode settings for this context.
        watcher = { _: Any?, _: Any? ->
            CouiDark.watch(context)
            Unit
        }
        impl.updateRememberedValue(watcher)
    }
    // The effect is keyed on Unit, so it launches once while this call stays in composition; a new
    // context replaces the remembered lambda but does not restart the effect.
    impl.callComposable { LaunchedEffect(Unit, watcher as suspend CoroutineScope.() -> Unit) }
    // Both keys are checked every time through the non-short-circuit or; the remembered Boolean is
    // the result of Dark.isNight() at the last change.
    val invalid = impl.changed(configuration.uiMode) or impl.changed(revision)
    var night = impl.rememberedValue()
    if (invalid || night === empty) {
        night = Dark.isNight()
        impl.updateRememberedValue(night)
    }
    return night as Boolean
}

/**
 * Status-bar height in dp as a plain Float: the pixel value from statusBarTopPx converted with the
 * current density, e.g. 72px at density 3 gives 24.
 */
fun statusBarTop(composer: Composer, changed: Int): Float {
    val impl = composer as Composer
    impl.startReplaceGroup(-866056461)
    val top = (impl.consume(LocalDensity) as Density).run { statusBarTopPx(composer, 0).toDp().value }
    impl.endReplaceGroup()
    return top
}

/**
 * Top status-bar inset in pixels, remembered per View: it is read from the root window insets once
 * and read again only when LocalView gives a different View.
 */
fun statusBarTopPx(composer: Composer, changed: Int): Int {
    val impl = composer as Composer
    val view = impl.consume(LocalView) as View
    val viewChanged = impl.changed(view)
    var cached = impl.rememberedValue()
    if (viewChanged || cached === Composer.Empty) {
        // rootWindowInsets is null while the view is detached, giving a null top; catching
        // Throwable means errors from the lookup, not only exceptions, also lead to the fallback.
        val insetTop: Int? = try {
            view.rootWindowInsets?.getInsets(WindowInsets.Type.statusBars())?.top
        } catch (e: Throwable) {
            null
        }
        // Falls back to the height recorded by MainActivity when no positive inset is available.
        cached = if (insetTop != null && insetTop > 0) insetTop else MainActivity.sbH
        impl.updateRememberedValue(cached)
    }
    // The remembered value comes back untyped, so it is read through Number and converted to Int.
    return (cached as Number).toInt()
}
