/*
 * Captures the arguments of one of two ClampKt composables and replays them when invoked with a
 * composer. The constructor used decides mode: the first stores 1, which leads invoke to
 * contentVariant, and the second stores 0, which leads to content. Both paths pass the same
 * captured values in the same order and differ only in how count is passed.
 */
package unnamed;

public final class DispatchLambda implements ComposeLambda {
    // Selects which composable invoke() forwards to.
    public final int mode;
    public final LayoutNode owner;
    public final Resolver resolver;
    public final PaddingProvider dispatcher;
    public final Layout layout;
    public final boolean enabled;
    public final Config config;
    public final ActionHandler callback;
    public final Listener listener;
    public final Measurer measurer;
    public final Effect renderer;
    public final int flags;
    public final int count;

    /**
     * Callers pick the mode by argument order: placing Layout, enabled and Config before
     * ActionHandler and Listener selects this constructor and mode 1.
     */
    public DispatchLambda(LayoutNode owner, Resolver resolver, PaddingProvider dispatcher, Layout layout, boolean enabled, Config config, ActionHandler callback, Listener listener, Measurer measurer, Effect renderer, int flags, int count) {
        this.mode = 1;
        this.owner = owner;
        this.resolver = resolver;
        this.dispatcher = dispatcher;
        this.layout = layout;
        this.enabled = enabled;
        this.config = config;
        this.callback = callback;
        this.listener = listener;
        this.measurer = measurer;
        this.renderer = renderer;
        this.flags = flags;
        this.count = count;
    }

    public DispatchLambda(LayoutNode owner, Resolver resolver, PaddingProvider dispatcher, Listener listener, ActionHandler callback, Layout layout, boolean enabled, Config config, Measurer measurer, Effect renderer, int flags, int count) {
        this.mode = 0;
        this.owner = owner;
        this.resolver = resolver;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.callback = callback;
        this.layout = layout;
        this.enabled = enabled;
        this.config = config;
        this.measurer = measurer;
        this.renderer = renderer;
        this.flags = flags;
        this.count = count;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        UnitValue unitValue = UnitValue.INSTANCE;
        int flags = this.flags;
        switch (mode) {
            case 0:
                ComposerScope composer = (ComposerScope) obj;
                ClampKt.content(ComposeUtils.changedFlags(flags | 1), this.count, this.listener, this.callback, composer, this.layout, this.renderer, this.measurer, this.resolver, this.owner, this.config, this.dispatcher, this.enabled);
                return unitValue;
            // Any mode other than 0 lands here; unlike case 0, count is also passed through
            // changedFlags.
            default:
                ComposerScope composer2 = (ComposerScope) obj;
                ClampKt.contentVariant(ComposeUtils.changedFlags(flags | 1), ComposeUtils.changedFlags(this.count), this.listener, this.callback, composer2, this.layout, this.renderer, this.measurer, this.resolver, this.owner, this.config, this.dispatcher, this.enabled);
                return unitValue;
        }
    }
}
