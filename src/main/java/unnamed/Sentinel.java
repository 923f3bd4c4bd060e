/*
 * A `BoxedValue` subclass whose single shared `EMPTY` instance wraps a fresh Object.
 */
package unnamed;

public final class Sentinel extends BoxedValue {
    public static final Sentinel EMPTY = new Sentinel(new Object());

    public Sentinel(Object obj) {
        super(obj);
    }
}
