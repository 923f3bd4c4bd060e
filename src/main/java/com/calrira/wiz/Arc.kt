package com.calrira.wiz

import kotlin.math.cos
import kotlin.math.sin

/** 按角度（度）取三角函数，供扇形气泡定位。 */
object Arc {
    @JvmStatic
    fun cosDeg(deg: Float): Float = cos(Math.toRadians(deg.toDouble())).toFloat()

    @JvmStatic
    fun sinDeg(deg: Float): Float = sin(Math.toRadians(deg.toDouble())).toFloat()
}
