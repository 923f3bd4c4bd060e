/*
 * Tracks touchscreen streams on the default display that start in a corner region, and decides for
 * each whether the corner gesture has claimed it. That verdict later decides whether a replayed
 * copy of the stream is swallowed. post feeds every event to observe and then to CornerGesture,
 * while suppressReplay is asked about events carrying REPLAY_EDGE. Both synchronized methods share
 * the streams deque, which holds at most six entries and drops stale ones from the front. A replay
 * can only be suppressed if observe saw the original DOWN and claimed that stream before the
 * replayed DOWN arrives.
 */
package com.calrira.wiz

import android.os.SystemClock
import android.view.Display
import android.view.InputDevice
import android.view.InputEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

object CornerInput {
    // One touch stream that began in a corner region. It is identified by device,
    // display, source and pointer set, and remembers whether FlyGeom claimed it and
    // whether its replay is being suppressed.
    class Stream(
        first: MotionEvent,
        val side: Int,
        val slop: Float,
        val density: Float
    ) {
        /**
         * The identity fields are fixed from the first DOWN, and matches ignores down time, so
         * each lookup also compares down times itself.
         */
        val device = first.deviceId
        val display = CornerInput.displayOf(first)
        val source = first.source
        val down = first.downTime
        /**
         * Event time of the original DOWN, which a replayed DOWN must repeat exactly to bind to
         * this stream.
         */
        val downEvent = first.eventTime
        val x = first.rawX
        val y = first.rawY
        val pointers = CornerInput.pointerBits(first)
        /**
         * Uptime of the last event seen for this stream, refreshed on every observed event and
         * used for the HISTORY_MS aging checks.
         */
        var at = SystemClock.uptimeMillis()
        var ended = false
        /**
         * Count of replayed events swallowed; only the first one is logged.
         */
        var suppressed = 0
        var claimed = false
        /**
         * Down time of the replayed DOWN that bound to this stream, null until one arrives; later
         * replayed events are found only through it.
         */
        var replayDown: Long? = null
        /**
         * Snapshot of claimed taken at the replayed DOWN, so a claim made afterwards does not
         * change the verdict for the rest of that replay.
         */
        var replayBlocked = false

        /**
         * Pointer bits are part of the identity, so once a second finger joins (bits 1 become 3),
         * later events no longer match the stream.
         */
        fun matches(event: MotionEvent) = device == event.deviceId &&
            display == CornerInput.displayOf(event) &&
            source == event.source &&
            pointers == CornerInput.pointerBits(event)
    }

    /**
     * Edge-flag bit that marks a replayed touch stream. Events carrying it are
     * ignored by [observe] and checked by [suppressReplay].
     */
    const val REPLAY_EDGE = 1 shl 30
    private const val HISTORY_MS = 10_000L

    /**
     * InputEvent.getDisplayId() is looked up reflectively once; null when it is
     * unavailable, in which case every event reports display -1.
     */
    private fun resolveDisplayMethod() = try {
        InputEvent::class.java.getMethod("getDisplayId")
    } catch (_: Throwable) {
        null
    }

    /**
     * NONE mode does no locking; every shown use of displayOf happens inside the synchronized
     * observe or suppressReplay.
     */
    private val displayMethod by lazy(LazyThreadSafetyMode.NONE) { resolveDisplayMethod() }

    /**
     * A missing method, a failed call or a non-Int result all give -1, which observe rejects, so
     * in that case nothing is tracked.
     */
    private fun displayOf(event: MotionEvent) = try {
        (displayMethod?.invoke(event) as? Int) ?: -1
    } catch (_: Throwable) {
        -1
    }

    private fun pointerBits(event: MotionEvent): Long {
        var bits = 0L
        // Each pointer id sets one bit, for example ids 0 and 2 give 0b101 = 5.
        for (index in 0 until event.pointerCount) bits = bits or (1L shl event.getPointerId(index))
        return bits
    }

    private val streams = ArrayDeque<Stream>()

    /**
     * CornerGesture receives every event, including ones observe ignores; any throw from either
     * call is logged and swallowed.
     */
    @JvmStatic
    fun post(event: MotionEvent) = try {
        observe(event)
        CornerGesture.post(event.actionMasked, event.rawX, event.rawY)
        Unit
    } catch (t: Throwable) {
        SLog.e("CornerInput: post 失败", t)
    }

    @Synchronized
    internal fun observe(event: MotionEvent, accepted: Boolean = false) {
        // Keep the mini overlay pinned; failures are ignored.
        try { MiniUI.pin() } catch (_: Throwable) {}
        if (!event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) return
        if (event.edgeFlags and REPLAY_EDGE != 0) return
        // Track the primary display only.
        if (displayOf(event) != Display.DEFAULT_DISPLAY) return
        val previous = SystemClock.uptimeMillis()
        // Only leading entries are trimmed, so a stale entry behind a fresh one stays until it
        // reaches the front; suppressReplay re-checks age itself.
        while (streams.isNotEmpty() && previous - streams.first().at > HISTORY_MS) streams.removeFirst()
        val open = streams.findLast {
            it.down == event.downTime && it.matches(event)
        }
        // A new stream starts only on a single-finger DOWN not already tracked, while
        // CornerGesture is not blocked and FlyFanH is not staying.
        val stream = if (
            event.actionMasked == MotionEvent.ACTION_DOWN && open == null &&
            event.pointerCount == 1 && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER &&
            !CornerGesture.INSTANCE.blockedNow() && !FlyFanH.staying()
        ) {
            val context = Cfg.sysContext() ?: return
            val metrics = context.resources.displayMetrics
            val side = FlyGeom.side(
                event.rawX, event.rawY, metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat(),
                FlyS.radiusNow().toFloat(), FlyS.lrNow()
            )
            // Side 0 means the touch began outside any corner region, so the event is ignored.
            if (side == 0) return
            Stream(
                event, side, ViewConfiguration.get(context).scaledTouchSlop.toFloat(),
                metrics.density
            ).also {
                // With six streams held, the oldest is dropped before the new one is added.
                if (streams.size >= 6) streams.removeFirst()
                streams.addLast(it)
            }
        } else open
        if (stream == null) return
        stream.at = previous

        if (event.actionMasked == MotionEvent.ACTION_MOVE && !stream.ended &&
            !stream.claimed && !CornerGesture.INSTANCE.blockedNow()
        ) {
            // Screen y grows downward, so upward travel is positive: starting at y 1000 and now at
            // 880 gives 120, which counts only if the threshold is at most 120 and the sideways
            // drift is at most 60.
            val travel = stream.y - event.rawY
            val deliberateUp = travel >= FlyGeom.upwardThreshold(stream.slop, stream.density) &&
                travel >= abs(event.rawX - stream.x) * 2f
            // Claim on the first frame the corner gesture disambiguates.
            if (FlyGeom.claimed(stream.side, stream.x, stream.y, event.rawX, event.rawY, stream.slop, stream.density) ||
                deliberateUp
            ) {
                // A claim is never cleared, and further MOVE frames skip this check.
                stream.claimed = true
                SLog.i(
                    "CornerInput: claim dev=${stream.device} display=${stream.display} " +
                        "down=${stream.down} event=${event.eventTime}"
                )
            }
        }

        // UP always ends the stream; an ended stream stays in the deque so its replay can still be
        // matched.
        if (event.actionMasked == MotionEvent.ACTION_UP ||
            (event.actionMasked == MotionEvent.ACTION_CANCEL && !accepted)) {
            // Logged only on the first ending event.
            if (!stream.ended) SLog.i(
                "CornerInput: end a=${event.actionMasked} dev=${stream.device} " +
                    "down=${stream.down} claimed=${stream.claimed} replay=${stream.suppressed}"
            )
            stream.ended = true
        }
    }

    @Synchronized
    internal fun suppressReplay(event: MotionEvent): Boolean {
        if (event.edgeFlags and REPLAY_EDGE == 0) return false
        val now = SystemClock.uptimeMillis()
        val stream = streams.findLast {
            // Example: an original DOWN with down time 5000 and event time 5000 binds a replayed
            // DOWN with event time 5000 and down time 4999.
            now - it.at <= HISTORY_MS && it.matches(event) && when (event.actionMasked) {
                // A replayed DOWN keeps the original event time and carries a down time
                // one less than the original; later events bind by the recorded replay down time.
                MotionEvent.ACTION_DOWN ->
                    event.eventTime == it.downEvent && event.downTime == it.down - 1L
                else -> it.replayDown == event.downTime
            }
        } ?: return false

        // A replayed DOWN binds the stream and freezes the verdict for every later replayed event
        // of it.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            stream.replayDown = event.downTime
            stream.replayBlocked = stream.claimed
            SLog.i(
                "CornerInput: replay DOWN claimed=${stream.claimed} dev=${stream.device} " +
                    "down=${stream.down} injected=${event.downTime} event=${event.eventTime}"
            )
        }
        // For non-DOWN replay events this is the value frozen at their replayed DOWN.
        val verdict = stream.replayBlocked

        if (!verdict) return false

        stream.suppressed++
        if (stream.suppressed == 1) {
            SLog.i(
                "CornerInput: suppress replay dev=${stream.device} display=${stream.display} " +
                    "down=${stream.down} injected=${event.downTime} event=${event.eventTime}"
            )
        }
        return true
    }
}
