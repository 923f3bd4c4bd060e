/*
 * Static helpers for a Compose-based Android UI: modifier factories that append one element with
 * then, a walk that maps semantics node ids to their still-visible pixel bounds, hand-driven
 * composable functions, coroutine launching and context switching, packed-color space conversion,
 * and small search, compare, file and font-provider utilities. The semantics walk starts in
 * getAllUncoveredSemanticsNodes, which seeds an outer Region with the root bounds and calls
 * collectMergedSemantics. That method recurses and can hand a subtree to collectClippedSemantics,
 * and both cut the bounds of pointer-input nodes out of the outer Region they share, so nodes
 * visited later lose that area. The composables follow one protocol on ComposerState: open a
 * restart group, fold argument changes into a bit mask, run the body (reading cached values with
 * nextSlot, replacing them with updateSlot) or skip to the group end, then close the group and
 * store a restart block holding the same arguments.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RenderEffect;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.view.animation.PathInterpolator;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Declared abstract and holding only static members, so it acts as a namespace and cannot be
 * instantiated directly.
 */
public abstract class ComposeUtils2 {
    public static LazyHolder holder;
    /**
     * Framework attribute ids for a vector drawable's root element: name, tint, size, alpha,
     * mirroring, tint mode and viewport. Attributes resolved with such an array are read back at
     * the index each id has here, so reordering entries changes which value each index returns.
     */
    public static final int[] nameAttrs = {
            android.R.attr.name,
            android.R.attr.tint,
            android.R.attr.height,
            android.R.attr.width,
            android.R.attr.alpha,
            android.R.attr.autoMirrored,
            android.R.attr.tintMode,
            android.R.attr.viewportWidth,
            android.R.attr.viewportHeight
    };

    /**
     * Attribute ids for a vector group: its name plus the pivot, scale, rotation and translation
     * that make up its transform; indices follow array order as for nameAttrs.
     */
    public static final int[] pivotAttrs = {
            android.R.attr.name,
            android.R.attr.pivotX,
            android.R.attr.pivotY,
            android.R.attr.scaleX,
            android.R.attr.scaleY,
            android.R.attr.rotation,
            android.R.attr.translateX,
            android.R.attr.translateY
    };

    /**
     * Attribute ids for a vector path: fill and stroke colors and alphas, path data, trim start,
     * end and offset, line cap, join, miter limit and fill type; indices follow array order.
     */
    public static final int[] pathAttrs = {
            android.R.attr.name,
            android.R.attr.fillColor,
            android.R.attr.pathData,
            android.R.attr.strokeColor,
            android.R.attr.strokeWidth,
            android.R.attr.trimPathStart,
            android.R.attr.trimPathEnd,
            android.R.attr.trimPathOffset,
            android.R.attr.strokeLineCap,
            android.R.attr.strokeLineJoin,
            android.R.attr.strokeMiterLimit,
            android.R.attr.strokeAlpha,
            android.R.attr.fillAlpha,
            android.R.attr.fillType
    };

    /**
     * A reduced pair of ids, name and pathData, for elements that carry only a name and path data.
     */
    public static final int[] pathDataAttrs = {
            android.R.attr.name,
            android.R.attr.pathData
    };

    public static final LockHolder emptyLock = new LockHolder(23);
    public static final ContentLambda transparentSpec;
    public static final ContentLambda opaqueSpec;
    /**
     * Shared zero-length arrays, so callers can return one of these instead of allocating a new
     * empty array each time.
     */
    public static final int[] emptyIntArray;
    public static final long[] emptyLongArray;
    public static final Object[] emptyObjectArray;

    public static final DispatcherHolder defaultDispatcherHolder;
    public static final byte[] emojiSigMajor;
    public static final byte[] emojiSigMinor;
    public static final byte[] emojiSigPatch;
    public static final byte[] emojiSigAlt;
    public static final byte[] emojiSigA;
    public static final byte[] emojiSigB;
    public static final byte[] emojiSigC;

    /**
     * Fallback bounds used by addLeafSemantics when a node's parent is missing or detached; it
     * spans 0 to 10 on both axes, so such leaves get a 10×10 rectangle at the origin rather than
     * an empty one.
     */
    public static final Rect2 zeroBounds;

    public static final CoroutineHelper emptyCoroutineHelper;
    public static final BufferCache defaultBufferCache;

    static {
        // Both composable lambdas are built once during class initialisation, so every use of a
        // spec shares one instance.
        TransparentSpecContent transparentContent = new TransparentSpecContent();
        transparentSpec = new ContentLambda(-1571120048, false, transparentContent);
        OpaqueSpecContent opaqueContent = new OpaqueSpecContent(0);
        opaqueSpec = new ContentLambda(-1455401925, false, opaqueContent);
        emptyIntArray = new int[0];
        emptyLongArray = new long[0];
        emptyObjectArray = new Object[0];
        defaultDispatcherHolder = new DispatcherHolder(17);
        emojiSigMajor = new byte[]{48, 49, 53, 0};
        emojiSigMinor = new byte[]{48, 49, 48, 0};
        emojiSigPatch = new byte[]{48, 48, 57, 0};
        emojiSigAlt = new byte[]{48, 48, 53, 0};
        emojiSigA = new byte[]{48, 48, 49, 0};
        emojiSigB = new byte[]{48, 48, 49, 0};
        emojiSigC = new byte[]{48, 48, 50, 0};
        zeroBounds = new Rect2(0.0F, 0.0F, 10.0F, 10.0F);
        emptyCoroutineHelper = new CoroutineHelper();
        defaultBufferCache = new BufferCache(1022);
    }

    /**
     * Records into destination the visible pixel bounds of semanticsNode and, recursively, of its
     * children, each clipped to the region held by the region adapter. The clip adapter is scratch
     * space: its region is overwritten with the node's rectangle and then intersected with the
     * outer region, so it needs no reset between calls. Entries are keyed by node id, with the
     * root's id stored as -1, and hold the node, its clipped rectangle and the traversal-group
     * flag handed to its children. predicate excludes: a child for which it returns true is
     * skipped with its whole subtree.
     */
    public static final void collectClippedSemantics(
            CanvasAdapter clip,
            CanvasAdapter region,
            OneArgBlock predicate,
            IntMap destination,
            SemanticsItem root,
            SemanticsItem semanticsNode,
            boolean ignoreTraversalGroup) {

        // Both adapters wrap android.graphics.Region objects; outerClip is changed in place at the
        // end of this method, and every later call sharing the adapter sees that change.
        Region regionObj = (Region) clip.region;
        Region outerClip = (Region) region.region;

        TreeNode coordinator = semanticsNode.coordinator;
        SemanticsConfig config = semanticsNode.config;
        // coordinator and layoutNode read the same field, so the attached and placed checks below
        // test one object.
        TreeNode layoutNode = semanticsNode.coordinator;

        // Check if node is attached & placed
        if (!coordinator.isAttached() || !layoutNode.isPlaced() || outerClip.isEmpty()) {
            // A node that is detached, unplaced, or faces an already empty outer region still gets
            // an entry when it merges semantics, placed from its parent's bounds by
            // addLeafSemantics; any other such node is dropped together with its subtree.
            if (semanticsNode.isMergingSemantics()) {
                addLeafSemantics(destination, root, semanticsNode, ignoreTraversalGroup);
            }
            return;
        }

        // Compute bounds
        Rect2 bounds = semanticsNode.touchBoundsInRoot();
        // An empty touch rectangle is replaced by the semantics modifier's bounds when the node
        // has a semantics modifier, otherwise by the layout's outer coordinator box measured in
        // root coordinates.
        if (bounds.isEmpty()) {
            SemanticsHolderNode modifier = semanticsNode.modifierNode();
            if (modifier == null) {
                LayoutCoordinator root2 = layoutNode.chain.coordinator;
                bounds = StateFactory.findRootCoordinates(root2).localBoundingBoxOf(root2, false);
            } else {
                ModifierNode node = ((ModifierNode) modifier).node;
                // Only the presence of a value under ActionKeys.key matters; it is forwarded to
                // ModifierHelper.bounds as its flag.
                boolean isContainer = config.values.get(ActionKeys.key) != null;
                bounds = ModifierHelper.bounds(node, isContainer, false);
            }
        }

        // The clipTo call that follows replaces the scratch region with this integer rectangle; it
        // must come before the intersect below, which then leaves only the part of the rectangle
        // still inside outerClip.
        PixelRect boundsRect = Coercion.toIntRect(bounds);

        // Save clip
        clip.clipTo(boundsRect);

        // Compute ignoreTraversalGroup
        boolean nextIgnoreTraversalGroup;
        // Once true the flag stays true for the whole subtree; otherwise it turns on only at a
        // merging node whose values contain isContainer. Example: false passed in and a merging
        // config holding isContainer give true for every descendant of this node.
        if (ignoreTraversalGroup) {
            nextIgnoreTraversalGroup = true;
        } else if (config.merging) {
            SemanticsKey key = PropertyKeys.isContainer;
            nextIgnoreTraversalGroup = config.values.contains(key);
        } else {
            nextIgnoreTraversalGroup = false;
        }

        // Region.op returns whether the result is non-empty, so intersects is false when the node
        // is fully covered or lies outside the outer region; such a node gets no entry and its
        // children are not visited.
        boolean intersects = regionObj.op(outerClip, Region.Op.INTERSECT);

        if (intersects) {

            // The root is stored under -1 so callers find it under one fixed key whatever its real
            // id.
            int id = semanticsNode.id == root.id ? -1 : semanticsNode.id;

            // Bounds of the intersection, not of the full node rectangle, so a partly covered node
            // records only what remains visible; a non-rectangular remainder is recorded as its
            // bounding box.
            Rect r = regionObj.getBounds();
            PixelRect rect = new PixelRect(r.left, r.top, r.right, r.bottom);

            destination.put(id, new SemanticsEntry(semanticsNode, rect, nextIgnoreTraversalGroup));

            List<SemanticsItem> children = SemanticsItem.collectChildren(4, semanticsNode);
            // Children are visited from last to first. A child with pointer input subtracts its
            // area from outerClip once its own subtree is done, so later children in the list
            // claim their area first and earlier siblings see the reduced region.
            for (int i = children.size() - 1; i >= 0; i--) {
                if ((Boolean) predicate.invoke(children.get(i))) continue;

                // The same two adapters go down the recursion, so the outer region shrinks across
                // the whole walk rather than per branch.
                collectClippedSemantics(
                        clip,
                        region,
                        predicate,
                        destination,
                        root,
                        children.get(i),
                        nextIgnoreTraversalGroup);
            }

            // The subtraction happens after the children are recorded, so this node's own
            // descendants keep their area; only nodes visited afterwards, such as earlier
            // siblings, lose this rectangle.
            if (hasPointerInputChild(semanticsNode)) {
                outerClip.op(
                        boundsRect.left,
                        boundsRect.top,
                        boundsRect.right,
                        boundsRect.bottom,
                        Region.Op.DIFFERENCE);
            }
        }
    }

    /**
     * Records a node whose own geometry isn't used: its entry takes the parent's bounds in root
     * when the parent exists and is attached, and zeroBounds otherwise. It stores the
     * ignoreTraversalGroup value it receives rather than a recomputed one and does not recurse
     * into children.
     */
    public static final void addLeafSemantics(
            IntMap semanticsEntryMap,
            SemanticsItem root,
            SemanticsItem semanticsNode,
            boolean ignoreTraversalGroup) {

        Rect2 emptyBounds = zeroBounds;
        SemanticsItem parent = semanticsNode.parent();

        Rect2 bounds;

        if (parent != null) {
            TreeNode coordinator = parent.coordinator;
            // A parent without a coordinator, or a detached one, can't report boundsInRoot, so the
            // fixed fallback is used.
            if (coordinator != null && coordinator.isAttached()) {
                bounds = parent.boundsInRoot();
            } else {
                bounds = emptyBounds;
            }
        } else {
            bounds = emptyBounds;
        }

        // Same mapping of the root's id to -1 as in the two collectors.
        int id = semanticsNode.id == root.id
                ? -1
                : semanticsNode.id;

        semanticsEntryMap.put(id, new SemanticsEntry(semanticsNode, Coercion.toIntRect(bounds), ignoreTraversalGroup));
    }

    /**
     * Entry of the uncovered-node walk; getAllUncoveredSemanticsNodes calls it with the root as
     * both root and semanticsNode. Unlike collectClippedSemantics, the root is processed even when
     * the outer region is already empty, touch bounds are used with no fallback for an empty
     * rectangle, and children of a merging node that overflows its nearest focusable or selectable
     * ancestor go to collectClippedSemantics with a fresh outer region built from the node's
     * layout bounds. When the intersection is empty, merging nodes become leaves and the root
     * still receives an entry.
     */
    public static final void collectMergedSemantics(
            CanvasAdapter clip,
            CanvasAdapter region,
            OneArgBlock predicate,
            IntMap destination,
            SemanticsItem root,
            SemanticsItem semanticsNode,
            boolean ignoreTraversalGroup
    ) {
        int rootId = root.id;
        Region regionClip = (Region) clip.region;
        Region outerClip = (Region) region.region;

        TreeNode coordinator = semanticsNode.coordinator;
        TreeNode layoutNode = semanticsNode.coordinator;

        SemanticsConfig config = semanticsNode.config;
        int nodeId = semanticsNode.id;

        // skip is true for a detached or unplaced node; such a node still goes on when it merges
        // semantics.
        boolean skip =
                !coordinator.isAttached() ||
                        !layoutNode.isPlaced();

        // A non-root node has nothing to record once the outer region is empty, and here, unlike
        // collectClippedSemantics, it gets no leaf entry even when merging. Example: empty outer
        // region and node id 7, not the root: the whole branch is skipped.
        if ((!outerClip.isEmpty() || nodeId == rootId)
                && (!skip || semanticsNode.isMergingSemantics())) {

            PixelRect intRect = Coercion.toIntRect(semanticsNode.touchBoundsInRoot());
            clip.clipTo(intRect);

            // From here nodeId equals -1 exactly when this is the root; the empty-intersection
            // branch below relies on that.
            if (nodeId == rootId) {
                nodeId = -1;
            }

            boolean nextIgnoreTraversalGroup;
            if (ignoreTraversalGroup) {
                nextIgnoreTraversalGroup = true;
            } else if (config.merging) {
                nextIgnoreTraversalGroup = config.values.contains(PropertyKeys.isContainer);
            } else {
                nextIgnoreTraversalGroup = false;
            }

            // Same intersect as in collectClippedSemantics: regionClip holds the node rectangle
            // before the call and its visible part after.
            boolean intersected = regionClip.op(outerClip, Region.Op.INTERSECT);

            if (intersected) {

                Rect rect = regionClip.getBounds();
                PixelRect boundsInt = new PixelRect(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom
                );

                destination.put(
                        nodeId,
                        new SemanticsEntry(semanticsNode,
                                boundsInt,
                                nextIgnoreTraversalGroup
                        )
                );

                List<SemanticsItem> children =
                        SemanticsItem.collectChildren(
                                4,
                                semanticsNode
                        );

                // clipsChildren ends true only when the node merges semantics, has a focusable or
                // selectable ancestor, both have attached node holders, and the node's box sticks
                // out of that ancestor's area.
                boolean clipsChildren;
                if (config.merging) {

                    SemanticsItem parent = semanticsNode.parent();

                    // Nearest ancestor that is focusable or selectable
                    while (true) {
                        if (parent == null) {
                            parent = null;
                            break;
                        }
                        KeyValueTable parentValues = parent.config.values;
                        if (parentValues.contains(PropertyKeys.focusable)
                                || parentValues.contains(PropertyKeys.selectable)) {
                            break;
                        }
                        parent = parent.parent();
                    }

                    if (parent != null) {

                        // A holder whose tail node isn't attached counts as missing, which leaves
                        // clipsChildren false.
                        NodeHolder nodeHolder = semanticsNode.nodeHolder();
                        if (nodeHolder != null && !nodeHolder.tail().isAttached) {
                            nodeHolder = null;
                        }

                        NodeHolder parentHolder = parent.nodeHolder();
                        if (parentHolder != null && !parentHolder.tail().isAttached) {
                            parentHolder = null;
                        }

                        if (nodeHolder != null && parentHolder != null) {
                            // childBounds is the node's box in the ancestor's local coordinates;
                            // intersecting it with the ancestor's rectangle from (0,0) to its size
                            // and comparing shows whether any part lies outside. Example: ancestor
                            // 100×50, child box (80,10)-(130,40); the intersection
                            // (80,10)-(100,40) differs, so clipsChildren is true.
                            Rect2 childBounds = parentHolder.localBoundingBoxOf(nodeHolder, false);
                            clipsChildren = !childBounds.equals(
                                    childBounds.intersect(Geometry.rect(0L, SizeUtils.toSize(parentHolder.size))));
                        } else {
                            clipsChildren = false;
                        }
                    } else {
                        clipsChildren = false;
                    }
                } else {
                    clipsChildren = false;
                }

                // In the clipping case the children use newClip as their outer region instead of
                // the shared one, so they are clipped to this node's layout bounds, and the areas
                // they subtract stay in newClip without reaching this node's siblings.
                if (clipsChildren) {

                    CanvasAdapter newClip = new CanvasAdapter(28);

                    SemanticsHolderNode modNode = semanticsNode.modifierNode();

                    Rect2 newBounds;

                    // Same bounds fallback as in collectClippedSemantics: the semantics modifier's
                    // bounds when there is one, else the outer coordinator's box in root
                    // coordinates.
                    if (modNode == null) {
                        LayoutCoordinator layoutNode2 =
                                layoutNode.chain.coordinator;

                        newBounds = StateFactory.findRootCoordinates(layoutNode2).localBoundingBoxOf(layoutNode2, false);
                    } else {
                        ModifierNode node =
                                ((ModifierNode) modNode).node;

                        boolean isContainer =
                                config.values.get(ActionKeys.key) != null;

                        newBounds = ModifierHelper.bounds(
                                node,
                                isContainer,
                                false
                        );
                    }

                    newClip.clipTo(Coercion.toIntRect(newBounds));

                    for (int i = children.size() - 1; i >= 0; i--) {
                        if ((Boolean) predicate.invoke(children.get(i))) continue;

                        SemanticsItem child = children.get(i);
                        // Each child gets its own fresh scratch adapter, while all of them share
                        // newClip.
                        collectClippedSemantics(
                                new CanvasAdapter(28),
                                newClip,
                                predicate,
                                destination,
                                root,
                                child,
                                nextIgnoreTraversalGroup
                        );
                    }
                } else {

                    // Without clipping the children stay in this method with the shared adapters,
                    // again from last to first so later children claim their area first.
                    for (int i = children.size() - 1; i >= 0; i--) {
                        if ((Boolean) predicate.invoke(children.get(i))) continue;

                        collectMergedSemantics(
                                clip,
                                region,
                                predicate,
                                destination,
                                root,
                                children.get(i),
                                nextIgnoreTraversalGroup
                        );
                    }
                }

                // The rectangle subtracted here is the touch-bounds rectangle from above, not the
                // layout bounds used for newClip.
                if (hasPointerInputChild(semanticsNode)) {
                    outerClip.op(
                            intRect.left,
                            intRect.top,
                            intRect.right,
                            intRect.bottom,
                            Region.Op.DIFFERENCE
                    );
                }
            } else {

                // No visible area: a merging node falls back to a parent-based leaf entry, passing
                // the flag it received rather than nextIgnoreTraversalGroup.
                if (semanticsNode.isMergingSemantics()) {
                    addLeafSemantics(
                            destination,
                            root,
                            semanticsNode,
                            ignoreTraversalGroup
                    );
                    return;
                }

                // The root is recorded even when nothing of it is visible, with the bounds of the
                // now-empty regionClip, so the map holds an entry under -1 whenever the root
                // passed the check above.
                if (nodeId == -1) {

                    Rect rect = regionClip.getBounds();
                    PixelRect boundsInt = new PixelRect(
                            rect.left,
                            rect.top,
                            rect.right,
                            rect.bottom
                    );

                    destination.put(
                            nodeId,
                            new SemanticsEntry(semanticsNode, boundsInt, nextIgnoreTraversalGroup)
                    );
                }
            }
        }
    }

    /**
     * Reads the high 32 bits of packed as raw float bits and ignores the low word. Example: a high
     * word of 0x40400000 gives 3.0f.
     */
    public static final float unpackFloatHigh(long packed) {
        return Float.intBitsToFloat(
                (int) (packed >> 32)
        );
    }

    /**
     * Appends a PropertyBlock wrapping properties to the end of modifier's chain.
     */
    public static final ComposeNode clearAndSetSemantics(
            ComposeNode modifier,
            OneArgBlock properties) {
        return modifier.then(new PropertyBlock(properties));
    }

    /**
     * Appends a LayerElement after mod, with bits of i acting as a defaults mask: 0x4 replaces
     * alpha with 1.0, 0x800 replaces brush with Checks.rectangleShape, and the element's boolean
     * flag is true unless 0x1000 is set. Masks used in this class: clip passes 0xFE7FF (alpha 1,
     * its own shape, flag true), clipToBounds 0xFEFFF (alpha 1, rectangle, flag true) and
     * drawGlowEffect 0xFFFFF (alpha 1, rectangle, flag false).
     */
    public static ComposeNode background(ComposeNode mod, float alpha, ItemMeasurePolicy brush, int i) {
        if ((i & 4) != 0) alpha = 1.0F;
        // The second argument is (0.5, 0.5) packed into one long, the same on every call.
        long paint = CoreKit.packFloats(0.5f, 0.5f);
        if ((i & 0x800) != 0) brush = Checks.rectangleShape;
        return mod.then(new LayerElement(alpha, paint, brush, (i & 0x1000) == 0, LayerStrategy.auto));
    }

    /**
     * A node is a boundary when its node holder says so or its config holds isContainer or
     * isTraversalGroup; a node without a holder can still qualify through its config.
     */
    public static final boolean isSemanticsBoundary(SemanticsItem set) {

        NodeHolder nodeHolder = set.nodeHolder();
        boolean isContainer =
                nodeHolder != null && nodeHolder.isBoundary();

        SemanticsConfig config = set.config;

        return isContainer ||
                config.values.contains(
                        PropertyKeys.isContainer) ||
                config.values.contains(
                        PropertyKeys.isTraversalGroup);
    }

    /**
     * Decides whether a node's rectangle is cut out of the outer region after its subtree is
     * collected. A boundary answers false. A non-boundary with a merging config answers true; with
     * a non-merging config it answers true when any key in the config has affectsBoundary set, and
     * false when none does.
     */
    public static final boolean hasPointerInputChild(SemanticsItem set) {

        if (!isSemanticsBoundary(set)) {

            SemanticsConfig el = set.config;

            if (!el.merging) {

                // Scan the packed hash table of config.values for a flagged key
                KeyValueTable child = el.values;
                // config.values is an open-addressing table: keys and values are parallel arrays,
                // and each long in metadata holds the control bytes of eight consecutive slots,
                // one byte per slot, lowest byte first.
                Object[] keys = child.keys;
                Object[] values = child.values;
                long[] metadata = child.metadata;

                // The final metadata word isn't scanned as a group; with fewer than two words last
                // is negative and the scan is skipped.
                int last = metadata.length - 2;
                if (last >= 0) {
                    int i = 0;
                    while (true) {
                        long slot = metadata[i];
                        // The constant is 0x8080808080808080. A byte contributes its high bit only
                        // when its own high bit is set and its lowest bit is clear; the result
                        // equals the constant when all eight bytes are like that, and such a group
                        // is skipped.
                        if ((~slot << 7 & slot & 0x8080808080808080L) != -9187201950435737472L) {

                            // limit is 8 for every group before last and 7 for the group at index
                            // last: for i below last, ~(i - last) is non-negative and the shift
                            // gives 0; for i equal to last it is -1 and gives 1.
                            int limit = 8 - (~(i - last) >>> 31);

                            for (int blockOffset = 0; blockOffset < limit; blockOffset++) {
                                // A control byte below 128 marks an occupied slot; its entry index
                                // is the group index times eight plus the byte position. Example:
                                // group 2, byte 3 is entry 19.
                                if ((0xffL & slot) < 128L) {
                                    int chunk = (i << 3) + blockOffset;
                                    Object key = keys[chunk];
                                    Object loaderWrapper = values[chunk];
                                    if (((SemanticsKey) key).affectsBoundary) {
                                        return true;
                                    }
                                }
                                slot >>= 8;
                            }

                            // Only the group at last is partial, so the scan stops after it.
                            if (limit != 8) break;
                        }

                        if (i == last) break;
                        i++;
                    }
                }

                // Find the first semantics node in the modifier chain
                ModifierNode node = set.coordinator.chain.head;
                int aggregate = node.aggregateKinds & 8;
                ModifierNode found = null;
                if (aggregate != 0) {
                    chain:
                    for (; node != null; node = node.child) {
                        if ((node.kinds & 8) != 0) {
                            ModifierNode current = node;
                            NodeStack stack = null;
                            while (current != null) {
                                if (current instanceof SemanticsHolderNode) {
                                    found = current;
                                    break chain;
                                }
                                if ((current.kinds & 8) != 0 && current instanceof AggregateNode) {
                                    ModifierNode delegate = ((AggregateNode) current).firstDelegate;
                                    int count = 0;
                                    for (; delegate != null; delegate = delegate.child) {
                                        if ((delegate.kinds & 8) != 0) {
                                            if (++count == 1) {
                                                current = delegate;
                                            } else {
                                                if (stack == null) {
                                                    stack = new NodeStack(new ModifierNode[16]);
                                                }
                                                if (current != null) {
                                                    stack.push(current);
                                                    current = null;
                                                }
                                                stack.push(delegate);
                                            }
                                        }
                                    }
                                    if (count == 1) {
                                        continue;
                                    }
                                }
                                current = NodeKit.pop(stack);
                            }
                        }
                        if ((node.aggregateKinds & 8) == 0) {
                            break;
                        }
                    }
                }
                SemanticsHolderNode semanticsModifier = (SemanticsHolderNode) found;
                if (semanticsModifier == null) {
                    return false;
                }

                for (ModifierNode next = ((ModifierNode) semanticsModifier).node;
                        next != null && (next.aggregateKinds & 8) != 0; next = next.child) {}
                return false;
            }

            // A merging config answers true without the key scan.
            return true;
        }
        return false;
    }

    /**
     * Tests bit 1 (value 2) of packed; comparePacked uses it as its secondary tie rule.
     */
    public static final boolean isFlagSet2(long packed) {
        return (packed & 2L) != 0L;
    }

    /**
     * Tests bit 0 (value 1) of packed; comparePacked orders on it first.
     */
    public static final boolean isFlagSet1(long packed) {
        return (packed & 1L) != 0L;
    }

    /**
     * Starts a coroutine in a context built from the scope's context plus coroutineContext and
     * returns the coroutine object. coroutineStart is a defaults mask, not a start mode: bit 1
     * replaces coroutineContext with EmptyContext.instance, bit 2 selects StartMode.DEFAULT, and
     * without bit 2 the mode is UNDISPATCHED. Example: mask 3 gives an empty extra context and
     * DEFAULT; mask 0 keeps the given context and starts UNDISPATCHED.
     */
    public static StateHolder2 launchCoroutine(
            ScopeRef coroutineScope,
            CoroutineContextRef coroutineContext,
            TwoArgBlock block,
            int coroutineStart
    ) {

        if ((coroutineStart & 1) != 0) {
            coroutineContext = EmptyContext.instance;
        }

        StartMode start;
        if ((coroutineStart & 2) != 0) {
            start = StartMode.DEFAULT;
        } else {
            start = StartMode.UNDISPATCHED;
        }

        // The combined context gets DispatcherPool.standard added only when it has no interceptor
        // of its own and isn't that dispatcher already, so an explicit dispatcher in either
        // context is kept.
        CoroutineContextRef newContext = Checks.combineContext(
                coroutineScope.context(),
                coroutineContext,
                true
        );

        DispatcherRef default2 = DispatcherPool.standard;
        if (newContext != default2 && newContext.get(SharedKeys.interceptorKey) == null) {
            newContext = newContext.plus(default2);
        }

        StateHolder2 coroutine;
        if (start == StartMode.LAZY) {
            coroutine = new ContinuationRunner(newContext, block);
        } else {
            coroutine = new StateHolder2(newContext, true);
        }

        coroutine.startWith(start, coroutine, block);
        return coroutine;
    }

    public static final ComposeNode drawWithCache(
            ComposeNode modifier,
            DrawCacheFn onBuildDrawCache
    ) {
        return modifier.then(
                new LayoutDrawNode(onBuildDrawCache)
        );
    }

    /**
     * Returns first when rest is empty. Any NaN among the values makes the result NaN, and 0.0f
     * wins over -0.0f, as Math.max orders them.
     */
    public static float maxOf(float first, float... rest) {
        float max = first;

        for (float value : rest) {
            max = Math.max(max, value);  // Math.max 对 float 会正确处理 NaN
        }

        return max;
    }

    /**
     * Mirror of maxOf with Math.min: first when rest is empty, NaN if any value is NaN, and -0.0f
     * below 0.0f.
     */
    public static float minOf(float first, float... rest) {
        float min = first;

        for (float value : rest) {
            min = Math.min(min, value);
        }

        return min;
    }

    /**
     * Removes a key from a single element: the empty context when the element's own key matches,
     * the element itself otherwise.
     */
    public static CoroutineContextRef minusKey(ContextElement spanStyle, CoroutineKey key) {
        return Checks.areEqual(spanStyle.getKey(), key) ? EmptyContext.instance : spanStyle;
    }

    public static final ComposeNode pointerHoverIcon(
            ComposeNode mod,
            OneArgBlock onPointerEvent
    ) {
        return mod.then(
                new PointerModifierElement(onPointerEvent)
        );
    }

    /**
     * Adding to the empty context returns the element unchanged; otherwise context is folded
     * starting from the element, with the shared SwitchLambda(28) deciding how each entry is
     * combined.
     */
    public static CoroutineContextRef plusContext(ContextElement spanStyle, CoroutineContextRef context) {
        return context == EmptyContext.instance ? spanStyle : (CoroutineContextRef) context.fold(new SwitchLambda(28), spanStyle);
    }

    /**
     * Canvas.quickReject answers true when the shape, after the canvas matrix, would lie entirely
     * outside the current clip, so drawing can be skipped; false doesn't promise that anything is
     * visible. The other two overloads below behave the same for a path and a RectF.
     */
    public static boolean quickRejectRectF(Canvas canvas, float left, float top, float right, float bottom) {
        return canvas.quickReject(left, top, right, bottom);
    }

    public static boolean quickRejectPath(Canvas canvas, Path path) {
        return canvas.quickReject(path);
    }

    public static boolean quickRejectRect(Canvas canvas, RectF rect) {
        return canvas.quickReject(rect);
    }

    /**
     * Builds a path from two parts: the outline of a CornerShape whose size comes from percent
     * through scope.toPx, sized to floorBounds and laid out for direction, and a rectangle
     * covering the lower half of the same area. combine merges them into a third path with
     * operation code 2. Example: a 200×80 size gives the rectangle from (0,40) to (200,80).
     */
    public static final Path2 createRoundRectPath(
            DensityScope scope,
            long floorBounds,
            LayoutDir direction,
            float percent
    ) {

        CornerShape floor = new CornerShape(scope.toPx(percent), 3.0F);
        Path2 outline = PathFactory.create();
        StateFactory.addOutline(outline, floor.createOutline(floorBounds, direction, scope));

        Path2 square = PathFactory.create();
        // Low 32 bits hold the height, high 32 bits the width
        int heightBits = (int) (floorBounds & 0xFFFFFFFFL);
        float halfHeight = Float.intBitsToFloat(heightBits) / 2.0f;
        float width = Float.intBitsToFloat((int) (floorBounds >> 32));
        float height = Float.intBitsToFloat(heightBits);

        // A NaN half-height, width or height is reported through PathFactory before the rectangle
        // is set.
        if (Float.isNaN(0f) || Float.isNaN(halfHeight)
                || Float.isNaN(width) || Float.isNaN(height)) {
            PathFactory.reportInvalidArgument("Invalid rectangle, make sure no value is NaN");
        }

        // Path2 allocates its RectF lazily: created on first use and reused afterwards.
        if (square.rect == null) square.rect = new RectF();
        square.rect.set(0.0F, halfHeight, width, height);
        square.path.addRect(square.rect, Path.Direction.CCW);
        Path2 matrix = PathFactory.create();
        // combine reports failure with false; that case goes through Failures.illegalArgument and
        // yields null instead of a path.
        if (matrix.combine(outline, square, 2)) {
            return matrix;
        } else {
            Failures.illegalArgument("Path.combine() failed.  This may be due an invalid path; in particular, check for NaN values.");
            return null;
        }
    }

    /**
     * Computes an ItemState for a shadow: bounds moved by the controller's current offset and,
     * when floorColor is true, scaled by the spec's scale added to the controller's own minus one.
     * Example: spec scale 1.1 and controller scaleX 0.95 give 1.1 + 0.95 - 1 = 1.05; with
     * floorColor false both scales stay 1.
     */
    public static final ItemState buildShadowParams(
            Rect2 floorBounds,
            ScrollController controller,
            ScaledSpec spec,
            float slashComposition,
            boolean floorColor
    ) {

        float offsetX = ((Number) controller.offsetX.getValue()).floatValue();
        float offsetY = ((Number) controller.offsetY.getValue()).floatValue();

        // Packs x into the high and y into the low 32 bits; masking the y bits keeps their sign
        // extension from overwriting x.
        long packed = Float.floatToRawIntBits(offsetX);
        long packedFinal = Float.floatToRawIntBits(offsetY) & 0xFFFFFFFFL | (packed << 32);

        Rect2 modifiedOrigin = floorBounds.translate(packedFinal);

        float finalScaleX = 1.0f;
        float finalScaleY = 1.0f;

        if (floorColor) {

            float oldX = ((Number) controller.scaleX.getValue()).floatValue();
            finalScaleX = ((Number) spec.scale.getValue()).floatValue() + oldX - 1.0f;

            float oldY = ((Number) controller.scaleY.getValue()).floatValue();
            finalScaleY = ((Number) spec.scale.getValue()).floatValue() + oldY - 1.0f;

        }

        return new ItemState(
                modifiedOrigin,
                finalScaleX,
                finalScaleY,
                slashComposition,
                0.0f,
                false,
                112
        );
    }

    /**
     * Converts a packed color whose low six bits hold a color-space id. A color equal to fully
     * transparent black in the default space returns 0, and ids 0 to 15 are returned as they are.
     * For other ids the id is decremented by one, every other bit kept, unless it is the default
     * space, one of the two API 34 spaces on an older device, or the API 36 space on an older
     * device; those are converted to fallbackSpace. Example: id 20, none of those, becomes 19.
     */
    public static final long toLegacyColorSpace(long packed) {
        ColorSpaceRef id = ColorSpaceRefs.defaultSpace;
        if (ColorRecord.same(packed, ColorConverter.color(0.0f, 0.0f, 0.0f, 0.0f, id))) return 0L;

        long spaceBits = packed & 0x3FL;
        int spaceId = (int) spaceBits;

        if (spaceId <= 15) return packed;

        if (spaceId != id.id
                && (spaceId != ColorSpaceRefs.newerSpace34.id && spaceId != ColorSpaceRefs.otherSpace34.id
                        || Build.VERSION.SDK_INT >= 34)
                && (spaceId != ColorSpaceRefs.space36.id || Build.VERSION.SDK_INT >= 36)) {
            // shift the id down by one
            return packed & ~0x3FL | spaceBits - 1L;
        }

        return ColorRecord.convert(packed, ColorSpaceRefs.fallbackSpace);
    }

    /**
     * Hands the color to toLegacyColorSpace unless its id is the default space, the API 36 space
     * or one of the two legacy-only spaces; those four are converted to fallbackSpace directly.
     */
    public static final long toSrgbColorSpace(long packed) {
        int spaceId = (int) (packed & 0x3FL);
        if (spaceId != ColorSpaceRefs.defaultSpace.id
                && spaceId != ColorSpaceRefs.space36.id
                && spaceId != ColorSpaceRefs.legacyOnlySpace.id
                && spaceId != ColorSpaceRefs.otherLegacyOnlySpace.id) {
            return toLegacyColorSpace(packed);
        }

        return ColorRecord.convert(packed, ColorSpaceRefs.fallbackSpace);
    }

    public static final ComposeNode graphicsLayer(
            ComposeNode modifier,
            GraphicsBlock block) {
        return modifier.then(new GraphicsBlockElement(block));
    }

    /**
     * Runs block in a context built from the continuation's context and floorContext and returns
     * its result, or SuspendMarker.COROUTINE_SUSPENDED when the caller must suspend. An unchanged
     * context runs block at once in a ContinuationContext; a context with a different interceptor
     * dispatches block and suspends unless it has already finished; a changed context with the
     * same interceptor runs block at once with the thread context switched while it runs.
     */
    public static final Object runWithContext(
            CoroutineContextRef floorContext,
            TwoArgBlock block,
            ContinuationBase continuation
    ) {
        try {
            CoroutineContextRef context = continuation.getContext();
            Boolean shouldCheckFirst = Boolean.FALSE;
            CoroutineContextRef newContext;
            // Folding floorContext with SwitchLambda(29) from false picks the merge: a false
            // result uses plain plus, a true one goes through Checks.combineContext.
            if (!(Boolean) floorContext.fold(new SwitchLambda(29), shouldCheckFirst)) {
                newContext = context.plus(floorContext);
            } else {
                newContext = Checks.combineContext(context, floorContext, false);
            }
            ModifierHelper.ensureActive(newContext);

            Object current;
            if (newContext == context) {
                ContinuationContext hk = new ContinuationContext(continuation, newContext);
                current = LayerKit.startUndispatched(hk, hk, block);
            } else {
                SharedKeys key = SharedKeys.interceptorKey;
                // Comparing the interceptor elements decides whether block has to move to another
                // dispatcher.
                if (!Checks.areEqual(newContext.get(key), context.get(key))) {
                    // Different dispatcher: dispatch and try to suspend
                    BaseContinuation mmContext = new CoroutineWrapper(continuation, newContext);
                    try {
                        // If starting the dispatched continuation throws, the wrapper is resumed
                        // with the failure before the exception propagates.
                        ResumeKit.resumeCancellable(
                                CoreKit.intercepted(CoreKit.createContinuation(mmContext, mmContext, block)),
                                UnitValue.INSTANCE);
                    } catch (Throwable t) {
                        mmContext.resumeWith(new Failure(t));
                        throw t;
                    }
                    // The decision field settles the race between this caller and the dispatched
                    // block. Reading 2 means the result is already stored in the wrapper, so it is
                    // returned now or its cause thrown. Reading 0 and exchanging it for 1 tells
                    // the caller to suspend, and the result reaches continuation later. The loop
                    // repeats only when the field changes between the read and the exchange; any
                    // other nonzero value is reported as an illegal state.
                    AtomicIntegerFieldUpdater decision = CoroutineWrapper.decisionUpdater;
                    do {
                        int state = decision.get(mmContext);
                        if (state != 0) {
                            if (state == 2) {
                                Object result = UiKit.unbox(ResultUpdaters.state.get(mmContext));
                                if (result instanceof CompletedExceptionally) {
                                    throw ((CompletedExceptionally) result).cause;
                                }
                                return result;
                            }
                            Failures.illegalState("Already suspended");
                            return null;
                        }
                    } while (!decision.compareAndSet(mmContext, 0, 1));
                    return SuspendMarker.COROUTINE_SUSPENDED;
                }
                // Same interceptor but a different context: no dispatch is needed, but
                // thread-context elements must reflect the new context while block runs, and the
                // finally restores the previous values even when block throws.
                ContinuationImplBase a3 = new ContinuationImplBase(newContext, continuation);
                CoroutineContextRef threadContext = a3.context;
                Object previous = Checks.updateThreadContext(threadContext, null);
                try {
                    current = LayerKit.startUndispatched(a3, a3, block);
                } finally {
                    Checks.restoreThreadContext(threadContext, previous);
                }
            }
            return current;
        } catch (Throwable undeclared) {
            // Every throwable, checked ones included, leaves through rethrow without being
            // wrapped.
            throw rethrow(undeclared);
        }
    }

    /**
     * Provides one value to content: computes the provider map for value, derives the locals
     * content will see, and runs content inside a provider group. The cached map sits in the first
     * slot of group 201, and the chosen locals become impl.providerCache and are recorded with the
     * composer when they changed. The enclosing providersChanged flag is saved on
     * impl.providerStack and restored after content returns, so nested providers each restore
     * their own level.
     */
    public static final void rememberProvider(
            ProvidedEntry value,
            TwoArgBlock composable,
            ComposerScope composer,
            int i) {

        ComposerState impl = (ComposerState) composer;
        impl.startRestartGroup(-149765515);
        AnnotatorStack oldObserver = impl.providerStack;

        // 读当前 parent provider map
        LocalMap providers = impl.currentLocals();

        impl.startGroup(201, ProviderKeys.providerGroupKey);

        // The slot holds the map from the previous composition, or the EMPTY marker on first
        // composition, in which case the current map counts as null.
        Object localMap = impl.nextSlot();

        // 取当前 provider map 快照
        MapValue currentProviderMap;
        if (Checks.areEqual(localMap, SlotMarker.EMPTY)) {
            currentProviderMap = null;
        } else {
            currentProviderMap = (MapValue) localMap;
        }

        // 计算更新后的 provider map
        HashKey key = value.local;
        // The key computes the next map from the entry and the previous one; the slot is rewritten
        // only when the result differs, so an unchanged map leaves the slot table untouched.
        MapValue nextProviderMap = key.updatedStateOf(value, currentProviderMap);

        boolean unchanged = nextProviderMap.equals(currentProviderMap);

        if (!unchanged) {
            impl.updateSlot(nextProviderMap);
        }

        boolean providerMapChanged;

        // While inserting there is no stored parent map to compare with; the entry is added unless
        // it can't override and the key is already provided, and the composer's providers are
        // marked invalid.
        if (impl.inserting) {
            // 插入阶段
            if (value.canOverride || !providers.containsKey(key)) {
                providers = providers.putValue(key, nextProviderMap);
            }
            impl.providersInvalid = true;
            providerMapChanged = false;

        } else {

            // 更新阶段
            GroupReader reader = impl.reader;
            // When updating, the locals chosen last time are stored as the auxiliary value of the
            // current group and are read back here for comparison.
            int group = reader.currentGroup;
            Object slot = reader.groupAux(reader.groups, group);

            LocalMap oldParentProviderMap = (LocalMap) slot;

            // The previous locals are reused when the composer is skipping and the map is
            // unchanged, or when the entry can't override an existing key, but only while no
            // enclosing provider has reported a change; otherwise the entry is put into the
            // current locals.
            if (impl.skipping() && unchanged || !value.canOverride && providers.containsKey(key)) {
                if (unchanged && !impl.providersChanged || !impl.providersChanged) {
                    providers = oldParentProviderMap;
                }
            } else {
                providers = providers.putValue(key, nextProviderMap);
            }

            // Change is decided by identity: reusing the old map object counts as unchanged, and a
            // reusing composer always counts as changed.
            providerMapChanged = impl.reusing || oldParentProviderMap != providers;
        }

        // 更新 provider 容器
        if (providerMapChanged && !impl.inserting) {
            impl.recordProviders(providers);
        }

        // Saves the enclosing flag as 1 or 0 so it can be restored after content runs.
        oldObserver.push(impl.providersChanged ? 1 : 0);
        impl.providersChanged = providerMapChanged;
        impl.providerCache = providers;

        // Group 202 is keyed by the chosen locals, and content composes inside it.
        impl.startProviderGroup(ProviderKeys.providerMapsKey, 202, providers, 0);

        // 生成内容
        composable.invoke(impl, i >> 3 & 0xe);

        // The two endGroup calls close, in order, provider group 202 and group 201.
        impl.endGroup(false);
        impl.endGroup(false);

        impl.providersChanged = oldObserver.pop() != 0;
        impl.providerCache = null;

        // When a restart scope exists, the recorded block reruns this method with the same value,
        // content and flags.
        RestartScope scope = impl.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new ProviderRestart(value, composable, i, 2);
        }
    }

    /**
     * Array form of rememberProvider. The values group 204 stores two maps: the final locals
     * (parent map plus entries) and the map built from the entries alone, which later compositions
     * compare against.
     */
    public static final void rememberProviders(
            ProvidedEntry[] values,
            TwoArgBlock composable,
            ComposerScope composer,
            int i
    ) {

        ComposerState impl = (ComposerState) composer;
        impl.startRestartGroup(415205898);
        AnnotatorStack oldObserver = impl.providerStack;
        LocalMap parentProviderMap = impl.currentLocals();

        impl.startGroup(201, ProviderKeys.providerGroupKey);

        OpaqueKey valuesKey = ProviderKeys.providerValuesKey;
        LocalMap finalProviderMap;
        boolean providerChanged;

        if (impl.inserting) {

            // Checks.buildProviderMap turns values into a map relative to the parent, with
            // LocalMap.EMPTY as the previous result on first insertion.
            LocalMap resultProviders = Checks.buildProviderMap(values, parentProviderMap, LocalMap.EMPTY);

            LocalMapBuilder builder = parentProviderMap.builder();
            builder.putAll(resultProviders);
            finalProviderMap = builder.build();

            // The final locals are written before the entries map; the update branch reads them
            // back from slot positions 0 and 1.
            impl.startGroup(204, valuesKey);
            impl.skipSlot();
            impl.setSlot(finalProviderMap);
            impl.skipSlot();
            impl.setSlot(resultProviders);
            impl.endGroup(false);

            impl.providersInvalid = true;
            providerChanged = false;

        } else {

            GroupReader reader = impl.reader;
            Object finalProviderRead = reader.groupSlot(reader.currentGroup, 0);
            LocalMap oldMapRead = (LocalMap) finalProviderRead;

            GroupReader parentReader = impl.reader;
            Object parentProviderRead = parentReader.groupSlot(parentReader.currentGroup, 1);
            LocalMap oldParentProviderRead = (LocalMap) parentProviderRead;

            LocalMap mergedParentProviderMap =
                    Checks.buildProviderMap(values, parentProviderMap, oldParentProviderRead);

            // When skipping, not reusing, and the rebuilt entries equal the stored ones, the
            // values group is skipped whole and the stored final locals are reused; nodeIndex
            // advances by what skipGroup returns.
            if (impl.skipping() && !impl.reusing && oldParentProviderRead.equals(mergedParentProviderMap)) {

                int nodeIndex = impl.nodeIndex;
                impl.nodeIndex = impl.reader.skipGroup() + nodeIndex;
                finalProviderMap = oldMapRead;
                providerChanged = false;

            } else {

                LocalMapBuilder builder = parentProviderMap.builder();
                builder.putAll(mergedParentProviderMap);
                finalProviderMap = builder.build();

                impl.startGroup(204, valuesKey);
                impl.skipSlot();
                impl.setSlot(finalProviderMap);
                impl.skipSlot();
                impl.setSlot(mergedParentProviderMap);
                impl.endGroup(false);

                // Here equality, not identity as in rememberProvider, decides whether the locals
                // changed.
                providerChanged = impl.reusing
                        || !Checks.areEqual(finalProviderMap, oldMapRead);
            }
        }

        if (providerChanged && !impl.inserting) {
            impl.recordProviders(finalProviderMap);
        }

        oldObserver.push(impl.providersChanged ? 1 : 0);
        impl.providersChanged = providerChanged;
        impl.providerCache = finalProviderMap;

        impl.startProviderGroup(
                ProviderKeys.providerMapsKey,
                202,
                finalProviderMap,
                0
        );

        // Bits 4 to 6 of i, which describe content, move down to bits 1 to 3 for the content call.
        // Example: i = 0x30 gives 6. rememberProvider forwards its flags the same way.
        composable.invoke(impl, i >> 3 & 0xe);

        impl.endGroup(false);
        impl.endGroup(false);

        impl.providersChanged = oldObserver.pop() != 0;
        impl.providerCache = null;

        RestartScope localScope = impl.endRestartGroup();
        if (localScope != null) {
            localScope.updateBlock = new ProviderRestart(values, composable, i, 3);
        }
    }

    /**
     * Emits a layout node drawing a glow over modifier and, inside it, a backdrop layer plus a box
     * hosting content. With blur set it requires backdrop and remembers a blur node, and on API 33
     * or later also a RenderEffect applied through a graphics layer. With reduced set in
     * LocalFlags, blur present and API 33 or later it adds panel shader settings and an
     * anti-aliased Paint. startAction, endAction and layerAction reach the InteractionHandler
     * drawn over the backdrop layer.
     */
    public static final void drawGlowEffect(
            ComposeNode modifier,
            ListenerAdapter blur,
            Backdrop backdrop,
            TintStyle tintStyle,
            boolean highlight,
            long tintColor,
            Backdrop contentBackdrop,
            NoArgBlock startAction,
            NoArgBlock endAction,
            NoArgBlock layerAction,
            ContentLambda content,
            ComposerScope composer1,
            int i
    ) {
        ComposerState battleUi = (ComposerState) composer1;
        battleUi.startRestartGroup(-541717856);
        // Each parameter n owns a three-bit field at bits 3n+1 to 3n+3; each check ORs 0b10 into
        // it when the argument differs from the remembered one and 0b01 when it matches. Example:
        // blur is parameter 1, so a changed blur adds 32 (bits 4 to 6 hold 0b010) and an unchanged
        // one adds 16.
        int dirty = i | (battleUi.changed(blur) ? 32 : 16) | (battleUi.changedInstance(backdrop) ? 256 : 128)
                | (battleUi.changed(tintStyle) ? 2048 : 1024) | (battleUi.changedBoolean(highlight) ? 16384 : 8192)
                | (battleUi.changedLong(tintColor) ? 131072 : 65536)
                | (battleUi.changedInstance(contentBackdrop) ? 1048576 : 524288)
                | (battleUi.changedInstance(layerAction) ? 536870912 : 268435456);
        // The mask keeps bit 0 and the low bit of every field; the comparison with 0x12492492 is
        // false only when bit 0 is clear and every field reports a match, and that lets
        // shouldExecute skip the body.
        if (battleUi.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            int sdk = Build.VERSION.SDK_INT;
            RenderEffect effect;
            // Both branches open a replace group with its own key, even the one that remembers
            // nothing, so when the condition flips the composer replaces the group instead of
            // reading slots written by the other branch; the same pattern recurs below.
            if (sdk >= 33 && blur != null) {
                battleUi.startReplaceGroup(-2124006359);
                effect = RenderEffectFactory.rememberBlurEffect(blur.radiusX, blur.radiusY, blur.tileMode,
                        blur.radius > 0, tintColor, battleUi, dirty & 0x70000 | 0xc00);
                battleUi.endGroup(false);
            } else {
                battleUi.startReplaceGroup(-2123791747);
                battleUi.endGroup(false);
                effect = null;
            }

            BlurEffectNode blurNode;
            if (blur != null) {
                battleUi.startReplaceGroup(-2123745122);
                // With blur set, a missing backdrop is reported as an illegal state.
                if (backdrop == null) {
                    Failures.illegalState("Required value was null.");
                    return;
                }
                backdrop.prepare(battleUi, 8);
                blurNode = ThemeDefaults.rememberBlurNode(backdrop, tintStyle.tint, blur.radius, battleUi, 8);
                battleUi.endGroup(false);
            } else {
                battleUi.startReplaceGroup(-2123581443);
                battleUi.endGroup(false);
                blurNode = null;
            }

            // The EffectHolder is recreated only when the effect object changes or on first
            // composition; a null effect stores null, which takes the empty layer branch below.
            boolean effectChanged = battleUi.changed(effect);
            Object effectSlot = battleUi.nextSlot();
            EmptyMarker empty = SlotMarker.EMPTY;
            if (effectChanged || effectSlot == empty) {
                EffectHolder holder;
                if (effect != null) {
                    holder = new EffectHolder(effect);
                } else {
                    holder = null;
                }
                battleUi.updateSlot(holder);
                effectSlot = holder;
            }
            EffectState effectState = (EffectState) effectSlot;

            AnimationJob layer;
            if (effectState != null) {
                battleUi.startReplaceGroup(-2123426566);
                layer = LayerKit.rememberGraphicsLayer(battleUi);
                // disposableEffect receives the layer and the effect state as keys and the cached
                // lambda, rebuilt when either changes, as its body.
                boolean layerChanged = battleUi.changedInstance(layer) | battleUi.changed(effectState);
                Object layerSlot = battleUi.nextSlot();
                if (layerChanged || layerSlot == empty) {
                    layerSlot = new ComposeLambda(layer, effectState, 22);
                    battleUi.updateSlot(layerSlot);
                }
                OneArgBlock disposer = (OneArgBlock) layerSlot;
                int defaultFlags = AnimationJob.defaultFlags;
                Checks.disposableEffect(layer, effectState, disposer, battleUi);
                battleUi.endGroup(false);
            } else {
                battleUi.startReplaceGroup(-2123197539);
                battleUi.endGroup(false);
                layer = null;
            }

            boolean reduced = (Boolean) battleUi.consume(LocalFlags.reduced);
            boolean shaderChanged = battleUi.changedBoolean(blur != null) | battleUi.changedBoolean(reduced);
            Object shaderSlot = battleUi.nextSlot();
            if (shaderChanged || shaderSlot == empty) {
                ShaderSettings settings;
                // Settings exist only with blur, reduced and API 33 or later; the Paint below
                // exists only when they do, and flag 1 is Paint.ANTI_ALIAS_FLAG.
                if (blur != null && reduced && sdk >= 33) {
                    settings = new ShaderSettings(ShaderSettingsKind.Panel);
                } else {
                    settings = null;
                }
                battleUi.updateSlot(settings);
                shaderSlot = settings;
            }
            ShaderSettings shader = (ShaderSettings) shaderSlot;

            boolean paintChanged = battleUi.changed(shader);
            Object paintSlot = battleUi.nextSlot();
            if (paintChanged || paintSlot == empty) {
                Paint paint;
                if (shader != null) {
                    paint = new Paint(1);
                } else {
                    paint = null;
                }
                battleUi.updateSlot(paint);
                paintSlot = paint;
            }
            Paint paint = (Paint) paintSlot;

            // (0xe000 & dirty) == 16384 tests highlight's field (bits 13 to 15) for 0b010, so a
            // changed highlight recreates the GlowDraw.
            boolean glowChanged = battleUi.changedInstance(shader) | battleUi.changedInstance(paint)
                    | (0xe000 & dirty) == 16384;
            Object glowSlot = battleUi.nextSlot();
            if (glowChanged || glowSlot == empty) {
                glowSlot = new GlowDraw(shader, 0, paint, highlight);
                battleUi.updateSlot(glowSlot);
            }
            ComposeNode outer = drawOverlay(modifier, (OneArgBlock) glowSlot);

            // The measure policy slot is filled on first composition and reused afterwards.
            Object policySlot = battleUi.nextSlot();
            if (policySlot == empty) {
                policySlot = Measures.emptyPolicy;
                battleUi.updateSlot(policySlot);
            }
            MeasureRule policy = (MeasureRule) policySlot;
            int hashCode = Long.hashCode(battleUi.keyHash);
            LocalMap locals = battleUi.currentLocals();
            ComposeNode materialized = RenderEffectFactory.materialize(battleUi, outer);
            NodeCompanion.instance.getClass();
            // Node emission: startNode, create the node while inserting or reuse the existing one,
            // then apply policy, locals and key hash, call initNode, and set the materialized
            // modifier last; the content node below repeats the order, with the key hash set
            // through ComposeHelpers.
            battleUi.startNode();
            boolean inserting = battleUi.inserting;
            NodeFactory factory = TreeNode.factory;
            if (inserting) {
                battleUi.createNode(factory);
            } else {
                battleUi.useNode();
            }
            SwitchLambda setPolicy = SharedKeys.setMeasurePolicy;
            SlotUpdater.set(battleUi, setPolicy, policy);
            SwitchLambda setLocals = SharedKeys.setLocalMap;
            SlotUpdater.set(battleUi, setLocals, locals);
            Integer compositeKeyHash = hashCode;
            SwitchLambda setKeyHash = SharedKeys.setCompositeKeyHash;
            SlotUpdater.set(battleUi, setKeyHash, compositeKeyHash);
            SlotUpdater.initNode(battleUi);
            SwitchLambda setModifier = SharedKeys.setModifier;
            SlotUpdater.set(battleUi, setModifier, materialized);

            EmptyModifier base = EmptyModifier.INSTANCE;
            // Mask 0xFFFFF sets every defaults bit of background: alpha 1, the rectangle shape,
            // and its flag false.
            ComposeNode layerBase = background(base, 0.0F, null, 1048575);
            boolean blurChanged = battleUi.changedInstance(blurNode);
            Object blurSlot = battleUi.nextSlot();
            if (blurChanged || blurSlot == empty) {
                blurSlot = new CaseLambda(18, blurNode);
                battleUi.updateSlot(blurSlot);
            }
            ComposeNode backdropNode = Checks.backdropLayer(drawOverlay(layerBase, (OneArgBlock) blurSlot), contentBackdrop);
            // The handler is rebuilt when layerAction's field (bits 28 to 30), blur's (bits 4 to
            // 6) or tintStyle's (bits 10 to 12) holds 0b010, or when the blur node or layer object
            // changes.
            boolean handlerChanged = (0x70000000 & dirty) == 536870912
                    | (battleUi.changedInstance(blurNode) | battleUi.changedInstance(layer))
                    | (dirty & 0x70) == 32 | (dirty & 0x1c00) == 2048;
            Object handlerSlot = battleUi.nextSlot();
            if (handlerChanged || handlerSlot == empty) {
                InteractionHandler handler = new InteractionHandler(blurNode, startAction, endAction, layer, blur,
                        layerAction, tintStyle);
                battleUi.updateSlot(handler);
                handlerSlot = handler;
            }
            // emptyBox composes a box carrying the backdrop layer, the blur overlay and the
            // handler overlay.
            BoxKit.emptyBox(drawOverlay(backdropNode, (OneArgBlock) handlerSlot), battleUi, 0);

            Object contentSlot = battleUi.nextSlot();
            if (contentSlot == empty) {
                contentSlot = new ModifierLambda(5);
                battleUi.updateSlot(contentSlot);
            }
            ComposeNode contentModifier = drawOverlay(base, (OneArgBlock) contentSlot);
            MeasureRule contentPolicy = BoxKit.measurePolicyOf(SharedKeys.topStart, false);
            int contentHash = Long.hashCode(battleUi.keyHash);
            LocalMap contentLocals = battleUi.currentLocals();
            ComposeNode contentMaterialized = RenderEffectFactory.materialize(battleUi, contentModifier);
            battleUi.startNode();
            if (battleUi.inserting) {
                battleUi.createNode(factory);
            } else {
                battleUi.useNode();
            }
            SlotUpdater.set(battleUi, setPolicy, contentPolicy);
            SlotUpdater.set(battleUi, setLocals, contentLocals);
            ComposeHelpers.setKeyHash(contentHash, battleUi, setKeyHash, battleUi);
            SlotUpdater.set(battleUi, setModifier, contentMaterialized);
            Integer contentFlags = 54;
            content.invokeWithScope(BoxScopeImpl.INSTANCE, battleUi, contentFlags);
            // The node groups close innermost first: the content box, then the outer glow node.
            battleUi.endGroup(true);
            battleUi.endGroup(true);
        } else {
            battleUi.skipToGroupEnd();
        }
        // The restart block keeps every argument and the original flag word i, so recomposing this
        // scope reruns the method with the same inputs.
        RestartScope scope = battleUi.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new GlowRestart(modifier, blur, backdrop, tintStyle, highlight, tintColor,
                    contentBackdrop, startAction, endAction, layerAction, content, i);
        }
    }

    /**
     * Emits a node of width f and height 56 that reports its placement to onPlaced, and inside it
     * a full-size layer clipped to shape that carries drag, scale and glass effects when
     * interactive, and runs content there. i2 marks parameters to default: 0x40 opaque (false),
     * 0x80 color (a fixed packed value), 0x100 interactive (true) and 0x200 state (null). A
     * defaulted parameter's field in dirty is set to 0b011, so it never reports a change.
     */
    public static final void renderPanelWithBackdrop(
            float f,
            ScrollController controller,
            ScaledSpec spec,
            boolean enabled,
            ItemMeasurePolicy shape,
            AnimationJob layer,
            boolean opaque,
            long color,
            boolean interactive,
            PanelState state,
            OneArgBlock onPlaced,
            ContentLambda content,
            ComposerScope composer,
            int i,
            int i2
    ) {
        ComposerState impl = (ComposerState) composer;
        impl.startRestartGroup(839607375);
        // f is checked only when the caller left its field (bits 1 to 3) empty; controller, spec,
        // enabled, shape and layer are checked on every call.
        int dirty = ((i & 6) == 0 ? i | (impl.changedFloat(f) ? 4 : 2) : i)
                | (impl.changedInstance(controller) ? 32 : 16) | (impl.changedInstance(spec) ? 256 : 128)
                | (impl.changedBoolean(enabled) ? 2048 : 1024) | (impl.changed(shape) ? 16384 : 8192)
                | (impl.changedInstance(layer) ? 131072 : 65536);
        int opaqueDefault = i2 & 0x40;
        if (opaqueDefault != 0) {
            dirty |= 0x180000;
        } else if ((i & 0x180000) == 0) {
            dirty |= impl.changedBoolean(opaque) ? 1048576 : 524288;
        }
        int colorDefault = i2 & 0x80;
        if (colorDefault != 0) {
            dirty |= 0xc00000;
        } else {
            dirty |= impl.changedLong(color) ? 8388608 : 4194304;
        }
        int interactiveDefault = i2 & 0x100;
        if (interactiveDefault != 0) {
            dirty |= 0x6000000;
        } else {
            dirty |= impl.changedBoolean(interactive) ? 67108864 : 33554432;
        }
        // For state, bit 0x40000000 of i selects an identity check instead of an equality check.
        int stateDefault = i2 & 0x200;
        dirty |= stateDefault != 0 ? 805306368
                : ((((i & 0x40000000) == 0 ? impl.changed(state) : impl.changedInstance(state))) ? 536870912 : 268435456);
        PanelState currentState;
        if (impl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378)) {
            if (opaqueDefault != 0) {
                opaque = false;
            }
            if (colorDefault != 0) {
                color = -4294967296L;
            }
            if (interactiveDefault != 0) {
                interactive = true;
            }
            if (stateDefault != 0) {
                currentState = null;
            } else {
                currentState = state;
            }
            // active needs interactive true and, when a state is given, state.isActive(); a
            // missing state counts as active. Example: interactive true with no state gives true,
            // and interactive false gives false whatever the state.
            boolean active = interactive && (currentState != null ? currentState.isActive() : true);
            Boolean activeKey = active;
            boolean activeChanged = impl.changedBoolean(active);
            int specBits = dirty & 0x380;
            // specBits == 256 means spec's field (bits 7 to 9) reports 0b010; the effect lambda is
            // rebuilt on that, on a new spec instance, or when active flips.
            boolean scaleChanged = activeChanged | (specBits == 256 || impl.changedInstance(spec));
            Object scaleSlot = impl.nextSlot();
            EmptyMarker empty = SlotMarker.EMPTY;
            if (scaleChanged || scaleSlot == empty) {
                scaleSlot = new ScaleEffectLambda(active, spec, null, 1);
                impl.updateSlot(scaleSlot);
            }
            TwoArgBlock scaleEffect = (TwoArgBlock) scaleSlot;
            PathInterpolator interpolator = ScaledSpec.interpolator;
            // spec and the boxed active value are passed as the effect's two keys.
            Checks.launchedEffectPair(spec, activeKey, scaleEffect, impl);
            // opaque selects the glass variant and a fixed tint; otherwise the color argument
            // tints the glass.
            GlassVariant variant = opaque ? GlassVariant.OpaqueSmall1 : GlassVariant.OpaqueSmall2;
            long tint = opaque ? -4294967296L : color;
            // The flag word moves interactive's field (bits 25 to 27) to bits 1 to 3 and enabled's
            // field (bits 10 to 12) to bits 7 to 9, the positions of those arguments in the glass
            // call.
            ModifierPair glass = NodeKit.rememberGlassEffect(interactive, variant, enabled, null, null, null,
                    new ColorRecord(tint), null, null, impl, dirty >> 24 & 0xe | dirty >> 3 & 0x380, 0, 61432);
            ComposeNode glassModifier = (ComposeNode) glass.modifier;
            OneArgBlock glassDraw = (OneArgBlock) glass.drawBlock;
            EmptyModifier base = EmptyModifier.INSTANCE;
            // Outer node: width f, height 56, with onPlaced notified on placement.
            ComposeNode outer = UiKit.onPlaced(Sizes.height(Sizes.width(base, f), 56.0F), onPlaced);
            BoxAlignment topStart = SharedKeys.topStart;
            MeasureRule policy = BoxKit.measurePolicyOf(topStart, false);
            int hashCode = Long.hashCode(impl.keyHash);
            LocalMap locals = impl.currentLocals();
            ComposeNode materialized = RenderEffectFactory.materialize(impl, outer);
            NodeCompanion.instance.getClass();
            impl.startNode();
            boolean inserting = impl.inserting;
            NodeFactory factory = TreeNode.factory;
            if (inserting) {
                impl.createNode(factory);
            } else {
                impl.useNode();
            }
            SwitchLambda setPolicy = SharedKeys.setMeasurePolicy;
            SlotUpdater.set(impl, setPolicy, policy);
            SwitchLambda setLocals = SharedKeys.setLocalMap;
            SlotUpdater.set(impl, setLocals, locals);
            Integer compositeKeyHash = hashCode;
            SwitchLambda setKeyHash = SharedKeys.setCompositeKeyHash;
            SlotUpdater.set(impl, setKeyHash, compositeKeyHash);
            SlotUpdater.initNode(impl);
            SwitchLambda setModifier = SharedKeys.setModifier;
            SlotUpdater.set(impl, setModifier, materialized);
            FillModifier fill = Sizes.fillMaxSizeModifier;
            // The transform is rebuilt when controller, state, active or spec change; for
            // controller and spec a caller-reported 0b010 counts without the identity check.
            boolean transformInputsChanged = ((dirty & 0x70) == 32 || impl.changedInstance(controller))
                    | ((dirty & 0x70000000) == 536870912 || (dirty & 0x40000000) != 0 && impl.changedInstance(currentState))
                    | impl.changedBoolean(active);
            boolean transformChanged = (specBits == 256 || impl.changedInstance(spec)) | transformInputsChanged;
            Object transformSlot = impl.nextSlot();
            if (transformChanged || transformSlot == empty) {
                transformSlot = new PanelTransform(controller, currentState, active, spec);
                impl.updateSlot(transformSlot);
            }
            ComposeNode transformed = clearAndSetSemantics(fill, (OneArgBlock) transformSlot);
            ComposeNode interaction;
            // The interactive branch adds drag and scale driven by controller and spec and then
            // the glass modifier; the other branch adds only a cached semantics block.
            if (interactive) {
                impl.startReplaceGroup(-1377058279);
                impl.endGroup(false);
                interaction = ColorConverter.scaledBy(
                        ColorConverter.draggable(base, controller, active, false, null, 8), spec, active)
                        .then(glassModifier);
            } else {
                impl.startReplaceGroup(-1377056768);
                Object semanticsSlot = impl.nextSlot();
                if (semanticsSlot == empty) {
                    semanticsSlot = new IndexedBlock(20);
                    impl.updateSlot(semanticsSlot);
                }
                OneArgBlock semantics = (OneArgBlock) semanticsSlot;
                AtomicInteger counter = SemanticsIds.counter;
                SemanticsModifier semanticsModifier = new SemanticsModifier(semantics);
                impl.endGroup(false);
                interaction = semanticsModifier;
            }
            ComposeNode combined = transformed.then(interaction);
            int layerChanged = (dirty & 0x70000) != 131072 && !impl.changedInstance(layer) ? 0 : 1;
            Object layerSlot = impl.nextSlot();
            if (layerChanged != 0 || layerSlot == empty) {
                layerSlot = new LayerDraw(layer, 3);
                impl.updateSlot(layerSlot);
            }
            // Layer drawing is applied before clipping to shape, and the glass draw block wraps
            // the clipped result.
            ComposeNode clipped = clip(drawForeground(combined, (OneArgBlock) layerSlot), shape);
            boolean glassChanged = impl.changed(glassDraw);
            Object glassSlot = impl.nextSlot();
            if (glassChanged || glassSlot == empty) {
                glassSlot = new DrawBlockLambda(6, glassDraw);
                impl.updateSlot(glassSlot);
            }
            ComposeNode inner = drawWithContentLayer(clipped, (OneArgBlock) glassSlot);
            MeasureRule innerPolicy = BoxKit.measurePolicyOf(topStart, false);
            int innerHash = Long.hashCode(impl.keyHash);
            LocalMap innerLocals = impl.currentLocals();
            ComposeNode innerMaterialized = RenderEffectFactory.materialize(impl, inner);
            impl.startNode();
            if (impl.inserting) {
                impl.createNode(factory);
            } else {
                impl.useNode();
            }
            SlotUpdater.set(impl, setPolicy, innerPolicy);
            SlotUpdater.set(impl, setLocals, innerLocals);
            ComposeHelpers.setKeyHash(innerHash, impl, setKeyHash, impl);
            SlotUpdater.set(impl, setModifier, innerMaterialized);
            content.invoke(impl, 6);
            impl.endGroup(true);
            impl.endGroup(true);
        } else {
            impl.skipToGroupEnd();
            // When the body is skipped, the restart block gets the state argument as passed.
            currentState = state;
        }
        RestartScope scope = impl.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new PanelRestart(f, controller, spec, enabled, shape, layer, opaque, color, interactive,
                    currentState, onPlaced, content, i, i2);
        }
    }

    /**
     * Bottom bar: resolves defaults, checks selectedIndex, remembers per-indicator states, layers,
     * shadow specs and controllers, then emits a padded node above the navigation bar hosting a
     * constrained box whose content is BarContent. Two PanelState objects each get a bounds
     * tracker and an animation sync effect tying them to the main controller and spec, and a
     * selection effect runs keyed on selectedIndex.
     */
    public static final void bottomBar(ComposeNode modifier, Backdrop backdrop, BarState barState, List items,
            int selectedIndex, long containerColor, boolean darkTheme, long contentColor, long glowColor,
            ItemMeasurePolicy barShape, ItemMeasurePolicy itemShape, long activeColor, long inactiveColor,
            OneArgBlock onSelect, ComposerScope composer, int changed) {
        Boolean noRestart = false;
        ComposerState impl = (ComposerState) composer;
        impl.startRestartGroup(-1106248721);
        // Parameter 0's field is forced to 0b011, and empty fields for backdrop and barState get
        // 0b001, so none of them reports a change; 0x36db0000 below marks parameters 5 to 9 as
        // 0b011 for the same reason.
        int dirty = changed | 6;
        if ((changed & 0x30) == 0) {
            dirty = changed | 0x16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= 0x80;
        }
        if ((changed & 0xc00) == 0) {
            // items is checked by equality unless bit 0x1000 of changed asks for an identity
            // check.
            dirty |= ((changed & 0x1000) == 0 ? impl.changed(items) : impl.changedInstance(items)) ? 2048 : 1024;
        }
        int dirtyAll = ((changed & 0x6000) == 0 ? dirty | (impl.changedInt(selectedIndex) ? 16384 : 8192) : dirty)
                | 0x36db0000;
        BarState currentState;
        ItemMeasurePolicy currentBarShape;
        ItemMeasurePolicy currentItemShape;
        Backdrop currentBackdrop;
        ComposeNode barModifier;
        if (impl.shouldExecute(dirtyAll & 1, (0x12492493 & dirtyAll) != 306783378)) {
            impl.startDefaults();
            EmptyModifier base = EmptyModifier.INSTANCE;
            EmptyMarker empty = SlotMarker.EMPTY;
            int dirtyDefaults;
            // Bit 0 of changed set while defaults are still valid means they were computed on an
            // earlier pass, so the arguments are used as they are.
            if ((changed & 1) != 0 && !impl.defaultsInvalid()) {
                impl.skipToGroupEnd();
                currentBackdrop = backdrop;
                currentState = barState;
                currentItemShape = itemShape;
                dirtyDefaults = dirtyAll & ~0x3f0;
                barModifier = modifier;
                currentBarShape = barShape;
            } else {
                // In this branch every defaultable parameter is replaced, whatever the caller
                // passed: the backdrop comes from BackdropLocals and is required, the state is
                // remembered, the container color becomes transparent, darkTheme follows the theme
                // local or the configuration's night mode, and shapes, colors and modifier take
                // fixed values.
                Object localBackdrop = impl.consume(BackdropLocals.backdrop);
                if (localBackdrop == null) {
                    Failures.illegalState("\u5e95\u680f\u9700\u8981\u663e\u5f0f backdrop \u6216 COUI Scaffold \u7684\u72ec\u7acb\u680f\u4f4d");
                    return;
                }
                currentBackdrop = (Backdrop) localBackdrop;
                Object stateSlot = impl.nextSlot();
                if (stateSlot == empty) {
                    stateSlot = new BarState(3);
                    impl.updateSlot(stateSlot);
                }
                currentState = (BarState) stateSlot;
                dirtyDefaults = dirtyAll & ~0x3f0;
                containerColor = ColorConverter.color(0.0F, 0.0F, 0.0F, 0.0F, ColorSpaceRefs.defaultSpace);
                Boolean darkOverride = (Boolean) impl.consume(ThemeLocals.darkTheme);
                if (darkOverride == null) {
                    impl.startReplaceGroup(-1039446357);
                    // uiMode & 0x30 is the night-mode field, and 0x20 in it means night mode is
                    // on.
                    if ((((Configuration) impl.consume(AndroidCompositionLocals_androidKt.LocalConfiguration)).uiMode
                            & 0x30) == 32) {
                        darkTheme = true;
                    } else {
                        darkTheme = false;
                    }
                    impl.endGroup(false);
                } else {
                    darkTheme = ComposeHelpers.resolveBoolean(impl, -1039447287, false, darkOverride);
                }
                UiKit.applyDarkMode(darkTheme, impl, 48);
                CornerShape capsule = BarShapes.capsule;
                currentBarShape = BarShapes.capsule;
                currentItemShape = ItemShapes.rounded;
                activeColor = ColorRecord.withAlpha(0.9019608F, darkTheme ? -4294967296L : -72057594037927936L);
                inactiveColor = ColorRecord.withAlpha(0.72156864F, darkTheme ? -4294967296L : -72057594037927936L);
                glowColor = 0L;
                contentColor = -4294967296L;
                barModifier = base;
            }
            impl.endDefaults();
            // items must be non-empty and selectedIndex inside it. Example: three items accept 0,
            // 1 or 2; 3 or -1 fails.
            if (!(!items.isEmpty() && selectedIndex >= 0 && selectedIndex < items.size())) {
                Failures.illegalArgument("Failed requirement.");
                return;
            }
            DensityRef density = (DensityRef) impl.consume(UiLocals.density);
            LayoutDir direction = (LayoutDir) impl.consume(UiLocals.layoutDirection);
            // Both panel states are recreated, losing their previous contents, when density or
            // layout direction changes.
            boolean firstChanged = impl.changed(density) | impl.changedInt(direction.ordinal());
            Object firstSlot = impl.nextSlot();
            if (firstChanged || firstSlot == empty) {
                firstSlot = new PanelState();
                impl.updateSlot(firstSlot);
            }
            PanelState firstState = (PanelState) firstSlot;
            boolean secondChanged = impl.changed(density) | impl.changedInt(direction.ordinal());
            Object secondSlot = impl.nextSlot();
            if (secondChanged || secondSlot == empty) {
                secondSlot = new PanelState();
                impl.updateSlot(secondSlot);
            }
            PanelState secondState = (PanelState) secondSlot;
            if ((Boolean) firstState.shown.getValue()) {
                ((Boolean) firstState.pressed.getValue()).getClass();
            }
            if ((Boolean) secondState.shown.getValue()) {
                ((Boolean) secondState.pressed.getValue()).getClass();
            }
            boolean syncChanged = impl.changedInstance(firstState) | impl.changedInstance(secondState);
            Object syncSlot = impl.nextSlot();
            if (syncChanged || syncSlot == empty) {
                syncSlot = new SyncLambda(firstState, secondState, 9);
                impl.updateSlot(syncSlot);
            }
            // The sync lambda is cached on both states and handed to disposableEffect with both
            // states as keys.
            Checks.disposableEffect(firstState, secondState, (OneArgBlock) syncSlot, impl);
            boolean reduced = (Boolean) impl.consume(LocalFlags.reduced);
            boolean glowChanged = impl.changedBoolean(darkTheme) | impl.changedLong(glowColor);
            Object glowSlot = impl.nextSlot();
            if (glowChanged || glowSlot == empty) {
                // Dark and light glows differ in tint, blend mode (OVERLAY against COLOR_DODGE),
                // overlay tint and alphas (0.8 against 0.25 for the glow, 0.03 against 0.1 for the
                // overlay).
                long glowTint = darkTheme ? -9194549000957591552L : -5519611705023266816L;
                BlendMode mode = darkTheme ? BlendMode.OVERLAY : BlendMode.COLOR_DODGE;
                long overlayTint = darkTheme ? -5537696747154833408L : -7352700383996674048L;
                float glowAlpha = darkTheme ? 0.8F : 0.25F;
                float overlayAlpha = darkTheme ? 0.03F : 0.1F;
                glowSlot = new ShadowLayer(glowTint, mode, overlayTint, glowAlpha, overlayAlpha, null, 0.0F, 0, 0,
                        contentColor, glowColor, 0.0F, 0.0F, 13280);
                impl.updateSlot(glowSlot);
            }
            ShadowLayer glowLayer = (ShadowLayer) glowSlot;
            long textColor = darkTheme ? -4294967296L : -72057594037927936L;
            long primary = UiKit.rememberPalette(darkTheme, impl, 48).primary;
            int edgePx = density.roundToPx(4.0F);
            boolean fillChanged = impl.changedLong(primary) | impl.changedBoolean(darkTheme) | impl.changedInt(edgePx)
                    | impl.changedLong(containerColor);
            Object fillSlot = impl.nextSlot();
            if (fillChanged || fillSlot == empty) {
                // Any containerColor other than the packed value 16 is used directly; 16 switches
                // to the palette primary at alpha 230/255 in dark mode and 229/255 in light mode.
                if (containerColor != 16L) {
                    fillSlot = ShadowDefaults.create(edgePx, containerColor, darkTheme);
                } else {
                    int level = ShadowDefaults.level;
                    fillSlot = ShadowDefaults.create(edgePx,
                            ColorRecord.withAlpha((darkTheme ? 230.0F : 229.0F) / 255.0F, primary), darkTheme);
                }
                impl.updateSlot(fillSlot);
            }
            ShadowLayer fillLayer = (ShadowLayer) fillSlot;
            boolean layersChanged = impl.changed(glowLayer) | impl.changed(fillLayer) | impl.changedInt(edgePx);
            Object layersSlot = impl.nextSlot();
            if (layersChanged || layersSlot == empty) {
                // Two glow copies, differing in the integer argument 2 and 1, are followed by the
                // fill layer.
                ShadowLayer[] layers = new ShadowLayer[3];
                layers[0] = ShadowLayer.copy(glowLayer, 0.0F, 2, edgePx, 0L, 15615);
                layers[1] = ShadowLayer.copy(glowLayer, 0.0F, 1, edgePx, 0L, 15615);
                layers[2] = fillLayer;
                layersSlot = UiKit.listOf(layers);
                impl.updateSlot(layersSlot);
            }
            List layerList = (List) layersSlot;
            long fillColor = fillLayer.color;
            // The three shadow specs are recomputed when fill color, density, darkTheme or reduced
            // change.
            boolean shadowsChanged = impl.changedLong(fillColor) | impl.changed(density) | impl.changedBoolean(darkTheme)
                    | impl.changedBoolean(reduced);
            Object shadowsSlot = impl.nextSlot();
            if (shadowsChanged || shadowsSlot == empty) {
                long shadowColor;
                if (reduced) {
                    shadowColor = 3242591731706757120L;
                } else if (darkTheme) {
                    shadowColor = 8646911284551352320L;
                } else {
                    shadowColor = 2882303761517117440L;
                }
                // Sizes go through scaledRound, the value times density rounded half away from
                // zero. Example: density 2.5 gives blurRadius 875 normally and 60 when reduced.
                float blurRadius = scaledRound(density, reduced ? 24.0F : 350.0F);
                float offsetY = scaledRound(density, reduced ? -320.0F : -160.0F);
                float spread = reduced ? 0.0F : scaledRound(density, 10000.0F);
                float distance = scaledRound(density, reduced ? 1600.0F : 2000.0F);
                long rimColor = ColorRecord.withAlpha(0.25882354F, contentColor);
                // Insets and radii are truncated to whole pixels by the int casts before being
                // stored as floats.
                float insetBottom = (int) (density.density() * 11.2F);
                Rect2 insets = new Rect2(0.0F, 0.0F, 0.0F, insetBottom);
                float cornerRadius = (int) (20.0F * density.density());
                ShadowSpec baseSpec = new ShadowSpec(blurRadius, shadowColor, offsetY, spread, distance, rimColor, insets,
                        cornerRadius, false, 3840);
                ShadowSpec outerSpec = ShadowSpec.copy(baseSpec, reduced ? 2522015791327477760L : shadowColor, null, 0.0F,
                        4093);
                float innerBottom = (int) (density.density() * 4.9F);
                ShadowSpec innerSpec = ShadowSpec.copy(baseSpec, 0L, new Rect2(0.0F, 0.0F, 0.0F, innerBottom),
                        (int) (10.4F * density.density()), 1855);
                int level = ShadowDefaults.level;
                float scale = density.density();
                long tintColor = reduced ? 2161727821137838080L : ColorRecord.withAlpha(0.3372549F, fillColor);
                float tintBlur = reduced ? scale * 8.0F : ShadowDefaults.scaled(scale, 60.0F);
                float tintOffset = reduced ? (int) (-600.0F * scale) : ShadowDefaults.scaled(scale, -800.0F);
                float tintSpread = reduced ? 0.0F : ShadowDefaults.scaled(scale, 10000.0F);
                float tintDistance = reduced ? (int) (600.0F * scale) : ShadowDefaults.scaled(scale, 2000.0F);
                int argb = ColorConverter.toArgb(fillColor);
                float red = Color.red(argb);
                float green = Color.green(argb);
                float blue = Color.blue(argb);
                // Luminance weighs 0 to 255 channels by 0.299, 0.587 and 0.114. Example: fill
                // (200,100,50) gives 124.2, and each channel times 80/124.2, truncated, gives
                // (128,64,32).
                float luminance = 0.114F * blue + (0.587F * green + 0.299F * red);
                int rgb;
                // Exactly 0 would divide by zero, so it and exactly 255 take fixed colors instead
                // of the scaled one.
                if (luminance == 0.0F) {
                    rgb = 8553090;
                } else if (luminance == 255.0F) {
                    rgb = 723723;
                } else {
                    // normalise the color to a luminance of 80
                    rgb = Color.rgb(CoreKit.clampInt((int) (red * 80.0F / luminance), 0, 255),
                            CoreKit.clampInt((int) (green * 80.0F / luminance), 0, 255),
                            CoreKit.clampInt((int) (80.0F * blue / luminance), 0, 255));
                }
                ShadowSpec[] specs = new ShadowSpec[3];
                specs[0] = outerSpec;
                specs[1] = innerSpec;
                Rect2 tintInsets = new Rect2((int) (4.0F * scale), 0.0F, (int) (-4.0F * scale), (int) (11.2F * scale));
                // The int with alpha 0x99 over the RGB above is shifted into the upper 32 bits of
                // the packed color; the sign extension from the cast is shifted out and the low
                // bits stay zero.
                specs[2] = new ShadowSpec(tintBlur, tintColor, tintOffset, tintSpread, tintDistance,
                        (long) (rgb & 0xffffff | 0x99000000) << 32, tintInsets, (int) (14.0F * scale), false, 2048);
                shadowsSlot = UiKit.listOf(specs);
                impl.updateSlot(shadowsSlot);
            }
            List shadowList = (List) shadowsSlot;
            boolean shapesChanged = impl.changed(currentBarShape) | impl.changed(currentItemShape);
            Object shapesSlot = impl.nextSlot();
            if (shapesChanged || shapesSlot == empty) {
                // Shapes are listed as bar, item, bar.
                shapesSlot = UiKit.listOf(new ItemMeasurePolicy[]{currentBarShape, currentItemShape, currentBarShape});
                impl.updateSlot(shapesSlot);
            }
            List shapeList = (List) shapesSlot;
            impl.startReplaceGroup(2047021810);
            // Exactly three layers are remembered on every pass, so the slot sequence inside this
            // replace group stays the same.
            ArrayList layers = new ArrayList<>(3);
            for (int index = 0; index < 3; index++) {
                layers.add(LayerKit.rememberGraphicsLayer(impl));
            }
            impl.endGroup(false);
            // The main controller is created active; the two indicator controllers follow their
            // states' isActive.
            ScrollController mainController = ColorConverter.rememberController(true, impl, 6);
            ScrollController firstController = ColorConverter.rememberController(firstState.isActive(), impl, 0);
            ScrollController secondController = ColorConverter.rememberController(secondState.isActive(), impl, 0);
            ScaledSpec mainSpec = ColorConverter.rememberSpec(impl);
            ScaledSpec firstSpec = ColorConverter.rememberSpec(impl);
            ScaledSpec secondSpec = ColorConverter.rememberSpec(impl);
            Object pointerSlot = impl.nextSlot();
            if (pointerSlot == empty) {
                pointerSlot = StateFactory.mutableStateOf(null);
                impl.updateSlot(pointerSlot);
            }
            MutableRef pointerRef = (MutableRef) pointerSlot;
            Object barBoundsSlot = impl.nextSlot();
            Rect2 zero = Rect2.ZERO;
            if (barBoundsSlot == empty) {
                barBoundsSlot = StateFactory.mutableStateOf(zero);
                impl.updateSlot(barBoundsSlot);
            }
            MutableRef barBounds = (MutableRef) barBoundsSlot;
            Object firstBoundsSlot = impl.nextSlot();
            if (firstBoundsSlot == empty) {
                firstBoundsSlot = StateFactory.mutableStateOf(zero);
                impl.updateSlot(firstBoundsSlot);
            }
            MutableRef firstBounds = (MutableRef) firstBoundsSlot;
            Object secondBoundsSlot = impl.nextSlot();
            if (secondBoundsSlot == empty) {
                secondBoundsSlot = StateFactory.mutableStateOf(zero);
                impl.updateSlot(secondBoundsSlot);
            }
            MutableRef secondBounds = (MutableRef) secondBoundsSlot;
            Rect2 barValue = (Rect2) barBounds.getValue();
            Rect2 firstValue = (Rect2) firstBounds.getValue();
            boolean firstTrackChanged = impl.changedInstance(firstState) | (dirtyDefaults & 0x70000000) == 536870912
                    | impl.changedInt(direction.ordinal());
            Object firstTrackSlot = impl.nextSlot();
            if (firstTrackChanged || firstTrackSlot == empty) {
                firstTrackSlot = new BoundsTracker(firstState, direction, barBounds, firstBounds, null, 0);
                impl.updateSlot(firstTrackSlot);
            }
            Checks.launchedEffectQuad(firstState, noRestart, barValue, firstValue, (TwoArgBlock) firstTrackSlot, impl);
            Rect2 barValue2 = (Rect2) barBounds.getValue();
            Rect2 secondValue = (Rect2) secondBounds.getValue();
            boolean secondTrackChanged = impl.changedInstance(secondState) | impl.changedInt(direction.ordinal());
            Object secondTrackSlot = impl.nextSlot();
            if (secondTrackChanged || secondTrackSlot == empty) {
                secondTrackSlot = new BoundsTracker(secondState, direction, barBounds, secondBounds, null, 1);
                impl.updateSlot(secondTrackSlot);
            }
            Checks.launchedEffectQuad(secondState, noRestart, barValue2, secondValue, (TwoArgBlock) secondTrackSlot, impl);
            // Each sync effect is keyed on its indicator's state, controller and spec plus the
            // main controller and spec, and its lambda is rebuilt when any of these changes
            // identity.
            Object[] firstKeys = {firstState, mainController, firstController, mainSpec, firstSpec};
            boolean firstSyncChanged = impl.changedInstance(firstState) | impl.changedInstance(firstController)
                    | impl.changedInstance(firstSpec) | impl.changedInstance(mainController)
                    | impl.changedInstance(mainSpec);
            Object firstSyncSlot = impl.nextSlot();
            if (firstSyncChanged || firstSyncSlot == empty) {
                firstSyncSlot = new AnimationSync(firstState, firstController, firstSpec, firstBounds, mainController,
                        mainSpec, barBounds, null, 0);
                impl.updateSlot(firstSyncSlot);
            }
            Checks.launchedEffectArray(firstKeys, (TwoArgBlock) firstSyncSlot, impl);
            Object[] secondKeys = {secondState, mainController, secondController, mainSpec, secondSpec};
            boolean secondSyncChanged = impl.changedInstance(secondState) | impl.changedInstance(secondController)
                    | impl.changedInstance(secondSpec) | impl.changedInstance(mainController)
                    | impl.changedInstance(mainSpec);
            Object secondSyncSlot = impl.nextSlot();
            if (secondSyncChanged || secondSyncSlot == empty) {
                secondSyncSlot = new AnimationSync(secondState, secondController, secondSpec, secondBounds,
                        mainController, mainSpec, barBounds, null, 1);
                impl.updateSlot(secondSyncSlot);
            }
            Checks.launchedEffectArray(secondKeys, (TwoArgBlock) secondSyncSlot, impl);
            // selection starts at the first selectedIndex and keeps its own value afterwards;
            // SelectionSync is rebuilt when selectedIndex's field (bits 13 to 15) reports 0b010,
            // and the effect runs keyed on the index.
            Object selectionSlot = impl.nextSlot();
            if (selectionSlot == empty) {
                selectionSlot = new MutableIntValue(selectedIndex);
                impl.updateSlot(selectionSlot);
            }
            IntValue selection = (IntValue) selectionSlot;
            MutableRef selectedRef = StateFactory.rememberUpdatedState(selectedIndex, impl);
            MutableRef onSelectRef = StateFactory.rememberUpdatedState(onSelect, impl);
            Integer selectedKey = selectedIndex;
            int selectionChanged = (dirtyDefaults & 0xe000) == 16384 ? 1 : 0;
            Object selectionSyncSlot = impl.nextSlot();
            if (selectionChanged != 0 || selectionSyncSlot == empty) {
                selectionSyncSlot = new SelectionSync(selectedIndex, selection, null);
                impl.updateSlot(selectionSyncSlot);
            }
            Checks.launchedEffectSingle(impl, (TwoArgBlock) selectionSyncSlot, selectedKey);
            // Content height is 70 per item plus 24, and the bar adds 8 between items. Example:
            // four items give 304 and 328, and the box's minimum height below becomes 328 + 136 =
            // 464.
            float contentHeight = 70.0F * items.size() + 0.0F + 24.0F + 0.0F;
            float barHeight = (items.size() - 1) * 8.0F + 0.0F + contentHeight + 0.0F;
            WeakHashMap holders = ViewInsets.holders;
            // An extra bottom gap of 8 is added only when the navigation bars report no bottom
            // inset.
            float bottomGap = InsetsRegistry.current(impl).navigationBars.currentInsets().bottom > 0 ? 0.0F : 8.0F;
            ComposeNode filled = Sizes.fillMaxWidth(barModifier, 1.0F);
            InsetsValue navigationBars = InsetsRegistry.current(impl).navigationBars;
            // The width fills, a graphics layer carries the navigation-bar insets element, and
            // padding is 16 on each side plus the gap at the bottom.
            ComposeNode padded = RenderEffectFactory.padding(graphicsLayer(filled, new InsetsElement(navigationBars, 47)),
                    16.0F, 16.0F, 16.0F, 16.0F + bottomGap + 0.0F);
            MeasureRule policy = BoxKit.measurePolicyOf(SharedKeys.bottomCenter, false);
            int hashCode = Long.hashCode(impl.keyHash);
            LocalMap locals = impl.currentLocals();
            ComposeNode materialized = RenderEffectFactory.materialize(impl, padded);
            NodeCompanion.instance.getClass();
            impl.startNode();
            if (impl.inserting) {
                impl.createNode(TreeNode.factory);
            } else {
                impl.useNode();
            }
            SlotUpdater.set(impl, SharedKeys.setMeasurePolicy, policy);
            SlotUpdater.set(impl, SharedKeys.setLocalMap, locals);
            Integer compositeKeyHash = hashCode;
            SlotUpdater.set(impl, SharedKeys.setCompositeKeyHash, compositeKeyHash);
            SlotUpdater.initNode(impl);
            SlotUpdater.set(impl, SharedKeys.setModifier, materialized);
            // The box's minimum height is the bar height plus 136; every remembered object is
            // handed to BarContent, which composes inside it.
            ResumeKit.boxWithConstraints(Sizes.fillMaxWidth(Sizes.heightIn(base, barHeight + 136.0F + 0.0F, 1), 1.0F), null,
                    NodeKit.composableLambda(-1941795125,
                            new BarContent(currentBackdrop, currentState, layerList, shadowList, shapeList, layers,
                                    reduced, firstState, firstController, firstSpec, mainController, mainSpec,
                                    secondState, secondController, secondSpec, pointerRef, firstBounds, barBounds,
                                    secondBounds, darkTheme, currentBarShape, contentColor, false, currentItemShape,
                                    false, textColor, items, onSelectRef, selectedRef, selection, activeColor,
                                    inactiveColor), impl), impl, 3072, 6);
            impl.endGroup(true);
        } else {
            // When the body is skipped, the restart block reuses the arguments as passed.
            impl.skipToGroupEnd();
            barModifier = modifier;
            currentBackdrop = backdrop;
            currentState = barState;
            currentBarShape = barShape;
            currentItemShape = itemShape;
        }
        RestartScope scope = impl.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new BarRestart(barModifier, currentBackdrop, currentState, items, selectedIndex,
                    containerColor, darkTheme, contentColor, glowColor, currentBarShape, currentItemShape, activeColor,
                    inactiveColor, onSelect, changed);
        }
    }

    /**
     * Multiplies by the density and rounds half away from zero by adding or subtracting 0.5 before
     * truncating. Example: density 2 and value 1.25 give 2.5, returned as 3; value -1.25 returns
     * -3. The result is whole but returned as a float.
     */
    public static final float scaledRound(DensityRef density, float value) {
        float scaled = density.density() * value;
        return (int) (scaled >= 0.0F ? scaled + 0.5F : scaled - 0.5F);
    }

    /**
     * Binary search over the first size entries of values, which must be ascending. Returns a
     * matching index, or ~insertionPoint when absent, so any negative result means not found.
     * Example: [2, 5, 9], size 3, target 6 ends with low 2 and returns ~2 = -3. The unsigned shift
     * halves low + high correctly even when the sum overflows int; with duplicates any matching
     * index may be returned.
     */
    public static final int binarySearchInts(int[] values, int size, int target) {
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int mid = low + high >>> 1;
            int value = values[mid];
            if (value < target) {
                low = mid + 1;
                continue;
            }
            if (value <= target) {
                return mid;
            }
            high = mid - 1;
        }
        return ~low;
    }

    /**
     * Long-valued twin of binarySearchInts with the same ordering rule and the same
     * ~insertionPoint result.
     */
    public static final int binarySearchLongs(long[] values, int size, long target) {
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int mid = low + high >>> 1;
            long value = values[mid];
            if (value < target) {
                low = mid + 1;
                continue;
            }
            if (value <= target) {
                return mid;
            }
            high = mid - 1;
        }
        return ~low;
    }

    /**
     * Mask 0xFE7FF: alpha becomes 1, the given shape is kept, and the flag is true.
     */
    public static final ComposeNode clip(ComposeNode modifier, ItemMeasurePolicy shape) {
        return background(modifier, 0.0F, shape, 1042431);
    }

    /**
     * Mask 0xFEFFF: alpha 1, Checks.rectangleShape, and the flag true.
     */
    public static final ComposeNode clipToBounds(ComposeNode modifier) {
        return background(modifier, 0.0F, null, 1044479);
    }

    /**
     * At least one selector is required; an empty call reports an illegal argument and returns
     * null.
     */
    public static ChainComparator compareByAll(OneArgBlock... selectors) {
        if (selectors.length > 0) {
            return new ChainComparator(1, selectors);
        }
        Failures.illegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Orders packed entries: one with bit 0 set sorts before one without; otherwise the sign of
     * the difference of the high floats decides, unless both floats are non-negative and the
     * entries differ in bit 1, in which case the one with bit 1 set comes first. Example: first
     * (5.0, bit 1 set), second (3.0, no bits): the floats favour second, but bit 1 gives -1. When
     * bit 1 doesn't decide, a NaN difference gives 0.
     */
    public static final int comparePacked(long first, long second) {
        boolean firstFlag = isFlagSet1(first);
        if (firstFlag != isFlagSet1(second)) {
            if (firstFlag) {
                return -1;
            }
            return 1;
        }
        int sign = (int) Math.signum(unpackFloatHigh(first) - unpackFloatHigh(second));
        if (Math.min(unpackFloatHigh(first), unpackFloatHigh(second)) < 0.0F || isFlagSet2(first) == isFlagSet2(second)) {
            return sign;
        }
        if (isFlagSet2(first)) {
            return -1;
        }
        return 1;
    }

    /**
     * null sorts before any non-null value and equals null; otherwise compareTo decides.
     */
    public static int compareNullable(Comparable comparable, Comparable comparable1) {
        if (comparable == null) {
            if (comparable1 == null) {
                return 0;
            }
            return -1;
        }
        if (comparable1 == null) {
            return 1;
        }
        return comparable.compareTo(comparable1);
    }

    public static final ComposeNode withConnection(ComposeNode modifier, ConnectionSpec connection) {
        return modifier.then(new ConnectionElement(connection));
    }

    /**
     * Copies by index up to the copy's size, so it relies on emptyCopy returning a container with
     * as many positions as source.
     */
    public static final IndexedValues copyOf(IndexedValues source) {
        IndexedValues copy = source.emptyCopy();
        int size = copy.size();
        for (int i = 0; i < size; i++) {
            copy.set(i, source.get(i));
        }
        return copy;
    }

    /**
     * Scales bounds about their center: half the width times scaleX goes either side of the center
     * x, and likewise for y. Example: (0,0,100,40) with scales 1.2 and 0.5 and center (50,20)
     * gives (-10,10,110,30). bounds.center() packs x high and y low.
     */
    public static final Rect2 scaledBounds(ItemState state) {
        Rect2 bounds = state.bounds;
        float right = bounds.right;
        float left = bounds.left;
        float scaleX = state.scaleX;
        float bottom = bounds.bottom;
        float top = bounds.top;
        float scaleY = state.scaleY;
        return new Rect2(Float.intBitsToFloat((int) (bounds.center() >> 32)) - (right - left) * scaleX * 0.5F,
                Float.intBitsToFloat((int) (bounds.center() & 0xffffffffL)) - (bottom - top) * scaleY * 0.5F,
                (right - left) * scaleX * 0.5F + Float.intBitsToFloat((int) (bounds.center() >> 32)),
                (bottom - top) * scaleY * 0.5F + Float.intBitsToFloat((int) (bounds.center() & 0xffffffffL)));
    }

    /**
     * Fraction of rect's area that overlaps other, clamped to 0..1. A rect with zero or negative
     * area gives 0, and negative overlap widths or heights count as 0. Example: rect (0,0,10,10)
     * and other (5,0,20,10) overlap 5×10 = 50 of 100, so 0.5.
     */
    public static final float visibleFraction(Rect2 rect, Rect2 other) {
        float width = rect.right - rect.left;
        float area = (rect.bottom - rect.top) * width;
        if (area <= 0.0F) {
            return 0.0F;
        }
        Rect2 overlap = rect.intersect(other);
        float overlapWidth = overlap.right - overlap.left;
        float clampedWidth = overlapWidth < 0.0F ? 0.0F : overlapWidth;
        float overlapHeight = overlap.bottom - overlap.top;
        return CoreKit.clampFloat(clampedWidth * (overlapHeight < 0.0F ? 0.0F : overlapHeight) / area, 0.0F, 1.0F);
    }

    /**
     * Builds the modifier for a glass panel and returns it together with the glass modifier and
     * the layer-shape pair. defaults bits 0x40, 0x80, 0x100, 0x200 and 0x400 replace pressHandler,
     * primaryAction, extraController, secondaryAction and outline with null. Theme, darkness, API
     * level (33 and up counts as modern) and dimming pick the colors and effects; all inputs end
     * up in one cached PanelDraw, drawn in front of semantics and placement tracking, with the
     * glass draw block drawn last.
     */
    public static final GlassPanel rememberGlassPanel(Backdrop backdrop, ItemMeasurePolicy shape, boolean enabled,
            PanelColors colors, ScrollController controller, boolean dimmed, TwoArgBlock pressHandler,
            NoArgBlock primaryAction, ScrollController extraController, NoArgBlock secondaryAction,
            LayerShape outline, ComposerScope composer, int changed, int defaults) {
        TwoArgBlock press = (defaults & 0x40) != 0 ? null : pressHandler;
        NoArgBlock primary = (defaults & 0x80) != 0 ? null : primaryAction;
        ScrollController extra = (defaults & 0x100) != 0 ? null : extraController;
        NoArgBlock secondary = (defaults & 0x200) != 0 ? null : secondaryAction;
        LayerShape edge;
        if ((defaults & 0x400) != 0) {
            edge = null;
        } else {
            edge = outline;
        }
        int backdropBits = changed & 0xe;
        // Bits 1 to 3 of changed describe backdrop and are forwarded with 8 added.
        int prepareFlags = 8 | backdropBits;
        backdrop.prepare(composer, prepareFlags);
        LocalRef theme = GlassLocals.theme;
        ComposerState impl = (ComposerState) composer;
        long surfaceColor = ((GlassTheme) impl.consume(theme)).surface.color;
        boolean dark = GlassLocals.isDarkTheme((GlassTheme) impl.consume(theme));
        long darkRim = -7411194192140959744L;
        long highlight;
        // Dark and light themes get different highlight and rim colors; the dark highlight equals
        // darkRim.
        if (dark) {
            highlight = -7411194192140959744L;
        } else {
            highlight = -7364003535328903168L;
        }
        long rim = !dark ? -4616489862038552576L : darkRim;
        long shadowColor = ((GlassTheme) impl.consume(theme)).shadowColor;
        long dimColor;
        // A dim color is derived from the theme's shadow color only when dimmed; otherwise 0 is
        // passed along.
        if (dimmed) {
            dimColor = RenderEffectFactory.dimColor(shadowColor);
        } else {
            dimColor = 0L;
        }
        boolean modern;
        if (Build.VERSION.SDK_INT >= 33) {
            modern = true;
        } else {
            modern = false;
        }
        BlurEffectNode blurNode = ThemeDefaults.rememberBlurNode(backdrop, surfaceColor, 160, composer,
                0x188 | prepareFlags & 0xe);
        AnimationJob layer = LayerKit.rememberGraphicsLayer(composer);
        boolean layerChanged = impl.changed(layer);
        // shapeBits is shape's field (bits 4 to 6) with bits 4 and 5 flipped; it exceeds 32 unless
        // the field is 0b001, 0b010 or 0b011, and only then is the composer asked. A field of
        // exactly 0b010 counts as changed without asking. Example: field 0b000 gives 48 and asks;
        // 0b001 gives 32 and doesn't.
        int shapeBits = changed & 0x70 ^ 0x30;
        boolean shapeChanged;
        // primary, secondary, colors, extra, controller and backdrop below use the same test on
        // their own fields.
        if ((shapeBits <= 32 || !impl.changed(shape)) && (changed & 0x30) != 32) {
            shapeChanged = false;
        } else {
            shapeChanged = true;
        }
        boolean layerShapeChanged = shapeChanged | layerChanged;
        Object layerShapeSlot = impl.nextSlot();
        EmptyMarker empty = SlotMarker.EMPTY;
        if (layerShapeChanged || layerShapeSlot == empty) {
            layerShapeSlot = new LayerShape(layer, shape);
            impl.updateSlot(layerShapeSlot);
        }
        LayerShape layerShape = (LayerShape) layerShapeSlot;
        DensityRef density = (DensityRef) impl.consume(UiLocals.density);
        AnimationJob edgeLayer;
        if (edge != null) {
            impl.startReplaceGroup(-1246987785);
            edgeLayer = LayerKit.rememberGraphicsLayer(composer);
            impl.endGroup(false);
        } else {
            impl.startReplaceGroup(-1887491);
            impl.endGroup(false);
            edgeLayer = null;
        }
        AnimationJob secondaryLayer;
        if (secondary != null) {
            impl.startReplaceGroup(-1246985065);
            secondaryLayer = LayerKit.rememberGraphicsLayer(composer);
            impl.endGroup(false);
        } else {
            impl.startReplaceGroup(-1803171);
            impl.endGroup(false);
            secondaryLayer = null;
        }
        float shadowRadius = PanelMetrics.shadowRadius * density.density();
        float spread = PanelMetrics.shadowSpread;
        float spreadPx = density.density() * spread;
        // outset = ceil(3 × spreadPx + shadowRadius) in pixels. Example: density 2, shadow radius
        // 10 and spread 4 give 20 and 8, so 3 × 8 + 20 = 44.
        int outset = (int) (float) Math.ceil(3.0F * spreadPx + shadowRadius);
        if (secondaryLayer != null) {
            impl.startReplaceGroup(-1506717);
            long offset = -outset;
            // Both halves hold -outset; the low half is masked so its sign extension doesn't
            // overwrite the high half, giving a top-left of (-44, -44) in the example above.
            secondaryLayer.setTopLeft(offset << 32 | offset & 0xffffffffL);
            secondaryLayer.setCompositingMode(8);
            boolean spreadChanged = impl.changedFloat(spreadPx);
            Object blurSlot = impl.nextSlot();
            if (spreadChanged || blurSlot == empty) {
                blurSlot = new BlurEffect(spreadPx);
                impl.updateSlot(blurSlot);
            }
            secondaryLayer.setEffect((BlurEffect) blurSlot);
            impl.endGroup(false);
        } else {
            impl.startReplaceGroup(-1230910);
            impl.endGroup(false);
        }
        // Before API 33 the main layer is blurred by 12 density-scaled pixels and shifted that
        // many pixels up and left; from API 33 the inset is 0 and a ShadowEffect is used instead.
        float cornerPx = density.density() * 12.0F;
        int inset;
        if (modern) {
            inset = 0;
        } else {
            inset = (int) cornerPx;
        }
        GlassTheme currentTheme = (GlassTheme) impl.consume(theme);
        float corner = ThemeDefaults.cornerRadiusOf(currentTheme.shape, currentTheme.cornerFactor);
        float cornerRadius = density.density() * corner;
        ItemMeasurePolicy themeShape = ((GlassTheme) impl.consume(theme)).shape;
        CornerShape cornerShape;
        if (themeShape instanceof CornerShape) {
            cornerShape = (CornerShape) themeShape;
        } else {
            cornerShape = null;
        }
        float exponent;
        if (cornerShape != null) {
            exponent = cornerShape.exponent;
        } else {
            // A theme shape that isn't a CornerShape falls back to exponent 2.5.
            exponent = 2.5F;
        }
        ShadowEffect shadow;
        long glowColor;
        if (modern) {
            impl.startReplaceGroup(-854973);
            boolean reduced = (Boolean) impl.consume(LocalFlags.reduced);
            boolean shadowChanged = impl.changedBoolean(dark) | impl.changedFloat(cornerRadius)
                    | impl.changedFloat(exponent) | impl.changedLong(highlight) | impl.changedLong(rim)
                    | impl.changedBoolean(reduced) | impl.changedLong(dimColor);
            Object shadowSlot = impl.nextSlot();
            if (!shadowChanged && shadowSlot != empty) {
                glowColor = highlight;
            } else {
                // glowColor is set to highlight on both branches, so it always equals highlight.
                shadowSlot = new ShadowEffect(new ShadowParams(dark ? Tone.Dark : Tone.Light, cornerRadius, exponent,
                        glowColor = highlight, rim, (dark ? 0.1F : 0.9F) * 0.6F, reduced, !dark ? 0.66F : 0.6F,
                        dimColor));
                impl.updateSlot(shadowSlot);
            }
            shadow = (ShadowEffect) shadowSlot;
            impl.endGroup(false);
        } else {
            glowColor = highlight;
            impl.startReplaceGroup(-757603);
            impl.endGroup(false);
            shadow = null;
        }
        if (!modern) {
            impl.startReplaceGroup(-712838);
            boolean cornerChanged = impl.changedFloat(cornerPx);
            Object blurSlot = impl.nextSlot();
            if (cornerChanged || blurSlot == empty) {
                blurSlot = new BlurEffect(cornerPx);
                impl.updateSlot(blurSlot);
            }
            layer.setEffect((BlurEffect) blurSlot);
            impl.endGroup(false);
        } else {
            impl.startReplaceGroup(-489886);
            impl.endGroup(false);
        }
        // The main layer clips to its bounds and sits at (-inset, -inset), both halves packed as
        // for the secondary layer.
        layer.setClip(true);
        long insetOffset = -inset;
        layer.setTopLeft(insetOffset & 0xffffffffL | insetOffset << 32);
        // Moves enabled's field (bits 7 to 9 of changed) to bits 1 to 3 and pressHandler's field
        // (bits 19 to 21) to bits 7 to 9; the glass call receives them spread over its two flag
        // words.
        int glassFlags = changed >> 6 & 0xe | changed >> 12 & 0x380;
        GlassVariant variant = GlassVariant.TranslucentLarge1;
        Float elevation = ((GlassTheme) impl.consume(theme)).elevation;
        // A missing click handler from GlassLocals is replaced by a cached default lambda; the two
        // cases use different replace-group keys.
        OneArgBlock clickHandler = (OneArgBlock) impl.consume(GlassLocals.clickHandler);
        if (clickHandler == null) {
            impl.startReplaceGroup(-42627357);
            Object handlerSlot = impl.nextSlot();
            if (handlerSlot == empty) {
                handlerSlot = new ModifierLambda(1);
                impl.updateSlot(handlerSlot);
            }
            clickHandler = (OneArgBlock) handlerSlot;
        } else {
            impl.startReplaceGroup(-971207486);
        }
        impl.endGroup(false);
        ModifierPair glass = NodeKit.rememberGlassEffect(enabled, variant, dark, elevation, null, null, null, press,
                clickHandler, composer, glassFlags & 0xe | 0x30, glassFlags << 3 & 0x1c00, 24536);
        ComposeNode glassModifier = (ComposeNode) glass.modifier;
        OneArgBlock glassDraw = (OneArgBlock) glass.drawBlock;
        // boundsState starts as null and is handed to both the placement lambda and PanelDraw.
        Object boundsSlot = impl.nextSlot();
        if (boundsSlot == empty) {
            SharedKeys policy = SharedKeys.statePolicy;
            MutableValue boundsValue = new MutableValue(null, policy);
            impl.updateSlot(boundsValue);
            boundsSlot = boundsValue;
        }
        MutableRef boundsState = (MutableRef) boundsSlot;
        int semanticsChanged = shapeBits > 32 && impl.changed(shape) || (changed & 0x30) == 32 ? 1 : 0;
        Object semanticsSlot = impl.nextSlot();
        if (semanticsChanged != 0 || semanticsSlot == empty) {
            semanticsSlot = new CaseLambda(15, shape);
            impl.updateSlot(semanticsSlot);
        }
        OneArgBlock semantics = (OneArgBlock) semanticsSlot;
        ComposeNode base = clearAndSetSemantics(EmptyModifier.INSTANCE, semantics);
        boolean layerShapeInstanceChanged = impl.changedInstance(layerShape);
        Object placedSlot = impl.nextSlot();
        if (layerShapeInstanceChanged || placedSlot == empty) {
            placedSlot = new ComposeLambda(layerShape, boundsState, 15);
            impl.updateSlot(placedSlot);
        }
        ComposeNode placed = UiKit.onPlaced(base, (OneArgBlock) placedSlot);
        boolean primaryChanged;
        // Primary's field (bits 22 to 24) uses the shape test from above.
        if (((changed & 0x1c00000 ^ 0xc00000) <= 8388608 || !impl.changed(primary)) && (changed & 0xc00000) != 8388608) {
            primaryChanged = false;
        } else {
            primaryChanged = true;
        }
        boolean secondaryChanged;
        if (((changed & 0x70000000 ^ 0x30000000) <= 536870912 || !impl.changed(secondary))
                && (changed & 0x30000000) != 536870912) {
            secondaryChanged = false;
        } else {
            secondaryChanged = true;
        }
        boolean colorsChanged = primaryChanged | secondaryChanged
                | ((changed & 0x1c00 ^ 0xc00) > 2048 && impl.changedInstance(colors) || (changed & 0xc00) == 2048);
        boolean extraChanged;
        if (((0xe000000 & changed ^ 0x6000000) <= 67108864 || !impl.changedInstance(extra))
                && (changed & 0x6000000) != 67108864) {
            extraChanged = false;
        } else {
            extraChanged = true;
        }
        boolean inputsChanged = extraChanged | colorsChanged;
        boolean controllerChanged;
        if (((0xe000 & changed ^ 0x6000) <= 16384 || !impl.changedInstance(controller)) && (changed & 0x6000) != 16384) {
            controllerChanged = false;
        } else {
            controllerChanged = true;
        }
        boolean colorInputsChanged = inputsChanged | controllerChanged | impl.changedLong(surfaceColor);
        // PanelDraw is rebuilt when any of its inputs changes; objects are checked by identity and
        // numbers by value.
        boolean effectInputsChanged = impl.changedInstance(shadow) | colorInputsChanged | impl.changedInstance(layer)
                | impl.changed(density) | impl.changedInt(inset) | impl.changedInstance(blurNode)
                | ((backdropBits ^ 6) > 4 && impl.changedInstance(backdrop) || (changed & 6) == 4)
                | impl.changedInstance(edgeLayer) | impl.changedInstance(edge) | impl.changedLong(glowColor)
                | impl.changedLong(rim) | impl.changedLong(dimColor) | impl.changedInstance(secondaryLayer);
        boolean drawChanged = (shapeBits > 32 && impl.changed(shape) || (changed & 0x30) == 32) | effectInputsChanged
                | impl.changedInt(outset) | impl.changedFloat(shadowRadius);
        Object drawSlot = impl.nextSlot();
        if (drawChanged || drawSlot == empty) {
            PanelDraw draw = new PanelDraw(primary, secondary, colors, extra, controller, surfaceColor, shadow, layer,
                    density, inset, edgeLayer, edge, modern, glowColor, rim, dimColor, secondaryLayer, shape, outset,
                    boundsState, blurNode, backdrop, shadowRadius);
            impl.updateSlot(draw);
            drawSlot = draw;
        }
        // Chain order: semantics from shape, the placement callback, PanelDraw in front, a second
        // semantics block, then the glass draw block in front of everything.
        ComposeNode drawn = drawForeground(placed, (OneArgBlock) drawSlot);
        Object clearSlot = impl.nextSlot();
        if (clearSlot == empty) {
            clearSlot = new ModifierLambda(0);
            impl.updateSlot(clearSlot);
        }
        ComposeNode cleared = clearAndSetSemantics(drawn, (OneArgBlock) clearSlot);
        boolean glassChanged = impl.changed(glassDraw);
        Object glassSlot = impl.nextSlot();
        if (glassChanged || glassSlot == empty) {
            glassSlot = new DrawBlockLambda(2, glassDraw);
            impl.updateSlot(glassSlot);
        }
        ComposeNode result = drawForeground(cleared, (OneArgBlock) glassSlot);
        return new GlassPanel(result, glassModifier, layerShape);
    }

    /**
     * Looks for a system-installed content provider answering the emoji-font action and builds a
     * font request for it. Results without providerInfo and non-system providers are passed over;
     * bit 1 of ApplicationInfo.flags is FLAG_SYSTEM. Returns null when none qualifies or its
     * package can't be found.
     */
    public static FontRequestConfig findEmojiFontProvider(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Checker.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        int i = 0;
        Iterator<ResolveInfo> iterator = packageManager.queryIntentContentProviders(intent, 0).iterator();
        FontRequestConfig config;
        ProviderInfo info;
        // First system provider wins
        while (true) {
            boolean hasNext = iterator.hasNext();
            config = null;
            if (!hasNext) {
                info = null;
                break;
            }
            info = iterator.next().providerInfo;
            if (info == null) {
                continue;
            }
            ApplicationInfo applicationInfo = info.applicationInfo;
            if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
                break;
            }
        }
        FontQuery query;
        if (info != null) {
            try {
                String authority = info.authority;
                String packageName = info.packageName;
                // Flag 64 is PackageManager.GET_SIGNATURES; every signature's bytes go into one
                // list, wrapped as the single certificate set of the query.
                Signature[] signatures = packageManager.getPackageInfo(packageName, 64).signatures;
                ArrayList list = new ArrayList<>();
                int length = signatures.length;
                for (; i < length; i++) {
                    list.add(signatures[i].toByteArray());
                }
                List certificates = Collections.singletonList(list);
                query = new FontQuery(authority, packageName, "emojicompat-emoji-font", certificates, null, null);
            } catch (PackageManager.NameNotFoundException e) {
                // A provider whose package can't be found is logged and treated as absent.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                query = null;
            }
        } else {
            query = null;
        }
        return query != null ? new FontRequestConfig(new ProviderFontLoader(context, query)) : config;
    }

    /**
     * Deletes every non-directory file under file, leaving directories themselves in place.
     * Returns false when some directory can't be listed; a failed delete of a plain file still
     * returns true. The recursive call comes before success in the condition, so every child is
     * visited even after a failure.
     */
    public static boolean deleteFilesRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            boolean success = true;
            for (File child : files) {
                if (deleteFilesRecursively(child) && success) {
                    success = true;
                } else {
                    success = false;
                }
            }
            return success;
        }
        file.delete();
        return true;
    }

    public static final ComposeNode drawWithContentLayer(
            ComposeNode modifier,
            OneArgBlock ff
    ) {
        return modifier.then(new ContentLayerElement(ff));
    }

    /**
     * Draws each child layout in list order and translates drawScope down by that child's height
     * after it, so children stack vertically. The translation is not undone here: with heights 20
     * and 30 the scope ends 50 lower than it started.
     */
    public static final void drawChildren(
            GroupNode node,
            CanvasDrawer drawScope,
            CanvasRef canvas,
            float parentZ,
            DrawStyleRef motionEvent,
            DrawParams canvasParams,
            LayerKit fix
    ) {
        ArrayList children = node.children;
        int size = children.size();

        for (int i = 0; i < size; i++) {
            ChildHolder paramsHolder = (ChildHolder) children.get(i);

            paramsHolder.layout.draw(
                    drawScope,
                    canvas,
                    parentZ,
                    motionEvent,
                    canvasParams,
                    fix);

            drawScope.translate(0.0f, paramsHolder.layout.height);
        }
    }

    public static final ComposeNode drawOverlay(
            ComposeNode modifier,
            OneArgBlock ff
    ) {
        return modifier.then(new OverlayElement(ff));
    }

    public static final ComposeNode drawForeground(ComposeNode modifier,
            OneArgBlock ff) {
        return modifier.then(new ForegroundElement(ff));
    }

    /**
     * Returns the element when its key matches key, otherwise null.
     */
    public static ContextElement getOrNull(ContextElement spanStyle, CoroutineKey key) {
        if (Checks.areEqual(spanStyle.getKey(), key)) {
            return spanStyle;
        }
        return null;
    }

    /**
     * For an attached, placed root the outer region starts as the root's bounds and
     * collectMergedSemantics fills a new map, with ff as the exclusion predicate; otherwise the
     * shared empty map is returned.
     */
    public static final IntMap getAllUncoveredSemanticsNodes(
            SemanticsRootHolder en,
            OneArgBlock ff
    ) {
        // The trace section is closed in finally, so beginSection and endSection stay paired on
        // this thread even when the walk throws.
        Trace.beginSection("getAllUncoveredSemanticsNodesToIntObjectMap");
        try {
            SemanticsItem rootNode = en.rootNode();
            TreeNode coordinator = rootNode.coordinator;
            if (coordinator.isAttached() && coordinator.isPlaced()) {
                Rect2 bounds = rootNode.boundsInRoot();

                IntMap map = new IntMap(48);
                CanvasAdapter canvas2 = new CanvasAdapter(28);
                canvas2.clipTo(Coercion.toIntRect(bounds));

                collectMergedSemantics(new CanvasAdapter(28), canvas2, ff, map, rootNode, rootNode, false);
                return map;
            }

            return EmptyIntMap.INSTANCE;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Throws th unchanged. T is erased, so the cast is unchecked and no checked exception has to
     * be declared at the call site; the RuntimeException return type only lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
