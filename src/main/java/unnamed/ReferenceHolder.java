/*
 * Pairs an nc1 target with an AtomicReference that starts out holding null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceHolder {
    public final nc1 target;

    public final AtomicReference reference = new AtomicReference(null);


    public ReferenceHolder(nc1 target) {
        this.target = target;
    }
}
