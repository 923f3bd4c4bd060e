/*
 * An immutable pair of packed text units, one for the first line's indent and one for the other
 * lines, compared and hashed by those raw longs.
 */
package unnamed;

public final class TextIndent {
    public static final TextIndent None = new TextIndent(
        Lazies.packUnit(0),
        Lazies.packUnit(0)
    );
    public final long firstLine;
    public final long restLine;

    public TextIndent(final long firstLine, final long restLine) {
        this.firstLine = firstLine;
        this.restLine = restLine;
    }

    @Override
    public boolean equals(final Object other) {
        return this == other
            || (
                other instanceof final TextIndent indent
                && TextUnit.sameValue(firstLine, indent.firstLine)
                && TextUnit.sameValue(restLine, indent.restLine)
            );
    }

    @Override
    public int hashCode() {
        // The hash is 31 times firstLine's hash plus restLine's hash, which stays consistent with
        // equals because both use the raw longs.
        return Long.hashCode(restLine)
            + Long.hashCode(firstLine) * 31;
    }

    @Override
    public String toString() {
        // Each field is shown with TextUnit.format; for example, a unit with scale index 1 and
        // value 12 prints as 12.0.sp.
        return "TextIndent(firstLine=" + TextUnit.format(firstLine)
            + ", restLine=" + TextUnit.format(restLine) + ")";
    }
}
