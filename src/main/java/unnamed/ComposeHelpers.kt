/*
 * Top-level helpers for a Jetpack Compose UI: packed-long geometry math, a parser for Compose
 * source-information strings, three composables that build a collapsing top bar, a panel drawn
 * over a backdrop and a segmented selector, canvas drawing for a glow background, and small
 * utilities for strings, bundles, reflection and channels. Many values travel as a Long whose high
 * 32 bits hold x or width and whose low 32 bits hold y or height, either as raw ints or as float
 * bits. Every composable follows one protocol: startRestartGroup, gather per-parameter change
 * bits, run or skip the body, then endRestartGroup and register a lambda that re-invokes the
 * function with the same arguments. Remembered values use rememberedValue, compare it with the
 * ComposerDefaults.empty sentinel and store a replacement with updateRememberedValue, so those
 * calls must happen in the same order on every composition.
 */
package unnamed

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.ColorSpace
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle

import androidx.compose.ui.platform.LocalConfiguration

import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.regex.Matcher

import org.xmlpull.v1.XmlPullParser

/**
 * Reports whether the item's packed offset lies outside the visible area, allowing slack of one
 * viewport extent per axis when kind is 1 and none otherwise.
 */
fun isOutOfBounds(pageItem: PageItem, visibleOffset: Long, viewport: Long): Boolean {
    // The multiplier scales the viewport into a margin, so any kind other than 1 tests the raw
    // bounds with zero tolerance.
    val i = if (pageItem.kind == 1) 1 else 0
    val c = pageItem.offset
    // The offset's high half is x and its low half is y, and both are read back as float bits.
    val intBitsToFloat = java.lang.Float.intBitsToFloat((c shr 32).toInt())
    val intBitsToFloat1 = java.lang.Float.intBitsToFloat((c and 0xffffffffL).toInt())
    val intBitsToFloat2 = java.lang.Float.intBitsToFloat((viewport shr 32).toInt())
    val f = i.toFloat()
    val f1 = intBitsToFloat2 * f
    val f2 = java.lang.Float.intBitsToFloat((viewport and 0xffffffffL).toInt()) * f
    // The visibleOffset halves are read as plain ints, not float bits. Example: visible 1080x1920,
    // viewport 500x800, kind 1 gives x in [-500, 1580] and y in [-800, 2720]; any coordinate
    // outside that range returns true.
    return intBitsToFloat > (visibleOffset shr 32).toInt() + f1 || intBitsToFloat < -f1 || intBitsToFloat1 < -f2 ||
            intBitsToFloat1 > (visibleOffset and 0xffffffffL).toInt() + f2
}

/**
 * Linear interpolation where f2 is the fraction: 0 gives f and 1 gives f1. Example: lerp(10, 20,
 * 0.25) = 0.25*20 + 0.75*10 = 12.5.
 */
fun lerp(f: Float, f1: Float, f2: Float): Float {
    return f2 * f1 + (1.0f - f2) * f
}

// Parses a compose source-information string: optional call marker, parameter groups, locations and file name.
fun parseComposableSignature(e: String): SourceInfo {
    // The reader holds the text and a moving pos, and every read below advances pos, so the order
    // of the steps follows the order of the fields in the string.
    val reader = TrieResult()
    reader.text = e
    val s: String?
    val z: Boolean
    // A leading 'C' (or "CC") marks a call. An optional "(name)" right after it becomes callName;
    // without it the entry still counts as a call but has no name.
    if (reader.isAt('C')) {
        reader.pos++
        if (reader.isAt('C')) {
            reader.pos++
        }
        if (reader.isAt('(')) {
            reader.pos++
            s = reader.readUntil(")")
            reader.checkClose()
            reader.pos++
            z = true
        } else {
            z = true
            s = null
        }
    } else {
        z = false
        s = null
    }
    // Group sections are a letter followed by '('. The loop ends at the first character that does
    // not fit that pattern, which is where the location list begins.
    while (reader.pos < e.length - 1 && Character.isLetter(e[reader.pos]) && e[reader.pos + 1] == '(') {
        val charAt = e[reader.pos]
        // 'N' groups go to the branch after the inner blocks, 'P' groups to the parameter branch,
        // and any other letter is skipped.
        if (charAt != 'N') {
            var d = reader.pos
            if (charAt != 'P') {
                d += 2
                reader.pos = d
                var i = 0
                // An unknown group is skipped by counting parentheses, so a nested pair does not
                // end it early. Example: in "X(a(b)c)" the depth goes 0→1 at '(' and back to 0 at
                // its ')', and the loop stops only at the final ')'.
                while (i > 0 || !reader.isAt(')')) {
                    if (reader.isAtEnd()) {
                        reader.fail("unexpected end")
                        throw NullPointerException()
                    }
                    if (reader.isAt('(')) {
                        i++
                    } else if (reader.isAt(')')) {
                        i--
                    }
                    reader.pos++
                }
                reader.checkClose()
                reader.pos++
                continue
            }
            d += 2
            reader.pos = d
            // Parameter group: builds ParameterInfo entries in the order the indices are listed,
            // using i as a flag for a pending gap fill.
            val list = ArrayList<ParameterInfo>()
            var i = 0
            while (!reader.isAtEnd() && !reader.isAt(')')) {
                if (reader.isAt('!')) {
                    reader.pos++
                    val s1 = reader.readUntil("!,)")
                    // A bare '!' with no count sets the flag, so the next explicit index first
                    // fills every unused index below it.
                    if (s1.length == 0) {
                        i = 1
                    } else {
                        // "!n" adds n entries using the lowest indices not yet in the list.
                        // Example: with an empty list, "!2" adds 0 then 1; the inner scan restarts
                        // after each add and skips any index that is already present.
                        var parseInt = Integer.parseInt(s1)
                        var i1 = 0
                        l2@ while (parseInt > 0) {
                            val size = list.size
                            for (i2 in 0 until size) {
                                if (list[i2].index == i1) {
                                    i1++
                                    continue@l2
                                }
                            }
                            list.add(ParameterInfo(i1))
                            parseInt--
                        }
                    }
                } else {
                    // Explicit entry: an integer index, optionally followed by ':' and a type
                    // name, ended by '!', ',' or ')'.
                    val s1 = reader.readIntUntil("!:,)")
                    if (reader.isAt(':')) {
                        reader.pos++
                        val s2 = reader.readUntil("!,)")
                        val i1 = StringOps.indexOf(s2, "c#", 0, false, 2)
                        if (i1 >= 0) {
                            StringOps.replaceRange(s2, i1, 2 + i1, "androidx.compose.")
                        }
                    }
                    // Pending fill example: for "P(1,!,3)" the list is [1] when 3 is read, so 0
                    // and 2 are added before 3, giving [1, 0, 2, 3]. The flag is then cleared.
                    if (i != 0) {
                        var i1 = 0
                        l3@ while (i1 < s1) {
                            val size = list.size
                            for (i2 in 0 until size) {
                                if (list[i2].index == i1) {
                                    i1++
                                    continue@l3
                                }
                            }
                            list.add(ParameterInfo(i1))
                        }
                        i = 0
                    }
                    list.add(ParameterInfo(s1))
                }
                // Commas separate entries. The loop also stops at the end of the text, and
                // checkClose then handles a missing ')'.
                if (reader.isAt(',')) {
                    reader.pos++
                }
            }
            reader.checkClose()
            reader.pos++
            continue
        }
        // Name group: each entry is read up to ':' , ',' or ')' together with an optional
        // ':'-prefixed part, and pos ends past the closing parenthesis.
        reader.pos += 2
        val list = ArrayList<ParameterInfo>()
        while (!reader.isAtEnd() && !reader.isAt(')')) {
            reader.readUntil(":,)")
            if (reader.isAt(':')) {
                reader.pos++
                val s2 = reader.readUntil(",)")
                val i = StringOps.indexOf(s2, "c#", 0, false, 2)
                if (i >= 0) {
                    StringOps.replaceRange(s2, i, 2 + i, "androidx.compose.")
                }
            }
            val size = list.size
            list.add(ParameterInfo(size))
            if (reader.isAt(',')) {
                reader.pos++
            }
        }
        reader.checkClose()
        reader.pos++
    }
    val o: Any
    // Location list: comma-separated entries up to ':'. An immediate ':' means no locations at
    // all.
    if (!reader.isAt(':')) {
        val list = ArrayList<SourceLocation>()
        o = list
        while (!reader.isAtEnd() && !reader.isAt(':')) {
            // A '*' prefix on an entry is consumed and otherwise ignored.
            if (reader.isAt('*')) {
                reader.pos++
            }
            val integer: Int?
            if (!reader.isAt('@')) {
                // The stored line is the parsed number plus one. Example: "12@340L9" stores 13. An
                // entry that starts with '@' has no line.
                integer = reader.readIntUntil("@") + 1
            } else {
                integer = null
            }
            // Steps past the '@', then reads the offset and, after an 'L', a length; both values
            // are consumed but not stored.
            reader.pos++
            reader.readIntUntil("L,:")
            if (reader.isAt('L')) {
                reader.pos++
                reader.readIntUntil(",:")
            }
            // An entry without a line number is stored as -1.
            list.add(SourceLocation(integer ?: -1))
            if (reader.isAt(',')) {
                reader.pos++
            }
        }
        // Skips the ':' that ended the list.
        reader.pos++
    } else {
        // No locations: the shared empty list object is used instead of allocating a new one.
        reader.pos++
        o = EmptyListObject.instance
    }
    // The file name runs up to '#'. An empty name becomes null.
    val s1 = reader.readUntil("#")
    val s2 = if (s1.length <= 0) null else s1
    // Everything after '#' to the end of the string becomes the suffix; with no '#' the suffix is
    // null.
    val s3 = if (reader.isAt('#')) e.substring(++reader.pos, e.length) else null
    val info = SourceInfo()
    info.isCall = z
    info.callName = s
    info.fileName = s2
    info.suffix = s3
    info.locations = o
    return info
}

/**
 * Returns the packed sum of the item's offset and size. When z is false and the item is collapsed,
 * it returns 0 instead.
 */
fun getVisibleSize(pageItem: PageItem, z: Boolean): Long {
    val g = pageItem.size
    val e = Offset2.plus(pageItem.offset, g)
    if (!z && pageItem.isCollapsed()) {
        return 0L
    }
    return e
}

/**
 * Remembers a TextMeasurerState built from the font resolver, measure config, density and layout
 * direction read from composition locals, and rebuilds it only when one of them changes.
 */
fun rememberTextMeasurer(scope: ComposerScope): TextMeasurerState {
    val f = OnKey.fontResolver
    val composer = scope as ComposerCore
    val fontResolver = composer.consume(f) as FontResolver
    val measureConfig = composer.consume(OnKey.measureConfig) as MeasureConfig
    val density = composer.consume(OnKey.density) as ScreenDensity
    val direction = composer.consume(OnKey.layoutDirection) as LayoutDir
    // The non-short-circuit `or` makes every changed() call run each time, which keeps the
    // composer's comparison slots in a fixed order; the constant changedInt(8) still takes its
    // slot.
    val z = composer.changed(fontResolver) or composer.changed(measureConfig) or composer.changed(density) or
            composer.changedInt(direction.ordinal) or composer.changedInt(8)
    var o = composer.rememberedValue()
    // The empty sentinel means nothing has been remembered yet, as on the first composition.
    if (z || o === ComposerDefaults.empty) {
        o = TextMeasurerState(fontResolver, measureConfig, density, direction)
        composer.updateRememberedValue(o)
    }
    return o as TextMeasurerState
}

/**
 * Sets os[i] through os[i1 - 1] to null. Nothing happens when i >= i1.
 */
fun fillWithNull(os: Array<Any?>, i: Int, i1: Int) {
    var idx = i
    while (idx < i1) {
        os[idx] = null
        idx++
    }
}

/**
 * Rounds each edge with Math.round, so halves round up: 1.5 becomes 2 and -1.5 becomes -1.
 */
fun toIntRect(rect: Rect2): IntRectValue {
    return IntRectValue(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom))
}

/**
 * Scans the holder's node map linearly for the first key whose id equals i and returns its value,
 * or null when no key matches. The cost is linear in the map size.
 */
fun findHolderById(holder: StateHolder, i: Int): HolderNode? {
    val iterator = (holder.getLayoutNodeToHolder().entries as Iterable<Map.Entry<*, *>>).iterator()
    var o: Map.Entry<*, *>?
    do {
        if (!iterator.hasNext()) {
            o = null
            break
        }
        o = iterator.next()
    } while ((o!!.key as NodeKey).id != i)
    val entry = o
    if (entry != null) {
        return entry.value as HolderNode
    }
    return null
}

/**
 * Maps a role code to a framework widget class name. Codes 2, 4 and any other unlisted value
 * return null.
 */
fun getWidgetClassName(i: Int): String? {
    if (i == 0) {
        return "android.widget.Button"
    }
    if (i == 1) {
        return "android.widget.CheckBox"
    }
    if (i == 3) {
        return "android.widget.RadioButton"
    }
    if (i == 5) {
        return "android.widget.ImageView"
    }
    if (i == 6) {
        return "android.widget.Spinner"
    }
    if (i == 7) {
        return "android.widget.NumberPicker"
    }
    return null
}

/**
 * Formats a float rounded to one decimal place, and spells out NaN and the two infinities.
 */
fun formatFloat(f: Float): String {
    if (f.isNaN()) {
        return "NaN"
    }
    if (f.isInfinite()) {
        if (f < 0.0f) {
            return "-Infinity"
        }
        return "Infinity"
    }
    // max is always 1 here, so the scale factor is 10 and the result keeps one decimal.
    val max = Math.max(1, 0)
    val f1 = Math.pow(10.0, max.toDouble()).toFloat()
    val f2 = f * f1
    val i = f2.toInt()
    // Rounds half up by comparing the truncated fraction with 0.5. Examples: 3.14159 → 31.4159 →
    // 31 → 3.1; 2.75 → 27.5 → 28 → 2.8.
    val f3 = (if (f2 - i >= 0.5f) i + 1 else i) / f1
    if (max > 0) {
        return f3.toString()
    }
    return f3.toInt().toString()
}

/**
 * Merges `other` into `base`. When other sets a new font size, base's line height is first
 * rescaled in proportion, and a font family and weight are then chosen for the merged span.
 */
fun mergeTextStyle(base: TextStyleHolder, other: TextStyleHolder, density: ScreenDensity, family: FontFamilyRef?): TextStyleHolder {
    var result = base
    val span = other.span
    val b = span.fontSize
    // A font size equal to the NaN text unit counts as unset. Example at density 2: base 16sp with
    // line height 24sp and other at 20sp gives f = 48px, then 40*48/32 = 60px, which is 30sp.
    if (!TextUnitOps.sameValue(b, ComposeSupport.textUnitOf(Float.NaN, 0L)) && !TextUnitOps.sameValue(b, base.span.fontSize)) {
        val f = density.spToPx(base.paragraph.lineHeight)
        result = TextStyleHolder.copy(base, 0L, b, null, null, 0L, 0,
            density.pxToSp(density.spToPx(b) * f / density.spToPx(base.span.fontSize)), 16646141)
    }
    // A default `other` adds nothing beyond the size adjustment, so the result returns early.
    if (other == TextStyleHolder.Default) {
        return result
    }
    val f = span.fontFamily
    var c = span.fontWeight
    // When other names no family but base uses a generic family and other sets a weight or style,
    // FontFamilyRef.Default is used so the weight or style has a family to apply to.
    val family1 = if (f == null && base.span.fontFamily is GenericFamily && (c != null || span.fontStyle != null)) FontFamilyRef.Default else f
    if (c == null) {
        // A missing weight becomes the emphasized option only when a family was chosen and base's
        // family equals the `family` argument; otherwise it stays null.
        c = if (family1 != null && Objects2.areEqual(base.span.fontFamily, family)) WeightOption.emphasized else null
    }
    // Other's size is replaced with the NaN unit before merging, so the size and line height set
    // in the first step are not overwritten.
    return result.merge(TextStyleHolder.copy(other, 0L, ComposeSupport.textUnitOf(Float.NaN, 0L), c, family1, 0L, 0, 0L, 16777177))
}

/**
 * Composes the bar content: a custom measure policy around three children (a navigation box, an
 * actions row and a title box). The title style is built from typography, the expanded style and,
 * depending on scroll state, the collapsed style.
 */
fun renderTabIndicator(
    title: ComposerLambda, navigation: ComposerLambda, actions: ComposableFunction, colors: BarColors,
    insets: InsetsSpec, f1: Float, f2: Float, scrollState: ElasticScrollState, expandedStyle: TextStyleHolder,
    collapsedStyle: TextStyleHolder, scope: ComposerScope, i: Int
) {
    var collapsed = collapsedStyle
    val composer = scope as ComposerCore
    composer.startRestartGroup(-631893274)
    // Each parameter adds a pair of bits: the higher bit when the composer sees a change and the
    // lower bit when it does not. The incoming i keeps the caller's own bits.
    val i1 = i or (if (composer.changedInstance(title)) 4 else 2) or (if (composer.changedInstance(navigation)) 32 else 16) or
            (if (composer.changedInstance(actions)) 256 else 128) or (if (composer.changed(colors)) 2048 else 1024) or
            (if (composer.changed(insets)) 16384 else 8192) or (if (composer.changedFloat(f1)) 131072 else 65536) or
            (if (composer.changedFloat(f2)) 1048576 else 524288) or (if (composer.changed(scrollState)) 8388608 else 4194304) or
            (if (composer.changed(expandedStyle)) 67108864 else 33554432) or
            (if (composer.changed(collapsedStyle)) 536870912 else 268435456)
    // The body runs only when shouldExecute allows it, judged from bit 1 and from the masked
    // change bits compared with a fixed pattern; otherwise the whole group is skipped.
    if (composer.shouldExecute(i1 and 1, (i1 and 0x12492493) != 306783378)) {
        // z is true when f1 is strictly greater than f2, and it picks typography style 2 over
        // style 0 for the title.
        val z = OffsetValue.compare(f1, f2) > 0
        val density = composer.consume(OnKey.density) as ScreenDensity
        val a = GravityDefaults.expandedHeight
        val baseStyle = StateFactory.typographyStyle(composer, 0)
        val style: TextStyleHolder
        // Both branches open and close a replace group with different keys, so switching branches
        // replaces that slot region instead of misreading it.
        if (z) {
            composer.startReplaceGroup(-1659027490)
            style = StateFactory.typographyStyle(composer, 2)
            composer.end(false)
        } else {
            composer.startReplaceGroup(-1659026537)
            composer.end(false)
            style = baseStyle
        }
        // The chosen style gets the bar's title color before the expanded style is merged on top.
        val colored = TextStyleHolder.copy(style, colors.titleColor, 0L, null, null, 0L, 0, 0L, 16777214)
        val span = style.span
        var merged = mergeTextStyle(colored, expandedStyle, density, span.fontFamily)
        val b = collapsedStyle.span.fontSize
        if (!TextUnitOps.sameValue(b, ComposeSupport.textUnitOf(Float.NaN, 0L))) {
            // If the collapsed style sets a font size, a copy without it is used for the Default
            // check below. A collapsed style that differs only in size therefore counts as Default
            // and needs no scroll-derived state.
            collapsed = TextStyleHolder.copy(collapsedStyle, 0L, ComposeSupport.textUnitOf(Float.NaN, 0L), null, null, 0L, 0, 0L, 16777213)
        }
        val equals = collapsed == TextStyleHolder.Default
        val empty = ComposerDefaults.empty
        val booleanValue: Boolean
        if (!equals) {
            composer.startReplaceGroup(-1659009141)
            // A changed scrollState bit forces a new derived state, so the derived value always
            // observes the current scroll state.
            val i2 = if ((i1 and 0x1c00000) == 8388608) 1 else 0
            var o = composer.rememberedValue()
            if (i2 != 0 || o === empty) {
                o = StateFactory.derived(ComposeLambda(21, scrollState))
                composer.updateRememberedValue(o)
            }
            // Reading the derived value during composition subscribes this group, so a change in
            // it triggers recomposition.
            booleanValue = (o as ElasticAnimState).value as Boolean
            composer.end(false)
        } else {
            composer.startReplaceGroup(110325418)
            composer.end(false)
            booleanValue = false
        }
        if (booleanValue) {
            // The collapsed style is merged with its font size intact, so its size still rescales
            // the line height through mergeTextStyle.
            merged = mergeTextStyle(merged, collapsedStyle, density, span.fontFamily)
        }
        val root = ModifierRoot.instance
        val modifier = ModifierOps.insetsPadding(root, insets)
        // The measure policy is rebuilt when f1, f2, scrollState, z, the collapsed size, base
        // style, density, merged style or the derived flag changes; otherwise the remembered
        // policy is reused.
        val z1 = ((i1 and 0x380000) == 1048576) or ((i1 and 0x70000) == 131072) or ((i1 and 0x1c00000) == 8388608) or
                composer.changedBool(z) or composer.changedLong(b) or composer.changed(baseStyle) or composer.changed(density) or
                composer.changed(merged) or composer.changedBool(booleanValue)
        var o = composer.rememberedValue()
        val finalStyle: TextStyleHolder
        if (!z1 && o !== empty) {
            finalStyle = merged
        } else {
            finalStyle = merged
            val l = TabMeasurePolicy(f1, f2, scrollState, z, b, baseStyle, density, booleanValue, finalStyle)
            composer.updateRememberedValue(l)
            o = l
        }
        val policy = o as MeasureRule
        // Node emission order: capture the key hash and locals, materialize the modifier, start
        // the node, create it when inserting or reuse it otherwise, then set policy, locals, key
        // hash and modifier before any children.
        val hashCode = java.lang.Long.hashCode(composer.compoundKeyHash)
        val locals = composer.currentLocalMap()
        val materialized = ColorFormat.materialize(composer, modifier)
        composer.startNode()
        val z3 = composer.inserting
        val factory = NodeKey.constructorFactory
        if (z3) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val setPolicy = LayoutConstants.setMeasurePolicy
        ComposeSupport.setProperty(composer, setPolicy, policy)
        val setLocals = LayoutConstants.setLocals
        ComposeSupport.setProperty(composer, setLocals, locals)
        val integer: Int = hashCode
        val setKeyHash = LayoutConstants.setKeyHash
        ComposeSupport.setProperty(composer, setKeyHash, integer)
        ComposeSupport.finishKeyHash(composer)
        val setModifier = LayoutConstants.setModifier
        ComposeSupport.setProperty(composer, setModifier, materialized)
        // Navigation slot
        val topStart = LayoutConstants.topStart
        // Navigation slot: a top-start box whose content sees the navigation color as its content
        // color.
        val boxPolicy = BoxPolicies.forAlignment(topStart, false)
        val hashCode1 = java.lang.Long.hashCode(composer.compoundKeyHash)
        val locals1 = composer.currentLocalMap()
        val materialized1 = ColorFormat.materialize(composer, root)
        composer.startNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        ComposeSupport.setProperty(composer, setPolicy, boxPolicy)
        ComposeSupport.setProperty(composer, setLocals, locals1)
        NodeKeyHelper.updateKeyHash(hashCode1, composer, setKeyHash, composer)
        ComposeSupport.setProperty(composer, setModifier, materialized1)
        val contentColor = ContentLocals.contentColor
        val c1 = colors.navigationColor
        ModifierOps.provideLocal(contentColor.provides(ColorValue(c1)),
            TextReader.composableLambda(-2077503991, SlotLambda(colors, navigation, 25), composer), composer, 56)
        // end(true) closes a node group; every startNode is matched by one such end.
        composer.end(true)
        // Actions row
        val centerVertically = LayoutConstants.centerVertically
        // Actions row: horizontal arrangement from the start, centered vertically, with the action
        // color provided to its content.
        val rowPolicy = RowPolicies.forArrangement(ColorFormat.arrangementStart, centerVertically, composer, 48)
        val hashCode2 = java.lang.Long.hashCode(composer.compoundKeyHash)
        val locals2 = composer.currentLocalMap()
        val materialized2 = ColorFormat.materialize(composer, root)
        composer.startNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        ComposeSupport.setProperty(composer, setPolicy, rowPolicy)
        ComposeSupport.setProperty(composer, setLocals, locals2)
        NodeKeyHelper.updateKeyHash(hashCode2, composer, setKeyHash, composer)
        ComposeSupport.setProperty(composer, setModifier, materialized2)
        val d = colors.actionColor
        ModifierOps.provideLocal(contentColor.provides(ColorValue(d)),
            TextReader.composableLambda(860026347, SlotLambda(colors, actions, 26), composer), composer, 56)
        composer.end(true)
        // Title
        var o3 = composer.rememberedValue()
        if (o3 === empty) {
            o3 = SemanticsLambda(23)
            composer.updateRememberedValue(o3)
        }
        val semantic = SemanticsOps.semantics(root, false, o3 as Func1)
        val boxPolicy2 = BoxPolicies.forAlignment(topStart, false)
        val hashCode3 = java.lang.Long.hashCode(composer.compoundKeyHash)
        val locals3 = composer.currentLocalMap()
        val materialized3 = ColorFormat.materialize(composer, semantic)
        composer.startNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        ComposeSupport.setProperty(composer, setPolicy, boxPolicy2)
        ComposeSupport.setProperty(composer, setLocals, locals3)
        NodeKeyHelper.updateKeyHash(hashCode3, composer, setKeyHash, composer)
        ComposeSupport.setProperty(composer, setModifier, materialized3)
        val b1 = finalStyle.color()
        // When the final style's color equals 16L, the bar's title color is used. The flags pass
        // the title's change bits, shifted, into the text call.
        Layouts.basicText(if (b1 == 16L) colors.titleColor else b1, finalStyle, false, title, composer,
            (i1 shl 9) and 0x1c00 or 0x180, 0)
        composer.end(true)
        // Closes the outer node opened for the measure policy, after all three children.
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    // A non-null scope means this group can be restarted alone; the lambda re-invokes the function
    // with the same arguments and i.
    val restartScope = composer.endRestartGroup()
    if (restartScope != null) {
        restartScope.updateBlock = ComposeLambda2(title, navigation, actions, colors, insets, f1, f2, scrollState,
            expandedStyle, collapsedStyle, i)
    }
}

/**
 * Creates a platform bitmap of width i and height i1, with the pixel config derived from i2 and a
 * platform ColorSpace, and wraps it.
 */
fun createBitmap(i: Int, i1: Int, i2: Int): BitmapImage {
    val e = ColorDefaults.srgb
    ColorFormat.bitmapConfig(i2)
    val config1 = ColorFormat.bitmapConfig(i2)
    var space: ColorSpace? = null
    run l1@{
        if (Objects2.areEqual(e, e)) {
            space = ColorSpace.get(ColorSpace.Named.SRGB)
        } else if (Objects2.areEqual(e, ColorDefaults.aces)) {
            space = ColorSpace.get(ColorSpace.Named.ACES)
        } else if (Objects2.areEqual(e, ColorDefaults.acescg)) {
            space = ColorSpace.get(ColorSpace.Named.ACESCG)
        } else if (Objects2.areEqual(e, ColorDefaults.adobeRgb)) {
            space = ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
        } else if (Objects2.areEqual(e, ColorDefaults.bt2020)) {
            space = ColorSpace.get(ColorSpace.Named.BT2020)
        } else if (Objects2.areEqual(e, ColorDefaults.bt709)) {
            space = ColorSpace.get(ColorSpace.Named.BT709)
        } else if (Objects2.areEqual(e, ColorDefaults.cieLab)) {
            space = ColorSpace.get(ColorSpace.Named.CIE_LAB)
        } else if (Objects2.areEqual(e, ColorDefaults.cieXyz)) {
            space = ColorSpace.get(ColorSpace.Named.CIE_XYZ)
        } else if (Objects2.areEqual(e, ColorDefaults.dciP3)) {
            space = ColorSpace.get(ColorSpace.Named.DCI_P3)
        } else if (Objects2.areEqual(e, ColorDefaults.displayP3)) {
            space = ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
        } else if (Objects2.areEqual(e, ColorDefaults.extendedSrgb)) {
            space = ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
        } else if (Objects2.areEqual(e, ColorDefaults.linearExtendedSrgb)) {
            space = ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
        } else if (Objects2.areEqual(e, ColorDefaults.linearSrgb)) {
            space = ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
        } else if (Objects2.areEqual(e, ColorDefaults.ntsc1953)) {
            space = ColorSpace.get(ColorSpace.Named.NTSC_1953)
        } else if (Objects2.areEqual(e, ColorDefaults.proPhotoRgb)) {
            space = ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
        } else if (Objects2.areEqual(e, ColorDefaults.smpteC)) {
            space = ColorSpace.get(ColorSpace.Named.SMPTE_C)
        } else {
            val i3 = Build.VERSION.SDK_INT
            var parameters: ColorSpace.Rgb.TransferParameters? = null
            if (i3 >= 34) {
                space = if (Objects2.areEqual(e, ColorDefaults.bt2020Hlg)) {
                    ColorSpace.get(ColorSpace.Named.BT2020_HLG)
                } else if (Objects2.areEqual(e, ColorDefaults.bt2020Pq)) {
                    ColorSpace.get(ColorSpace.Named.BT2020_PQ)
                } else {
                    null
                }
                if (space != null) {
                    return@l1
                }
            }
            if (i3 >= 36) {
                space = ColorSpaceConverter.toPlatform(e)
            }
            if (i3 < 36 || space == null) {
                if (e != null) {
                    val name = e.name
                    val whitePoint = e.whitePoint.toXyz()
                    val transfer = e.transfer
                    if (transfer != null) {
                        val pa = transfer.paramA
                        val pb = transfer.paramB
                        val pc = transfer.paramC
                        val pd = transfer.paramD
                        val pe = transfer.paramE
                        val pf = transfer.paramF
                        val gamma = transfer.gamma
                        parameters = ColorSpace.Rgb.TransferParameters(pa, pb, pc, pd, pe, pf, gamma)
                    }
                    val transform = e.transform
                    val rgb: ColorSpace.Rgb
                    if (parameters != null) {
                        val primaries = e.primaries
                        rgb = ColorSpace.Rgb(name, primaries, whitePoint, parameters)
                        if (!java.lang.Float.isNaN(transform[0]) && !Arrays.equals(rgb.transform, transform)) {
                            space = ColorSpace.Rgb(name, transform, parameters)
                        } else {
                            space = rgb
                        }
                    } else {
                        val primaries = e.primaries
                        val oetf = e.oetf
                        val oetfOperator = TransferOperator(0, oetf)
                        val eotf = e.eotf
                        val eotfOperator = TransferOperator(1, eotf)
                        val min = e.min
                        val max = e.max
                        rgb = ColorSpace.Rgb(name, primaries, whitePoint, oetfOperator, eotfOperator, min, max)
                        space = rgb
                    }
                } else {
                    space = ColorSpace.get(ColorSpace.Named.SRGB)
                }
            }
        }
    }
    // The bitmap is created without display metrics and with hasAlpha true; space must be non-null
    // at this point or `!!` throws.
    val bitmap = Bitmap.createBitmap(null, i, i1, config1, true, space!!)
    return BitmapImage(bitmap)
}

/**
 * Builds an integer rectangle from a packed origin l and a packed size l1. Example: origin (10,
 * 20) and size (30, 40) give (10, 20, 40, 60).
 */
fun createIntRect(l: Long, l1: Long): IntRectValue {
    val i = (l shr 32).toInt()
    val i1 = (l and 0xffffffffL).toInt()
    return IntRectValue(i, i1, (l1 shr 32).toInt() + i, (l1 and 0xffffffffL).toInt() + i1)
}

/**
 * Composes a full-width panel drawn over a backdrop, with a collapse callback run as a side
 * effect, after checking its heights and font sizes. The bar content itself is passed in as a
 * composable lambda.
 */
fun renderPanelWithBackdrop(
    modifier: Modifier2, title: ComposerLambda, navigation: ComposerLambda, actions: ComposableFunction,
    scrollBehavior: ScrollBehaviorHolder?, z: Boolean, colors: BarColors, insets: InsetsSpec, f1: Float, f2: Float,
    backdrop: DragSession, expandedStyle: TextStyleHolder, collapsedStyle: TextStyleHolder, z1: Boolean,
    scope: ComposerScope, i: Int
) {
    var f1 = f1
    var f2 = f2
    var z1 = z1
    val composer = scope as ComposerCore
    composer.startRestartGroup(579387802)
    // Only some parameters are compared for changes; the others add constant bits to the mask.
    val i1 = i or 6 or (if (composer.changedInstance(actions)) 2048 else 1024) or
            (if (composer.changed(scrollBehavior)) 16384 else 8192) or (if (composer.changedBool(z)) 131072 else 65536) or
            (if (composer.changed(colors)) 1048576 else 524288) or (if (composer.changed(insets)) 8388608 else 4194304) or
            0x12000000
    val modifier1: Modifier2
    val backdrop1: DragSession
    val expanded: TextStyleHolder
    val collapsed: TextStyleHolder
    if (composer.shouldExecute(i1 and 1, (0x12492493 and i1) != 306783378)) {
        composer.startDefaults()
        val i2: Int
        // Defaults are kept when the caller's bit 1 is set and the composer still considers them
        // valid; the skip then jumps over the defaults group.
        if ((i and 1) != 0 && !composer.defaultsInvalid()) {
            composer.skipToGroupEnd()
            backdrop1 = backdrop
            expanded = expandedStyle
            collapsed = collapsedStyle
            i2 = i1 and 0x81ffffff.toInt()
            modifier1 = modifier
        } else {
            // Default path: heights come from GravityDefaults, the backdrop and the enabled flag
            // come from composition locals, and both styles fall back to Default.
            f1 = GravityDefaults.expandedHeight
            f2 = GravityDefaults.collapsedHeight
            i2 = i1 and 0x81ffffff.toInt()
            val o = composer.consume(BackdropLocals.current)
            // Without a provided backdrop the function reports an illegal state and returns before
            // drawing anything.
            if (o == null) {
                Preconditions.illegalState("\u9876\u680f\u9700\u8981\u663e\u5f0f backdrop \u6216 ProvideCouiBackdrop \u4f5c\u7528\u57df")
                return
            }
            backdrop1 = o as DragSession
            expanded = TextStyleHolder.Default
            z1 = composer.consume(BackdropSurface.localEnabled) as Boolean
            val root = ModifierRoot.instance
            collapsed = expanded
            modifier1 = root
        }
        composer.endDefaults()
        // Requires both heights to be finite, f2 > 0 and f1 > f2. The negated `<= MAX_VALUE` test
        // also rejects NaN. Example: f1 = 64 with f2 = 64 fails, while f1 = 112 with f2 = 64
        // passes.
        if (!(Math.abs(f1) <= Float.MAX_VALUE) || !(Math.abs(f2) <= Float.MAX_VALUE) || OffsetValue.compare(f2, 0.0f) <= 0 ||
            OffsetValue.compare(f1, f2) <= 0
        ) {
            Preconditions.illegalArgument("\u5c55\u5f00\u9ad8\u5ea6\u5fc5\u987b\u5927\u4e8e\u6536\u8d77\u9ad8\u5ea6\uff0c\u4e14\u9ad8\u5ea6\u5fc5\u987b\u662f\u6709\u9650\u6b63\u6570")
            return
        }
        val b = expanded.span.fontSize
        val b1 = collapsed.span.fontSize
        // A set font size must have its type bits equal to 1 shl 32 and a finite, positive value;
        // the NaN unit passes as unset.
        if (!TextUnitOps.sameValue(b, ComposeSupport.textUnitOf(Float.NaN, 0L)) && ((b and 0xff00000000L) != 4294967296L ||
                    !(Math.abs(TextUnitOps.value(b)) <= Float.MAX_VALUE) || !(TextUnitOps.value(b) > 0.0f))
        ) {
            Preconditions.illegalArgument("\u5c55\u5f00\u5b57\u53f7\u5fc5\u987b\u4e3a Unspecified \u6216\u6709\u9650\u6b63\u6570 sp")
            return
        }
        if (!TextUnitOps.sameValue(b1, ComposeSupport.textUnitOf(Float.NaN, 0L)) && ((b1 and 0xff00000000L) != 4294967296L ||
                    !(Math.abs(TextUnitOps.value(b1)) <= Float.MAX_VALUE) || !(TextUnitOps.value(b1) > 0.0f))
        ) {
            Preconditions.illegalArgument("\u6536\u8d77\u5b57\u53f7\u5fc5\u987b\u4e3a Unspecified \u6216\u6709\u9650\u6b63\u6570 sp")
            return
        }
        val density = composer.consume(OnKey.density) as ScreenDensity
        // A null scroll behavior yields a null scroll state, which the callbacks still receive.
        val scrollState = if (scrollBehavior != null) scrollBehavior.state else null
        val z3 = composer.changed(scrollState) or composer.changed(density) or composer.changedFloat(f1) or
                composer.changedFloat(f2)
        var o = composer.rememberedValue()
        val empty = ComposerDefaults.empty
        // The callback is rebuilt only when the scroll state, density or either height changes,
        // and sideEffect runs it after each successful composition.
        if (z3 || o === empty) {
            o = CollapseCallback(scrollState, density, f1, f2)
            composer.updateRememberedValue(o)
        }
        Objects2.sideEffect(o as ThunkAction, composer)
        val filled = SizeModifiers.fillMaxWidth(modifier1, 1.0f)
        // A 30px value is converted to dp for the draw call.
        val f3 = density.pxToDp(30.0f)
        val shape = ShapeDefaults.standard
        val f5: Float = 3.0f
        val containerColor = colors.containerColor
        val z4 = composer.changed(density) or composer.changedFloat(f1) or composer.changedFloat(f2) or
                composer.changed(scrollState)
        var o1 = composer.rememberedValue()
        if (z4 || o1 === empty) {
            // A second callback, with the same inputs in a different order, is remembered
            // separately and handed to the surface draw.
            o1 = CollapseCallback(density, f1, f2, scrollState)
            composer.updateRememberedValue(o1)
        }
        BackdropSurface.draw(filled, backdrop1, 0.0f, f3, 8.0f, 0.0f, f5, containerColor, z, o1 as ThunkAction, z1,
            TextReader.composableLambda(1949520783,
                PanelContent(z, title, navigation, actions, colors, insets, f1, f2, scrollState, expanded, collapsed),
                composer),
            composer, (i2 shl 9) and 0xe000000 or 0x180040, 48, 36)
    } else {
        // On skip the incoming arguments are kept unchanged, so the restart lambda replays exactly
        // what the caller passed.
        composer.skipToGroupEnd()
        modifier1 = modifier
        backdrop1 = backdrop
        expanded = expandedStyle
        collapsed = collapsedStyle
    }
    val restartScope = composer.endRestartGroup()
    if (restartScope != null) {
        restartScope.updateBlock = PanelLambda(modifier1, title, navigation, actions, scrollBehavior, z, colors, insets,
            f1, f2, backdrop1, expanded, collapsed, z1, i)
    }
}

/**
 * Hosts content built from spec, modifier and state, passing the action through rememberUpdated so
 * the content always calls the latest action without being recreated.
 */
fun renderContainer(action: ThunkAction, modifier: Modifier2, spec: ContentSpec, state: ContentState, scope: ComposerScope, i: Int) {
    val composer = scope as ComposerCore
    composer.startRestartGroup(1055276397)
    val i1 = (if (composer.changedInstance(action)) 4 else 2) or i or (if (composer.changed(modifier)) 32 else 16) or
            (if (composer.changed(spec)) 256 else 128) or (if (composer.changed(state)) 2048 else 1024)
    // The body is skipped when the masked change bits show no changed parameters.
    if (composer.shouldExecute(i1 and 1, (i1 and 0x493) != 1170)) {
        val current = StateFactory.rememberUpdated(action, composer)
        ComposeUtils.hostContent(
            TextReader.composableLambda(-933153643, ComposeLambda2Wrapper(spec, modifier, state, current, 0), composer),
            composer, 6)
    } else {
        composer.skipToGroupEnd()
    }
    val restartScope = composer.endRestartGroup()
    if (restartScope != null) {
        restartScope.updateBlock = ContainerLambda(action, modifier, spec, state, i)
    }
}

/**
 * Composes a segmented selector: it checks the list and index, remembers selection, pointer and
 * animation state, measures each label width, starts the effects and lays the segments out in a
 * 40dp-high box.
 */
fun renderSegmentedList(
    modifier: Modifier2, list: List<*>, i: Int, onSelect: Func1, z: Boolean, z1: Boolean,
    z3: Boolean, textStyle: TextStyleHolder, l: Long, l1: Long, segmentStyle: SegmentStyle?, l2: Long,
    scope: ComposerScope, i1: Int
) {
    var z1 = z1
    var l = l
    var l1 = l1
    var l2 = l2
    val composer = scope as ComposerCore
    composer.startRestartGroup(1274685964)
    var i2: Int
    // Change bits are probed only for parameters whose bits the caller left at zero; bits the
    // caller supplied are kept as given.
    if ((i1 and 6) == 0) {
        i2 = (if (composer.changed(modifier)) 4 else 2) or i1
    } else {
        i2 = i1
    }
    if ((i1 and 0x30) == 0) {
        // Bit 0x40 of the caller's flags switches the list check from equality to instance
        // comparison.
        i2 = i2 or (if (if ((i1 and 0x40) == 0) composer.changed(list) else composer.changedInstance(list)) 32 else 16)
    }
    if ((i1 and 0x180) == 0) {
        i2 = i2 or (if (composer.changedInt(i)) 256 else 128)
    }
    val i3 = (if ((i1 and 0xc00) == 0) i2 or (if (composer.changedInstance(onSelect)) 2048 else 1024) else i2) or 0x6000
    var i4 = (if ((i1 and 0x30000) == 0) i3 or (if (composer.changedBool(z)) 131072 else 65536) else i3) or 0xd80000
    if ((0x6000000 and i1) == 0) {
        i4 = i4 or (if (composer.changedBool(z3)) 67108864 else 33554432)
    }
    if ((i1 and 0x30000000) == 0) {
        i4 = i4 or 0x10000000
    }
    val segmentStyle1: SegmentStyle?
    val z4: Boolean
    val l3: Long
    val style: TextStyleHolder
    if (composer.shouldExecute(i4 and 1, (i4 and 0x12492493) != 306783378)) {
        composer.startDefaults()
        val empty = ComposerDefaults.empty
        val i5: Int
        val resolvedSegmentStyle: SegmentStyle?
        if ((i1 and 1) != 0 && !composer.defaultsInvalid()) {
            composer.skipToGroupEnd()
            style = textStyle
            resolvedSegmentStyle = segmentStyle
            i5 = i4 and 0x8fffffff.toInt()
        } else {
            val configuration = composer.consume(LocalConfiguration) as Configuration
            val density = composer.consume(OnKey.density) as ScreenDensity
            val z5 = composer.changed(configuration) or composer.changed(density)
            var o = composer.rememberedValue()
            if (z5 || o === empty) {
                // The default style uses a weight-500 medium sans-serif typeface at a scaled 14sp,
                // with a line-height factor of 1.2245 on SDK 35 and later and 1.1 before. It is
                // rebuilt only when configuration or density changes.
                val typeface = Typeface.create(Typeface.create("sans-serif-medium", 0), 500, false)
                o = TextStyleHolder.copy(
                    TypefaceStyles.styleFor(typeface, 500,
                        TypefaceStyles.scaledSize(TextReader.roundToInt(density.spToPx(ComposeSupport.spOf(14))), configuration),
                        if (Build.VERSION.SDK_INT >= 35) 1.2245f else 1.1f, false, density),
                    0L, 0L, null, null, ComposeSupport.spOf(0), 0, 0L, 16777087)
                composer.updateRememberedValue(o)
            }
            style = o as TextStyleHolder
            i5 = i4 and 0x8fffffff.toInt()
            // Two default colors are chosen by z and stored in the high half of a Long.
            l = (if (z) 536870911 else 251658240).toLong() shl 32
            l1 = (if (z) 872415231L else 3003121663L) shl 32
            composer.startReplaceGroup(-1930636751)
            composer.end(false)
            UiKit.prepareTheme(z, composer, i5 shr 15 and 0xe or 0x30)
            l2 = 0L
            resolvedSegmentStyle = null
            z1 = true
        }
        composer.endDefaults()
        // An empty list or an index outside [0, size) is rejected before any state is created.
        // Example: a 3-item list accepts 0..2 and rejects 3 or -1.
        if (list.isEmpty() || !(i >= 0 && i < list.size)) {
            Preconditions.illegalArgument("\u5206\u6bb5\u6807\u7b7e\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u9009\u4e2d\u4e0b\u6807\u5fc5\u987b\u5728\u8303\u56f4\u5185")
            return
        }
        val density = composer.consume(OnKey.density) as ScreenDensity
        // The RTL flag later keys the frame record and goes into the content lambda.
        val z5 = composer.consume(OnKey.layoutDirection) == LayoutDir.Rtl
        val currentIndex = StateFactory.rememberUpdated(i, composer)
        val currentCallback = StateFactory.rememberUpdated(onSelect, composer)
        val interactionService = composer.consume(OnKey.interactionService) as InteractionService
        val i6 = i5 and 0x70
        // The selection state is recreated only when the list's change bit is set; index changes
        // go through the sync effect instead.
        val i7 = if (i6 != 32 && ((i5 and 0x40) == 0 || !composer.changed(list))) 0 else 1
        var o = composer.rememberedValue()
        if (i7 != 0 || o === empty) {
            o = SelectedIndexState(i)
            composer.updateRememberedValue(o)
        }
        val selection = o as SelectedIndexState
        var o1 = composer.rememberedValue()
        if (o1 === empty) {
            o1 = StateFactory.mutableOf(null)
            composer.updateRememberedValue(o1)
        }
        val slotState = o1 as MutableValue
        var o3 = composer.rememberedValue()
        if (o3 === empty) {
            o3 = StateFactory.mutableOf(null)
            composer.updateRememberedValue(o3)
        }
        val slotState2 = o3 as MutableValue
        var o4 = composer.rememberedValue()
        if (o4 === empty) {
            o4 = PointerTracker()
            composer.updateRememberedValue(o4)
        }
        val pointerTracker = o4 as PointerTracker
        val pressAnimation = AnimationFactory.rememberPress(z1, composer, i5 shr 18 and 0xe)
        val anim1 = AnimationFactory.rememberAnimatable(composer)
        val anim2 = AnimationFactory.rememberAnimatable(composer)
        // Each index gets its own animatable inside a movable group keyed by that index, so an
        // index keeps its animation across recompositions.
        composer.startReplaceGroup(907583609)
        val indices = UiKit.indices(list)
        val itemAnimations = ArrayList<AnimatedValue>(CollectionSizes.sizeOrDefault(indices, 10))
        val iterator = indices.iterator()
        while (true) {
            val cursor = iterator as IndexIterator
            if (!cursor.hasMore) {
                break
            }
            composer.startMovableGroup(997973110, cursor.nextInt())
            val anim = AnimationFactory.rememberAnimatable(composer)
            composer.end(false)
            itemAnimations.add(anim)
        }
        composer.end(false)
        composer.startReplaceGroup(-1929561086)
        composer.end(false)
        val g = composer.changedBool(false)
        var o5 = composer.rememberedValue()
        if (g || o5 === empty) {
            composer.updateRememberedValue(null)
            o5 = null
        }
        val shader = o5 as RoundRectEdgeShader?
        var o6 = composer.rememberedValue()
        if (o6 === empty) {
            // Paint flag 1 is the anti-alias flag. The paint is created once and reused for every
            // frame.
            o6 = Paint(1)
            composer.updateRememberedValue(o6)
        }
        val paint = o6 as Paint
        var o7 = composer.rememberedValue()
        if (o7 === empty) {
            o7 = CornerShape(999.0f, 2.0f)
            composer.updateRememberedValue(o7)
        }
        val cornerShape = o7 as CornerShape
        val z6 = composer.changed(density) or composer.changedBool(z5)
        var o8 = composer.rememberedValue()
        // The frame record holding the cached size and path is rebuilt when density or layout
        // direction changes.
        if (z6 || o8 === empty) {
            val record = FrameRecord()
            o8 = record
            record.cachedSize = 9205357640488583168L
            record.path = PathFactory.newPath()
            composer.updateRememberedValue(o8)
        }
        val frameRecord = o8 as FrameRecord
        composer.startReplaceGroup(-1929159663)
        composer.end(false)
        val z7 = (((0x70000 and i5) xor 0x30000) > 131072 && composer.changedBool(z) || (i5 and 0x30000) == 131072) or
                composer.changedLong(l2)
        var o9 = composer.rememberedValue()
        // The surface effect's colors, blend modes and strengths depend on z and l2, and the
        // effect is rebuilt only when those change.
        if (z7 || o9 === empty) {
            val l4 = (if (z) 2139062143 else 2134061875).toLong() shl 32
            val mode = if (z) BlendMode.OVERLAY else BlendMode.COLOR_DODGE
            val l5 = (if (z) 2569414182L else 2582638575L) shl 32
            val mode1 = BlendMode.LUMINOSITY
            val f = if (z) 0.8f else 0.6f
            val f1 = if (z) 0.05f else 0.15f
            val f2 = if (z) 1.0f else 1.15f
            val mode2 = if ((0x1f00 and 0x20) != 0) BlendMode.LUMINOSITY else mode1
            val l6 = if ((0x400 and 0x1f00) != 0) -4294967296L else 0L
            val f3 = if ((0x1f00 and 0x1000) != 0) 2.5f else 0.0f
            val f5 = if ((0x1f00 and 0x2000) != 0) 1.0f else f2
            val f6 = if ((0x37ff and 8) != 0) f else 0.0f
            val f7 = if ((0x37ff and 0x10) != 0) f1 else 0.0f
            val i8 = if ((0x37ff and 0x100) != 0) 2 else 0
            val l7 = if ((0x37ff and 0x800) != 0) 0L else l2
            o9 = SurfaceEffect(l4, mode, l5, f6, f7, mode2, 25.0f, 1, i8, 0, l6, l7, f3, f5)
            composer.updateRememberedValue(o9)
        }
        val surfaceEffect = o9 as SurfaceEffect
        composer.startReplaceGroup(907605635)
        // A style color equal to 16L falls back to the theme text color for z.
        var b = style.color()
        if (b == 16L) {
            b = UiKit.themeColors(z, composer, i5 shr 15 and 0xe or 0x30).textColor
        }
        composer.end(false)
        var o10 = composer.rememberedValue()
        if (o10 === empty) {
            o10 = ShadowSpec(0.0f, 0L, 0.0f, 0.0f, 0.0f, 0L, Rect2.zero, 0.0f, false, 3840)
            composer.updateRememberedValue(o10)
        }
        val shadowSpec = o10 as ShadowSpec
        composer.startReplaceGroup(907623164)
        composer.end(false)
        val measurer = rememberTextMeasurer(composer)
        val fontResolver = composer.consume(OnKey.fontResolver) as FontResolver
        val span = style.span
        val f = span.fontFamily
        val c1 = span.fontWeight
        val weight = c1 ?: WeightOption.normal
        val d = span.fontStyle
        val i8 = if (d != null) d.value else 0
        val e = span.fontSynthesis
        val i9 = if (e != null) e.value else 65535
        // The font is resolved here so that a change in the resolved font invalidates the cached
        // widths below.
        val resolvedFont = (fontResolver as FontResolverImpl).resolve(f, weight, i8, i9).resolved
        val z8 = i6 == 32 || (i5 and 0x40) != 0 && composer.changed(list)
        val z9 = composer.changed(style) or z8 or composer.changed(density) or composer.changed(measurer) or
                composer.changed(resolvedFont)
        var o11 = composer.rememberedValue()
        // Each width is max(52dp, text width + 2 * 12dp). Example at density 2: text 60px gives
        // max(104, 48 + 60) = 108px. Widths are re-measured when the style, list, density,
        // measurer or font changes.
        if (z9 || o11 === empty) {
            val widthList = ArrayList<Float>(CollectionSizes.sizeOrDefault(list, 10))
            o11 = widthList
            for (s1 in list as List<String>) {
                val minWidth = density.dpToPx(52.0f)
                // The measured size is packed, and its high half holds the width.
                val f1 = (TextMeasurerState.measure(measurer, s1, style, 1, 0L, 2028).size shr 32).toInt().toFloat()
                widthList.add(Math.max(minWidth, density.dpToPx(12.0f) * 2.0f + f1))
            }
            composer.updateRememberedValue(o11)
        }
        val widths = o11 as List<*>
        val integer: Int = i
        val b1 = selection.isMoving()
        // The index-sync effect is rebuilt when the selection object or the index bits change.
        val z10 = composer.changedInstance(selection) or ((i5 and 0x380) == 256)
        var o12 = composer.rememberedValue()
        if (z10 || o12 === empty) {
            o12 = IndexSyncEffect(selection, i, null, 11)
            composer.updateRememberedValue(o12)
        }
        // The launched effect restarts when the index or the moving flag changes, and cancels the
        // previous run.
        Objects2.launchedEffect(integer, b1, o12 as SuspendBlock, composer)
        val b2: Boolean = z1
        val z11 = ((0x380000 and i5) == 1048576) or composer.changedInstance(selection) or composer.changed(currentIndex) or
                ((0xe000000 and i5) == 67108864) or composer.changedInstance(anim2) or composer.changedInstance(pressAnimation) or
                composer.changedInstance(anim1) or composer.changedInstance(itemAnimations) or composer.changedInstance(pointerTracker)
        var o13 = composer.rememberedValue()
        val animations: ArrayList<AnimatedValue>
        val selection1: SelectedIndexState
        if (!z11 && o13 !== empty) {
            animations = itemAnimations
            selection1 = selection
            z4 = z1
        } else {
            z4 = z1
            selection1 = selection
            animations = itemAnimations
            // The animation effect captures every animatable, the press animation and the pointer
            // tracker, and is rebuilt when any of them or the related flags change.
            o13 = SegmentAnimationEffect(z4, selection1, currentIndex, z3, anim2, pressAnimation, anim1, animations,
                pointerTracker, null)
            composer.updateRememberedValue(o13)
        }
        // This effect is keyed only on z1, so changes to the other inputs restart it only through
        // a new remembered block.
        Objects2.launchedEffectKeyed(composer, o13 as SuspendBlock, b2)
        val h = composer.changedInstance(pointerTracker)
        var o14 = composer.rememberedValue()
        if (h || o14 === empty) {
            o14 = DisposeLambda(19, pointerTracker)
            composer.updateRememberedValue(o14)
        }
        // The dispose lambda is tied to the pointer tracker, so replacing the tracker disposes the
        // old one.
        Objects2.disposableEffect(pointerTracker, o14 as Func1, composer)
        segmentStyle1 = resolvedSegmentStyle
        l3 = l1
        // The modifier is constrained to 40dp height, and all remembered state is passed into the
        // content lambda.
        Layouts.constrainedBox(SizeModifiers.height(modifier, 40.0f), null,
            TextReader.composableLambda(1416300278,
                SegmentedContent(density, widths, z5, selection1, pointerTracker, segmentStyle1, surfaceEffect, shadowSpec,
                    null, false, pressAnimation, anim1, anim2, frameRecord, shader, paint, z, l3, null,
                    ModifierRoot.instance, cornerShape, l, slotState, list, z4, z3, currentIndex, animations,
                    currentCallback, interactionService, slotState2, i, b, style),
                composer),
            composer, 3072, 6)
    } else {
        // On skip the resolved values fall back to the caller's arguments for the restart lambda.
        composer.skipToGroupEnd()
        z4 = z1
        style = textStyle
        l3 = l1
        segmentStyle1 = segmentStyle
    }
    val restartScope = composer.endRestartGroup()
    if (restartScope != null) {
        restartScope.updateBlock = SegmentedListLambda(modifier, list, i, onSelect, z, z4, z3, style, l, l3,
            segmentStyle1, l2, i1)
    }
}

/**
 * Packs f into the high 32 bits and f1 into the low 32 bits, as raw IEEE bits. Example: (1f, 2f)
 * gives 0x3F800000_40000000.
 */
fun packFloats(f: Float, f1: Float): Long {
    val l = java.lang.Float.floatToRawIntBits(f).toLong()
    return (java.lang.Float.floatToRawIntBits(f1).toLong() and 0xffffffffL) or (l shl 32)
}

/**
 * For i == 1 it returns ceil(f + f2 - f1), and Int.MAX_VALUE passes through. Otherwise f1 is added
 * max(i - 2, 0) times and f2 is weighted by min(i - 1, 1). Example: f = 10, f1 = 20, f2 = 5, i = 4
 * gives ceil(10 + 40 + 5) = 55.
 */
fun computeStepPosition(f: Float, f1: Float, f2: Float, i: Int): Int {
    val i1 = 1
    if (i != 1) {
        if (i != Int.MAX_VALUE) {
            val i2 = i - 2
            val i3 = i - 1
            return StateFactory.ceilToInt(f2 * (if (i3 <= 1) i3 else i1) + (f1 * (if (i2 < 0) 0 else i2) + f))
        }
        return Int.MAX_VALUE
    }
    return StateFactory.ceilToInt(f + f2 - f1)
}

/**
 * Searches from index i after resetting the matcher and returns null when no match is found. The
 * returned match keeps using the same matcher.
 */
fun createMatchResult(matcher: Matcher, i: Int, sequence: CharSequence): RegexMatch? {
    if (!matcher.find(i)) {
        return null
    }
    return RegexMatch(matcher, sequence)
}

/**
 * Walks the child chain from the root's first child, but only when that child's aggregated kinds
 * include i. A node with bit 2 ends the search with null, and that test runs before the match
 * test.
 */
fun findNodeWithFlag(listener: FrameTimeListener, i: Int): NodeLink? {
    var node = (listener as NodeLink).root.child
    if (node != null && (node.childKinds and i) != 0) {
        while (node != null) {
            val f = node.kinds
            if ((f and 2) != 0) {
                return null
            }
            if ((f and i) != 0) {
                return node
            }
            node = node.child
        }
        return null
    }
    return null
}

/**
 * Renders os[i] through os[i + i1 - 1] as "[a, b]". An element that is the collection itself
 * prints as "(this Collection)", which stops the output from recursing into itself.
 */
fun arrayToString(os: Array<Any?>, i: Int, i1: Int, self: BaseCollection): String {
    val builder = StringBuilder(i1 * 3 + 2)
    builder.append("[")
    for (i2 in 0 until i1) {
        if (i2 > 0) {
            builder.append(", ")
        }
        val o = os[i + i2]
        if (o === self) {
            builder.append("(this Collection)")
        } else {
            builder.append(o)
        }
    }
    return builder.append("]").toString()
}

/**
 * Appends o using the transform when one is given. Otherwise null and CharSequence values are
 * appended directly, a Char as a single char, and anything else through toString().
 */
@Throws(IOException::class)
fun appendValue(builder: StringBuilder, o: Any?, transform: Func1?) {
    if (transform != null) {
        (builder as Appendable).append(transform.call(o) as CharSequence?)
        return
    }
    if (o == null || o is CharSequence) {
        (builder as Appendable).append(o as CharSequence?)
        return
    }
    if (o is Char) {
        (builder as Appendable).append(o)
        return
    }
    (builder as Appendable).append(o.toString())
}

/**
 * True when the item is expanded and only the primary flag is set.
 */
fun isStartHandleSolo(pageItem: PageItem): Boolean {
    return !pageItem.isCollapsed() && !pageItem.secondary && pageItem.primary
}

/**
 * True when only the primary flag is set, whether or not the item is collapsed.
 */
fun isStartHandleVisible(pageItem: PageItem): Boolean {
    return !pageItem.secondary && pageItem.primary
}

/**
 * True when the item is expanded and only the secondary flag is set.
 */
fun isEndHandleSolo(pageItem: PageItem): Boolean {
    return !pageItem.isCollapsed() && pageItem.secondary && !pageItem.primary
}

/**
 * True when only the secondary flag is set, whether or not the item is collapsed.
 */
fun isEndHandleVisible(pageItem: PageItem): Boolean {
    return pageItem.secondary && !pageItem.primary
}

/**
 * Uses the first non-null bundle, falling back to the second, and copies its entries into a
 * read-only map held by a new ChannelState. With both bundles null, the state holds the empty map.
 */
fun mergeBundles(bundle: Bundle?, bundle1: Bundle?): ChannelState {
    var b = bundle
    if (b == null) {
        b = bundle1
    }
    if (b == null) {
        val state = ChannelState()
        LinkedHashMap<Any, Any>()
        state.values = KeyValue(EmptyMapObject.instance)
        return state
    }
    val classLoader = ChannelState::class.java.classLoader!!
    // The class loader is set before values are read, so parcelable values can be resolved against
    // this code's classes.
    b.classLoader = classLoader
    val size = b.size()
    var builder = FrozenMapBuilder(size)
    for (s in b.keySet()) {
        builder.put(s, b.get(s))
    }
    // After the copy the builder is made read-only; an empty result is replaced by the shared
    // EMPTY instance.
    builder.checkMutable()
    builder.readOnly = true
    if (builder.length <= 0) {
        builder = FrozenMapBuilder.EMPTY
    }
    val state = ChannelState()
    LinkedHashMap<Any, Any>()
    state.values = KeyValue(builder)
    return state
}

/**
 * Creates an instance through a public no-argument constructor. A missing constructor or a failed
 * instantiation is reported through instantiationFailed with null returned, and a non-public
 * constructor throws RuntimeException.
 */
fun newInstanceOf(c: Class<*>): StoredModel? {
    val declaredConstructor: Constructor<*>
    try {
        declaredConstructor = c.getDeclaredConstructor()
    } catch (e: NoSuchMethodException) {
        Preconditions.instantiationFailed("Cannot create an instance of ", c, e)
        return null
    }
    if (!Modifier.isPublic(declaredConstructor.modifiers)) {
        throw RuntimeException("Cannot create an instance of $c")
    }
    try {
        val o = declaredConstructor.newInstance()
        return o as StoredModel
    } catch (e: InstantiationException) {
        Preconditions.instantiationFailed("Cannot create an instance of ", c, e)
        return null
    } catch (e: IllegalAccessException) {
        Preconditions.instantiationFailed("Cannot create an instance of ", c, e)
        return null
    }
}

/**
 * Draws a glow background in rect: a top band filled with a radial brush or a solid color, then a
 * fill of l1 clipped by the cached rounded path, with an optional edge shader on top.
 */
fun drawGlowBackground(
    scope: PainterScope, rect: Rect2, f: Float, cornerShape: CornerShape, record: FrameRecord, shader: RoundRectEdgeShader?,
    paint: Paint, z: Boolean, l1: Long
) {
    val c = rect.right
    val d = rect.bottom
    val b = rect.top
    val a = rect.left
    // An empty or inverted width or height draws nothing.
    if (c - a <= 0.0f) {
        return
    }
    val f1 = d - b
    if (f1 <= 0.0f) {
        return
    }
    val size = rect.size()
    // Rebuild the cached clip path and radial brush when the size changes
    if (!CacheKey.sameSize(record.cachedSize, size)) {
        record.cachedSize = size
        val path = PathFactory.newPath()
        StateFactory.addOutline(path, cornerShape.createOutline(size, scope.getLayoutDirection(), scope))
        record.path = path
        val list = UiKit.listOf(arrayOf(ColorValue(936748722493063168L), ColorValue(216172782113783808L)))
        // The brush is centered on the size's midpoint with radius width / 2, at least 1. Example:
        // size 200x40 gives center (100, 20) and radius 100.
        val i = (size shr 32).toInt()
        val f2 = java.lang.Float.intBitsToFloat(i) / 2.0f
        val f3 = java.lang.Float.intBitsToFloat((size and 0xffffffffL).toInt()) / 2.0f
        val l2 = java.lang.Float.floatToRawIntBits(f2).toLong()
        val l3 = (java.lang.Float.floatToRawIntBits(f3).toLong() and 0xffffffffL) or (l2 shl 32)
        val f5 = java.lang.Float.intBitsToFloat(i) / 2.0f
        val f6 = if (f5 < 1.0f) 1.0f else f5
        record.brush = RadialBrush(list, l3, f6)
    }
    (scope.drawContext().transform as TransformHelper).translate(a, b)
    // The translation to the rect's origin is undone in the outer finally, even if drawing throws.
    try {
        val path1 = record.path
        val context1 = scope.drawContext()
        val savedSize1 = context1.size()
        // Each pass saves the canvas and restores both canvas and size in its own finally, so the
        // clip never leaks into the next pass.
        context1.canvas().save()
        val f2: Float
        try {
            (context1.transform as TransformHelper).clipPath(path1, 0)
            f2 = c - a
            // The band starts 2dp down and its height is f minus top minus 2dp, clamped at 0.
            // Example: f = 30, top = 0, 2dp = 4px gives height 26.
            val f3 = f - b - scope.dpToPx(2.0f)
            val f5 = if (f3 < 0.0f) 0.0f else f3
            val l2 = java.lang.Float.floatToRawIntBits(f2).toLong()
            val floatToRawIntBits = java.lang.Float.floatToRawIntBits(f5)
            val l3 = (floatToRawIntBits.toLong() and 0xffffffffL) or (l2 shl 32)
            // When z is false the cached brush is used and must exist; when z is true a solid
            // color is drawn instead. Both use corner radius height / 2.
            if (!z) {
                val brush = record.brush ?: throw IllegalStateException("Required value was null.")
                val inset = scope.dpToPx(2.0f)
                val l4 = (java.lang.Float.floatToRawIntBits(0.0f).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(inset).toLong() and 0xffffffffL)
                val radius = f1 / 2.0f
                val l5 = java.lang.Float.floatToRawIntBits(radius).toLong()
                PainterScope.drawRoundRectBrush(scope, brush, l4, l3,
                    (java.lang.Float.floatToRawIntBits(radius).toLong() and 0xffffffffL) or (l5 shl 32), null, 240)
            } else {
                val inset = scope.dpToPx(2.0f)
                val l4 = java.lang.Float.floatToRawIntBits(0.0f).toLong()
                val l5 = (java.lang.Float.floatToRawIntBits(inset).toLong() and 0xffffffffL) or (l4 shl 32)
                val radius = f1 / 2.0f
                PainterScope.drawRoundRectColor(scope, 1441151880758558720L, l5, l3,
                    (java.lang.Float.floatToRawIntBits(radius).toLong() shl 32) or
                            (java.lang.Float.floatToRawIntBits(radius).toLong() and 0xffffffffL), 240)
            }
        } finally {
            context1.canvas().restore()
            context1.setSize(savedSize1)
        }
        val path2 = record.path
        val context2 = scope.drawContext()
        val savedSize2 = context2.size()
        context2.canvas().save()
        try {
            (context2.transform as TransformHelper).clipPath(path2, 1)
            // The second pass clips with op 1, fills the whole rect size with l1, and draws the
            // shader only when one is supplied.
            PainterScope.drawRectColor(scope, l1, 0L, rect.size(), 0.0f, null, 0, 122)
            if (shader != null) {
                // The shader is rebuilt on every draw from the current size and density, with
                // strength 0.15 when z is true and 0.8 otherwise.
                paint.setShader(RoundRectEdgeShader.create(shader, rect.size(), scope.density(), f1 / 2.0f, 2.0f, 0.0f,
                    if (z) 0.15f else 0.8f, scope.density() * 1.8f, 0.0f, 1536))
                CanvasBridge.nativeCanvas(scope.drawContext().canvas()).drawRect(0.0f, 0.0f, f2, f1, paint)
            }
        } finally {
            context2.canvas().restore()
            context2.setSize(savedSize2)
        }
    } finally {
        (scope.drawContext().transform as TransformHelper).translate(-a, -b)
    }
}

// Emits every element of the channel to the sink; when consume is set, the channel is cancelled afterwards.
suspend fun consumeChannel(sink: FlowSink, channel: ChannelHandle, consume: Boolean) {
    // Sends each buffered element to the sink in order, suspending in emit.
    val port: ReceivePort = channel
    try {
        val iterator = BufferIterator(channel.core)
        while (iterator.hasNext()) {
            val o = iterator.next()
            sink.emit(o)
        }
    } catch (e1: Throwable) {
        // On failure with consume set, the channel is cancelled first. A non-cancellation error is
        // wrapped in a CancellationException with it as the cause, and the original error is
        // always rethrown.
        if (consume) {
            var e: CancellationException? = null
            if (e1 is CancellationException) {
                e = e1
            }
            if (e == null) {
                e = CancellationException("Channel was consumed, consumer had failed")
                e.initCause(e1)
            }
            port.cancel(e)
        }
        throw e1
    }
    // After normal completion the channel is cancelled without a cause, but only when consume is
    // set.
    if (consume) {
        port.cancel(null)
    }
}

/**
 * Cube root: a bit-level initial estimate refined by two Newton steps of x - (x - f/x²)/3.
 */
fun cubeRoot(f: Float): Float {
    val intBitsToFloat = java.lang.Float.intBitsToFloat(
        ((java.lang.Float.floatToRawIntBits(f).toLong() and 0x1ffffffffL) / 3L).toInt() + 709952852)
    // Example Newton step for f = 8 from x = 2.1: 8/4.41 = 1.814, so x becomes 2.1 - 0.286/3 ≈
    // 2.005.
    val f1 = intBitsToFloat - (intBitsToFloat - f / (intBitsToFloat * intBitsToFloat)) * 0.33333334f
    return f1 - (f1 - f / (f1 * f1)) * 0.33333334f
}

/**
 * Looks up the platform emoji-consistency set by reflection. It returns the set only when every
 * element is an IntArray, and returns an empty set on a null result, a wrong element or any thrown
 * error.
 */
fun getEmojiConsistencySet(): Set<*> {
    try {
        val o = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet").invoke(null)
            ?: return Collections.EMPTY_SET
        val set = o as Set<*>
        val iterator = set.iterator()
        do {
            if (!iterator.hasNext()) {
                return set
            }
        } while (iterator.next() is IntArray)
        return Collections.EMPTY_SET
    } catch (e: Throwable) {
        return Collections.EMPTY_SET
    }
}

/**
 * A vertical orientation takes the low 32 bits of the packed size, and any other orientation takes
 * the high 32 bits.
 */
fun getMainAxisSize(info: PlaceableInfo): Int {
    return (if (info.orientation == AxisOrientation.Vertical) info.packedSize() and 0xffffffffL else info.packedSize() shr 32).toInt()
}

/**
 * Calls the layout-result action with an empty list. When it returns true, the last element the
 * action added is returned; a missing action or a false result gives null.
 */
fun findLastResult(props: SemanticsProps): TextLayoutSnapshot? {
    val list = ArrayList<Any?>()
    val key = ComposeStub.layoutResultKey
    val entry = ComposeUtils.getOrNull(props, ComposeStub.layoutResultKey) as LabeledAction?
    if (entry != null) {
        val action = entry.action as Func1?
        if (action != null && action.call(list) as Boolean) {
            return ListOpsKt.lastElement(list) as TextLayoutSnapshot
        }
    }
    return null
}

/**
 * True when the attribute s is present in the Android resource namespace, whatever its value.
 */
fun hasAndroidAttribute(parser: XmlPullParser, s: String): Boolean {
    return parser.getAttributeValue("http://schemas.android.com/apk/res/android", s) != null
}

/**
 * Marks the target's node as needing a new measure pass.
 */
fun requestRemeasure(target: RemeasureTarget) {
    TextReader.requireNode(target).invalidateMeasure()
}
