/*
 * Builds small line-art icons as plain Drawables whose paths are laid out on a 24-unit grid and
 * scaled to the bounds width at draw time. The default colour comes from the system accent
 * setting, parsed as a #AARRGGBB hex value. That value is cached for 5 seconds and lightened in
 * night mode. tool maps a string id to one of these icons, and each factory passes a path-building
 * lambda to Painter.
 */
package com.calrira.wiz

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.provider.Settings
import java.util.regex.Pattern

/**
 * 图标 Drawable（android Drawable，非 Compose）。
 * 颜色跟随系统着色：theme_customization_overlay_packages 的 accent_color ARGB，
 * #AARRGGBB→R,G,B；取不到兜底 0xFF0080FF。结果缓存 5 秒。
 */
internal object Glyphs {

    /**
     * The RGB bits come from the accent, but the alpha byte is ignored in favour of a, which
     * defaults to opaque.
     */
    private fun color(a: Int = 0xFF): Int {
        val acc = accentColor()
        var r = (acc shr 16) and 0xFF
        var g = (acc shr 8) and 0xFF
        var b = acc and 0xFF
        // 暗色模式下向白提亮 35%。
        if (Ui.night()) {
            // Each channel moves 35% of the way to 255 using integer math. Example: 0 becomes 0 +
            // 255*35/100 = 89, and 200 becomes 219.
            r = r + (255 - r) * 35 / 100
            g = g + (255 - g) * 35 / 100
            b = b + (255 - b) * 35 / 100
        }
        return Color.argb(a, r, g, b)
    }

    @Volatile private var accentCache = 0
    @Volatile private var accentAt = 0L
    private fun accentColor(): Int {
        val now = SystemClock.uptimeMillis()
        // A zero cache counts as empty, so it is always refreshed. Otherwise a value younger than
        // 5000 ms of uptime is reused.
        if (accentCache != 0 && now - accentAt < 5000L) return accentCache
        var c = 0xFF0080FF.toInt()
        try {
            val ctx = Cfg.sysContext()
            if (ctx != null) {
                val s = Settings.Secure.getString(
                    ctx.contentResolver, "theme_customization_overlay_packages"
                )
                if (s != null) {
                    // Requires exactly eight hex digits in quotes after the accent key. Any other
                    // form leaves the fallback in place.
                    val m = Pattern.compile("\"android\\.theme\\.customization\\.accent_color\"\\s*:\\s*\"([0-9a-fA-F]{8})\"")
                        .matcher(s)
                    // Parsing through Long lets a value with the top bit set convert to a negative
                    // Int while keeping its ARGB bits.
                    if (m.find()) c = m.group(1)!!.toLong(16).toInt()
                }
            }
        } catch (_: Throwable) {}
        // The fallback is cached too, so a missing context or setting is retried only after 5
        // seconds.
        accentCache = c; accentAt = now
        return c
    }

    /**
     * Scale and offset come only from bounds. Both axes use bounds.width, so a non-square bounds
     * keeps the icon square and anchored at the top-left.
     */
    class Painter(
        color: Int,
        private val stroke: Boolean = false,
        private val fill: Boolean = false,
        private val build: (Rect, Float, Path) -> Unit,
    ) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = when {
                fill -> Paint.Style.FILL_AND_STROKE
                stroke -> Paint.Style.STROKE
                else -> Paint.Style.FILL
            }
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        override fun draw(canvas: Canvas) {
            try {
                val b = bounds
                val sz = b.width()
                if (sz <= 0) return
                val sx = sz / 24f
                // Example: a width of 48 gives sx 2, so stroked icons draw at 3.6 px and filled
                // icons at 3.2 px. The extra stroke on filled shapes combines with the round join
                // to soften their corners.
                paint.strokeWidth = if (fill) 1.6f * sx else if (stroke) 1.8f * sx else 0f
                // A fresh Path is built on each draw, so build must add absolute coordinates
                // offset by rect.left and rect.top. Any exception skips the frame silently.
                val path = Path()
                build(b, sx, path)
                canvas.drawPath(path, paint)
            } catch (_: Throwable) {}
        }
        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(cf: ColorFilter?) { paint.colorFilter = cf }
        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    /**
     * Unknown ids return null. The search icon has no id here. The default colour is computed on
     * each call, so it follows the current accent and night mode.
     */
    fun tool(id: String, color: Int = color()): Drawable? = when (id) {
        "timer" -> timer(color)
        "flashlight" -> flashlight(color)
        "media_prev" -> mediaPrev(color)
        "media_next" -> mediaNext(color)
        else -> null
    }

    /**
     * Stroked: a short top bar, a dial circle, and two hands running from the dial centre.
     */
    fun timer(c: Int = color()): Drawable = Painter(c, stroke = true, fill = false) { rect, sx, path ->
        path.moveTo(10.0f * sx + rect.left, rect.top + 2.6f * sx)
        path.lineTo(14.0f * sx + rect.left, rect.top + 2.6f * sx)
        path.addCircle(rect.left + 12.0f * sx, rect.top + 13.8f * sx, 7.6f * sx, Path.Direction.CW)
        path.moveTo(rect.left + 12.0f * sx, rect.top + 13.8f * sx)
        path.lineTo(rect.left + 12.0f * sx, 9.2f * sx + rect.top)
        path.moveTo(rect.left + 12.0f * sx, rect.top + 13.8f * sx)
        path.lineTo(15.4f * sx + rect.left, 15.6f * sx + rect.top)
    }

    fun search(c: Int = color()): Drawable = Painter(c, stroke = true, fill = false) { rect, sx, path ->
        path.addCircle(rect.left + 10.2f * sx, rect.top + 10.2f * sx, 6.4f * sx, Path.Direction.CW)
        path.moveTo(rect.left + 15.2f * sx, rect.top + 15.2f * sx)
        path.lineTo(rect.left + 20.4f * sx, rect.top + 20.4f * sx)
    }

    /**
     * Stroked: a rounded body, an outline of a wider head above it, and two short rays at the
     * upper corners.
     */
    fun flashlight(c: Int = color()): Drawable = Painter(c, stroke = true, fill = false) { rect, sx, path ->
        path.addRoundRect(
            RectF(rect.left + 9.6f * sx, rect.top + 8.6f * sx, rect.left + 14.4f * sx, 20.2f * sx + rect.top),
            2.2f * sx, 2.2f * sx, Path.Direction.CW
        )
        path.moveTo(rect.left + 9.6f * sx, rect.top + 8.6f * sx)
        path.lineTo(rect.left + 8.2f * sx, rect.top + 5.2f * sx)
        path.lineTo(rect.left + 8.2f * sx, rect.top + 3.4f * sx)
        path.lineTo(rect.left + 15.8f * sx, rect.top + 3.4f * sx)
        path.lineTo(rect.left + 15.8f * sx, rect.top + 5.2f * sx)
        path.lineTo(rect.left + 14.4f * sx, rect.top + 8.6f * sx)
        path.moveTo(4.6f * sx + rect.left, rect.top + 3.6f * sx)
        path.lineTo(rect.left + 2.4f * sx, rect.top + 2.4f * sx)
        path.moveTo(19.4f * sx + rect.left, rect.top + 3.6f * sx)
        path.lineTo(21.6f * sx + rect.left, rect.top + 2.4f * sx)
    }

    /**
     * Filled: a narrow bar on the left and a triangle pointing left. mediaNext mirrors this
     * layout.
     */
    fun mediaPrev(c: Int = color()): Drawable = Painter(c, stroke = false, fill = true) { rect, sx, path ->
        path.addRoundRect(
            RectF(5.8f * sx + rect.left, 6.4f * sx + rect.top, 8.0f * sx + rect.left, 17.6f * sx + rect.top),
            1.1f * sx, 1.1f * sx, Path.Direction.CW
        )
        path.moveTo(rect.left + 18.2f * sx, 6.6f * sx + rect.top)
        path.lineTo(9.2f * sx + rect.left, 12.0f * sx + rect.top)
        path.lineTo(rect.left + 18.2f * sx, 17.4f * sx + rect.top)
        path.close()
    }

    fun mediaNext(c: Int = color()): Drawable = Painter(c, stroke = false, fill = true) { rect, sx, path ->
        path.addRoundRect(
            RectF(16.0f * sx + rect.left, 6.4f * sx + rect.top, 18.2f * sx + rect.left, 17.6f * sx + rect.top),
            1.1f * sx, 1.1f * sx, Path.Direction.CW
        )
        path.moveTo(rect.left + 5.8f * sx, 6.6f * sx + rect.top)
        path.lineTo(14.8f * sx + rect.left, 12.0f * sx + rect.top)
        path.lineTo(rect.left + 5.8f * sx, 17.4f * sx + rect.top)
        path.close()
    }
}
