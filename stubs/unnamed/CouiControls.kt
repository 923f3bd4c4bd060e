// Stand-in for COUI-Kit's controls (segmented control, bottom navigation bar, switch and its colours,
// seek bar and its colours, radio button), written from their callers in plain Compose. The
// navigation item and the radio colours are unnamed/NavigationItem.java and
// unnamed/RadioButtonColors.java.
@file:JvmName("CouiControlsKt")

package unnamed

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * A 40 dp pill of equal segments; the selected one sits on a raised thumb. [pressFeedback] and
 * [slideToSelect] are taken for the callers' shape; this stand-in selects by tap only.
 */
@Composable
fun CouiSegmentedControl(
    modifier: Modifier = Modifier,
    items: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    darkTheme: Boolean,
    pressFeedback: Boolean = true,
    slideToSelect: Boolean = true,
) {
    require(items.isNotEmpty() && selectedIndex in items.indices) { "分段标签不能为空，选中下标必须在范围内" }
    val scheme = couiColorScheme()
    val track = if (darkTheme) Color(0x1FFFFFFF) else Color(0x0F000000)
    val thumb = if (darkTheme) Color(0x33FFFFFF) else Color.White
    Row(modifier.height(40.dp).clip(CircleShape).background(track).padding(3.dp)) {
        items.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            val background by animateColorAsState(if (selected) thumb else Color.Transparent)
            Box(
                Modifier.weight(1f).fillMaxHeight().clip(CircleShape).background(background)
                    .clickable { if (!selected) onSelect(index) },
                contentAlignment = Alignment.Center,
            ) {
                CouiStyledText(Modifier.padding(horizontal = 12.dp), label, TextRole.ItemValue, colorOf(scheme.onSurface),
                    FontWeight.Medium, TextAlign.Center, 1)
            }
        }
    }
}

/** The bottom bar: one icon-over-label entry per item; the selected one is tinted with the accent. */
@Composable
fun CouiNavigationBar(items: List<NavigationItem>, selectedIndex: Int, onClick: (Int) -> Unit) {
    val scheme = couiColorScheme()
    Row(
        Modifier.fillMaxWidth().background(colorOf(scheme.background)).navigationBarsPadding().height(56.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEachIndexed { index, item ->
            val selected = index == selectedIndex
            val tint = colorOf(if (selected) scheme.accent else scheme.onSurfaceVariant)
            Column(
                Modifier.weight(1f).fillMaxHeight().clickable { onClick(index) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                val icon = if (selected) item.selectedIcon else item.icon
                Image(icon, item.title, Modifier.size(24.dp), colorFilter = ColorFilter.tint(tint))
                Spacer(Modifier.height(2.dp))
                CouiStyledText(text = item.title, role = TextRole.ItemSummary, color = tint, maxLines = 1)
            }
        }
    }
}

/** Track and thumb colours of [CouiSwitch]. */
class CouiSwitchColors(val checkedTrack: Color, val uncheckedTrack: Color, val thumb: Color)

object CouiSwitchDefaults {
    /** Colours for a switch in [accent], on a light or dark page. */
    @JvmName("colors")
    fun colors(accent: Color, dark: Boolean): CouiSwitchColors =
        CouiSwitchColors(accent, if (dark) Color(0x4DFFFFFF) else Color(0x26000000), Color.White)
}

/**
 * A 48×28 dp switch. A tap calls [onCheckedChange]; dragging the thumb across calls
 * [onThumbDrag] with the new state. With both null the switch only shows [checked] (the row toggles).
 */
@Composable
fun CouiSwitch(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    darkTheme: Boolean,
    colors: CouiSwitchColors,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    onThumbDrag: ((Boolean) -> Unit)? = null,
) {
    val track by animateColorAsState(if (checked) colors.checkedTrack else colors.uncheckedTrack)
    val thumbOffset by animateDpAsState(if (checked) 22.dp else 2.dp)
    var box = modifier.size(48.dp, 28.dp).alpha(if (enabled) 1f else if (darkTheme) 0.3f else 0.4f)
    if (onCheckedChange != null) {
        box = box.toggleable(checked, interactionSource, null, enabled, Role.Switch, onCheckedChange)
    }
    if (onThumbDrag != null && enabled) {
        box = box.pointerInput(checked) {
            var moved = 0f
            detectHorizontalDragGestures(onDragEnd = {
                // 拖过一半宽度即切换
                if (if (checked) moved < -size.width / 4f else moved > size.width / 4f) onThumbDrag(!checked)
                moved = 0f
            }) { _, dx -> moved += dx }
        }
    }
    Box(box.clip(CircleShape).background(track)) {
        Box(Modifier.offset(x = thumbOffset, y = 2.dp).size(24.dp).clip(CircleShape).background(colors.thumb))
    }
}

/** Active, inactive and thumb colours of [CouiSeekBar]. */
class CouiSeekBarColors(val active: Color, val inactive: Color, val thumb: Color)

object CouiSeekBarDefaults {
    @JvmName("colors")
    fun colors(accent: Color, dark: Boolean): CouiSeekBarColors =
        CouiSeekBarColors(accent, if (dark) Color(0x33FFFFFF) else Color(0x1A000000), Color.White)
}

/**
 * A seek bar over [valueRange]; [steps] > 0 snaps to that many inner stops. Dragging or tapping sets
 * the value, and lifting calls [onValueChangeFinished].
 */
@Composable
fun CouiSeekBar(
    modifier: Modifier = Modifier,
    value: Float,
    onValueChange: (Float) -> Unit,
    colors: CouiSeekBarColors,
    darkTheme: Boolean,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
) {
    val span = valueRange.endInclusive - valueRange.start
    val fraction = if (span > 0f) ((value - valueRange.start) / span).coerceIn(0f, 1f) else 0f
    BoxWithConstraints(modifier.height(32.dp)) {
        val widthPx = constraints.maxWidth.toFloat()
        fun valueAt(x: Float): Float {
            var f = (x / widthPx).coerceIn(0f, 1f)
            if (steps > 0) f = (f * (steps + 1)).roundToInt() / (steps + 1f)
            return valueRange.start + f * span
        }
        Box(
            Modifier.fillMaxWidth().height(32.dp)
                .pointerInput(valueRange, steps) {
                    detectTapGestures { onValueChange(valueAt(it.x)); onValueChangeFinished?.invoke() }
                }
                .pointerInput(valueRange, steps) {
                    detectHorizontalDragGestures(onDragEnd = { onValueChangeFinished?.invoke() }) { change, _ ->
                        onValueChange(valueAt(change.position.x))
                    }
                },
            contentAlignment = Alignment.CenterStart,
        ) {
            Box(Modifier.fillMaxWidth().height(4.dp).clip(CircleShape).background(colors.inactive))
            Box(Modifier.fillMaxWidth(fraction).height(4.dp).clip(CircleShape).background(colors.active))
            Box(
                Modifier.offset(x = this@BoxWithConstraints.maxWidth * fraction - 10.dp).size(20.dp).clip(CircleShape)
                    .background(colors.thumb).border(1.dp, colors.active.copy(alpha = 0.3f), CircleShape),
            )
        }
    }
}

/** A 20 dp radio mark: a filled ring when [selected]. */
@Composable
fun CouiRadioButton(modifier: Modifier = Modifier, selected: Boolean, enabled: Boolean = true, colors: RadioButtonColors) {
    val ring = colorOf(
        when {
            enabled && selected -> colors.selected
            enabled -> colors.unselected
            selected -> colors.disabledSelected
            else -> colors.disabledUnselected
        },
    )
    Box(modifier.size(20.dp).clip(CircleShape).border(if (selected) 6.dp else 1.5.dp, ring, CircleShape),
        contentAlignment = Alignment.Center) {
        if (selected) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(if (enabled) Color.White else colorOf(colors.disabledCenter)))
        }
    }
}
