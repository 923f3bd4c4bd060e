/*
 * Cursor state for walking a HashMapStore. index is the next slot to visit, lastReturned is the
 * slot of the latest element or -1, and expectedModCount is the store's modCount as last seen.
 * moveToNext skips slots whose presenceArray entry is negative, and hasNext compares index with
 * the store length. remove deletes through the store and then resyncs expectedModCount, so the
 * iterator's own removal isn't taken for a concurrent change. readShortAt reuses the same fields
 * differently: map as a ByteBuffer, lastReturned as a base offset and expectedModCount as a limit.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

public abstract class HashMapIterator {
    public int index;
    public Object map;
    public int expectedModCount;
    public int lastReturned;

    public HashMapIterator() {
        super();
        // The first iterator ever built creates the SharedPool instance with argument 8, and later
        // ones reuse it.
        if (SharedPool.instance == null) {
            SharedPool.instance = new SharedPool(8);
        }
    }

    public int readShortAt(int i) {
        return i < this.expectedModCount ? ((ByteBuffer) this.map).getShort(this.lastReturned + i) : 0;
    }

    public void checkForComodification() {
        if (((HashMapStore) this.map).modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    public void moveToNext() {
        int i;
        while (true) {
            i = this.index;
            HashMapStore store = (HashMapStore) this.map;
            // Stops at the end of the store or at the first occupied slot. If the current slot is
            // already occupied, index stays unchanged.
            if (i >= store.length || store.presenceArray[i] >= 0) {
                return;
            } else {
                this.index = i + 1;
            }
        }
    }

    public boolean hasNext() {
        return this.index < ((HashMapStore) this.map).length;
    }

    public void remove() {
        HashMapStore store = (HashMapStore) this.map;
        checkForComodification();
        int i = this.lastReturned;
        // -1 means nothing has been returned since creation or since the last remove, so two
        // removes in a row fail here.
        if (i == -1) {
            StateErrors.throwIllegalState("Call next() before removing element from the iterator.");
            return;
        }
        store.checkIsMutable();
        store.removeEntryAt(i);
        this.lastReturned = -1;
        this.expectedModCount = store.modCount;
    }

    public HashMapIterator(int i) {}
}
