package com.calrira.wiz

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import unnamed.TextRole

// 源码层的调用入口：各转到 CouiUi.kt 里带 composer 的编译形式（颜色按 Color 的 long 位传）

@Composable
fun CouiText(text: String, modifier: Modifier = Modifier, style: TextRole, color: Color, textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE, overflow: TextOverflow = TextOverflow.Clip) =
    CouiText_V3uKlHc(text, modifier, style, color.value.toLong(), textAlign, maxLines,
        if (overflow == TextOverflow.Ellipsis) 2 else if (overflow == TextOverflow.Visible) 3 else 1, currentComposer, 0, 0)

@Composable
fun CouiIcon(icon: Painter, tint: Color, size: Dp = 24.dp) =
    CouiIcon_3MZ6nm0(icon, tint.value.toLong(), size.value, null, Modifier, currentComposer, 0, 0)

@Composable
fun ExpandableSummary(text: String, color: Color) = ExpandableSummary_3IgeMak(text, color.value.toLong(), Modifier, currentComposer, 0, 0)

@Composable
fun ValueWithPopup(value: String, color: Color) = ValueWithPopup_iJQMabo(value, color.value.toLong(), currentComposer, 0, 0)

@Composable
fun StatusPill(text: String, active: Boolean) = StatusPill(text, active, currentComposer, 0)

@Suppress("UNCHECKED_CAST")
@Composable
fun CouiCard(modifier: Modifier = Modifier, title: String? = null, summary: String? = null, content: @Composable ColumnScope.() -> Unit) =
    CouiCard(modifier, title, summary, content.composableAs(), currentComposer, 0, 0)

@Composable
fun CouiSwitchRow(title: String, summary: String?, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) =
    CouiSwitchRow(title, summary, checked, enabled, onCheckedChange, currentComposer, 0, 0)

/** subtitle 显示为标题下的引导语；顶栏右侧动作与浮层面板取缺省。 */
@Suppress("UNCHECKED_CAST")
@Composable
fun PageScaffold(title: String, scrollState: ScrollState, onBack: (() -> Unit)? = null, subtitle: String? = null,
    bottomBar: @Composable () -> Unit, content: @Composable ColumnScope.() -> Unit) =
    PageScaffold(title, scrollState, onBack, subtitle, null, bottomBar as (Composer, Int) -> Unit, null,
        content.composableAs(), currentComposer, 0, 0x50)

@Suppress("UNCHECKED_CAST")
@Composable
fun CouiShellTheme(dark: Boolean, content: @Composable () -> Unit) = CouiShellTheme(dark, content as (Composer, Int) -> Unit, currentComposer, 0)

@Composable
fun rememberSystemDark(): Boolean = rememberSystemDark(currentComposer, 0)

@Composable
fun CouiSegmentedRow(title: String, summary: String?, options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) =
    CouiSegmentedRow(title, summary, options, selectedIndex, onSelect, currentComposer, 0)

@Composable
fun ChoiceDialog(show: Boolean, title: String, labels: List<String>, values: List<String>, selected: String,
    hintOf: ((String) -> String?)?, onSelect: (String) -> Unit, onDismiss: () -> Unit) =
    ChoiceDialog(show, title, labels, values, selected, hintOf, onSelect, onDismiss, currentComposer, 0, 0)

/** CouiCard 的卡片本体：可选组标题在上，圆角卡片装内容，可选说明在卡片下方。 */
@Composable
internal fun CouiCardBody(modifier: Modifier, title: String?, summary: String?, colors: PageColors, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        if (!title.isNullOrBlank()) CouiText(title, Modifier.padding(start = 8.dp, bottom = 6.dp), TextRole.ItemSummary, colors.summary)
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(colors.card), content = content)
        if (!summary.isNullOrBlank()) CouiText(summary, Modifier.padding(start = 8.dp, top = 6.dp, end = 8.dp), TextRole.ItemSummary, colors.summary)
    }
}

/** 按 scale 缩小开关，占位宽随之收窄、高压到 height。 */
fun Modifier.compactSwitch(scale: Float, height: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val w = (placeable.width * scale).roundToInt()
    val h = height.roundToPx()
    layout(w, h) { placeable.placeWithLayer((w - placeable.width) / 2, (h - placeable.height) / 2) { scaleX = scale; scaleY = scale } }
}
