/*
 * Renders a settings screen of payment-related switches as two side-by-side columns of cards,
 * built with the Compose runtime called directly from Java. PayTwoColumnCards loads the group list
 * from Pay and splits it by each entry's type. It hands each half to PayColumn, which draws a
 * heading and one PayGroupCard per group. Each card lists one PaySwitchRow per package. A
 * remembered integer counter is shared by both columns: every toggle bumps it through the
 * onChanged callback, and that makes the group list and the switch states be read again from Pay.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.ArrayList;
import java.util.List;

import androidx.compose.foundation.interaction.InteractionSourceKt;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import unnamed.CouiControlsKt;
import unnamed.CouiListKt;
import unnamed.CouiSwitchColors;
import unnamed.CouiSwitchDefaults;
import unnamed.CouiThemeKt;

public final class PaySettingsKt {
    /**
     * Draws a medium-weight heading, then one card per group with 8 dp of space after each card.
     * Dark mode comes from LocalDarkMode when it is provided, otherwise from the configuration's
     * night bits. Each parameter takes a 3-bit slot in changed and dirty (title bits 1-3, groups
     * bits 4-6, onChanged bits 7-9); bit 0 forces a re-run.
     */
    private static final void PayColumn(final String title, final List<Object[]> groups, final Function0<Unit> onChanged, Composer composer, final int changed) {
        int dirty;
        Composer composerImpl = composer;
        composerImpl.startRestartGroup(-1815933245);
        // A slot left at zero by the caller means "unknown", so the composer is asked and the
        // answer is stored as 2 (same) or 4 (different) in that slot.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            // Bit 64 of the groups slot picks an instance comparison over an equality comparison
            // for the list.
            dirty |= ((changed & 64) == 0 ? composerImpl.changed(groups) : composerImpl.changedInstance(groups)) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerImpl.changedInstance(onChanged) ? 256 : 128;
        }
        boolean isDark = true;
        // The body is skipped only when every parameter reads as "same" and the force bit is
        // clear: for example 2 + 16 + 128 = 146 when all three are unchanged, and 146 & 147 == 146
        // with bit 0 off.
        if (composerImpl.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            // A provided value decides dark mode; otherwise the system night mode does
            Boolean darkOverride = (Boolean) composerImpl.consume(CouiThemeKt.getLocalDarkMode());
            if (darkOverride == null) {
                composerImpl.startReplaceGroup(-1039446357);
                // uiMode & 0x30 is the night-mode mask, and 32 is night "yes"; any other value,
                // including undefined, gives light mode.
                if ((((Configuration) composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration())).uiMode & 0x30) != 32) {
                    isDark = false;
                }
                composerImpl.endReplaceGroup();
            } else {
                composerImpl.startReplaceGroup(-1039447287);
                composerImpl.endReplaceGroup();
                isDark = darkOverride;
            }
            int fontSize = 13;
            long color = isDark ? -6499316310999040L : -57646076089335808L;
            TextStyle textStyle = ComposeJava.textStyle(color, fontSize, FontWeight.Companion.getMedium());
            Modifier pagePad = ComposeJava.padding(Modifier.Companion, 4.0f, 4.0f, 0.0f, 6.0f);
            // Keeps the title's change bits in slot 0 and marks the modifier in slot 1 as static
            // (0b011 shifted to bits 4-5).
            int textFlags = (dirty & 14) | 48;
            ComposeJava.BasicText(title, pagePad, textStyle, null, 0, false, 0, 0, composerImpl, textFlags, 1016);
            for (Object[] group : groups) {
                // 896 masks onChanged's slot, bits 7-9, which is also the third slot in
                // PayGroupCard, so its change state passes straight through.
                PayGroupCard(group, isDark, onChanged, composerImpl, dirty & 896);
                SpacerKt.Spacer(ComposeJava.height(Modifier.Companion, 8.0f), composerImpl, 6);
            }
        } else {
            composerImpl.skipToGroupEnd();
        }
        // The restart scope is null when nothing read here can invalidate it; otherwise the lambda
        // re-enters PayColumn with the same arguments.
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope((next, force) -> payColumnUnit(title, groups, onChanged, changed, (Composer) next, (Integer) force));
        }
    }

    /**
     * The force argument is unused; updateChangedFlags(changed | 1) sets the force bit so the
     * restarted call does not skip.
     */
    private static final Unit payColumnUnit(String title, List groups, Function0<Unit> onChanged, int changed, Composer composer, int force) {
        PayColumn(title, groups, onChanged, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Wraps one group in a card whose content lambda is remembered under a fixed key, so the card
     * keeps its slots across recompositions while the captured name, packages, context and
     * callback are refreshed.
     */
    private static final void PayGroupCard(final Object[] group, final boolean isDark, final Function0<Unit> onChanged, Composer composer, final int changed) {
        int dirty;
        Composer composerImpl = composer;
        composerImpl.startRestartGroup(127551746);
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changedInstance(group) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composerImpl.changed(isDark) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerImpl.changedInstance(onChanged) ? 256 : 128;
        }
        if (composerImpl.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            // Each group is an Object[] with the title String at index 0, the package String[] at
            // index 1, and an Integer type at index 2, which PayTwoColumnCards reads; other shapes
            // fail these casts.
            String name = (String) group[0];
            String[] pkgs = (String[]) group[1];
            Context ctx = (Context) composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            // The flags 3072 and defaults mask 7 tell CouiCard that the content lambda is static
            // and that its first three parameters take their defaults.
            CouiUiKt.CouiCard(null, null, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(675372562, true,
                    (Function3<ColumnScope, Composer, Integer, Unit>) (cardScope, cardComposer, cardChanged) -> payGroupCardContent(name, isDark, pkgs, ctx, onChanged,
                    (ColumnScope) cardScope, (Composer) cardComposer, (Integer) cardChanged), composerImpl, 54), composerImpl, 3072, 7);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope((next, force) -> payGroupCardUnit(group, isDark, onChanged, changed, (Composer) next, (Integer) force));
        }
    }

    /**
     * Card content: a full-width column node holding an optional small title and one switch row
     * per package. The node is built by hand: start a reusable node, create it on first insertion
     * or reuse it afterwards, then set the measure policy, locals, key hash and modifier before
     * the children are emitted.
     */
    private static final Unit payGroupCardContent(String name, boolean isDark, String[] pkgs, Context ctx, Function0<Unit> onChanged, ColumnScope cardScope, Composer composer, int changed) {
        boolean shouldCompose = (changed & 17) != 16;
        int forceBit = changed & 1;
        Composer composerImpl = composer;
        if (composerImpl.shouldExecute(shouldCompose, forceBit)) {
            Modifier mid = SizeKt.fillMaxWidth(Modifier.Companion, 1.0f);
            Arrangement.Vertical vAlign = Arrangement.INSTANCE.getTop();
            MeasurePolicy rowH = ColumnKt.columnMeasurePolicy(vAlign, Alignment.Companion.getStart(), composer, 0);
            int id = composerImpl.getCompoundKeyHash();
            CompositionLocalMap rowMl = composerImpl.getCurrentCompositionLocalMap();
            Modifier rowAppliedMid = ComposedModifierKt.materializeModifier(composer, mid);
            ComposeUiNode.Companion.getClass();
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(ComposeUiNode.Companion.getConstructor());
            } else {
                composerImpl.useNode();
            }
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), rowH);
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), rowMl);
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetCompositeKeyHash(), id);
            ComposeJava.set(composer, ComposeUiNode.Companion.getSetModifier(), rowAppliedMid);
            // An empty name skips the title. Both branches still open a replace group so the slot
            // table keeps the same shape when the name toggles between empty and non-empty.
            if (name.length() > 0) {
                composerImpl.startReplaceGroup(2135563063);
                int fontSize = 11;
                long color = isDark ? -28540461408845824L : -33061704761868288L;
                TextStyle cardTitle = ComposeJava.textStyle(color, fontSize, null);
                ComposeJava.BasicText(name, ComposeJava.padding(Modifier.Companion, 14.0f, 10.0f, 14.0f, 0.0f), cardTitle, null, 2, false, 1, 0, composer, 1597488, 936);
                composerImpl.endReplaceGroup();
            } else {
                composerImpl.startReplaceGroup(2135979610);
                composerImpl.endReplaceGroup();
            }
            composerImpl.startReplaceGroup(68904109);
            int i3 = 0;
            // Labels and on/off states are read from Pay on every pass, so a recomposition
            // triggered by the counter shows the current stored state.
            for (String pkg : pkgs) {
                int idx = i3 + 1;
                String shortLabel = Pay.shortLabel(pkg);
                boolean isOn = Pay.isEnabled(pkg);
                // The toggle lambda is rebuilt only when the context, package or callback changes;
                // otherwise the remembered one is reused, which keeps PaySwitchRow's onToggle slot
                // "same".
                boolean inputsChanged = composerImpl.changedInstance(ctx) | composerImpl.changed(pkg) | composerImpl.changed(onChanged);
                Object gf = composerImpl.rememberedValue();
                if (inputsChanged || gf == Composer.Companion.getEmpty()) {
                    gf = (Function1<Boolean, Unit>) on -> groupSwitchToggle(ctx, pkg, onChanged, (Boolean) on);
                    composerImpl.updateRememberedValue(gf);
                }
                PaySwitchRow(shortLabel, isOn, isDark, (Function1<Boolean, Unit>) gf, composer, 0);
                // Divider between rows, none after the last one
                if (i3 < pkgs.length - 1) {
                    // For example, with three packages the dividers fall after indexes 0 and 1
                    // only; each divider is inset 14 dp.
                    composerImpl.startReplaceGroup(1497604990);
                    CouiListKt.InsetDivider(null, 14.0f, 0.0f, 0L, composer, 432, 9);
                    composerImpl.endReplaceGroup();
                } else {
                    composerImpl.startReplaceGroup(1497687636);
                    composerImpl.endReplaceGroup();
                }
                i3 = idx;
            }
            composerImpl.endReplaceGroup();
            composerImpl.endNode();
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Turning a switch on is refused when Pay.enabledCount() has already reached Pay.limit(); for
     * example, with a limit of 5 and 5 enabled, a toast shows the limit and nothing is stored.
     * Turning a switch off is always stored.
     */
    private static final Unit groupSwitchToggle(android.content.Context ctx, String pkg, Function0<Unit> onChanged, boolean on) {
        if (on && Pay.enabledCount() >= Pay.limit()) {
            Toast.makeText(ctx, "二级页最多 " + Pay.limit() + " 项", Toast.LENGTH_SHORT).show();
        } else {
            Pay.setEnabled(pkg, on);
        }
        // Runs even when the change was refused, so the counter still bumps and the row re-reads
        // Pay.isEnabled. This sends a refused switch back to off.
        onChanged.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for PayGroupCard; it forces a re-run the same way payColumnUnit does.
     */
    private static final Unit payGroupCardUnit(Object[] group, boolean isDark, Function0<Unit> onChanged, int changed, Composer composer, int force) {
        PayGroupCard(group, isDark, onChanged, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * One row: a weighted single-line label and a switch. The whole row is toggleable, and it
     * shares one remembered interaction source with the switch, so a press anywhere on the row
     * gives the switch's feedback. Parameter slots are label, on, isDark and onToggle, at bits
     * 1-3, 4-6, 7-9 and 10-12.
     */
    private static final void PaySwitchRow(final String label, final boolean on, final boolean isDark, final Function1<Boolean, Unit> onToggle, Composer composer, final int changed) {
        int dirty = changed;
        Composer composerImpl = composer;
        composerImpl.startRestartGroup(-608112034);
        if ((changed & 6) == 0) {
            dirty |= composerImpl.changed(label) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composerImpl.changed(on) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerImpl.changed(isDark) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composerImpl.changedInstance(onToggle) ? 2048 : 1024;
        }
        // 1171 covers the force bit and the "same" bit of all four slots; 1170 (2 + 16 + 128 +
        // 1024) means all four are unchanged, so the body is skipped.
        if (composerImpl.shouldExecute((dirty & 1171) != 1170, dirty & 1)) {
            // The interaction source is created once per row position and kept for as long as the
            // row stays in the composition.
            Object src = composerImpl.rememberedValue();
            if (src == Composer.Companion.getEmpty()) {
                src = InteractionSourceKt.MutableInteractionSource();
                composerImpl.updateRememberedValue(src);
            }
            MutableInteractionSource interactionSrc = (MutableInteractionSource) src;
            Modifier content = ComposeJava.padding(ComposeJava.switchToggleable(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), on, interactionSrc, true, onToggle), 14.0f, 7.0f, 10.0f, 7.0f);
            Alignment.Vertical center = Alignment.Companion.getCenterVertically();
            MeasurePolicy rowH = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), center, composerImpl, 48);
            int id = composerImpl.getCompoundKeyHash();
            CompositionLocalMap rowMl = composerImpl.getCurrentCompositionLocalMap();
            Modifier rowAppliedMid = ComposedModifierKt.materializeModifier(composerImpl, content);
            ComposeUiNode.Companion.getClass();
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(ComposeUiNode.Companion.getConstructor());
            } else {
                composerImpl.useNode();
            }
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetMeasurePolicy(), rowH);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), rowMl);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), id);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetModifier(), rowAppliedMid);
            int fontSize = 14;
            long color = isDark ? -5934158744387584L : -64710545671979008L;
            TextStyle title = ComposeJava.textStyle(color, fontSize, null);
            Modifier weighted = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true);
            // The label's bits stay in slot 0; the constant supplies fixed flags for BasicText's
            // other arguments.
            int textFlags = (dirty & 14) | 0x186000;
            ComposeJava.BasicText(label, weighted, title, null, 2, false, 1, 0, composerImpl, textFlags, 936);
            CouiSwitchDefaults defaults = CouiSwitchDefaults.INSTANCE;
            CouiSwitchColors colors = CouiSwitchDefaults.INSTANCE.colors(CouiThemeKt.couiColorScheme(composerImpl, 0).accent, isDark);
            // onToggle's slot equal to 2048 means "different", so the wrapper must capture the new
            // callback; any other state keeps the remembered wrapper.
            int onToggleBits = dirty & 7168;
            boolean changedOnToggle = (onToggleBits == 2048);
            Object gf = composerImpl.rememberedValue();
            if (changedOnToggle || gf == Composer.Companion.getEmpty()) {
                gf = (Function1<Boolean, Unit>) checked -> switchChangeBody(onToggle, (Boolean) checked);
                composerImpl.updateRememberedValue(gf);
            }
            // Moves the isDark slot (bits 7 to 9, 0x380) up three bits to 0x1c00, the fourth
            // argument's slot in CouiSwitch.
            int isDarkBits = (dirty << 3) & 0x1c00;
            // Moves onToggle's slot (bits 10-12) up twelve bits to bits 22-24, the slot of
            // CouiSwitch's eighth argument.
            int onToggleParamBits = (dirty << 12) & 0x1c00000;
            // 0x70 passes the on slot through unchanged. 0x1b0000 marks slots 5 and 6, the literal
            // true and the remembered interaction source, as static; 1793 is the defaults mask.
            CouiControlsKt.CouiSwitch(null, on, (Function1<Boolean, Unit>) gf, isDark, colors, true, interactionSrc, onToggle, composerImpl,
                    (dirty & 0x70) | 0x1b0000 | isDarkBits | onToggleParamBits, 1793);
            composerImpl.endNode();
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope((next, force) -> paySwitchRowUnit(label, on, isDark, onToggle, changed, (Composer) next, (Integer) force));
        }
    }

    private static final Unit switchChangeBody(Function1<Boolean, Unit> onToggle, boolean it) {
        onToggle.invoke(it);
        return Unit.INSTANCE;
    }

    private static final Unit paySwitchRowUnit(String label, boolean on, boolean isDark, Function1<Boolean, Unit> onToggle, int changed, Composer composer, int force) {
        PaySwitchRow(label, on, isDark, onToggle, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Entry point with no parameters, so changed only carries the force bit and the skip state. It
     * owns the counter that both columns' callbacks bump, and it re-reads Pay.groups() only when
     * that counter changes.
     */
    public static final void PayTwoColumnCards(Composer composer, final int changed) {
        Composer composerImpl = composer;
        composerImpl.startRestartGroup(297314179);
        if (composerImpl.shouldExecute(changed != 0, changed & 1)) {
            // The counter starts at 0 and lives as long as this call's position in the
            // composition.
            Object counter = composerImpl.rememberedValue();
            if (counter == Composer.Companion.getEmpty()) {
                counter = SnapshotIntStateKt.mutableIntStateOf(0);
                composerImpl.updateRememberedValue(counter);
            }
            MutableIntState keyBumpI = (MutableIntState) counter;
            // The groups are read again whenever the counter changes
            boolean countChanged = composerImpl.changed(readCount(keyBumpI));
            Object cachedGroups = composerImpl.rememberedValue();
            if (countChanged || cachedGroups == Composer.Companion.getEmpty()) {
                // Pay.groups() must return an ArrayList of group arrays; the result stays cached
                // until the counter moves.
                cachedGroups = Pay.groups();
                composerImpl.updateRememberedValue(cachedGroups);
            }
            ArrayList all = (ArrayList) cachedGroups;
            // Type 0 goes to the first column and type 1 to the second; groups with any other type
            // appear in neither column.
            List gA = new ArrayList();
            for (Object obj : all) {
                Object type = ((Object[]) obj)[2];
                if (((Integer) type).intValue() == 0) {
                    gA.add(obj);
                }
            }
            List gB = new ArrayList();
            for (Object obj : all) {
                Object type = ((Object[]) obj)[2];
                if (((Integer) type).intValue() == 1) {
                    gB.add(obj);
                }
            }
            // The outer row is full width, with 12 dp of horizontal padding and 10 dp between the
            // two columns; each column gets weight 1, so the two halves are equal.
            Modifier modifier = ComposeJava.padding(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), 12.0f, 0.0f);
            MeasurePolicy row16 = RowKt.rowMeasurePolicy(ComposeJava.spacedBy(10.0f), Alignment.Companion.getTop(), composerImpl, 6);
            int id = composerImpl.getCompoundKeyHash();
            CompositionLocalMap rowMl = composerImpl.getCurrentCompositionLocalMap();
            Modifier rowAppliedMid = ComposedModifierKt.materializeModifier(composerImpl, modifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
            composerImpl.startReusableNode();
            Function2<ComposeUiNode, MeasurePolicy, Unit> setPolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            ComposeJava.set(composerImpl, setPolicy, row16);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), rowMl);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), id);
            Function2<ComposeUiNode, Modifier, Unit> setModifier = ComposeUiNode.Companion.getSetModifier();
            ComposeJava.set(composerImpl, setModifier, rowAppliedMid);
            Modifier inner = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true);
            Arrangement.Vertical start = Arrangement.INSTANCE.getTop();
            Alignment.Horizontal end = Alignment.Companion.getStart();
            MeasurePolicy column1Policy = ColumnKt.columnMeasurePolicy(start, end, composerImpl, 0);
            int colHash = composerImpl.getCompoundKeyHash();
            CompositionLocalMap uiBg = composerImpl.getCurrentCompositionLocalMap();
            Modifier val = ComposedModifierKt.materializeModifier(composerImpl, inner);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            ComposeJava.set(composerImpl, setPolicy, column1Policy);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), uiBg);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), colHash);
            ComposeJava.set(composerImpl, setModifier, val);
            // keyBumpI is itself remembered, so this callback is created once and never needs
            // rebuilding.
            Object gf = composerImpl.rememberedValue();
            if (gf == Composer.Companion.getEmpty()) {
                gf = (Function0<Unit>) () -> incrementCounter(keyBumpI);
                composerImpl.updateRememberedValue(gf);
            }
            // 390 = 6 + 384 marks the literal title and the remembered callback as static, leaving
            // groups for PayColumn to compare.
            PayColumn("微信", gA, (Function0<Unit>) gf, composerImpl, 390);
            composerImpl.endNode();
            Modifier firstColCreated = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true);
            MeasurePolicy column2Policy = ColumnKt.columnMeasurePolicy(start, end, composerImpl, 0);
            colHash = composerImpl.getCompoundKeyHash();
            CompositionLocalMap syncBg = composerImpl.getCurrentCompositionLocalMap();
            Modifier content = ComposedModifierKt.materializeModifier(composerImpl, firstColCreated);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            ComposeJava.set(composerImpl, setPolicy, column2Policy);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), syncBg);
            ComposeJava.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), colHash);
            ComposeJava.set(composerImpl, setModifier, content);
            Object gf1 = composerImpl.rememberedValue();
            if (gf1 == Composer.Companion.getEmpty()) {
                gf1 = (Function0<Unit>) () -> incrementCounterAlipay(keyBumpI);
                composerImpl.updateRememberedValue(gf1);
            }
            PayColumn("支付宝", gB, (Function0<Unit>) gf1, composerImpl, 390);
            composerImpl.endNode();
            // Closes the outer row; the two endNode calls before it closed each column.
            composerImpl.endNode();
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope((next, force) -> payTwoColumnCardsUnit(changed, (Composer) next, (Integer) force));
        }
    }

    /**
     * Reading the state inside a composition subscribes that scope, so a later write causes a
     * recomposition.
     */
    private static final int readCount(MutableIntState keyBumpI) {
        return ((MutableIntState) keyBumpI).getIntValue();
    }

    private static final void writeCount(MutableIntState keyBumpI, int value) {
        ((MutableIntState) keyBumpI).setIntValue(value);
    }

    /**
     * Adds one to the shared counter, for example 0 to 1; the write invalidates PayTwoColumnCards,
     * which then reloads the groups.
     */
    private static final Unit incrementCounter(MutableIntState keyBumpI) {
        writeCount(keyBumpI, readCount(keyBumpI) + 1);
        return Unit.INSTANCE;
    }

    /**
     * Same increment as incrementCounter on the same counter; it is the second column's callback.
     */
    private static final Unit incrementCounterAlipay(MutableIntState keyBumpI) {
        writeCount(keyBumpI, readCount(keyBumpI) + 1);
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for PayTwoColumnCards, forced with changed | 1.
     */
    private static final Unit payTwoColumnCardsUnit(int changed, Composer composer, int force) {
        PayTwoColumnCards(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
