/*
 * Keeps a paint style and the latest layout coordinates, and delegates pointer input to a
 * PointerHandlerNode whose handler is a NodeCallback bound to this node.
 */
package unnamed;

public final class PaintNode extends DelegatingModifierNode implements LocalConsumer, PositionAwareNode {
    public final BooleanState coordinatesState;
    public PaintStyle style;

    public PaintNode(PaintStyle style) {
        this.coordinatesState = new BooleanState(null, SharedCallback.DEFAULT_POLICY);
        this.style = style;
        NodeCallback callback = new NodeCallback(8, this);
        ItemsResult itemsResult = PointerInputModifiers.defaultResult;
        delegate(new PointerHandlerNode(null, null, null, callback));
    }

    @Override
    public final void onGloballyPositioned(NodeHolder nodeHolder) {
        // Coordinates stay null until the first global positioning and are replaced on each one.
        this.coordinatesState.setValue(nodeHolder);
    }
}
