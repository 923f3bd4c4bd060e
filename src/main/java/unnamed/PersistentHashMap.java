/*
 * Immutable hash map backed by a trie. put returns either this same map or a new one around the
 * updated root, and queries with keys or values of another type answer absent instead of failing.
 * EMPTY starts from TrieNode.EMPTY with size 0.
 */
package unnamed;

public final class PersistentHashMap extends PersistentHashMapBase implements PersistentMap {
    public static final PersistentHashMap EMPTY;

    static {
        EMPTY = new PersistentHashMap(TrieNode.EMPTY, 0);
    }

    @Override
    public final MapEntries entries() {
        return this.builder();
    }

    @Override
    public final boolean containsKey(final Object o) {
        return o instanceof HashKey && super.containsKey((HashKey) o);
    }

    @Override
    public final boolean containsValue(final Object o) {
        return o instanceof MapValue && super.containsValue((MapValue) o);
    }

    @Override
    public final PersistentMapBuilder builder() {
        // The builder starts with this map as its current state.
        final PersistentMapBuilder builder = new PersistentMapBuilder(this);
        builder.map = this;
        return builder;
    }

    public final PersistentHashMap put(final HashKey hashKey, final MapValue mapValue) {
        // The trie is searched from shift 0 using the key's hashCode. A null result means nothing
        // changed, so this map is reused; otherwise size is adjusted by sizeDelta.
        final TrieResult update = this.node.update(hashKey, hashKey.hashCode(), mapValue, 0);
        PersistentHashMap persistentHashMap;
        if (update == null) {
            persistentHashMap = this;
        }
        else {
            persistentHashMap = new PersistentHashMap((TrieNode) update.node, this.size + update.sizeDelta);
        }
        return persistentHashMap;
    }

    @Override
    public final Object get(final Object o) {
        if (o instanceof HashKey) {
            return super.get((HashKey) o);
        }
        return null;
    }

    @Override
    public final Object getOrDefault(final Object o, final Object o2) {
        if (o instanceof HashKey) {
            return super.getOrDefault((HashKey) o, (MapValue) o2);
        }
        return o2;
    }

    public PersistentHashMap(final TrieNode node, final int size) {
        super(node, size);
    }
}
