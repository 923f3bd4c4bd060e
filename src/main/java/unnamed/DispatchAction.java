/*
 * Packs three unrelated effects into one class, and invoke picks one by kind. Kind 0 draws a
 * stroked shape shifted by count pixels, kind 1 hands off to a page-content helper, and any other
 * kind writes slider range semantics into a property sink. payload and the argument of invoke are
 * cast to the types each branch expects, so a mismatched kind and payload fails with a
 * ClassCastException.
 */
package unnamed;

import com.calrira.wiz.PagesKt;

import org.jetbrains.annotations.NotNull;

public final class DispatchAction implements Effect {
    public final int kind;
    public final int count;
    public final Object payload;
    public final float amount;

    /**
     * Note the parameter order: count, payload, amount, then kind last.
     */
    public DispatchAction(int count, Object payload, float amount, int kind) {
        this.kind = kind;
        this.count = count;
        this.payload = payload;
        this.amount = amount;
    }

    /**
     * Sets kind 2, which reaches the default branch of invoke.
     */
    public DispatchAction(float amount, @NotNull ValueRange payload, int count) {
        this.kind = 2;
        this.amount = amount;
        this.payload = payload;
        this.count = count;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                KeyframeAnimation application = (KeyframeAnimation) this.payload;
                PainterScope drawIntoCanvas = (PainterScope) obj;
                float offset = this.count;
                CanvasAdapter canvas = (CanvasAdapter) drawIntoCanvas.getDrawContext().canvas;
                // The finally block undoes this translation, so the canvas is restored even if
                // drawing throws.
                canvas.translate(offset, offset);
                try {
                    // The stroke width is twice amount.
                    StrokeStyle stroke = new StrokeStyle(this.amount * 2.0f, 0.0f, 0, 0, 30);
                    StateFactory.drawShape(drawIntoCanvas, application, -72057594037927936L, 0.0f, stroke, 52);
                    return UnitValue.INSTANCE;
                } finally {
                    CanvasAdapter canvas2 = (CanvasAdapter) drawIntoCanvas.getDrawContext().canvas;
                    float f = -offset;
                    canvas2.translate(f, f);
                }
            case 1:
                PageItem placeable = (PageItem) this.payload;
                SplitText splitText = (SplitText) obj;
                return PagesKt.compactSwitchContent(this.count, placeable, this.amount, splitText);
            default:
                ValueRange state = (ValueRange) this.payload;
                PropertySink receiver = (PropertySink) obj;
                // amount is clamped into the range before it becomes the slider's current value,
                // and count is passed along with it.
                SliderValue sliderValue = new SliderValue(((Number) ClampKt.coerceIn(this.amount, state)).floatValue(), state, this.count);
                PropertyRef[] descriptors = SemanticsProps.properties;
                PropertyKey property = SemanticsKeys.rangeInfo;
                PropertyRef descriptor = SemanticsProps.properties[3];
                receiver.set(property, sliderValue);
                return UnitValue.INSTANCE;
        }
    }
}
