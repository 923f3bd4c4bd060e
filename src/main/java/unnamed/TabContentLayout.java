/*
 * Composes a full-width, 56-high row of three tab slots: leading and trailing slots 56 wide and a
 * middle slot that takes the remaining width. Before emitting anything it checks that there are
 * exactly three selection modes, tab settings, styles, extras and layers, and that the settings'
 * modes form the set {1, 2}; a failed check calls Errors.fail and returns null. Selection handlers
 * and the slot animator are kept in the composer's cache and rebuilt only when the slot is empty
 * or, for the animator, when any segment setting or animation instance changed. The row node is
 * then started, configured, filled with the three slots in order and ended.
 */
package unnamed;

import android.view.animation.PathInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TabContentLayout implements Function3Like {
    public final DragSession dragSession;
    public final SelectionModes selectionModes;
    public final List tabSettings;
    public final List tabStyles;
    public final List tabExtras;
    /**
     * Expected to hold exactly three AnimationJob entries, read by index for the leading, middle
     * and trailing slots.
     */
    public final ArrayList layers;
    public final boolean animated;
    public final SegmentSettings leadingSettings;
    public final TransformAnimation leadingTransform;
    public final ScaleAnimation leadingScale;
    public final TransformAnimation middleTransform;
    public final ScaleAnimation middleScale;
    public final SegmentSettings trailingSettings;
    public final TransformAnimation trailingTransform;
    public final ScaleAnimation trailingScale;
    public final StateHolder selectedIndex;
    public final StateHolder leadingState;
    public final StateHolder middleState;
    public final StateHolder trailingState;
    public final boolean interactive;
    public final PageMeasurePolicy sideMeasurePolicy;
    /**
     * Used as the content color by the leading and middle slots; the trailing slot passes 0L
     * instead.
     */
    public final long contentColor;
    public final boolean leadingVisible;
    public final PageMeasurePolicy middleMeasurePolicy;
    public final boolean trailingVisible;
    public final long iconColor;
    /**
     * The items, the two item states, the placer and both colors feed only the middle slot's
     * content.
     */
    public final List items;
    public final StateHolder firstItemState;
    public final StateHolder secondItemState;
    public final ItemPlacer itemPlacer;
    public final long selectedColor;
    public final long unselectedColor;

    public TabContentLayout(DragSession dragSession, SelectionModes selectionModes, List tabSettings, List tabStyles, List tabExtras, ArrayList layers, boolean animated, SegmentSettings leadingSettings, TransformAnimation leadingTransform, ScaleAnimation leadingScale, TransformAnimation middleTransform, ScaleAnimation middleScale, SegmentSettings trailingSettings, TransformAnimation trailingTransform,
            ScaleAnimation trailingScale, StateHolder selectedIndex, StateHolder leadingState, StateHolder middleState, StateHolder trailingState, boolean interactive, PageMeasurePolicy sideMeasurePolicy, long contentColor, boolean leadingVisible, PageMeasurePolicy middleMeasurePolicy, boolean trailingVisible, long iconColor,
            List items, StateHolder firstItemState, StateHolder secondItemState, ItemPlacer itemPlacer, long selectedColor, long unselectedColor) {
        this.dragSession = dragSession;
        this.selectionModes = selectionModes;
        this.tabSettings = tabSettings;
        this.tabStyles = tabStyles;
        this.tabExtras = tabExtras;
        this.layers = layers;
        this.animated = animated;
        this.leadingSettings = leadingSettings;
        this.leadingTransform = leadingTransform;
        this.leadingScale = leadingScale;
        this.middleTransform = middleTransform;
        this.middleScale = middleScale;
        this.trailingSettings = trailingSettings;
        this.trailingTransform = trailingTransform;
        this.trailingScale = trailingScale;
        this.selectedIndex = selectedIndex;
        this.leadingState = leadingState;
        this.middleState = middleState;
        this.trailingState = trailingState;
        this.interactive = interactive;
        this.sideMeasurePolicy = sideMeasurePolicy;
        this.contentColor = contentColor;
        this.leadingVisible = leadingVisible;
        this.middleMeasurePolicy = middleMeasurePolicy;
        this.trailingVisible = trailingVisible;
        this.iconColor = iconColor;
        this.items = items;
        this.firstItemState = firstItemState;
        this.secondItemState = secondItemState;
        this.itemPlacer = itemPlacer;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        WindowInsetsHolder windowInsetsHolder = (WindowInsetsHolder) first;
        Composer composer = (Composer) second;
        int intValue = (Integer) third;
        windowInsetsHolder.getClass();
        // When neither change bit under mask 6 is set, the holder is compared: a changed holder
        // adds 4 and an unchanged one adds 2.
        if ((intValue & 6) == 0) {
            intValue |= ((Composer2) composer).isChanged(windowInsetsHolder) ? 4 : 2;
        }
        // Composition can be skipped only when the bits under 0x13 equal 18: a changed holder sets
        // 4, which masks to 0, so it always composes, while flags 2|16 mask to 18 and leave the
        // decision to shouldRun.
        boolean shouldCompose = (intValue & 0x13) != 18;
        int forceFlag = intValue & 1;
        Composer2 composer2 = (Composer2) composer;
        if (composer2.shouldRun(forceFlag, shouldCompose)) {
            Measured measured = (Measured) windowInsetsHolder;
            Density density = measured.density;
            long constraints = measured.constraints;
            // An unbounded width becomes positive infinity and carries into the middle width; a
            // 360 dp limit gives a middle width of 224, and 100 dp would give -36, which is
            // clamped to 0.
            float maxWidth = Constraints.isWidthBounded(constraints) ? density.toDp(Constraints.widthLimit(constraints)) : Float.POSITIVE_INFINITY;
            // Width left for the middle slot after the two fixed side slots.
            float middleWidth = ((DpValue) Comparisons.max(new DpValue(maxWidth - 136.0F + 0.0F), new DpValue(0.0F))).value;
            Modifier2 modifier = Sizing.height(Sizing.fillWidth(ModifierNode.EMPTY, 1.0F), 56.0F);
            Object cached = composer2.readCachedValue();
            StateHolder selectedIndex = this.selectedIndex;
            Marker empty = CacheMarkers.EMPTY;
            // The slot is written only when empty, so this handler is built on the first
            // composition and reused on every later one.
            if (cached == empty) {
                cached = new Handler7(selectedIndex, 23);
                composer2.writeCachedValue(cached);
            }
            Modifier2 tabModifier = ListFactory.withCallback(modifier, (Effect) cached);
            SegmentSettings leadingSettings = this.leadingSettings;
            // The | operator evaluates every isInstanceChanged check across all eight settings and
            // animation objects rather than stopping at the first true one.
            boolean changed = composer2.isInstanceChanged(leadingSettings);
            TransformAnimation leadingTransform = this.leadingTransform;
            changed = changed | composer2.isInstanceChanged(leadingTransform);
            ScaleAnimation leadingScale = this.leadingScale;
            changed = changed | composer2.isInstanceChanged(leadingScale);
            TransformAnimation middleTransform = this.middleTransform;
            changed = changed | composer2.isInstanceChanged(middleTransform);
            ScaleAnimation middleScale = this.middleScale;
            changed = changed | composer2.isInstanceChanged(middleScale);
            SegmentSettings trailingSettings = this.trailingSettings;
            changed = changed | composer2.isInstanceChanged(trailingSettings);
            TransformAnimation trailingTransform = this.trailingTransform;
            changed = changed | composer2.isInstanceChanged(trailingTransform);
            ScaleAnimation trailingScale = this.trailingScale;
            changed = changed | composer2.isInstanceChanged(trailingScale);
            Object animator = composer2.readCachedValue();
            StateHolder leadingState = this.leadingState;
            StateHolder middleState = this.middleState;
            StateHolder trailingState = this.trailingState;
            // Any change among them, or an empty slot, rebuilds the Handler8 animator with all
            // three slot states.
            if (changed || animator == empty) {
                animator = new Handler8(leadingSettings, leadingTransform, leadingScale, leadingState, middleTransform, middleScale, middleState, trailingSettings, trailingTransform, trailingScale, trailingState);
                composer2.writeCachedValue(animator);
            }
            ThunkAction action = (ThunkAction) animator;
            Integer two = 2;
            tabModifier.getClass();
            DragSession dragSession = this.dragSession;
            dragSession.getClass();
            SelectionModes selectionModes = this.selectionModes;
            selectionModes.getClass();
            List tabSettings = this.tabSettings;
            tabSettings.getClass();
            List tabStyles = this.tabStyles;
            tabStyles.getClass();
            List tabExtras = this.tabExtras;
            tabExtras.getClass();
            action.getClass();
            if (selectionModes.count != 3) {
                Errors.fail("Failed requirement.");
                return null;
            }
            if (tabSettings.size() != 3 || tabStyles.size() != 3 || tabExtras.size() != 3) {
                Errors.fail("Failed requirement.");
                return null;
            }
            ArrayList layers = this.layers;
            if (layers.size() != 3) {
                Errors.fail("Failed requirement.");
                return null;
            }
            int capacity = ListMappingKt.sizeOrDefault(tabSettings, 10);
            ArrayList modes = new ArrayList<>(capacity);
            Iterator iterator = tabSettings.iterator();
            while (iterator.hasNext()) {
                modes.add(Integer.valueOf(((ShaderSettings) iterator.next()).mode));
            }
            // The modes are compared as a set, so [1, 2, 2] gives {1, 2} and passes, while [2, 2,
            // 2] gives {2} and [1, 2, 3] gives {1, 2, 3}, both failing.
            if (!ListOpsKt.toSet(modes).equals(ListFactory.setOf(new Integer[]{1, two, two}))) {
                Errors.fail("Failed requirement.");
                return null;
            }
            // tabLayout receives the validated lists, the layers and the animator action, and
            // returns the modifier that is later materialized onto the row node.
            Modifier2 layoutModifier = ListLayoutHelper.tabLayout(tabModifier, dragSession, selectionModes, tabSettings, tabStyles, tabExtras, layers, this.animated, false, false, null, null, action, composer, 582, 0, 3968);
            Alignment rowPolicy = Alignments.rowPolicy(ColorSpaceConverter.START, ThemeTokens.CENTER, composer, 54);
            int hashCode = Long.hashCode(composer2.keyHash);
            PersistentHashMap localMap = composer2.localMap();
            Modifier2 materialized = ColorSpaceConverter.materialize(composer, layoutModifier);
            ComposeUiNode.Companion.getClass();
            // A node is created while the composer is inserting and reused otherwise; either way
            // the policy, locals, hash and modifier are then written onto it, with updateHash run
            // between the hash and the modifier.
            composer2.startNode();
            if (composer2.isInserting) {
                composer2.createNode(Receiver.CONSTRUCTOR);
            } else {
                composer2.reuseNode();
            }
            Writers.set(composer, ThemeTokens.SET_POLICY, rowPolicy);
            Writers.set(composer, ThemeTokens.SET_LOCALS, localMap);
            Integer hashKey = hashCode;
            Writers.set(composer, ThemeTokens.SET_HASH, hashKey);
            Writers.updateHash(composer);
            Writers.set(composer, ThemeTokens.SET_MODIFIER, materialized);
            // The earlier size check of three keeps indexes 0, 1 and 2 in range for the three
            // slots.
            AnimationJob leadingLayer = (AnimationJob) layers.get(0);
            Object leadingSelect = composer2.readCachedValue();
            if (leadingSelect == empty) {
                // Each slot gets its own Handler9 holding its index, the shared selectedIndex and
                // that slot's state.
                leadingSelect = new Handler9(0, selectedIndex, leadingState);
                composer2.writeCachedValue(leadingSelect);
            }
            Effect leadingCallback = (Effect) leadingSelect;
            long iconColor = this.iconColor;
            boolean leadingVisible = this.leadingVisible;
            Composable leadingContent = ComposeHelpers.composableLambda(-1484077892, new Switch(iconColor, leadingVisible), composer);
            PathInterpolator transformInterpolator = TransformAnimation.INTERPOLATOR;
            PathInterpolator scaleInterpolator = ScaleAnimation.INTERPOLATOR;
            int layerFlags = AnimationJob.FLAGS;
            boolean interactive = this.interactive;
            PageMeasurePolicy sideMeasurePolicy = this.sideMeasurePolicy;
            long contentColor = this.contentColor;
            // The leading slot is 56 wide and shows icon content gated by leadingVisible, together
            // with the leading settings and animations.
            TabSlot.render(56.0F, leadingTransform, leadingScale, interactive, sideMeasurePolicy, leadingLayer, false, contentColor, leadingVisible, leadingSettings, leadingCallback, leadingContent, composer, 1074004550, 64);
            AnimationJob middleLayer = (AnimationJob) layers.get(1);
            Object middleSelect = composer2.readCachedValue();
            if (middleSelect == empty) {
                middleSelect = new Handler9(1, selectedIndex, middleState);
                composer2.writeCachedValue(middleSelect);
            }
            Effect middleCallback = (Effect) middleSelect;
            List items = this.items;
            StateHolder firstItemState = this.firstItemState;
            StateHolder secondItemState = this.secondItemState;
            ItemPlacer itemPlacer = this.itemPlacer;
            long selectedColor = this.selectedColor;
            long unselectedColor = this.unselectedColor;
            Composable middleContent = ComposeHelpers.composableLambda(557936243, new ItemsContent(items, firstItemState, secondItemState, itemPlacer, selectedColor, unselectedColor, interactive), composer);
            // The middle slot uses the computed width and its own measure policy, and passes false
            // where the side slots pass their visibility flag and null where they pass settings.
            TabSlot.render(middleWidth, middleTransform, middleScale, interactive, this.middleMeasurePolicy, middleLayer, false, contentColor, false, null, middleCallback, middleContent, composer, 262720, 832);
            AnimationJob trailingLayer = (AnimationJob) layers.get(2);
            Object trailingSelect = composer2.readCachedValue();
            if (trailingSelect == empty) {
                trailingSelect = new Handler9(2, selectedIndex, trailingState);
                composer2.writeCachedValue(trailingSelect);
            }
            Effect trailingCallback = (Effect) trailingSelect;
            boolean trailingVisible = this.trailingVisible;
            // The trailing slot mirrors the leading one but passes true for the flag after the
            // layer and 0L as its content color.
            TabSlot.render(56.0F, trailingTransform, trailingScale, interactive, sideMeasurePolicy, trailingLayer, true, 0L, trailingVisible, trailingSettings, trailingCallback, ComposeHelpers.composableLambda(-30998284, new Switch(trailingVisible, interactive), composer), composer, 1075577414,
                    128);
            // Ending the node closes the row after all three slots, pairing with startNode above.
            composer2.endNode(true);
        } else {
            // When the run is not needed, the whole group is skipped and no slot is rendered.
            composer2.skipGroup();
        }
        return Unit.INSTANCE;
    }
}
