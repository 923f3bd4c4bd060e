/*
 * Implements one Effect that does two unrelated jobs chosen by kind, which each constructor fixes:
 * kind 0 reacts to a pointer offset, kind 1 paints a rounded bar, an inner span and a circle onto
 * a canvas. apply casts the shared Object fields back to the types its constructor took, so each
 * field's meaning depends on kind. When drawing, geometry and animation values come from a
 * FlingController, reusable paths, rects, paint and a cached bitmap from RadioPaths, and colors
 * from a ColorScheme; an optional nested effect then draws clipped to the outer path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class RadioButtonRenderer implements Effect {
    public final int kind;

    public final Object state;
    public final Object source;
    public final Object target;
    public final boolean reversed;
    public final boolean selected;
    public final StateHolder3 next;

    public RadioButtonRenderer(
            AnimatedValue state,
            HoverTarget source,
            boolean reversed,
            HoverTarget target,
            boolean selected,
            ThunkAction next
    ) {
        // kind selects the branch in apply; the same fields hold hover targets here and drawing
        // inputs in the other constructor.
        this.kind = 0;

        this.state = state;
        this.source = source;
        this.reversed = reversed;
        this.target = target;
        this.selected = selected;
        this.next = next;
    }

    public RadioButtonRenderer(
            RadioPaths state,
            FlingController source,
            ColorScheme target,
            boolean reversed,
            boolean selected,
            int count,
            Effect next
    ) {
        this.kind = 1;

        this.state = state;
        this.source = source;
        this.target = target;
        this.reversed = reversed;
        this.selected = selected;
        this.next = next;
    }

    @Override
    public final Object apply(Object obj) {
        int kind = this.kind;
        Object state = this.state;
        Object source = this.source;
        UnitValue unit = UnitValue.INSTANCE;
        Object target = this.target;
        boolean reversed = this.reversed;
        StateHolder3 next = this.next;
        boolean selected = this.selected;

        switch (kind) {
            case 0: {
                AnimatedValue state2 = (AnimatedValue) state;
                HoverTarget source2 = (HoverTarget) source;
                HoverTarget target2 = (HoverTarget) target;
                ThunkAction next2 = (ThunkAction) next;
                OffsetValue offset = (OffsetValue) obj;
                // The offset is only tested once coordinates exist and report attached; otherwise
                // the hit test is skipped and the selected check decides.
                RenderOwner owner = state2.coordinates;

                RenderOwner coordinates = null;

                if (owner != null) {
                    boolean attached = owner.isAttached();
                    if (attached) {
                        coordinates = owner;
                    }
                }

                if (coordinates != null) {
                    boolean contains = source2.hitTest(coordinates, offset.packedValue);
                    // Inside source, or inside target when reversed is set, nothing runs and unit
                    // is returned.
                    if (contains || (reversed && target2.hitTest(coordinates, offset.packedValue))) {
                        return unit;
                    }
                }

                // Outside both targets, or with no attached coordinates, selected decides whether
                // both targets' callbacks and then next run, in that order.
                if (selected) {
                    source2.callback.run();
                    target2.callback.run();
                    next2.run();
                    return unit;
                }

                return unit;
            }
            default: {
                RadioPaths radioPaths = (RadioPaths) state;
                FlingController flingController = (FlingController) source;
                ColorScheme fillColor = (ColorScheme) target;
                Effect swapBlock = (Effect) next;
                PainterScope painterScope = (PainterScope) obj;
                painterScope.getClass();
                Canvas canvas = CanvasConverter.toCanvas(painterScope.getDrawContext().getCanvas());
                // height is stored in the low 32 bits of the packed size
                float height = Float.intBitsToFloat((int) (painterScope.getSize() & 0xFFFFFFFFL));
                LinearGradient trackGradient = radioPaths.trackGradient;
                Path thumbPath = radioPaths.thumbPath;
                RectF thumbRect = radioPaths.thumbRect;
                Path trackPath = radioPaths.trackPath;
                Matrix matrix = radioPaths.matrix;
                RectF trackRect = radioPaths.trackRect;
                Paint paint = radioPaths.paint;
                canvas.getClass();
                flingController.getClass();
                int i = (int) height;
                // i is an int, so i / 2 is integer division: a height of 41.7 becomes 41 and then
                // 20, giving a whole-number centerY.
                float centerY = i / 2;
                float scale = radioPaths.scale;
                float trackStart = 14f * scale;
                float maxValue = flingController.maxOffset;
                float progress;
                // With positive travel, progress is the animated offset over maxOffset clamped to
                // [0, 1]; with zero or negative travel the controller's own fraction is used,
                // which also avoids dividing by zero.
                if (maxValue > 0f) {
                    float value = flingController.offsetAnim.animator.getValue();
                    float maxOffset = flingController.maxOffset;
                    progress = ClampKt.clamp(value / maxOffset, 0f, 1f);
                } else {
                    progress = flingController.getCurrentFraction();
                }

                // Example: scale 2, maxOffset 40, offset 10 gives progress 0.25 and trackStart 28,
                // so thumbX is 38 when unselected and 58 when selected, since selected measures
                // from the far end.
                float thumbX = trackStart + maxValue * (selected ? 1f - progress : progress);
                float trackInset = 10f * scale;
                float pressSize = 8f * flingController.getPressProgress() + 20f;
                pressSize *= scale;
                float rounded;
                // Size goes from 20 to 28 as press progress goes from 0 to 1, times scale; only
                // in-between values pass through Rounding.roundUp, so resting sizes are used as
                // computed.
                if (flingController.getPressProgress() > 0f && flingController.getPressProgress() < 1f) {
                    rounded = Rounding.roundUp(pressSize);
                } else {
                    rounded = pressSize;
                }

                float halfSize = rounded / 2f;
                float trackEnd = trackStart + maxValue;
                // This rect covers the whole travel from trackStart to trackEnd, padded by half
                // the press size on every side, and is filled with the selected color.
                thumbRect.set(trackStart - halfSize, centerY - halfSize, trackEnd + halfSize, centerY + halfSize);
                radioPaths.buildPath(thumbPath, radioPaths.direction, thumbRect);
                paint.setColor(ColorConverter.toArgb(fillColor.selected));
                canvas.drawPath(thumbPath, paint);
                // The inner span runs from the fixed end (trackEnd when selected, trackStart
                // otherwise) to thumbX, padded by 10 * scale, and is built with the opposite
                // direction from the outer path.
                float trackFrom = selected ? trackEnd : trackStart;
                trackRect.set(
                        Math.min(trackFrom, thumbX) - trackInset,
                        centerY - trackInset,
                        Math.max(trackFrom, thumbX) + trackInset,
                        centerY + trackInset
                );
                radioPaths.buildPath(trackPath, radioPaths.reverseDirection, trackRect);
                paint.setColor(ColorConverter.toArgb(fillColor.unselected));
                canvas.drawPath(trackPath, paint);
                float thumbRadius = flingController.scaleAnim.animator.getValue() * scale;
                RectF glowOuterRect = radioPaths.glowOuterRect;
                LinearGradient thumbGradient = radioPaths.thumbGradient;
                RectF glowRect = radioPaths.glowRect;
                float alpha = flingController.tiltAnim.animator.getValue();
                // The tilt value is scaled by 2.55 and clamped, mapping 0..100 onto 0..255: 40
                // gives 102, 100 gives 255, anything above is capped.
                float finalAlpha = alpha * 2.55f;
                int clampedAlpha = ClampKt.clamp((int) finalAlpha, 0, 255);
                if (reversed && clampedAlpha > 0) {
                    glowRect.set(thumbX - thumbRadius, centerY - thumbRadius, thumbX + thumbRadius, centerY + thumbRadius);
                    // The glow is drawn inside a layer with that alpha so the gradient fill and
                    // shadow bitmap fade together; restoreToCount below must pair with this save.
                    int saveCount = canvas.saveLayerAlpha(glowRect.left, glowRect.top, glowRect.right, glowRect.bottom, clampedAlpha);
                    float diameter = 2f * thumbRadius;
                    matrix.setScale(1f, diameter);
                    matrix.postTranslate(glowRect.left, glowRect.top);
                    thumbGradient.setLocalMatrix(matrix);
                    paint.setColor(-1);
                    paint.setShader(thumbGradient);
                    canvas.drawRoundRect(glowRect, thumbRadius, thumbRadius, paint);
                    paint.setShader(null);
                    Bitmap shadowBitmap = radioPaths.shadowBitmap;
                    if (shadowBitmap == null) {
                        // The shadow bitmap is drawn once and cached, with a 12px margin on each side
                        float bitmapExtent = 24f + diameter;
                        int bitmapSize = (int) (float) Math.ceil(bitmapExtent);
                        shadowBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                        shadowBitmap.getClass();
                        Canvas bitmapCanvas = new Canvas(shadowBitmap);
                        RectF roundedRect = new RectF(12f, 12f, diameter + 12f, diameter + 12f);
                        Paint shadowPaint = new Paint(1);
                        shadowPaint.setColor(2013265919);
                        bitmapCanvas.drawRoundRect(roundedRect, thumbRadius, thumbRadius, shadowPaint);
                        Path ovalPath = new Path();
                        ovalPath.addOval(roundedRect, Path.Direction.CCW);
                        // Clipping to the oval before drawing the stroked, shadowed oval keeps
                        // only the part of that stroke and shadow inside the circle.
                        bitmapCanvas.clipPath(ovalPath);
                        shadowPaint.setStyle(Paint.Style.STROKE);
                        shadowPaint.setStrokeWidth(10f);
                        shadowPaint.setColor(0);
                        shadowPaint.setShadowLayer(5.0f, 0f, 0.4f, -1);
                        bitmapCanvas.drawOval(roundedRect, shadowPaint);
                        radioPaths.shadowBitmap = shadowBitmap;
                    }

                    glowOuterRect.set(
                            glowRect.left - 12f,
                            glowRect.top - 12f,
                            glowRect.right + 12f,
                            glowRect.bottom + 12f
                    );
                    // The bitmap is sized from the diameter at first use; later frames draw that
                    // same bitmap scaled into glowOuterRect, whatever the radius is then.
                    canvas.drawBitmap(shadowBitmap, null, glowOuterRect, radioPaths.bitmapPaint);
                    canvas.restoreToCount(saveCount);
                    paint.setColor(-1);
                    float overshoot = flingController.overshootAnim.animator.getValue();
                    finalAlpha = overshoot * 2.55f;
                    // The solid circle's opacity comes from the overshoot animation with the same
                    // percent-to-255 mapping, and alpha is reset to 255 afterwards because the
                    // paint is shared.
                    paint.setAlpha(ClampKt.clamp((int) finalAlpha, 0, 255));
                    canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
                    paint.setAlpha(255);
                } else {
                    paint.setColor(ColorConverter.toArgb(fillColor.center));
                    // Without the glow, a shadow tinted with disabledCenter is added only when
                    // reversed, and it is cleared after the circle so later fills stay without a
                    // shadow.
                    if (reversed) {
                        paint.setShadowLayer(4f * scale, 0f, scale * 2f, ColorConverter.toArgb(fillColor.disabledCenter));
                    }

                    canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
                    paint.clearShadowLayer();
                }

                // Track gradient opacity eases in as 1 - exp(-ln(85) * size / 360): size 0 gives 0
                // and skips the draw, 180 gives about 227, 360 gives about 252; negative sizes
                // count as 0.
                double decay = -Math.log(85.0) / 360.0;
                float size = flingController.sizeAnim.animator.getValue();
                float clampedSize = size;
                if (size < 0f) {
                    clampedSize = 0f;
                }

                int trackAlpha = Rounding.toInt((1.0 - Math.exp(decay * clampedSize)) * 255.0);
                if (trackAlpha > 0) {
                    float trackWidth = trackRect.width();
                    // When selected, a negative x scale anchored at the right edge flips the
                    // gradient so it starts from the span's fixed end.
                    float scaleX = selected ? -trackWidth : trackWidth;
                    float translateX = selected ? trackRect.right : trackRect.left;
                    matrix.setScale(scaleX, 1f);
                    matrix.postTranslate(translateX, 0f);
                    trackGradient.setLocalMatrix(matrix);
                    paint.setShader(trackGradient);
                    paint.setAlpha(ClampKt.clamp(trackAlpha, 0, 255));
                    canvas.drawPath(trackPath, paint);
                    paint.setShader(null);
                    paint.setAlpha(255);
                }

                // The nested effect draws with the canvas clipped to the outer path, and the
                // save/restore pair keeps that clip from reaching anything drawn afterwards.
                if (swapBlock != null) {
                    int count = canvas.save();
                    canvas.clipPath(thumbPath);
                    swapBlock.apply(painterScope);
                    canvas.restoreToCount(count);
                }

                return unit;
            }
        }
    }
}
