/*
 * Keeps a MutableScatterSet of entries plus three flags, with isActive starting true. clearAll
 * walks the set's occupied slots, stepping through the elements of any ObjectList entry, then
 * empties the set.
 */
package unnamed;

import androidx.collection.MutableScatterSet;
import androidx.collection.ObjectList;

public final class ObjectSetCleaner implements Resettable {
    public final MutableScatterSet entries = new MutableScatterSet();
    public boolean isActive = true;
    public boolean hasPending;
    public boolean isCommitted;

    /**
     * Walks the occupied slots of the set, then clears it.
     */
    public final void clearAll() {
        MutableScatterSet objectHashSet = this.entries;
        Object[] keys = objectHashSet.elements;
        long[] control = objectHashSet.metadata;
        int length = control.length - 2;
        if (length >= 0) {
            int i = 0;
            while (true) {
                long word = control[i];
                // Each metadata long covers eight slots, one byte each. This test is true when at
                // least one of the eight bytes marks a full slot, so groups with no full slot are
                // skipped.
                if ((((~word) << 7) & word & (-9187201950435737472L)) != -9187201950435737472L) {
                    // 8 for every group but the last; there (~(i - length)) >>> 31 is 1 and only 7
                    // slots are read.
                    int slotCount = 8 - ((~(i - length)) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        // A byte below 128, with the high bit clear, marks a full slot; its
                        // element sits at group index times 8 plus slot.
                        if ((word & 255) < 128) {
                            Object entry = keys[(i << 3) + slot];
                            if (entry instanceof ObjectList) {
                                ObjectList objectBucket = (ObjectList) entry;
                                Object[] elements = objectBucket.content;
                                int bucketSize = objectBucket._size;
                                for (int k = 0; k < bucketSize; k++) {
                                    Object element = elements[k];
                                }
                            }
                        }
                        word >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (i == length) {
                    break;
                } else {
                    i++;
                }
            }
        }
        // The set is emptied even when no slot was occupied.
        objectHashSet.clear();
    }
}
