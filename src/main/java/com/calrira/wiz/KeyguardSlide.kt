/*
 * Adds slide-to-type to lock-screen PIN keypads by hooking touch handling on whichever candidate
 * keypad classes exist and on a per-key view class. For grid keypads, onTouch runs before the
 * hooked onTouchEvent, records in ownedMap which pointer ids it has taken over, finds cells
 * through the keypad's own checkForNewHit, and drives press, release and input through that
 * class's own methods, reached by cached reflection. For per-key views, onTouchC17 takes over a
 * gesture that starts on a digit key and types further keys: it finds the key under the finger,
 * sends it synthetic events and calls performClick, keeping single-gesture state in the c17
 * fields. install must run once against the target class loader before either path can fire. Both
 * paths release their presses and step aside when the switch is off, the view is disabled or touch
 * exploration is on.
 */
package com.calrira.wiz

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.HashMap
import java.util.HashSet
import java.util.WeakHashMap
import kotlin.math.abs

/**
 * 锁屏数字键盘「滑动输入」。
 *
 * 挂在键盘容器的 onTouchEvent 上，自管每个手指按住的格（pointerId）：
 *  - ACTION_DOWN / POINTER_DOWN：命中非侧边格即接管该手指，按下并输入。
 *  - ACTION_MOVE：被接管的手指用当前坐标 checkForNewHit 找格；格没变=无事；格变了=取消旧格按压，
 *    新格落在中心区才按下并输入，否则只刷新。
 *  - ACTION_UP / POINTER_UP：放开该手指按住的格；ACTION_CANCEL：放开全部。
 *  - 中心区判定：用原厂 getCenterXForColumn/Y + mCellWidth/Height 算到格子正中心的距离，
 *    落在 短边×0.6666667 为直径的圆内才点入。
 *  - 开关关闭、键盘被禁用或触摸探索开启时，放开接管的手指并交回原厂。
 * C17 的 PasswordDialKeyView 单独挂 dispatchTouchEvent，用合成触摸驱动按键。
 */
object KeyguardSlide {
    private const val TAG = "CalriraKGS"

    /**
     * Cached switch value and the elapsedRealtime of its last read; enabled() refreshes both at
     * most once per 800 ms.
     */
    @Volatile private var onCache = false
    @Volatile private var onAt = 0L
    /**
     * Set on the first handled event, so the class name and action are logged only once per
     * process.
     */
    @Volatile private var firstTouchLogged = false

    /**
     * Fraction of the shorter cell or key side used as the diameter of the accepting circle; for a
     * 120 px cell the radius is 120 × 0.6666667 / 2 ≈ 40 px.
     */
    private const val TRIGGER_DIAMETER_SCALE = 0.6666667f

    /**
     * Keypad classes tried by install; any that exist and declare their own onTouchEvent get
     * hooked, and the rest are skipped.
     */
    private val CANDIDATES = arrayOf(
        "com.coui.appcompat.lockview.COUINumericKeyboard",
        "com.oplus.keyguard.security.widget.NumericKeyboard",
        "com.oplus.keyguard.security.widget.NumericKeyboardWidget",
        "com.coui.appcompat.lockview.COUINumericKeyboardWidget",
        "com.oplus.keyguard.security.widget.COUINumericKeyboard",
        "com.oplus.keyguard.security.widget.PinKeyboardView",
        "com.oplus.keyguard.security.widget.PasswordKeyboardView",
        "com.oplus.keyguard.security.widget.COUIPinKeyboardView",
        "com.oplus.keyguard.security.widget.NumericKeypadView",
        "com.coui.appcompat.lockview.COUINumericKeypad",
    )

    // 同一事件可能被重复分发：按 eventTime 与 action 组成签名去重。
    @Volatile private var lastSig: Long = Long.MIN_VALUE

    /**
     * Primitive int class, for reflective signatures that take an int.
     */
    private val INT = Int::class.javaPrimitiveType!!
    /**
     * Lookup results keyed by class name, member name and arity; misses are stored as null so
     * failed lookups are not repeated, and each map is guarded by its own monitor.
     */
    private val methodCache = HashMap<String, Method?>()
    private val fieldCache = HashMap<String, Field?>()
    /**
     * Pointer ids taken over, per keypad instance; weak keys let a discarded keypad drop its set.
     */
    private val ownedMap = WeakHashMap<Any, HashSet<Int>>()

    private fun findMethod(o: Any, name: String, types: Array<Class<*>>): Method? {
        // The key holds only the parameter count, so two overloads with the same name and arity
        // share one entry, whichever was resolved first.
        val key = o.javaClass.name + "#" + name + "/" + types.size
        // containsKey is used so that a cached null also counts as a hit.
        synchronized(methodCache) { if (methodCache.containsKey(key)) return methodCache[key] }
        val m = resolveMethod(o.javaClass, name, types)
        synchronized(methodCache) { methodCache[key] = m }
        return m
    }

    private fun resolveMethod(cls: Class<*>, name: String, types: Array<Class<*>>): Method? {
        var c: Class<*>? = cls
        // Walks declared methods up the superclass chain, stopping before Object, so private
        // methods of parent classes are found; the most derived match wins.
        while (c != null && c != Any::class.java) {
            val cur: Class<*> = c
            val m = runCatching { cur.getDeclaredMethod(name, *types) }.getOrNull()
            if (m != null) {
                // A failure to make the method accessible is ignored; a later invoke may then
                // throw, which the callers swallow.
                runCatching { m.isAccessible = true }
                return m
            }
            c = cur.superclass
        }
        return null
    }

    private fun findField(o: Any, name: String): Field? {
        // Same caching scheme as findMethod, keyed by class name and field name.
        val key = o.javaClass.name + "#" + name
        synchronized(fieldCache) { if (fieldCache.containsKey(key)) return fieldCache[key] }
        val f = resolveField(o.javaClass, name)
        synchronized(fieldCache) { fieldCache[key] = f }
        return f
    }

    private fun resolveField(cls: Class<*>, name: String): Field? {
        var c: Class<*>? = cls
        while (c != null && c != Any::class.java) {
            val cur: Class<*> = c
            val f = runCatching { cur.getDeclaredField(name) }.getOrNull()
            if (f != null) {
                runCatching { f.isAccessible = true }
                return f
            }
            c = cur.superclass
        }
        return null
    }

    /**
     * A missing method or an exception in the call both yield null, so callers cannot tell a null
     * return from a failure.
     */
    private fun callObj(o: Any, name: String, types: Array<Class<*>>, args: Array<Any?>): Any? =
        runCatching { findMethod(o, name, types)?.invoke(o, *args) }.getOrNull()

    private fun callVoid(o: Any, name: String, types: Array<Class<*>>, args: Array<Any?>) {
        runCatching { findMethod(o, name, types)?.invoke(o, *args) }
    }

    /**
     * Resolves by name and arity only and passes the arguments as given; a type mismatch throws
     * inside runCatching and is dropped.
     */
    private fun callLoose(o: Any, name: String, argc: Int, vararg args: Any?) {
        runCatching { findMethodLoose(o, name, argc)?.invoke(o, *args) }
    }

    // 按方法名 + 参数个数查找（不看参数类型），沿父类向上找。
    private fun findMethodLoose(o: Any, name: String, argc: Int): Method? {
        val key = o.javaClass.name + "#" + name + "~" + argc
        synchronized(methodCache) { if (methodCache.containsKey(key)) return methodCache[key] }
        var found: Method? = null
        var c: Class<*>? = o.javaClass
        // The labelled loop lets the first name and arity match in the most derived class end both
        // loops; among matches in one class, declaredMethods order decides.
        outer@ while (c != null && c != Any::class.java) {
            for (m in c.declaredMethods) {
                if (m.name == name && m.parameterCount == argc) {
                    found = m
                    break@outer
                }
            }
            c = c.superclass
        }
        found?.let { m -> runCatching { m.isAccessible = true } }
        synchronized(methodCache) { methodCache[key] = found }
        return found
    }

    /**
     * The !! turns a missing field into an exception so that getOrDefault returns the default; a
     * field of the wrong type gives the default too.
     */
    private fun readIntField(o: Any, name: String, default: Int = -1): Int =
        runCatching { findField(o, name)!!.getInt(o) }.getOrDefault(default)

    private fun readBooleanField(o: Any, name: String, default: Boolean = false): Boolean =
        runCatching { findField(o, name)!!.getBoolean(o) }.getOrDefault(default)

    /**
     * A missing field or a failed write is silently ignored.
     */
    private fun writeIntField(o: Any, name: String, value: Int) {
        runCatching { findField(o, name)?.setInt(o, value) }
    }

    // 中心区：到格子正中心的距离不超过 短边×0.6666667 的一半才点入。读不到格坐标或中心坐标就放行。
    private fun inCenterZone(o: Any, cell: Any, x: Float, y: Float): Boolean {
        val row = readIntField(cell, "row", -1)
        val col = readIntField(cell, "column", -1)
        // Any missing geometry returns true, so the finger counts as centred and the keypad's own
        // hit stands.
        if (row < 0 || col < 0) return true
        val cx = runCatching { findMethodLoose(o, "getCenterXForColumn", 1)?.invoke(o, col) as? Float }.getOrNull() ?: return true
        val cy = runCatching { findMethodLoose(o, "getCenterYForRow", 1)?.invoke(o, row) as? Float }.getOrNull() ?: return true
        // Non-positive sizes become 0 so the following check can bail out.
        val cw = readIntField(o, "mCellWidth").takeIf { it > 0 } ?: 0
        val ch = readIntField(o, "mCellHeight").takeIf { it > 0 } ?: 0
        val cellSize = minOf(cw, ch)
        if (cellSize <= 0) return true
        // 落点离格中心超过一格，视为几何异常：记一笔后放行，保留原厂命中结果。
        if (abs(x - cx) > cellSize * 1.01f || abs(y - cy) > cellSize * 1.01f) {
            SLog.r(TAG, "键盘几何异常，保留原厂命中结果", 60_000L)
            return true
        }
        val dx = x - cx
        val dy = y - cy
        // With a 150×120 cell the short side is 120 and r = 40, so a point 30 px right and 30 px
        // down (distance ≈ 42.4) is rejected, while 28 and 28 (≈ 39.6) passes.
        val r = (cellSize * TRIGGER_DIAMETER_SCALE) / 2f
        return dx * dx + dy * dy <= r * r
    }

    // 按键本地坐标 (x, y) 是否落在键中心的圆内（直径 = 短边×0.6666667）；尺寸未知时放行。
    private fun inCenterZone(v: View, x: Float, y: Float): Boolean {
        // Coordinates are local to v, with the centre at (w/2, h/2); for a 200×160 key r ≈ 53.3,
        // so a touch 50 px left of centre is accepted and one 60 px away is not.
        val w = v.width
        val h = v.height
        if (w <= 0 || h <= 0) return true
        val r = minOf(w, h) * TRIGGER_DIAMETER_SCALE / 2f
        val dx = x - w / 2f
        val dy = y - h / 2f
        return dx * dx + dy * dy <= r * r
    }

    // 反射原厂 checkForNewHit(x, y) 取落点格；失败返回 null。
    private fun hitCell(o: Any, x: Float, y: Float): Any? =
        runCatching { findMethodLoose(o, "checkForNewHit", 2)?.invoke(o, x, y) }.getOrNull()

    // (row, column) -> 格序号 row*3+column。
    private fun idxOf(cell: Any?): Int {
        // A null cell gives -1; an unreadable row or column defaults to 0, and row 3, column 1
        // gives index 10.
        if (cell == null) return -1
        return readIntField(cell, "row", 0) * 3 + readIntField(cell, "column", 0)
    }

    // 开关状态缓存 800ms。
    private fun enabled(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Returns the cache while it is under 800 ms old; the stamp is updated before the read, so
        // callers inside that window reuse the old value.
        if (now - onAt < 800) return onCache
        onAt = now
        // A failing read counts as off; only a change in value is logged.
        val v = runCatching { Cfg.keyguardSlide() }.getOrDefault(false)
        if (v != onCache) SLog.i("KGS: 开关=$v")
        onCache = v
        return v
    }

    // 触摸探索（如 TalkBack）开启时让位给原厂。
    private fun touchExploration(o: Any): Boolean = runCatching {
        // A non-View keypad or a missing service counts as exploration off.
        val v = (o as? View)?.context ?: return@runCatching false
        val am = v.getSystemService("accessibility") as? AccessibilityManager
        am?.isTouchExplorationEnabled == true
    }.getOrDefault(false)

    // 键盘开了触感反馈时调用原厂 setTouchFeedback。
    private fun haptic(o: Any) {
        // Reads the keypad's own flag; a missing field counts as off, so no feedback is given.
        if (readBooleanField(o, "mEnableHapticFeedback")) callLoose(o, "setTouchFeedback", 0)
    }

    private fun invalidate(o: Any?) {
        runCatching { (o as? View)?.invalidate() }
    }

    // 按 mPressEffectStyle 收起该格的按压效果，并清 pointerId。
    private fun cancelPress(o: Any, cell: Any) {
        // Style 0 uses the fade animator and style 1 the light-effect animator with false; any
        // other style skips the animation, and pointerId is reset to -1 in every case.
        when (readIntField(o, "mPressEffectStyle", 0)) {
            0 -> callLoose(o, "initFadeAnimator", 1, cell)
            1 -> callLoose(o, "executeLightEffectAnimator", 2, cell, false)
        }
        writeIntField(cell, "pointerId", -1)
    }

    private fun showPress(o: Any, cell: Any) {
        // Mirror of cancelPress, using the show animator or true; it leaves pointerId alone,
        // because press writes that first.
        when (readIntField(o, "mPressEffectStyle", 0)) {
            0 -> callLoose(o, "initShowAnimator", 1, cell)
            1 -> callLoose(o, "executeLightEffectAnimator", 2, cell, true)
        }
    }

    // 数字格（序号 0..8 与 10）通过原厂 callback(int) 输入。
    private fun inputCell(o: Any, cell: Any) {
        // Side cells 9 and 11 and the -1 of a missing cell never reach callback; row 3, column 1
        // gives 10, the only input outside the first three rows.
        val idx = idxOf(cell)
        if (idx in 0..8 || idx == 10) callLoose(o, "callback", 1, idx)
    }

    // 手指滑到 cell：离开旧格先取消按压；新格在中心区且不是侧边格才按下并输入。
    private fun moveTo(o: Any, pid: Int, cell: Any?, inZone: Boolean) {
        val curCell = pressedCell(o, pid)
        // Compared by identity: the same cell object means no change even when inZone is now
        // false, so a press survives drifting off-centre within its cell.
        if (cell != null && cell === curCell) return // 仍在当前格
        if (curCell != null) cancelPress(o, curCell) // 出格：取消旧格按压
        // Because the old press is cancelled on leaving, sliding back into that cell's centre
        // types it again; off-centre, the finger stays owned but presses nothing.
        if (cell != null && inZone && !isSideCell(cell)) {
            press(o, cell, pid)
            return
        }
        invalidate(o) // 无新格或不在中心区：只刷新
    }

    // pid 当前按住的格；无则 null。
    private fun pressedCell(o: Any, pid: Int): Any? =
        if (pid < 0) null else runCatching { findMethodLoose(o, "findCellByPointerId", 1)?.invoke(o, pid) }.getOrNull()

    // 写 pointerId + 按压效果 + 触感反馈 + callback(int) 输入。
    private fun press(o: Any, new: Any, pid: Int) {
        // pointerId is written first so a later pressedCell for this pid finds the cell; input
        // happens on every press, including each new cell entered mid-slide.
        writeIntField(new, "pointerId", pid)
        showPress(o, new)
        haptic(o)
        inputCell(o, new)
        invalidate(o)
    }

    // 放开 pid 按住的格 + 按键音反馈。
    private fun release(o: Any, pid: Int) {
        // Does nothing when the pid holds no cell, for example after it slid into a gap or an
        // off-centre spot.
        val cell = pressedCell(o, pid) ?: return
        cancelPress(o, cell)
        // Sound feedback only on an enabled keypad view that has no click listeners.
        if (o is View && o.isEnabled && !o.hasOnClickListeners()) callLoose(o, "setTouchSoundFeedBack", 0)
        invalidate(o)
    }

    // 放开并清空 o 上所有接管的手指。
    private fun releaseAll(o: Any, ev: MotionEvent) {
        runCatching {
            // The ids are copied under the lock before iterating, because unown changes the set.
            val pids = synchronized(ownedMap) { ownedSet(o).toList() }
            for (pid in pids) {
                pressedCell(o, pid)?.let { cancelPress(o, it) }
                unown(o, pid)
            }
            // Redraws only when at least one finger was released.
            if (pids.isNotEmpty()) invalidate(o)
        }
    }

    /**
     * Creates an empty set for a keypad on first access; JVM monitors are reentrant, so callers
     * that already hold the lock can call in.
     */
    private fun ownedSet(o: Any): HashSet<Int> =
        synchronized(ownedMap) { ownedMap.getOrPut(o) { HashSet() } }

    private fun ownPointer(o: Any, pid: Int) {
        synchronized(ownedMap) { ownedSet(o).add(pid) }
    }

    private fun unown(o: Any, pid: Int) {
        synchronized(ownedMap) { ownedSet(o).remove(pid) }
    }

    private fun isOwned(o: Any, pid: Int): Boolean =
        synchronized(ownedMap) { ownedSet(o).contains(pid) }

    // 序号 9 / 11 的侧边格：不接管、滑到不点入。
    private fun isSideCell(cell: Any): Boolean { val i = idxOf(cell); return i == 9 || i == 11 }

    private fun onTouch(xmp: XMP) {
        runCatching {
            val o = xmp.thisObject ?: return
            val ev = xmp.argOrNull(0) as? MotionEvent ?: return
            // eventTime × 16 + action; for example, time 1000 with ACTION_MOVE (2) gives 16002,
            // and a second delivery of that exact event is dropped.
            val sig = ev.eventTime * 16L + ev.actionMasked
            if (sig == lastSig) return
            lastSig = sig
            if (!firstTouchLogged) {
                firstTouchLogged = true
                SLog.i("KGS: 首次触摸 ${o.javaClass.name} action=${ev.actionMasked}")
            }
            // Checked on every event, so turning the switch off mid-gesture releases the owned
            // fingers on the next event.
            if (!enabled() || (o is View && !o.isEnabled) || touchExploration(o)) {
                releaseAll(o, ev); return // 放开接管的手指，交回原厂
            }
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    val idx = ev.actionIndex
                    // Guards against an out-of-range actionIndex before reading pointer data.
                    if (idx !in 0 until ev.pointerCount) return
                    val pid = ev.getPointerId(idx)
                    val cell = hitCell(o, ev.getX(idx), ev.getY(idx))
                    // 侧边格或未命中：不接管，交给原厂。
                    if (cell == null || isSideCell(cell)) { unown(o, pid); return }
                    // DOWN takes the keypad's hit as it is, without the centre-zone test used
                    // while sliding, and types the first cell at once.
                    ownPointer(o, pid)
                    press(o, cell, pid)
                    xmp.result = true
                    xmp.returnEarly = true
                }
                MotionEvent.ACTION_MOVE -> {
                    // 每个被接管的手指用当前坐标找格。
                    var swallow = false
                    // One MOVE carries every active pointer, so each owned finger is processed;
                    // unowned fingers are skipped, but any owned one makes the whole event
                    // swallowed.
                    for (i in 0 until ev.pointerCount) {
                        val pid = ev.getPointerId(i)
                        if (!isOwned(o, pid)) continue
                        val x = ev.getX(i)
                        val y = ev.getY(i)
                        val newCell = hitCell(o, x, y)
                        // inZone is computed only when a cell was hit; with null, moveTo just
                        // cancels the old press.
                        moveTo(o, pid, newCell, newCell != null && inCenterZone(o, newCell, x, y))
                        swallow = true
                    }
                    if (swallow) { xmp.result = true; xmp.returnEarly = true }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                    val idx = ev.actionIndex
                    if (idx !in 0 until ev.pointerCount) return
                    val pid = ev.getPointerId(idx)
                    if (!isOwned(o, pid)) return // 没接管过这个手指：交给原厂
                    // release cancels the press before unown removes the id.
                    release(o, pid)
                    unown(o, pid)
                    xmp.result = true; xmp.returnEarly = true
                    pressedCell(o, pid)?.let { writeIntField(it, "pointerId", -1) }
                }
                MotionEvent.ACTION_CANCEL -> {
                    // Cancel drops every owned finger on this keypad at once.
                    releaseAll(o, ev)
                    xmp.result = true; xmp.returnEarly = true
                }
            }
        }.onFailure { SLog.r(TAG, "onTouch error: $it", 1000L) }
    }

    private fun hookTouch(c: Class<*>): Int {
        // Only a method declared on the class itself is hooked; an inherited onTouchEvent gives 0,
        // so that class counts as not hooked.
        val m = runCatching { c.getDeclaredMethod("onTouchEvent", MotionEvent::class.java) }.getOrNull() ?: return 0
        runCatching { m.isAccessible = true }
        // Counts as hooked only when hookMethod returns non-null.
        return if (XBridge.hookMethod(m, object : XMH() {
                override fun beforeHookedMethod(xmp: XMP) = onTouch(xmp)
            }) != null) 1 else 0
    }

    // 合成触摸的重入标记：自己分发的合成事件不再处理。
    private val c17SynthTouch = object : ThreadLocal<Boolean>() { override fun initialValue() = false }
    private var c17Last: View? = null      // 当前按着的键
    private var c17Owned = false            // 是否接管当前手势（数字键起点才接管）
    private var c17Visual: View? = null     // 显示着按压效果的键
    private var c17DownRawX = 0f            // DOWN 时的屏幕坐标：区分滑动与点按
    private var c17DownRawY = 0f
    /**
     * Negative until c17Slop first computes it; like the other c17 fields it is a single shared
     * value for all key views, so only one gesture is tracked at a time.
     */
    private var c17SlopPx = -1f

    // 在 g 的子树（最多 6 层）里找屏幕坐标落在中心区内、面积最小的按键，返回 (键, 面积)。
    private fun findKeyIn(g: ViewGroup, rx: Float, ry: Float): Pair<View, Int>? {
        // Only views whose class name ends in PasswordDialKeyView or PasswordDialIconKeyView are
        // candidates; all others are only descended into.
        var best: View? = null
        var bestArea = Int.MAX_VALUE
        val p = IntArray(2)
        fun rec(group: ViewGroup, d: Int) {
            for (idx in 0 until group.childCount) {
                val v = group.getChildAt(idx) ?: continue
                val cls = v.javaClass.name
                if (cls.endsWith("PasswordDialKeyView") || cls.endsWith("PasswordDialIconKeyView")) {
                    v.getLocationOnScreen(p); val kx = p[0]; val ky = p[1]
                    // The bounds test uses screen coordinates, and the centre test uses the offset
                    // into the key, so a point near a key's corner matches nothing.
                    if (rx >= kx && rx <= kx + v.width && ry >= ky && ry <= ky + v.height && inCenterZone(v, rx - p[0], ry - p[1])) {
                        val a = v.width * v.height
                        // Zero-area keys are ignored; a strictly smaller area replaces the best,
                        // so a key nested inside a larger one wins.
                        if (a in 1 until bestArea) { bestArea = a; best = v }
                    }
                }
                // Depth counts from g, so children down to seven levels below g are scanned.
                if (v is ViewGroup && d < 6) rec(v, d + 1)
            }
        }
        rec(g, 0)
        val b = best ?: return null
        return Pair(b, bestArea)
    }

    // 从 view 起向上最多 6 层祖先里找命中的按键，取面积最小者。
    private fun keyAtScreen(view: View, rx: Float, ry: Float): View? {
        var bestArea = Int.MAX_VALUE
        var best: View? = null
        var v: View? = view
        var depth = 0
        // Starts at view itself and climbs up to five parents, searching each subtree again; the
        // smallest area wins, and on a tie the nearer level is kept.
        while (v != null && depth < 6) {
            if (v is ViewGroup) {
                val hit = findKeyIn(v, rx, ry)
                if (hit != null) {
                    val k = hit.first
                    val a = k.width * k.height
                    if (a < bestArea) { best = k; bestArea = a }
                }
            }
            v = v.parent as? View
            depth++
        }
        return best
    }

    private fun isDigitKey(v: View): Boolean {
        val cls = v.javaClass.name
        // Icon keys are never digits.
        if (cls.endsWith("PasswordDialIconKeyView")) return false
        // Any other class counts only when its text is a single digit.
        if (!cls.endsWith("PasswordDialKeyView")) {
            val t = textOf(v)
            return t.length == 1 && t[0] in '0'..'9'
        }
        val t = textOf(v)
        if (t.length == 1 && t[0] in '0'..'9') return true
        // A dial key without digit text still counts if it is clickable or has a click listener.
        return runCatching { v.hasOnClickListeners() }.getOrDefault(false) || v.isClickable
    }

    // 键上的文字：依次取自身、子 TextView、getText()、contentDescription。
    private fun textOf(v: View): String {
        // Each step returns from textOf directly through the non-local return in the lambda; a
        // blank or failing source falls through to the next one.
        runCatching { (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { return it.trim() } }
        runCatching {
            if (v is ViewGroup) for (ci in 0 until v.childCount) (v.getChildAt(ci) as? TextView)
                ?.text?.toString()?.takeIf { it.isNotBlank() }?.let { return it.trim() }
        }
        runCatching {
            // Takes any public getText with no parameters, found by name on the view's class.
            val gt = v.javaClass.methods.firstOrNull { it.name == "getText" && it.parameterTypes.isEmpty() }
            (gt?.invoke(v) as? CharSequence)?.toString()?.takeIf { it.isNotBlank() }?.let { return it.trim() }
        }
        // The last resort gives an empty string when there is no description.
        runCatching { return v.contentDescription?.toString()?.trim().orEmpty() }
        return ""
    }

    // 收起按键的按压效果：向它分发一个合成的 ACTION_CANCEL。
    private fun releaseC17(v: View?) { if (v != null) synthTouchC17(v, MotionEvent.ACTION_CANCEL) }

    // 向键中心分发一个合成触摸事件。
    private fun synthTouchC17(v: View, action: Int) {
        runCatching {
            // A view with no size gets no event.
            val w = v.width; val h = v.height
            if (w <= 0 || h <= 0) return
            val now = SystemClock.uptimeMillis()
            // A single-pointer event at the key's centre in its own coordinates, with the down
            // time equal to the event time.
            val e = MotionEvent.obtain(now, now, action, w / 2f, h / 2f, 0)
            val b = c17SynthTouch.get()
            // The previous flag is restored in finally so nested calls keep the outer state, and
            // the event is recycled even when dispatch throws.
            c17SynthTouch.set(true)
            try { v.dispatchTouchEvent(e) } finally { c17SynthTouch.set(b); e.recycle() }
        }
    }

    private fun tapKey(v: View) {
        synthTouchC17(v, MotionEvent.ACTION_DOWN)  // 按下：触发原厂按压效果
        runCatching { v.performClick() }           // 点击：输入
    }

    private fun onTouchC17(xmp: XMP) {
        // Events this class synthesised come back through the hooked dispatchTouchEvent on the
        // same thread and are let through untouched.
        if (c17SynthTouch.get()) return  // 自己合成的触摸，不处理
        val v = xmp.thisObject as? View ?: return
        val ev = xmp.args.getOrNull(0) as? MotionEvent ?: return
        // Also bails out when the last pressed key has since become disabled.
        if (!enabled() || !v.isEnabled || (c17Last?.isEnabled == false) || touchExploration(v)) {
            releaseC17(c17Visual); c17Visual = null; c17Last = null
            // When a gesture was owned, its remaining events are still swallowed until UP or
            // CANCEL ends ownership, so the rest of that gesture never reaches the original.
            if (c17Owned) {
                if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) c17Owned = false
                xmp.result = true; xmp.returnEarly = true
            }
            return
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!isDigitKey(v)) return   // 不是数字键：交给原厂，不接管
                // A new DOWN first releases any key still showing a press; the down point is
                // stored for the slop test.
                releaseC17(c17Visual); c17Owned = true; c17DownRawX = ev.rawX; c17DownRawY = ev.rawY
                // The first key is typed on DOWN.
                c17Last = v; c17Visual = v; tapKey(v)
                xmp.result = true; xmp.returnEarly = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!c17Owned) return
                // Once a disabled key has cleared c17Last, the gesture stays owned but types
                // nothing more.
                if (c17Last == null) { xmp.result = true; xmp.returnEarly = true; return }
                // 位移不到 slop 不算滑动，防止手抖跨键误点。
                val ddx = ev.rawX - c17DownRawX; val ddy = ev.rawY - c17DownRawY
                val slop = c17Slop(v)
                // Slop applies only while still on the first key and is measured from the DOWN
                // point; with a 16 px touch slop the limit is 24 px, so a 15 px by 15 px move (≈
                // 21.2) is ignored.
                if (c17Last === v && (ddx * ddx + ddy * ddy) < slop * slop) {
                    xmp.result = true; xmp.returnEarly = true
                    return
                }
                // The search starts from v, the view receiving this gesture, and climbs its
                // ancestors.
                val k = keyAtScreen(v, ev.rawX, ev.rawY)
                // Off every key's centre, the event is swallowed and the last key kept, so coming
                // back to that key does not type it again.
                if (k == null) { xmp.result = true; xmp.returnEarly = true; return }
                val complete = isDigitKey(k)
                if (complete && !k.isEnabled) { // 命中被禁用的数字键：收起，不输入
                    releaseC17(c17Visual); c17Visual = null; c17Last = null
                    xmp.result = true; xmp.returnEarly = true; return
                }
                if (k === c17Last) {  // 同一键：保持按压效果
                    // Re-shows the press only when it was dropped, for example after passing over
                    // a non-digit key, and does not type again.
                    if (c17Visual !== k) { synthTouchC17(k, MotionEvent.ACTION_DOWN); c17Visual = k }
                } else {              // 换键：先收起旧键，是数字键才按下并输入
                    releaseC17(c17Visual); c17Visual = null
                    // A non-digit key clears the visual press but leaves c17Last, so returning to
                    // the last digit does not retype it.
                    if (complete) { c17Last = k; c17Visual = k; tapKey(k) }
                }
                xmp.result = true; xmp.returnEarly = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!c17Owned) return
                // Only a gesture this class owns is ended here; unowned UPs go to the original.
                c17Owned = false
                releaseC17(c17Visual); c17Visual = null; c17Last = null
                xmp.result = true; xmp.returnEarly = true
            }
        }
    }

    // 滑动判定阈值：系统 touch slop 的 1.5 倍，取不到时用 48px。
    private fun c17Slop(v: View): Float {
        // Computed once, from the first view's context; 1.5 × a 16 px slop gives 24 px.
        if (c17SlopPx < 0f) c17SlopPx = runCatching { ViewConfiguration.get(v.context).scaledTouchSlop * 1.5f }.getOrDefault(48f)
        return c17SlopPx
    }

    /**
     * Returns true when at least one hook was placed; every candidate lookup is logged.
     */
    fun install(loader: ClassLoader): Boolean {
        val hooked = ArrayList<Class<*>>()
        val existing = ArrayList<String>()
        var count = 0
        for (name in CANDIDATES) {
            // Missing classes are skipped; each existing class is hooked at its own declared
            // onTouchEvent.
            val c = runCatching { Rt.cls(loader, name) }.getOrNull()
            SLog.i("KGS: 候选 $name exists=${c != null}")
            if (c != null) {
                existing.add(name)
                val n = hookTouch(c)
                if (n > 0) {
                    count += n
                    hooked.add(c)
                }
            }
        }
        runCatching {
            // The per-key path is optional: a missing class only logs, and an exception is
            // reported without undoing the grid hooks.
            val c = Rt.cls(loader, "com.coui.appcompat.passworddial.key.PasswordDialKeyView")
            if (c == null) {
                SLog.i("KGS: 找不到 PasswordDialKeyView（C17 滑动输入不挂）")
            } else {
                val m = c.getDeclaredMethod("dispatchTouchEvent", MotionEvent::class.java)
                m.isAccessible = true
                if (XBridge.hookMethod(m, object : XMH() {
                        override fun beforeHookedMethod(xmp: XMP) = onTouchC17(xmp)
                    }) != null) {
                    // The per-key hook adds to the same count, so install succeeds with this hook
                    // alone.
                    count++
                    SLog.i("KGS: C17 滑动输入已挂 PasswordDialKeyView#dispatchTouchEvent")
                } else {
                    SLog.i("KGS: C17 滑动输入挂钩失败（hookMethod 返回 null）")
                }
            }
        }.exceptionOrNull()?.let { SLog.e("KGS: C17 滑动输入挂钩异常", it) }
        if (count > 0) {
            SLog.i("KGS: 滑动输入挂上=" + count + " " + hooked.joinToString { it.simpleName + "#onTouchEvent" })
        } else {
            SLog.i("KGS: 滑动输入没挂上（候选里没有一个声明 onTouchEvent）exists=" + existing.joinToString())
        }
        return count > 0
    }
}
