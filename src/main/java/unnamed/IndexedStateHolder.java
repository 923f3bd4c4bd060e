/*
 * Snapshot-observable holder whose state starts as an IndexSnapshot of the given index; under
 * structural equality, writing an equal value is not reported as a change.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

public final class IndexedStateHolder implements StateSource {
    public final MutableState state;

    public IndexedStateHolder(final int index) {
        this.state = SnapshotStateKt.mutableStateOf(new IndexSnapshot(index), SnapshotStateKt.structuralEqualityPolicy());
    }
}
