/*
 * Keeps a map of pending keyed state changes, fed by a queue of change records, and a cache of one
 * observer binding per scope. The constructor adds a callback to the global snapshot observer list
 * under the shared lock, and keeps an adapter so reset can unregister it. Records can be queued at
 * any time, but only applyChanges copies them into pendingChanges, under this object's lock.
 */
package unnamed;

import java.util.ArrayList;

public final class SnapshotObserver extends ObserverBase {
    public final ObjectHashSet pendingChanges = Lazies.create();
    public final ArrayList queuedChanges = new ArrayList<>();
    public final ObjectHashSet scopeCache = new ObjectHashSet();
    public final ListenerAdapter session;

    public SnapshotObserver() {
        super(1);

        final ObserverCallback observer = new ObserverCallback(17, this);

        Snapshots.registerGlobal(Snapshots.manager);

        synchronized (Snapshots.lock) {
            // The read and the write of globalObserver both happen under Snapshots.lock, so
            // concurrent registrations do not overwrite each other.
            Snapshots.globalObserver = ListOpsKt.plus(Snapshots.globalObserver, observer);
        }

        session = new ListenerAdapter(observer);
    }

    @Override
    public void addObserver(final ErrorMapper scope) {
        final RemoveChange change = new RemoveChange(scope);
        queuedChanges.add(change);
    }

    @Override
    public void applyChanges() {
        synchronized (lock) {
            final ArrayList changes = queuedChanges;
            final int len = changes.size();
            for (int i = 0; i < len; i++) {
                final ChangeRecord change = (ChangeRecord) changes.get(i);
                if (change instanceof KeyedState) {
                    Lazies.put(
                        pendingChanges,
                        ((KeyedState) change).key,
                        ((KeyedState) change).state
                    );
                }
                else {
                    if (!(change instanceof RemoveChange)) {
                        // Any other record type throws InvalidChange; the clear after this block
                        // is then skipped, so the queue keeps its records.
                        throw new InvalidChange();
                    }
                    Lazies.remove(pendingChanges, ((RemoveChange) change).key);
                }
            }
        }

        queuedChanges.clear();
    }

    @Override
    public void reset() {
        session.unregister();

        queuedChanges.clear();
        scopeCache.clear();

        synchronized (lock) {
            pendingChanges.clear();
        }
    }

    @Override
    public DrawModifier observerFor(final ErrorMapper scope) {
        final ObjectHashSet backedMap = scopeCache;
        DrawModifier callback = (DrawModifier) backedMap.get(scope);
        if (callback == null) {
            callback = new ObserverBinding(this, scope, 8);
            final int index = backedMap.indexOf(scope);
            // indexOf gives the slot when the scope is found and its bitwise complement when it is
            // absent, so -4 maps to slot 3; the new binding is written straight into keys and
            // values.
            final int insK = (0 <= index) ? index : (~index);
            final Object[] values = backedMap.values;
            final Object previous = values[insK];
            backedMap.keys[insK] = scope;
            values[insK] = callback;
        }
        return callback;
    }

    @Override
    public void removeObservation(final Observation observation) {
        scopeCache.remove(observation);

        // Queues a RemoveChange for the observation and applies it at once.
        addObserver(observation);

        applyChanges();
    }
}
