/*
 * Runs one press gesture across two lists, a primary panel list and a secondary list, as a
 * resumable coroutine step. It waits for the first change, decides whether the press counts, and
 * picks a starting list. It then loops over pointer events until the gesture ends. Movement past a
 * threshold scrolls the list: deltas go into a channel read by a job launched in coroutineScope.
 * Smaller movement moves a highlighted index instead. Two deadlines turn the wait into a timed
 * wait, and their timeouts fire long-press actions or close the panel. On release it records a
 * fling velocity, closes the panel, or calls dropCallback, then clears the highlights.
 */
package unnamed

import android.os.SystemClock
import android.view.accessibility.AccessibilityManager

/**
 * Each run needs its own instance, because create builds a fresh copy from the same constructor
 * arguments and the per-gesture state below lives in fields.
 */
class SelectionAutoScroll(
    private val accessibilityManager: AccessibilityManager?,
    private val panelController: ListenerAdapter,
    private val primaryTarget: SessionState,
    private val secondaryTarget: SessionState,
    private val scrollJobRef: eg1,
    private val hapticHandler: sh0,
    private val coroutineScope: eq,
    private val enabledSetting: m01,
    private val dropCallback: m01,
    private val targetProvider: m01,
    completion: yo,
) : hh1(completion), jf0 {

    /**
     * Set only by create; invokeSuspend and processEvents cast it to ic, and use it as bv1 for
     * waiting and for the threshold from i().f().
     */
    private var pointerScope: Any? = null
    /**
     * Resume point: 0 before the first run, 1 while awaiting the first change, 2 for an untimed
     * event wait, 3 for a timed one. Any other value is reported through ib.g.
     */
    private var resumeLabel: Int = 0

    /**
     * These lateinit holders are assigned only after a press is accepted in invokeSuspend. Labels
     * 2 and 3 are set after that, so processEvents never reads them unset.
     */
    private lateinit var firstDown: zc1
    private lateinit var layoutCoordinates: jo0
    private lateinit var activeTarget: eg1
    private lateinit var hoveredIndex: eg1
    private lateinit var startPosition: dg1
    private lateinit var lastPosition: dg1
    private lateinit var touchSlop: bg1
    private lateinit var dragging: ag1
    private lateinit var scrollChannel: eg1
    private lateinit var flingVelocity: bg1
    private lateinit var velocityTracker: n42
    private lateinit var pressedTarget: eg1
    private lateinit var pressedIndex: eg1
    private lateinit var candidateTarget: eg1
    private lateinit var candidateIndex: eg1
    private lateinit var candidateFirstVisible: cg1
    private lateinit var candidateStart: dg1
    private lateinit var candidateMoved: ag1
    private lateinit var longPressDeadline: dg1
    /**
     * Point where the pointer began hovering outside the open panel; null means no hover timing is
     * being measured.
     */
    private var hoverOrigin: s31? = null
    /**
     * Non-null only when the press began on index 0 of the primary list while the panel was closed
     * and enabledSetting was true. Every later move then takes the held branch.
     */
    private var heldIndex: Int? = null
    /**
     * Stays false on paths that end without a release action. At exit, false means the job in
     * scrollJobRef is passed to l80.h.
     */
    private var handled: Boolean = false
    private var leftPrimary: Boolean = false
    private var heldActive: Boolean = false
    /**
     * Latest pointer position, kept so a long-press timeout with no event can still check which
     * item is under the finger.
     */
    private var currentPosition: Long = 0L
    /**
     * Long.MAX_VALUE means no hover deadline. The loop waits on the smaller of this and
     * longPressDeadline.
     */
    private var hoverDeadline: Long = 0L

    override fun create(value: Any?, completion: yo): yo {
        val copy = SelectionAutoScroll(
            accessibilityManager, panelController, primaryTarget, secondaryTarget,
            scrollJobRef, hapticHandler, coroutineScope, enabledSetting,
            dropCallback, targetProvider, completion,
        )
        // The receiver scope passed to create travels with the copy and becomes the event source
        // for the whole gesture.
        copy.pointerScope = value
        return copy
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as ic, p2 as yo) as SelectionAutoScroll).invokeSuspend(d32.a)

    /**
     * Labels 0 and 1 finish the start-up checks. Labels 2 and 3 go straight back into the event
     * loop with the value the wait resumed with.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val scope = pointerScope as ic
        val coroutineSingletons = fq.COROUTINE_SUSPENDED
        val firstChange: Any?

        when (resumeLabel) {
            0 -> {
                m70.F(result)
                // The label is set before the call so that, if vv1.a suspends, the resumed call
                // lands in case 1 and takes result as the first change.
                resumeLabel = 1
                firstChange = vv1.a(scope, this)
                if (firstChange === coroutineSingletons) return coroutineSingletons
            }
            1 -> {
                m70.F(result)
                firstChange = result
            }
            2, 3 -> return processEvents(scope, result, true)
            else -> {
                ib.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        val down = firstChange as zc1
        val handler = scope as bv1
        // Exactly one change with d() true is required; a press that starts with two or more such
        // changes is ignored.
        val pressedCount = handler.d().a.count { (it as zc1).d() }
        if (pressedCount != 1 || (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled)) {
            return d32.a
        }
        // Without attached coordinates no hit test is possible, so the gesture ends before
        // touching any state.
        val coordinates = panelController.coordinates()?.takeIf { it.isAttached } ?: return d32.a

        panelController.setPressedInPanel(panelController.isOpen() && primaryTarget.contains(coordinates, down.c()))
        // A press counts when it lands on the secondary list, or on the primary list while a held
        // index exists.
        if (!secondaryTarget.contains(coordinates, down.c()) &&
            (panelController.heldIndex() == null || !primaryTarget.contains(coordinates, down.c()))
        ) {
            return d32.a
        }
        // The primary list wins only when the panel is open and the press is inside it. Otherwise
        // the secondary list is the start target.
        val startTarget = if (panelController.isOpen() && primaryTarget.contains(coordinates, down.c())) {
            primaryTarget
        } else {
            secondaryTarget
        }
        // A press in the start target's excludedArea is ignored. For the secondary target this
        // only applies when no held index exists.
        if ((startTarget === primaryTarget || panelController.heldIndex() == null) &&
            startTarget.excludedArea.contains(coordinates, down.c())
        ) {
            return d32.a
        }
        // Before new state is built, the first change goes through a() and any job left in
        // scrollJobRef by an earlier gesture goes to l80.h.
        down.a()
        (scrollJobRef.d as zm0?)?.let { l80.h(it) }

        firstDown = down
        layoutCoordinates = coordinates
        activeTarget = eg1()
        hoveredIndex = eg1()
        startPosition = dg1()
        startPosition.d = 0L
        lastPosition = dg1()
        lastPosition.d = 0L
        touchSlop = bg1()
        // Seeded from the event scope. startDrag replaces it and sets it to zero when
        // listState.h.a() is true.
        touchSlop.d = handler.i().f()
        dragging = ag1()
        scrollChannel = eg1()
        flingVelocity = bg1()
        velocityTracker = n42()
        currentPosition = down.c()
        pressedTarget = eg1()
        pressedIndex = eg1()
        candidateTarget = eg1()
        candidateIndex = eg1()
        candidateFirstVisible = cg1()
        candidateStart = dg1()
        candidateStart.d = 0L
        candidateMoved = ag1()
        longPressDeadline = dg1()
        // Long.MAX_VALUE here means no long press is pending until updateCandidate arms one.
        longPressDeadline.d = Long.MAX_VALUE
        // With openOnHover, a press outside the primary list already counts as a hover origin. A
        // later move then starts the close timer only after travelling past the threshold.
        hoverOrigin = if (panelController.openOnHover && !primaryTarget.contains(coordinates, down.c())) {
            s31(down.c())
        } else {
            null
        }
        leftPrimary = panelController.isOpen() && !primaryTarget.contains(coordinates, down.c())
        // The held index survives only for a closed panel, enabledSetting true and a press on
        // primary index 0. In every other case heldIndex is null.
        heldIndex = panelController.heldIndex()?.takeIf {
            !panelController.isOpen() && enabledSetting.value as Boolean &&
                primaryTarget.indexAt(coordinates, down.c()) == 0
        }
        heldActive = heldIndex != null

        // A drag starts on the primary list for an open panel, or on the secondary list for a
        // closed panel with no held index. Otherwise activeTarget stays null until a later move.
        if (panelController.isOpen() && primaryTarget.contains(coordinates, down.c())) {
            startDrag(
                activeTarget, startPosition, coordinates, lastPosition, touchSlop, handler, velocityTracker,
                hoveredIndex, scrollChannel, dragging, scrollJobRef, primaryTarget, down.c(), down.e()
            )
        } else if (!panelController.isOpen() && heldIndex == null && secondaryTarget.contains(coordinates, down.c())) {
            panelController.pendingSwitch = false
            startDrag(
                activeTarget, startPosition, coordinates, lastPosition, touchSlop, handler, velocityTracker,
                hoveredIndex, scrollChannel, dragging, scrollJobRef, secondaryTarget, down.c(), down.e()
            )
        }
        // Run on the first point as well, so a long-press deadline can be armed before any
        // movement arrives.
        updateCandidate(
            dragging, coordinates, pressedTarget, pressedIndex, candidateTarget, candidateIndex,
            candidateFirstVisible, candidateStart, candidateMoved, primaryTarget, secondaryTarget,
            longPressDeadline, handler, panelController, enabledSetting, down.c()
        )
        handled = false
        hoverDeadline = Long.MAX_VALUE
        // resuming is false, so the first loop pass waits for an event instead of reading a
        // result.
        return processEvents(scope, null, false)
    }

    private fun processEvents(scope: ic, resumeResult: Any?, resuming: Boolean): Any? {
        val coroutineSingletons = fq.COROUTINE_SUSPENDED
        var resumed = resuming
        try {
            events@ while (true) {
                val handler = scope as bv1
                val outcome: Any?
                if (resumed) {
                    resumed = false
                    m70.F(resumeResult)
                    outcome = resumeResult
                } else {
                    // Example: longPressDeadline 1650 and hoverDeadline Long.MAX_VALUE give
                    // nextWake 1650. The loop then waits at most until uptime 1650; with both at
                    // MAX it waits without a timeout.
                    val nextWake = Math.min(longPressDeadline.d, hoverDeadline)
                    if (nextWake == Long.MAX_VALUE) {
                        resumeLabel = 2
                        outcome = handler.b(sc1.Initial, this)
                    } else {
                        // The time left until the earlier deadline goes through y70.n to become
                        // the timeout of the wait.
                        val timeout = y70.n(nextWake - SystemClock.uptimeMillis())
                        resumeLabel = 3
                        outcome = handler.k(timeout, NextEventBlock(), this)
                    }
                    if (outcome === coroutineSingletons) return coroutineSingletons
                }

                // A null outcome means the timed wait ran out with no event, so one of the
                // deadlines has passed.
                val event = outcome as rc1?
                if (event == null) {
                    // When both deadlines are due, or the hover one is earlier, the hover close
                    // runs and the long press is dropped.
                    if (hoverDeadline <= longPressDeadline.d) {
                        // Hovered outside the open panel long enough: close it
                        panelController.close()
                        resetDragState(activeTarget, scrollChannel, dragging, scrollJobRef, hoveredIndex)
                        hoverDeadline = Long.MAX_VALUE
                    } else {
                        // Long press on the candidate item
                        val target = candidateTarget.d as SessionState?
                        val index = candidateIndex.d as Int?
                        if (target != null && index != null) {
                            val listState = target.listState
                            // The list under the pointer is chosen by the same rule
                            // updateCandidate uses, so a candidate from the other list cannot
                            // fire.
                            val current = if (panelController.heldIndex() != null &&
                                primaryTarget.contains(layoutCoordinates, currentPosition)
                            ) {
                                primaryTarget
                            } else {
                                secondaryTarget
                            }
                            // The action fires only if the list has not scrolled since the
                            // candidate was chosen, the pointer is still over the same index, and
                            // listState.a() is false.
                            if (target === current && listState.g() == candidateFirstVisible.d) {
                                val now = target.indexAt(layoutCoordinates, currentPosition)
                                if (now != null && now == index && !listState.a()) {
                                    // Recording the pressed item stops updateCandidate from arming
                                    // the same item again while the finger stays on it.
                                    pressedTarget.d = target
                                    pressedIndex.d = index
                                    (hapticHandler as zb1).a(0)
                                    if (target === primaryTarget) {
                                        panelController.close()
                                    } else {
                                        (dropCallback.value as jf0).invoke(secondaryTarget, index)
                                    }
                                    resetDragState(activeTarget, scrollChannel, dragging, scrollJobRef, hoveredIndex)
                                }
                            }
                        }
                    }
                    // The candidate is cleared whether or not the action fired, so a timeout never
                    // repeats without a new updateCandidate.
                    candidateTarget.d = null
                    candidateIndex.d = null
                    longPressDeadline.d = Long.MAX_VALUE
                    continue@events
                }

                // Every change in the event is passed through a() before any decision is made.
                val changes = event.a
                for (change in changes) {
                    (change as zc1).a()
                }
                // The gesture ends when o90.G holds for the event, when a second pointer is
                // pressed, when touch exploration turns on, or when no change matches the first
                // pointer's id.
                if (o90.G(event)) break@events
                if (changes.count { (it as zc1).d() } > 1) break@events
                if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled) break@events
                val change = changes.firstOrNull { yc1.b((it as zc1).a, firstDown.a) } as zc1? ?: break@events

                currentPosition = change.c()
                // Held branch: moving past the threshold from the first down, or leaving primary
                // index 0, clears heldActive for the rest of the gesture.
                val held = heldIndex
                if (held != null) {
                    if (s31.d(s31.e(change.c(), firstDown.c())) > handler.i().f() ||
                        primaryTarget.indexAt(layoutCoordinates, change.c()) != 0
                    ) {
                        heldActive = false
                    }
                    // While still pressed, the held branch only watches movement. On release it
                    // falls through to the end of the loop with handled set.
                    if (change.d()) continue@events
                    if (heldActive) {
                        handled = true
                        // The drop fires only if the panel is still closed and the controller
                        // still reports the same held index as at the press.
                        if (!panelController.isOpen() && panelController.heldIndex() == held) {
                            (dropCallback.value as jf0).invoke(primaryTarget, e4.o())
                        }
                    }
                    handled = true
                } else if (!panelController.isOpen() && panelController.shouldSwitch()) {
                    resetDragState(activeTarget, scrollChannel, dragging, scrollJobRef, hoveredIndex)
                    panelController.pendingSwitch = false
                    if (secondaryTarget.contains(layoutCoordinates, change.c())) {
                        startDrag(
                            activeTarget, startPosition, layoutCoordinates, lastPosition, touchSlop, handler,
                            velocityTracker, hoveredIndex, scrollChannel, dragging, scrollJobRef, secondaryTarget,
                            change.c(), change.e()
                        )
                    }
                    candidateTarget.d = null
                    candidateIndex.d = null
                    longPressDeadline.d = Long.MAX_VALUE
                    // If the pointer is already up, nothing continues the loop and the gesture
                    // ends with handled still false.
                    if (change.d()) {
                        updateCandidate(
                            dragging, layoutCoordinates, pressedTarget, pressedIndex, candidateTarget,
                            candidateIndex, candidateFirstVisible, candidateStart, candidateMoved, primaryTarget,
                            secondaryTarget, longPressDeadline, handler, panelController, enabledSetting, change.c()
                        )
                        continue@events
                    }
                } else {
                    // With the panel open, a drag on the secondary list is dropped, and so is a
                    // drag on the primary list once the pointer leaves it.
                    if (panelController.isOpen()) {
                        val active = activeTarget.d
                        if (active === secondaryTarget ||
                            active === primaryTarget && !primaryTarget.contains(layoutCoordinates, change.c())
                        ) {
                            resetDragState(activeTarget, scrollChannel, dragging, scrollJobRef, hoveredIndex)
                        }
                        // With openOnHover, moving back into the primary list with no active
                        // target starts a fresh drag there.
                        if (activeTarget.d == null && change.d() && panelController.openOnHover &&
                            primaryTarget.contains(layoutCoordinates, change.c())
                        ) {
                            startDrag(
                                activeTarget, startPosition, layoutCoordinates, lastPosition, touchSlop, handler,
                                velocityTracker, hoveredIndex, scrollChannel, dragging, scrollJobRef, primaryTarget,
                                change.c(), change.e()
                            )
                        }
                    } else if (activeTarget.d === primaryTarget) {
                        resetDragState(activeTarget, scrollChannel, dragging, scrollJobRef, hoveredIndex)
                    }
                    // True when the pointer is over the secondary list but outside the open
                    // primary list. This drives the hover timer and the close on release.
                    val leavingPrimary = panelController.isOpen() &&
                        !primaryTarget.contains(layoutCoordinates, change.c()) &&
                        secondaryTarget.contains(layoutCoordinates, change.c())

                    if (change.d()) {
                        // Example: the first move outside sets the origin and a deadline 500 ms
                        // later. If that deadline was cleared, it is re-armed only after moving
                        // past the threshold from the origin.
                        if (leavingPrimary && panelController.openOnHover) {
                            val origin = hoverOrigin
                            if (origin == null) {
                                hoverOrigin = s31(change.c())
                                hoverDeadline = SystemClock.uptimeMillis() + 500L
                            } else if (hoverDeadline == Long.MAX_VALUE &&
                                s31.d(s31.e(change.c(), origin.i())) > handler.i().f()
                            ) {
                                hoverDeadline = SystemClock.uptimeMillis() + 500L
                            }
                            leftPrimary = true
                        } else {
                            // Returning to the primary list, or any move with the panel closed,
                            // cancels the hover timer and forgets the origin.
                            hoverDeadline = Long.MAX_VALUE
                            hoverOrigin = null
                        }

                        val target = activeTarget.d as SessionState?
                        if (target != null && (target === primaryTarget || panelController.heldIndex() == null)) {
                            val listState = target.listState
                            val targetCoordinates = target.coordinates
                            val local = if (targetCoordinates != null) {
                                // Positions are converted into the target's own coordinates with
                                // R, so deltas match the list's space; without coordinates the raw
                                // position is used.
                                targetCoordinates.R(layoutCoordinates, change.c())
                            } else {
                                change.c()
                            }
                            velocityTracker.a.a(change.e(), local)
                            // Vertical component of the packed offsets
                            val localY = Float.fromBits((local and 0xffffffffL).toInt())
                            val delta = localY - Float.fromBits((startPosition.d and 0xffffffffL).toInt())
                            // Example: delta 30 with slop 8 starts the drag, and the first value
                            // sent is -(30 - 8) = -22. The list therefore moves from where the
                            // threshold was crossed, without a jump. A drag only starts when
                            // listState.f() is positive.
                            if (listState.f() > 0 && !dragging.d && Math.abs(delta) > touchSlop.d) {
                                dragging.d = true
                                hoveredIndex.d = null
                                target.highlight().currentState().setValue(null)
                                val channel = o52.b(Int.MAX_VALUE, 6, null)
                                scrollChannel.d = channel
                                // The job runs DragLambdas on the target, reading from this
                                // channel. flingVelocity is handed over too, so the job can use
                                // the value stored on release.
                                scrollJobRef.d = mm0.K(
                                    coroutineScope, null,
                                    DragLambdas(target, channel, targetProvider, flingVelocity, null, 3), 3
                                )
                                channel.r(-(delta - Math.signum(delta) * touchSlop.d))
                            } else if (dragging.d) {
                                (scrollChannel.d as mi?)?.r(
                                    Float.fromBits((lastPosition.d and 0xffffffffL).toInt()) - localY
                                )
                            } else if (listState.f() == 0) {
                                val index = target.indexAt(layoutCoordinates, change.c())
                                // Highlight and haptic update only when the index changes and the
                                // point is outside the drop zone. prepare runs only when entering
                                // an item from no item.
                                if (index != hoveredIndex.d && !target.isInDropZone(layoutCoordinates, change.c())) {
                                    if (index != null) {
                                        if (hoveredIndex.d == null) {
                                            target.highlight().prepare()
                                        }
                                        (hapticHandler as zb1).a(9)
                                    }
                                    hoveredIndex.d = index
                                    target.highlight().currentState().setValue(index)
                                    if (index != null) {
                                        target.highlight().lastState().setValue(index)
                                    }
                                }
                            }
                            // Updated on every move over an active target, so the next delta is
                            // measured from this point.
                            lastPosition.d = local
                        }
                        updateCandidate(
                            dragging, layoutCoordinates, pressedTarget, pressedIndex, candidateTarget,
                            candidateIndex, candidateFirstVisible, candidateStart, candidateMoved, primaryTarget,
                            secondaryTarget, longPressDeadline, handler, panelController, enabledSetting, change.c()
                        )
                        continue@events
                    }

                    // Pointer released
                    handled = true
                    // Releasing during a drag stores the negated velocity from the tracker in
                    // flingVelocity and passes the channel to o90.t.
                    if (dragging.d) {
                        val active = activeTarget.d as SessionState?
                        val activeCoordinates = active?.coordinates
                        val local = if (active != null && activeCoordinates != null) {
                            activeCoordinates.R(layoutCoordinates, change.c())
                        } else {
                            change.c()
                        }
                        velocityTracker.a.a(change.e(), local)
                        flingVelocity.d = -k42.c(velocityTracker.a(z80.g(Float.MAX_VALUE, Float.MAX_VALUE)))
                        (scrollChannel.d as mi?)?.let { o90.t(it) }
                    } else if (leavingPrimary && leftPrimary) {
                        panelController.close()
                    } else {
                        val active = activeTarget.d as SessionState?
                        val hovered = hoveredIndex.d as Int?
                        val suppressed = active === primaryTarget && enabledSetting.value as Boolean &&
                            hovered != null && hovered == 0 &&
                            pressedTarget.d === secondaryTarget && !candidateMoved.d
                        if (active != null && hovered != null &&
                            active.contains(layoutCoordinates, change.c()) && !suppressed
                        ) {
                            val index = active.indexAt(layoutCoordinates, change.c())
                            // && binds tighter than ||. A drop fires when the release is on the
                            // hovered index, or anywhere in the drop zone.
                            if (index != null && index == hovered || active.isInDropZone(layoutCoordinates, change.c())) {
                                (dropCallback.value as jf0).invoke(active, hovered)
                            }
                        }
                    }
                }
                // Any path that did not continue ends the gesture here.
                break@events
            }
        } catch (t: Throwable) {
            (scrollChannel.d as mi?)?.let { o90.t(it) }
            if (!handled) {
                (scrollJobRef.d as zm0?)?.let { l80.h(it) }
            }
            secondaryTarget.highlight().currentState().setValue(null)
            primaryTarget.highlight().currentState().setValue(null)
            throw t
        }

        (scrollChannel.d as mi?)?.let { o90.t(it) }
        if (!handled) {
            (scrollJobRef.d as zm0?)?.let { l80.h(it) }
        }
        secondaryTarget.highlight().currentState().setValue(null)
        primaryTarget.highlight().currentState().setValue(null)
        return d32.a
    }

    companion object {
        @JvmStatic
        fun resetDragState(
            activeTarget: eg1,
            scrollChannel: eg1,
            dragging: ag1,
            scrollJob: eg1,
            hoveredIndex: eg1,
        ) {
            // Clears the active target's highlight and calls n(null) on the channel. The scroll
            // job is passed b(null) only if a drag was under way, so a hover-only state never
            // touches it.
            val dragState = activeTarget.d as SessionState?
            dragState?.highlightState?.current?.setValue(null)

            (scrollChannel.d as mi?)?.n(null)
            scrollChannel.d = null

            if (dragging.d) {
                (scrollJob.d as zm0?)?.b(null)
            }
            dragging.d = false

            activeTarget.d = null
            hoveredIndex.d = null
        }

        @JvmStatic
        fun startDrag(
            activeTarget: eg1,
            startPosition: dg1,
            coordinates: jo0,
            lastPosition: dg1,
            touchSlop: bg1,
            scope: ic,
            velocityTracker: n42,
            hoveredIndex: eg1,
            scrollChannel: eg1,
            dragging: ag1,
            scrollJob: eg1,
            target: SessionState,
            position: Long,
            uptime: Long,
        ) {
            // Resetting first clears the previous target's highlight and channel before the new
            // target takes over.
            resetDragState(activeTarget, scrollChannel, dragging, scrollJob, hoveredIndex)
            activeTarget.d = target
            val targetCoordinates = target.coordinates
            val listState = target.listState
            val highlight = target.highlightState
            val local = if (targetCoordinates != null) {
                targetCoordinates.R(coordinates, position)
            } else {
                position
            }
            startPosition.d = local
            lastPosition.d = local
            // A zero threshold makes any nonzero delta start scrolling on the next move when
            // listState.h.a() is true.
            touchSlop.d = if (listState.h.a()) 0.0f else (scope as bv1).i().f()

            // Clear the velocity tracker before recording the first sample
            val tracker = velocityTracker.a
            val xTracker = tracker.a
            val xSamples = xTracker.d
            xb.W(0, xSamples.size, null, xSamples)
            xTracker.e = 0
            val yTracker = tracker.b
            val ySamples = yTracker.d
            xb.W(0, ySamples.size, null, ySamples)
            yTracker.e = 0
            tracker.c = 0L
            // The first sample is the local start point at the down time, so velocity on release
            // covers the whole drag.
            velocityTracker.a.a(uptime, startPosition.d)

            // The hover index is only taken when listState.h.a() is false; both highlight states
            // then start from it.
            hoveredIndex.d = if (!listState.h.a()) target.indexAt(coordinates, position) else null
            highlight.prepare()
            highlight.current.setValue(hoveredIndex.d)
            highlight.last.setValue(hoveredIndex.d)
        }

        @JvmStatic
        fun updateCandidate(
            dragging: ag1,
            coordinates: jo0,
            pressedTarget: eg1,
            pressedIndex: eg1,
            candidateTarget: eg1,
            candidateIndex: eg1,
            candidateFirstVisible: cg1,
            candidateStart: dg1,
            candidateMoved: ag1,
            primaryTarget: SessionState,
            secondaryTarget: SessionState,
            longPressDeadline: dg1,
            scope: ic,
            controller: ListenerAdapter,
            enabledSetting: m01,
            position: Long,
        ) {
            // A scroll in progress disarms any long press.
            if (dragging.d) {
                candidateTarget.d = null
                candidateIndex.d = null
                longPressDeadline.d = Long.MAX_VALUE
                return
            }
            // The primary list is considered only while a held index exists and the point is
            // inside it.
            val target = if (controller.heldIndex() == null || !primaryTarget.contains(coordinates, position)) {
                secondaryTarget
            } else {
                primaryTarget
            }
            // Only non-empty groups of the secondary list, or the first primary item, can be long-pressed
            val index = target.indexAt(coordinates, position)?.takeIf {
                target === secondaryTarget && !(secondaryTarget.groups[it] as ItemGroup).items.isEmpty() ||
                    target === primaryTarget && enabledSetting.value as Boolean && it == 0
            }
            if (index != null) {
                // The item that last fired a long press stays disarmed until the pointer moves to
                // another item.
                if (target === pressedTarget.d && index == pressedIndex.d as Int?) {
                    candidateTarget.d = null
                    candidateIndex.d = null
                    longPressDeadline.d = Long.MAX_VALUE
                    return
                }
                // A new candidate records the point, the list's first visible value and a fresh
                // moved flag. Its deadline starts unarmed.
                if (!(target === candidateTarget.d && index == candidateIndex.d as Int?)) {
                    candidateTarget.d = target
                    candidateIndex.d = index
                    candidateFirstVisible.d = target.listState.a.g()
                    candidateStart.d = position
                    // Moved starts true except for a primary candidate after a secondary long
                    // press. There the finger must first travel past the threshold before the
                    // timer arms.
                    candidateMoved.d = target !== primaryTarget || pressedTarget.d !== secondaryTarget
                    longPressDeadline.d = Long.MAX_VALUE
                }
                if (!candidateMoved.d &&
                    s31.d(s31.e(position, candidateStart.d)) > (scope as bv1).i().f()
                ) {
                    candidateMoved.d = true
                }
                // Example: armed at uptime 1000, the deadline is 1650. Later calls for the same
                // candidate leave it unchanged, so holding still for 650 ms fires the long press.
                if (candidateMoved.d && longPressDeadline.d == Long.MAX_VALUE) {
                    longPressDeadline.d = SystemClock.uptimeMillis() + 650L
                }
                return
            }
            // A point over no eligible item clears the candidate and its deadline.
            candidateTarget.d = null
            candidateIndex.d = null
            longPressDeadline.d = Long.MAX_VALUE
        }
    }
}
