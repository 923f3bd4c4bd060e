package unnamed;

import android.content.Context;

public final class VisibilityHolder implements UiStateHolder {

    public final MutableValue visibleState;

    public final SelectionModes helper;

    public VisibilityHolder(Context context) {
        // Starts false. isVisible unboxes this value, so it must only ever hold a Boolean.
        this.visibleState = StateFactory.mutableStateOf(Boolean.FALSE);

        this.helper = new SelectionModes(context);
    }

    public final boolean isVisible() {
        return ((Boolean) this.visibleState.getValue()).booleanValue();
    }

}
