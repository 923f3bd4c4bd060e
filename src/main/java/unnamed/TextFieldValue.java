/*
 * Holds an immutable text-field value: annotated text, a packed selection range and an optional
 * composition range. Both ranges are coerced against the text's length at construction, so they
 * stay tied to this instance's own text. copy builds a new value from an existing one under a bit
 * mask, and equality compares selection, composition and text.
 */
package unnamed;

public final class TextFieldValue {
    public final AnnotatedText text;
    public final long selection;
    public final TextSelection composition;

    /**
     * Mask bit 1 replaces str with an empty string and bit 2 replaces selection with
     * TextSelection.ZERO; composition always starts out null.
     */
    public TextFieldValue(String str, long selection, int mask) {
        this(new AnnotatedText((mask & 1) != 0 ? "" : str), (mask & 2) != 0 ? TextSelection.ZERO : selection, (TextSelection) null);
    }

    public TextFieldValue(AnnotatedText annotatedText, long j, TextSelection textSelection) {
        this.text = annotatedText;
        this.selection = RangeUtils.coerceRange(annotatedText.text.length(), j);
        this.composition = textSelection != null ? new TextSelection(RangeUtils.coerceRange(annotatedText.text.length(), textSelection.packed)) : null;
    }

    /**
     * Bits 1 and 2 keep the old text and selection; bit 4 keeps the old composition, and without
     * it the copy has none.
     */
    public static TextFieldValue copy(TextFieldValue textFieldValue, AnnotatedText annotatedText, long j, int i) {
        if ((i & 1) != 0) {
            annotatedText = textFieldValue.text;
        }
        if ((i & 2) != 0) {
            j = textFieldValue.selection;
        }
        TextSelection textSelection = (i & 4) != 0 ? textFieldValue.composition : null;
        textFieldValue.getClass();
        return new TextFieldValue(annotatedText, j, textSelection);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextFieldValue)) {
            return false;
        }
        TextFieldValue textFieldValue = (TextFieldValue) obj;
        if (!TextSelection.areEqual(this.selection, textFieldValue.selection) || !Checks.areEqual(this.composition, textFieldValue.composition) || !Checks.areEqual(this.text, textFieldValue.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Text, selection and composition feed the hash, matching the fields equals compares; a
        // missing composition adds 0.
        int hash = this.text.hashCode() * 31;
        int marker = TextSelection.MARKER;
        int e = HashUtil.mixLong(hash, this.selection, 31);
        TextSelection textSelection = this.composition;
        return e + (textSelection != null ? Long.hashCode(textSelection.packed) : 0);
    }

    @Override
    public final String toString() {
        String formatted = TextSelection.format(this.selection);
        return "TextFieldValue(text='" + this.text + "', selection=" + formatted + ", composition=" + this.composition + ')';
    }
}
