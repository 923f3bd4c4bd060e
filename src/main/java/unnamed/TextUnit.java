/*
 * Packs a text size into a long: bits 32–39 index unitScales (0 unspecified, 1 sp, 2 em), and the
 * low 32 bits hold the float value.
 */
package unnamed;

public final class TextUnit {
    public static final UnitScale[] unitScales = {
        new UnitScale(0x0000000000000000L),
        new UnitScale(0x0000000100000000L),
        new UnitScale(0x0000000200000000L)
    };
    public final long packedValue;

    public TextUnit(final long packedValue) {
        this.packedValue = packedValue;
    }

    public static final boolean sameValue(final long a, final long b) {
        return a == b;
    }

    public static final long scaleOf(final long packed) {
        // An index above 2 in bits 32–39 throws ArrayIndexOutOfBoundsException here.
        return TextUnit.unitScales[(int) ((packed & 0x000000FF00000000L) >>> 32)].value;
    }

    public static final float floatValue(final long packed) {
        return Float.intBitsToFloat((int) (packed & 0x00000000FFFFFFFFL));
    }

    public static String format(final long packed) {
        final long scale = scaleOf(packed);

        if (UnitScale.sameValue(scale, 0x0000000000000000L)) {
            return "Unspecified";
        }

        if (UnitScale.sameValue(scale, 0x0000000100000000L)) {
            // For 0x0000000141400000 the scale index is 1 and the low bits are 12.0f, which gives
            // 12.0.sp.
            return floatValue(packed) + ".sp";
        }

        if (UnitScale.sameValue(scale, 0x0000000200000000L)) {
            return floatValue(packed) + ".em";
        }

        return "Invalid";
    }

    @Override
    public boolean equals(final Object other) {
        // Equality and hash use the raw long, so two units with the same value but different
        // scales are not equal.
        return other instanceof final TextUnit tu
            && packedValue == tu.packedValue;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(packedValue);
    }

    @Override
    public String toString() {
        return format(packedValue);
    }
}
