/*
 * Adapts a ListScrollState to MeasureSource by reading its layout info and scroll position fresh
 * on each call. getSpacing and getScale encode the position as index times 500 plus the pixel
 * offset, so item 3 scrolled 40 px reads as 1540. trackSize is a derived state built once from the
 * same scroll state, and it feeds getScope. compose scrolls to an item and passes the suspension
 * marker through when the scroll suspends.
 */
package unnamed;

public final class ScrollbarState implements MeasureSource {

    public final ListScrollState scrollOffset;

    public final LazyValue trackSize;

    public ScrollbarState(ListScrollState scrollOffset) {
        this.scrollOffset = scrollOffset;

        this.trackSize = StateFactory.derivedStateOf(new ListStateLambda(scrollOffset, 0));
    }

    @Override
    public final int getItemCount() {
        ListScrollState state = this.scrollOffset;
        // Picks the viewport's main-axis extent: the low 32 bits (height) for vertical lists and
        // the high 32 bits (width) otherwise.
        int size = state.getLayoutInfo().orientation == AxisOrientation.Vertical ? (int) (state.getLayoutInfo().getViewportSize() & 4294967295L) : (int) (state.getLayoutInfo().getViewportSize() >> 32);
        return size;
    }

    @Override
    public final float getSpacing() {
        ListScrollState state = this.scrollOffset;
        return (((IntState) state.scrollPosition.indexState).getIntValue() * 500) + ((IntState) state.scrollPosition.offsetState).getIntValue();
    }

    @Override
    public final int getLaneCount() {
        ListScrollState state = this.scrollOffset;
        return (-state.getLayoutInfo().viewportStartOffset) + state.getLayoutInfo().afterContentPadding;
    }

    @Override
    public final float getScale() {
        ListScrollState state = this.scrollOffset;
        int index = ((IntState) state.scrollPosition.indexState).getIntValue();
        int offset = ((IntState) state.scrollPosition.offsetState).getIntValue();
        float f = (index * 500) + offset;
        // Adds 100 while the list can still scroll forward, so this value exceeds getSpacing until
        // the end is reached.
        return !state.canScrollForward() ? f : f + 100.0f;
    }

    @Override
    public final CollectionInfo getScope() {
        return new CollectionInfo(((Number) this.trackSize.getValue()).intValue(), 1);
    }

    @Override
    public final Object compose(int i, SuspendContinuation continuation) {
        Object result = ListScrollState.scrollToItem(this.scrollOffset, i, continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
