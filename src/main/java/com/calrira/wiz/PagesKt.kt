@file:JvmName("PagesKt")

package com.calrira.wiz

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import unnamed.InsetDivider
import unnamed.KeyedItem
import unnamed.LocalDarkOverride
import unnamed.PageColors
import unnamed.SettingsItem
import unnamed.TextRole
import java.util.Locale

/** 变化时让 ChoiceRow 重新读取当前值。 */
private val revBubGestures = mutableIntStateOf(0)

/** 白名单应用列表：每个应用一行三开关，行与行之间插入分隔线。 */
@Composable
private fun WhitelistAppRows(
    apps: List<AppEntry>,
    groups: List<KeyedItem>,
    colors: PageColors,
    allowMap: SnapshotStateMap<String, List<String>>,
) {
    apps.forEachIndexed { index, entry ->
        AppTripleSwitchRow(
            entry,
            groups,
            { key -> enabled(allowMap, key, entry.pkg) },
            { key, on -> toggle(allowMap, key, entry.pkg, on) },
            { on -> setAllForApp(groups, allowMap, entry.pkg, on) },
        )
        // Dividers go only between rows, never after the last one.
        if (index < apps.size - 1) {
            InsetDivider(start = 16.dp, end = 0.dp, color = colors.divider)
        }
    }
}

/** 无匹配应用时的提示。 */
@Composable
private fun NoMatchingApps(colors: PageColors) {
    CouiText("没有匹配的应用", Modifier.padding(20.dp), TextRole.ItemSummary, colors.summary)
}

/** 创建字母索引条，并记下它的 View。 */
private fun newLetterStrip(context: Context, letters: List<String>, stripView: MutableState<View?>): View {
    val view = IdxBar.newPageStrip(context)
    IdxBar.initPageStrip(ArrayList(letters), Ui.dp(context, 12))
    stripView.value = view
    return view
}

/** 应用排序：先按首字母分组（'#' 排最后），再按名称。 */
private val whitelistAppOrder: Comparator<AppEntry> =
    compareBy<AppEntry>({ letterRank(letterOf(it.label)) }, { it.label })

/** 取名称首字母（大写 A-Z），其余情况或出错时为 '#'。 */
private fun letterOf(label: String): String = runCatching {
    val first = PinUI.firstLetter(label).uppercase(Locale.ROOT)
    // uppercase() can return more than one character, so only a single A-Z letter is kept.
    // Anything else falls into "#".
    if (first.length == 1 && first[0] in 'A'..'Z') first else "#"
}.getOrDefault("#")

/** 字母分组序号：A-Z 为 0-25，'#' 为 26。 */
private fun letterRank(letter: String): Int {
    if (letter == "#") {
        return 26
    }
    // For example, "C" ranks 2. The clamp keeps the rank within 0-25.
    return (letter[0] - 'A').coerceIn(0, 25)
}

/** 整体开关是否打开：仅当列表恰为 __none__ 时为关。 */
private fun overallOn(allowMap: SnapshotStateMap<String, List<String>>, key: String): Boolean {
    val list = allowMap[key] ?: emptyList()
    // Empty means every app is allowed, and any selected subset also counts as on. Only a list
    // that is exactly ["__none__"] counts as off.
    return list.size != 1 || list[0] != "__none__"
}

/** 整体开关显示文案：全部应用 / 全部关闭 / 已选 N 个应用。 */
private fun overallText(allowMap: SnapshotStateMap<String, List<String>>, key: String): String {
    val list = allowMap[key] ?: emptyList()
    if (list.isEmpty()) {
        return "整体开关 · 全部应用"
    }
    if (list.size == 1 && list[0] == "__none__") {
        return "整体开关 · 全部关闭"
    }
    return "整体开关 · 已选 " + list.size + " 个应用"
}

/** 在所有分组里对同一个应用开/关。 */
private fun setAllForApp(
    groups: List<KeyedItem>,
    allowMap: SnapshotStateMap<String, List<String>>,
    pkg: String,
    on: Boolean,
) {
    for (group in groups) {
        // Every group key must be a String, or this cast throws.
        toggle(allowMap, group.key as String, pkg, on)
    }
}

/** 整体开关开/关：落盘并立刻更新状态。 */
private fun switchAll(allowMap: SnapshotStateMap<String, List<String>>, key: String, on: Boolean) {
    // An empty list means all apps, and ["__none__"] means all off. These are the two values
    // overallOn and overallText check for.
    val value: List<String> = if (on) emptyList() else listOf("__none__")
    Cfg.saveList(key, value)
    allowMap[key] = value
}

/** 单个应用开/关：在已选集合里增/删该包名，落盘并立刻更新状态。 */
private fun toggle(allowMap: SnapshotStateMap<String, List<String>>, key: String, pkg: String, on: Boolean) {
    // The "__none__" marker is stripped first, so turning one app on after everything was switched
    // off gives [pkg], not ["__none__", pkg].
    val cleaned = (allowMap[key] ?: emptyList()).filterNot { it == "__none__" }
    val updated =
        if (on) (cleaned + pkg).distinct()
        else cleaned.filterNot { it == pkg }
    Cfg.saveList(key, updated)
    allowMap[key] = updated
}

/** 选项行：inline 时显示分段选择，否则点击后弹出选择对话框。 */
@Composable
private fun ChoiceRow(spec: RowSpec) {
    val colors = rememberPageColors()
    val choice = spec.choice ?: return
    // Keyed on revBubGestures, so bumping that counter makes every ChoiceRow re-read
    // choice.current().
    var current by remember(choice, revBubGestures.intValue) { mutableStateOf(choice.current()) }
    if (choice.inline) {
        val selected = choice.codes.indexOf(current)
        CouiSegmentedRow(
            spec.title,
            spec.summary,
            choice.labels,
            if (selected < 0) 0 else selected,
        ) { index ->
            val code = choice.codes[index]
            current = code
            choice.write(code)
        }
        return
    }
    var showDialog by remember { mutableStateOf(false) }
    // A blank summary is treated the same as no summary.
    val summary = spec.summary?.takeUnless { it.isBlank() }
    SettingsItem(
        summary = summary?.let { text -> @Composable { ExpandableSummary(text, colors.summary) } },
        onClick = { showDialog = true },
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CouiText(spec.title, Modifier.weight(1f), TextRole.ItemTitle, colors.title)
            Spacer(Modifier.width(8.dp))
            ValueWithPopup(choice.display(current), colors.value)
        }
    }
    ChoiceDialog(
        showDialog,
        spec.title,
        choice.labels,
        choice.codes,
        current,
        { code -> choice.disabledHint(code) },
        { code ->
            current = code
            choice.write(code)
            showDialog = false
        },
        { showDialog = false },
    )
}

/** 自定义开关行：状态由 read 读取，回到前台时重新读取。 */
@Composable
private fun CustomSwitchRow(spec: RowSpec, read: () -> Boolean, write: (Boolean) -> Unit) {
    val colors = rememberPageColors()
    // A non-null override wins, and otherwise the system night-mode bit decides.
    val dark = LocalDarkOverride.current
        ?: ((LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
    val lifecycleOwner = LocalLifecycleOwner.current
    var refreshTick by remember { mutableIntStateOf(0) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refreshTick++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed when the row leaves or the lifecycle owner changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // read() runs again only when refreshTick changes, which happens on resume or after a write.
    val checked = remember(refreshTick) { read() }
    val summary = spec.summary?.takeUnless { it.isBlank() }
    SettingsItem(
        summary = summary?.let { text -> @Composable { ExpandableSummary(text, colors.summary) } },
        trailing = {
            CouiSwitch(
                checked = checked,
                onCheckedChange = { on ->
                    write(on)
                    refreshTick++
                },
                dark = dark,
                colors = colors,
            )
        },
        onClick = { spec.onClick?.invoke() },
    ) {
        CouiText(spec.title, Modifier, TextRole.ItemTitle, colors.title)
    }
}
