/*
 * Text span that turns a pixel letter spacing into the em-based value that Paint.setLetterSpacing
 * expects, applying it identically for drawing and for measuring.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class LetterSpacingSpan2 extends MetricAffectingSpan {

    // Spacing in pixels; the paint expects it in ems.
    public final float letterSpacing;

    public LetterSpacingSpan2(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // One em is taken as text size times horizontal scale; for example 2 px of spacing at size
        // 20 and scale 1 gives 0.1 em. A zero em width returns early so no division by zero
        // happens and the paint keeps its spacing.
        float emWidth = ds.getTextSize() * ds.getTextScaleX();
        if (emWidth == 0.0f) {
            return;
        }
        ds.setLetterSpacing(letterSpacing / emWidth);
    }

    @Override
    public final void updateMeasureState(TextPaint ds) {
        float emWidth = ds.getTextSize() * ds.getTextScaleX();
        if (emWidth == 0.0f) {
            return;
        }
        ds.setLetterSpacing(letterSpacing / emWidth);
    }
}
