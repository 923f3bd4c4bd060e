/*
 * Follows one pointer from its first down event until release, cancellation or loss, feeding its
 * positions to a FlingTracker. While the pointer is pressed, yState holds the live vertical
 * velocity. On release, velocityState receives both velocity components, packed together. xState
 * is set true when the gesture ends without a release. If the tracked pointer lifts while another
 * is still pressed, tracking restarts on that pointer with a fresh tracker.
 */
package unnamed

import android.view.ViewConfiguration
import kotlin.math.abs

class FlingSession(
    private val xState: BooleanBox,
    private val yState: FloatBox,
    private val velocityState: LongBox,
    private val configuration: ViewConfiguration,
    private val attachedFlow: StateHolder2,
) {
    suspend fun run(coroutineScope: PointerEventScope) {
        val down = coroutineScope.awaitFirstDown(false, PointerPass.Initial)
        var helper = FlingTracker(down.uptimeMillis)

        // All three outputs are reset before any event is read, so a gesture that is cancelled
        // leaves velocityState at 0.
        xState.value = false
        yState.value = 0f
        velocityState.value = 0L

        // A sample is added only while the layout handle is attached; a null or detached handle
        // skips the sample but does not end tracking.
        val coordinates = attachedFlow.value as LayoutHandle?
        if (coordinates != null && coordinates.isAttached) {
            helper.addChange(down, coordinates, false)
        }

        // This can change when another pressed pointer takes over, so each event is matched by id
        // rather than by position in the list.
        var trackedId = down.id

        try {
            while (true) {
                val pointerEvent = coroutineScope.awaitEvent(PointerPass.Initial)
                if (isCancelled(pointerEvent)) {
                    xState.value = true
                    break
                }
                val items = pointerEvent.changes

                // The tracked pointer missing from the event is handled like a cancellation:
                // xState becomes true and no velocity is published.
                val matching = items.firstOrNull { it.id == trackedId }
                if (matching == null) {
                    xState.value = true
                    break
                }

                val direction = matching.pressed
                val coords = attachedFlow.value as LayoutHandle?
                if (coords != null && coords.isAttached) {
                    helper.addChange(matching, coords, false)
                }

                if (direction) {
                    // The live velocity is computed only when the maximum fling velocity exceeds
                    // 10000; the y component is the low 32 bits of the packed result.
                    if (configuration.scaledMaximumFlingVelocity > 10000) {
                        val packedVelocity = FlingTracker.calculateVelocity(helper, configuration.scaledMaximumFlingVelocity, 1)
                        yState.value = Float.fromBits((packedVelocity and 0xffffffffL).toInt())
                    }
                    continue
                }

                // another pointer that is still pressed takes over the tracking
                val moved = items.firstOrNull { it.pressed }
                if (moved != null) {
                    trackedId = moved.id
                    yState.value = 0f
                    helper.release()
                    // The old tracker is released before it is replaced, and the new one starts at
                    // the new pointer's uptime, so its samples do not mix with the lifted
                    // pointer's.
                    helper = FlingTracker(moved.uptimeMillis)
                    val movedCoords = attachedFlow.value as LayoutHandle?
                    if (movedCoords != null && movedCoords.isAttached) {
                        helper.addChange(moved, movedCoords, true)
                    }
                    continue
                }

                val packed = FlingTracker.calculateVelocity(helper, configuration.scaledMaximumFlingVelocity, 1)
                val threshold = configuration.scaledMinimumFlingVelocity.toFloat()
                // components below the minimum fling velocity count as zero
                val rawX = Float.fromBits((packed shr 32).toInt())
                val vx = if (abs(rawX) < threshold) 0f else rawX
                val rawY = Float.fromBits((packed and 0xffffffffL).toInt())
                val vy = if (abs(rawY) < threshold) 0f else rawY
                velocityState.value = Objects2.pack(vx, vy)
                break
            }
        } finally {
            // This releases whichever tracker is current when the loop breaks, throws or is
            // cancelled.
            helper.release()
        }
    }
}
