/*
 * Mutable single-value holder whose text form is that of its value, or null. The int constructor
 * ignores its argument.
 */
package unnamed;

import java.io.Serializable;

public final class ObjectBox implements Serializable {
    public Object value;

    public ObjectBox() {
    }

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }

    public ObjectBox(final int i) {
    }
}
