/*
 * Draw step that fills the area with the ripple spec's color, then has the spec draw inside a
 * translated canvas, and finally dims everything with a fixed color when dimAlpha is positive. The
 * canvas is saved before the translation and put back afterwards, so the dim pass and later
 * drawing are not translated.
 */
package unnamed;

public final class ScaledDrawing implements DrawModifier {

    public final RippleSpec spec;

    public final float dimAlpha;

    public final long offset;

    public final long size;

    public final LayoutCoordinates coordinates;

    public final float fraction;

    public final long origin;

    public ScaledDrawing(RippleSpec rippleSpec, float dimAlpha, long offset, long size, LayoutCoordinates layoutCoordinates, float fraction, long origin) {
        this.spec = rippleSpec;
        this.dimAlpha = dimAlpha;
        this.offset = offset;
        this.size = size;
        this.coordinates = layoutCoordinates;
        this.fraction = fraction;
        this.origin = origin;
    }

    @Override
    public final Object draw(Object obj) {
        long offset = this.offset;
        long size = this.size;
        LayoutCoordinates coordinates = this.coordinates;
        float fraction = this.fraction;
        long origin = this.origin;
        DrawScope scope = (DrawScope) obj;
        scope.getClass();
        RippleSpec spec = this.spec;
        DrawScope.drawRectDefault(scope, spec.color, 0L, 0L, 0.0f, null, 0, 126);
        CanvasScope drawContext = scope.getDrawContext();
        long previousSize = drawContext.getSize();
        drawContext.getCanvas().save();
        try {
            ((CanvasAdapter) drawContext.adapter).translate((int) (offset >> 32) / Float.intBitsToFloat((int) (size >> 32)), (int) (offset & 4294967295L) / Float.intBitsToFloat((int) (size & 4294967295L)), 0L);
            spec.draw(scope, coordinates, fraction, origin);
        } finally {
            // Runs even if spec.draw throws, restoring the size saved before the translation.
            HashUtil.restore(drawContext, previousSize);
        }
        float dimAlpha = this.dimAlpha;
        if (dimAlpha > 0.0f) {
            DrawScope.drawRectDefault(scope, -72057594037927936L, 0L, 0L, dimAlpha, null, 0, 118);
        }
        return Unit.INSTANCE;
    }
}
