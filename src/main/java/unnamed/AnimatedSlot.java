/*
 * Groups one slot's animation state: the source holder, an ExpandController over the expanded
 * flag, an offset state starting at null and a progress value starting at 0.
 */
package unnamed;

public final class AnimatedSlot {
    public final ShaderEffectHolder source;
    public final ExpandController provider;
    public final MutableValue offsetState;
    public final VelocityState progress;

    public AnimatedSlot(final ShaderEffectHolder source, final StateHolder isExpanded) {
        // getClass() makes a null source fail at once, before any field is set.
        source.getClass();
        this.source = source;
        this.provider = new ExpandController(isExpanded);
        this.offsetState = StateFactory.mutableStateOf(null);
        this.progress = new VelocityState(0.0f);
    }
}
