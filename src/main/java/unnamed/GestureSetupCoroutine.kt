/*
 * Wires pointer handling to shared queues and state. setupDragGestures launches PointerWatchBlock
 * as a child coroutine, then hands PointerGestureBlock to m80.j; both share motionState,
 * sawRawDown and dragTracker. setupAccessibilityGestures gives each call a fresh interceptState
 * and passes the scope along. runWithSharedHolder runs the block under owner's lock with a holder
 * bound to the caller's Job.
 */
package unnamed

import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.setupDragGestures(
    pointerScope: dd1,
    motionState: ag1,
    sawRawDown: bg1,
    dragTracker: dg1,
    viewConfig: ViewConfiguration,
    downQueue: m01,
    moveQueue: ip1,
    queueHelper: gx,
    swingState: ue0,
) {
    launch(block = PointerWatchBlock(pointerScope, motionState, sawRawDown, dragTracker, viewConfig, downQueue))
    m80.j(pointerScope, PointerGestureBlock(moveQueue, motionState, queueHelper, dragTracker, swingState, sawRawDown, 0))
}

internal suspend fun CoroutineScope.setupAccessibilityGestures(
    pointerScope: dd1,
    accessibilityManager: AccessibilityManager?,
    inspectQueue: ju1,
    enqueueHelper: ru,
    sampleQueue: ru,
    resultQueue: sh0,
    processQueueB: m01,
    processQueueC: m01,
    processQueueA: m01,
) {
    val interceptState = eg1(0)
    m80.j(
        pointerScope,
        AccessibilityGestureBlock(
            accessibilityManager,
            inspectQueue,
            enqueueHelper,
            sampleQueue,
            interceptState,
            resultQueue,
            this,
            processQueueB,
            processQueueC,
            processQueueA
        )
    )
}

internal suspend fun CoroutineScope.runWithSharedHolder(
    holder: q01,
    owner: v01,
    block: suspend a30.() -> Any?,
    receiver: a30,
): Any? {
    // The !! requires a Job in the context, so a scope without one throws here.
    val applied = t01(holder, this.coroutineContext[Job]!!)
    v01.a(owner, applied)
    val lock = owner.b
    lock.d()
    try {
        try {
            return receiver.block()
        } finally {
            // Only clear the current holder if it is still the one installed here.
            owner.a.compareAndSet(applied, null)
        }
    } finally {
        // The lock is released only after the holder check, whether the block returns or throws.
        lock.f(null)
    }
}
