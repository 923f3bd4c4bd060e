/*
 * Exposes a Set as a SetSource, keeping the given reference as is.
 */
package unnamed;

import java.util.Set;

public final class SetWrapper implements SetSource {
    public final Set entries;

    public SetWrapper(Set entries) {
        this.entries = entries;
    }
}
