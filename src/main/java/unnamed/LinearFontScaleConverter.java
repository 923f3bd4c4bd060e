/*
 * Value type that converts between two units with one font scale factor: a divides by it and b
 * multiplies by it, so for a non-zero scale b(a(x)) gives back x up to float rounding. Equality,
 * hashing and the string form depend only on fontScale.
 */
package unnamed;

public final class LinearFontScaleConverter implements ke0 {

    public final float fontScale;

    public LinearFontScaleConverter(float fontScale) {
        this.fontScale = fontScale;
    }

    @Override
    public final float a(float f) {
        return f / fontScale;
    }

    @Override
    public final float b(float f) {
        return f * fontScale;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinearFontScaleConverter)) {
            return false;
        }
        LinearFontScaleConverter that = (LinearFontScaleConverter) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with Float.hashCode.
        return Float.compare(this.fontScale, that.fontScale) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(fontScale);
    }

    @Override
    public final String toString() {
        return "LinearFontScaleConverter(fontScale=" + fontScale + ")";
    }
}
