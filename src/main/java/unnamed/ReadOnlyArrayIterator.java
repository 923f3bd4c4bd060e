package unnamed;

import java.util.Iterator;

public abstract class ReadOnlyArrayIterator implements Iterator, Ordered {
    public int index;
    public int size;
    /**
     * The buffer starts as the shared empty buffer, so it is never null before reset.
     */
    public Object[] buffer = TrieNode.EMPTY.buffer;

    public final void reset(Object[] buffer, int index, int size) {
        this.buffer = buffer;
        this.index = index;
        this.size = size;
    }

    @Override
    public final boolean hasNext() {
        return this.size < this.index;
    }

    @Override
    public final void remove() {
        // The iterator is read-only; removal always throws.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
