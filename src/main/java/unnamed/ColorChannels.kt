// Java-callable names for the Color value-class members that decompiled Java calls. javac can't name
// Color.equals-impl0 or Color.toString-impl (their JVM names carry a hyphen), so these forward to
// them through a Color.
@file:JvmName("ColorChannels")

package unnamed

import androidx.compose.ui.graphics.Color

fun sameColor(a: Long, b: Long): Boolean = Color(a.toULong()) == Color(b.toULong())

fun colorToString(value: Long): String = Color(value.toULong()).toString()
