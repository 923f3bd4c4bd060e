/*
 * Holds a Compose MutableState flag that starts false, plus a SelectionModes helper built from the
 * context. The flag uses structural equality, so writing an equal value does not notify readers.
 * isVisible reads the flag.
 */
package unnamed;

import android.content.Context;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

public final class VisibilityHolder implements UiStateHolder {

    public final MutableState visibleState;

    public final SelectionModes helper;

    public VisibilityHolder(Context context) {
        this.visibleState = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());

        this.helper = new SelectionModes(context);
    }

    public final boolean isVisible() {
        return ((Boolean) this.visibleState.getValue()).booleanValue();
    }

}
