// Java-callable names for the value-class members that decompiled Java calls. javac can't name
// Color.equals-impl0, Color.toString-impl, Color.getAlpha-impl, Dp.equals-impl0 or
// DrawScope.drawRect-AsUm42w (their JVM names carry a hyphen), so these forward to them.
@file:JvmName("ColorChannels")

package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

fun sameColor(a: Long, b: Long): Boolean = Color(a.toULong()) == Color(b.toULong())

fun colorToString(value: Long): String = Color(value.toULong()).toString()

fun alpha(value: Long): Float = Color(value.toULong()).alpha

fun sameDp(a: Float, b: Float): Boolean = Dp(a) == Dp(b)

// drawRect(brush, alpha = alpha), every other argument at its default
fun drawRect(scope: DrawScope, brush: Brush, alpha: Float) = scope.drawRect(brush, alpha = alpha)
