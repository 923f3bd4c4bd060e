/*
 * Draw step for a scaled surface that places a ripple effect and then, on API 33 or newer, an
 * edge-lighting shader. The ripple position is the inset left by the scale plus a vertical offset;
 * the ripple runs through an AnimationJob only on API 33+ with spec, host, attached coordinates
 * and a non-empty size, and otherwise the area is filled with the scheme color. The edge pass is
 * checked separately and runs whenever API 33+ and shader settings are present.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RuntimeShader;
import android.os.Build;

public final class RippleDrawing implements DrawModifier {

    public final float scale;

    public final Float offsetY;

    public final float extraOffset;

    public final RippleSpec spec;

    public final RippleHost host;

    public final AnimationJob animationJob;

    public final Density density;

    public final LayoutDirection layoutDirection;

    public final ColorScheme colorScheme;

    public final ShaderSettings shaderSettings;

    public final StateHolder coordinatesState;

    public final Paint paint;

    public final float outlineOffset;

    public final float contentOffset;

    public final boolean highContrast;

    public RippleDrawing(float scale, Float offsetY, float extraOffset, RippleSpec rippleSpec, RippleHost rippleHost, AnimationJob animationJob, Density density, LayoutDirection layoutDirection, ColorScheme colorScheme, ShaderSettings shaderSettings, StateHolder stateHolder, Paint paint, float outlineOffset, float contentOffset, boolean highContrast) {
        this.scale = scale;
        this.offsetY = offsetY;
        this.extraOffset = extraOffset;
        this.spec = rippleSpec;
        this.host = rippleHost;
        this.animationJob = animationJob;
        this.density = density;
        this.layoutDirection = layoutDirection;
        this.colorScheme = colorScheme;
        this.shaderSettings = shaderSettings;
        this.coordinatesState = stateHolder;
        this.paint = paint;
        this.outlineOffset = outlineOffset;
        this.contentOffset = contentOffset;
        this.highContrast = highContrast;
    }

    @Override
    public final Object draw(Object obj) {
        DrawScope scope = (DrawScope) obj;
        scope.getClass();
        // The draw size is one long with the width's float bits in the high 32 bits and the
        // height's in the low 32 bits.
        float width = Float.intBitsToFloat((int) (scope.getSize() >> 32));
        float scale = this.scale;
        float inset = 1.0f - scale;
        // Half the space the scale leaves free: width 200 at scale 0.9 gives x = 200 * 0.1 / 2 =
        // 10, and height 100 gives y = 5.
        float x = width * inset / 2.0f;
        float y = Float.intBitsToFloat((int) (scope.getSize() & 4294967295L)) * inset / 2.0f;
        Float offsetY = this.offsetY;
        // Without offsetY the ripple sits at y plus the full height plus extraOffset: y 5, height
        // 100 and extraOffset 8 give top 113.
        float top = y + (offsetY != null ? offsetY.floatValue() : Float.intBitsToFloat((int) (scope.getSize() & 4294967295L)) + this.extraOffset);
        // Packs x and top into one offset value
        long ripplePosition = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(top) & 4294967295L;
        // Read on each draw, so coordinates that become null or detached switch this draw to the
        // fallback fill.
        LayoutCoordinates coordinatesHost = (LayoutCoordinates) this.coordinatesState.getValue();
        int sdk = Build.VERSION.SDK_INT;
        ColorScheme c = this.colorScheme;
        RippleSpec rippleSpec;
        RippleHost rippleHost;
        if (sdk >= 33 && (rippleSpec = this.spec) != null && (rippleHost = this.host) != null && coordinatesHost != null && coordinatesHost.isAttached()
                && (Float.intBitsToFloat((int) (scope.getSize() >> 32)) > 0.0f
                && Float.intBitsToFloat((int) (scope.getSize() & 4294967295L)) > 0.0f)) {
            AnimationJob animationJob = this.animationJob;
            animationJob.attach(rippleHost);
            int layerWidth = (int) Float.intBitsToFloat((int) (scope.getSize() >> 32));
            // Truncation gives 0 for a side between 0 and 1, such as 0.5, so each side is raised
            // to 1.
            int clampedWidth = layerWidth < 1 ? 1 : layerWidth;
            int layerHeight = (int) Float.intBitsToFloat((int) (scope.getSize() & 4294967295L));
            // Layer size in whole pixels, at least 1x1
            long layerSize = (long) clampedWidth << 32 | (layerHeight >= 1 ? layerHeight : 1) & 4294967295L;
            RippleTarget rippleTarget = new RippleTarget(rippleSpec, coordinatesHost, scale, ripplePosition, c);
            animationJob.start(this.density, this.layoutDirection, layerSize, rippleTarget);
            RangeUtil.drawInto(scope, animationJob);
        } else {
            DrawScope.drawRectDefault(scope, c.color, 0L, 0L, 0.0f, null, 0, 126);
        }
        // Checked again on its own, so the edge pass also draws over the fallback fill.
        if (sdk >= 33) {
            ShaderSettings shaderSettings = this.shaderSettings;
            if (shaderSettings != null) {
                Canvas canvas = CanvasConversions.toNative(scope.getDrawContext().getCanvas());
                float right = Float.intBitsToFloat((int) (scope.getSize() >> 32));
                float bottom = Float.intBitsToFloat((int) (scope.getSize() & 4294967295L));
                long size = scope.getSize();
                float pixelDensity = scope.getDensity();
                boolean highContrast = this.highContrast;
                // High contrast uses levels 0.03 to 0.3 and a 2 dp edge instead of 0.4 to 0.6 and
                // 4 dp.
                float startLevel = highContrast ? 0.03f : 0.4f;
                float endLevel = highContrast ? 0.3f : 0.6f;
                float edgeWidthDp = highContrast ? 2.0f : 4.0f;
                // Edge width is in pixels: 4 dp at density 2.75 gives 11.
                float edgeWidth = scope.getDensity() * edgeWidthDp;
                RuntimeShader shader = ShaderSettings.buildEdgeShader(shaderSettings, size, pixelDensity, this.outlineOffset, this.contentOffset, startLevel, endLevel, edgeWidth, 0.0f, 1536);
                Paint paint = this.paint;
                // The same Paint is reused on every draw, with its shader replaced each time
                // before the full-size rect is drawn.
                paint.setShader(shader);
                canvas.drawRect(0.0f, 0.0f, right, bottom, paint);
            }
        }
        return Unit.INSTANCE;
    }
}
