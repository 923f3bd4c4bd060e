/*
 * Runs one drag gesture per invocation as a suspending state machine. It waits for the first
 * pointer down and resolves a screen-space start position, then starts a drag on controller only
 * if nothing is animating and the drag phase is Idle. It then awaits Initial-pass events, which
 * move the drag and feed a VelocityTracker. Until the touch slop is passed, it also checks a
 * Final-pass event after each one and ends the gesture if another handler consumed the tracked
 * pointer. Locals that must survive a suspension are saved into the fields, and resumeLabel picks
 * the resume point. Once draggingState is set true, both the normal end and a thrown exception
 * clear it, recycle the tracker and release a started drag that was not already flung or released.
 */
package unnamed

import android.view.MotionEvent
import android.view.VelocityTracker

/**
 * Pointer-input coroutine that drags [controller] with the first pointer that goes down,
 * flings it when the pointer is released after passing the touch slop, and settles it otherwise.
 */
class DragGestureCoroutine(
    @JvmField val controller: DragController,
    @JvmField val coordinatesState: StateHolder,
    @JvmField val trackWidth: Float,
    @JvmField val targetWidth: Float,
    @JvmField val draggingState: StateHolder,
    completion: CoroutineContinuation?,
) : RestrictedLambdaBase(completion), TwoArgFunction {

    /**
     * Fields 20 to 26 hold the loop locals across a suspension: they are written just before each
     * await and read back in the label 2 and 3 branches.
     */
    @JvmField var down: PageItem? = null
    @JvmField var velocityTracker: VelocityTracker? = null
    @JvmField var dragStarted = false
    /**
     * Kept as 0 or 1 rather than a Boolean; once set to 1 it is never reset for the rest of the
     * gesture.
     */
    @JvmField var slopPassed = 0
    /**
     * Set to 1 only after a fling or release on pointer-up, so the cleanup code does not release
     * the controller a second time.
     */
    @JvmField var finished = 0
    /**
     * 0 means not started, 1 means resume after awaitFirstDown, 2 means after an Initial-pass
     * event, and 3 means after a Final-pass event.
     */
    @JvmField var resumeLabel = 0
    @JvmField var scope: Any? = null

    override fun create(value: Any?, completion: CoroutineContinuation?): CoroutineContinuation {
        // Each invocation gets a fresh instance, so the saved locals of one gesture never leak
        // into the next.
        val coroutine = DragGestureCoroutine(controller, coordinatesState, trackWidth, targetWidth, draggingState, completion)
        coroutine.scope = value
        return coroutine
    }

    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope as AwaitPointerScope?, completion as CoroutineContinuation?) as DragGestureCoroutine)
            .invokeSuspend(UnitValue.INSTANCE)

    /**
     * When a value comes back from an await, control jumps to the matching label, rebuilds the
     * locals and re-enters the loop at the matching step.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val scope = this.scope as AwaitPointerScope
        val label = resumeLabel
        val initialPass = EventPass.Initial
        val unit = UnitValue.INSTANCE
        val coordinates = coordinatesState
        val dragging = draggingState
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        val down: PageItem
        val tracker: VelocityTracker
        val started: Boolean
        var finished: Int
        var slopPassed: Int
        // 0: handle an initial-pass event, 1: await the next initial-pass event, 2: handle a final-pass event
        var step: Int
        var pending: Any? = null
        var resumed = false

        when (label) {
            0, 1 -> {
                val firstDown: Any?
                if (label == 0) {
                    CommonUtils.throwOnFailure(result)
                    this.scope = scope
                    resumeLabel = 1
                    // On suspension the coroutine returns here; the framework later calls back
                    // with label 1 and the down change as result.
                    firstDown = PointerGestures.awaitFirstDown(scope, false, initialPass, this)
                    if (firstDown === suspended) return suspended
                } else {
                    CommonUtils.throwOnFailure(result)
                    firstDown = result
                }
                down = firstDown as PageItem
                tracker = VelocityTracker.obtain()
                val start = findDragPosition(
                    coordinates,
                    (scope as AwaitPointerScopeImpl).pointerNode.lastPointerEvent,
                    down.position
                )
                // Without a platform event and without attached coordinates there is no screen
                // position, so the gesture is abandoned before draggingState is touched.
                if (start == null) {
                    tracker.recycle()
                    return unit
                }
                val startPacked = start.packedValue
                // The packed Long keeps x's float bits in the high 32 bits and y's in the low 32.
                // For example, x = 10f and y = 20f pack as (bits(10f) shl 32) or bits(20f): shr 32
                // gets x back and the mask gets y back.
                val startX = Float.fromBits((startPacked shr 32).toInt())
                val startY = Float.fromBits((startPacked and 0xffffffffL).toInt())
                val dragInfo = controller.dragInfo
                // A drag only starts when nothing is animating and no drag is in progress
                if (!controller.animatable.state.isRunning && dragInfo.phase == DragPhase.Idle) {
                    controller.pendingAnimation = null
                    val offset = controller.offsetState.floatValue()
                    // The start offset and a zero delta are written to the observable states
                    // before phase becomes Drag, so readers never see Drag with the previous
                    // drag's values.
                    dragInfo.startOffsetState.setFloatValue(offset)
                    dragInfo.deltaState.setFloatValue(0.0f)
                    dragInfo.startOffset = offset
                    dragInfo.startX = startX
                    dragInfo.startY = startY
                    dragInfo.released = false
                    dragInfo.phase = DragPhase.Drag
                    controller.feedbackState.setLevel(1.0f)
                    started = true
                } else {
                    started = false
                }
                if (started) {
                    val lastEvent = (scope as AwaitPointerScopeImpl).pointerNode.lastPointerEvent
                    // Seeds the tracker with the down position's local x, so the first velocity
                    // sample comes from where the finger landed.
                    addMovement(scope, trackWidth, targetWidth, tracker, lastEvent, Float.fromBits((down.position shr 32).toInt()))
                }
                // Set true even when the drag did not start, because the gesture is still tracked
                // and the cleanup path always sets it back to false.
                CommonUtils.setBooleanState(dragging, true)
                finished = 0
                slopPassed = 0
                // Goes straight to awaiting the first Initial-pass event.
                step = 1
            }
            2 -> {
                finished = this.finished
                slopPassed = this.slopPassed
                started = dragStarted
                tracker = velocityTracker!!
                down = this.down!!
                // Marks that result came from a resumption, so any failure it carries is rethrown
                // inside the try and the cleanup still runs.
                resumed = true
                pending = result
                step = 0
            }
            3 -> {
                finished = this.finished
                slopPassed = this.slopPassed
                started = dragStarted
                tracker = velocityTracker!!
                down = this.down!!
                resumed = true
                pending = result
                step = 2
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        try {
            if (resumed) CommonUtils.throwOnFailure(result)
            loop@ while (true) {
                when (step) {
                    0 -> {
                        val event = pending as ItemsResult
                        // An event that ends the gesture stops the loop; the code after the loop
                        // then releases a started drag that was never flung.
                        if (PointerEventUtils.endsGesture(event)) break@loop
                        val iterator = event.changes.iterator()
                        var match: PageItem? = null
                        while (iterator.hasNext()) {
                            val candidate = iterator.next()
                            // Only the pointer that went down first is followed; changes from
                            // other pointers are ignored.
                            if (PointerIds.equalsId((candidate as PageItem).id, down.id)) {
                                match = candidate
                                break
                            }
                        }
                        val change = match ?: break@loop
                        val pressed = change.pressed
                        val position = change.position
                        // A change that is already consumed means another handler owns it, so this
                        // gesture stops.
                        if (change.isConsumed()) break@loop
                        val offset = findDragPosition(coordinates, event, position) ?: break@loop
                        val packed = offset.packedValue
                        // Slop is checked only for a drag that started, so a gesture that found
                        // the controller busy never moves or flings it.
                        if (started) {
                            // Distance is measured in local coordinates from the down position.
                            // For example, a down at (0, 0) and a move to (6, 8) gives 10, which
                            // passes a touch slop of 8.
                            val distance = OffsetValue.distance(OffsetValue.minus(position, down.position))
                            val touchSlop = (scope as AwaitPointerScopeImpl).viewConfiguration().touchSlop()
                            if (distance > touchSlop) slopPassed = 1
                        }
                        if (slopPassed != 0) {
                            // Once past the slop, every change is consumed so other handlers stop
                            // reacting to this pointer.
                            change.consume()
                            if (pressed) {
                                addMovement(scope, trackWidth, targetWidth, tracker, event, Float.fromBits((position shr 32).toInt()))
                                // The tracker gets the local x, while dragTo gets the screen-space
                                // position from findDragPosition.
                                controller.dragTo(
                                    Float.fromBits((packed shr 32).toInt()),
                                    Float.fromBits((packed and 0xffffffffL).toInt())
                                )
                            }
                        }
                        if (!pressed) {
                            if (slopPassed != 0) {
                                // Velocity is computed in pixels per second, with each axis capped
                                // at 12000.
                                tracker.computeCurrentVelocity(1000, 12000.0f)
                                controller.fling(tracker.xVelocity, tracker.yVelocity)
                            } else if (started) {
                                controller.pendingAnimation = null
                                // A tap that never passed the slop is released with the
                                // controller's last delta instead of flung.
                                controller.release(controller.lastDelta)
                            }
                            finished = 1
                            break@loop
                        }
                        // Past the slop, step 1 skips the Final-pass check, because this gesture
                        // now consumes the changes itself.
                        if (slopPassed == 0) {
                            // Before the slop is passed, stop if another handler consumed the change
                            val finalPass = EventPass.Final
                            this.scope = scope
                            this.down = down
                            velocityTracker = tracker
                            dragStarted = started
                            this.slopPassed = slopPassed
                            this.finished = finished
                            resumeLabel = 3
                            // If this suspends, the next call arrives with label 3 and the
                            // Final-pass event.
                            val next = (scope as AwaitPointerScopeImpl).awaitPointerEvent(finalPass, this)
                            if (next === suspended) return suspended
                            pending = next
                            step = 2
                        } else {
                            step = 1
                        }
                    }
                    1 -> {
                        this.scope = scope
                        this.down = down
                        velocityTracker = tracker
                        dragStarted = started
                        this.slopPassed = slopPassed
                        this.finished = finished
                        resumeLabel = 2
                        // If this suspends, the next call arrives with label 2 and the
                        // Initial-pass event.
                        val next = (scope as AwaitPointerScopeImpl).awaitPointerEvent(initialPass, this)
                        if (next === suspended) return suspended
                        pending = next
                        step = 0
                    }
                    else -> {
                        val changes = (pending as ItemsResult).changes
                        // An empty change list simply waits for the next Initial-pass event.
                        if (!changes.isEmpty()) {
                            for (candidate in changes) {
                                val other = candidate as PageItem
                                if (PointerIds.equalsId(other.id, down.id) && other.isConsumed()) break@loop
                            }
                        }
                        step = 1
                    }
                }
            }
        } catch (e: Throwable) {
            // Cleanup also runs on cancellation, so a started drag is never left in the Drag
            // phase; the exception is then rethrown.
            CommonUtils.setBooleanState(dragging, false)
            if (finished == 0 && started) {
                controller.pendingAnimation = null
                controller.release(controller.lastDelta)
            }
            tracker.recycle()
            throw e
        }

        CommonUtils.setBooleanState(dragging, false)
        // Reached after a break from the loop; finished is 1 only if pointer-up already flung or
        // released the controller.
        if (finished == 0 && started) {
            controller.pendingAnimation = null
            controller.release(controller.lastDelta)
        }
        tracker.recycle()
        return unit
    }

    companion object {
        /**
         * Resolves the pointer position in screen space: the raw position of the platform
         * event if there is one, else [position] mapped through the attached layout coordinates.
         */
        @JvmStatic
        fun findDragPosition(
            coordinates: StateHolder,
            event: ItemsResult,
            position: Long,
        ): OffsetValue? {
            // A platform event's raw coordinates are already in screen space, so they take
            // priority over the layout mapping.
            val motionEvent = event.event
            if (motionEvent != null) {
                val rawX = motionEvent.rawX
                val rawY = motionEvent.rawY
                val high = rawX.toRawBits().toLong()
                // x goes into the high 32 bits and y into the low 32; y is masked so that sign
                // extension of its int bits cannot overwrite x.
                val packed = (rawY.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
                return OffsetValue(packed)
            }
            var layout = coordinates.value as LayoutCoords?
            if (layout != null) {
                // A detached layout is treated as missing, so localToRoot is only called on
                // attached coordinates.
                if (!layout.isAttached) {
                    layout = null
                }
                if (layout != null) {
                    return OffsetValue(layout.localToRoot(position))
                }
            }
            // Null when neither source is available; callers treat this as the end of the gesture.
            return null
        }

        /** Feeds the tracker a copy of the event whose x is mapped from the track onto [0, targetWidth]. */
        @JvmStatic
        fun addMovement(
            scope: AwaitPointerScope,
            trackWidth: Float,
            targetWidth: Float,
            tracker: VelocityTracker,
            event: ItemsResult,
            x: Float,
        ) {
            // Without a platform event the tracker gets no sample for this event.
            val motionEvent = event.event ?: return
            // A copy is used so the original event's location is left unchanged for other
            // handlers.
            val synthetic = MotionEvent.obtainNoHistory(motionEvent)
            try {
                // The node width comes from the high 32 bits of the packed bounds size.
                val width = ((scope as AwaitPointerScopeImpl).pointerNode.boundsSize shr 32).toInt()
                synthetic.setLocation(
                    MathUtils.clamp((x - (width - trackWidth) / 2.0f) / trackWidth * targetWidth, 0.0f, targetWidth),
                    0.0f
                )
                tracker.addMovement(synthetic)
            } finally {
                // The copy is recycled whether or not addMovement throws.
                synthetic.recycle()
            }
        }
    }
}
