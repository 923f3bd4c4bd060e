/*
 * Builds and animates a fan of round icon bubbles laid out on an arc near a bottom corner, and
 * maps touch points back to bubble indices. arc creates the views into FlyH.items, with a
 * three-dot view at index 0 and one bubble per entry after it. place then calls put for each view;
 * put calls pos to write a position into FlyH.POS before translating the view and starting pop.
 * hit calls the same pos for every index below FlyH.cnt, so layout and hit testing share one
 * geometry and the FlyH state it reads (side, sw, sh, rad, arcH).
 */
package com.calrira.wiz

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class Bar {
    companion object {
        // 静态缓存，避免重复新建 interpolator
        private var accelerateInterpolator: AccelerateInterpolator? = null
        private var decelerateInterpolator: DecelerateInterpolator? = null

        private fun accInterpolator(): AccelerateInterpolator? =
            lazy {
                // Type 1 selects the accelerate branch in interpolatorFor; the safe cast yields
                // null if that call failed and returned null.
                interpolatorFor(1) as? AccelerateInterpolator
            }.value

        /**
         * Returns bmp unchanged for plain entries: only an entry with at least three '#' parts
         * whose third part parses to a number above 0 gets a badge. Any parse or badge failure is
         * caught and also yields bmp.
         */
        private fun badgeClone(bmp: Bitmap, sz: Int, entry: String, pkg: String): Bitmap? {
            // 分身应用：entry 第三段为分身 uid，按它给图标加分身角标
            return try {
                val p = entry.split("#")
                if (p.size >= 3) {
                    val ci = p[2].toInt()
                    if (ci > 0) {
                        // The number drawn on the fallback badge comes from cloneIndexOf, and any
                        // result of 0 or below becomes 1.
                        val c = Sug.cloneIndexOf(pkg, ci).takeIf { it > 0 } ?: 1
                        // 优先用 app 自己的原生图标生成分身角标，失败再回落数字角标
                        val ctx = Cfg.sysContext()
                        if (ctx != null) {
                            try {
                                val isLeft = FlyH.side == 1
                                val dr = ctx.packageManager.getApplicationIcon(pkg)
                                // The first path builds the badge from the package's own icon
                                // through the system context. A null result or a caught exception
                                // falls through to the numeric badge below, so a badge is still
                                // drawn.
                                val out = Sug.cloneBitmap(dr, sz, ci, true, isLeft, false)
                                if (out != null) {
                                    SLog.i("Fly: 分身原生角标 $pkg #$c left=$isLeft")
                                    return out
                                }
                            } catch (t: Throwable) { SLog.e("Fly: 分身原生角标异常", t) }
                        }
                        val isLeft = FlyH.side == 1
                        Sug.numBadge(bmp, sz, c, isLeft)
                    } else bmp
                } else bmp
            } catch (_: Throwable) { bmp }
        }

        private fun dec(): DecelerateInterpolator? =
            lazy { interpolatorFor(2) as? DecelerateInterpolator }.value

        /**
         * Any type other than 1, including 2, yields the decelerate instance; each instance is
         * created once and cached in the companion fields.
         */
        private fun interpolatorFor(type: Int): Interpolator? = try {
            when (type) {
                1 -> {
                    if (accelerateInterpolator == null) accelerateInterpolator = AccelerateInterpolator()
                    accelerateInterpolator
                }
                else -> {
                    if (decelerateInterpolator == null) decelerateInterpolator = DecelerateInterpolator()
                    decelerateInterpolator
                }
            }
        } catch (e: Throwable) { null }

        @JvmStatic
        fun arc(ctx: Context, rootFrame: ViewGroup, apps: ArrayList<*>, size: Int): Array<View?> {
            // apps elements are cast to String, so a non-String element throws ClassCastException
            // here. FlyH.items is replaced on every call with n + 1 slots.
            var n = apps.size
            var sz = FlyH.spxIcon(ctx, 36)
            FlyH.items = arrayOfNulls(n + 1)
            // 第0个是"更多应用"
            val mv = more(ctx)
            // Every view, including the "more" view, is added to the root frame at the same square
            // size, sz pixels from spxIcon.
            rootFrame.addView(mv, FrameLayout.LayoutParams(sz, sz))
            FlyH.items!![0] = mv
            for (i in 0 until n) {
                val child = bubble(ctx, apps[i] as String)
                rootFrame.addView(child, FrameLayout.LayoutParams(sz, sz))
                // App i goes to slot i + 1 because slot 0 is taken by the "more" view, so hit and
                // place indices count the "more" view as item 0.
                FlyH.items!![i + 1] = child
            }
            return FlyH.items!!
        }

        @JvmStatic
        fun boost(v: View, idx: Int) {
            try {
                v.animate().cancel()
            } catch (_: Throwable) {}
            v.alpha = 1f
            v.scaleX = 1.35f
            v.scaleY = 1.35f
        }

        @JvmStatic
        fun bubble(ctx: Context, entry: String): View {
            // Tool entries use Tools.drawable rounded to the icon size. When that returns null, a
            // text label from Tools.icon on a filled oval is used instead.
            if (entry.startsWith("tool#")) {
                val drawable = Tools.drawable(ctx, entry)
                if (drawable != null) {
                    var iv = ImageView(ctx)
                    var sz = FlyH.spxIcon(ctx, 36)
                    var r = Sug.iconOf(drawable, sz)
                    r?.let { round ->
                        r = Sug.iconRound(round, sz)
                    }
                    if (r == null) {
                        iv.setImageDrawable(drawable)
                    } else {
                        iv.setImageBitmap(r)
                    }
                    return iv
                }
                val tv = TextView(ctx)
                tv.gravity = Gravity.CENTER
                tv.text = Tools.icon(entry)
                tv.textSize = 22f
                tv.setTextColor(Ui.adaptText(Color.WHITE))
                tv.background = Ui.oval(0xffd4d4d4.toInt())
                return tv
            }
            var iv = ImageView(ctx)
            val p = entry.split("#")
            val pkg = p[0]
            val dr: Drawable
            val sz: Int
            var nativeBmp: Bitmap?
            try {
                dr = ctx.packageManager.getApplicationIcon(pkg)
                sz = FlyH.spxIcon(ctx, 36)
                nativeBmp = Sug.iconOf(dr, sz)
            } catch (e: Throwable) {
                // 取不到图标时直接返回空 ImageView
                return iv
            }

            nativeBmp = nativeBmp?.let { Sug.iconRound(it, sz) }

            // A null rounded bitmap, or one for which Sug.opaque reports under 4, is treated as
            // see-through and tried again through circleFitIcon. When that also fails, the rounded
            // bitmap is used if present.
            val looksTransparent = nativeBmp == null || Sug.opaque(nativeBmp) < 4
            if (looksTransparent) {
                val fit = Sug.circleFitIcon(dr, sz)
                if (fit != null) {
                    val badged = badgeClone(fit, sz, entry, pkg)
                    iv.setImageBitmap(badged ?: fit)
                    return iv
                }
            }

            if (nativeBmp != null) {
                val badged = badgeClone(nativeBmp, sz, entry, pkg)
                iv.setImageBitmap(badged ?: nativeBmp)
                return iv
            }

            // Last resort: the unscaled package drawable is shown as is, without any clone badge.
            SLog.i("app-round-NULL:${pkg} size=${sz}")
            iv.setImageDrawable(dr)
            return iv
        }

        @JvmStatic
        fun cloneDrawable(ctx: Context?, entry: String?, dr: Drawable?): Drawable? {
            // 分身 entry（第三段 uid > 0）生成带原生分身角标的 Drawable；失败或普通 App 原样返回 dr
            if (ctx == null || entry == null || dr == null) return dr
            return try {
                val p = entry.split("#")
                if (p.size < 3) dr
                else {
                    val ci = p[2].toInt()
                    if (ci <= 0) dr
                    else {
                        val sz = Ui.dp(ctx, 40)
                        val bmp = Sug.cloneBitmap(dr, sz, ci, false, false, false)
                            ?: return dr
                        SLog.i("Fly: 卡片分身原生角标 ${p[0]} uid=$ci size=$sz")
                        BitmapDrawable(ctx.resources, bmp)
                    }
                }
            } catch (t: Throwable) { dr }
        }

        @JvmStatic
        fun fadeOut(v: View?) {
            try {
                v?.let { vv ->
                    vv.animate()
                        .alpha(0f)
                        .scaleX(0.85f)
                        .scaleY(0.85f)
                        .setDuration(150)
                        .setInterpolator(accInterpolator())
                        .start()
                }
            } catch (_: Throwable) {}
        }

        @JvmStatic
        fun fan() {
            // Replaces FlyH.POS with a fresh two-element array; pos writes its result into slots 0
            // and 1 and hit and put read them back.
            FlyH.FAN = FloatArray(2)
            FlyH.POS = FloatArray(2)
        }

        @JvmStatic
        fun grow(v: View, idx: Int) {
            v.scaleX = 1f
            v.scaleY = 1f
        }

        @JvmStatic
        fun hit(x: Float, y: Float): Int {
            var r = -1
            var minDist = Float.MAX_VALUE
            for (i in 0 until FlyH.cnt) {
                pos(i)
                // 以屏幕边角为支点按 rv 缩放气泡中心，再叠加 dv 偏移，与触点在同一坐标系下算距离
                val pivotX = if (FlyH.side == 1) 0f else FlyH.sw.toFloat()
                val pivotY = FlyH.sh.toFloat()
                // pos subtracted arcH from the arc point, so adding it back recovers the arc point
                // used as the bubble centre.
                val hcx = FlyH.POS[0] + FlyH.arcH
                val hcy = FlyH.POS[1] + FlyH.arcH
                // Scaling about the corner matches a view scaled by rv around that corner.
                // Example: pivotX 0, hcx 200, rv 0.5 gives 100 before the dv offset.
                val vx = (hcx - pivotX) * FlyH.rv + pivotX + FlyH.dv(i, true)
                val vy = (hcy - pivotY) * FlyH.rv + pivotY + FlyH.dv(i, false)
                val dx = vx - x
                val dy = vy - y
                val d = dx * dx + dy * dy
                if (d < minDist) {
                    minDist = d
                    r = i
                }
            }
            SLog.r("r-fly-hit", "Fly: hit p=${x.toInt()},${y.toInt()} minD2=${minDist.toInt()} cnt=${FlyH.cnt} arcH=${FlyH.arcH} P0=${FlyH.POS[0].toInt()},${FlyH.POS[1].toInt()}", 2000L)
            // 距离超过 arcH*1.2 视为未命中
            val maxDist2 = FlyH.arcH * 1.2f * (FlyH.arcH * 1.2f)
            if (minDist > maxDist2) r = -1
            return r
        }

        @JvmStatic
        fun jelly(v: View) {
            try {
                val sxy = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.15f, 0.92f, 1.04f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.15f, 0.92f, 1.04f, 1f))
                sxy.setDuration(480); sxy.start()
                v.alpha = 0f
                val al = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
                al.setDuration(140); al.start()
            } catch (_: Throwable) {}
        }

        @JvmStatic
        fun more(ctx: Context): View {
            // Worked sizes: sz 96 gives dot 12, gap (96 − 36) / 4 = 15 and total 66. Small icons
            // are clamped to dot 6 and gap 4, so the dots can then be wider than sz. total is only
            // logged.
            var sz = FlyH.spxIcon(ctx, 36)
            var dot = (sz * 0.125f).toInt()
            if (dot < 6) dot = 6
            var gap = (sz - dot * 3) / 4
            if (gap < 4) gap = 4
            var total = dot * 3 + gap * 2
            var group = LinearLayout(ctx)
            group.orientation = LinearLayout.HORIZONTAL
            group.gravity = Gravity.CENTER
            var bg = GradientDrawable()
            bg.shape = GradientDrawable.OVAL
            bg.setColor(0xff3482ff.toInt())
            group.background = bg
            for (i in 0 until 3) {
                var d = View(ctx)
                var ds = GradientDrawable()
                ds.shape = GradientDrawable.OVAL
                ds.setColor(Color.WHITE)
                d.background = ds
                val lp = LinearLayout.LayoutParams(dot, dot)
                // Only dots after the first get a left margin, so the three dots plus two gaps are
                // centred as one group.
                lp.setMargins(if (i == 0) 0 else gap, 0, 0, 0)
                group.addView(d, lp)
            }
            SLog.i("Fly: more 三点 dot=$dot gap=$gap iconPx=$sz total=$total bg=#${Integer.toHexString(0xff3482ff.toInt())}")
            return group
        }

        @JvmStatic
        fun place() {
            FlyH.items?.let { arr ->
                for (i in arr.indices) {
                    arr[i]?.let { put(it, i) }
                }
            }
        }

        @JvmStatic
        fun pop(v: View, idx: Int) {
            val anim: ViewPropertyAnimator
            val delay: Long
            try {
                v.scaleX = 0.6f
                v.scaleY = 0.6f
                v.alpha = 0f
                anim = v.animate()
                anim.alpha(1f).scaleX(1f).scaleY(1f)
                anim.setDuration(200L)
                // Stagger grows by 25 ms per index and is capped at 75 ms: index 0 → 0, 1 → 25, 2
                // → 50, 3 and above → 75.
                delay = Math.min((idx * 25L), 75L)
            } catch (e: Throwable) {
                // If setting up the animation throws, the view is left fully visible at normal
                // size instead of stuck at 0.6 scale and alpha 0.
                v.alpha = 1f
                v.scaleX = 1f
                v.scaleY = 1f
                return
            }
            anim.setStartDelay(delay)
            anim.setInterpolator(dec())
            anim.start()
        }

        @JvmStatic
        fun pos(idx: Int) {
            var cap = FlyH.cnt
            // Angles are spread evenly from 9° to 81°. With cnt 5, index 0 → 9°, 2 → 45°, 4 → 81°.
            // A single item sits at 45°.
            val Ang: Float = if (cap > 1) (72f * idx / (cap - 1) + 9f) else 45f
            var px = FlyH.rad * Arc.cosDeg(Ang)
            var py = FlyH.rad * Arc.sinDeg(Ang)
            val realLeft = FlyH.side == 1
            // When side is not 1, the x offset is mirrored from the width sw so the arc opens from
            // the right corner. y is always measured up from sh, and arcH is subtracted from both.
            var px_abs = if (!realLeft) FlyH.sw - px - FlyH.arcH else px - FlyH.arcH
            var py_abs = FlyH.sh - py - FlyH.arcH
            FlyH.POS[0] = px_abs
            FlyH.POS[1] = py_abs
        }

        @JvmStatic
        fun press(v: View?, pressed: Boolean) {
            try {
                v?.let { vv ->
                    if (pressed) {
                        // A press shrinks the view at once; release animates scale and alpha back
                        // to 1 over 180 ms with overshoot tension 2, so the view springs slightly
                        // past full size.
                        vv.scaleX = 0.85999995f
                        vv.scaleY = 0.85999995f
                    } else {
                        val pr = vv.animate()
                        pr.scaleX(1f)
                        pr.scaleY(1f)
                        pr.alpha(1f)
                        pr.setDuration(180L)
                        pr.setInterpolator(OvershootInterpolator(2f))
                        pr.start()
                    }
                }
            } catch (_: Throwable) {}
        }

        @JvmStatic
        fun put(v: View, idx: Int) {
            pos(idx)
            // The pos result minus FlyH.rox and FlyH.roy is used as the view's translation, so the
            // view's placement depends on those two offsets as well as on pos.
            var py = FlyH.POS[1] - FlyH.roy
            var px = FlyH.POS[0] - FlyH.rox
            v.translationX = px
            v.translationY = py
            v.visibility = View.VISIBLE
            // pop resets scale and alpha before animating, so put also replays the entry animation
            // each time a view is placed.
            pop(v, idx)
            // 调试时打印出布局坐标，便于精准看出偏移
            try {
                var loc = IntArray(2)
                v.getLocationOnScreen(loc)
                SLog.i("Fly: item $idx on=${loc[0]},${loc[1]} pos=${FlyH.POS[0].toInt()},${FlyH.POS[1].toInt()}")
            } catch (_: Throwable) {}
        }

        @JvmStatic
        fun wobble() {
            val arr = try {
                FlyH.items ?: return
            } catch (_: Throwable) { return }
            for (i in arr.indices) {
                arr[i]?.let { v ->
                    if (FlyH.sel == i) return@let
                    val wb = ObjectAnimator.ofPropertyValuesHolder(v,
                        PropertyValuesHolder.ofFloat("rotation", 0f, -13f, 9f, -4f, 0f),
                        PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.1f, 0.96f, 1.03f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.1f, 0.96f, 1.03f, 1f))
                    wb.setDuration(520)
                    wb.setStartDelay(i * 22L)
                    wb.start()
                }
            }
        }
    }
}
