/*
 * Base state for a snapshot: its id, its set of invalid ids, a read-only flag and a slot index in
 * the global pinning table. The constructor adds one id to SnapshotGlobals.pinningTable and keeps
 * the returned slot in index, and releasePinning gives that slot back. dispose, under
 * SnapshotGlobals.lock, removes the id from the open set and then releases resources. obtainPooled
 * makes this the thread's current snapshot and returns the one it replaced, so the caller can
 * restore it through recycle.
 */
package unnamed;

public abstract class SnapshotImpl {
    public long id;
    public IdBitSet invalid;
    public boolean readOnly;
    public int index;

    public SnapshotImpl(long id, IdBitSet invalid) {
        this.invalid = invalid;
        this.id = id;
        IntParams intParams = SnapshotGlobals.defaultParams;
        int pinningIndex;
        // Id 0 skips pinning and leaves index at -1, so releasePinning does nothing for it.
        if (id != 0) {
            IdBitSet invalidSet = getInvalid();
            long lowerBound = invalidSet.lowerBound;

            // Pin the lowest invalid id, or this snapshot's own id when none is set.
            long[] belowBound = invalidSet.belowBound;
            // Checks the lowest range first: the belowBound array, then the 64 bits starting at
            // lowerBound, then the next 64. Example: lowerBound 128, lowerSet 0 and upperSet 0b100
            // pin 128 + 64 + 2 = 194.
            if (belowBound != null) {
                id = belowBound[0];
            } else {
                long lowerSet = invalidSet.lowerSet;
                if (lowerSet != 0) {
                    id = Long.numberOfTrailingZeros(lowerSet) + lowerBound;
                } else {
                    long upperSet = invalidSet.upperSet;
                    if (upperSet != 0) {
                        lowerBound += 64;
                        id = Long.numberOfTrailingZeros(upperSet) + lowerBound;
                    }
                }
            }
            // The shared pinning table is only modified while holding the global lock.
            synchronized (SnapshotGlobals.lock) {
                pinningIndex = SnapshotGlobals.pinningTable.add(id);
            }
        } else {
            pinningIndex = -1;
        }
        this.index = pinningIndex;
    }

    public static void recycle(SnapshotImpl snapshotImpl) {
        SnapshotGlobals.currentSnapshot.set(snapshotImpl);
    }

    public final void dispose() {
        synchronized (SnapshotGlobals.lock) {
            updateInvalid();
            releaseResources();
        }
    }

    public void updateInvalid() {
        SnapshotGlobals.openSnapshots = SnapshotGlobals.openSnapshots.clear(getId());
    }

    public abstract void apply();

    public IdBitSet getInvalid() {
        return this.invalid;
    }

    public abstract Effect getReadObserver();

    public abstract boolean hasPendingChanges();

    public long getId() {
        return this.id;
    }

    public int getWriteCount() {
        return 0;
    }

    public abstract Effect getWriteObserver();

    public final SnapshotImpl obtainPooled() {
        ThreadLocalRef current = SnapshotGlobals.currentSnapshot;
        SnapshotImpl snapshotImpl = (SnapshotImpl) current.get();
        current.set(this);
        return snapshotImpl;
    }

    public abstract void enter();

    public abstract void exit();

    public abstract void recordModification();

    public abstract void recordReadOf(TrackedState state);

    public final void releasePinning() {
        int i = this.index;
        // Resetting index to -1 makes the slot be released at most once, however often this is
        // called.
        if (i >= 0) {
            SnapshotGlobals.releasePinning(i);
            this.index = -1;
        }
    }

    public void releaseResources() {
        releasePinning();
    }

    public void setInvalid(IdBitSet invalid) {
        this.invalid = invalid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWriteCount(int i) {
        // The base class keeps no write count: getWriteCount reports 0, and setting a count
        // throws.
        throw new IllegalStateException("Updating write count is not supported for this snapshot");
    }

    public abstract SnapshotImpl takeNestedSnapshot(Effect readObserver);
}
