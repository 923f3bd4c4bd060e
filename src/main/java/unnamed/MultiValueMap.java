/*
 * Wraps a g01 table whose slots hold either a single value or an a01 bucket of several values. a
 * removes the last value stored under the null key, and b flattens every slot into one a01.
 * equals, hashCode and toString delegate to the wrapped table.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class MultiValueMap {

    public final g01 map;

    public MultiValueMap(g01 map) {
        this.map = map;
    }

    // Removes and returns the last value under the null key; a single remaining value is stored unwrapped.
    public static final Object a(g01 hashSet) {
        // A missing key gives null without changing the table.
        Object objG = hashSet.g(null);
        if (objG == null) {
            return null;
        }
        if (objG instanceof a01) {
            a01 bucket = (a01) objG;
            // A bucket whose b is 2 has the value at index 1 removed and returned, which leaves b
            // equal to 1 and triggers the unwrap below. When removal leaves the bucket empty, the
            // key is removed from the table.
            if (bucket.i()) {
                throw new NoSuchElementException("List is empty.");
            }
            int last = bucket.b - 1;
            Object value = bucket.g(last);
            bucket.l(last);
            value.getClass();
            if (bucket.i()) {
                hashSet.l(null);
            }
            if (bucket.b == 1) {
                hashSet.n(null, bucket.f());
            }
            return value;
        }
        // A single unwrapped value is removed from the table and returned directly.
        hashSet.l(null);
        return objG;
    }

    // Collects all stored values by scanning the table's control bytes for occupied slots.
    public static final a01 b(g01 hashSet) {
        if (hashSet.i()) {
            // An empty table returns the shared n31.b rather than allocating a new a01.
            a01 empty = n31.b;
            empty.getClass();
            return empty;
        }
        a01 result = new a01();
        Object[] objArr = hashSet.c;
        long[] jArr = hashSet.a;
        int length = jArr.length - 2;
        if (length >= 0) {
            int i = 0;
            while (true) {
                long j = jArr[i];
                // The mask selects the top bit of each of the eight bytes in the group. The group
                // is skipped only when every byte has its top bit set and its lowest bit clear;
                // otherwise each byte below 128 marks a filled slot.
                if ((~(j << 7) & j & (-9187201950435737472L)) != -9187201950435737472L) {
                    // i2 is 8 for every group before the last one, because i - length is negative
                    // and ~ of it shifts down to 0. For the last group, i - length is 0, ~0 is -1
                    // and the shift gives 1, so only 7 bytes are checked.
                    int i2 = 8 - ((~(i - length)) >>> 31);
                    for (int i3 = 0; i3 < i2; i3++) {
                        if ((j & 255) < 128) {
                            // The slot index is the group number times 8 plus the byte position;
                            // for example group 2, byte 3 is slot 19.
                            Object obj = objArr[(i << 3) + i3];
                            // A bucket's contents are added all at once through result.b, while a
                            // single value is added through result.a.
                            if (obj instanceof a01) {
                                result.b((a01) obj);
                            } else {
                                obj.getClass();
                                result.a(obj);
                            }
                        }
                        j >>= 8;
                    }
                    // Only the final group has fewer than 8 slots, so this ends the scan after it.
                    if (i2 != 8) {
                        break;
                    }
                }
                if (i == length) {
                    break;
                }
                i++;
            }
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof MultiValueMap)) {
            return false;
        }
        return this.map.equals(((MultiValueMap) obj).map);
    }

    @Override
    public final int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public final String toString() {
        return "MultiValueMap(map=" + this.map + ')';
    }
}
