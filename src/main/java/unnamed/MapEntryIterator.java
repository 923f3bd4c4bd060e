/*
 * Iterator over an sr1 map that yields entries, keys or values, always reading one entry ahead so
 * that hasNext is just a null check on nextEntry. current holds the entry most recently handed
 * out, and remove deletes that entry from the map. remove compares map.e().d with the value
 * recorded at construction or after the last removal, and throws ConcurrentModificationException
 * when they differ.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator, jn0 {

    public Map.Entry current;
    public Map.Entry nextEntry;
    // 0 yields entries, 1 yields keys, anything else yields values.
    public final int kind;
    public final sr1 map;
    public final Iterator iterator;
    public int modification;

    public MapEntryIterator(sr1 map, Iterator iterator, int kind) {
        this.kind = kind;
        this.map = map;
        this.iterator = iterator;
        this.modification = map.e().d;
        // Prefetches the first entry so nextEntry is ready before the first hasNext call.
        advance();
    }

    public final void advance() {
        // The lookahead becomes current and the underlying iterator's next element, or null once
        // it is exhausted, becomes the new lookahead.
        this.current = this.nextEntry;
        Iterator it = this.iterator;
        this.nextEntry = it.hasNext() ? (Map.Entry) it.next() : null;
    }

    @Override
    public final boolean hasNext() {
        return this.nextEntry != null;
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                advance();
                if (this.current != null) {
                    // Kind 0 advances first, so current is the entry being handed out, then
                    // returns an ht1 built from this iterator.
                    return new ht1(this);
                }
                throw new IllegalStateException();
            case 1:
                // Kinds 1 and 2 read the lookahead before advancing; after advance that same entry
                // is current, which remove depends on.
                Map.Entry entry = this.nextEntry;
                if (entry == null) {
                    throw new IllegalStateException();
                }
                advance();
                return entry.getKey();
            default:
                Map.Entry entry2 = this.nextEntry;
                if (entry2 == null) {
                    throw new IllegalStateException();
                }
                advance();
                return entry2.getValue();
        }
    }

    @Override
    public final void remove() {
        sr1 map = this.map;
        if (map.e().d != this.modification) {
            throw new ConcurrentModificationException();
        }
        Map.Entry entry = this.current;
        if (entry == null) {
            throw new IllegalStateException();
        }
        map.remove(entry.getKey());
        // Clearing current makes a second remove without a call to next in between throw
        // IllegalStateException.
        this.current = null;
        // The value is re-read so that this iterator's own removal is not reported as a concurrent
        // change on the next remove.
        this.modification = map.e().d;
    }
}
