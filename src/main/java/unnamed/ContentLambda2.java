/*
 * Holds the arguments for renderTabIndicator and calls it as a two-argument composable lambda. The
 * constructor without flags sets kind 0, a normal content body that the composer may skip. The
 * constructor with flags sets kind 1, which always renders with changed flags from
 * updateChangedFlags(1). Both kinds pass the same ten stored values, in the same order.
 */
package unnamed;

public final class ContentLambda2 implements Function2 {
    public final int kind;
    public final ComposableLambda header;
    public final ComposableLambda body;
    public final ComposableFunction shader;
    public final Shape shape;
    public final PaddingInsets insets;
    public final float startWidth;
    public final float endWidth;
    public final ResolvedText resolvedText;
    public final ParagraphStyle titleStyle;
    public final ParagraphStyle bodyStyle;

    public ContentLambda2(ComposableLambda header, ComposableLambda body, ComposableFunction shader, Shape shape, PaddingInsets insets, float startWidth, float endWidth, ResolvedText resolvedText, ParagraphStyle titleStyle, ParagraphStyle bodyStyle, int flags) {
        this.kind = 1;
        this.header = header;
        this.body = body;
        this.shader = shader;
        this.shape = shape;
        this.insets = insets;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.resolvedText = resolvedText;
        this.titleStyle = titleStyle;
        this.bodyStyle = bodyStyle;
    }

    public ContentLambda2(ComposableLambda header, ComposableLambda body, ComposableFunction shader, Shape shape, PaddingInsets insets, float startWidth, float endWidth, ResolvedText resolvedText, ParagraphStyle titleStyle, ParagraphStyle bodyStyle) {
        this.kind = 0;
        this.header = header;
        this.body = body;
        this.shader = shader;
        this.shape = shape;
        this.insets = insets;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.resolvedText = resolvedText;
        this.titleStyle = titleStyle;
        this.bodyStyle = bodyStyle;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        Unit result = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                ComposerScope composer = (ComposerScope) obj;
                int intValue = (Integer) obj2;
                // With an argument of 2, changed is false and the skip flag is 0, so an unchanged
                // call may jump to the group end; with 3, changed is true and the indicator
                // renders.
                boolean changed = (intValue & 3) != 2;
                int skipFlag = intValue & 1;
                Composer impl = (Composer) composer;
                if (impl.shouldExecute(skipFlag, changed)) {
                    ComposeHelpers.renderTabIndicator(this.header, this.body, this.shader, this.shape, this.insets, this.startWidth, this.endWidth, this.resolvedText, this.titleStyle, this.bodyStyle, composer, 0);
                } else {
                    // skipToGroupEnd leaves the indicator that was emitted before in place.
                    impl.skipToGroupEnd();
                }
                return result;
            }
            // Any kind other than 0 lands here. The Integer argument is only null-checked, and its
            // value is replaced by updateChangedFlags(1).
            default: {
                ComposerScope composer2 = (ComposerScope) obj;
                ((Integer) obj2).getClass();
                int flags = ComposeUtils.updateChangedFlags(1);
                ComposeHelpers.renderTabIndicator(this.header, this.body, this.shader, this.shape, this.insets, this.startWidth, this.endWidth, this.resolvedText, this.titleStyle, this.bodyStyle, composer2, flags);
                return result;
            }
        }
    }
}
