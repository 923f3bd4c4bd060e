/*
 * Drives text selection from a drag gesture over a TextFieldState. onDragStart either starts a
 * selection at the press point, when the layout's c accepts the position, or places a cursor
 * offset there. onDrag accumulates the drag offset and recomputes the selection from the start
 * anchor. onDragEnd and onCancel both run reset, which clears drag state, picks cursor or
 * selection handles and commits state.o while isSelecting is still set. onDown and onUp do
 * nothing.
 */
package unnamed;

public final class SelectionDragHandler implements DragCallback {

    /**
     * Cleared when a drag starts off the text or the computed selection differs from state.o.
     * reset writes state.o back only while this stays true.
     */
    public boolean isSelecting;
    public final TextFieldState state;
    /**
     * Offset mapping passed to TextFieldState.c. onDragStart replaces it with the caller's value
     * and reset restores SelectionModes.e.
     */
    public Preconditions callback;
    /**
     * Last selection computed during a drag. When set, reset uses it to choose between cursor and
     * selection handles.
     */
    public TextSelection lastSelection;

    public SelectionDragHandler(TextFieldState textFieldState) {
        this.state = textFieldState;
        this.isSelecting = true;
        this.callback = SelectionModes.e;
    }

    @Override // unnamed.DragCallback
    public final void onDown() {
    }

    @Override // unnamed.DragCallback
    public final void onDragStart(long position, Preconditions callbackVal) {
        TextFieldState textFieldState = this.state;
        if (textFieldState.k() && ((HandleType) textFieldState.q.getValue()) == null) {
            textFieldState.r(HandleType.SelectionEnd);
            textFieldState.s = -1;
            this.isSelecting = true;
            this.callback = callbackVal;
            textFieldState.o();
            TextFieldHandle textFieldHandle = textFieldState.d;
            TextLayoutResult layoutResult;
            // On the text, a non-empty field gets a selection started at the press. Empty text
            // returns early, skipping the handle and position updates below.
            if (textFieldHandle != null && (layoutResult = textFieldHandle.d()) != null && layoutResult.c(position)) {
                if (textFieldState.n().a.e.length() == 0) {
                    return;
                }
                textFieldState.h(false);
                // Computed from a copy of the current value built with TextSelection.b. The result
                // becomes both state.o and lastSelection.
                long selection = TextFieldState.c(textFieldState, TextFieldValue.a(textFieldState.n(), null, TextSelection.b, 5), position, true, false, this.callback, true, new SelectionAdjustment(0));
                textFieldState.o = new TextSelection(selection);
                this.lastSelection = new TextSelection(selection);
            } else {
                TextFieldHandle textFieldHandle2 = textFieldState.d;
                if (textFieldHandle2 != null) {
                    TextLayoutResult layoutResult2 = textFieldHandle2.d();
                    if (layoutResult2 != null) {
                        // Off the text, the press maps to a character offset and the field value
                        // gets a selection from that offset to itself.
                        int offset = layoutResult2.b(position, true);
                        textFieldState.b.b(offset);
                        TextFieldValue value = TextFieldState.e(textFieldState.n().a, RangeUtil.e(offset, offset));
                        textFieldState.h(false);
                        KeyboardHandle keyboardHandle = textFieldState.j;
                        if (keyboardHandle != null) {
                            ((Feedback) keyboardHandle).a(0);
                        }
                        textFieldState.c.d(value);
                        long selection = value.b;
                        textFieldState.v = new TextSelection(selection);
                    }
                }
                // A drag that starts off the text never has state.o committed by reset.
                this.isSelecting = false;
            }
            textFieldState.s(HandleVisibility.None);
            // Anchor for onDrag: the current handle position is n plus the accumulated p, which is
            // zeroed here.
            textFieldState.n = position;
            textFieldState.q(new OffsetValue(position));
            textFieldState.p = 0L;
        }
    }

    @Override // unnamed.DragCallback
    public final void onDrag(long delta) {
        TextFieldState textFieldState = this.state;
        if (textFieldState.k() && textFieldState.n().a.e.length() != 0) {
            textFieldState.p = OffsetValue.f(textFieldState.p, delta);
            TextFieldHandle textFieldHandle = textFieldState.d;
            if (textFieldHandle != null) {
                TextLayoutResult textLayoutResult = textFieldHandle.d();
                if (textLayoutResult != null) {
                    long position = OffsetValue.f(textFieldState.n, textFieldState.p);
                    textFieldState.q(new OffsetValue(position));
                    long selection;
                    adjust: {
                        // With no selection from onDragStart and a handle position that the
                        // layout's c rejects, both offsets are recomputed. SelectionModes.e is
                        // used when they are equal and SelectionModes.f otherwise.
                        if (textFieldState.o == null) {
                            OffsetValue handlePosition = textFieldState.i();
                            handlePosition.getClass();
                            // Outside the text the selection is rebuilt from the start offset
                            if (!textLayoutResult.c(handlePosition.a)) {
                                TextLayoutCursor textLayoutCursor = textFieldState.b;
                                int startOffset = textLayoutResult.b(textFieldState.n, true);
                                textLayoutCursor.b(startOffset);
                                TextLayoutCursor textLayoutCursor2 = textFieldState.b;
                                OffsetValue endPosition = textFieldState.i();
                                endPosition.getClass();
                                int endOffset = textLayoutResult.b(endPosition.a, true);
                                textLayoutCursor2.b(endOffset);
                                Preconditions offsetMapping = startOffset == endOffset ? SelectionModes.e : SelectionModes.f;
                                TextFieldValue value = textFieldState.n();
                                OffsetValue adjustPosition = textFieldState.i();
                                adjustPosition.getClass();
                                selection = TextFieldState.c(textFieldState, value, adjustPosition.a, false, false, offsetMapping, true, new SelectionAdjustment(9));
                                break adjust;
                            }
                        }
                        TextSelection previous = textFieldState.o;
                        // The anchor is the start offset packed in the high 32 bits of the stored
                        // selection, or else the offset at the press point.
                        int startOffset = previous != null ? (int) (previous.a >> 32) : textLayoutResult.b(textFieldState.n, false);
                        OffsetValue endPosition = textFieldState.i();
                        endPosition.getClass();
                        int endOffset = textLayoutResult.b(endPosition.a, false);
                        // With no stored selection and the drag still on the press character,
                        // nothing changes and v(false) is skipped as well.
                        if (textFieldState.o == null && startOffset == endOffset) {
                            return;
                        }
                        TextFieldValue value = textFieldState.n();
                        OffsetValue adjustPosition = textFieldState.i();
                        adjustPosition.getClass();
                        selection = TextFieldState.c(textFieldState, value, adjustPosition.a, false, false, this.callback, true, new SelectionAdjustment(9));
                    }
                    this.lastSelection = new TextSelection(selection);
                    // When TextSelection.a is false for the new selection and state.o, isSelecting
                    // is cleared, so reset will not write state.o back.
                    if (!TextSelection.a(selection, textFieldState.o)) {
                        this.isSelecting = false;
                    }
                }
            }
            textFieldState.v(false);
        }
    }

    /**
     * Shared end of onDragEnd and onCancel. It clears the dragged handle and its position and
     * restores the default callback. It then sets handle visibility from lastSelection, or from
     * the field's own selection when no drag computed one.
     */
    public final void reset() {
        TextFieldState textFieldState = this.state;
        textFieldState.r(null);
        textFieldState.q(null);
        this.callback = SelectionModes.e;
        textFieldState.v(true);
        TextSelection textSelection = this.lastSelection;
        // A collapsed result shows the cursor handle and sets only flag o. Otherwise the selection
        // handles show and flags m and n are set, each also gated by ComposeUtils.z.
        boolean collapsed = TextSelection.c(textSelection != null ? textSelection.a : textFieldState.n().b);
        textFieldState.s(collapsed ? HandleVisibility.Cursor : HandleVisibility.Selection);
        TextFieldHandle textFieldHandle = textFieldState.d;
        if (textFieldHandle != null) {
            textFieldHandle.m.setValue(Boolean.valueOf(!collapsed && ComposeUtils.z(textFieldState, true)));
        }
        TextFieldHandle textFieldHandle2 = textFieldState.d;
        if (textFieldHandle2 != null) {
            textFieldHandle2.n.setValue(Boolean.valueOf(!collapsed && ComposeUtils.z(textFieldState, false)));
        }
        TextFieldHandle textFieldHandle3 = textFieldState.d;
        if (textFieldHandle3 != null) {
            textFieldHandle3.o.setValue(Boolean.valueOf(collapsed && ComposeUtils.z(textFieldState, true)));
        }
        if (this.isSelecting) {
            // Runs only while isSelecting survived the drag, committing the selection recorded at
            // drag start.
            TextFieldState.b(textFieldState, textFieldState.o);
        }
        // Cleared last so the next gesture starts without a stored selection.
        textFieldState.o = null;
    }

    @Override // unnamed.DragCallback
    public final void onCancel() {
        reset();
    }

    @Override // unnamed.DragCallback
    public final void onDragEnd() {
        reset();
    }

    @Override // unnamed.DragCallback
    public final void onUp() {
    }
}
