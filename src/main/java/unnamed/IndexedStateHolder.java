package unnamed;

public final class IndexedStateHolder implements StateSource {
    public final MutableValue state;

    public IndexedStateHolder(final int index) {
        // The state starts as a snapshot holding the given index.
        this.state = StateFactory.createMutable(new IndexSnapshot(index));
    }
}
