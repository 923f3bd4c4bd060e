// Stand-in for COUI-Kit's list members (the settings list row, its inset divider and the footer
// line), written from their callers in plain Compose.
@file:JvmName("CouiListKt")

package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One settings row: optional leading icon in a [leadingSize] box, then title over summary, then the
 * trailing slot. A non-null [onClick] makes the whole row clickable.
 */
@Composable
fun SettingsItem(
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
    leadingSize: Dp = 24.dp,
    summary: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    title: @Composable () -> Unit,
) {
    val clickModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Row(
        modifier.then(clickModifier).fillMaxWidth().heightIn(min = 52.dp).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leading != null) {
            Box(Modifier.size(leadingSize), contentAlignment = Alignment.Center) { leading() }
            Spacer(Modifier.width(16.dp))
        }
        Column(Modifier.weight(1f)) {
            title()
            if (summary != null) {
                Spacer(Modifier.height(2.dp))
                summary()
            }
        }
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            trailing()
        }
    }
}

/** A 0.5 dp line inset by [start] and [end]; an unspecified [color] takes the scheme's outline. */
@JvmName("InsetDivider")
@Composable
fun InsetDivider(
    modifier: Modifier = Modifier,
    start: Dp = 0.dp,
    end: Dp = 0.dp,
    color: Color = Color.Unspecified,
) {
    val lineColor = if (color != Color.Unspecified) color else colorOf(couiColorScheme().outlineVariant)
    Box(modifier.fillMaxWidth().padding(start = start, end = end).height(0.5.dp).background(lineColor))
}

/** The footer line under a list card, in the summary role. */
@JvmName("ListFooter")
@Composable
fun ListFooter(modifier: Modifier = Modifier, text: String, color: Color) {
    CouiStyledText(modifier.padding(horizontal = 16.dp, vertical = 8.dp), text, TextRole.ItemSummary, color)
}
