// Stand-in for COUI-Kit's popup menu (the menu, its item, the anchor that records where the row was
// pressed, and the anchor modifier), written from their callers in plain Compose.
@file:JvmName("CouiMenuKt")

package unnamed

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

/** A menu entry; [value] identifies it to onSelect. COUI menus nest at most two levels. */
class CouiMenuItem(val value: Int, val text: String, val checked: Boolean, val subItems: List<CouiMenuItem> = emptyList())

/**
 * Where a menu opens: [pressPosition] is the last press on the anchored row (window coordinates),
 * and the click moves it into [position], which the open menu reads.
 */
class CouiMenuAnchor(val view: View) {
    var pressPosition: Offset? = null
    val position: MutableState<Offset?> = mutableStateOf(null)
    var bounds: Rect? = null
}

/** Records the row's bounds and each press position on [anchor]. */
fun Modifier.couiMenuAnchor(anchor: CouiMenuAnchor): Modifier =
    onGloballyPositioned { coordinates ->
        val bounds = coordinates.boundsInWindow()
        anchor.bounds = bounds
    }.pointerInput(anchor) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val origin = anchor.bounds?.topLeft ?: Offset.Zero
            anchor.pressPosition = origin + down.position
        }
    }

/** A popup list under the anchor's press point (or its bounds); picking an item calls [onSelect]. */
@Composable
fun CouiPopupMenu(
    show: Boolean,
    onDismiss: () -> Unit,
    items: List<CouiMenuItem>,
    onSelect: (CouiMenuItem) -> Unit,
    anchor: CouiMenuAnchor,
    title: String? = null,
) {
    if (!show) return
    // 只支持两级菜单
    require(items.all { item -> item.subItems.all { it.subItems.isEmpty() } }) { "Menu 只支持两级菜单" }
    val scheme = couiColorScheme()
    val position = anchor.position.value ?: anchor.bounds?.bottomLeft ?: Offset.Zero
    val provider = object : PopupPositionProvider {
        override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection,
                                       popupContentSize: IntSize): IntOffset {
            val x = position.x.toInt().coerceIn(0, maxOf(0, windowSize.width - popupContentSize.width))
            val y = position.y.toInt().coerceIn(0, maxOf(0, windowSize.height - popupContentSize.height))
            return IntOffset(x, y)
        }
    }
    Popup(provider, onDismiss, PopupProperties(focusable = true)) {
        Column(
            Modifier.widthIn(min = 160.dp, max = 256.dp).shadow(8.dp, RoundedCornerShape(16.dp))
                .clip(RoundedCornerShape(16.dp)).background(colorOf(scheme.menuSurface)).padding(vertical = 6.dp),
        ) {
            if (title != null) {
                CouiStyledText(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), title, TextRole.ItemSummary)
            }
            for (item in items) {
                Row(
                    Modifier.clickable { onSelect(item) }.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CouiStyledText(Modifier.weight(1f), item.text, TextRole.ItemTitle,
                        if (item.checked) colorOf(scheme.accent) else colorOf(scheme.onSurface),
                        if (item.checked) FontWeight.Medium else null)
                }
            }
        }
    }
}
