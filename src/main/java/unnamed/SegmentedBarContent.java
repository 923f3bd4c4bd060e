/*
 * Lays out and draws a horizontal segmented bar from inside a constraints-aware composable lambda.
 * The invoke method sizes the bar from the summed weights plus a fixed side padding and splits the
 * inner width into integer segment widths. It remembers the result as a SegmentLayout, which then
 * drives a launched effect, the background drawing and the pointer handling. It then emits nested
 * nodes: an outer box sized to the bar width, a clipped track box, a padded row, and one centered
 * text box for each entry of labels. Each remembered helper is rebuilt only when the inputs
 * checked next to it change, so any newly captured value needs its own change check.
 */
package unnamed;

import android.graphics.Paint;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Composable body that receives a ConstraintsScope, a Composer and changed flags through invoke,
 * and renders the bar described by the captured fields. Only some constructor arguments are kept
 * as fields.
 */
public final class SegmentedBarContent implements ComposableFunction {
    public final Density density;
    /**
     * Preferred segment widths in pixels. They are summed to find the bar's natural width and fed
     * to the width-splitting loop, so each element must be a Number.
     */
    public final List weights;
    public final boolean expanded;
    public final PageSnapState state;
    public final SnapInfo interaction;
    public final AnimationJob leadingIcon;
    public final ScrollController trackColor;
    public final IndicatorHandler thumbColor;
    public final IndicatorHandler activeColor;
    public final FrameRecord chartStyle;
    public final Paint paint;
    public final boolean selected;
    public final long fillColor;
    public final Modifier2 modifier;
    public final CornerShape shape;
    public final long borderColor;
    public final StateHolder labelState;
    /**
     * One String per rendered segment. Its size must not exceed the number of widths in the
     * computed layout, because each label looks up its width by index.
     */
    public final List labels;
    public final boolean checked;
    public final boolean hoverEnabled;
    public final StateHolder hoverState;
    public final ArrayList items;
    public final StateHolder focusState;
    public final HapticHandler animationSpec;
    public final StateHolder progressState;
    /**
     * Passed to each segment's SemanticsBlock-style SegmentLabelLayout together with the segment
     * index.
     */
    public final int segmentCount;
    public final long textColor;
    public final ParagraphStyle labelStyle;

    public SegmentedBarContent(Density density, List weights, boolean expanded, PageSnapState state, SnapInfo interaction, ShaderEffectHolder shaderEffect, ItemSlot itemSlot, FloatingShadow floatingShadow, AnimationJob leadingIcon, boolean enabled, ScrollController trackColor, IndicatorHandler thumbColor, IndicatorHandler activeColor, FrameRecord chartStyle, RoundRectEdgeShader edgeShader, Paint paint, boolean selected, long fillColor, Effect effect, Modifier2 modifier2, CornerShape shape, long borderColor, StateHolder labelState, List labels, boolean checked, boolean hoverEnabled, StateHolder hoverState, ArrayList items, StateHolder focusState, HapticHandler animationSpec, StateHolder progressState, int segmentCount, long textColor, ParagraphStyle labelStyle) {
        this.density = density;
        this.weights = weights;
        this.expanded = expanded;
        this.state = state;
        this.interaction = interaction;
        this.leadingIcon = leadingIcon;
        this.trackColor = trackColor;
        this.thumbColor = thumbColor;
        this.activeColor = activeColor;
        this.chartStyle = chartStyle;
        this.paint = paint;
        this.selected = selected;
        this.fillColor = fillColor;
        this.modifier = modifier2;
        this.shape = shape;
        this.borderColor = borderColor;
        this.labelState = labelState;
        this.labels = labels;
        this.checked = checked;
        this.hoverEnabled = hoverEnabled;
        this.hoverState = hoverState;
        this.items = items;
        this.focusState = focusState;
        this.animationSpec = animationSpec;
        this.progressState = progressState;
        this.segmentCount = segmentCount;
        this.textColor = textColor;
        this.labelStyle = labelStyle;
    }

    /**
     * Runs the whole bar composition; the three arguments are the constraints scope, the composer
     * and the changed bitmask, in that order.
     */
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        // Node setter keys, applied in the same order to every node emitted below: measure policy,
        // locals, key hash, then modifier.
        Token andorFlags = ThemeTokens.setModifier;
        Token setEvents = ThemeTokens.setKeyHash;
        Token nodeFlags = ThemeTokens.setLocals;
        Token validator = ThemeTokens.setMeasurePolicy;
        ConstraintsScope constraintsScope = (ConstraintsScope) p0;
        Composer composer = (Composer) p1;
        int changedFlags = (Integer) p2;
        // Throws NullPointerException when the scope is null, before any composer state is
        // touched.
        constraintsScope.getClass();
        // When the caller has not already reported the scope's stability, this asks the composer:
        // 4 marks it as changed and 2 as unchanged.
        if ((changedFlags & 6) == 0) {
            changedFlags |= ((ComposerImpl) composer).changed(constraintsScope) ? 4 : 2;
        }
        // The body is skipped only when the masked bits equal exactly 18, that is, the scope is
        // unchanged and the force bit is clear.
        boolean shouldRun = (changedFlags & 0x13) != 18;
        int forceFlag = changedFlags & 1;
        ComposerImpl composerInt = (ComposerImpl) composer;
        if (composerInt.shouldExecute(forceFlag, shouldRun)) {
            Density density = this.density;
            // A 4 dp side padding converted to whole pixels. It is later clamped so the inner
            // width cannot go negative.
            int horizontalPadding = density.roundToPx(4.0F);
            List weights = this.weights;
            weights.getClass();
            Iterator iter = weights.iterator();
            float sumWidth = 0.0F;
            while (iter.hasNext()) {
                // The weights are summed as plain floats, for example [50, 200, 100] sums to 350
                // px.
                sumWidth = ((Number) iter.next()).floatValue() + sumWidth;
            }
            // Natural width is the weights plus padding on both sides, rounded to an int before
            // the incoming constraints clamp it.
            int contentWidth = Rounding.roundToInt(horizontalPadding * 2.0F + sumWidth);
            long constraints = ((Constraints) constraintsScope).value;
            int width = ConstraintMath.constrainWidth(contentWidth, constraints);
            int maxHeight = ConstraintValues.maxHeight(constraints);
            int halfWidth = width / 2;
            // Clamping the padding to half the constrained width keeps availableWidth at zero or
            // above. For example, width 5 gives halfWidth 2, so the padding is at most 2 and
            // availableWidth is at least 1.
            if (horizontalPadding > halfWidth) {
                horizontalPadding = halfWidth;
            }
            // Every input of the SegmentLayout is checked here. All checks are combined with
            // non-short-circuit OR so each one still records its slot in the composer.
            boolean layoutChanged = composerInt.changedInt(width) | composerInt.changedInt(maxHeight) | composerInt.changedInt(horizontalPadding) | composerInt.changed(weights);
            boolean isExpanded = this.expanded;
            boolean inputsChanged = layoutChanged | composerInt.changedBoolean(isExpanded) | composerInt.changedBoolean(false);
            Object remembered = composerInt.rememberedValue();
            EmptyMarker empty = ComposerEmpty.value;
            // The layout is recomputed on the first composition or whenever one of the checked
            // inputs changes; otherwise the cached SegmentLayout is reused.
            if (inputsChanged || remembered == empty) {
                float totalWidth = width;
                float horizontalPaddingF = horizontalPadding;
                int availableWidth = width - horizontalPadding * 2;
                float totalHeight = maxHeight;
                // Segment indices are ordered by the IndexFilter comparator over the weights, and
                // the allocation loop below visits them in that order.
                List sortedIndices = ListOpsKt.sortedWith(ListFactory.indices(weights), new IndexFilter(1, weights));
                int weightCount = weights.size();
                ArrayList segmentWidths = new ArrayList<>(weightCount);
                for (int i = 0; i < weightCount; i++) {
                    segmentWidths.add(Float.valueOf(0.0F));
                }
                // Segments narrower than an even share keep their own width; the rest share what remains.
                float remainingWidth = availableWidth;
                // With an empty weights list this float division gives Infinity or NaN rather than
                // throwing, and the loops below then do nothing.
                float baseWidth = remainingWidth / weights.size();
                float evenWidth = baseWidth;
                int k = 0;
                int lastSplit = -1;
                // Each pass either fixes the current segment at its own weight, or recomputes the
                // share of the remaining width among the unvisited segments and retries the same
                // k. A second failure at the same k gives every remaining segment that share.
                // Example with 300 px and weights [50, 200, 100] visited as 0, 2, 1: the share
                // goes 100, then 125, then 150, and the widths end as [50, 150, 100].
                while (k < sortedIndices.size()) {
                    int idx = ((Number) sortedIndices.get(k)).intValue();
                    if (((Number) weights.get(idx)).floatValue() < baseWidth) {
                        segmentWidths.set(idx, weights.get(idx));
                        remainingWidth -= ((Number) weights.get(idx)).floatValue();
                        k++;
                    } else {
                        // lastSplit == k means the share was just recomputed for this very k and
                        // the segment still does not fit. Retrying again would loop forever, so
                        // the rest are filled instead.
                        if (lastSplit == k) {
                            for (; k < sortedIndices.size(); k++) {
                                segmentWidths.set(((Number) sortedIndices.get(k)).intValue(), baseWidth);
                            }
                            remainingWidth = 0.0F;
                            break;
                        }
                        baseWidth = remainingWidth / (sortedIndices.size() - k);
                        lastSplit = k;
                    }
                }
                // Width left over after a split is spread evenly over every visited index except
                // the first. Example with 400 px and weights [50, 200, 100] visited as 0, 2, 1:
                // the leftover 50 adds 25 each to indices 2 and 1, giving [50, 225, 125].
                if (lastSplit != -1 && remainingWidth > 0.0F && sortedIndices.size() > 1) {
                    int tailCount = sortedIndices.size() - 1;
                    Iterator tail = ListOpsKt.takeLast(tailCount < 0 ? 0 : tailCount, sortedIndices).iterator();
                    while (tail.hasNext()) {
                        int idx = ((Number) tail.next()).intValue();
                        float current = ((Number) segmentWidths.get(idx)).floatValue();
                        segmentWidths.set(idx, remainingWidth / (sortedIndices.size() - 1) + current);
                    }
                }
                int capacity = ListMappingKt.sizeOrDefault(segmentWidths, 10);
                ArrayList edges = new ArrayList<>(capacity);
                int count = segmentWidths.size();
                double accumulated = 0.0;
                int index = 0;
                int previousEdge = 0;
                int position = 0;
                // Turns float widths into integer widths that sum exactly to availableWidth. It
                // does this by rounding running totals instead of single widths. Example: three
                // widths of 100.4 with 301 available give edges 100, 201, 301 and widths 100, 101,
                // 100.
                while (position < count) {
                    Object next = segmentWidths.get(position);
                    position++;
                    int nextIndex = index + 1;
                    // Guards the running index against int overflow before it is used.
                    if (index < 0) {
                        ListFactory.throwIndexOverflow();
                        throw null;
                    }
                    float segmentWidth = ((Number) next).floatValue();
                    // When no split ever happened, every segment fits its even share, and all
                    // segments get that equal share instead of their weights.
                    if (lastSplit == -1) {
                        segmentWidth = evenWidth;
                    }
                    accumulated += (double) segmentWidth;
                    int edge;
                    // The last edge is pinned to availableWidth so rounding drift cannot leave a
                    // gap or overshoot. Coercing the other edges to at least previousEdge keeps
                    // every stored width zero or more.
                    if (index == segmentWidths.size() - 1) {
                        edge = availableWidth;
                    } else {
                        edge = Coercion.coerceIn(Rounding.roundToInt(accumulated), previousEdge, availableWidth);
                    }
                    edges.add(Integer.valueOf(edge - previousEdge));
                    previousEdge = edge;
                    index = nextIndex;
                }
                // The layout keeps the float totals, the clamped padding, the integer widths and
                // the expanded flag. It is stored in this slot so later compositions can reuse it.
                remembered = new SegmentLayout(totalWidth, totalHeight, horizontalPaddingF, edges, isExpanded);
                composerInt.updateRememberedValue(remembered);
            }
            SegmentLayout layout = (SegmentLayout) remembered;
            PageSnapState state = this.state;
            // The current page is read here so the effect below is keyed on it and relaunches on
            // page changes.
            Integer currentPage = state.currentPage.getValue();
            SnapInfo snapInfo = this.interaction;
            boolean effectChanged = composerInt.changedInstance(snapInfo) | composerInt.changedInstance(state) | composerInt.changedInstance(layout) | composerInt.changed(density);
            Object conversion = composerInt.rememberedValue();
            // The effect body is rebuilt when the snap info, state, layout or density changes. The
            // launch itself restarts when the page or the layout changes.
            if (effectChanged || conversion == empty) {
                conversion = new SegmentedBarEffect(snapInfo, state, layout, density, null);
                composerInt.updateRememberedValue(conversion);
            }
            EffectLauncher.launch(currentPage, layout, (TwoArgFunction) conversion, composer);
            Object offsetHolder = composerInt.rememberedValue();
            // A mutable state holding ValueHolder(0L) is created once and never rebuilt. It is
            // shared by the size-change callback and the segment pointer handler.
            if (offsetHolder == empty) {
                offsetHolder = StateFactory.mutableState(new ValueHolder(0L));
                composerInt.updateRememberedValue(offsetHolder);
            }
            StateHolder valueHolder = (StateHolder) offsetHolder;
            composerInt.startReplaceGroup(-439991810);
            composerInt.end(false);
            // The outer box takes exactly the constrained bar width, converted back to dp, and
            // fills the full available height.
            float gapDp = density.toDp(width);
            ComposeMod companion = ComposeMod.INSTANCE;
            Modifier2 weight2 = ComposeUtils.fillHeight(ComposeUtils.width(companion, gapDp), 1.0F);
            Object segment = composerInt.rememberedValue();
            if (segment == empty) {
                segment = new TrackClick(valueHolder, 0);
                composerInt.updateRememberedValue(segment);
            }
            // The size-change callback writes into the shared value holder, and the semantics
            // block is attached without merging descendants.
            Modifier2 modifierChecks = SemanticsModifiers.semantics(Checks.onSizeChanged(weight2, (Effect) segment), false, new SemanticsBlock(5));
            boolean disabled = composerInt.changedInstance(state);
            Object pointerHandler = composerInt.rememberedValue();
            if (disabled || pointerHandler == empty) {
                pointerHandler = new PointerAction(4, state);
                composerInt.updateRememberedValue(pointerHandler);
            }
            // The pointer input is keyed on state, so its gesture handling restarts when the state
            // instance changes. The caller's modifier is appended after it.
            Modifier2 modifierZoom = PointerInputModifiers.pointerInput(modifierChecks, state, (PointerInputEventHandler) pointerHandler).then(this.modifier).then(companion);
            BoxAlignment item = ThemeTokens.topStart;
            BoxLayout composable = HashUtil.boxMeasurePolicy(item, false);
            int grouping = Long.hashCode(composerInt.compositeKeyHash);
            ThunkAction indices = composerInt.currentLocals();
            Modifier2 modifierWithScopes = ColorConverter.materialize(composer, modifierZoom);
            // Creates the outer box node on first insertion and reuses the existing node
            // afterwards. The four setters must follow in this order, and this node is closed by
            // the last end(true).
            composerInt.startReusableNode();
            boolean inserting = composerInt.inserting;
            NodeConstructor factory = ComposerKeys.nodeFactory;
            if (inserting) {
                composerInt.createNode(factory);
            } else {
                composerInt.useNode();
            }
            ComposeHelper.set(composer, validator, composable);
            ComposeHelper.set(composer, nodeFlags, indices);
            NodeUpdates.applyKeyHash(grouping, composer, setEvents, composer);
            ComposeHelper.set(composer, andorFlags, modifierWithScopes);
            AnimationJob leadingIcon = this.leadingIcon;
            IndicatorHandler activeColor = this.activeColor;
            boolean selected = this.selected;
            CornerShape shape = this.shape;
            Modifier2 modifier;
            // The two branches use different replace-group keys so their remembered slots never
            // mix when leadingIcon switches between null and non-null. A non-null icon draws with
            // content; otherwise SegmentBorder draws behind.
            if (leadingIcon != null) {
                composerInt.startReplaceGroup(1182118011);
                boolean iconChanged = composerInt.changedInstance(leadingIcon);
                Object hoveredIndex = composerInt.rememberedValue();
                if (iconChanged || hoveredIndex == empty) {
                    hoveredIndex = new ContentAction(leadingIcon, 4);
                    composerInt.updateRememberedValue(hoveredIndex);
                }
                modifier = Modifiers.drawWithContent(companion, (Effect) hoveredIndex);
                composerInt.end(false);
            } else {
                composerInt.startReplaceGroup(1182260549);
                long borderColor = this.borderColor;
                // SegmentBorder captures nine values, and each one except shape is checked here,
                // so a change to any checked value rebuilds the drawer.
                boolean borderChanged = composerInt.changedLong(borderColor) | composerInt.changedInstance(snapInfo) | composerInt.changedInstance(layout) | composerInt.changedInstance(activeColor);
                FrameRecord chartStyle = this.chartStyle;
                boolean styleChanged = composerInt.changedInstance(chartStyle) | borderChanged;
                Paint paint = this.paint;
                boolean paintChanged = styleChanged | composerInt.changedInstance(paint) | composerInt.changedBoolean(selected);
                long fillColor = this.fillColor;
                boolean fillChanged = paintChanged | composerInt.changedLong(fillColor);
                Object index = composerInt.rememberedValue();
                if (fillChanged || index == empty) {
                    index = new SegmentBorder(shape, borderColor, snapInfo, layout, activeColor, chartStyle, paint, selected, fillColor);
                    composerInt.updateRememberedValue(index);
                }
                modifier = Modifiers.drawBehind(companion, (Effect) index);
                composerInt.end(false);
            }
            FillModifier occurrences = ComposeUtils.fillMaxSize;
            ScrollController trackColor = this.trackColor;
            boolean trackChanged = composerInt.changedInstance(trackColor);
            IndicatorHandler thumbColor = this.thumbColor;
            boolean handler = trackChanged | composerInt.changedInstance(thumbColor);
            Object hoveredIndex2 = composerInt.rememberedValue();
            if (handler || hoveredIndex2 == empty) {
                hoveredIndex2 = new GrowAction(trackColor, thumbColor, 1);
                composerInt.updateRememberedValue(hoveredIndex2);
            }
            // The track box fills the outer box, applies a layer built from the track and thumb
            // handlers, reports its position to labelState, and is clipped to the shape last.
            Modifier2 modifierWithoutInfo = Modifiers.layerWith(occurrences, (Effect) hoveredIndex2);
            Object adapter = composerInt.rememberedValue();
            if (adapter == empty) {
                adapter = new TrackClick(this.labelState, 1);
                composerInt.updateRememberedValue(adapter);
            }
            Modifier2 shape2 = Modifiers.clip(ListFactory.onGloballyPositioned(modifierWithoutInfo, (Effect) adapter).then(modifier), shape);
            BoxLayout innerPolicy = HashUtil.boxMeasurePolicy(item, false);
            int innerHash = Long.hashCode(composerInt.compositeKeyHash);
            ThunkAction innerLocals = composerInt.currentLocals();
            Modifier2 innerModifier = ColorConverter.materialize(composer, shape2);
            composerInt.startReusableNode();
            if (composerInt.inserting) {
                composerInt.createNode(factory);
            } else {
                composerInt.useNode();
            }
            ComposeHelper.set(composer, validator, innerPolicy);
            ComposeHelper.set(composer, nodeFlags, innerLocals);
            NodeUpdates.applyKeyHash(innerHash, composer, setEvents, composer);
            ComposeHelper.set(composer, andorFlags, innerModifier);
            // The row is inset horizontally by the same clamped padding used when computing the
            // layout, so the segment widths line up with availableWidth.
            Modifier2 paddedModifier = ColorConverter.paddingDefault(occurrences, density.toDp(horizontalPadding), 0.0F, 2);
            Object attribute6 = composerInt.rememberedValue();
            StateHolder progressState = this.progressState;
            if (attribute6 == empty) {
                attribute6 = new TrackClick(progressState, 2);
                composerInt.updateRememberedValue(attribute6);
            }
            Modifier2 attribute8 = ListFactory.onGloballyPositioned(paddedModifier, (Effect) attribute6);
            // The gesture handler restarts only when the layout, the labels, checked or
            // hoverEnabled change. The remembered handler object itself is rebuilt on the wider
            // set of checks below.
            Object[] keys = new Object[4];
            keys[0] = layout;
            boolean checked = this.checked;
            Boolean checkedKey = checked;
            boolean hoverEnabled = this.hoverEnabled;
            Boolean hoverKey = hoverEnabled;
            List labels = this.labels;
            keys[1] = labels;
            keys[2] = checkedKey;
            keys[3] = hoverKey;
            boolean edges3 = composerInt.changedBoolean(checked) | composerInt.changedInstance(trackColor) | composerInt.changedInstance(thumbColor) | composerInt.changedInstance(state);
            StateHolder hoverState = this.hoverState;
            boolean edges4 = edges3 | composerInt.changed(hoverState) | composerInt.changedInt(horizontalPadding) | composerInt.changedInstance(snapInfo) | composerInt.changedInstance(layout) | composerInt.changedInstance(activeColor);
            ArrayList items = this.items;
            boolean edges5 = edges4 | composerInt.changedInstance(items) | composerInt.changedBoolean(hoverEnabled);
            StateHolder focusState = this.focusState;
            boolean edges6 = edges5 | composerInt.changed(focusState);
            HapticHandler animationSpec = this.animationSpec;
            boolean edges7 = edges6 | composerInt.changedInstance(animationSpec) | composerInt.changedInstance(labels);
            Object pointer = composerInt.rememberedValue();
            if (edges7 || pointer == empty) {
                // The pointer handler gets both the shared value holder and progressState, so
                // gestures can read the measured size and the row position.
                pointer = new SegmentPointer(checked, trackColor, thumbColor, state, hoverState, horizontalPadding, snapInfo, layout, activeColor, hoverEnabled, animationSpec, labels, items, progressState, valueHolder, focusState);
                composerInt.updateRememberedValue(pointer);
            }
            Modifier2 graphicsLayerReadObject = PointerInputModifiers.pointerInputKeys(attribute8, keys, (PointerInputEventHandler) pointer);
            RowLayout rowPolicy = Layouts.rowMeasurePolicy(ColorConverter.startArrangement, ThemeTokens.top, composer, 0);
            int state6 = Long.hashCode(composerInt.compositeKeyHash);
            ThunkAction verticalPadding2 = composerInt.currentLocals();
            Modifier2 modifierByElementHorizontal = ColorConverter.materialize(composer, graphicsLayerReadObject);
            composerInt.startReusableNode();
            if (composerInt.inserting) {
                composerInt.createNode(factory);
            } else {
                composerInt.useNode();
            }
            ComposeHelper.set(composer, validator, rowPolicy);
            ComposeHelper.set(composer, nodeFlags, verticalPadding2);
            NodeUpdates.applyKeyHash(state6, composer, setEvents, composer);
            ComposeHelper.set(composer, andorFlags, modifierByElementHorizontal);
            composerInt.startReplaceGroup(-1954570277);
            // Slots inside this loop are matched by position, not by label, so remembered objects
            // stay with their segment index. A label count that throws on width lookup fails
            // during composition.
            Iterator iterator4 = labels.iterator();
            int segmentIndex = 0;
            while (iterator4.hasNext()) {
                Object label = iterator4.next();
                int nextSegment = segmentIndex + 1;
                // The same overflow guard used for the edge loop, here on the label index.
                if (segmentIndex < 0) {
                    ListFactory.throwIndexOverflow();
                    throw null;
                }
                String text = (String) label;
                Object source = composerInt.rememberedValue();
                if (source == empty) {
                    // The interaction scope is created once per segment slot and shared by the
                    // clickable and the focus indication of that segment.
                    source = new SegmentScopeImpl();
                    composerInt.updateRememberedValue(source);
                }
                SegmentScope scope = (SegmentScope) source;
                // Each segment box takes its integer pixel width from the layout for the same
                // index and fills the row height.
                Modifier2 modifierThen = ComposeUtils.fillHeight(ComposeUtils.width(companion, density.toDp(((Number) layout.widths.get(segmentIndex)).intValue())), 1.0F);
                boolean clickChanged = composerInt.changedInstance(items) | composerInt.changedInt(segmentIndex);
                Object set = composerInt.rememberedValue();
                if (clickChanged || set == empty) {
                    set = new SegmentClick(items, segmentIndex, 1);
                    composerInt.updateRememberedValue(set);
                }
                // The layer callback is keyed on the items list and the index, and the clickable
                // area is clipped to the same shape as the track.
                Modifier2 modifierListener2 = Clickables.clickable(Modifiers.clip(Modifiers.layerWith(modifierThen, (Effect) set), shape), selected, scope, checked, false, composer, 24960, 48);
                int count = this.segmentCount;
                boolean labelChanged = composerInt.changedInt(count) | composerInt.changedInt(segmentIndex) | composerInt.changedBoolean(checked) | composerInt.changed(hoverState) | composerInt.changed(focusState);
                Object labelSemantics = composerInt.rememberedValue();
                if (labelChanged || labelSemantics == empty) {
                    labelSemantics = new SegmentLabelLayout(count, segmentIndex, checked, hoverState, focusState);
                    composerInt.updateRememberedValue(labelSemantics);
                }
                // The per-segment semantics merge descendants so the text and the segment are read
                // as one node.
                Modifier2 modifierSemantics = SemanticsModifiers.semantics(modifierListener2, true, (Effect) labelSemantics);
                boolean paddingChanged = composerInt.changedBoolean(checked) | composerInt.changedInt(segmentIndex) | composerInt.changed(hoverState) | composerInt.changed(focusState);
                Object segmentView = composerInt.rememberedValue();
                if (paddingChanged || segmentView == empty) {
                    segmentView = new SegmentPadding(checked, segmentIndex, hoverState, focusState);
                    composerInt.updateRememberedValue(segmentView);
                }
                // Focus changes go to SegmentPadding. The focus indication uses the shared scope,
                // and a horizontal padding of 12 is added inside the clickable area.
                Modifier2 modifierThen4 = ColorConverter.paddingDefault(ColorConverter.focusIndication(FocusModifiers.onFocusChanged(modifierSemantics, (Effect) segmentView), scope, checked), 12.0F, 0.0F, 2);
                BoxLayout composable6 = HashUtil.boxMeasurePolicy(ThemeTokens.center, false);
                int cornerYRadiusPx = Long.hashCode(composerInt.compositeKeyHash);
                ThunkAction thunkScaleAction = composerInt.currentLocals();
                Modifier2 modifierWithIds = ColorConverter.materialize(composer, modifierThen4);
                composerInt.startReusableNode();
                if (composerInt.inserting) {
                    composerInt.createNode(factory);
                } else {
                    composerInt.useNode();
                }
                ComposeHelper.set(composer, validator, composable6);
                ComposeHelper.set(composer, nodeFlags, thunkScaleAction);
                NodeUpdates.applyKeyHash(cornerYRadiusPx, composer, setEvents, composer);
                ComposeHelper.set(composer, andorFlags, modifierWithIds);
                long labelColor = this.textColor;
                // When unchecked, the text color keeps its channels but its alpha is scaled by
                // 0.38. For example, an alpha of 1.0 becomes 0.38 and 0.5 becomes 0.19.
                if (!checked) {
                    labelColor = ColorChannels.withAlpha(ColorChannels.alpha(labelColor) * 0.38F, labelColor);
                }
                ShaderUniforms.text(text, null, ParagraphStyle.copy(this.labelStyle, labelColor, 0L, null, null, 0L, 3, 0L, 16744446), null, 2, false, 1, 0, composer, 1597440, 938);
                // Closes this segment's box node. The replace group and the row, track and outer
                // nodes are closed after the loop in reverse order of opening.
                composerInt.end(true);
                segmentIndex = nextSegment;
            }
            composerInt.end(false);
            composerInt.end(true);
            composerInt.end(true);
            composerInt.end(true);
        } else {
            // Skipping keeps the previously composed nodes and remembered slots as they are.
            composerInt.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
