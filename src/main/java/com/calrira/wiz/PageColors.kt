package com.calrira.wiz

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import unnamed.couiColorScheme

/** 页面配色：页底、卡片、标题、摘要、箭头、强调色与分隔线。 */
@Immutable
class PageColors(
    val background: Color,
    val card: Color,
    val title: Color,
    val summary: Color,
    val chevron: Color,
    val accent: Color,
    val divider: Color,
)

/** 由当前 COUI 配色得出页面配色，配色不变时复用同一份。 */
@Composable
fun rememberPageColors(): PageColors {
    val scheme = couiColorScheme()
    return remember(scheme) {
        PageColors(
            Color(scheme.background.toULong()), Color(scheme.card.toULong()), Color(scheme.onSurface.toULong()),
            Color(scheme.onSurfaceVariant.toULong()), Color(scheme.onSurfaceVariant.toULong()).copy(alpha = 0.5f),
            Color(scheme.accent.toULong()), Color(scheme.outlineVariant.toULong()),
        )
    }
}
