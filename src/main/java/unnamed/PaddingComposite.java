/*
 * Padding provider that forwards start, end and top to a base provider and adjusts only the bottom
 * by an elastic scroll shift. The shift is the pixel difference between the offset animation and
 * the cached size, turned into dp through the density, and the sum is kept at or above zero.
 */
package unnamed;

public final class PaddingComposite implements PaddingProvider {

    public final PaddingProvider base;

    public final Density density;

    public final ElasticScrollState scrollState;

    public PaddingComposite(PaddingProvider paddingProvider, Density density, ElasticScrollState elasticScrollState) {
        this.base = paddingProvider;
        this.density = density;
        this.scrollState = elasticScrollState;
    }

    @Override
    public final float getBottom() {
        float bottom = this.base.getBottom();
        ElasticScrollState state = this.scrollState;
        float delta = state.offsetAnimation.getValue() - state.cachedSize.getValue();
        // For example a base bottom of 16 with a delta that toDp turns into 30 gives 46; a delta
        // of -50 dp gives -34, which is clamped to 0.
        return ((DpValue) Coercion.coerceAtLeast(new DpValue(this.density.toDp(delta) + bottom + 0.0f), new DpValue(0.0f))).value;
    }

    @Override
    public final float getStart(LayoutDirection layoutDirection) {
        layoutDirection.getClass();
        return this.base.getStart(layoutDirection);
    }

    @Override
    public final float getEnd(LayoutDirection layoutDirection) {
        layoutDirection.getClass();
        return this.base.getEnd(layoutDirection);
    }

    @Override
    public final float getTop() {
        return this.base.getTop();
    }
}
