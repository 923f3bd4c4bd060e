/*
 * Lays out placeholder text in a paragraph style to get its size. packedSize measures one line and
 * packs its width and height into a single long.
 */
package unnamed;

public abstract class TextMeasurer {
    public static final String marker = NumberParser.repeat(10, "H");

    public static final long packedSize(final ParagraphStyle paragraphStyle, final Density density, final FontResolver fontResolver, final FontLoader fontLoader) {
        final TextLayoutResult measure = measure(paragraphStyle, density, fontResolver, fontLoader, 1, false);
        // The width bits go in the upper 32 bits; the 0xFFFFFFFFL mask stops a height bit pattern
        // with its sign bit set from filling that upper half.
        return (long) StateFactory.floatBits(measure.layout.getWidth()) << 32 | (0xFFFFFFFFL & StateFactory.floatBits(measure.height));
    }

    // Lays out n lines of text and returns the layout result.
    public static final TextLayoutResult measure(final ParagraphStyle paragraphStyle, final Density density, final FontResolver fontResolver, final FontLoader fontLoader, final int n, final boolean b) {
        // The text joins the elements of Coercion.range(0, n), mapped through IntParams(15), with
        // newlines, so n sets the number of lines.
        final String text = ListOpsKt.joinToString(Coercion.range(0, n), "\n", null, null, new IntParams(15), 30);
        final TextLayout layout = new TextLayout(text, paragraphStyle, LayoutDirection.DEFAULT, LayoutDirection.DEFAULT, fontResolver, fontLoader, density, b);
        final long pack = ConstraintPacker.pack(0, 0, 0, 0, 15);
        final TextLayoutResult textLayoutResult = new TextLayoutResult(layout, n, 1, pack);
        return textLayoutResult;
    }
}
