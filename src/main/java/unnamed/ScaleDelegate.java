/*
 * Padding provider whose four getters forward to whatever PaddingProvider the mutable delegate
 * holds, starting from ColorSpaceConverter.defaultPadding(). Replacing that value changes all four
 * results at once.
 */
package unnamed;

public final class ScaleDelegate implements PaddingProvider {
    public final MutableValue delegate;
    public ScaleDelegate() {
        this.delegate = StateFactory.createMutable(ColorSpaceConverter.defaultPadding());
    }

    @Override
    public float getTop() {
        // The held value must be a PaddingProvider, or each getter fails its cast.
        return ((PaddingProvider) this.delegate.getValue()).getTop();
    }

    @Override
    public float getLeft(final LayoutDirection direction) {
        return ((PaddingProvider) this.delegate.getValue()).getLeft(direction);
    }

    @Override
    public float getRight(final LayoutDirection direction) {
        return ((PaddingProvider) this.delegate.getValue()).getRight(direction);
    }

    @Override
    public float getBottom() {
        return ((PaddingProvider) this.delegate.getValue()).getBottom();
    }
}
