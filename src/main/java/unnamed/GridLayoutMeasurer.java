/*
 * Measures a set of items for a host view and returns a FlowRowLayout that describes how to draw
 * them. Each pass first checks that the item list size equals config.a. It returns an ErrorResult
 * when the render owner is detached, the scope size is empty or an item rectangle is degenerate.
 * Otherwise it builds one painter per item, cached per index for the shared ItemSizePolicy, and
 * optional outline paths. It then positions and clips the primary and secondary nodes and groups
 * items by their config order value. Finally it registers drag and overlay nodes through
 * LayoutHelper.r and packs everything into the layout.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GridLayoutMeasurer implements Effect {
    public final boolean allowExpansion;
    /**
     * Drag nodes are registered through LayoutHelper.r only when this is true.
     */
    public final boolean animateEnabled;
    public final boolean clipEnabled;
    public final ShaderEffectHolder config;
    /**
     * Indexed by item position; read only for visible items while animation is enabled.
     */
    public final ArrayList dragNodes;
    public final DragSession dragSession;
    /**
     * Selects mode 3 rather than 1 for LayoutHelper.r. Drag nodes then need a visible shadow
     * product, and overlay expansion depends on allowExpansion.
     */
    public final boolean isInteractive;
    public final List itemConfigs;
    public final List itemKeys;
    public final ThunkAction itemsProvider;
    /**
     * One slot per item position. A slot keeps a painter only while that item uses
     * ItemSizePolicy.a; otherwise it is set to null.
     */
    public final CachedMeasure[] measureCache;
    /**
     * Indexed by item position; every item in the list needs an entry.
     */
    public final List measurePolicies;
    /**
     * Per-item nodes placed at the item's top-left and clipped to its painter's shape. Each
     * visible one is added to the draw list after its overlay registration.
     */
    public final List primaryNodes;
    public final Function3Like layoutSpec;
    public final View hostView;
    /**
     * Multiplies the extent derived from the display and is handed to every InteractionCallback.
     */
    public final float scale;
    public final StateHolder2 nodeState;
    /**
     * Per-item nodes offset from rect.b() by half the scaled size. Each visible one enters the
     * draw list before the group's drag and overlay work.
     */
    public final ArrayList secondaryNodes;
    /**
     * When non-null, each group's visible indices pass through ListOpsKt.A0 with an IndexFilter
     * over this list.
     */
    public final List visibilityFilter;
    public final List slots;
    public final ArrayList overlayNodes;
    public final ItemPlacer placer;

    public GridLayoutMeasurer(ThunkAction itemsProvider, ShaderEffectHolder config, Function3Like layoutSpec, View hostView, float scale, List itemConfigs, StateHolder2 nodeState, List measurePolicies, CachedMeasure[] measureCache, List primaryNodes, ArrayList secondaryNodes, List visibilityFilter, boolean animateEnabled, boolean isInteractive, ArrayList dragNodes, List slots, ArrayList overlayNodes, boolean allowExpansion, boolean clipEnabled, List itemKeys, ItemPlacer placer, DragSession dragSession) {
        this.itemsProvider = itemsProvider;
        this.config = config;
        this.layoutSpec = layoutSpec;
        this.hostView = hostView;
        this.scale = scale;
        this.itemConfigs = itemConfigs;
        this.nodeState = nodeState;
        this.measurePolicies = measurePolicies;
        this.measureCache = measureCache;
        this.primaryNodes = primaryNodes;
        this.secondaryNodes = secondaryNodes;
        this.visibilityFilter = visibilityFilter;
        this.animateEnabled = animateEnabled;
        this.isInteractive = isInteractive;
        this.dragNodes = dragNodes;
        this.slots = slots;
        this.overlayNodes = overlayNodes;
        this.allowExpansion = allowExpansion;
        this.clipEnabled = clipEnabled;
        this.itemKeys = itemKeys;
        this.placer = placer;
        this.dragSession = dragSession;
    }

    @Override // unnamed.Effect
    public final Object measure(Object obj) {
        MeasureScope measureScope = (MeasureScope) obj;
        measureScope.getClass();
        // Read once per pass; a null or detached owner leads to the error result below.
        RenderOwner renderOwner = (RenderOwner) this.nodeState.getValue();
        List list = (List) this.itemsProvider.provide();
        ShaderEffectHolder shaderEffectHolder = this.config;
        // A size mismatch goes to the failed requirement at the end, not to the error result.
        if (list.size() == shaderEffectHolder.a) {
            measurable: {
                // The scope size is a packed long: the high 32 bits hold the width float and the
                // low 32 bits the height float. Both must be positive.
                if (renderOwner != null && renderOwner.isAttached()
                        && Float.intBitsToFloat((int) (measureScope.d.e() >> 32)) > 0.0f
                        && Float.intBitsToFloat((int) (measureScope.d.e() & 4294967295L)) > 0.0f) {
                    // Every item needs a non-empty rectangle
                    if (!list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            Rect2 rect2 = ((ItemState) it.next()).a;
                            if (!(rect2.c - rect2.a > 0.0f) || !(rect2.d - rect2.b > 0.0f)) {
                                break measurable;
                            }
                        }
                    }
                    // Computed once and shared by every LayoutHelper.r call below.
                    Rect2 bounds = renderOwner.U(StateFactory.u(renderOwner), false);
                    ArrayList drawnNodes = new ArrayList();
                    ArrayList placedNodes = new ArrayList();
                    // One painter per item in list order, so later loops can read painters by the
                    // same index.
                    ArrayList painters = new ArrayList(ListMappingKt.h0(list, 10));
                    Iterator itemIterator = list.iterator();
                    int index = 0;
                    while (itemIterator.hasNext()) {
                        Object item = itemIterator.next();
                        int nextIndex = index + 1;
                        if (index < 0) {
                            ListFactory.c0();
                            throw null;
                        }
                        ItemState itemState = (ItemState) item;
                        ItemMeasurePolicy itemMeasurePolicy = (ItemMeasurePolicy) this.measurePolicies.get(index);
                        long size = itemState.a.d();
                        ItemSizePolicy sizePolicy = ItemSizePolicy.a;
                        CachedMeasure[] cachedMeasureArr = this.measureCache;
                        ContentPainter painter;
                        // Identity check: only the shared ItemSizePolicy.a instance is cached. Any
                        // other policy clears its slot and is measured fresh on every pass.
                        if (itemMeasurePolicy == sizePolicy) {
                            // Reuse the cached painter while the size is unchanged
                            CachedMeasure cachedMeasure = cachedMeasureArr[index];
                            CacheKey cacheKey = cachedMeasure != null ? (CacheKey) cachedMeasure.d : null;
                            boolean cached = cacheKey == null ? false : CacheKey.b(cacheKey.a, size);
                            if (cached) {
                                painter = (ContentPainter) cachedMeasure.e;
                            } else {
                                painter = ((ItemSizePolicy) itemMeasurePolicy).a(size, measureScope.d.getLayoutDirection(), measureScope);
                                // Stores the size with the painter so the next pass can compare
                                // against it.
                                cachedMeasureArr[index] = new CachedMeasure(new CacheKey(size), painter);
                            }
                        } else {
                            cachedMeasureArr[index] = null;
                            painter = itemMeasurePolicy.a(size, measureScope.d.getLayoutDirection(), measureScope);
                        }
                        painters.add(painter);
                        index = nextIndex;
                    }
                    Function3Like function3Like = this.layoutSpec;
                    List paths = EmptyList.d;
                    // Paths are built only when a layoutSpec is given; otherwise an empty list
                    // goes to the layout.
                    if (function3Like != null) {
                        ArrayList pathList = new ArrayList(ListMappingKt.h0(painters, 10));
                        Iterator painterIterator = painters.iterator();
                        while (painterIterator.hasNext()) {
                            ContentPainter contentPainter = (ContentPainter) painterIterator.next();
                            Path2 path;
                            // A PathPainter's own path is reused; any other painter is drawn into
                            // a fresh path by StateFactory.i.
                            if (contentPainter instanceof PathPainter) {
                                path = ((PathPainter) contentPainter).a;
                            } else {
                                path = PathFactory.a();
                                StateFactory.i(path, contentPainter);
                            }
                            pathList.add(path);
                        }
                        paths = pathList;
                    }
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    Display display = this.hostView.getDisplay();
                    // Without a display the metrics cannot be read, and the pass ends at the
                    // null-value precondition instead of returning a layout.
                    if (display != null) {
                        display.getRealMetrics(displayMetrics);
                        // For example, a 1080 by 2400 pixel screen at density 3 gives 1080 / 1350
                        // = 0.8. Adding 2 gives 2.8, times 500 at scale 1 and divided by 3, for an
                        // extent of about 466.7.
                        float scale = this.scale;
                        // Grows with the shorter screen side, measured in steps of 450dp
                        float extent = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / (displayMetrics.density * 450.0f)
                                + 2.0f) * (500.0f * scale) / 3.0f;
                        // Passed unchanged into the FlowRowLayout.
                        long offset = renderOwner.d(0L);
                        List primaryNodes = this.primaryNodes;
                        ArrayList secondaryNodes = this.secondaryNodes;
                        Iterator stateIterator = list.iterator();
                        int position = 0;
                        while (stateIterator.hasNext()) {
                            Object item = stateIterator.next();
                            int nextPosition = position + 1;
                            if (position < 0) {
                                ListFactory.c0();
                                throw null;
                            }
                            ItemState itemState = (ItemState) item;
                            // Only items with f set get their nodes positioned and clipped; the
                            // others keep whatever state their nodes already hold.
                            if (itemState.f) {
                                AnimatableNode node = (AnimatableNode) primaryNodes.get(position);
                                Rect2 rect = itemState.a;
                                float left = rect.a;
                                float top = rect.b;
                                node.r(left);
                                node.s(top);
                                node.o(itemState.b);
                                node.p(itemState.c);
                                node.g(itemState.e);
                                AnimatableNode secondaryNode = (AnimatableNode) secondaryNodes.get(position);
                                // The x half of the packed point from rect.b() minus half the
                                // width times b. For width 100 and b 1.2 that is 60 less.
                                secondaryNode.r(Float.intBitsToFloat((int) (rect.b() >> 32)) - (rect.c - rect.a) * itemState.b * 0.5f);
                                secondaryNode.s(Float.intBitsToFloat((int) (rect.b() & 4294967295L)) - (rect.d - top) * itemState.c * 0.5f);
                                // The secondary node always gets unit o, p and g, with i false and
                                // j 2, whatever the item's own values.
                                secondaryNode.o(1.0f);
                                secondaryNode.p(1.0f);
                                secondaryNode.g(1.0f);
                                secondaryNode.i(false);
                                secondaryNode.j(2);
                                // The same primary node as above, fetched again; its clip shape
                                // follows the painter's type.
                                AnimatableNode clippedNode = (AnimatableNode) primaryNodes.get(position);
                                ContentPainter contentPainter = (ContentPainter) painters.get(position);
                                // A KeyedValue clips by its rectangle, while brush and path
                                // painters install a path with identical field resets. Any other
                                // painter type ends the pass through Preconditions.o with a null
                                // result.
                                if (contentPainter instanceof KeyedValue) {
                                    Rect2 outline = ((KeyedValue) contentPainter).a;
                                    clippedNode.n(outline.e(), outline.d(), 0.0f);
                                } else if (contentPainter instanceof BrushPainter) {
                                    Path2 path = PathFactory.a();
                                    Path2.d(path, ((BrushPainter) contentPainter).a);
                                    clippedNode.k = null;
                                    clippedNode.i = 9205357640488583168L;
                                    clippedNode.h = 0L;
                                    clippedNode.j = 0.0f;
                                    clippedNode.g = true;
                                    clippedNode.n = false;
                                    clippedNode.l = path;
                                    clippedNode.a();
                                } else {
                                    if (!(contentPainter instanceof PathPainter)) {
                                        Preconditions.o();
                                        return null;
                                    }
                                    Path2 path = ((PathPainter) contentPainter).a;
                                    clippedNode.k = null;
                                    clippedNode.i = 9205357640488583168L;
                                    clippedNode.h = 0L;
                                    clippedNode.j = 0.0f;
                                    clippedNode.g = true;
                                    clippedNode.n = false;
                                    clippedNode.l = path;
                                    clippedNode.a();
                                }
                                ((AnimatableNode) primaryNodes.get(position)).i(true);
                            }
                            position = nextPosition;
                        }
                        float previous = 0.0f;
                        List itemConfigs = this.itemConfigs;
                        // Order values are read from itemConfigs, so itemConfigs needs one entry
                        // per item.
                        ArrayList orderValues = new ArrayList(ListMappingKt.h0(itemConfigs, 10));
                        Iterator configIterator = itemConfigs.iterator();
                        while (configIterator.hasNext()) {
                            orderValues.add(Float.valueOf(((FloatingShadow) configIterator.next()).a));
                        }
                        // Indices in comparator order, split into groups where neighbouring values differ by at least 0.1
                        ArrayList groups = new ArrayList();
                        Iterator sortedIterator = ListOpsKt.A0(ListFactory.I(orderValues), new IndexComparator(orderValues, 1)).iterator();
                        while (sortedIterator.hasNext()) {
                            int intValue = ((Number) sortedIterator.next()).intValue();
                            float floatValue = ((Number) orderValues.get(intValue)).floatValue();
                            // previous is updated on every item, so 0.0, 0.08 and 0.16 share one
                            // group although the ends differ by 0.16. By contrast, 0.0 followed by
                            // 0.1 splits into two groups.
                            if (groups.isEmpty() || floatValue - previous >= 0.1f) {
                                groups.add(new ArrayList());
                            }
                            ((List) ListOpsKt.u0(groups)).add(Integer.valueOf(intValue));
                            previous = floatValue;
                        }
                        // Groups run in order, and each finishes its drag pass and overlay pass
                        // before the next, so the draw list follows group order.
                        int groupCount = groups.size();
                        int groupIndex = 0;
                        while (groupIndex < groupCount) {
                            Object groupObject = groups.get(groupIndex);
                            groupIndex++;
                            Iterable group = (List) groupObject;
                            // Keeps, in sorted order, only the group members whose item has f set.
                            ArrayList shown = new ArrayList();
                            List visible = shown;
                            for (Object member : group) {
                                if (((ItemState) list.get(((Number) member).intValue())).f) {
                                    shown.add(member);
                                }
                            }
                            List filter = this.visibilityFilter;
                            if (filter != null) {
                                visible = ListOpsKt.A0(visible, new IndexFilter(0, filter));
                            }
                            for (Object member : visible) {
                                int itemIndex = ((Number) member).intValue();
                                // Each visible member's secondary node enters the draw list before
                                // any drag or overlay node of its group.
                                drawnNodes.add(secondaryNodes.get(itemIndex));
                                if (this.animateEnabled) {
                                    // In interactive mode a drag node is registered only if
                                    // ColorChannels.d of the shadow's f times the item's e exceeds
                                    // 0.001. Otherwise every visible item qualifies.
                                    if (!this.isInteractive || ColorChannels.d(((FloatingShadow) itemConfigs.get(itemIndex)).f) * ((ItemState) list.get(itemIndex)).e > 0.001f) {
                                        ItemState itemState = (ItemState) list.get(itemIndex);
                                        FloatingShadow shadow = (FloatingShadow) itemConfigs.get(itemIndex);
                                        Rect2 shadowRect = shadow.g;
                                        Rect2 itemRect = itemState.a;
                                        // Left and top come from the shadow rectangle; right and
                                        // bottom are the item size plus the shadow's c and d. A
                                        // 100 by 40 item with shadow (-8, -4, 8, 12) gives (-8,
                                        // -4, 108, 52).
                                        Rect2 expanded = new Rect2(shadowRect.a, shadowRect.b, itemRect.c - itemRect.a + shadowRect.c,
                                                itemRect.d - itemRect.b + shadowRect.d);
                                        AnimatableNode dragNode = (AnimatableNode) this.dragNodes.get(itemIndex);
                                        Rect2 placed = Checks.M(itemState, expanded);
                                        int mode = this.isInteractive ? 3 : 1;
                                        LayoutHelper.r(bounds, placedNodes, drawnNodes, dragNode, placed, mode, true,
                                                new MoveCallback(shaderEffectHolder, itemIndex, this.isInteractive, itemState, shadow));
                                    }
                                }
                            }
                            for (Object member : visible) {
                                int itemIndex = ((Number) member).intValue();
                                ItemState itemState = (ItemState) list.get(itemIndex);
                                List slots = this.slots;
                                ItemSlot itemSlot = (ItemSlot) slots.get(itemIndex);
                                AnimatableNode overlayNode = (AnimatableNode) this.overlayNodes.get(itemIndex);
                                int extra = itemSlot.j;
                                itemState.getClass();
                                // With extra 4, padX is 55 and padY is 11, so a 100 by 40 item
                                // gets outline (-55, -11, 155, 51). With extra 0 or less, both
                                // pads are 1.
                                float padX = extra > 0 ? extra + 51.0f : 1.0f;
                                float padY = extra > 0 ? 11.0f : 1.0f;
                                Rect2 itemRect = itemState.a;
                                Rect2 outline = Checks.M(itemState, new Rect2(-padX, -padY, itemRect.c - itemRect.a + padX, itemRect.d - itemRect.b + padY));
                                int mode = this.isInteractive ? 3 : 1;
                                // Interactive items may expand only when allowExpansion is set;
                                // non-interactive ones always may.
                                boolean expandable = !this.isInteractive || this.allowExpansion;
                                InteractionCallback callback = new InteractionCallback(itemState, shaderEffectHolder, itemSlot, this.clipEnabled, itemIndex, slots, scale, this.animateEnabled, this.itemKeys, this.isInteractive, list);
                                LayoutHelper.r(bounds, placedNodes, drawnNodes, overlayNode, outline, mode, expandable, callback);
                                // The primary node is drawn after this item's overlay
                                // registration.
                                drawnNodes.add(primaryNodes.get(itemIndex));
                            }
                        }
                        // The accumulated draw list becomes drawOrder, alongside placedNodes
                        // filled by LayoutHelper.r.
                        List drawOrder = ListOpsKt.G0(drawnNodes);
                        return measureScope.c(new FlowRowLayout(secondaryNodes, placedNodes, drawOrder, list, this.placer, shaderEffectHolder, offset, itemConfigs, extent, this.dragSession, renderOwner, function3Like, primaryNodes, paths));
                    }
                    Preconditions.g("Required value was null.");
                    return null;
                }
            }
            // Reached when the owner is missing or detached, the scope size is empty, or any item
            // rectangle has zero or negative width or height.
            return measureScope.c(new ErrorResult(28));
        }
        Preconditions.n("Failed requirement.");
        return null;
    }
}
