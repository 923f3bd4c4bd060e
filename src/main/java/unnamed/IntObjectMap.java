/*
 * Maps int keys to objects using two parallel arrays. The first size entries hold keys in
 * ascending order, so lookups use binary search and inserts shift later entries up. An entry whose
 * value is the DELETED sentinel keeps its key: get reports it as null, and put may reuse its slot.
 * Capacity comes from one sizing rule, which takes the byte count needed and finds the smallest (1
 * << n) - 12 that holds it, then divides by 4.
 */
package unnamed;

import java.util.Arrays;

public final class IntObjectMap implements Cloneable {
    public int[] keys;
    public Object[] values;
    public int size;

    public IntObjectMap() {
        // initial capacity: the smallest (1 << n) - 12 byte size that holds 40 bytes
        int idealSize = 40;
        for (int shift = 4; shift < 32; shift++) {
            int candidate = (1 << shift) - 12;
            if (40 <= candidate) {
                idealSize = candidate;
                break;
            }
        }
        // 52 / 4 gives 13 slots in each array.
        this.keys = new int[idealSize / 4];
        this.values = new Object[idealSize / 4];
    }

    @Override
    public final String toString() {
        if (this.size <= 0) {
            return "{}";
        }
        // Reserves about 28 characters per entry up front.
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.keyAt(i));
            sb.append('=');
            Object value = this.valueAt(i);
            // A map stored as its own value is printed as a marker instead of recursing forever.
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    public final Object get(int key) {
        int index = ComposeUtils2.binarySearchInt(this.keys, this.size, key);
        if (index >= 0) {
            Object obj = this.values[index];
            // A key whose value is the DELETED sentinel counts as absent, so null is returned just
            // as for a missing key.
            if (obj != ColorSpaceConverter.DELETED) {
                return obj;
            }
        }
        return null;
    }

    public final boolean containsKey(int key) {
        return ComposeUtils2.binarySearchInt(this.keys, this.size, key) >= 0;
    }

    public final int keyAt(int index) {
        if (index >= this.size || index < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.keys[index];
    }

    @Override
    public final IntObjectMap clone() {
        try {
            Object clone = super.clone();
            IntObjectMap copy = (IntObjectMap) clone;
            // super.clone copies only the array references; cloning both arrays keeps the copy
            // from sharing storage with this map.
            copy.keys = (int[]) this.keys.clone();
            copy.values = (Object[]) this.values.clone();
            return copy;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void put(int key, Object value) {
        int idealSize;
        // A negative result is the complement of the slot where key would be inserted.
        int index = ComposeUtils2.binarySearchInt(this.keys, this.size, key);
        if (index >= 0) {
            this.values[index] = value;
            return;
        }
        int slot = ~index;
        // reuse a slot that is marked as deleted
        if (slot < this.size && this.values[slot] == ColorSpaceConverter.DELETED) {
            this.keys[slot] = key;
            this.values[slot] = value;
            return;
        }
        int currentSize = this.size;
        if (currentSize >= this.keys.length) {
            // Needs four bytes per entry. A full map of 13 needs 56, the first (1 << n) - 12 at
            // least that large is 116, so both arrays grow to 29.
            int needed = ((currentSize + 1) * 4);
            int shift = 4;
            while (true) {
                if (shift >= 32) {
                    idealSize = needed;
                    break;
                }
                idealSize = (1 << shift) - 12;
                if (needed <= idealSize) {
                    break;
                }
                shift++;
            }
            int newLength = idealSize / 4;
            this.keys = Arrays.copyOf(this.keys, newLength);
            this.values = Arrays.copyOf(this.values, newLength);
        }
        int count = this.size;
        // Moves the entries from slot onward up one place to open a gap; this is skipped when
        // appending at the end.
        if (count - slot != 0) {
            int[] keyArray = this.keys;
            ArgAccess.copyIntoInts(keyArray, keyArray, slot + 1, slot, count);
            Object[] valueArray = this.values;
            ArgAccess.copyIntoObjects(valueArray, valueArray, slot + 1, slot, this.size);
        }
        this.keys[slot] = key;
        this.values[slot] = value;
        this.size++;
    }

    public final Object valueAt(int index) {
        if (index >= this.size || index < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.values[index];
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
