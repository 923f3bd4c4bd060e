package com.calrira.wiz

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import unnamed.CouiRow
import unnamed.CouiSwitch
import unnamed.CouiSwitchDefaults
import unnamed.LocalDarkMode
import unnamed.TextStyles

/** Clickable row with a title, an optional summary and a trailing arrow. */
@Composable
private fun ActionRow(
    spec: RowSpec,
    onClick: () -> Unit,
) {
    val colors = rememberPageColors()
    // A blank summary is treated as absent, so no empty summary slot is shown.
    val summary = spec.summary?.takeIf { it.isNotBlank() }
    CouiRow(
        summary = if (summary != null) {
            { ExpandableSummary(summary, colors.summaryText) }
        } else {
            null
        },
        callout = {
            CouiIcon(painterResource(2131034174), colors.iconTint, 18.dp)
        },
        onPress = onClick,
        subjectTitle = {
            CouiText(spec.title, style = TextStyles.ItemTitle, color = colors.titleText)
        },
    )
}

/**
 * One app with a master switch (on when every sub-switch is on) followed by
 * a compact switch for each entry of [switches] (label to config key).
 */
@Composable
private fun AppTripleSwitchRow(
    entry: AppEntry,
    switches: List<Pair<String, String>>,
    isOn: (String) -> Boolean,
    onToggle: (String, Boolean) -> Unit,
    onToggleAll: (Boolean) -> Unit,
) {
    val colors = rememberPageColors()
    // Falls back to the system night mode when no explicit dark flag is provided
    val dark = LocalDarkMode.current ?: ((LocalConfiguration.current.uiMode and 0x30) == 32)
    // The master switch is on only when every sub-switch is on. An empty switches list counts as
    // all on.
    val allOn = switches.all { isOn(it.second) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CouiText(
                entry.label,
                Modifier.weight(1f),
                TextStyles.ItemTitle,
                colors.titleText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            CouiSwitch(
                checked = allOn,
                onCheckedChange = { onToggleAll(it) },
                darkTheme = dark,
                colors = CouiSwitchDefaults.colors(MaterialTheme.colorScheme.primary, dark),
            )
        }
        Spacer(Modifier.height(2.dp))
        switches.forEachIndexed { index, (label, key) ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                BasicText(
                    label,
                    Modifier.weight(1f),
                    style = TextStyle(color = colors.summaryText, fontSize = 11.sp),
                    maxLines = 1,
                )
                CouiSwitch(
                    modifier = Modifier.compactSwitch(0.75f, 24.dp),
                    checked = isOn(key),
                    onCheckedChange = { onToggle(key, it) },
                    darkTheme = dark,
                    colors = CouiSwitchDefaults.colors(MaterialTheme.colorScheme.primary, dark),
                )
            }
            // Adds spacing only between rows, not after the last one.
            if (index < switches.size - 1) {
                Spacer(Modifier.height(2.dp))
            }
        }
    }
}

@Composable
fun AppWhitelistPage(onBack: () -> Unit) {
    val context = LocalContext.current
    val colors = rememberPageColors()
    // Label to config key of each per-app list
    val switches = remember {
        listOf(
            "\u901a\u77e5\u6c14\u6ce1" to "calrira_bubble_apps",
            "\u4fe1\u606f\u663e\u793a" to "calrira_sug_info_apps",
            "\u5c4f\u853d\u60ac\u6d6e\u901a\u77e5" to "calrira_nohu_apps",
        )
    }
    val lists = remember {
        mutableStateMapOf<String, List<String>>().apply {
            // Each list is read from Cfg once, and the state map makes later writes recompose the
            // rows and counts.
            switches.forEach { put(it.second, Cfg.pkgList(it.second)) }
        }
    }

    // An empty list stands for all apps, a single "__none__" for none
    fun countText(key: String): String {
        // A key with no stored list is counted like an empty one and reported as all apps.
        val list = lists[key] ?: emptyList()
        if (list.isEmpty()) {
            return "\u5168\u90e8"
        }
        if (list.size == 1 && list[0] == "__none__") {
            return "0"
        }
        return list.size.toString()
    }

    // A per-app switch shows as on only when the package is listed explicitly. Both the empty "all
    // apps" list and the "__none__" marker give false here.
    fun enabled(key: String, pkg: String): Boolean {
        val list = lists[key] ?: emptyList()
        if (list.isEmpty()) {
            return false
        }
        if (list.size == 1 && list[0] == "__none__") {
            return false
        }
        return pkg in list
    }

    fun letterOf(label: String): String {
        // An empty label, a digit or a non-Latin first character all fall into "#".
        val first = label.firstOrNull()?.uppercaseChar() ?: return "#"
        return if (first in 'A'..'Z') first.toString() else "#"
    }

    // The "__none__" marker is removed before editing, and an empty result is turned back into it.
    // Without that, switching off the last listed app would leave an empty list, which counts as
    // all apps.
    fun toggled(key: String, pkg: String, on: Boolean): List<String> {
        val current = lists[key].orEmpty().filter { it != "__none__" }
        val next = if (on) (current + pkg).distinct() else current - pkg
        return next.ifEmpty { listOf("__none__") }
    }

    var query by remember { mutableStateOf("") }
    val allApps = remember { loadLauncherApps(context) }
    val filtered = remember(allApps, query) {
        val matched = if (query.isNotBlank()) {
            allApps.filter {
                it.label.contains(query, ignoreCase = true) ||
                    it.pkg.contains(query, ignoreCase = true)
            }
        } else {
            allApps
        }
        // Sorts by label, with the package as a tie-break so equal labels keep a stable order.
        matched.sortedWith(compareBy({ it.label }, { it.pkg }))
    }
    // Apps shown in their own block above the letter groups
    val pinnedPkgs = remember { listOf("com.tencent.mm", "com.tencent.mobileqq") }
    // Follows the order of pinnedPkgs and includes only pinned apps that pass the current search.
    val pinned = remember(filtered) {
        pinnedPkgs.mapNotNull { pkg -> filtered.firstOrNull { it.pkg == pkg } }
    }
    // groupBy keeps the order in which letters first appear in the sorted list. The list items and
    // the index jump both walk this same order, so the computed positions match.
    val groups = remember(filtered) {
        // Pinned apps are left out of the groups so they are not listed twice.
        filtered.filter { it.pkg !in pinnedPkgs }
            .groupBy { letterOf(it.label) }
            .map { it.key to it.value }
    }
    val letters = remember { ('A'..'Z').map { it.toString() } + "#" }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    var activeLetter by remember { mutableStateOf<String?>(null) }

    // Jump back to the top whenever the search query changes
    LaunchedEffect(query) {
        // Also runs on first composition, when the list is already at the top.
        listState.scrollToItem(0)
    }

    // Items before the first letter group: counts, spacer and the optional pinned block
    val headerCount = (if (pinned.isNotEmpty()) 1 else 0) + 2

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.clickable(onClick = onBack).padding(8.dp)) {
                    CouiIcon(painterResource(2131034174), colors.iconTint, 18.dp)
                }
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = colors.titleText),
                    singleLine = true,
                )
            }
        },
        containerColor = colors.background,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(Modifier.fillMaxSize(), state = listState) {
                item {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                        switches.forEach { (label, key) ->
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                CouiText(label, Modifier.weight(1f), TextStyles.ItemTitle, colors.titleText)
                                CouiText(countText(key), style = TextStyles.ItemTitle, color = colors.summaryText)
                            }
                        }
                    }
                }
                item {
                    Spacer(Modifier.height(8.dp))
                }
                if (pinned.isNotEmpty()) {
                    item {
                        Column {
                            pinned.forEach { app ->
                                AppTripleSwitchRow(
                                    app,
                                    switches,
                                    isOn = { key -> enabled(key, app.pkg) },
                                    onToggle = { key, on -> lists[key] = toggled(key, app.pkg, on) },
                                    onToggleAll = { on ->
                                        switches.forEach { (_, key) -> lists[key] = toggled(key, app.pkg, on) }
                                    },
                                )
                            }
                        }
                    }
                }
                groups.forEach { (letter, apps) ->
                    item(key = letter) {
                        CouiText(
                            letter,
                            Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                            TextStyles.ItemTitle,
                            colors.summaryText,
                        )
                    }
                    items(apps, key = { it.pkg }) { app ->
                        AppTripleSwitchRow(
                            app,
                            switches,
                            isOn = { key -> enabled(key, app.pkg) },
                            onToggle = { key, on -> lists[key] = toggled(key, app.pkg, on) },
                            onToggleAll = { on ->
                                switches.forEach { (_, key) -> lists[key] = toggled(key, app.pkg, on) }
                            },
                        )
                    }
                }
            }
            // Letter index: scrolls to the header of the tapped group
            Column(Modifier.align(Alignment.CenterEnd).padding(end = 4.dp)) {
                letters.forEach { letter ->
                    BasicText(
                        letter,
                        Modifier
                            .clickable {
                                val index = groups.indexOfFirst { it.first == letter }
                                if (index >= 0) {
                                    // Each earlier group takes one header item plus one item per
                                    // app. With the pinned block present (headerCount 3) and
                                    // groups A with 2 apps and B with 3 apps, tapping C scrolls to
                                    // 3 + (2+1) + (3+1) = 10.
                                    val position = headerCount + groups.take(index).sumOf { it.second.size + 1 }
                                    // Only letters that have a group get highlighted. Tapping a
                                    // letter with no apps does nothing.
                                    activeLetter = letter
                                    scope.launch { listState.scrollToItem(position) }
                                }
                            }
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        style = TextStyle(
                            color = if (letter == activeLetter) colors.titleText else colors.summaryText,
                            fontSize = 11.sp,
                        ),
                    )
                }
            }
        }
    }
}
