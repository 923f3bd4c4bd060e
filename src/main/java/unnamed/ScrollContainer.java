/*
 * Modifier node that publishes a scroll container's semantics. It sets an index lookup handler,
 * the axis range under the vertical or horizontal key according to orientation, a scroll action
 * only when scrollable, an index action, and the collection info reported by scrollState.
 * initScrollState builds the axis range and the optional scroll callback, and it must run before
 * fillSemantics. The constructor calls it, but scrollable is a plain mutable field, so changing
 * scrollable leaves scrollBar as it was until initScrollState runs again.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class ScrollContainer extends ModifierNode implements SemanticsSource {
    @NotNull
    public ThunkAction action;
    @NotNull
    public MeasureSource scrollState;
    @NotNull
    public ScrollAxis orientation;
    public boolean scrollable;
    @NotNull
    public final ScrollNodeCallback dragHandler;
    public ScrollNodeCallback scrollBar;
    public AxisRange scrollAxisRange;

    public ScrollContainer(@NotNull ThunkAction action, @NotNull MeasureSource scrollState, @NotNull ScrollAxis orientation, boolean scrollable) {
        this.action = action;
        this.scrollState = scrollState;
        this.orientation = orientation;
        this.scrollable = scrollable;
        this.dragHandler = new ScrollNodeCallback(this, 0);
        this.initScrollState();
    }

    public final void initScrollState() {
        this.scrollAxisRange = new AxisRange(new ScrollNodeGetter(this, 0), new ScrollNodeGetter(this, 1));
        // scrollBar stays null when the container is not scrollable, which is how fillSemantics
        // knows to leave out the scroll action.
        this.scrollBar = this.scrollable ? new ScrollNodeCallback(this, 1) : null;
    }

    @Override
    public final void fillSemantics(@NotNull PropertySink sink) {
        SemanticsProps.prepare(sink);
        ScrollNodeCallback dragHandler = this.dragHandler;
        sink.set(SemanticsKeys.indexLookup, dragHandler);
        ScrollAxis axis = this.orientation;
        AxisRange axisRange = this.scrollAxisRange;
        if (axis == ScrollAxis.Vertical) {
            // A null range means initScrollState never ran; Checks reports it as an uninitialised
            // property.
            if (axisRange == null) {
                Checks.throwUninitialized("scrollAxisRange");
                throw null;
            }
            PropertyKey verticalProperty = SemanticsKeys.verticalRange;
            PropertyRef descriptor = SemanticsProps.properties[15];
            sink.set(verticalProperty, axisRange);
        } else {
            if (axisRange == null) {
                Checks.throwUninitialized("scrollAxisRange");
                throw null;
            }
            PropertyKey horizontalProperty = SemanticsKeys.horizontalRange;
            PropertyRef descriptor = SemanticsProps.properties[14];
            sink.set(horizontalProperty, axisRange);
        }
        ScrollNodeCallback scrollBar = this.scrollBar;
        if (scrollBar != null) {
            sink.set(ActionKeys.scrollAction, new LabeledAction(null, scrollBar));
        }
        ScrollNodeGetter getter = new ScrollNodeGetter(this, 2);
        sink.set(ActionKeys.indexAction, new LabeledAction(null, new ContextSpec(22, getter)));
        ListCollectionInfo collectionInfo = this.scrollState.collectionInfo();
        PropertyKey collectionProperty = SemanticsKeys.collectionInfo;
        PropertyRef descriptor = SemanticsProps.properties[26];
        sink.set(collectionProperty, collectionInfo);
    }

    @Override
    public final boolean mergesDescendants() {
        // Returning false keeps this node's semantics separate from its descendants' instead of
        // merging them.
        return false;
    }
}
