/*
 * Follows one pointer through a drag. If that pointer lifts while another is down, tracking moves
 * to the other one. Horizontal movement becomes target offsets and an x velocity, which are passed
 * to stateHolder and scrollController. A VelocityTracker fed from the pressed samples measures
 * speed, and computeTargetOffset turns each x into a target, mirrored against stateHolder.v when
 * reverse is set. Moves are held back until horizontal travel passes the i().f() threshold, and
 * from then on each move calls stateHolder.b. On release, stateHolder.i gets a frame duration and
 * scrollController.e gets a scaled velocity; any other exit resets both in the finally block.
 */
package unnamed

import android.view.VelocityTracker
import android.view.View
import kotlin.math.abs

/**
 * reverse negates every velocity sent to stateHolder and mirrors each target; initialOffset is
 * multiplied by 14 in computeTargetOffset.
 */
internal class FlingVelocityCoroutine(
    val stateHolder: qy,
    val scrollController: r00,
    val view: View,
    val reverse: Boolean,
    val initialOffset: Float
) {
    suspend fun ic.handleGesture() {
        val firstSample = vv1.b(this) as zc1
        // This return comes before the tracker is obtained and before the try, so the finally
        // reset does not run.
        if (stateHolder.v <= 0f) {
            return
        }
        val velocityTracker = VelocityTracker.obtain()
        val startTime = firstSample.b
        var startOffset = firstSample.c
        val trackedPoint = dg1(0)
        trackedPoint.d = firstSample.a
        val accumulator = bg1(0)
        // flingState becomes 1 once horizontal travel passes the threshold. pendingCancel becomes
        // 1 only on the release path, and that tells finally to skip its reset.
        var flingState = 0
        var pendingCancel = 0
        try {
            o90.f(velocityTracker, startTime, firstSample)
            // Seeds stateHolder.h with the target for the first sample's x before any move
            // arrives.
            stateHolder.h(
                computeTargetOffset(
                    accumulator,
                    scrollController,
                    initialOffset,
                    reverse,
                    stateHolder,
                    Float.fromBits((startOffset shr 32).toInt())
                )
            )
            scrollController.a(startOffset, (this as bv1).i.B)
            while (true) {
                val event = p0() as rc1
                if (o90.G(event)) {
                    break
                }
                // The tracked pointer is looked up by id through yc1.b; if this event lacks it,
                // the loop ends and finally resets state.
                val change = event.a.firstOrNull { yc1.b((it as zc1).a, trackedPoint.d) } as zc1? ?: break
                val pressed = change.d
                val position = change.c
                val otherPointer = if (!pressed) {
                    event.a.firstOrNull { (it as zc1).d } as zc1?
                } else {
                    null
                }
                if (otherPointer != null) {
                    // The tracked pointer went up while another is still down: continue with that one.
                    val otherPosition = otherPointer.c
                    // accumulator.d grows by the x gap between the pointers, and
                    // computeTargetOffset subtracts it, so the target holds steady: old x 100 and
                    // new x 160 add 60, and 160 - 60 matches 100.
                    accumulator.d = Float.fromBits((otherPosition shr 32).toInt()) -
                        Float.fromBits((position shr 32).toInt()) + accumulator.d
                    startOffset = s31.f(startOffset, s31.e(otherPosition, position))
                    val shift = s31.e(otherPosition, position)
                    scrollController.j = s31.f(scrollController.j, shift)
                    scrollController.k = s31.f(scrollController.k, shift)
                    trackedPoint.d = otherPointer.a
                    // Clearing drops the old pointer's samples so velocity comes from the new
                    // pointer alone.
                    velocityTracker.clear()
                    o90.f(velocityTracker, startTime, otherPointer)
                    continue
                }
                if (change.f()) {
                    break
                }
                if (pressed) {
                    o90.f(velocityTracker, startTime, change)
                    // Units of 1000 give velocity per second, capped at 8000.
                    velocityTracker.computeCurrentVelocity(1000, 8000f)
                    val delta = s31.e(position, startOffset)
                    if (flingState == 0) {
                        val deltaY = Float.fromBits((delta and 0xffffffffL).toInt())
                        // Mostly vertical movement past the touch slop ends this gesture.
                        if (abs(deltaY) > (this as bv1).i().f() &&
                            abs(deltaY) > abs(Float.fromBits((delta shr 32).toInt()))
                        ) {
                            break
                        }
                    }
                    val deltaX = Float.fromBits((delta shr 32).toInt())
                    // Moves under 5 skip scrollController.d. The call pairs the current x with the
                    // first sample's y, for example (120, 40).
                    if (abs(deltaX) >= 5f) {
                        val x = Float.fromBits((position shr 32).toInt())
                        val y = Float.fromBits((firstSample.c and 0xffffffffL).toInt())
                        scrollController.d((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
                    }
                    if (flingState == 0) {
                        // Before the gesture commits, moves within the threshold are tracked but
                        // not sent.
                        if (!(abs(deltaX) > (this as bv1).i().f())) {
                            continue
                        }
                    }
                    // Each committed move sends its target and the signed x velocity.
                    stateHolder.b(
                        computeTargetOffset(
                            accumulator,
                            scrollController,
                            initialOffset,
                            reverse,
                            stateHolder,
                            Float.fromBits((position shr 32).toInt())
                        ),
                        velocityTracker.xVelocity * (if (reverse) -1f else 1f)
                    )
                    change.a()
                    flingState = 1
                    continue
                }
                // Reaching here means the tracked pointer is no longer pressed.
                val target = computeTargetOffset(
                    accumulator,
                    scrollController,
                    initialOffset,
                    reverse,
                    stateHolder,
                    Float.fromBits((position shr 32).toInt())
                )
                // i.B packs the size as two integers, width high and height low, while positions
                // pack float bits.
                val width = ((this as bv1).i.B shr 32).toInt().toFloat()
                val x = Float.fromBits((position shr 32).toInt())
                val inside = if (0f <= x && x <= width) {
                    val height = ((this as bv1).i.B and 0xffffffffL).toInt().toFloat()
                    val y = Float.fromBits((position and 0xffffffffL).toInt())
                    0f <= y && y <= height
                } else {
                    false
                }
                // A release that never committed and lands outside the bounds calls
                // stateHolder.a(). Otherwise stateHolder.i gets the frame time, which is 1/60 ≈
                // 0.0167 when the display is missing or reports no positive rate.
                if (flingState == 0 && !inside) {
                    stateHolder.a()
                } else {
                    val refreshRate = view.display?.refreshRate?.takeIf { it > 0f } ?: 60f
                    if (flingState != 0) {
                        stateHolder.b(target, velocityTracker.xVelocity * (if (reverse) -1f else 1f))
                    }
                    stateHolder.i(target, velocityTracker.xVelocity * (if (reverse) -1f else 1f), 1f / refreshRate)
                    change.a()
                }
                // The velocity is scaled down: 2000 per second becomes 0.6 in the high half, with
                // 0 in the low half.
                val velocityX = velocityTracker.xVelocity * 0.0003f
                scrollController.e((velocityX.toRawBits().toLong() shl 32) or (0f.toRawBits().toLong() and 0xffffffffL))
                pendingCancel = 1
                break
            }
        } finally {
            velocityTracker.recycle()
            // Runs on every exit after the tracker is obtained, including breaks and cancellation,
            // but not after a release.
            if (pendingCancel == 0) {
                stateHolder.a()
                scrollController.e(0L)
            }
        }
    }

    companion object {
        private fun computeTargetOffset(
            accumulator: bg1,
            controller: r00,
            padding: Float,
            reverse: Boolean,
            state: qy,
            x: Float
        ): Float {
            // Example: x 200, accumulator.d 10, r 30 and padding 2 give 200 - 10 - 30 - 28 = 132;
            // with reverse and state.v 500 the result is 368.
            val offset = x - accumulator.d - (controller.r.value as Number).toFloat() - padding * 14f
            return if (reverse) {
                state.v - offset
            } else {
                offset
            }
        }
    }
}
