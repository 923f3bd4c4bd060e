// Stand-in for COUI-Kit's dialogs (the alert dialog with actions, the single-choice dialog and its
// option, the loading dialog, and the action style DialogAction names), written from their callers
// in plain Compose. The action itself is unnamed/DialogAction.java.
@file:JvmName("CouiDialogKt")

package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** Style of a dialog action; DialogAction always takes Secondary. */
enum class ButtonStyle { Secondary }

/** One option of [CouiChoiceDialog]; a disabled option is shown dimmed and can't be chosen. */
class ChoiceOption(val value: String, val label: String, val enabled: Boolean)

/** The dialog's rounded panel: optional title, the body, then the action row. */
@Composable
private fun DialogPanel(title: String?, actions: List<DialogAction>, body: @Composable ColumnScope.() -> Unit) {
    val scheme = couiColorScheme()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(colorOf(scheme.surface)).padding(vertical = 20.dp),
    ) {
        if (title != null) {
            CouiStyledText(Modifier.fillMaxWidth().padding(horizontal = 24.dp), title, TextRole.SheetTitle,
                textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
        }
        body()
        if (actions.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                actions.forEachIndexed { index, action ->
                    // 最后一个按钮为确认操作，用强调色
                    val emphasized = index == actions.size - 1
                    CouiStyledText(
                        Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                            .clickable(enabled = action.enabled) { action.onClick.invoke() }.padding(vertical = 12.dp),
                        action.text, TextRole.ItemTitle,
                        if (emphasized) colorOf(scheme.accent) else colorOf(scheme.onSurface),
                        FontWeight.Medium, TextAlign.Center,
                    )
                }
            }
        }
    }
}

/** An alert dialog: [title], [content], then [dismissAction] (when given) and [confirmAction]. */
@Composable
fun CouiDialog(
    show: Boolean,
    onDismissRequest: () -> Unit,
    title: String? = null,
    confirmAction: DialogAction,
    dismissAction: DialogAction? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (!show) return
    Dialog(onDismissRequest, DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.padding(horizontal = 24.dp)) {
            DialogPanel(title, listOfNotNull(dismissAction, confirmAction), content)
        }
    }
}

/** A single-choice list: tapping an enabled option calls [onSelect] with its value. */
@Composable
fun CouiChoiceDialog(
    show: Boolean,
    title: String?,
    options: List<ChoiceOption>,
    selected: String?,
    onSelect: (String) -> Unit,
    onDismissRequest: () -> Unit,
    actions: List<DialogAction> = emptyList(),
) {
    if (!show) return
    val scheme = couiColorScheme()
    Dialog(onDismissRequest, DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.padding(horizontal = 24.dp)) {
            DialogPanel(title, actions) {
                for (option in options) {
                    val alpha = if (option.enabled) 1f else 0.4f
                    Row(
                        Modifier.fillMaxWidth().clickable(enabled = option.enabled) { onSelect(option.value) }
                            .padding(horizontal = 24.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CouiStyledText(Modifier.weight(1f), option.label, TextRole.ItemTitle,
                            colorOf(scheme.onSurface).copy(alpha = colorOf(scheme.onSurface).alpha * alpha))
                        Spacer(Modifier.width(12.dp))
                        val mark = if (option.value == selected) Modifier.background(colorOf(scheme.accent), CircleShape)
                        else Modifier.border(1.5.dp, colorOf(scheme.onSurfaceVariant), CircleShape)
                        Box(Modifier.size(18.dp).then(mark))
                    }
                }
            }
        }
    }
}

/** A small non-dismissable panel with a spinning arc while [show] holds. */
@Composable
fun CouiLoadingDialog(show: Boolean) {
    if (!show) return
    val scheme = couiColorScheme()
    Dialog({}, DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        val angle by rememberInfiniteTransition().animateFloat(
            0f, 360f, infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Restart),
        )
        Box(Modifier.clip(RoundedCornerShape(20.dp)).background(colorOf(scheme.surface)).padding(24.dp)) {
            Canvas(Modifier.size(36.dp)) {
                drawArc(colorOf(scheme.accent), angle, 270f, false, style = Stroke(3.dp.toPx()))
            }
        }
    }
}
