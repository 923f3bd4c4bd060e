/*
 * Moves a newly proposed free-form window down so it does not open at the same top as tasks
 * already in its column. install finds the five-argument avoidOverlappingAreas by reflection and
 * hooks it. After each call the hook reads the policy's window, status bar and navigation bar
 * bounds, scales the proposed size by the float argument, and steps proposed.top down in fixed
 * steps. The Rect argument is edited in place so the caller sees the new top. Nothing changes when
 * config disables the feature or a step would pass the lowest allowed top.
 */
package com.calrira.wiz

import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 自由形式（悬浮小窗）newTask 级联开窗。
 *
 * 挂 OplusFlexibleTaskLayoutPolicy.avoidOverlappingAreas(Rect,List,int,float,int) 的
 * afterHookedMethod：原地改写传入的 proposed Rect——与同列已有 task 的 top 相近时把
 * proposed.top 下移一个步长，直到不再相近；越过工作区下沿就不改。
 *
 * 必须 afterHookedMethod：返回 void 没法 setResult，只能事后改 param bounds。
 */
object FloatCascade {
    private const val CLS = "com.android.server.wm.OplusFlexibleTaskLayoutPolicy"
    private const val TAG = "XZcasc"

    // 从 proposed.top 起步，已有 task 与 proposed 同 top 重叠就再往下级联；最多试几步。
    private const val MAX_TRIES = 12
    // 步长 = 缩放后高度按比例缩放，钳在 [MIN,MAX]。
    private const val STEP_RATIO = 0.12f
    private const val STEP_MIN_PX = 60
    private const val STEP_MAX_PX = 240

    @JvmStatic
    fun install(cl: ClassLoader): Boolean {
        // A missing class or a failed lookup returns false and installs nothing.
        val pc = runCatching { Rt.cls(cl, CLS) }.getOrNull() ?: run {
            SLog.i("FloatCascade: 类未找到 $CLS"); return false
        }
        // avoidOverlappingAreas(Rect, List, int, float, int)
        val m = pc.declaredMethods.firstOrNull {
            it.name == "avoidOverlappingAreas" && it.parameterCount == 5 &&
                it.parameterTypes[0] == Rect::class.java &&
                List::class.java.isAssignableFrom(it.parameterTypes[1]) &&
                it.parameterTypes[2] == Int::class.javaPrimitiveType &&
                it.parameterTypes[3] == Float::class.javaPrimitiveType &&
                it.parameterTypes[4] == Int::class.javaPrimitiveType
        } ?: run {
            SLog.i("FloatCascade: 没找到 avoidOverlappingAreas(Rect,List,int,float,int)"); return false
        }
        try { m.isAccessible = true } catch (_: Throwable) {}

        // A non-null result from hookMethod counts as installed, and that is what install returns.
        val ok = XBridge.hookMethod(m, object : XMH() {
            override fun afterHookedMethod(p: XMP) {
                try {
                    // Runs only when both zoom switches are on and zoomMax is above 1; the
                    // method's own result is left as is otherwise.
                    if (!Cfg.zoomMaxOn() || !Cfg.zoomCascade() || Cfg.zoomMax() <= 1) return
                    val thiz = p.thisObject ?: return
                    val proposed = p.argOrNull(0) as? Rect ?: return
                    if (proposed.isEmpty) return
                    val tasks = p.argOrNull(1) as? List<*> ?: return
                    if (tasks.isEmpty()) return
                    // 下标 3 的 float 参数是尺寸缩放因子；非有限或 <=0 时按 1 处理。
                    val scale = p.argFloat(3).let { if (it.isFinite() && it > 0f) it else 1f }

                    // Private fields of the policy instance are read by reflection. Missing window
                    // bounds abort, while missing bar frames fall back to an empty Rect. An empty
                    // status frame has bottom 0, so minTop becomes wb.top.
                    val wb = field(thiz, "mWindowBounds") as? Rect ?: return
                    if (wb.isEmpty) return
                    val status = (field(thiz, "mStatusBarFrame") as? Rect) ?: Rect()
                    val navi = (field(thiz, "mNaviBarFrame") as? Rect) ?: Rect()

                    // 缩放后的浮窗高度。
                    val animH = (proposed.height() * scale).roundToInt()
                    if (animH <= 0) return
                    // Example: height 1000 at scale 0.8 gives animH 800 and step 96, which is
                    // inside 60..240. A height of 300 at scale 1 gives 36, which is clamped up to
                    // 60.
                    val step = (animH * STEP_RATIO).roundToInt().coerceIn(STEP_MIN_PX, STEP_MAX_PX)
                    val minTop = maxOf(wb.top, status.bottom)
                    val taskBottom = wb.bottom
                    // The nav bar limits the bottom only when it is non-empty, at least half the
                    // window width and reaches the window bottom. With wb.bottom 2400 and navi.top
                    // 2300, maxTop is 2300 − animH.
                    val maxTop = (if (!navi.isEmpty && navi.width() >= wb.width() / 2 && navi.bottom >= wb.bottom)
                                  minOf(taskBottom, navi.top) else taskBottom) - animH
                    if (maxTop < minTop) return  // 缩放后仍放不下

                    // 水平重叠区带：缩放后窗口覆盖的 x 范围，只与同列 task 避让。
                    val aW = (proposed.width() * scale).roundToInt()
                    val propL = proposed.left
                    val propR = proposed.left + aW
                    // The x-range uses the unscaled left and the scaled width. The comparisons are
                    // strict, so a task that only touches an edge does not count.
                    fun ov(r: Rect): Boolean = propL < r.right && propR > r.left
                    val cols = ArrayList<Rect>()
                    for (o in tasks) {
                        val r = o as? Rect ?: continue
                        if (!r.isEmpty && ov(r)) cols.add(r)
                    }
                    if (cols.isEmpty()) return

                    // 同列 task 的 top 与当前 top 相差不足半个步长才算占位；下移越过 maxTop 就放弃。
                    val origTop = proposed.top
                    var top = origTop
                    var lifted = 0
                    var guard = 0
                    while (guard < MAX_TRIES) {
                        var hit = false
                        for (o in cols) {
                            // Example: with step 96 the tolerance is 48. A task at top 200 blocks
                            // a proposed top of 210, so top moves to 306 and every column task is
                            // checked again.
                            if (abs(o.top - top) < maxOf(1, step / 2)) { hit = true; break }
                        }
                        if (!hit) break
                        top += step
                        // Passing maxTop drops the whole cascade and keeps the original top rather
                        // than clamping it.
                        if (top > maxTop) return
                        lifted++
                        guard++
                    }
                    // The Rect is written back only when at least one step was taken.
                    if (lifted == 0 || top == origTop) return
                    proposed.offsetTo(proposed.left, top)
                    SLog.r(
                        TAG, "cascade $origTop -> $top (step=$step n=${cols.size})", 3000L
                    )
                } catch (t: Throwable) {
                    SLog.r(TAG, "cascade error: $t", 3000L)
                }
            }
        }) != null
        SLog.i("FloatCascade: avoidOverlappingAreas 挂上=$ok")
        return ok
    }

    /** 读取对象本类声明的字段（不存在或失败返回 null）。 */
    private fun field(target: Any, name: String): Any? = runCatching {
        val f = target.javaClass.getDeclaredField(name)
        f.isAccessible = true
        f.get(target)
    }.getOrNull()
}
