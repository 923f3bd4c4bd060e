/*
 * Runs the placement pass for a layout whose children carry per-item state. It walks measurables
 * alongside itemInfos by index, and for each visible item records its layer at a size taken from
 * its bounds and scale, drawn through an ItemLayerDrawer. It then places each overflow layer at
 * its bounds' size. Finally, for each entry in placeables, it may call overflowIndicator with the
 * entry's index in keys and the matching value, and then finishes the layer. keys and values must
 * line up index for index, and itemInfos must be at least as long as measurables.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FlowRowLayout implements Effect {

    public final ArrayList measurables;

    public final ArrayList overflowMeasurables;

    public final List placeables;

    public final List itemInfos;

    public final ItemPlacer arrangement;

    public final ShaderEffectHolder crossAxisAlignment;

    public final long spacing;

    public final List lineSpacing;

    public final float lineWeight;

    public final DragSession density;

    public final RenderOwner layoutDirection;

    public final Function3Like overflowIndicator;

    public final List keys;

    public final List values;

    public FlowRowLayout(ArrayList measurables, ArrayList overflowMeasurables, List placeables, List itemInfos, ItemPlacer arrangement, ShaderEffectHolder crossAxisAlignment, long spacing, List lineSpacing, float lineWeight, DragSession density, RenderOwner layoutDirection, Function3Like overflowIndicator, List keys, List values) {
        this.measurables = measurables;
        this.overflowMeasurables = overflowMeasurables;
        this.placeables = placeables;
        this.itemInfos = itemInfos;
        this.arrangement = arrangement;
        this.crossAxisAlignment = crossAxisAlignment;
        this.spacing = spacing;
        this.lineSpacing = lineSpacing;
        this.lineWeight = lineWeight;
        this.density = density;
        this.layoutDirection = layoutDirection;
        this.overflowIndicator = overflowIndicator;
        this.keys = keys;
        this.values = values;
    }

    @Override
    public final Object placeChildren(Object obj) {
        PlacementContext placementContext = (PlacementContext) obj;
        placementContext.beginPlacement();
        Iterator it = this.measurables.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int i2 = i + 1;
            // i only goes negative if the counter wraps past Integer.MAX_VALUE. That case is
            // reported through ListFactory.throwIndexOverflow, and the following throw ends the
            // branch in case that call returns.
            if (i < 0) {
                ListFactory.throwIndexOverflow();
                throw null;
            }
            AnimatableNode animatableNode = (AnimatableNode) next;
            if (((ItemState) this.itemInfos.get(i)).visible) {
                Rect2 rect2 = ((ItemState) this.itemInfos.get(i)).bounds;
                ItemState itemState2 = (ItemState) this.itemInfos.get(i);
                // Width is the bounds width times scaleX, rounded up and clamped to at least 1.
                // For example, bounds 10.2 wide at scale 1.5 give ceil(15.3) = 16, and a
                // zero-width bound still yields 1.
                int width = (int) ((float) Math.ceil((rect2.right - rect2.left) * itemState2.scaleX));
                if (width < 1) {
                    width = 1;
                }
                int height = (int) ((float) Math.ceil((rect2.bottom - rect2.top) * itemState2.scaleY));
                if (height < 1) {
                    height = 1;
                }
                // Packs width into the high 32 bits and height into the low 32 bits of one long,
                // so 16 by 1 becomes (16L << 32) | 1.
                long size = (((long) width) << 32) | (((long) height) & 4294967295L);
                LayoutDirectionValue direction = placementContext.getLayoutDirection();
                ItemLayerDrawer drawer = new ItemLayerDrawer(itemState2, rect2, this.crossAxisAlignment, i, this.spacing, animatableNode, this.lineSpacing, this.lineWeight);
                animatableNode.record(this.arrangement, direction, size, drawer);
            }
            i = i2;
        }
        Iterator it2 = this.overflowMeasurables.iterator();
        while (it2.hasNext()) {
            Object next2 = it2.next();
            LayerBounds layerBounds = (LayerBounds) next2;
            AnimatableNode animatableNode2 = layerBounds.layer;
            Rect2 rect22 = layerBounds.bounds;
            // Overflow layers use their bounds' width and height truncated to int, without the
            // rounding up or clamping that visible items get, and pack them the same way. The
            // IndexedLambda receives the layer bounds, density and layoutDirection for placement.
            placementContext.placeLayer(animatableNode2, (((long) (int) (rect22.right - rect22.left)) << 32) | (((int) (rect22.bottom - rect22.top)) & 4294967295L), new IndexedLambda(layerBounds, this.density, this.layoutDirection, 5));
        }
        for (AnimatableNode animatableNode3 : (List<AnimatableNode>) this.placeables) {
            Function3Like function3Like = this.overflowIndicator;
            if (function3Like != null) {
                // indexOf matches by equals, so the first matching key wins. A node that is absent
                // from keys gets no indicator call but is still finished below.
                int index = this.keys.indexOf(animatableNode3);
                if (index >= 0) {
                    function3Like.invoke(placementContext, Integer.valueOf(index), this.values.get(index));
                }
            }
            RangeUtil.finishLayer(placementContext, animatableNode3);
        }
        return Unit.INSTANCE;
    }
}
