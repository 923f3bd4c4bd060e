/*
 * A mutable Map whose contents live in snapshot-versioned records, each holding an immutable
 * persistent hash map. Reads fetch the record readable in the current snapshot and query its map.
 * put, putAll and remove read the map and its writeCount, build a changed copy outside any lock,
 * and install it through trySetValue, which succeeds only if writeCount is unchanged; otherwise
 * they retry. The three collection views are created once over this map.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class SnapshotStateMap implements StateRecordHolder, Map, MapMarker {
    public final MapView keySetView;
    public final MapView valuesView;
    public final MapView entrySetView;
    /**
     * Head of the record chain; passed to every Snapshots lookup.
     */
    public CacheNode head;

    public SnapshotStateMap() {
        PersistentHashMapBase value = PersistentHashMapBase.empty;
        SnapshotImpl snapshot = Snapshots.currentSnapshot();
        // The first record is tagged with the creating snapshot's id; outside the global snapshot,
        // a second record with id 1 and the same empty map is linked after it.
        CacheNode record = new CacheNode(snapshot.getId(), value);
        if ((snapshot instanceof GlobalSnapshot)) {
            this.head = record;
        } else {
            record.next = new CacheNode(1L, value);
            this.head = record;
        }
        // Views are built once with kinds 0, 1 and 2; entrySet, keySet and values return these
        // same objects on every call.
        this.entrySetView = new MapView(this, 0);
        this.keySetView = new MapView(this, 1);
        this.valuesView = new MapView(this, 2);
    }

    @Override
    public final CacheNodeBase getFirstStateRecord() {
        return this.head;
    }

    @Override
    public final void setFirstStateRecord(CacheNodeBase value) {
        this.head = (CacheNode) value;
    }

    public final CacheNode readableRecord() {
        CacheNode firstStateRecord = this.head;
        return (CacheNode) Snapshots.readableRecordOf(firstStateRecord, this);
    }

    @Override
    public final Set entrySet() {
        return entrySetView;
    }

    @Override
    public final Object get(Object obj) {
        return readableRecord().value.get(obj);
    }

    @Override
    public final boolean isEmpty() {
        return readableRecord().value.isEmpty();
    }

    @Override
    public final Set keySet() {
        return keySetView;
    }

    @Override
    public final Object put(Object key, Object value) {
        while (true) {
            PersistentHashMapBase oldValue;
            int oldWriteCount;
            // Value and writeCount are read together under ColorConverter.lock so they describe
            // the same record state.
            synchronized (ColorConverter.lock) {
                CacheNode current = this.head;
                CacheNode record = (CacheNode) Snapshots.readable(current, this);
                oldValue = record.value;
                oldWriteCount = record.writeCount;
            }
            // Throws NullPointerException if the record holds no map.
            oldValue.getClass();
            MapEntries builder = oldValue.builder();
            Object prevValue = builder.put(key, value);
            PersistentHashMapBase newValue = builder.build();
            // If the put changes nothing, no write is recorded and the previous value is returned.
            if (Checks.isEqual(newValue, oldValue)) {
                return prevValue;
            }
            CacheNode current = this.head;
            SnapshotImpl currentSnapshot;
            boolean changed;
            // Lock order is Snapshots.lock, then ColorConverter.lock inside trySetValue; clear
            // uses the same order, and taking them the other way round could deadlock.
            synchronized (Snapshots.lock) {
                currentSnapshot = Snapshots.currentSnapshot();
                CacheNode record = (CacheNode) Snapshots.writableRecord(current, this, currentSnapshot);
                changed = trySetValue(this, record, oldWriteCount, newValue);
            }
            // Unpinning happens after the lock is released, on every pass, failed ones included.
            Snapshots.unpin(currentSnapshot, this);
            // A failed set means another write bumped writeCount after the read; the loop rereads
            // and rebuilds from the newer map.
            if (changed) {
                return prevValue;
            }
        }
    }

    @Override
    public final void putAll(Map from) {
        while (true) {
            PersistentHashMapBase oldValue;
            int oldWriteCount;
            synchronized (ColorConverter.lock) {
                CacheNode current = this.head;
                CacheNode record = (CacheNode) Snapshots.readable(current, this);
                oldValue = record.value;
                oldWriteCount = record.writeCount;
            }
            oldValue.getClass();
            MapEntries builder = oldValue.builder();
            // All entries of from go into one builder, so the whole batch lands in a single write.
            builder.putAll(from);
            PersistentHashMapBase newValue = builder.build();
            if (Checks.isEqual(newValue, oldValue)) {
                return;
            }
            CacheNode current = this.head;
            SnapshotImpl currentSnapshot;
            boolean changed;
            synchronized (Snapshots.lock) {
                currentSnapshot = Snapshots.currentSnapshot();
                CacheNode record = (CacheNode) Snapshots.writableRecord(current, this, currentSnapshot);
                changed = trySetValue(this, record, oldWriteCount, newValue);
            }
            Snapshots.unpin(currentSnapshot, this);
            if (changed) {
                return;
            }
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        return readableRecord().value.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        return readableRecord().value.containsValue(value);
    }

    @Override
    public final Collection values() {
        return valuesView;
    }

    @Override
    public final Object remove(Object key) {
        // Same read, build and install loop as put, returning the removed value.
        while (true) {
            PersistentHashMapBase oldValue;
            int oldWriteCount;
            synchronized (ColorConverter.lock) {
                CacheNode current = this.head;
                CacheNode record = (CacheNode) Snapshots.readable(current, this);
                oldValue = record.value;
                oldWriteCount = record.writeCount;
            }
            oldValue.getClass();
            MapEntries builder = oldValue.builder();
            Object prevValue = builder.remove(key);
            PersistentHashMapBase newValue = builder.build();
            if (Checks.isEqual(newValue, oldValue)) {
                return prevValue;
            }
            CacheNode current = this.head;
            SnapshotImpl currentSnapshot;
            boolean changed;
            synchronized (Snapshots.lock) {
                currentSnapshot = Snapshots.currentSnapshot();
                CacheNode record = (CacheNode) Snapshots.writableRecord(current, this, currentSnapshot);
                changed = trySetValue(this, record, oldWriteCount, newValue);
            }
            Snapshots.unpin(currentSnapshot, this);
            if (changed) {
                return prevValue;
            }
        }
    }

    @Override
    public final int size() {
        PersistentHashMapBase value = readableRecord().value;
        value.getClass();
        return value.size;
    }

    @Override
    public final void clear() {
        CacheNode firstStateRecord = this.head;
        PersistentHashMapBase value = ((CacheNode) Snapshots.readable(firstStateRecord, this)).value;
        PersistentHashMapBase emptyMap = PersistentHashMapBase.empty;
        // The comparison is by identity, so only the shared empty instance skips the write.
        if (emptyMap == value) {
            return;
        }
        CacheNode firstStateRecord2 = this.head;
        SnapshotImpl currentSnapshot;
        synchronized (Snapshots.lock) {
            currentSnapshot = Snapshots.currentSnapshot();
            CacheNode record = (CacheNode) Snapshots.writableRecord(firstStateRecord2, this, currentSnapshot);
            // clear writes without checking writeCount: it replaces the value and bumps the count,
            // so a concurrent put's trySetValue fails and retries.
            synchronized (ColorConverter.lock) {
                record.value = emptyMap;
                record.writeCount++;
            }
        }
        Snapshots.unpin(currentSnapshot, this);
    }

    @Override
    public final String toString() {
        CacheNode firstStateRecord = this.head;
        PersistentHashMapBase value = ((CacheNode) Snapshots.readable(firstStateRecord, this)).value;
        // hashCode is not overridden here, so this is the identity hash from Object.
        int hashCode = hashCode();
        return "SnapshotStateMap(value=" + value + ")@" + hashCode;
    }

    /**
     * Compare-and-set on writeCount. With oldWriteCount 3 and a record still at 3, the map is
     * stored and the count becomes 4; a record already at 4 is left untouched and false is
     * returned.
     */
    public static final boolean trySetValue(SnapshotStateMap snapshotStateMap, CacheNode cacheNode, int oldWriteCount, PersistentHashMapBase persistentHashMapBase) {
        boolean success;
        synchronized (ColorConverter.lock) {
            if (cacheNode.writeCount != oldWriteCount) {
                success = false;
            } else {
                cacheNode.value = persistentHashMapBase;
                int i = cacheNode.writeCount;
                cacheNode.writeCount = i + 1;
                success = true;
            }
        }
        return success;
    }
}
