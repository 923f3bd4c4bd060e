package com.calrira.wiz

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import unnamed.Callback
import unnamed.Callback2
import unnamed.Callback4
import unnamed.Clicks
import unnamed.ColorTextLambda
import unnamed.ComposableLambda
import unnamed.ComposableLambdas
import unnamed.ComposeFlags
import unnamed.ComposerScope
import unnamed.ComposerScopeImpl
import unnamed.CoroutineScopeRef
import unnamed.DrawModifier
import unnamed.Effect
import unnamed.EmptySlot
import unnamed.EntryRowRestartLambda
import unnamed.EntryTextLambda
import unnamed.FocusRequester
import unnamed.GroupItem
import unnamed.GroupUtil
import unnamed.IntState
import unnamed.IntStateImpl
import unnamed.ItemScope
import unnamed.LazyLists
import unnamed.ListRows
import unnamed.ListScope
import unnamed.ListScopeImpl
import unnamed.Modifier2
import unnamed.ModifierRoot
import unnamed.Paddings
import unnamed.PickLambda
import unnamed.PickerItemsLambda
import unnamed.PickerListLambda
import unnamed.PickerRestartLambda
import unnamed.Preconditions
import unnamed.QueryLambda
import unnamed.Remembered
import unnamed.RestartScope
import unnamed.SheetBehavior
import unnamed.SheetColumnScope
import unnamed.Sheets
import unnamed.ShellDispatcher
import unnamed.Sizing
import unnamed.Spacers
import unnamed.StateAction
import unnamed.StateFactory
import unnamed.StateHolder
import unnamed.TextStyles
import unnamed.TextUtil
import unnamed.ThemeLocals
import unnamed.Unit
import java.util.ArrayList

object PagesKt {

    /** 手势设置联动计数：一项改动另一项时加一，读取方据此刷新 */
    private val revBubGestures: IntState = IntStateImpl(0)

    /** 当前侧边浮钮模式：独立两侧=X，左开+右开=两侧，只开左=左侧，只开右=右侧，都关=关闭 */
    private fun flySideMode(): String {
        // The split flag wins over the left and right flags. Whenever it is set, the mode is "X"
        // whatever those two hold.
        if (Cfg.flySideSplit()) return "X"   // 独立两侧
        val flyLeft = Cfg.flyLeft()
        val flyRight = Cfg.flyRight()
        return when {
            flyLeft && flyRight -> "B"      // 两侧
            flyLeft -> "L"                  // 左侧
            flyRight -> "R"                 // 右侧
            else -> "N"                     // 关闭
        }
    }

    /** 浮钮模式 → 左右开关与独立两侧开关 */
    private fun saveFlySideMode(mode: String): Unit {
        // "X" forces both sides on as well as the split flag, so reading the mode back gives "X"
        // again.
        if (mode == "X") {
            Cfg.save("calrira_fly_left", true)
            Cfg.save("calrira_fly_right", true)
            Cfg.setFlySideSplit(true)
        } else {
            // The split flag is cleared before the side flags are written. "B" turns both sides
            // on, "L" turns on only the left, and "R" turns on only the right.
            Cfg.setFlySideSplit(false)
            Cfg.save("calrira_fly_left", mode != "R")
            Cfg.save("calrira_fly_right", mode != "L")
        }
        return Unit.VALUE
    }

    /**
     * Any mode not listed here is labelled as the right side.
     */
    private fun flySideModeLabel(mode: String) = when (mode) { "X" -> "独立两侧"; "B" -> "两侧"; "L" -> "左侧"; "N" -> "关闭"; else -> "右侧" }

    /**
     * Anything other than "L" or "B" is labelled as the right side.
     */
    private fun sideLabel(side: String) = when (side) { "L" -> "左侧"; "B" -> "两侧"; else -> "右侧" }

    private fun setFanRange(value: Int): Unit { FanPrev.setRange(value); return Unit.VALUE }

    private fun setFanIcon(value: Int): Unit { FanPrev.setIcon(value); return Unit.VALUE }

    private fun setFanScale(value: Int): Unit { FanPrev.setScale(value); return Unit.VALUE }

    private fun ringContentOut() = Cfg.flyRingContentOut()

    /**
     * The change is pushed right after saving, as with the other string settings here.
     */
    private fun saveRingContentOut(content: String): Unit { Cfg.saveStr("calrira_fly_ring_content_out", content); Cfg.push(); return Unit.VALUE }

    /**
     * Any value other than "recent" is shown as panel data.
     */
    private fun ringContentOutLabel(content: String) = if (content == "recent") "最近应用" else "面板数据"

    private fun setFanGapOut(value: Int): Unit { FanPrev.setGapOut(value); return Unit.VALUE }

    private fun ringContentIn() = Cfg.flyRingContentIn()

    private fun saveRingContentIn(content: String): Unit { Cfg.saveStr("calrira_fly_ring_content_in", content); Cfg.push(); return Unit.VALUE }

    private fun ringContentInLabel(content: String) = if (content == "recent") "最近应用" else "面板数据"

    private fun appListsEnabled() = !appListsAllOff()

    private fun setFanGapIn(value: Int): Unit { FanPrev.setGapIn(value); return Unit.VALUE }

    private fun setFanAngle(value: Int): Unit { FanPrev.setAngle(value); return Unit.VALUE }

    private fun setFanDir(value: Int): Unit { FanPrev.setDir(value); return Unit.VALUE }

    /** 保留模式：0=关闭，1=退出应用恢复，2=息屏后恢复 */
    private fun keepMode(): String {
        val appKeep = Cfg.getInt("calrira_app_keep", 0) == 1
        val sugKeep = Cfg.getInt("calrira_sug_keep", 0) == 1
        // The second flag only counts when the first is on. "2" needs both flags, and "1" needs
        // only the first.
        return when {
            !appKeep -> "0"
            sugKeep -> "2"
            else -> "1"
        }
    }

    private fun saveKeepMode(mode: String): Unit {
        // Writing both flags keeps the round trip exact. "0" clears both, "1" sets only the first,
        // and "2" sets both.
        Cfg.save("calrira_app_keep", mode != "0")
        Cfg.save("calrira_sug_keep", mode == "2")
        return Unit.VALUE
    }

    private fun keepModeLabel(mode: String) = when (mode) { "0" -> "关闭"; "2" -> "息屏后恢复"; else -> "退出应用恢复" }

    private fun openPosEditor(): Unit {
        MainActivity.openPosEditor()
        return Unit.VALUE
    }

    private fun saveAppLists(enabled: Boolean): Unit {
        setAppLists(enabled)
        return Unit.VALUE
    }

    /** 打开双击关闭时关掉滑动关闭 */
    private fun onBubDblCloseToggled(enabled: Boolean): Unit {
        // Double-tap close and swipe close exclude each other. Turning this on switches swipe
        // close off and bumps the counter so the swipe value is read again.
        if (enabled && Cfg.bubSwipeMode() != 0) {
            Cfg.saveStr("calrira_bub_swipe_close", "0"); Cfg.push()
            val counter = revBubGestures as IntStateImpl
            counter.write(counter.read() + 1)
        }
        return Unit.VALUE
    }

    private fun bubSwipeModeValue(): String {
        // 读取计数，让联动改动后重新取值
        (revBubGestures as IntStateImpl).read()
        return Cfg.bubSwipeMode().toString()
    }

    /** 打开滑动关闭时关掉双击关闭 */
    private fun saveBubSwipeMode(mode: String): Unit {
        Cfg.saveStr("calrira_bub_swipe_close", mode); Cfg.push()
        // This mirrors the double-tap rule. Any swipe mode other than "0" switches double-tap
        // close off, and the counter bump tells readers that the other setting changed.
        if (mode != "0" && Cfg.bubDblClose()) {
            Cfg.save("calrira_bub_dbl_close", false)
            val counter = revBubGestures as IntStateImpl
            counter.write(counter.read() + 1)
        }
        return Unit.VALUE
    }

    /**
     * "0" and any value not listed here are shown as off.
     */
    private fun bubSwipeModeLabel(mode: String) = when (mode) {
        "1" -> "下滑关闭"; "2" -> "上滑关闭"; "3" -> "上下滑都关闭"; else -> "关闭（切换消息）"
    }

    /** 音乐自定义应用：搜索启动器应用（名称/包名）→ 选一个交给 onPick。 */
    private fun MusicAppPickerSheet(
        visible: StateHolder,
        onPick: DrawModifier,
        composer: ComposerScope,
        changed: Int,
    ) {
        val impl = composer as ComposerScopeImpl
        impl.startRestartGroup(752661278)
        // Bit 4 marks visible as changed and bit 2 marks it as unchanged. Bits 32 and 16 do the
        // same for onPick on the next line.
        var dirty = if (changed and 6 == 0) changed or (if (impl.changed(visible)) 4 else 2) else changed
        if (changed and 0x30 == 0) dirty = dirty or (if (impl.changedInstance(onPick)) 32 else 16)
        // The body is skipped only when both parameters are unchanged and no forced run is
        // requested. That state is 0x13 masked equal to 18.
        if (impl.shouldExecute(dirty and 1, dirty and 0x13 != 18)) {
            val context = impl.consume(AndroidCompositionLocals_androidKt.b) as Context
            val colors = rememberPageColors(impl, 0)
            // The query holder is remembered across recompositions and starts as an empty string.
            var queryState = impl.rememberedValue()
            val empty: EmptySlot = Remembered.EMPTY
            if (queryState === empty) {
                queryState = StateFactory.mutableStateOf("")
                impl.updateRememberedValue(queryState)
            }
            val query = queryState as StateHolder
            val visibleValue = visible.value
            val visibleFlags = dirty and 0xe
            val visibleChanged = visibleFlags == 4
            var clearQuery = impl.rememberedValue()
            // The effect is keyed on the visible value, so it runs again each time the sheet opens
            // or closes. It clears the query only when the sheet is now visible, so every opening
            // starts with an empty search.
            if (visibleChanged || clearQuery === empty) {
                // 每次打开时清空搜索词
                val block: suspend (CoroutineScopeRef) -> kotlin.Unit = {
                    if (visible.value as Boolean) setMusicQuery(query, "")
                }
                clearQuery = block
                impl.updateRememberedValue(clearQuery)
            }
            @Suppress("UNCHECKED_CAST")
            Effect.launched(impl, clearQuery as suspend (CoroutineScopeRef) -> kotlin.Unit, visibleValue)
            var appsState = impl.rememberedValue()
            if (appsState === empty) {
                // The launcher app list is loaded once and kept while this composable stays in
                // composition. Apps installed while the sheet is shown are not picked up.
                appsState = loadLauncherApps(context)
                impl.updateRememberedValue(appsState)
            }
            var iterable: Iterable<*> = appsState as List<*>
            val text = musicQuery(query)
            val appsChanged = impl.changed(iterable)
            val inputsChanged = impl.changed(text) or appsChanged
            var filteredState = impl.rememberedValue()
            // The filtered list is rebuilt only when the query text or the app list changes. The
            // query is trimmed first, and a blank query keeps the full list. Otherwise an app
            // stays when its label or package contains the text, ignoring case. For example, " mus
            // " becomes "mus" and matches a label "Music" or a package containing "mus".
            if (inputsChanged || filteredState === empty) {
                val trimmed = TextUtil.trim(musicQuery(query)).toString()
                if (trimmed.length != 0) {
                    val filtered = ArrayList<Any?>()
                    for (item in iterable) {
                        val entry = item as AppEntry
                        if (!TextUtil.contains(entry.label, trimmed, true) && !TextUtil.contains(entry.pkg, trimmed, true)) {
                            continue
                        }
                        filtered.add(item)
                    }
                    iterable = filtered
                }
                impl.updateRememberedValue(iterable)
                filteredState = iterable
            }
            val list = filteredState as List<*>
            var hideState = impl.rememberedValue()
            if (visibleChanged || hideState === empty) {
                // The hide and dismiss callbacks are rebuilt only when the visible holder changes.
                // Otherwise the remembered ones are reused.
                hideState = StateAction(visible, 19)
                impl.updateRememberedValue(hideState)
            }
            val hide = hideState as Callback
            val behavior = SheetBehavior(hide)
            var dismissState = impl.rememberedValue()
            if (visibleChanged || dismissState === empty) {
                dismissState = StateAction(visible, 20)
                impl.updateRememberedValue(dismissState)
            }
            Sheets.modal(
                null, visible, dismissState as Callback, null, false, false, false, null, null, false, behavior,
                ComposableLambdas.remember(230538026, ColorTextLambda(colors, 24), impl), 0L,
                ComposableLambdas.remember(597941399, PickerListLambda(list, colors, onPick, query, 4), impl), impl,
                dirty shl 3 and 0x70,
            )
        } else {
            impl.skipToGroupEnd()
        }
        val scope: RestartScope? = impl.endRestartGroup()
        if (scope != null) {
            // A restart calls the sheet again with the original changed flags and the same holder
            // and callback.
            scope.updateBlock = PickerRestartLambda(visible, onPick, changed, 8)
        }
    }

    private fun musicQuery(query: StateHolder) = query.value as String

    private fun musicAppPickerSheetRestart(visible: StateHolder, onPick: DrawModifier, changed: Int, composer: ComposerScope, defaults: Int): Unit {
        // Setting bit 1 forces the body to run instead of being skipped.
        MusicAppPickerSheet(visible, onPick, composer, ComposeFlags.updateChangedFlags(changed or 1))
        return Unit.VALUE
    }

    private fun setMusicQuery(query: StateHolder, text: String) { query.value = text }

    private fun hideMusicPicker(visible: StateHolder): Unit { visible.value = false; return Unit.VALUE }

    private fun dismissMusicPicker(visible: StateHolder): Unit { visible.value = false; return Unit.VALUE }

    private fun musicPickerTitle(colors: FocusRequester, composer: ComposerScope, changed: Int): Unit {
        val shouldRun = changed and 3 != 2
        val impl = composer as ComposerScopeImpl
        if (impl.shouldExecute(changed and 1, shouldRun)) {
            CouiText_V3uKlHc("添加自定义应用", null, TextStyles.SheetTitle, colors.titleColor, null, 0, 0, composer, 390, 114)
        } else {
            impl.skipToGroupEnd()
        }
        return Unit.VALUE
    }

    /** 面板内容：上搜索框，下应用列表 */
    private fun musicPickerContent(apps: List<*>, colors: FocusRequester, onPick: DrawModifier, query: StateHolder, scope: SheetColumnScope, composer: ComposerScope, changed: Int): Unit {
        val shouldRun = changed and 0x11 != 16
        val impl = composer as ComposerScopeImpl
        if (impl.shouldExecute(changed and 1, shouldRun)) {
            val text = musicQuery(query)
            var setter = impl.rememberedValue()
            val empty: EmptySlot = Remembered.EMPTY
            // The setter is made once and writes into the same query holder every time.
            if (setter === empty) {
                setter = QueryLambda(query, 27)
                impl.updateRememberedValue(setter)
            }
            val onQueryChange = setter as DrawModifier
            val modifier = ModifierRoot.EMPTY
            SearchField(text, onQueryChange, "搜索应用", Sizing.fillWidth(modifier, 1.0f), composer, 3504, 0)
            Spacers.spacer(composer, Sizing.height(modifier, 8.0f))
            // The list may fill the width, but its height is capped at 420. Longer lists scroll
            // inside the sheet.
            val listModifier: Modifier2 = Sizing.heightIn(Sizing.fillWidth(modifier, 1.0f), 0.0f, 420.0f, 1)
            // The row builder is rebuilt when the list, the colours or onPick change, so rows
            // never show stale entries.
            val argsChanged = impl.changedInstance(apps) or impl.changed(colors) or impl.changed(onPick)
            var items = impl.rememberedValue()
            if (argsChanged || items === empty) {
                items = PickerItemsLambda(apps, onPick, colors, 15)
                impl.updateRememberedValue(items)
            }
            LazyLists.column(6, 1022, null, null, composer, null, items as DrawModifier, null, null, listModifier, null, null, false)
        } else {
            impl.skipToGroupEnd()
        }
        return Unit.VALUE
    }

    private fun onMusicQueryChange(query: StateHolder, text: String): Unit {
        setMusicQuery(query, text)
        return Unit.VALUE
    }

    private fun musicPickerItems(apps: List<*>, onPick: DrawModifier, colors: FocusRequester, scope: ListScope): Unit {
        val size = apps.size
        val rowContent = Callback4 { given0, given1, given2, given3 ->
            musicPickerRowEntry(apps, onPick, colors, given0 as ItemScope, given1 as Int, given2 as ComposerScope, given3 as Int)
        }
        val row = ComposableLambda(-159826169, true, rowContent)
        val contentType = Preconditions.NONE
        (scope as ListScopeImpl).intervals.add(size, GroupItem(null, contentType, row))
        // An empty list still shows a single placeholder row, so the sheet never looks blank.
        if (apps.isEmpty()) {
            val emptyText = ShellDispatcher(colors, 5)
            ListScope.item(scope, null, ComposableLambda(721486389, true, emptyText), 3)
        }
        return Unit.VALUE
    }

    private fun musicPickerRow(apps: List<*>, onPick: DrawModifier, colors: FocusRequester, scope: ItemScope, index: Int, composer: ComposerScope, changed: Int): Unit {
        val impl = composer as ComposerScopeImpl
        var dirty = changed
        // Bit 32 marks the row index as changed and bit 16 marks it as unchanged.
        if (dirty and 0x30 == 0) {
            dirty = dirty or (if (impl.changedInt(index)) 32 else 16)
        }
        // The row is skipped when the index is unchanged and the other flags match 144.
        val shouldRun = dirty and 0x91 != 144
        if (impl.shouldExecute(dirty and 1, shouldRun)) {
            val entry = apps[index] as AppEntry
            val summary = ComposableLambdas.remember(1072594564, EntryTextLambda(entry, colors, 0), composer)
            val trailing = ComposableLambdas.remember(-1883880477, ColorTextLambda(colors, 23), composer)
            val argsChanged = impl.changed(onPick) or impl.changed(entry)
            var onClick = impl.rememberedValue()
            if (argsChanged || onClick === Remembered.EMPTY) {
                onClick = PickLambda(onPick, entry, 29)
                impl.updateRememberedValue(onClick)
            }
            ListRows.row(
                null, null, 0.0f, summary, trailing, onClick as Callback, false, false, null,
                ComposableLambdas.remember(513613502, EntryTextLambda(entry, colors, 1), composer), composer, 805334016, 455,
            )
            // Dividers go only between rows, and the last row gets none. The empty group on the
            // other branch keeps the group structure the same in both cases.
            if (index < apps.size - 1) {
                impl.startReplaceGroup(1737857742)
                ListRows.divider(null, 0.0f, 0.0f, colors.dividerColor, composer, 432, 1)
                impl.endReplaceGroup(false)
            } else {
                impl.startReplaceGroup(1737962491)
                impl.endReplaceGroup(false)
            }
        } else {
            impl.skipToGroupEnd()
        }
        return Unit.VALUE
    }

    private fun musicPickerRowPkg(entry: AppEntry, colors: FocusRequester, composer: ComposerScope, changed: Int): Unit {
        val shouldRun = changed and 3 != 2
        val impl = composer as ComposerScopeImpl
        if (impl.shouldExecute(changed and 1, shouldRun)) {
            CouiText_V3uKlHc(entry.pkg, null, TextStyles.ItemSummary, colors.summaryColor, null, 1, 0, composer, 196992, 82)
        } else {
            impl.skipToGroupEnd()
        }
        return Unit.VALUE
    }

    private fun musicPickerRowAdd(colors: FocusRequester, composer: ComposerScope, changed: Int): Unit {
        val shouldRun = changed and 3 != 2
        val impl = composer as ComposerScopeImpl
        if (impl.shouldExecute(changed and 1, shouldRun)) {
            CouiText_V3uKlHc("添加", null, TextStyles.ItemValue, colors.accentColor, null, 0, 0, composer, 390, 114)
        } else {
            impl.skipToGroupEnd()
        }
        return Unit.VALUE
    }

    private fun musicPickerRowClick(onPick: DrawModifier, entry: AppEntry): Unit {
        // The callback receives the package name, not the label.
        onPick.invoke(entry.pkg)
        return Unit.VALUE
    }

    private fun musicPickerRowLabel(entry: AppEntry, colors: FocusRequester, composer: ComposerScope, changed: Int): Unit {
        val shouldRun = changed and 3 != 2
        val impl = composer as ComposerScopeImpl
        if (impl.shouldExecute(changed and 1, shouldRun)) {
            CouiText_V3uKlHc(entry.label, null, TextStyles.ItemTitle, colors.titleColor, null, 0, 0, composer, 384, 114)
        } else {
            impl.skipToGroupEnd()
        }
        return Unit.VALUE
    }

    private fun musicPickerEmpty(colors: FocusRequester, scope: ItemScope, composer: ComposerScope, changed: Int): Unit {
        val shouldRun = changed and 0x11 != 16
        val impl = composer as ComposerScopeImpl
        if (impl.shouldExecute(changed and 1, shouldRun)) {
            val padding: Modifier2 = Paddings.padding(ModifierRoot.EMPTY, 0.0f, 14.0f, 1)
            CouiText_V3uKlHc("没有匹配的应用", padding, TextStyles.ItemSummary, colors.summaryColor, null, 0, 0, composer, 438, 112)
        } else {
            impl.skipToGroupEnd()
        }
        return Unit.VALUE
    }

    /** 音乐应用列表的一行；未指定主题时按系统深色模式判断 */
    private fun MusicEntryRow(entry: AppEntry, selected: Boolean, onClick: Callback, onLongClick: Callback, composer: ComposerScope, changed: Int) {
        val impl = composer as ComposerScopeImpl
        impl.startRestartGroup(1757390281)
        var dirty = if (changed and 6 == 0) (if (impl.changed(entry)) 4 else 2) or changed else changed
        if (changed and 0x30 == 0) dirty = dirty or (if (impl.changedBoolean(selected)) 32 else 16)
        if (changed and 0x180 == 0) dirty = dirty or (if (impl.changedInstance(onClick)) 256 else 128)
        if (changed and 0xc00 == 0) dirty = dirty or (if (impl.changedInstance(onLongClick)) 2048 else 1024)
        // Dark is the default. It becomes false only when no override is set and the system
        // night-mode bits (uiMode masked with 0x30) are not 32, the night value.
        var dark = true
        // The body is skipped only when all four parameters are unchanged, which is 0x493 masked
        // equal to 1170.
        if (impl.shouldExecute(dirty and 1, dirty and 0x493 != 1170)) {
            val colors = rememberPageColors(impl, 0)
            val darkOverride = impl.consume(ThemeLocals.darkTheme) as Boolean?
            if (darkOverride == null) {
                impl.startReplaceGroup(-1039446357)
                if (((impl.consume(AndroidCompositionLocals_androidKt.a) as Configuration).uiMode and 0x30) != 32) {
                    dark = false
                }
                impl.endReplaceGroup(false)
            } else {
                // An explicit theme override wins over the system setting.
                dark = GroupUtil.unboxInGroup(impl, -1039447287, false, darkOverride)
            }
            // Long click and click share one modifier on the whole row.
            val modifier: Modifier2 = Clicks.combinedClick(ModifierRoot.EMPTY, onLongClick, onClick)
            val summary = ComposableLambdas.remember(-321296340, EntryTextLambda(entry, colors, 2), impl)
            // A val copy is captured so the trailing lambda sees a fixed value.
            val darkTheme = dark
            ListRows.row(
                modifier, null, 0.0f, summary,
                ComposableLambdas.remember(809490285, Callback2 { given0, given1 ->
                    musicEntryRowTrailing(selected, darkTheme, given0 as ComposerScope, given1 as Int)
                }, impl),
                null, false, false, null, ComposableLambdas.remember(-2126511182, EntryTextLambda(entry, colors, 3), impl),
                impl, 805334016, 486,
            )
        } else {
            impl.skipToGroupEnd()
        }
        val scope: RestartScope? = impl.endRestartGroup()
        if (scope != null) {
            scope.updateBlock = EntryRowRestartLambda(entry, selected, onClick, onLongClick, changed)
        }
    }
}
