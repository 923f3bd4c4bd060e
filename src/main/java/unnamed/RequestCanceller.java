/*
 * Holds an int-keyed map of request lists. When cleared, it goes through every list and, for each
 * request, cancels its job if present and drops the reference. It then marks the owner's observer
 * pending, sets it inactive and calls `clearAll`. The walk reads the map's key, value and metadata
 * arrays directly instead of iterating the map.
 */
package unnamed;

public final class RequestCanceller extends Clearable {
    public final IntMap entries;

    public RequestCanceller() {
        IntMap empty = IntMapDefaults.EMPTY;
        entries = new IntMap();
    }

    @Override
    public final void onCleared() {
        OpenHashMap openHashMap = this.entries;
        int[] iArr = openHashMap.keys;
        Object[] objArr = openHashMap.values;
        long[] jArr = openHashMap.metadata;
        int length = jArr.length - 2;
        if (length >= 0) {
            int i = 0;
            // Walk every occupied slot of the open-addressing table, eight per metadata word
            while (true) {
                long j = jArr[i];
                // Whole-word mask test on one metadata word; when it matches, the word's eight
                // bytes are not scanned at all.
                if ((((~j) << 7) & j & -9187201950435737472L) != -9187201950435737472L) {
                    int i2 = 8;
                    // Eight slots are scanned per word, except when `i` equals `length`, where the
                    // shift term becomes 1 and only seven are scanned. With `length` 3, words 0 to
                    // 2 scan 8 slots and word 3 scans 7.
                    int i3 = 8 - ((~(i - length)) >>> 31);
                    for (int i4 = 0; i4 < i3; i4++) {
                        // A metadata byte below 128 marks a slot to process. Its array index is
                        // word * 8 plus the byte position; for example, word 2, byte 5 gives slot
                        // 21.
                        if ((j & 255) < 128) {
                            int i5 = (i << 3) + i4;
                            int i6 = iArr[i5];
                            ItemList itemList = (ItemList) objArr[i5];
                            Object[] objArr2 = itemList.content;
                            int i7 = itemList.size;
                            for (int i8 = 0; i8 < i7; i8++) {
                                PendingRequest request = (PendingRequest) objArr2[i8];
                                ContentNode contentNode = request.job;
                                if (contentNode != null) {
                                    contentNode.cancel();
                                }
                                // The job reference is cleared even when it was already null, so
                                // after clearing no request keeps a job.
                                request.job = null;
                                ObjectSetCleaner cleaner = (ObjectSetCleaner) request.owner.observer;
                                cleaner.hasPending = true;
                                cleaner.isActive = false;
                                cleaner.clearAll();
                            }
                        }
                        // Moves the next slot's byte into the low eight bits.
                        j >>= i2;
                    }
                    // A word scanned with fewer than eight slots is the final one, so the walk
                    // ends there.
                    if (i3 != i2) {
                        return;
                    }
                }
                if (i == length) {
                    return;
                }
                i++;
            }
        }
    }
}
