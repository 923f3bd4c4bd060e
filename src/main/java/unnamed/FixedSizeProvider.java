/*
 * An EntryProvider whose answers do not depend on kind. getFlags and getHash return 0 in every
 * branch, getEntries returns an empty map, and onReset and the two release methods do nothing.
 */
package unnamed;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class FixedSizeProvider implements EntryProvider {
    public final int kind;

    public FixedSizeProvider(int kind) {
        this.kind = kind;
    }

    private final void releaseFirst() {
    }

    private final void releaseSecond() {
    }

    @Override
    public final void onReset() {
        int kind = this.kind;
    }

    @Override
    public final int getFlags() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public final int getHash() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public final Map getEntries() {
        int kind = this.kind;
        return MapsKt.emptyMap();
    }
}
