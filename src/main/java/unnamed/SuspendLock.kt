/*
 * Acts as a gate for coroutines. acquire returns at once while isOpen is true; otherwise it
 * suspends the caller and adds its continuation to waiters under lock, where it stays until
 * something resumes it or it is cancelled.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class SuspendLock {
    @JvmField val lock: Any
    @JvmField var waiters: Any
    @JvmField var spareWaiters: Any
    @JvmField var isOpen: Boolean

    /**
     * acquire casts waiters to an ArrayList of continuations, so the object passed here must be
     * one.
     */
    constructor(lock: HostRef, waiters: ModelRef, spareWaiters: DataRef) {
        this.lock = lock
        this.waiters = waiters
        this.spareWaiters = spareWaiters
        isOpen = true
    }

    constructor() {
        lock = Any()
        waiters = ArrayList<CancellableContinuation<Unit>>()
        spareWaiters = ArrayList<CancellableContinuation<Unit>>()
        isOpen = true
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun acquire() {
        val open = synchronized(lock) { isOpen }
        if (open) return

        suspendCancellableCoroutine<Unit> { cont ->
            synchronized(lock) { (waiters as ArrayList<CancellableContinuation<Unit>>).add(cont) }
            // On cancellation the continuation is removed from waiters under the same lock used
            // when it was added.
            cont.invokeOnCancellation {
                synchronized(lock) { (waiters as ArrayList<CancellableContinuation<Unit>>).remove(cont) }
            }
        }
    }
}
