/*
 * Edit command that inserts text in place of the active composition, or in place of the selection
 * when there is none. It then sets a collapsed cursor relative to the inserted text, clamped to
 * the buffer.
 */
package unnamed;

public final class CommitTextCommand implements EditCommand {
    public final AnnotatedText text;
    public final int newCursorPosition;

    public CommitTextCommand(final AnnotatedText text, final int newCursorPosition) {
        this.text = text;
        this.newCursorPosition = newCursorPosition;
    }

    public CommitTextCommand(final String text, final int newCursorPosition) {
        this(new AnnotatedText(text), newCursorPosition);
    }

    @Override
    public void applyTo(final EditingBuffer buffer) {
        // A compStart of -1 means there is no active composition.
        if (buffer.compStart != -1) {
            buffer.replace(buffer.compStart, buffer.compEnd, this.text.value);
        } else {
            buffer.replace(buffer.selStart, buffer.selEnd, this.text.value);
        }
        final int selStart = buffer.selStart;
        final int selEnd = buffer.selEnd;
        // A selection that is not collapsed after the replace gives -1, and the clamp below can
        // raise the result to 0.
        final int cursor = selStart == selEnd ? selEnd : -1;
        // Positive values count from the end of the inserted text, others from its start: with the
        // cursor at 5 after inserting "abc", 1 gives 5, 2 gives 6 and 0 gives 2.
        final int newPos = (this.newCursorPosition > 0)
                ? (cursor + this.newCursorPosition) - 1
                : (cursor + this.newCursorPosition) - this.text.value.length();
        // Clamping keeps the cursor within 0 and the buffer length, even for large or negative
        // newCursorPosition.
        final int clampedNewPos = DragState.coerceIn(newPos, 0, buffer.source.length());
        buffer.setCursor(clampedNewPos, clampedNewPos);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof CommitTextCommand)) return false;
        final CommitTextCommand other = (CommitTextCommand) o;
        // Only the plain string of the text is compared, which matches hashCode below.
        if (!Checks.areEqual(this.text.value, other.text.value)) return false;
        return this.newCursorPosition == other.newCursorPosition;
    }

    @Override
    public int hashCode() {
        return this.text.value.hashCode() * 31 + this.newCursorPosition;
    }

    @Override
    public String toString() {
        return "CommitTextCommand(text='" + this.text.value + "', newCursorPosition=" + this.newCursorPosition + ')';
    }
}
