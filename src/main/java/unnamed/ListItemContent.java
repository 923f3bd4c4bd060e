/*
 * Composes a horizontal row of navigation items, each an icon above a label inside a clickable box
 * that draws a border. One remembered map and one nullable state are shared by the row's click
 * handler and by every item's size callback; the map is replaced whenever the item count changes.
 * Selection is read from listState as an int index, and it picks each item's icon and color. Nodes
 * are emitted by hand: each startNode is followed by createNode or useNode, then the measure
 * policy, locals, key hash and modifier are set, and matching end calls close the row, box and
 * column.
 */
package unnamed;

import android.animation.ArgbEvaluator;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ListItemContent implements Function2 {
	public final List         items;
	public final StateHolder  selectedState;
	public final StateHolder  focusState;
	public final ListState    listState;
	public final long         selectedColor;
	public final long         idleColor;
	public final boolean      enabled;

	public ListItemContent(
			final List        items,
			final StateHolder selectedState,
			final StateHolder focusState,
			final ListState   listState,
			final long        selectedColor,
			final long        idleColor,
			final boolean     enabled) {
		this.items = items;
		this.selectedState = selectedState;
		this.focusState = focusState;
		this.listState = listState;
		this.selectedColor = selectedColor;
		this.idleColor = idleColor;
		this.enabled = enabled;
	}

	@Override
	public Object invoke(final Object receiver1, final Object receiver2) {
		final NodeSetter setModifier = ComposeNodes.setModifier;
		final NodeSetter setCompositeKeyHash = ComposeNodes.setCompositeKeyHash;
		final NodeSetter setLocalMap = ComposeNodes.setLocalMap;
		final NodeSetter setMeasurePolicy = ComposeNodes.setMeasurePolicy;
		final ComposerScope content = (ComposerScope) receiver1;
		final int flags = (Integer) receiver2;
		final boolean changedFlags = (flags & 3) != 2;
		final Composer composer2 = (Composer) content;

		// The body runs unless the composer allows skipping; when it does skip, the whole row
		// stays as it was.
		if (composer2.shouldExecute(flags & 1, changedFlags)) {
			final List items = this.items;
			// The map is keyed on size only, so a list with the same length but different items
			// keeps the old map.
			final boolean sizeChanged = composer2.changed(items.size());
			Object cachedMap = composer2.rememberedValue();
			final ObjectMarker empty = ComposerEmpty.EMPTY;

			if (sizeChanged || cachedMap == empty) {
				cachedMap = new LinkedHashMap<>();
				composer2.updateRememberedValue(cachedMap);
			}

			final Map foundIndex = (Map) cachedMap;
			Object cachedState = composer2.rememberedValue();

			if (cachedState == empty) {
				cachedState = StateFactory.mutableStateOf(null);
				composer2.updateRememberedValue(cachedState);
			}

			final StateHolder maxWidth = (StateHolder) cachedState;
			// The row fills the available space, takes semantics from IntParams(5), and sends its
			// size changes to ListSetter, which holds maxWidth.
			final Modifier2 semantics = Semantics.semantics(SizeModifiers.FILL, false, new IntParams(5));
			Object cachedSetter = composer2.rememberedValue();

			if (cachedSetter == empty) {
				cachedSetter = new ListSetter(maxWidth, 22);
				composer2.updateRememberedValue(cachedSetter);
			}

			final Modifier2 updating = ListFactory.onSizeChanged(semantics, (DrawModifier) cachedSetter);
			final Integer itemCount = items.size();
			final boolean mapChanged = composer2.changedInstance(foundIndex);
			final StateHolder selectedState = this.selectedState;
			final boolean selectedChanged = mapChanged | composer2.changed(selectedState);
			final StateHolder focusState = this.focusState;
			final boolean changedRes = selectedChanged | composer2.changed(focusState);
			final Iterable iterable = items;
			Object cachedHandler = composer2.rememberedValue();
			final ListState listState = this.listState;

			// The click handler is keyed on the map instance and on both states, not on listState,
			// so a new map after a count change also replaces it; pointer input restarts when
			// itemCount changes.
			if (changedRes || cachedHandler == empty) {
				cachedHandler = new ItemClickHandler(listState, foundIndex, selectedState, focusState);
				composer2.updateRememberedValue(cachedHandler);
			}

			final Modifier2 selected = ModifierKit.paddingSymmetric(
				PointerInput.pointerInput(updating, itemCount, (PointerInputEventHandler) cachedHandler),
				12.0F,
				0.0F,
				2
			);
			// The row policy spaces the items 8 apart.
			final MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(
				new SpacedArrangement(8.0F, true, new ArrangementAlignment(0)),
				ComposeNodes.DEFAULT_ALIGNMENT,
				content,
				54
			);

			final int keyHash = Long.hashCode(composer2.compoundKeyHash);
			final PersistentHashMap localMap = composer2.currentCompositionLocalMap();
			final Modifier2 materialized = ModifierKit.materializeModifier(content, selected);
			ComposeNode.Companion.getClass();
			// When inserting, a new node is created with the shared constructor; otherwise the
			// existing node at this position is reused, and the four setters that follow update
			// it.
			composer2.startNode();
			final boolean inserting = composer2.inserting;
			final NodeFactory constructor = ComposeCache.CONSTRUCTOR;
			if (inserting) {
				composer2.createNode(constructor);
			}
			else {
				composer2.useNode();
			}

			Lazies.setNodeValue(content, setMeasurePolicy, measurePolicy);
			Lazies.setNodeValue(content, setLocalMap, localMap);
			NodeUpdates.setCompositeKeyHash(keyHash, content, setCompositeKeyHash, content);
			Lazies.setNodeValue(content, setModifier, materialized);

			composer2.startReplaceableGroup(-1854537195);

			// All items are composed inside one group, which is closed after the loop.
			int index = 0;
			for (final Object type : iterable) {
				final int next = index + 1;

				// index turns negative only if the counter overflowed; the loop ends on this path
				// either way.
				if (index < 0) {
					ListFactory.throwIndexOverflow();
					throw null;
				}

				final NavigationItem item = (NavigationItem) type;
				final boolean isSelected;
				// A listState value of 2 selects the third item, and a value outside 0 to size-1
				// selects none.
				if (((IntState) listState).get() == index) {
					isSelected = true;
				}
				else {
					isSelected = false;
				}
				final long itemColor = isSelected ? this.selectedColor : this.idleColor;
				Object cachedSource = composer2.rememberedValue();

				// Each item remembers its own interaction source on its first composition; the
				// source is tied to the item's position.
				if (cachedSource == empty) {
					cachedSource = new ResultHolder();
					composer2.updateRememberedValue(cachedSource);
				}

				final InteractionSource interactionSource = (InteractionSource) cachedSource;
				// Each box gets an equal weight of the row and a height of 48.
				final Modifier2 weighted = SizeModifiers.height(new WeightModifier(1.0F, true), 48.0F);
				final boolean offsetChanged = composer2.changedInstance(foundIndex) | composer2.changed(index);
				Object cachedRunner = composer2.rememberedValue();

				// ItemRunner is rebuilt when the map instance or the index changes, so it always
				// holds the current map and index together with maxWidth.
				if (offsetChanged || cachedRunner == empty) {
					cachedRunner = new ItemRunner(maxWidth, foundIndex, index, 2);
					composer2.updateRememberedValue(cachedRunner);
				}

				final Modifier2 measured = ListFactory.onSizeChanged(weighted, (DrawModifier) cachedRunner);
				final boolean semanticsChanged = composer2.changed(isSelected)
					| composer2.changed(index)
					| composer2.changed(focusState)
					| composer2.changed(selectedState);
				Object cachedSemantics = composer2.rememberedValue();

				// Semantics are rebuilt when selection, index or either state changes; the click
				// handler below uses the same keys except selection.
				if (semanticsChanged || cachedSemantics == empty) {
					cachedSemantics = new ItemSemantics(isSelected, index, focusState, selectedState);
					composer2.updateRememberedValue(cachedSemantics);
				}

				final Modifier2 described = Semantics.semantics(measured, true, (DrawModifier) cachedSemantics);
				final boolean clickChanged = composer2.changed(index) | composer2.changed(focusState) | composer2.changed(selectedState);
				Object cachedPresser = composer2.rememberedValue();

				if (clickChanged || cachedPresser == empty) {
					cachedPresser = new ItemPresser(index, focusState, selectedState);
					composer2.updateRememberedValue(cachedPresser);
				}

				// The same interactionSource goes to withInteraction here and later to
				// rememberPressed, rememberHovered and indication, so all of them read one source.
				final Modifier2 contentShape = ModifierKit.withInteraction(
					ColorConverter.clickable(described, (DrawModifier) cachedPresser),
					interactionSource,
					true
				);

				final BoxPolicy boxPolicy = BoxKt.boxMeasurePolicy(ComposeNodes.CENTER_ALIGNMENT, false);
				final int boxKeyHash = Long.hashCode(composer2.compoundKeyHash);
				final PersistentHashMap boxLocalMap = composer2.currentCompositionLocalMap();
				final Modifier2 boxModifier = ModifierKit.materializeModifier(content, contentShape);
				ComposeNode.Companion.getClass();
				composer2.startNode();
				if (composer2.inserting) {
					composer2.createNode(constructor);
				}
				else {
					composer2.useNode();
				}

				Lazies.setNodeValue(content, setMeasurePolicy, boxPolicy);
				Lazies.setNodeValue(content, setLocalMap, boxLocalMap);
				NodeUpdates.setCompositeKeyHash(boxKeyHash, content, setCompositeKeyHash, content);
				Lazies.setNodeValue(content, setModifier, boxModifier);

				final FillModifier fill = SizeModifiers.FILL;
				final ArgbEvaluator evaluator = ColorAnimation.argbEvaluator;
				fill.getClass();
				interactionSource.getClass();

				final SizeState pressed = IntrinsicHelper.rememberPressed(interactionSource, content, 6);
				final SizeState hovered = ResultKt.rememberHovered(interactionSource, content, 6);
				final TransitionState pressTransition = ColorAnimation.rememberTransition((Boolean) pressed.getValue(), content);
				final TransitionState hoverTransition = ColorAnimation.rememberTransition((Boolean) hovered.getValue(), content);

				// 8 is converted to pixels with the current Density on every composition, so a
				// change of density alters borderValue and rebuilds the BorderDrawer.
				final float borderValue = ((Density) composer2.consume(CompositionLocals.LOCAL_DENSITY)).toPx(8.0F);
				final Modifier2 indicated = Objects2.indication(fill, interactionSource, true);
				final boolean borderChanged = composer2.changed(borderValue) | composer2.changed(pressTransition);
				final boolean enabled = this.enabled;
				final boolean rippleContent = borderChanged | composer2.changed(enabled) | composer2.changed(hoverTransition);
				Object cachedBorder = composer2.rememberedValue();

				if (rippleContent || cachedBorder == empty) {
					cachedBorder = new BorderDrawer(borderValue, pressTransition, enabled, hoverTransition);
					composer2.updateRememberedValue(cachedBorder);
				}

				final Modifier2 padded = ModifierKit.padding(
					ComposeUtils2.drawWithContentLayer(indicated, (DrawModifier) cachedBorder),
					0.0F,
					4.0F,
					0.0F,
					0.0F,
					13
				);

				final ColumnPolicy columnPolicy = ColumnKt.columnMeasurePolicy(ModifierKit.COLUMN_ARRANGEMENT, ComposeNodes.COLUMN_ALIGNMENT, content, 54);
				final int columnKeyHash = Long.hashCode(composer2.compoundKeyHash);
				final PersistentHashMap columnLocalMap = composer2.currentCompositionLocalMap();
				final Modifier2 columnModifier = ModifierKit.materializeModifier(content, padded);
				composer2.startNode();
				if (composer2.inserting) {
					composer2.createNode(constructor);
				}
				else {
					composer2.useNode();
				}

				Lazies.setNodeValue(content, setMeasurePolicy, columnPolicy);
				Lazies.setNodeValue(content, setLocalMap, columnLocalMap);
				NodeUpdates.setCompositeKeyHash(columnKeyHash, content, setCompositeKeyHash, content);
				Lazies.setNodeValue(content, setModifier, columnModifier);

				final Modifiers none = Modifiers.NONE;
				// isSelected picks both the icon variant and itemColor, which tints the icon and
				// is passed to the label content.
				ColorConverter.icon(SizeModifiers.size(none, 24.0F), isSelected ? item.selectedIcon : item.icon, null, itemColor, content, 390, 0);
				SpacerKt.Spacer(content, SizeModifiers.height(none, 2.0F));
				TextKt.Text(
					0L,
					null,
					false,
					Closeables.composableLambda(-273123397, new ComposableContent(item, 2, itemColor), content),
					content,
					3072,
					7
				);

				// These two calls close the column and then the box opened for this item,
				// innermost first.
				composer2.endReplaceableGroup(true);
				composer2.endReplaceableGroup(true);

				index = next;
			}

			// Closes the group around all the items, then the row node.
			composer2.endReplaceableGroup(false);
			composer2.endReplaceableGroup(true);
		}
		else {
			composer2.skipToGroupEnd();
		}

		return Unit.INSTANCE;
	}
}
