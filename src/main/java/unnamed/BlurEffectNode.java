/*
 * Renders a frosted-glass blur of drawn content through a chain of offscreen stages and a pair of
 * runtime shaders. Each frame, draw asks prepareBlurPasses to render the content into the first
 * stage at a grid-aligned size. Later stages downsample it and then apply repeated five-tap blurs.
 * The last stage is scaled back up over the layer. Shader uniforms and the stage chain are rebuilt
 * only when cached sizes, the density size or the layout direction change. When no result is
 * possible, a solid fallback color and an optional dim are drawn instead.
 */
package unnamed;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

import java.util.ArrayList;

public final class BlurEffectNode {
    /**
     * Built by HashUtil.create from passes; it supplies the blockSize, passes and offset that
     * decide the grid sizes and blur strength below.
     */
    public final BlurConfig blurConfig;
    public final RuntimeShader blurShader;
    /**
     * Draws the source content; called back through drawScaledContent.
     */
    public final Drawer content;
    public final RuntimeShader downsampleShader;
    public final long fallbackColor;
    /**
     * Cached packed sizes; prepareBlurPasses compares against them to skip rebuilding shader
     * effects and the stage chain.
     */
    public long lastBlurSize;
    public long lastInputSize;
    public LayoutDirection lastLayoutDirection;
    public long lastOutputSize;
    /**
     * Null until the first chain rebuild, which forces that rebuild on the first prepared frame.
     */
    public Size lastSize;
    public final int passes;
    /**
     * Ordered stages: index 0 receives the content, and each later stage renders its predecessor.
     */
    public final ArrayList stages;

    public BlurEffectNode(Drawer drawer, long fallbackColor, int passes, ArrayList stages) {
        drawer.getClass();
        this.content = drawer;
        this.fallbackColor = fallbackColor;
        this.passes = passes;
        this.stages = stages;
        this.blurConfig = HashUtil.create(passes);
        // Averages four sub-pixel taps at plus or minus 0.25, mapped into the larger input by
        // inputScale and clamped to its edges. Pixels beyond outputSize become transparent. It is
        // created only when there is at least one pass.
        this.downsampleShader = passes > 0
                ? new RuntimeShader("\n    uniform shader child;\n    uniform float2 inputSize;\n    uniform float2 inputScale;\n    uniform float2 outputSize;\n\n    half4 sampleChild(float2 xy) {\n        return child.eval(clamp(xy * inputScale, float2(0.5), inputSize - 0.5));\n    }\n\n    half4 main(float2 xy) {\n        // RenderEffect \u7684\u8f93\u51fa\u4ecd\u5360\u8f93\u5165\u5c42\u5c3a\u5bf8\uff0c\u540e\u7eed\u53ea\u8bfb\u53d6\u539f\u5382\u76ee\u6807\u7f51\u683c\u3002\n        if (any(greaterThanEqual(xy, outputSize))) return half4(0.0);\n        half4 c = sampleChild(xy + float2(+0.25, +0.25));\n        c += sampleChild(xy + float2(+0.25, -0.25));\n        c += sampleChild(xy + float2(-0.25, -0.25));\n        c += sampleChild(xy + float2(-0.25, +0.25));\n        return half4(c.rgb * 0.25, 1.0);\n    }\n")
                : null;
        // Averages the center and four diagonal taps at in_blurOffset, each weighted 0.2 and
        // clamped to the input edges. The result is opaque.
        this.blurShader = new RuntimeShader("\n    uniform shader child;\n    uniform float2 inputSize;\n    uniform float in_blurOffset;\n\n    half4 sampleChild(float2 xy) {\n        return child.eval(clamp(xy, float2(0.5), inputSize - 0.5));\n    }\n\n    half4 main(float2 xy) {\n        half4 c = sampleChild(xy);\n        c += sampleChild(xy + float2(+in_blurOffset, +in_blurOffset));\n        c += sampleChild(xy + float2(+in_blurOffset, -in_blurOffset));\n        c += sampleChild(xy + float2(-in_blurOffset, -in_blurOffset));\n        c += sampleChild(xy + float2(-in_blurOffset, +in_blurOffset));\n        return half4(c.rgb * 0.2, 1.0);\n    }\n");
        this.lastBlurSize = 0L;
        this.lastInputSize = 0L;
        this.lastOutputSize = 0L;
        // Resets each stage to pass index 1, enabled, with no shader effect, before any frame
        // configures them.
        for (Object obj : stages) {
            AnimationJob animationJob = (AnimationJob) obj;
            animationJob.setPassIndex(1);
            animationJob.setEnabled(true);
            animationJob.setShaderFactory(null);
        }
    }

    public final void draw(DrawScope drawScope, LayoutCoordinates layoutCoordinates, float scale, long offset, float dimAlpha) {
        drawScope.getClass();
        long size = drawScope.getSize();
        // Sizes are packed with the width float in the high 32 bits and the height in the low 32.
        // A detached node or an empty axis draws nothing at all.
        if (layoutCoordinates.isAttached() && !(Float.intBitsToFloat((int) (size >> 32)) <= 0.0f) && !(Float.intBitsToFloat((int) (size & 4294967295L)) <= 0.0f)) {
            BlurResult blurResult = prepareBlurPasses(drawScope, drawScope.getLayoutDirection(), size, layoutCoordinates, scale, offset, dimAlpha);
            if (blurResult != null) {
                DrawContext drawContext = drawScope.getDrawContext();
                long previousSize = drawContext.getSize();
                // The return inside try still runs the finally restore. A successful blur
                // therefore skips the fallback rectangles.
                drawContext.getCanvas().save();
                try {
                    CanvasAdapter canvasAdapter = (CanvasAdapter) drawContext.canvas;
                    // Stretches the small blurred texture to cover the layer, for example 100 / 7
                    // ≈ 14.29 for a 100-wide layer and a 7-wide blur grid.
                    canvasAdapter.scale(blurResult.scaleX, blurResult.scaleY, 0L);
                    RangeUtil.draw(drawScope, blurResult.job);
                    return;
                } finally {
                    DefaultImpls.restore(drawContext, previousSize);
                }
            }
            // Reached only when prepareBlurPasses returns null: fills with fallbackColor, then
            // adds a dim overlay scaled by dimAlpha.
            DrawScope.drawRectDefault(drawScope, this.fallbackColor, 0L, 0L, 0.0f, null, 0, 126);
            if (dimAlpha > 0.0f) {
                DrawScope.drawRectDefault(drawScope, -72057594037927936L, 0L, 0L, dimAlpha, null, 0, 118);
            }
        }
    }

    public final void drawScaledContent(DrawScope drawScope, LayoutCoordinates layoutCoordinates, float scale, long offset) {
        DrawContext drawContext = drawScope.getDrawContext();
        long previousSize = drawContext.getSize();
        drawContext.getCanvas().save();
        try {
            CanvasAdapter canvasAdapter = (CanvasAdapter) drawContext.canvas;
            // Undoes the caller's scale and then shifts by the negated packed offset (x high, y
            // low), so content lands at its original position inside the stage.
            canvasAdapter.scale(1.0f / scale, 1.0f / scale, 0L);
            canvasAdapter.translate(-Float.intBitsToFloat((int) (offset >> 32)), -Float.intBitsToFloat((int) (4294967295L & offset)));
            this.content.drawContent(drawScope, layoutCoordinates);
        } finally {
            DefaultImpls.restore(drawContext, previousSize);
        }
    }

    public final BlurResult prepareBlurPasses(Density density, LayoutDirection layoutDirection, long layerSize, LayoutCoordinates layoutCoordinates, float scale, long offset, float dimAlpha) {
        density.getClass();
        layoutDirection.getClass();
        if (this.passes <= 0 || this.stages.isEmpty() || !layoutCoordinates.isAttached() || Float.intBitsToFloat((int) (layerSize >> 32)) <= 0.0f || Float.intBitsToFloat((int) (layerSize & 4294967295L)) <= 0.0f) {
            return null;
        }
        // Maps the layer's origin and its two edge endpoints to root coordinates. Measuring the
        // distances gives the on-screen extent even under rotation or scaling.
        long origin = layoutCoordinates.localToRoot(0L);
        long topRight = layoutCoordinates.localToRoot((Float.floatToRawIntBits(0.0f) & 4294967295L) | (((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (layerSize >> 32)))) << 32));
        long bottomLeft = layoutCoordinates.localToRoot((Float.floatToRawIntBits(Float.intBitsToFloat((int) (layerSize & 4294967295L))) & 4294967295L) | (((long) Float.floatToRawIntBits(0.0f)) << 32));
        long widthDelta = Offset.minus(topRight, origin);
        long heightDelta = Offset.minus(bottomLeft, origin);
        float distance = Offset.getDistance(widthDelta);
        float width = distance * scale;
        float height = Offset.getDistance(heightDelta) * scale;
        // The abs check also rejects NaN and infinity, because any comparison with NaN is false.
        if (!(Math.abs(width) <= Float.MAX_VALUE) || !(Math.abs(height) <= Float.MAX_VALUE) || width <= 0.0f || height <= 0.0f) {
            return null;
        }
        // Splits the extent into 16-pixel cells, with at least one per axis. For example, width
        // 100 gives ceil(6.25) = 7 columns.
        int columns = (int) ((float) Math.ceil(width / 16.0f));
        if (columns < 1) {
            columns = 1;
        }
        int rows = (int) ((float) Math.ceil(height / 16.0f));
        if (rows < 1) {
            rows = 1;
        }
        BlurConfig blurConfig = this.blurConfig;
        int outputBlockSize = blurConfig.blockSize;
        int blurPasses = blurConfig.passes;
        int blockSize = blurConfig.blockSize;
        // Sizes are packed as (width << 32) | height.
        long outputSize = outputBlockSize == 8 ? (((long) (columns * 8)) << 32) | ((rows * 8) & 4294967295L) : (((long) ((int) ((float) Math.ceil(width)))) << 32) | (((int) ((float) Math.ceil(height))) & 4294967295L);
        int cellsPerBlock = 16 / blockSize;
        // cellsPerBlock is 16 / blockSize. A blockSize of 16 gives 1, so the blur grid is 7 wide;
        // a blockSize of 8 gives 2, so it is 14.
        long blurSize = (((long) (columns * cellsPerBlock)) << 32) | ((rows * cellsPerBlock) & 4294967295L);
        // The blur effects depend only on blurSize and the pass count. They are regenerated only
        // when sameSize reports the grid changed.
        if (!ValueHolder.sameSize(this.lastBlurSize, blurSize) && blurPasses != 0) {
            RuntimeShader runtimeShader = this.blurShader;
            runtimeShader.setFloatUniform("inputSize", (int) (blurSize >> 32), (int) (blurSize & 4294967295L));
            if (1 <= blurPasses) {
                int pass = 1;
                while (true) {
                    // The offset grows with each pass (offset, 2·offset, and so on), widening the
                    // blur on every successive stage.
                    runtimeShader.setFloatUniform("in_blurOffset", blurConfig.offset * pass);
                    ((AnimationJob) this.stages.get((pass + (blockSize == 16 ? 2 : 1)) - 1)).setShaderFactory(new ShaderFactory(RenderEffect.createRuntimeShaderEffect(runtimeShader, "child")));
                    if (pass == blurPasses) {
                        break;
                    }
                    pass++;
                }
            }
            this.lastBlurSize = blurSize;
        }
        Size size = new Size(density.getSizeWidth(), density.getSizeHeight());
        ((AnimationJob) this.stages.get(0)).render(size, layoutDirection, outputSize, new ScaledDrawing(this, dimAlpha, outputSize, layerSize, layoutCoordinates, scale, offset));
        long gridSize = (rows & 4294967295L) | (((long) columns) << 32);
        Size previous = this.lastSize;
        // Rebuilds the chain when the cell grid, output size, density size or layout direction
        // differs from the cached values.
        if (!ValueHolder.sameSize(this.lastInputSize, gridSize) || !ValueHolder.sameSize(this.lastOutputSize, outputSize) || previous == null || previous.width != size.width || previous.height != size.height || this.lastLayoutDirection != layoutDirection) {
            long previousSize = outputSize;
            int lastIndex = this.stages.size() - 1;
            if (1 <= lastIndex) {
                int index = 1;
                while (true) {
                    AnimationJob source = (AnimationJob) this.stages.get(index - 1);
                    // Stages up to D, where D is 2 for blockSize 16 and 1 otherwise, have their
                    // source downsampled. An intermediate 4-pixel-per-cell size is used only when
                    // D is 2. For example, 100 → 28 → 7.
                    boolean downsample = index <= (blockSize == 16 ? 2 : 1);
                    long targetSize = index < (blockSize == 16 ? 2 : 1) ? ((rows * 4) & 4294967295L) | (((long) (columns * 4)) << 32) : blurSize;
                    if (downsample) {
                        RuntimeShader shader = this.downsampleShader;
                        if (shader != null) {
                            float inputWidth = (int) (previousSize >> 32);
                            float inputHeight = (int) (previousSize & 4294967295L);
                            shader.setFloatUniform("inputSize", inputWidth, inputHeight);
                            float outputWidth = (int) (targetSize >> 32);
                            float outputHeight = (int) (targetSize & 4294967295L);
                            // The ratio maps output pixels back into the input, for example 100 /
                            // 28 ≈ 3.57 for the first downsample.
                            shader.setFloatUniform("inputScale", inputWidth / outputWidth, inputHeight / outputHeight);
                            shader.setFloatUniform("outputSize", outputWidth, outputHeight);
                            // The effect is attached to the source stage, the one being read,
                            // rather than to the stage being rendered.
                            source.setShaderFactory(new ShaderFactory(RenderEffect.createRuntimeShaderEffect(shader, "child")));
                        }
                    }
                    ((AnimationJob) this.stages.get(index)).render(size, layoutDirection, targetSize, new PassCallback(source, 1));
                    // Each target size becomes the next stage's input size for the downsample
                    // uniforms.
                    previousSize = targetSize;
                    if (index == lastIndex) {
                        break;
                    }
                    index++;
                }
            }
            this.lastInputSize = gridSize;
            this.lastOutputSize = outputSize;
            this.lastSize = size;
            this.lastLayoutDirection = layoutDirection;
        }
        // The scale factors are the layer size divided by the blur grid size, consumed by draw to
        // enlarge the last stage.
        return new BlurResult((AnimationJob) CollectionUtil.last(this.stages), Float.intBitsToFloat((int) (layerSize >> 32)) / ((int) (blurSize >> 32)),
                Float.intBitsToFloat((int) (layerSize & 4294967295L)) / ((int) (blurSize & 4294967295L)));
    }
}
