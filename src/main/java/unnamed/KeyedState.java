/*
 * Holds a fixed key paired with an ErrorMapper state.
 */
package unnamed;

public final class KeyedState implements KeyedEntry {
    public final Object key;
    public final ErrorMapper state;

    public KeyedState(Object key, ErrorMapper state) {
        this.key = key;
        this.state = state;
    }
}
