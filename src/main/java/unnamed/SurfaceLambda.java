/*
 * A composable callback that renders a surface. invoke ignores its second argument and passes the
 * stored modifier, shape, label and token to ColorConverter.render together with the composer. The
 * stored flags get bit 1 set and go through ComposeUtils.updateChangedFlags before the call.
 */
package unnamed;

public final class SurfaceLambda implements ComposeLambda {

    public final Modifier2 modifier;

    public final SurfaceShape shape;

    public final String label;

    public final long token;

    public final int flags;

    public SurfaceLambda(Modifier2 modifier, SurfaceShape shape, String label, long token, int flags) {
        this.modifier = modifier;
        this.shape = shape;
        this.label = label;
        this.token = token;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ComposerScope composer = (ComposerScope) p1;

        int i = ComposeUtils.updateChangedFlags(this.flags | 1);
        ColorConverter.render(this.modifier, this.shape, this.label, this.token, composer, i);
        return Unit.INSTANCE;
    }
}
