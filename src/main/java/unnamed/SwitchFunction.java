/*
 * Packs many unrelated two-argument functions into one ComposeLambda, with opcode selecting the
 * body in invoke. Cases 0 and 1 add an element to a coroutine context, case 9 counts, case 6
 * installs a callback, and cases 7 and 8 are small composable bodies. Most other cases turn a
 * piece of state into a saveable form: a primitive, a list or a map, with nested values saved
 * through Savers and the given SaveScope. Cases 5 and 10 return null when there is nothing to
 * store, and any opcode outside 0 to 28 takes the default branch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SwitchFunction implements ComposeLambda {

    public final int opcode;

    public SwitchFunction(int i) {
        this.opcode = i;
    }

    /**
     * Fixes opcode 7, whatever the arguments.
     */
    public SwitchFunction(boolean z, boolean z2) {
        this.opcode = 7;
    }

    /**
     * Fixes opcode 8, whatever the arguments.
     */
    public SwitchFunction(long j, boolean z) {
        this.opcode = 8;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.opcode;
        SelectionModes empty = ComposerSlots.EMPTY;
        // map stays null, so the map-returning save cases yield null when nothing is saved. i2
        // serves as the loop start in case 19 and as a zero in the default case.
        Map map = null;
        UnitValue unit = UnitValue.INSTANCE;
        int i2 = 0;
        switch (i) {
            case 0:
                // Both context cases add the element to the context with plus.
                return ((CoroutineContextRef) obj).plus((ContextElement) obj2);
            case 1:
                return ((CoroutineContextRef) obj).plus((ContextElement) obj2);
            case 2:
                {
                    SaveScope scope = (SaveScope) obj;
                    ScaledOffsetState state = (ScaledOffsetState) obj2;
                    // Both offsets are divided by the scale before saving, and the flag becomes
                    // 1.0 or 0.0. Offset 200, second offset 50 and scale 2 save as [100, 25, 1.0]
                    // when active.
                    float offset = state.offset;
                    FloatCell scale = state.scale;
                    return ListFactory.mutableListOf(new Float[]{offset / scale.getFloatValue(),
                            state.secondOffset / scale.getFloatValue(), state.active ? 1.0F : 0.0F});
                }
            case 3:
                {
                    SaveScope scope = (SaveScope) obj;
                    Object[] values = new Object[3];
                    PageScrollState state = (PageScrollState) obj2;
                    values[0] = state.position.pageState.getIntValue();
                    // The offset fraction is clamped to the range -0.5 to 0.5, so 0.8 is saved as
                    // 0.5, alongside the page index and the extra state.
                    values[1] = ClampKt.coerceIn(state.getOffsetFraction(), -0.5F, 0.5F);
                    values[2] = state.getExtraState();
                    return ListFactory.mutableListOf(values);
                }
            case 4:
                {
                    SaveScope scope = (SaveScope) obj;
                    Integer[] integers = new Integer[2];
                    ListScrollState state = (ListScrollState) obj2;
                    // Saves the index and the scroll offset as a two-element integer list, index
                    // first.
                    integers[0] = ((IntCell) state.position.indexState).getIntValue();
                    integers[1] = ((IntCell) state.position.offsetState).getIntValue();
                    return ListFactory.mutableListOf(integers);
                }
            case 5:
                {
                    SaveScope scope = (SaveScope) obj;
                    Map saved = ((SaveableRegistry) obj2).performSave();
                    // An empty save result becomes null.
                    return !saved.isEmpty() ? saved : map;
                }
            case 6:
                {
                    OwnerScope owner = (OwnerScope) obj;
                    ((NodeCallbackHolder) obj2).callback = new ScopedCallback(1, owner);
                    return unit;
                }
            case 7:
                {
                    ComposerScope composerScope = (ComposerScope) obj;
                    int intValue = (Integer) obj2;
                    // Same skip protocol as the popup body: low two bits equal to 2 mean
                    // unchanged, and a false shouldExecute skips to the group end.
                    boolean changedParams = (intValue & 3) != 2;
                    int flags = intValue & 1;
                    GroupComposer composer = (GroupComposer) composerScope;
                    if (composer.shouldExecute(flags, changedParams)) {
                        Object rememberedValue = composer.rememberedValue();
                        // The ObserverList is remembered once, and then an empty replaceable group
                        // is opened and closed under its own key.
                        if (rememberedValue == empty) {
                            rememberedValue = new ObserverList();
                            composer.updateRememberedValue(rememberedValue);
                        }
                        ObserverContainer observers = (ObserverContainer) rememberedValue;
                        composer.startReplaceableGroup(-51280082);
                        composer.end(false);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 8:
                {
                    ComposerScope composerScope = (ComposerScope) obj;
                    int intValue = (Integer) obj2;
                    boolean changedParams = (intValue & 3) != 2;
                    int flags = intValue & 1;
                    GroupComposer composer = (GroupComposer) composerScope;
                    if (composer.shouldExecute(flags, changedParams)) {
                        Object rememberedValue = composer.rememberedValue();
                        if (rememberedValue == empty) {
                            rememberedValue = new ObserverList();
                            composer.updateRememberedValue(rememberedValue);
                        }
                        ObserverContainer observers = (ObserverContainer) rememberedValue;
                        // Differs from case 7 only in the group key.
                        composer.startReplaceableGroup(229445766);
                        composer.end(false);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 9:
                {
                    int intValue = (Integer) obj;
                    ContextElement element = (ContextElement) obj2;
                    // Ignores the element and returns the accumulator plus one, so 2 becomes 3.
                    return intValue + 1;
                }
            case 10:
                {
                    SaveScope scope = (SaveScope) obj;
                    MapState mapState = (MapState) obj2;
                    ObjectHashSet objectHashSet = mapState.providers;
                    Map output = mapState.savedValues;
                    // The provider set exposes parallel keys and values arrays plus one metadata
                    // long per group of 8 slots. A slot's index is its group number times 8 plus
                    // its position in the group.
                    Object[] keys = objectHashSet.keys;
                    Object[] values = objectHashSet.values;
                    long[] groups = objectHashSet.metadata;
                    // groupsSize is the index of the last group scanned: metadata of length 3
                    // gives groups 0 and 1.
                    int groupsSize = groups.length - 2;
                    if (groupsSize >= 0) {
                        int i3 = 0;
                        while (true) {
                            long current = groups[i3];
                            // skip groups that hold no occupied slot
                            if ((~current << 7 & current & 0x8080808080808080L) != -9187201950435737472L) {
                                // Groups before the last scan 8 slots and the last scans 7. For i3
                                // below groupsSize the shifted sign bit is 0, at i3 equal to
                                // groupsSize it is 1, and a partial group ends the loop.
                                int slotCount = 8 - (~(i3 - groupsSize) >>> 31);
                                for (int i4 = 0; i4 < slotCount; i4++) {
                                    // A metadata byte below 128 marks a slot to export, and that
                                    // slot's builder produces a map stored under its key. Shifting
                                    // by 8 moves to the next slot's byte.
                                    if ((0xffL & current) < 128L) {
                                        int i5 = (i3 << 3) + i4;
                                        output.put(keys[i5], ((EntryMapBuilder) values[i5]).buildMap());
                                    }
                                    current >>= 8;
                                }
                                if (slotCount != 8) {
                                    break;
                                }
                            }
                            if (i3 == groupsSize) {
                                break;
                            }
                            i3++;
                        }
                    }
                    // Entries whose saved map is empty are removed from savedValues itself through
                    // the iterator, before choosing between that map and null.
                    Iterable iterable = output.values();
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        if (((Map) it.next()).isEmpty()) {
                            it.remove();
                        }
                    }
                    return !output.isEmpty() ? output : map;
                }
            case 11:
                {
                    SaveScope scope = (SaveScope) obj;
                    // Identity saver: the value is returned unchanged.
                    return obj2;
                }
            case 12:
                {
                    Object[] values = new Object[2];
                    SaveScope scope = (SaveScope) obj;
                    AnnotatedText annotatedText = (AnnotatedText) obj2;
                    values[0] = annotatedText.text;
                    // The plain text is stored directly, and the annotations go through the
                    // annotated-string saver.
                    values[1] = Savers.save(annotatedText.annotations, Savers.AnnotatedStringSaver, scope);
                    return ListFactory.listOf(values);
                }
            case 13:
                {
                    Object[] values = new Object[4];
                    SaveScope scope = (SaveScope) obj;
                    SpanGroup groups = (SpanGroup) obj2;
                    SpanEntry first = groups.first;
                    RenderContext justify = Savers.spanStyleSaver;
                    // All four span entries use the same spanStyleSaver and are stored in field
                    // order.
                    values[0] = Savers.save(first, justify, scope);
                    values[1] = Savers.save(groups.second, justify, scope);
                    values[2] = Savers.save(groups.third, justify, scope);
                    values[3] = Savers.save(groups.fourth, justify, scope);
                    return ListFactory.listOf(values);
                }
            case 14:
                {
                    SaveScope scope = (SaveScope) obj;
                    // This case, like cases 17, 18, 20 and 23 to 27, stores the boxed field
                    // directly.
                    return ((TextBox) obj2).value;
                }
            case 15:
                {
                    SaveScope scope = (SaveScope) obj;
                    Float[] floats = new Float[2];
                    FloatPair floatPair = (FloatPair) obj2;
                    // The two floats are stored as a list, first then second.
                    floats[0] = floatPair.first;
                    floats[1] = floatPair.second;
                    return ListFactory.listOf(floats);
                }
            case 16:
                {
                    Object[] values = new Object[2];
                    SaveScope scope = (SaveScope) obj;
                    IndentPair indent = (IndentPair) obj2;
                    long firstLine = indent.firstLine;
                    PackedTextUnit firstUnit = new PackedTextUnit(firstLine);
                    ValueSaver textUnitSaver = Savers.textUnitSaver;
                    // Each line indent is re-wrapped in a PackedTextUnit so the text-unit saver
                    // can handle it, first line before rest.
                    values[0] = Savers.save(firstUnit, textUnitSaver, scope);
                    long restLine = indent.restLine;
                    values[1] = Savers.save(new PackedTextUnit(restLine), textUnitSaver, scope);
                    return ListFactory.listOf(values);
                }
            case 17:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((ValueBox) obj2).value;
                }
            case 18:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((PairBox) obj2).content;
                }
            case 19:
                {
                    SaveScope scope = (SaveScope) obj;
                    List list = (List) obj2;
                    // Each RangeItem is saved with rangeItemSaver into a list presized to the
                    // input, keeping the input order.
                    ArrayList saved = new ArrayList<>(list.size());
                    int size = list.size();
                    for (; i2 < size; i2++) {
                        saved.add(Savers.save((RangeItem) list.get(i2), Savers.rangeItemSaver, scope));
                    }
                    return saved;
                }
            case 20:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((ItemBox) obj2).value;
                }
            case 21:
                {
                    SaveScope scope = (SaveScope) obj;
                    Integer[] integers = new Integer[2];
                    TextSelection selection = (TextSelection) obj2;
                    // The packed long holds two ints: the high 32 bits go first and the low 32
                    // bits second, so (3L << 32) | 7 saves as [3, 7].
                    integers[0] = (int) (selection.packed >> 32);
                    integers[1] = (int) (selection.packed & 0xffffffffL);
                    return ListFactory.listOf(integers);
                }
            case 22:
                {
                    Object[] values = new Object[3];
                    SaveScope scope = (SaveScope) obj;
                    ShadowParams shadow = (ShadowParams) obj2;
                    long color = shadow.color;
                    // Colour and offset are wrapped in their value types for their savers;
                    // blurRadius is stored as it is.
                    values[0] = Savers.save(new ColorChannels(color), Savers.colorSaver, scope);
                    long offset = shadow.offset;
                    values[1] = Savers.save(new OffsetValue(offset), Savers.offsetSaver, scope);
                    values[2] = shadow.blurRadius;
                    return ListFactory.listOf(values);
                }
            case 23:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((BoolBox) obj2).value;
                }
            case 24:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((FloatBox) obj2).value;
                }
            case 25:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((IntBox) obj2).value;
                }
            case 26:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((LongBox) obj2).value;
                }
            case 27:
                {
                    SaveScope scope = (SaveScope) obj;
                    return ((DoubleBox) obj2).value;
                }
            case 28:
                {
                    Object[] values = new Object[2];
                    SaveScope scope = (SaveScope) obj;
                    SpanPair spanPair = (SpanPair) obj2;
                    values[0] = spanPair.first;
                    // The first element is kept raw, while the second goes through pairSaver.
                    values[1] = Savers.save(spanPair.second, Savers.pairSaver, scope);
                    return ListFactory.listOf(values);
                }
            default:
                {
                    SaveScope scope = (SaveScope) obj;
                    PackedTextUnit box = (PackedTextUnit) obj2;
                    // A value equal to the one packed from NaN and 0 is saved as Boolean.FALSE.
                    // Any other value saves as its float plus its scale, wrapped in UnitHolder and
                    // saved through unitHolderSaver.
                    long unspecified = UnitPacking.pack(Float.NaN, 0L);
                    Object result;
                    if ((box != null ? PackedTextUnit.sameValue(box.packedValue, unspecified) ? 1 : 0 : i2) != 0) {
                        result = Boolean.FALSE;
                    } else {
                        Object[] values = new Object[2];
                        values[0] = PackedTextUnit.floatValue(box.packedValue);
                        long scale = PackedTextUnit.scaleOf(box.packedValue);
                        values[1] = Savers.save(new UnitHolder(scale), Savers.unitHolderSaver, scope);
                        result = ListFactory.listOf(values);
                    }
                    return result;
                }
        }
    }
}
