/*
 * A composable callback that calls ClampKt.render with the stored modifier, the enabled and
 * checked flags, the colors and the duration, using the composer passed as the first argument. The
 * changed flags come from the fixed value 385, passed through ComposeUtils.updateChangedFlags.
 */
package unnamed;

public final class ToggleLambda implements ComposeLambda {

    public final Modifier2 modifier;

    public final boolean enabled;

    public final boolean checked;

    public final ThemeColors colors;

    public final long duration;

    public ToggleLambda(Modifier2 modifier, boolean enabled, boolean checked, ThemeColors colors, long duration, int flags) {
        this.modifier = modifier;
        this.enabled = enabled;
        this.checked = checked;
        this.colors = colors;
        this.duration = duration;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ComposerScope composer = (ComposerScope) p1;

        int i = ComposeUtils.updateChangedFlags(385);
        ClampKt.render(this.modifier, this.enabled, this.checked, this.colors, this.duration, composer, i);
        return Unit.INSTANCE;
    }
}
