/*
 * A live `Map.Entry` view of one index in a `BackingMap`'s parallel key and value arrays. It
 * records the map's `modCount` when created. `getKey`, `getValue` and `setValue` throw
 * `ConcurrentModificationException` once that count has moved. Equality and hashing follow the
 * `Map.Entry` contract and go through those checked getters.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class MapEntryView implements Map.Entry, MutableEntryMarker {
    public final int expectedModCount;
    public final int index;
    public final BackingMap map;

    public MapEntryView(BackingMap backingMap, int i) {
        this.map = backingMap;
        this.index = i;
        // Any later change to the map's `modCount` makes every accessor on this entry throw.
        this.expectedModCount = backingMap.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Accepts any `Map.Entry` implementation, so entries from other maps can compare equal
        // when key and value match.
        if ((obj instanceof Map.Entry) && Checks.areEqual(((Map.Entry) obj).getKey(), getKey()) && Checks.areEqual(((Map.Entry) obj).getValue(), getValue())) {
            return true;
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return this.map.keysArray[this.index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        Object[] objArr = this.map.valuesArray;
        return objArr[this.index];
    }

    @Override
    public final int hashCode() {
        // A null key or value contributes 0. For example, a key hash of 5 and a value hash of 3
        // give 5 ^ 3 = 6.
        Object key = getKey();
        int i = 0;
        int hashCode = key != null ? key.hashCode() : 0;
        Object value = getValue();
        if (value != null) {
            i = value.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public final Object setValue(Object obj) {
        checkForComodification();
        BackingMap backingMap = this.map;
        // The write is rejected before any array is touched if the map is not mutable.
        backingMap.checkMutable();
        Object[] objArr = backingMap.valuesArray;
        // The values array is allocated lazily on the first write, with the same length as the
        // keys array, so this index is in range.
        if (objArr == null) {
            int length = backingMap.keysArray.length;
            if (length < 0) {
                Preconditions.throwIllegalArgument("capacity must be non-negative.");
                return null;
            }
            objArr = new Object[length];
            backingMap.valuesArray = objArr;
        }
        int i = this.index;
        // The previous value at the slot is returned, as `Map.Entry.setValue` requires.
        Object obj2 = objArr[i];
        objArr[i] = obj;
        return obj2;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
