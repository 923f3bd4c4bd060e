/*
 * Base for read-only iterators over the first dataSize elements of an Object array. reset repoints
 * buffer, size and position together, hasNext holds while index is below dataSize, and remove
 * always throws.
 */
package unnamed;

import java.util.Iterator;

public abstract class ReadOnlyArrayIterator implements Iterator, Ordered {
    public int dataSize;
    public int index;
    public Object[] buffer = TrieNode.EMPTY.buffer;

    public final void reset(Object[] buffer, int dataSize, int index) {
        this.buffer = buffer;
        this.dataSize = dataSize;
        this.index = index;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.dataSize;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
