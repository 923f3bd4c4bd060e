package com.calrira.wiz

import android.content.res.Configuration
import androidx.compose.ui.platform.LocalConfiguration
import unnamed.ArrayOps
import unnamed.BaseModifier
import unnamed.BoxLayout
import unnamed.ChangedFlags
import unnamed.CollectionSizes
import unnamed.ColorChannels
import unnamed.ColumnLayout
import unnamed.ComposeHelpers
import unnamed.ComposerScope
import unnamed.ComposerScopeImpl
import unnamed.ContentScope
import unnamed.CouiTextStyle
import unnamed.EmptyItems
import unnamed.EmptySlot
import unnamed.GroupOps
import unnamed.IntState
import unnamed.IntStateHolder
import unnamed.IterableOps
import unnamed.LambdaFactory
import unnamed.LayoutKeys
import unnamed.LayoutOps
import unnamed.ListFactory
import unnamed.NodeFactory
import unnamed.NodeUpdater
import unnamed.PageColors
import unnamed.RadioColors
import unnamed.SizeOps
import unnamed.StateFactory
import unnamed.StateHolder2
import unnamed.SwitchControl
import unnamed.TextOps
import unnamed.ThemeLocals
import unnamed.UiOps

private fun MusicEntryRow_pkgText(entry: AppEntry, gw1: PageColors, zm1: ComposerScope, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z)) {
        val pkg = entry.pkg
        val d = gw1.summaryColor
        CouiText_V3uKlHc(pkg, null, CouiTextStyle.ItemSummary, d, null, 1, 0, zm1, 196992, 82)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicEntryRow_radio(z: Boolean, z1: Boolean, zm1: ComposerScope, i: Int) {
    val z2 = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z2)) {
        val a = ListFactory.colorScheme(zm1).accent
        SwitchControl.radio(
            null,
            z,
            true,
            RadioColors(
                a,
                (if (z1) 1308622847L else 1107296256L) shl 32,
                ColorChannels.withAlpha(0.3f, a),
                (if (z1) 654311423L else 335544320L) shl 32,
                (if (z1) 704643071L else 2332033023L) shl 32,
            ),
            zm1,
            384,
            1,
        )
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicEntryRow_labelText(entry: AppEntry, gw1: PageColors, zm1: ComposerScope, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z)) {
        val label = entry.label
        val c = gw1.titleColor
        CouiText_V3uKlHc(label, null, CouiTextStyle.ItemTitle, c, null, 0, 0, zm1, 384, 114)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicEntryRow_restart(entry: AppEntry, z: Boolean, ue: () -> Unit, ue1: () -> Unit, i: Int, zm1: ComposerScope, i1: Int) {
    // The restart re-invokes the row with the same arguments and bit 1 of the flags set.
    MusicEntryRow(entry, z, ue, ue1, zm1, ChangedFlags.update(i or 1))
}

fun MusicPickerPage(ue: () -> Unit, zm1: ComposerScope, i: Int) {
    val bg = zm1 as ComposerScopeImpl
    bg.startRestartGroup(1248934067)
    val i1: Int
    if ((i and 6) == 0) {
        i1 = (if (bg.changed(ue)) 4 else 2) or i
    } else {
        i1 = i
    }
    // i2 is only used as the index of the non-empty filter below, so it starts at 0 for each
    // rebuild.
    var i2 = 0
    if (bg.shouldExecute(i1 and 1, (i1 and 3) != 2)) {
        val gw1 = rememberPageColors(bg, 0)
        // A null override means the theme follows the system setting.
        val b = bg.consume(ThemeLocals.darkOverride) as Boolean?
        val z: Boolean
        if (b == null) {
            bg.startReplaceGroup(-1039446357)
            // uiMode & 0x30 is the night-mode field, and 0x20 means night mode is on.
            z = ((bg.consume(LocalConfiguration) as Configuration).uiMode and 0x30) == 32
            bg.endGroup(false)
        } else {
            z = GroupOps.valueInGroup(bg, -1039447287, false, b)
        }
        val z1 = z
        val rk = PageScroll.of("music")
        // Each rememberedValue call reads the next slot. These remembers must keep the same order
        // and count on every pass, or the casts below get the wrong object.
        var o = bg.rememberedValue()
        val a = EmptySlot.marker
        if (o === a) {
            o = IntState(0)
            bg.updateRememberedValue(o)
        }
        val pz = o as IntStateHolder
        var o1 = bg.rememberedValue()
        if (o1 === a) {
            // The selected package is read from Cfg only on first composition. Later changes go
            // through the state holder.
            o1 = StateFactory.newState(Cfg.getStr("calrira_music_pkg", ""))
            bg.updateRememberedValue(o1)
        }
        val m = o1 as StateHolder2
        var o3 = bg.rememberedValue()
        if (o3 === a) {
            o3 = IntState(0)
            bg.updateRememberedValue(o3)
        }
        val pz1 = o3 as IntStateHolder
        var o4 = bg.rememberedValue()
        if (o4 === a) {
            o4 = StateFactory.newState(false)
            bg.updateRememberedValue(o4)
        }
        val m1 = o4 as StateHolder2
        // Both lists are rebuilt whenever the refresh counter changes.
        val d = bg.changedInt(MusicPickerPage_refreshKey(pz))
        var o6 = bg.rememberedValue()
        if (d || o6 === a) {
            val ss = MainActivity.scanMusic()
            val iterable: Iterable<*>?
            if (ss != null) {
                iterable = ArrayOps.asItems(ss)
            } else {
                iterable = null
            }
            // A null scan result is treated as an empty list.
            val iterable1: Iterable<*> = iterable ?: EmptyItems.instance
            val list = ArrayList<AppEntry>()
            // Each scanned line is "pkg|label".
            for (s in iterable1 as Iterable<String?>) {
                var entry: AppEntry? = null
                if (s != null) {
                    // Only the first '|' splits the line. An index of 0 (empty part before it) or
                    // -1 (no '|') leaves entry null, so that line is dropped. For "a.b|Player", i3
                    // = 3, giving "a.b" before and "Player" after.
                    val i3 = TextOps.indexOfChar(s, '|', 0, 6)
                    if (i3 > 0) {
                        // The text after '|' is passed first and the text before it second.
                        entry = AppEntry(s.substring(i3 + 1), s.substring(0, i3))
                    }
                }
                if (entry != null) {
                    list.add(entry)
                }
            }
            bg.updateRememberedValue(list)
            o6 = list
        }
        val iterable = o6 as List<AppEntry>
        // The custom set is read from Cfg only when the refresh counter changes. Writing
        // "calrira_music_custom" without calling MusicPickerPage_refresh leaves this set stale until
        // the next counter bump.
        val d1 = bg.changedInt(MusicPickerPage_refreshKey(pz))
        var o7 = bg.rememberedValue()
        if (d1 || o7 === a) {
            // Newline-separated list: each line is trimmed, empty lines are dropped and duplicates
            // collapse. For "a\n b \n\n", the result is {"a", "b"}.
            val iterable1 = TextOps.splitOn(Cfg.getStr("calrira_music_custom", ""), charArrayOf('\n'))
            val list = ArrayList<String>(CollectionSizes.sizeOrDefault(iterable1, 10))
            for (s in iterable1 as Iterable<String>) {
                list.add(TextOps.trimmed(s).toString())
            }
            val list1 = ArrayList<String>()
            val size = list.size
            while (i2 < size) {
                val o8 = list[i2]
                i2++
                if (o8.length > 0) {
                    list1.add(o8)
                }
            }
            o7 = IterableOps.toSet(list1)
            bg.updateRememberedValue(o7)
        }
        val set = o7 as Set<String>
        // Scanned entries are split into those in the custom set and the rest, both in scan order.
        // A custom package that the scan did not return appears in neither list.
        val list = ArrayList<AppEntry>()
        for (o8 in iterable) {
            if (set.contains(o8.pkg)) {
                list.add(o8)
            }
        }
        val list1 = ArrayList<AppEntry>()
        for (o8 in iterable) {
            if (!set.contains(o8.pkg)) {
                list1.add(o8)
            }
        }
        // Tab 0 shows the non-custom entries. Any other value shows the custom ones, and addCustom
        // sets it to 1.
        val list2 = if (MusicPickerPage_tab(pz1) != 0) list else list1
        val s = if (MusicPickerPage_selectedPkg(m).length == 0)
            "\u8fde\u63a5\u8033\u673a\u540e\u5efa\u8bae\u6253\u5f00\u7684\u5e94\u7528"
        else
            "\u5f53\u524d\u5df2\u9009\uff1a" + MusicPickerPage_selectedPkg(m)
        PageScaffold(
            "\u9009\u62e9\u97f3\u4e50 App", rk, ue, s, null, null, null,
            LambdaFactory.composable(-325219574, { tk1: ContentScope, zm2: ComposerScope, n: Int ->
                MusicPickerPage_scaffoldContent(gw1, z1, pz1, list, list2, pz, m1, m, tk1, zm2, n)
            }, bg),
            bg, ((i1 shl 6) and 0x380) or 0xc00006, 112,
        )
        var o8 = bg.rememberedValue()
        if (o8 === a) {
            // Remembered once. The holders it captures are themselves remembered, so the same
            // instances stay valid for the life of this page.
            o8 = { str: String -> MusicPickerPage_onCustomPicked(m1, m, pz1, pz, str) }
            bg.updateRememberedValue(o8)
        }
        MusicAppPickerSheet(m1, o8 as (String) -> Unit, bg, 54)
    } else {
        bg.skipToGroupEnd()
    }
    val i3 = bg.endRestartGroup()
    if (i3 != null) {
        i3.block = { zm2: ComposerScope, n: Int -> MusicPickerPage_restart(ue, i, zm2, n) }
    }
}

/**
 * In this function m is the sheet-visible flag, m1 the selected package, pz the tab and pz1 the
 * refresh counter. Callers pass them in that order, not in their own naming.
 */
private fun MusicPickerPage_addCustom(m: StateHolder2, m1: StateHolder2, pz: IntStateHolder, pz1: IntStateHolder, s: String) {
    // Blank input changes nothing: no write, no push, and the sheet stays open.
    if (TextOps.isBlankText(s)) {
        return
    }
    val str = Cfg.getStr("calrira_music_custom", "")
    // The add is skipped when the package is already present, so repeated picks never duplicate
    // it.
    if (!MusTxt.has(str, s)) {
        Cfg.saveStr("calrira_music_custom", MusTxt.add(str, s))
    }
    // A package added as custom is no longer hidden anywhere.
    for (s1 in ListFactory.listOfItems(arrayOf("calrira_music_hidden", "calrira_music_custom_hid")) as List<String>) {
        val str1 = Cfg.getStr(s1, "")
        if (MusTxt.has(str1, s)) {
            val s2 = MusTxt.remove(str1, s)
            // An emptied hidden list is removed from Cfg rather than stored empty.
            if (s2.length == 0) {
                Cfg.clearKey(s1)
                continue
            }
            Cfg.saveStr(s1, s2)
        }
    }
    Cfg.saveStr("calrira_music_pkg", s)
    // push runs once, after every Cfg write above.
    Cfg.push()
    // UI state is updated after saving: select the package, close the sheet, switch to the custom
    // tab, then rebuild the lists.
    MusicPickerPage_setSelectedPkg(m1, s)
    m.setValue(false)
    MusicPickerPage_setTab(pz, 1)
    MusicPickerPage_refresh(pz1)
}

/**
 * A custom package is moved from the custom list into "calrira_music_custom_hid". Any other package
 * is added to "calrira_music_hidden". Each add is skipped if the package is already there.
 */
private fun MusicPickerPage_hideMusic(pz: IntStateHolder, s: String) {
    val str = Cfg.getStr("calrira_music_custom", "")
    if (!MusTxt.has(str, s)) {
        val str1 = Cfg.getStr("calrira_music_hidden", "")
        if (!MusTxt.has(str1, s)) {
            Cfg.saveStr("calrira_music_hidden", MusTxt.add(str1, s))
        }
    } else {
        Cfg.saveStr("calrira_music_custom", MusTxt.remove(str, s))
        val str1 = Cfg.getStr("calrira_music_custom_hid", "")
        if (!MusTxt.has(str1, s)) {
            Cfg.saveStr("calrira_music_custom_hid", MusTxt.add(str1, s))
        }
    }
    Cfg.push()
    MusicPickerPage_refresh(pz)
}

private fun MusicPickerPage_refreshKey(pz: IntStateHolder): Int {
    return (pz as IntState).getIntValue()
}

private fun MusicPickerPage_content(
    gw1: PageColors, z: Boolean, pz: IntStateHolder, list: List<AppEntry>, list1: List<AppEntry>,
    pz1: IntStateHolder, m: StateHolder2, m1: StateHolder2, tk1: ContentScope, zm1: ComposerScope, i: Int,
) {
    val z1 = (i and 0x11) != 16
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z1)) {
        CouiCard(null, null, null, LambdaFactory.composable(931489786, { tk2: ContentScope, zm2: ComposerScope, n: Int ->
            MusicPickerPage_tabCard(z, pz, tk2, zm2, n)
        }, zm1), zm1, 3072, 7)
        CouiCard(null, null, null, LambdaFactory.composable(1030006755, { tk2: ContentScope, zm2: ComposerScope, n: Int ->
            MusicPickerPage_listCard(list, gw1, list1, pz, pz1, m, m1, tk2, zm2, n)
        }, zm1), zm1, 3072, 7)
        ListFactory.FootnoteText(
            null,
            "\u70b9\u6309\u9009\u62e9\uff1b\u957f\u6309\u81ea\u5b9a\u4e49\u5e94\u7528\u53ef\u79fb\u9664\uff0c\u957f\u6309\u300c\u6dfb\u52a0\u81ea\u5b9a\u4e49\u5e94\u7528\u300d\u6062\u590d\u5185\u7f6e\u5217\u8868\u3002",
            gw1.summaryColor, zm1, 48,
        )
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_tabCard(z: Boolean, pz: IntStateHolder, tk1: ContentScope, zm1: ComposerScope, i: Int) {
    val z1 = (i and 0x11) != 16
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z1)) {
        val a = BaseModifier.instance
        val cy = LayoutOps.padding(SizeOps.fillMaxWidth(a, 1.0f), 16.0f, 10.0f)
        val sk1 = ColumnLayout.measurePolicy(LayoutOps.top, LayoutKeys.start, zm1, 0)
        val hashCode = java.lang.Long.hashCode(bg.compoundKeyHash)
        val eb = bg.currentCompositionLocalMap()
        val cy1 = LayoutOps.materialize(zm1, cy)
        bg.startReusableNode()
        if (bg.inserting) {
            bg.createNode(NodeFactory.constructor)
        } else {
            bg.useNode()
        }
        NodeUpdater.set(zm1, LayoutKeys.setMeasurePolicy, sk1)
        NodeUpdater.set(zm1, LayoutKeys.setLocalMap, eb)
        NodeUpdater.set(zm1, LayoutKeys.setKeyHash, hashCode)
        NodeUpdater.applyKeyHash(zm1)
        NodeUpdater.set(zm1, LayoutKeys.setModifier, cy1)
        val cy2 = SizeOps.fillMaxWidth(a, 1.0f)
        val list = ListFactory.listOfItems(arrayOf("\u5185\u7f6e\u5e94\u7528", "\u81ea\u5b9a\u4e49\u5e94\u7528"))
        val i2 = MusicPickerPage_tab(pz)
        var o = bg.rememberedValue()
        if (o === EmptySlot.marker) {
            o = { n: Int -> MusicPickerPage_onTabSelected(pz, n) }
            bg.updateRememberedValue(o)
        }
        // The tab callback is remembered once and only writes the tab state, so it needs no keys.
        ComposeHelpers.SegmentedTabs(cy2, list, i2, o as (Int) -> Unit, z, false, true, null, 0L, 0L, null, 0L, zm1, 100666422)
        bg.endGroup(true)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_onTabSelected(pz: IntStateHolder, i: Int) {
    MusicPickerPage_setTab(pz, i)
}

private fun MusicPickerPage_listCard(
    list: List<AppEntry>, gw1: PageColors, list1: List<AppEntry>, pz: IntStateHolder, pz1: IntStateHolder,
    m: StateHolder2, m1: StateHolder2, tk1: ContentScope, zm1: ComposerScope, i: Int,
) {
    val z = (i and 0x11) != 16
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z)) {
        val i2 = MusicPickerPage_tab(pz)
        val a = BaseModifier.instance
        val a1 = EmptySlot.marker
        // The add row is composed only on tab 1. Other tabs keep an empty replace group so the
        // group structure stays the same.
        if (i2 == 1) {
            bg.startReplaceGroup(1684929337)
            val cy = SizeOps.fillMaxWidth(a, 1.0f)
            var o = bg.rememberedValue()
            if (o === a1) {
                o = { MusicPickerPage_onAddLongClick(pz1) }
                bg.updateRememberedValue(o)
            }
            val ue = o as () -> Unit
            var o1 = bg.rememberedValue()
            if (o1 === a1) {
                o1 = { MusicPickerPage_onAddClick(m) }
                bg.updateRememberedValue(o1)
            }
            // Long press restores the built-in list, tap opens the app picker.
            val cy1 = UiOps.combinedClick(cy, ue, o1 as () -> Unit)
            val qw = BoxLayout.measurePolicy(LayoutKeys.topStart, false)
            val hashCode = java.lang.Long.hashCode(bg.compoundKeyHash)
            val eb = bg.currentCompositionLocalMap()
            val cy2 = LayoutOps.materialize(zm1, cy1)
            bg.startReusableNode()
            if (bg.inserting) {
                bg.createNode(NodeFactory.constructor)
            } else {
                bg.useNode()
            }
            NodeUpdater.set(zm1, LayoutKeys.setMeasurePolicy, qw)
            NodeUpdater.set(zm1, LayoutKeys.setLocalMap, eb)
            NodeUpdater.set(zm1, LayoutKeys.setKeyHash, hashCode)
            NodeUpdater.applyKeyHash(zm1)
            NodeUpdater.set(zm1, LayoutKeys.setModifier, cy2)
            ListFactory.ListItem(
                null, null, 0.0f,
                LambdaFactory.composable(-2066151713, { zm2: ComposerScope, n: Int -> MusicPickerPage_addSummary(gw1, zm2, n) }, zm1),
                LambdaFactory.composable(-268701250, { zm2: ComposerScope, n: Int -> MusicPickerPage_addIcon(gw1, zm2, n) }, zm1),
                null, false, false, null,
                LambdaFactory.composable(128616473, { zm2: ComposerScope, n: Int -> MusicPickerPage_addTitle(gw1, zm2, n) }, zm1),
                zm1, 805334016, 487,
            )
            bg.endGroup(true)
            // The divider under the add row appears only when list has entries.
            if (!list.isEmpty()) {
                bg.startReplaceGroup(1685593915)
                ListFactory.Divider(null, 16.0f, 0.0f, gw1.dividerColor, zm1, 384, 1)
                bg.endGroup(false)
            } else {
                bg.startReplaceGroup(1685720767)
                bg.endGroup(false)
            }
            bg.endGroup(false)
        } else {
            bg.startReplaceGroup(1685734655)
            bg.endGroup(false)
        }
        bg.startReplaceGroup(1994042259)
        val iterator = list1.iterator()
        var i3 = 0
        // i3 counts rows. A negative value means the count wrapped past Int.MAX_VALUE, and
        // iteration stops with an index-overflow error.
        while (iterator.hasNext()) {
            val o = iterator.next()
            val i4 = i3 + 1
            if (i3 < 0) {
                ListFactory.throwIndexOverflow()
                throw NullPointerException()
            }
            val entry = o
            // A row is marked selected when its package equals the selected package exactly.
            val o1 = MusicPickerPage_selectedPkg(m1) == entry.pkg
            // Both callbacks are rebuilt when the entry instance changes, so a click never acts on
            // a stale entry.
            val f = bg.changedInstance(entry)
            var o3 = bg.rememberedValue()
            if (f || o3 === a1) {
                o3 = { MusicPickerPage_onEntryClick(entry, m1) }
                bg.updateRememberedValue(o3)
            }
            val ue = o3 as () -> Unit
            val f1 = bg.changedInstance(entry)
            var o4 = bg.rememberedValue()
            if (f1 || o4 === a1) {
                o4 = { MusicPickerPage_onEntryLongClick(entry, pz1) }
                bg.updateRememberedValue(o4)
            }
            MusicEntryRow(entry, o1, ue, o4 as () -> Unit, zm1, 0)
            // Dividers go between rows only, not after the last one.
            if (i3 < list1.size - 1) {
                bg.startReplaceGroup(-386609791)
                ListFactory.Divider(null, 16.0f, 0.0f, gw1.dividerColor, zm1, 384, 1)
                bg.endGroup(false)
            } else {
                bg.startReplaceGroup(-386482939)
                bg.endGroup(false)
            }
            i3 = i4
        }
        bg.endGroup(false)
        // The empty-state text depends on the active tab.
        if (list1.isEmpty()) {
            bg.startReplaceGroup(1686257842)
            val s = if (MusicPickerPage_tab(pz) == 0)
                "\u6ca1\u6709\u53ef\u7528\u7684\u5185\u7f6e\u97f3\u4e50\u5e94\u7528"
            else
                "\u8fd8\u6ca1\u6709\u81ea\u5b9a\u4e49\u5e94\u7528\uff0c\u70b9\u4e0a\u9762\u7684\u300c\u6dfb\u52a0\u81ea\u5b9a\u4e49\u5e94\u7528\u300d"
            val cy = LayoutOps.padding(a, 16.0f, 14.0f)
            val d = gw1.summaryColor
            CouiText_V3uKlHc(s, cy, CouiTextStyle.ItemSummary, d, null, 0, 0, zm1, 384, 112)
            bg.endGroup(false)
        } else {
            bg.startReplaceGroup(1686577855)
            bg.endGroup(false)
        }
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_onAddLongClick(pz: IntStateHolder) {
    MusicPickerPage_restoreBuiltin(pz)
}

private fun MusicPickerPage_onAddClick(m: StateHolder2) {
    // This flag drives MusicAppPickerSheet. addCustom resets it to false after a pick.
    m.setValue(true)
}

private fun MusicPickerPage_addSummary(gw1: PageColors, zm1: ComposerScope, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z)) {
        val d = gw1.summaryColor
        CouiText_V3uKlHc("\u4ece\u5df2\u5b89\u88c5\u5e94\u7528\u4e2d\u9009\u62e9", null, CouiTextStyle.ItemSummary, d,
            null, 0, 0, zm1, 390, 114)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_addIcon(gw1: PageColors, zm1: ComposerScope, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z)) {
        CouiIcon_3MZ6nm0(UiOps.loadPainter(zm1, 2131034120), gw1.iconColor, 20.0f, null, null, zm1, 384, 24)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_addTitle(gw1: PageColors, zm1: ComposerScope, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as ComposerScopeImpl
    if (bg.shouldExecute(i1, z)) {
        val c = gw1.titleColor
        CouiText_V3uKlHc("\u6dfb\u52a0\u81ea\u5b9a\u4e49\u5e94\u7528", null, CouiTextStyle.ItemTitle, c, null, 0, 0,
            zm1, 390, 114)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_onEntryClick(entry: AppEntry, m: StateHolder2) {
    MusicPickerPage_select(m, entry.pkg)
}

private fun MusicPickerPage_onEntryLongClick(entry: AppEntry, pz: IntStateHolder) {
    // On a long press, custom packages move out of the custom list, and all others are added to
    // the hidden list.
    MusicPickerPage_hideMusic(pz, entry.pkg)
}

private fun MusicPickerPage_onCustomPicked(m: StateHolder2, m1: StateHolder2, pz: IntStateHolder, pz1: IntStateHolder, s: String) {
    MusicPickerPage_addCustom(m, m1, pz, pz1, s)
}

private fun MusicPickerPage_setRefreshKey(pz: IntStateHolder, i: Int) {
    (pz as IntState).setIntValue(i)
}

private fun MusicPickerPage_restart(ue: () -> Unit, i: Int, zm1: ComposerScope, i1: Int) {
    MusicPickerPage(ue, zm1, ChangedFlags.update(i or 1))
}

private fun MusicPickerPage_selectedPkg(m: StateHolder2): String {
    return m.getValue() as String
}

private fun MusicPickerPage_setSelectedPkg(m: StateHolder2, s: String) {
    m.setValue(s)
}

private fun MusicPickerPage_tab(pz: IntStateHolder): Int {
    return (pz as IntState).getIntValue()
}

private fun MusicPickerPage_setTab(pz: IntStateHolder, i: Int) {
    (pz as IntState).setIntValue(i)
}

/**
 * sMus is cleared before the counter moves, so the rebuild keyed on the new counter value runs
 * after the clear.
 */
private fun MusicPickerPage_refresh(pz: IntStateHolder) {
    MainActivity.sMus = null
    MusicPickerPage_setRefreshKey(pz, MusicPickerPage_refreshKey(pz) + 1)
}
