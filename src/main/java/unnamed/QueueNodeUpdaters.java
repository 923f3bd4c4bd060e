/*
 * Gives access to the fields of waiter-queue nodes through atomic field updaters supplied by the
 * caller, one updater per field. The next and thread links are written with lazySet, an ordered
 * write that other threads may see later. Changes to state, value and prev use compare-and-set
 * loops.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class QueueNodeUpdaters extends Closeables {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater prevUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public QueueNodeUpdaters(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater prevUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.prevUpdater = prevUpdater;
        this.stateUpdater = stateUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final void setNext(WaiterNode node, WaiterNode next) {
        this.nextUpdater.lazySet(node, next);
    }

    @Override
    public final void setThread(WaiterNode waiterNode, Thread thread) {
        this.threadUpdater.lazySet(waiterNode, thread);
    }

    @Override
    public final boolean casState(QueueNode queueNode, StateMarker from) {
        // Loops while the CAS fails but the field still holds from, and returns false as soon as
        // it holds anything else. On success the state becomes StateMarker.VALUE, whatever from
        // was.
        while (!this.stateUpdater.compareAndSet(queueNode, from, StateMarker.VALUE)) {
            if (this.stateUpdater.get(queueNode) != from) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean casValue(QueueNode queueNode, Object expected, Object update) {
        // Same loop as casState, but it writes update. expected is compared by reference, so an
        // equal but distinct object counts as a mismatch.
        while (!this.valueUpdater.compareAndSet(queueNode, expected, update)) {
            if (this.valueUpdater.get(queueNode) != expected) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean casPrev(QueueNode queueNode, WaiterNode from, WaiterNode waiterNode) {
        while (!this.prevUpdater.compareAndSet(queueNode, from, waiterNode)) {
            if (this.prevUpdater.get(queueNode) != from) {
                return false;
            }
        }
        return true;
    }
}
