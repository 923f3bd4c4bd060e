/*
 * Holds one shared value that coroutines can read, set and collect. Each collector owns a slot
 * whose marker is NONE, PENDING or the collector's suspended continuation. A setter stores the
 * value under the object's lock, then walks the slots outside the lock, marking each one pending
 * or resuming it. A collector emits each value that differs from the last it saw, then consumes
 * its slot's mark or suspends until a setter marks it. Values set between two wakeups are skipped,
 * and a null value is stored as the FlowSymbols.NULL marker.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

class StateHolder(initialValue: Any?) : AbstractSlotFlow(), Stream, FusibleStream, StateStream, MutableStateStream {
    /**
     * Read and written only through STATE_UPDATER, so every access goes through the atomic updater
     * on this field.
     */
    @Volatile
    private var `_state$volatile`: Any? = initialValue
    /**
     * Guarded by synchronized(this). It is even while no setter is notifying and odd while one is
     * walking the slots.
     */
    private var sequence: Int = 0

    override fun createSlot(): FlowSlot = StateSlot()

    @OptIn(InternalCoroutinesApi::class)
    override suspend fun collect(collector: StreamCollector): Nothing {
        // The slot stays held for the whole collection and is freed in finally, including when
        // cancellation ends the endless loop.
        val slot = allocateSlot() as StateSlot
        try {
            val job = coroutineContext[Job]
            var oldState: Any? = null
            while (true) {
                val newState = STATE_UPDATER.get(this)
                // The loop never returns normally, so cancellation is checked on each pass and
                // thrown from here.
                if (job != null && !job.isActive) {
                    throw job.getCancellationException()
                }
                // Values are compared with equals, so setting an equal but distinct object emits
                // nothing.
                if (oldState == null || oldState != newState) {
                    collector.emit(if (newState === FlowSymbols.NULL) null else newState)
                    oldState = newState
                }
                // take a pending update, or suspend until the next one marks the slot
                val slotState = slot.ref
                // Swapping in NONE consumes a PENDING mark; in that case the loop goes round again
                // at once without suspending.
                val previous = slotState.getAndSet(SlotSymbols.NONE)!!
                if (previous !== SlotSymbols.PENDING) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        while (!slotState.compareAndSet(SlotSymbols.NONE, cont)) {
                            if (slotState.get() !== SlotSymbols.NONE) {
                                cont.resume(Unit)
                                break
                            }
                        }
                    }
                }
            }
        } finally {
            freeSlot(slot)
        }
    }

    override fun createSlotArray(): Array<StateSlot?> = arrayOfNulls(2)

    override suspend fun emit(value: Any?) {
        setValue(value)
    }

    override fun getValue(): Any? {
        val stored = STATE_UPDATER.get(this)
        return if (stored === FlowSymbols.NULL) null else stored
    }

    fun setValue(value: Any?) {
        // A null expected value makes the update unconditional.
        compareAndSetValue(null, value ?: FlowSymbols.NULL)
    }

    @Suppress("UNCHECKED_CAST")
    fun compareAndSetValue(expected: Any?, newValue: Any): Boolean {
        var seq = 0
        var currentSlots: Array<out FlowSlot?>? = null
        synchronized(this) {
            val current = STATE_UPDATER.get(this)
            if (expected != null && current != expected) {
                return false
            }
            // An equal value returns true without changing the sequence or waking any collector.
            if (current == newValue) {
                return true
            }
            STATE_UPDATER.set(this, newValue)
            val previous = sequence
            // an odd sequence means another caller is notifying the slots; it will pick up this value
            if ((previous and 1) != 0) {
                sequence = previous + 2
                return true
            }
            // For example, from sequence 4 this caller sets it to 5 and notifies. A setter
            // arriving meanwhile sees 5, stores 7 and returns. When this caller rechecks, it finds
            // 7 instead of 5, reloads the slots and notifies again, then ends at 8.
            seq = previous + 1
            sequence = seq
            currentSlots = slots
        }
        while (true) {
            val stateSlots = currentSlots as Array<StateSlot?>?
            if (stateSlots != null) {
                for (slot in stateSlots) {
                    if (slot == null) continue
                    val ref = slot.ref
                    // mark the slot pending, or wake the collector suspended on it
                    while (true) {
                        // A null marker stops the work for this slot.
                        val slotState = ref.get() ?: break
                        // A slot already pending needs nothing more, because its collector will
                        // read the latest value when it next looks.
                        if (slotState === SlotSymbols.PENDING) break
                        if (slotState === SlotSymbols.NONE) {
                            if (ref.compareAndSet(slotState, SlotSymbols.PENDING)) break
                        } else if (ref.compareAndSet(slotState, SlotSymbols.NONE)) {
                            (slotState as CancellableContinuation<Unit>).resume(Unit)
                            break
                        }
                    }
                }
            }
            synchronized(this) {
                val current = sequence
                // If no setter came during the walk, making the sequence even again ends the
                // notification.
                if (current == seq) {
                    sequence = seq + 1
                    return true
                }
                currentSlots = slots
                seq = current
            }
        }
    }

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflowMode): Stream {
        // settings this flow already satisfies need no extra operator
        if ((capacity >= 0 && capacity < 2 || capacity == -2) && onBufferOverflow == BufferOverflowMode.DROP_OLDEST ||
            (capacity == 0 || capacity == -3) && onBufferOverflow == BufferOverflowMode.SUSPEND
        ) {
            return this
        }
        return FusedStream(this, context, capacity, onBufferOverflow)
    }

    companion object {
        @JvmField
        val STATE_UPDATER: AtomicReferenceFieldUpdater<StateHolder, Any?> = AtomicReferenceFieldUpdater.newUpdater(
            StateHolder::class.java,
            Any::class.java,
            "_state\$volatile",
        )
    }
}
