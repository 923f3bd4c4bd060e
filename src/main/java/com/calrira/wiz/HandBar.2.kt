package com.calrira.wiz

import android.graphics.Rect
import android.graphics.Region
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.abs
import unnamed.BarHook
import unnamed.DispatchFunction

object HandBar {
    class Base(
        val task: WeakReference<Any>,
        val scale: Float,
        val bounds: Rect,
        val orient: Int
    )

    @Volatile private var installed = false

    /** 回弹动画窗口截止时刻（uptime）。 */
    @Volatile private var springUntil: Long = 0L

    private val forwarding = ThreadLocal<Boolean>()
    /**
     * Weak keys, so an entry disappears once its owner is collected.
     */
    private val passthrough: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap())
    /**
     * Filled in by install through reflection. Left null if View lacks the transition alpha
     * accessors.
     */
    private var alphaGet: Method? = null
    private var alphaSet: Method? = null

    private val BOTTOM_MASK_FIELDS = arrayOf(
        "mBottomHandleButtonRegion",
        "mBottomEdgeScaleBoundRegion",
        "mBottomHandleExpandRegion"
    )
    private val TOP_BUTTON_FIELDS = arrayOf(
        "mCloseButtonRegion",
        "mMinimizeButtonRegion",
        "mFullButtonRegion"
    )

    private fun hookRebound0(bar: HandBar, xmp: XMP) {
        if (!Cfg.dualMode() || !Cfg.openMax()) return
        val self = xmp.argOrNull(2) ?: return
        val base = bar.baseOf(self) ?: return
        val scale = (xmp.argOrNull(3) as? Number)?.toFloat() ?: 0f
        val end = xmp.argOrNull(1) as? Rect
        // Leave an end rect that already matches the target alone: scale within 0.002 and edges
        // within 2 px, size within 4 px. This avoids re-marking and restarting the spring window.
        // E.g. bounds 1000x2000 at scale 0.5 give ew=500, eh=1000.
        if (end != null && abs(scale - base.scale) < 0.002f) {
            val ew = (base.bounds.width() * base.scale).toInt()
            val eh = (base.bounds.height() * base.scale).toInt()
            if (abs(end.left - base.bounds.left) <= 2 && abs(end.top - base.bounds.top) <= 2 &&
                abs(end.width() - ew) <= 4 && abs(end.height() - eh) <= 4
            ) return
        }
        // Only rebounds that end at or above the base scale are rewritten, allowing 0.1% slack
        // (base 0.8 gives a threshold of 0.7992). A zero, missing or smaller scale passes through
        // unchanged.
        if (!(scale > 0f && scale >= base.scale * 0.999f)) return
        // The target keeps the base top-left corner and scales only width and height. toInt
        // truncates, so 1001 * 0.5 gives 500.
        val e = Rect(
            base.bounds.left,
            base.bounds.top,
            base.bounds.left + (base.bounds.width() * base.scale).toInt(),
            base.bounds.top + (base.bounds.height() * base.scale).toInt(),
        )
        xmp.setArg(1, e)
        xmp.setArg(3, base.scale)
        bar.markConvenient(self)
        // Opens a 500 ms window, counted in uptime, after each rewrite.
        springUntil = SystemClock.uptimeMillis() + 500L
        SLog.i("HandBar: 回弹目标改写 end=" + e + " s=" + (base.scale))
    }

    /**
     * Same rewrite as hookRebound0, but this hooked call has the rect at arg 0, the owner at arg 1
     * and the scale at arg 2.
     */
    private fun hookRebound2(bar: HandBar, xmp: XMP) {
        if (!Cfg.dualMode() || !Cfg.openMax()) return
        val self = xmp.argOrNull(1) ?: return
        val base = bar.baseOf(self) ?: return
        val scale = (xmp.argOrNull(2) as? Number)?.toFloat() ?: 0f
        if (scale <= 0f || scale < base.scale * 0.999f) {
            return
        }
        val e = Rect(
            base.bounds.left,
            base.bounds.top,
            base.bounds.left + (base.bounds.width() * base.scale).toInt(),
            base.bounds.top + (base.bounds.height() * base.scale).toInt(),
        )
        val end = xmp.argOrNull(0) as? Rect
        // Skip when the incoming rect already equals the computed target within the same 2 px and
        // 4 px tolerances.
        if (end != null && abs(scale - base.scale) < 0.002f &&
            abs(end.left - e.left) <= 2 && abs(end.top - e.top) <= 2 &&
            abs(end.width() - e.width()) <= 4 && abs(end.height() - e.height()) <= 4
        ) return
        xmp.setArg(0, e)
        xmp.setArg(2, base.scale)
        bar.markConvenient(self)
        springUntil = SystemClock.uptimeMillis() + 500L
        SLog.i("HandBar: 可见矩形改写 end=" + (base.bounds) + " s=" + (base.scale))
    }

    private fun hookRebound4(bar: HandBar, xmp: XMP) {
        if (!Cfg.dualMode()) return
        val self = xmp.argOrNull(1) ?: return
        // Any failure here is swallowed so the hooked call always proceeds.
        try {
            bar.evalDualMode(self, xmp.argOrNull(2) as? Rect)
        } catch (_: Throwable) {
        }
    }

    /**
     * Empty or missing regions never match. A hit in any one listed field counts.
     */
    private fun inBottomHandleArea(self: Any?, x: Int, y: Int): Boolean {
        for (s in BOTTOM_MASK_FIELDS) {
            val rect = regionOf(self, s)
            if (rect != null && !rect.isEmpty && rect.contains(x, y)) return true
        }
        return false
    }

    private fun inTopButtonArea(self: Any?, x: Int, y: Int): Boolean {
        for (s in TOP_BUTTON_FIELDS) {
            val rect = regionOf(self, s)
            if (rect != null && !rect.isEmpty && rect.contains(x, y)) return true
        }
        return false
    }

    @JvmStatic
    fun install(loader: ClassLoader) {
        if (installed) return
        // Set before any hook is attempted, so a partly failed install is never retried.
        installed = true

        // Each hook sits in its own runCatching. One missing class or method only skips that hook
        // and the rest still install.
        runCatching {
            alphaGet = View::class.java.getMethod("getTransitionAlpha")
            alphaSet = View::class.java.getMethod("setTransitionAlpha", java.lang.Float.TYPE)
        }.onFailure { SLog.e("HandBar: transitionAlpha 接口缺失", it) }

        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionView")
            val m = cls?.let { Rt.method(it, "updateTouchableRegion", Region::class.java) }
            if (m != null) {
                m.hook { BarHook(this, 10)(it) }
                SLog.i("HandBar: updateTouchableRegion 已挂钩")
            } else SLog.i("HandBar: 未找到 FlexibleCaptionView.updateTouchableRegion")
        }.onFailure { SLog.e("HandBar: 挂可触区失败", it) }

        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionView")
            val m = cls?.let { Rt.method(it, "isInHandleButtonRegion", Int::class.java, Int::class.java) }
            if (m != null) {
                m.hook { BarHook(this, 11)(it) }
                SLog.i("HandBar: isInHandleButtonRegion 已挂钩")
            }
        }.onFailure { SLog.e("HandBar: 挂手柄命中判定失败", it) }

        runCatching {
            val ctrl = Rt.cls(loader, "com.android.server.wm.FlexibleTaskController")
            if (ctrl == null) {
                SLog.i("HandBar: 未找到 FlexibleTaskController(分发点)")
            } else {
                val mLeash = Rt.methodByName(ctrl, "notifyFlexibleTaskLeashChanged", 6)
                mLeash?.hook { BarHook(this, 12)(it) }
                val mChanged = Rt.methodByName(ctrl, "notifyFlexibleTaskChanged", 6)
                mChanged?.hook { BarHook(this, 13)(it) }
                SLog.i("HandBar: 分发点 leash=" + (mLeash != null) + " changed=" + (mChanged != null))
            }
        }.onFailure { SLog.e("HandBar: 挂分发点失败", it) }

        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionView")
            val m = cls?.let { Rt.method(it, "updateThreeButtonVisibility", java.lang.Boolean.TYPE) }
            if (m != null) {
                XBridge.hookMethod(m, XMH.after(BarHook(this, 0)))
                SLog.i("HandBar: updateThreeButtonVisibility 已挂钩(after)")
            }
        }.onFailure { SLog.e("HandBar: 挂 caption 显示时机失败", it) }

        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionViewTouchRegionMgr")
            if (cls == null) {
                SLog.i("HandBar: 未找到 TouchRegionMgr")
            } else {
                // Both flag getters share the same before-hook. A name that is not found is
                // skipped.
                for (n in arrayOf("getFlexibleTaskActionFlag", "getFlexibleTaskActionFlagBottomTouch")) {
                    val m = Rt.methodByName(cls, n, 3) ?: continue
                    XBridge.hookMethod(m, XMH.before(BarHook(this, 1)))
                    SLog.i("HandBar: $n 已挂钩")
                }
            }
        }.onFailure { SLog.e("HandBar: 挂手柄动作判定失败", it) }

        runCatching {
            val txCls = Rt.cls(loader, "android.view.SurfaceControl\$Transaction")
            val poseCls = Rt.cls(loader, "android.view.SurfaceControl")
            if (txCls != null && poseCls != null) {
                Rt.method(
                    txCls,
                    "setMatrix",
                    poseCls,
                    java.lang.Float.TYPE,
                    java.lang.Float.TYPE,
                    java.lang.Float.TYPE,
                    java.lang.Float.TYPE
                )?.let {
                    XBridge.hookMethod(it, XMH.before(BarHook(this, 2)))
                    SLog.i("HandBar: Transaction.setMatrix 已挂钩")
                }
                // Nested so that a missing Matrix overload does not skip the setPosition and
                // setAlpha hooks below.
                runCatching {
                    val matrixCls = Rt.cls(loader, "android.graphics.Matrix")
                    if (matrixCls != null) {
                        Rt.method(txCls, "setMatrix", poseCls, matrixCls, FloatArray::class.java)?.let {
                            XBridge.hookMethod(it, XMH.before(BarHook(this, 3)))
                            SLog.i("HandBar: Transaction.setMatrix(Matrix) 已挂钩")
                        }
                    }
                }
                Rt.method(txCls, "setPosition", poseCls, java.lang.Float.TYPE, java.lang.Float.TYPE)?.let {
                    XBridge.hookMethod(it, XMH.before(BarHook(this, 4)))
                    SLog.i("HandBar: Transaction.setPosition 已挂钩")
                }
                Rt.method(txCls, "setAlpha", poseCls, java.lang.Float.TYPE)?.let {
                    XBridge.hookMethod(it, XMH.before(BarHook(this, 5)))
                    SLog.i("HandBar: Transaction.setAlpha 已挂钩")
                }
            }
        }.onFailure { SLog.e("HandBar: 挂事务变换失败", it) }

        runCatching {
            val zdcls = Rt.cls(loader, "com.android.server.wm.OplusZoomDisplay")
            val zget = zdcls?.let { Rt.method(it, "getDefaultFlexibleScale", java.lang.Float.TYPE) }
            if (zget != null) {
                XBridge.hookMethod(zget, XMH.after(DispatchFunction(27)))
                SLog.i("OpenMax: getDefaultFlexibleScale hooked")
            } else {
                SLog.i("OpenMax: getDefaultFlexibleScale not found")
            }
        }.onFailure { SLog.e("OpenMax: hook failed", it) }

        runCatching { hookController(loader) }.onFailure { SLog.e("HandBar: 挂 controller 失败", it) }
        runCatching {
            val scanCh = Choreographer.getInstance()
            // The callback re-posts itself, so the scan runs on every frame for the life of the
            // process. scanOnce is wrapped separately, so a throwing scan never stops the re-post.
            scanCh.postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(t: Long) {
                    runCatching { scanOnce() }
                    runCatching { scanCh.postFrameCallback(this) }
                }
            })
            SLog.i("HandBar: 已启动 caption 扫描")
        }.onFailure { SLog.e("HandBar: 启动扫描失败", it) }

        val rf = Rf
        SLog.i("HandBar: 反射 bCtor=" + (rf.bCtor != null) + " bContainer=" + (rf.bContainer != null) +
            " txPos=" + (rf.txPos != null) + " txMatrix=" + (rf.txMatrix != null) + " txVis=" + (rf.txVis != null) +
            " vmSetView=" + (rf.vmSetView != null) + " newTx=" + (rf.newTx() != null))
    }

    private fun touchGuardHook(bar: HandBar, xmp: XMP) {
        val handBar = Cfg.handBar()
        if (!handBar && !Cfg.dualMode()) return
        // Skip while this thread is forwarding, so a forwarded call is not intercepted again.
        if (forwarding.get() == true) return
        // Owners in passthrough skip the guard entirely.
        if (passthrough.contains(xmp.args.getOrNull(2))) return
        val self = xmp.args.getOrNull(2)
        val x = (xmp.args.getOrNull(0) as? Number)?.toInt() ?: -1
        val y = (xmp.args.getOrNull(1) as? Number)?.toInt() ?: -1
        // Missing or non-numeric coordinates become -1 and leave the original hit test untouched.
        if (x < 0 || y < 0) return
        // In convenient mode the close, minimize and full buttons stay clickable. Only the move
        // region and the handle button are forced to report no hit.
        if (Cfg.dualMode() && isConvenient(self) && !bar.inTopButtonArea(self, x, y)) {
            val hot = bar.regionOf(self, "mTopHandleMoveRegion")
            val btn = bar.regionOf(self, "mHandleButtonRegion")
            val inHot = (hot != null && !hot.isEmpty && hot.contains(x, y)) ||
                (btn != null && !btn.isEmpty && btn.contains(x, y))
            if (inHot) {
                // Setting the result makes the hooked method return 0 without running its own
                // check.
                xmp.result = 0
                return
            }
        }
        // The bottom handle area is suppressed only when the hand bar option is on, whatever the
        // dual mode.
        if (handBar && bar.inBottomHandleArea(self, x, y)) {
            xmp.result = 0
        }
    }

    private fun txMatrixHook(bar: HandBar, xmp: XMP) {
        bar.onTxMatrix(xmp)
    }

    private fun txMatrixObjHook(bar: HandBar, xmp: XMP) {
        bar.onTxMatrixObj(xmp)
    }

    private fun txPosHook(bar: HandBar, xmp: XMP) {
        bar.onTxPos(xmp)
    }

    private fun txAlphaHook(bar: HandBar, xmp: XMP) {
        bar.onTxAlpha(xmp)
    }

}
