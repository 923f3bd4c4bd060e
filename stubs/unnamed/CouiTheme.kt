// Stand-in for COUI-Kit's theme members (CouiTheme, its colour scheme, the dark-mode and title-style
// locals, the text roles and the role-styled text), written from their callers in plain Compose.
// COUI-Kit is not on the registry; the colour scheme itself is unnamed/CouiColorScheme.java.
@file:JvmName("CouiThemeKt")

package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/** 深色覆盖：null 时跟随系统夜间模式。 */
val LocalDarkMode = staticCompositionLocalOf<Boolean?> { null }

/** 当前配色；CouiTheme 之外为 null，读取方回落到默认配色。 */
val LocalCouiColorScheme = staticCompositionLocalOf<CouiColorScheme?> { null }

/** 顶栏标题的文字样式。 */
val LocalCouiTitleStyle = staticCompositionLocalOf { TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium) }

/** 容器底色覆盖；Unspecified 时用配色的 background。 */
val LocalCouiContainerColor = staticCompositionLocalOf { Color.Unspecified }

/** Provides the dark flag, the colour scheme and, when given, the title style to [content]. */
@Composable
fun CouiTheme(
    darkTheme: Boolean,
    colorScheme: CouiColorScheme,
    titleStyle: TextStyle?,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalDarkMode provides darkTheme,
        LocalCouiColorScheme provides colorScheme,
        LocalCouiTitleStyle provides (titleStyle ?: LocalCouiTitleStyle.current),
        content = content,
    )
}

/** The default scheme for light or dark: accent, surface, container, text, outline and background. */
@Composable
fun defaultCouiColorScheme(darkTheme: Boolean): CouiColorScheme =
    if (darkTheme) {
        CouiColorScheme(packed(0xFF5C9DFF), packed(0xFF1E1E1E), packed(0xFF1E1E1E), packed(0xE6FFFFFF),
            packed(0x99FFFFFF), packed(0x1FFFFFFF), packed(0xFF000000), packed(0xFF1E1E1E), 128)
    } else {
        CouiColorScheme(packed(0xFF3482FF), packed(0xFFFFFFFF), packed(0xFFFFFFFF), packed(0xE6000000),
            packed(0x99000000), packed(0x14000000), packed(0xFFF5F5F7), packed(0xFFFFFFFF), 128)
    }

/** The scheme CouiTheme provides, or the default one for the current dark flag. */
@Composable
fun couiColorScheme(): CouiColorScheme = LocalCouiColorScheme.current ?: defaultCouiColorScheme(isCouiDarkTheme())

/** The dark override when set, else the system night mode. */
@Composable
fun isCouiDarkTheme(): Boolean = LocalDarkMode.current ?: isSystemInDarkTheme()

/** Text roles of COUI lists and sheets; each maps to one size and weight. */
enum class TextRole { ItemTitle, ItemSummary, ItemValue, SheetTitle }

/** The style of [role] with [weight] (400 normal, 500 medium) in the scheme's text colour. */
@Composable
fun couiTextStyle(role: TextRole, weight: Int = roleWeight(role)): TextStyle {
    val scheme = couiColorScheme()
    val size = when (role) {
        TextRole.ItemTitle -> 16.sp
        TextRole.ItemSummary -> 14.sp
        TextRole.ItemValue -> 14.sp
        TextRole.SheetTitle -> 18.sp
    }
    val color = if (role == TextRole.ItemSummary) scheme.onSurfaceVariant else scheme.onSurface
    return TextStyle(color = colorOf(color), fontSize = size, fontWeight = FontWeight(weight))
}

private fun roleWeight(role: TextRole) = if (role == TextRole.SheetTitle) 500 else 400

/** Text in [role]'s style; an unspecified [color] keeps the role's colour. */
@Composable
fun CouiStyledText(
    modifier: Modifier = Modifier,
    text: String,
    role: TextRole,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    var style = couiTextStyle(role)
    if (color != Color.Unspecified) style = style.copy(color = color)
    if (fontWeight != null) style = style.copy(fontWeight = fontWeight)
    if (textAlign != null) style = style.copy(textAlign = textAlign)
    BasicText(text, modifier, style, overflow = overflow, maxLines = maxLines)
}

/** ARGB to the packed form CouiColorScheme stores (sRGB in the high 32 bits). */
internal fun packed(argb: Long): Long = argb shl 32

/** The packed long CouiColorScheme stores, as a Color. */
internal fun colorOf(packed: Long) = Color(packed.toULong())
