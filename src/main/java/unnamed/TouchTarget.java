/*
 * Pairs an Android View with a TouchListener, both fixed at construction.
 */
package unnamed;

import android.view.View;

public final class TouchTarget {
    public final TouchListener touchListener;
    public final View view;

    public TouchTarget(View view, TouchListener touchListener) {
        this.view = view;
        this.touchListener = touchListener;
    }
}
