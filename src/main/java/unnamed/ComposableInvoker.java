/*
 * Restartable entry that calls RangeUtil.render again with the chip arguments captured at
 * construction.
 */
package unnamed;

/**
 * Compose entry that invokes the composable with specific chip parameters.
 */
public final class ComposableInvoker implements ComposeLambda {
    public final ChipState chipState;
    public final String label;
    public final LayoutNode layoutNode;
    public final Border border;
    public final SelectionModes selectionModes;
    public final float scale;
    public final ModifierSpec modifierSpec;
    /**
     * changed and defaults are bit masks passed on to render; changed gets its lowest bit set
     * before use.
     */
    public final int changed;
    public final int defaults;

    public ComposableInvoker(ChipState chipState, String label, LayoutNode layoutNode, Border border, SelectionModes selectionModes, float scale, ModifierSpec modifierSpec, int changed, int defaults) {
        this.chipState = chipState;
        this.label = label;
        this.layoutNode = layoutNode;
        this.border = border;
        this.selectionModes = selectionModes;
        this.scale = scale;
        this.modifierSpec = modifierSpec;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object p1, java.lang.Object p2) {
        final ComposerScope composer = (ComposerScope) p1;
        // Sets bit 1 of the captured mask and passes it through ComposeUtils.updateChanged, so a
        // captured 4 becomes 5 before that call; the second argument is ignored.
        final int match = ComposeUtils.updateChanged(changed | 1);
        RangeUtil.render(chipState, label, layoutNode, border, selectionModes, scale, modifierSpec, composer, match, defaults);
        return UnitValue.INSTANCE;
    }
}
