/*
 * Draws a runtime edge shader into a clipped, animated region. Each call rebuilds the shader from
 * the current size, density and settings, installs it on the shared Paint, then translates and
 * scales the canvas from the transform and scale animations and fills the clip path with that
 * paint. Canvas state is saved twice and restored in reverse order inside finally blocks, so the
 * caller's canvas returns to its earlier state even if drawing throws.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.RuntimeShader;

public final class ShaderDrawer implements ComposeLambda {
    public final Paint paint;
    public final RoundRectEdgeShader edgeShader;
    public final ShaderSettings settings;
    public final SizeState compactState;
    public final TransformAnimation transformAnimation;
    public final ScaleAnimation scaleAnimation;

    public ShaderDrawer(Paint paint, RoundRectEdgeShader edgeShader, ShaderSettings settings, SizeState compactState, TransformAnimation transformAnimation, ScaleAnimation scaleAnimation) {
        this.paint = paint;
        this.edgeShader = edgeShader;
        this.settings = settings;
        this.compactState = compactState;
        this.transformAnimation = transformAnimation;
        this.scaleAnimation = scaleAnimation;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        TransformAnimation transform = this.transformAnimation;
        ScaleAnimation scale = this.scaleAnimation;
        PainterScope painterScope = (PainterScope) first;
        Path2 clipPath = (Path2) second;
        painterScope.getClass();
        clipPath.getClass();
        long size = painterScope.getSize();
        float density = painterScope.density();
        float halfMinDimension = Rect2Util.minDimension(painterScope.getSize()) / 2.0f;
        float shapeMode = ((Boolean) this.compactState.getValue()).booleanValue() ? 1.0f : 2.0f;
        ShaderSettings shaderSettings = this.settings;
        // The settings' scale is multiplied by density before it is passed, so a scale of 2 at
        // density 3 passes 6.
        RuntimeShader shader = RoundRectEdgeShader.buildEdgeShader(this.edgeShader, size, density, halfMinDimension, shapeMode, shaderSettings.width, shaderSettings.radius, shaderSettings.scale * painterScope.density(), shaderSettings.intensity, 512);
        Paint paint = this.paint;
        // The same Paint is updated on every call, so it always carries the shader from the most
        // recent draw.
        paint.setShader(shader);
        CanvasScope canvasScope = painterScope.canvasScope();
        long savedSize = canvasScope.getSize();
        canvasScope.getCanvas().save();
        try {
            CanvasTransform canvasTransform = (CanvasTransform) canvasScope.transform;
            canvasTransform.translate(((Number) transform.offsetX.getValue()).floatValue(), ((Number) transform.offsetY.getValue()).floatValue());
            // Each axis scales by the transform scale plus the extra scale minus one, around the
            // canvas center: scaleX 1.0 with scale 1.1 gives 1.1, and both at 1.0 leave the size
            // unchanged.
            canvasTransform.scale((((Number) transform.scaleX.getValue()).floatValue() + ((Number) scale.scale.getValue()).floatValue()) - 1.0f, (((Number) transform.scaleY.getValue()).floatValue() + ((Number) scale.scale.getValue()).floatValue()) - 1.0f, IntrinsicHelper.center(((CanvasScope) canvasTransform.scope).getSize()));
            CanvasScope innerScope = painterScope.canvasScope();
            long innerSize = innerScope.getSize();
            innerScope.getCanvas().save();
            try {
                ((CanvasTransform) innerScope.transform).clipPath(clipPath, 1);
                // The upper and lower 32 bits of the packed size, read as floats, give the rect's
                // right and bottom edges, so the rect spans the whole area and only the clip path
                // limits what shows.
                CanvasUtil.nativeCanvas(painterScope.canvasScope().getCanvas()).drawRect(0.0f, 0.0f, Float.intBitsToFloat((int) (painterScope.getSize() >> 32)), Float.intBitsToFloat((int) (painterScope.getSize() & 4294967295L)), paint);
            } finally {
                innerScope.getCanvas().restore();
                innerScope.setSize(innerSize);
            }
        } finally {
            // The outer state is restored last, after the inner restore, matching the order of the
            // two saves.
            HashUtil.restore(canvasScope, savedSize);
        }
        return Unit.INSTANCE;
    }
}
