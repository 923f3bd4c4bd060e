/*
 * Draws a path-shaped indicator, optionally with a soft drop shadow, reading its position, width
 * and scale from live state on every draw. The outline comes from the shared ItemSizePolicy shape
 * and is cached in pathCache by packed size, so it is rebuilt only when the indicator's size
 * changes. The Paint is reconfigured on each call, and the translate and scale apply only around
 * the single drawPath.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter implements Effect {
    public final Paint paint;
    public final boolean shadowed;
    public final ColorSource colorSource;
    public final DragController offsetSource;
    public final float horizontalOffset;
    public final float indicatorHeight;
    public final PathCache pathCache;
    public final ScaleSource scaleSource;

    public ShadowPainter(Paint paint, boolean shadowed, ColorSource colorSource, DragController offsetSource, float horizontalOffset, float indicatorHeight, PathCache pathCache, ScaleSource scaleSource, DrawState drawState) {
        this.paint = paint;
        this.shadowed = shadowed;
        this.colorSource = colorSource;
        this.offsetSource = offsetSource;
        this.horizontalOffset = horizontalOffset;
        this.indicatorHeight = indicatorHeight;
        this.pathCache = pathCache;
        this.scaleSource = scaleSource;
    }

    @Override // unnamed.Effect
    public final Object draw(Object obj) {
        DrawScope drawScope = (DrawScope) obj;
        drawScope.getClass();
        Paint paint = this.paint;
        // Color and shadow are set on every draw because the same Paint object is reused, and a
        // previous call's settings would otherwise remain.
        paint.setColor(ColorUtils.toArgb(this.shadowed ? -4294967296L : this.colorSource.color));
        if (this.shadowed) {
            // Sets a blur radius of 8 and an offset of 4 pixels down, in black at alpha 25 of 255.
            paint.setShadowLayer(8.0f, 0.0f, 4.0f, Color.argb(25, 0, 0, 0));
        } else {
            paint.clearShadowLayer();
        }
        DragController dragController = this.offsetSource;
        float widthFactor = dragController.widthFactor.floatValue();
        float left = dragController.offsetX.floatValue() + this.horizontalOffset;
        float bitsToFloat = Float.intBitsToFloat((int) (4294967295L & drawScope.getSize()));
        float height = this.indicatorHeight;
        // Centers the indicator vertically; for example, a height of 100 with an indicator of 40
        // gives a top of 30.
        float top = (bitsToFloat - height) / 2.0f;
        DrawCanvas drawCanvas = drawScope.getDrawContext().getCanvas();
        // Width scales with the animated factor; for example, height 40 and factor 1.5 give 60.
        float width = height * widthFactor;
        PathCache pathCache = this.pathCache;
        LayoutDirection layoutDirection = drawScope.getLayoutDirection();
        // width in the high 32 bits, height in the low 32 bits
        long packedSize = (Float.floatToRawIntBits(height) & 4294967295L) | ((long) Float.floatToRawIntBits(width) << 32);
        pathCache.getClass();
        layoutDirection.getClass();
        boolean sameSize = CacheKey.sameValue(packedSize, pathCache.size);
        // Only a change of size rebuilds the outline, and the new size is stored before the build.
        if (!sameSize) {
            pathCache.size = packedSize;
            Path2 path2 = ((PathPainter) ItemSizePolicy.shape.createOutline(packedSize, layoutDirection, drawScope)).path;
            if (!(path2 instanceof Path2)) {
                throw new UnsupportedOperationException("Unable to obtain android.graphics.Path");
            }
            pathCache.path = path2.nativePath;
        }
        Path path = pathCache.path;
        CanvasUtils.nativeCanvas(drawCanvas).save();
        AndroidDrawCanvas androidCanvas = (AndroidDrawCanvas) drawCanvas;
        androidCanvas.canvas.translate(left, top);
        Canvas canvas = androidCanvas.canvas;
        ScaleSource scaleSource = this.scaleSource;
        // Scales about the indicator's center, so it grows evenly around its translated position.
        canvas.scale(scaleSource.scale.floatValue(), scaleSource.scale.floatValue(), width / 2.0f, height / 2.0f);
        androidCanvas.canvas.drawPath(path, paint);
        androidCanvas.canvas.restore();
        return Unit.INSTANCE;
    }
}
