/*
 * Captures every argument of a dialog render so the call can be replayed later as a two-argument
 * lambda. invoke casts its first argument to the composer scope and ignores the second. It
 * forwards the stored values to LayoutHelper.renderDialog and returns the unit value.
 */
package unnamed;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogLayoutInvoker implements ComposeLambda {
    public final boolean visible;
    @NotNull
    public final ThunkAction onDismiss;
    @NotNull
    public final ArrayList items;
    @NotNull
    public final Effect footer;
    @NotNull
    public final StyleModifier style;
    @NotNull
    public final BoundsSpec bounds;
    @NotNull
    public final ColorSet colors;
    @Nullable
    public final String title;
    public final int maxLines;
    public final boolean dismissible;
    public final int flags;
    public final int seed;

    /**
     * Stores references only; items is kept as the list that was passed in, not a copy.
     */
    public DialogLayoutInvoker(boolean visible, @NotNull ThunkAction onDismiss, @NotNull ArrayList items, @NotNull Effect footer, @NotNull StyleModifier style, @NotNull BoundsSpec bounds, @NotNull ColorSet colors, @Nullable String title, int maxLines, boolean dismissible, int flags, int seed) {
        this.visible = visible;
        this.onDismiss = onDismiss;
        this.items = items;
        this.footer = footer;
        this.style = style;
        this.bounds = bounds;
        this.colors = colors;
        this.title = title;
        this.maxLines = maxLines;
        this.dismissible = dismissible;
        this.flags = flags;
        this.seed = seed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // flags gets its lowest bit set before normalisation, while seed is normalised as stored.
        // Both are recomputed on every invoke, so the stored fields never change.
        LayoutHelper.renderDialog(this.visible, this.onDismiss, this.items, this.footer, this.style, this.bounds, this.colors, this.title, this.maxLines, this.dismissible, (ComposerScope) obj, ComposeUtils.normalizeFlags(this.flags | 1), ComposeUtils.normalizeFlags(this.seed));
        return UnitValue.INSTANCE;
    }
}
