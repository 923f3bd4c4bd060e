@file:JvmName("ComposeJava")

package com.calrira.wiz

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 给 Java 写的 Compose 代码用（PageActivity、PaySettingsKt）：
// 参数里带值类（Color、Dp、TextUnit、Role、TextOverflow）的库函数和 Updater 的成员，字节码名带连字符
// （如 padding-qDBjuR0、set-impl），Java 源码写不出这些名字。这里用原始类型给出同样的调用。

// Updater.set：插入时或值变了才写到节点上
fun <T, V> set(composer: Composer, setter: T.(V) -> Unit, value: V) =
    Updater<T>(composer).set(value, setter)

// color 是 Color.value 的位（与 Java 侧的 long 常量相同）
fun background(modifier: Modifier, color: Long, shape: Shape): Modifier =
    modifier.background(Color(color.toULong()), shape)

fun padding(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float): Modifier =
    modifier.padding(start.dp, top.dp, end.dp, bottom.dp)

fun padding(modifier: Modifier, horizontal: Float, vertical: Float): Modifier =
    modifier.padding(horizontal.dp, vertical.dp)

fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

fun spacedBy(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)

// 开关行：整行可点，语义角色为 Switch，无点按涟漪
fun switchToggleable(
    modifier: Modifier,
    value: Boolean,
    interactionSource: MutableInteractionSource?,
    enabled: Boolean,
    onValueChange: (Boolean) -> Unit,
): Modifier = modifier.toggleable(value, interactionSource, null, enabled, Role.Switch, onValueChange)

fun textStyle(color: Long, fontSizeSp: Int, fontWeight: FontWeight?): TextStyle =
    TextStyle(color = Color(color.toULong()), fontSize = fontSizeSp.sp, fontWeight = fontWeight)

// 参数顺序和默认值同 BasicText，Java 传的 changed / default 位因而照旧；overflow 取 TextOverflow 的值（1 Clip、2 Ellipsis、3 Visible）
@Composable
fun BasicText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    overflow: Int = 1,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
) = androidx.compose.foundation.text.BasicText(
    text, modifier, style, onTextLayout,
    when (overflow) {
        2 -> TextOverflow.Ellipsis
        3 -> TextOverflow.Visible
        else -> TextOverflow.Clip
    },
    softWrap, maxLines, minLines,
)
