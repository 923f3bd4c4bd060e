/*
 * Builds the app's Compose interface. CouiApp hosts a three-page pager (feature directory, home,
 * logs) that users cannot swipe; the page changes only when CouiShell.selectedTab changes, which
 * ShellTabBar sets through CouiShell.selectTab, and the update dialog is drawn on top. Each page
 * is built on PageScaffold with colors from rememberPageColors and passes its own pager index to
 * ShellTabBar. The home page loads environment status on the IO dispatcher and runs backup and
 * restore through document pickers that call exportTo and importFrom. UpdateCard and UpdatePanel
 * read Update's phase and call its actions, and LogPage reads and changes MainActivity.logCenter.
 */
package com.calrira.wiz

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CouiDialog
import unnamed.CouiLoadingDialog
import unnamed.CouiMenuAnchor
import unnamed.CouiMenuItem
import unnamed.CouiNavigationBar
import unnamed.CouiPopupMenu
import unnamed.CouiSegmentedControl
import unnamed.DialogAction
import unnamed.InsetDivider
import unnamed.LocalDarkMode
import unnamed.NavigationItem
import unnamed.SettingsItem
import unnamed.TextRole
import unnamed.couiColorScheme
import unnamed.couiMenuAnchor

/** 小窗操作演示的分页内容 */
private val WIN_TABS = listOf(
    WinTab("打开", listOf(
        WinDemo("边角手势打开小窗",
            "从屏幕底部边角向内滑动，可展开应用列表，点击应用以小窗方式打开",
            R.drawable.win_demo_open1),
    )),
    WinTab("自由", listOf(
        WinDemo("自由小窗",
            "可自由调整小窗大小与移动位置，背景应用与小窗应用可同时操作",
            R.drawable.win_demo_free1),
    )),
    WinTab("关闭", listOf(
        WinDemo("关闭轻量小窗",
            "点击轻量小窗以外的区域可关闭小窗",
            R.drawable.win_demo_close1),
    )),
)

/**
 * Uses a platform ImageView instead of a Compose image so a drawable decoded by ImageDecoder can
 * play as an animation. The factory runs only when the view is created, so a different res on an
 * existing view would not reload; callers key it per page for that reason. onRelease stops the
 * animation when the view leaves composition.
 */
@Composable
private fun AnimatedWebP(@DrawableRes res: Int, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context ->
            ImageView(context).apply {
                // FIT_CENTER keeps the demo's aspect ratio inside whatever size the modifier gives
                // the view.
                scaleType = ImageView.ScaleType.FIT_CENTER
                val src = ImageDecoder.createSource(context.resources, res)
                // The header listener is empty, so the decoder keeps its default size and
                // settings.
                val d = ImageDecoder.decodeDrawable(src) { _, _, _ -> }
                // The drawable is set before it starts, so the first frame is already attached
                // when playback begins; static images skip the cast below and only display.
                setImageDrawable(d)
                (d as? AnimatedImageDrawable)?.apply { repeatCount = AnimatedImageDrawable.REPEAT_INFINITE; start() }
            }
        },
        modifier = modifier,
        onRelease = { view -> (view.drawable as? AnimatedImageDrawable)?.stop() },
    )
}

/**
 * Shows a segmented control over WIN_TABS and a cross-faded pager of that tab's demos, with the
 * title and caption of the visible page underneath.
 */
@Composable
private fun WinDemoSection() {
    val colors = rememberPageColors()
    // Index into WIN_TABS, starting at the first tab; it is held with remember, so it resets when
    // this section leaves composition.
    var selected by remember { mutableIntStateOf(0) }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(4.dp))
        CouiText("小窗操作演示", style = TextRole.ItemTitle, color = colors.title)
        Spacer(Modifier.height(12.dp))
        // Arguments are positional: item labels, selected index, change callback, then the dark
        // flag, which uses LocalDarkMode when it is set and the system theme otherwise, followed
        // by two fixed booleans.
        CouiSegmentedControl(
            Modifier.fillMaxWidth(),
            WIN_TABS.map { it.title },
            selected,
            { selected = it },
            LocalDarkMode.current ?: isSystemInDarkTheme(),
            false,
            true,
        )
        Spacer(Modifier.height(8.dp))
        // During the 200 ms fade both the old and new content are composed, so the body reads
        // WIN_TABS through the lambda's index and never through selected.
        Crossfade(targetState = selected, animationSpec = tween(200)) { index ->
            val tab = WIN_TABS[index]
            // Keyed by index, so switching tabs builds a fresh PagerState that starts at page 0,
            // and its page count is read from that tab's demo list.
            val pager = remember(index) { PagerState { tab.demos.size } }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                HorizontalPager(state = pager, modifier = Modifier.fillMaxWidth().height(276.dp)) { page ->
                    Box(Modifier.fillMaxSize().background(colors.background), contentAlignment = Alignment.Center) {
                        // key(page) gives each page its own AndroidView, so the factory decodes
                        // that page's resource instead of reusing another page's view.
                        key(page) {
                            // The 272dp image is centered in the 276dp pager, which leaves 2dp of
                            // background above and below it.
                            AnimatedWebP(tab.demos[page].icon, Modifier.fillMaxWidth().height(272.dp))
                        }
                    }
                }
                // 多个演示时显示分页圆点
                if (tab.demos.size > 1) {
                    Spacer(Modifier.height(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally)) {
                        for (i in 0 until tab.demos.size) {
                            // The current page's dot is 7dp in the accent color; the others are
                            // 6dp in the divider color.
                            val active = i == pager.currentPage
                            Box(Modifier.size(if (active) 7.dp else 6.dp).clip(CircleShape)
                                .background(if (active) colors.accent else colors.divider))
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Title and caption follow pager.currentPage, which stays within 0 until
                // demos.size, so the lookup matches the visible page.
                CouiText(tab.demos[pager.currentPage].title, Modifier.fillMaxWidth(), TextRole.ItemTitle, colors.title,
                    TextAlign.Center)
                Spacer(Modifier.height(4.dp))
                CouiText(tab.demos[pager.currentPage].caption, Modifier.fillMaxWidth(), TextRole.ItemSummary, colors.summary,
                    TextAlign.Center)
            }
        }
        Spacer(Modifier.height(14.dp))
    }
}

/**
 * Root composable. It exposes the activity as LocalActivity, applies the theme from the system
 * dark flag, runs startup work once, and stacks the update panel over the page pager.
 */
@Composable
internal fun CouiApp(activity: MainActivity) {
    val dark = rememberSystemDark()
    CompositionLocalProvider(LocalActivity provides activity) {
        CouiShellTheme(dark) {
            // Keyed on Unit, so it runs once each time CouiApp enters composition. Update gets the
            // activity before the startup tasks run.
            LaunchedEffect(Unit) {
                Update.attach(activity)
                // 在 onResume 之后跑：onResume 按当前页摘下日志中心，早跑的诊断收不到回执
                couiAppStartupTasks(activity)
            }
            // The page count is fixed at 3 to match the three branches below, and the start page
            // comes from CouiShell.selectedTab so it matches the tab bar from the first frame.
            val pager = rememberPagerState(initialPage = CouiShell.selectedTab.intValue) { 3 }
            // Keyed on currentPage as well as selectedTab, so a change to currentPage snaps the
            // pager back to the selected tab even when the tab itself is unchanged; scrollToPage
            // jumps without animation.
            LaunchedEffect(CouiShell.selectedTab.intValue, CouiShell.currentPage.intValue) {
                pager.scrollToPage(CouiShell.selectedTab.intValue)
            }
            // The scheme's background is converted to ULong and passed to Color's packed-value
            // constructor.
            Box(Modifier.fillMaxSize().background(Color(couiColorScheme().background.toULong()))) {
                // With user scrolling off, the pager moves only through the effect above. Any page
                // other than 0 or 1 shows LogPage.
                HorizontalPager(state = pager, modifier = Modifier.fillMaxSize(), userScrollEnabled = false) { page ->
                    when (page) {
                        0 -> FeatureDirectory()
                        1 -> HomePage()
                        else -> LogPage()
                    }
                }
                // Placed after the pager in the same Box, so the panel draws above every page.
                UpdatePanel()
            }
        }
    }
}

/**
 * Lists the feature pages in titled groups; tapping a row calls MainActivity.navTo with that
 * feature's page number.
 */
@Composable
private fun FeatureDirectory() {
    val colors = rememberPageColors()
    // The scroll state is looked up by the key "features", so each page keeps its own state under
    // its own key.
    val scroll = PageScroll.INSTANCE.of("features")
    // Built inside composition because painterResource is composable; WIN_TABS can live at top
    // level only because it stores plain resource ids.
    val groups = listOf(
        "小窗与手势" to listOf(
            Feature("Flyme 小窗", "手势、缩放、跳转与联系人卡片", 1, painterResource(2131034167)),
            Feature("Flyme 菜单", "扇形菜单、呼出位置与触感", 8, painterResource(2131034148)),
            Feature("FlymeUI", "界面细节、侧边栏与多任务", 11, painterResource(2131034157)),
        ),
        "提醒与建议" to listOf(
            Feature("Aicy 建议", "链接、音乐与场景建议", 2, painterResource(2131034221)),
            Feature("通知气泡", "气泡、通知与应用名单", 12, painterResource(2131034129)),
        ),
        "输入与检索" to listOf(
            Feature("字母引索", "边缘字母与快速定位", 13, painterResource(2131034168)),
        ),
        "游戏" to listOf(
            Feature("游戏模式", "横屏体验与快捷操作", 10, painterResource(2131034153)),
        ),
    )
    PageScaffold(
        title = "功能",
        scrollState = scroll,
        subtitle = "每一种增强，都恰到好处。",
        bottomBar = { ShellTabBar(0) },
    ) {
        WinDemoSection()
        for ((groupTitle, features) in groups) {
            CouiCard(title = groupTitle) {
                features.forEachIndexed { index, feature ->
                    SettingsItem(
                        leading = { CouiIcon(feature.icon, colors.accent, 26.dp) },
                        leadingSize = 30.dp,
                        summary = {
                            CouiText(feature.subtitle, style = TextRole.ItemSummary, color = colors.summary, maxLines = 1)
                        },
                        trailing = { CouiIcon(painterResource(2131034174), colors.chevron, 18.dp) },
                        onClick = { MainActivity.navTo(feature.page) },
                        title = { CouiText(feature.title, style = TextRole.ItemTitle, color = colors.title) },
                    )
                    // Dividers go only between rows: a group of three rows gets dividers after
                    // rows 0 and 1, and a group of one row gets none.
                    if (index < features.size - 1) {
                        InsetDivider(Modifier, 62.dp, 0.dp, colors.divider)
                    }
                }
            }
        }
    }
}

/**
 * Shows the module header, environment status, the update card, links, two system switches and
 * config backup and restore.
 */
@Composable
private fun HomePage() {
    val colors = rememberPageColors()
    val scroll = PageScroll.INSTANCE.of("home")
    // Both switch states are read from Cfg once and then held locally; a toggle updates the local
    // value and writes through Cfg.
    var hideIcon by remember { mutableStateOf(Cfg.hideIcon()) }
    var softReboot by remember { mutableStateOf(Cfg.powerSoftReboot()) }
    val hideIconCap = remember { Caps.capOf("calrira_hide_icon") }
    // When no capability is registered for the key, the feature counts as supported. Otherwise it
    // counts as supported only when Caps.supported returns exactly true, so null is treated like
    // false.
    val hideIconSupported = remember { if (hideIconCap == null) true else Caps.supported(hideIconCap) == true }
    val softRebootCap = remember { Caps.capOf("calrira_power_soft_reboot") }
    // Same rule as the hide-icon check, written with the condition reversed.
    val softRebootSupported = remember { if (softRebootCap != null) Caps.supported(softRebootCap) == true else true }
    // Reading revision here makes the page recompose when the log center changes, and restarts the
    // status effect below; it is 0 when there is no log center.
    val revision = MainActivity.logCenter?.revision?.intValue ?: 0
    // Placeholders shown until the first check ends: the framework pill starts as enabled and the
    // root pill as not granted.
    var lspInfo by remember { mutableStateOf(true to "检测中…") }
    var rootInfo by remember { mutableStateOf(false to "检测中…") }
    // Runs the two checks one after the other on the IO dispatcher and assigns the results on the
    // effect's own dispatcher. A new revision cancels a check that is still running and starts
    // again.
    LaunchedEffect(revision) {
        lspInfo = withContext(Dispatchers.IO) { Caps.lspStatus() }
        rootInfo = withContext(Dispatchers.IO) { Caps.rootStatus() }
    }
    PageScaffold(
        title = "主页",
        scrollState = scroll,
        bottomBar = { ShellTabBar(1) },
    ) {
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(painterResource(R.mipmap.ic_launcher), "模块图标", Modifier.size(56.dp).clip(RoundedCornerShape(18.dp)))
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                CouiText("欧泡 · 小窗优化", style = TextRole.ItemTitle, color = colors.title)
                Spacer(Modifier.height(3.dp))
                CouiText("林舟", style = TextRole.ItemSummary, color = colors.summary)
            }
            // The version pill uses fixed text and is always drawn in its active style.
            StatusPill("v4.0-4558", true)
        }
        Spacer(Modifier.height(24.dp))
        CouiText("把 Flyme 的顺手\n带进 ColorOS", Modifier.fillMaxWidth().padding(horizontal = 20.dp), TextRole.ItemTitle,
            colors.title)
        CouiCard(title = "运行环境") {
            SettingsItem(
                summary = {
                    CouiText(lspInfo.second, style = TextRole.ItemSummary, color = colors.summary, maxLines = 2)
                },
                trailing = { StatusPill(if (lspInfo.first) "已启用" else "未启用", lspInfo.first) },
                title = { CouiText("LSP 框架", style = TextRole.ItemTitle, color = colors.title) },
            )
            InsetDivider(Modifier, 16.dp, 0.dp, colors.divider)
            SettingsItem(
                summary = {
                    CouiText(rootInfo.second, style = TextRole.ItemSummary, color = colors.summary, maxLines = 2)
                },
                trailing = { StatusPill(if (rootInfo.first) "已授权" else "未授权", rootInfo.first) },
                title = { CouiText("Root 权限", style = TextRole.ItemTitle, color = colors.title) },
            )
        }
        UpdateCard()
        CouiCard(title = "关于") {
            LinkRow("开源仓库", "https://git.example/dev/window-mod", "git.example/dev/window-mod")
            InsetDivider(Modifier, 16.dp, 0.dp, colors.divider)
            LinkRow("问题反馈", "https://git.example/dev/window-mod/issues", "提交 Bug 或建议")
            InsetDivider(Modifier, 16.dp, 0.dp, colors.divider)
            LinkRow("版本日志", "https://git.example/dev/window-mod/releases", "查看每个版本的更新内容")
        }
        CouiCard(title = "系统集成") {
            // The switch shows as on only when the feature is supported, is disabled when it is
            // not, and its summary then changes to Caps.NO_SUPPORT.
            CouiSwitchRow(
                "隐藏桌面图标",
                if (!hideIconSupported) Caps.NO_SUPPORT else "从桌面隐藏本模块入口，长按桌面搜索仍可打开",
                hideIcon && hideIconSupported,
                hideIconSupported,
                { hideIcon = it; Cfg.applyHideIcon(it) },
            )
            InsetDivider(Modifier, 16.dp, 0.dp, colors.divider)
            // The setting is saved under the same key that is used to look up its capability.
            CouiSwitchRow(
                "电源菜单软重启",
                if (!softRebootSupported) Caps.NO_SUPPORT else "长按电源键的关机界面显示「软重启」按钮",
                softReboot && softRebootSupported,
                softRebootSupported,
                { softReboot = it; Cfg.save("calrira_power_soft_reboot", it) },
            )
        }
        CouiCard(
            title = "配置备份",
            summary = "备份文件是 JSON，只包含本模块的设置项；恢复会覆盖当前全部设置并重建界面",
        ) {
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            // A cancelled picker returns a null uri, which is ignored. A chosen uri starts
            // exportTo in the composition's scope, and exportTo moves the file work to IO.
            val exportDoc = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
                if (uri != null) scope.launch { exportTo(context, uri) }
            }
            // OpenDocument takes an array of MIME types, which is passed at launch below;
            // text/plain and application/octet-stream are listed too, so JSON files labelled that
            // way can still be picked.
            val importDoc = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                if (uri != null) scope.launch { importFrom(context, uri) }
            }
            SettingsItem(
                summary = {
                    CouiText("把当前所有开关、固定应用、名单导出成 JSON 文件", style = TextRole.ItemSummary,
                        color = colors.summary, maxLines = 2)
                },
                trailing = { CouiIcon(painterResource(2131034174), colors.chevron, 18.dp) },
                onClick = { exportDoc.launch("calrira-config-4.0-4558.json") },
                title = { CouiText("备份配置", style = TextRole.ItemTitle, color = colors.title) },
            )
            InsetDivider(Modifier, 16.dp, 0.dp, colors.divider)
            SettingsItem(
                summary = {
                    CouiText("从备份文件恢复，会覆盖当前全部设置", style = TextRole.ItemSummary,
                        color = colors.summary, maxLines = 2)
                },
                trailing = { CouiIcon(painterResource(2131034174), colors.chevron, 18.dp) },
                onClick = { importDoc.launch(arrayOf("application/json", "text/plain", "application/octet-stream")) },
                title = { CouiText("恢复配置", style = TextRole.ItemTitle, color = colors.title) },
            )
        }
    }
}

/**
 * A settings row that opens url in another app. A null or blank summary passes a null summary slot
 * instead of empty text.
 */
@Composable
private fun LinkRow(title: String, url: String, summary: String? = null) {
    val colors = rememberPageColors()
    val context = LocalContext.current
    val sub = if (summary != null && !summary.isBlank()) summary else null
    val summaryContent: (@Composable () -> Unit)? = sub?.let { text ->
        { CouiText(text, style = TextRole.ItemSummary, color = colors.summary, maxLines = 1) }
    }
    SettingsItem(
        summary = summaryContent,
        trailing = { CouiIcon(painterResource(2131034174), colors.chevron, 18.dp) },
        onClick = {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context. If the
                // start throws, for example because no app handles the URL, the catch ends it
                // without any message.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Throwable) {
            }
        },
        title = { CouiText(title, style = TextRole.ItemTitle, color = colors.title) },
    )
}

/**
 * Shows diagnostic output, the log mode picker and log export, all read from
 * MainActivity.logCenter; when logCenter is null it shows defaults.
 */
@Composable
private fun LogPage() {
    val colors = rememberPageColors()
    val scroll = PageScroll.INSTANCE.of("log")
    val logCenter = MainActivity.logCenter
    // 读取 revision，使日志变化时本页重组
    logCenter?.revision?.intValue ?: 0
    val diagnostic = logCenter?.diagnostic?.value ?: "尚未运行诊断"
    val running = logCenter?.running?.value == true
    var showModes by remember { mutableStateOf(false) }
    var exportStatus by remember { mutableStateOf("打包 calrira.log + LSPosed 日志并分享") }
    var exporting by remember { mutableStateOf(false) }
    val appContext = LocalContext.current.applicationContext
    // A missing log center counts as mode 0.
    val mode = logCenter?.mode ?: 0
    val modeLabels = listOf("详细", "关闭")
    val modeSummaries = listOf("记录全部过程日志（默认）", "不记录任何日志")
    // 选项 0 对应 mode 0，选项 1 对应 mode 2
    val selectedMode = if (mode == 2) 1 else 0
    val view = LocalView.current
    // Remembered per host view, so the anchor lasts across recompositions and is rebuilt only if
    // the view changes.
    val anchor = remember(view) { CouiMenuAnchor(view) }
    PageScaffold(
        title = "诊断与日志",
        scrollState = scroll,
        subtitle = "让每一次运行，都清晰可见。",
        bottomBar = { ShellTabBar(2) },
    ) {
        CouiCard(title = "诊断") {
            SettingsItem(
                summary = {
                    CouiText(if (running) "正在读取运行状态…" else "进入模块时已自动运行",
                        style = TextRole.ItemSummary, color = colors.summary)
                },
                trailing = {
                    CouiText(if (running) "诊断中…" else "已完成", style = TextRole.ItemValue,
                        color = if (running) colors.summary else colors.accent)
                },
                title = { CouiText("运行诊断", style = TextRole.ItemTitle, color = colors.title) },
            )
            InsetDivider(Modifier, 16.dp, 0.dp, colors.divider)
            CouiText(diagnostic, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                TextRole.ItemSummary, colors.summary)
        }
        CouiCard(title = "日志级别") {
            // couiMenuAnchor records where the row was pressed. The click copies that point into
            // anchor.position for the popup and clears pressPosition, so the next open uses a new
            // press.
            SettingsItem(
                modifier = Modifier.couiMenuAnchor(anchor),
                summary = {
                    CouiText(modeSummaries[selectedMode], style = TextRole.ItemSummary, color = colors.summary)
                },
                trailing = { ValueWithPopup(modeLabels[selectedMode], colors.accent) },
                onClick = {
                    anchor.position.value = anchor.pressPosition
                    anchor.pressPosition = null
                    showModes = true
                },
                title = { CouiText("记录方式", style = TextRole.ItemTitle, color = colors.title) },
            )
        }
        // Menu item values are the option indexes 0 and 1; onSelect turns them back into modes,
        // with 0 giving mode 0 and anything else giving mode 2. The menu closes even when there is
        // no log center to update.
        CouiPopupMenu(
            show = showModes,
            onDismiss = { showModes = false },
            items = modeLabels.mapIndexed { i, label -> CouiMenuItem(i, label, selectedMode == i, emptyList()) },
            onSelect = { item ->
                if (logCenter != null) {
                    logCenter.mode = if (item.value == 0) 0 else 2
                }
                showModes = false
            },
            anchor = anchor,
            title = "日志级别",
        )
        // Export runs once at a time: the exporting flag ignores taps while a run is in progress
        // and shows the loading dialog.
        CouiCard(title = "导出", summary = "导出会一并打包 LSPosed 模块日志，方便定位问题。") {
            SettingsItem(
                summary = { CouiText(exportStatus, style = TextRole.ItemSummary, color = colors.summary) },
                trailing = {
                    CouiText(if (exporting) "导出中…" else "分享", style = TextRole.ItemValue, color = colors.accent)
                },
                onClick = {
                    if (!exporting) {
                        exporting = true
                        exportStatus = "正在导出并打包…"
                        // LogExport.exportAndShare runs on a new thread, and the string it returns
                        // replaces the status text before exporting is cleared.
                        Thread {
                            exportStatus = LogExport.exportAndShare(appContext)
                            exporting = false
                        }.start()
                    }
                },
                title = { CouiText("一键导出日志", style = TextRole.ItemTitle, color = colors.title) },
            )
        }
        // Tied to exporting, so the dialog closes when the export thread clears the flag.
        CouiLoadingDialog(show = exporting)
    }
}

/**
 * Bottom tab bar. Below API 34 it is a row of text labels; from API 34 it is a CouiNavigationBar.
 * Both call CouiShell.selectTab with index 0, 1 or 2, matching CouiApp's pager pages.
 */
@Composable
fun ShellTabBar(selected: Int) {
    if (Build.VERSION.SDK_INT < 34) {
        val colors = rememberPageColors()
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
        ) {
            // Each label is paired with its pager index; the selected one is drawn in the accent
            // color.
            for ((label, index) in listOf("功能" to 0, "主页" to 1, "日志" to 2)) {
                CouiText(
                    label,
                    Modifier.clickable { CouiShell.selectTab(index) }.padding(horizontal = 18.dp, vertical = 10.dp),
                    TextRole.ItemTitle,
                    if (selected == index) colors.accent else colors.summary,
                )
            }
        }
        // Returns early so the navigation bar below is not also composed on older versions.
        return
    }
    val featureIcon = painterResource(2131034157)
    val homeIcon = painterResource(2131034188)
    // The first two items pass one painter for both icon arguments; the third passes two different
    // resources.
    val items = listOf(
        NavigationItem("功能", featureIcon, featureIcon),
        NavigationItem("主页", homeIcon, homeIcon),
        NavigationItem("日志", painterResource(2131034164), painterResource(2131034163)),
    )
    CouiNavigationBar(items = items, selectedIndex = selected, onClick = { CouiShell.selectTab(it) })
}

/**
 * Shows Update's phase as a status pill and a title, and runs the action that fits the phase at
 * the moment of the tap.
 */
@Composable
private fun UpdateCard() {
    val colors = rememberPageColors()
    val context = LocalContext.current
    // Read during composition for the status text; the click handler reads Update.phase again, so
    // it acts on the phase at tap time.
    val phase = Update.phase
    val status = when (phase) {
        Update.Phase.READY -> "待安装"
        Update.Phase.PAUSED -> "已暂停"
        Update.Phase.CHECKING -> "检查中"
        Update.Phase.UP_TO_DATE -> "已是最新"
        Update.Phase.AVAILABLE -> Update.latestName
        // While downloading, the pill shows the percentage, e.g. progress 45 gives "45%".
        Update.Phase.DOWNLOADING -> "${Update.progress}%"
        Update.Phase.ERROR -> "失败"
        else -> "—"
    }
    // The pill is active only when the app is up to date or an update is ready to install.
    val active = phase == Update.Phase.UP_TO_DATE || phase == Update.Phase.READY
    CouiCard(title = "更新") {
        SettingsItem(
            summary = {
                val message = Update.message
                CouiText(if (message.isBlank()) "当前版本 4.0-4558" else message, style = TextRole.ItemSummary,
                    color = colors.summary, maxLines = 2)
            },
            trailing = { StatusPill(status, active) },
            onClick = {
                when (Update.phase) {
                    Update.Phase.READY -> Update.install(context)
                    Update.Phase.PAUSED -> Update.resume()
                    // Taps during a check do nothing.
                    Update.Phase.CHECKING -> {}
                    Update.Phase.AVAILABLE -> Update.download()
                    Update.Phase.DOWNLOADING -> Update.pause()
                    else -> {
                        Update.attach(context)
                        Update.checkAndShow()
                    }
                }
            },
            title = {
                val text = when (Update.phase) {
                    Update.Phase.READY -> "安装新版本"
                    Update.Phase.PAUSED -> "已暂停 · 点击继续"
                    Update.Phase.AVAILABLE -> "下载新版本"
                    Update.Phase.DOWNLOADING -> "下载中 · 点击暂停"
                    else -> "检查更新"
                }
                CouiText(text, style = TextRole.ItemTitle, color = colors.title)
            },
        )
    }
}

/**
 * The update dialog. When an update is pending it shows the new version's notes and download
 * controls; otherwise it shows the current version's changelog, which the effect below loads into
 * legacyNotes.
 */
@Composable
private fun UpdatePanel() {
    val colors = rememberPageColors()
    val context = LocalContext.current
    val visible = Update.panelVisible
    // null means the changelog is still loading, and the loading text is shown until a value
    // arrives.
    var legacyNotes by remember { mutableStateOf<String?>(null) }
    // Restarts whenever visibility changes. It does nothing while hidden or while an update is
    // pending, because those cases use Update.latestNotes.
    LaunchedEffect(visible) {
        if (!visible) return@LaunchedEffect
        if (Update.phase == Update.Phase.AVAILABLE || Update.phase == Update.Phase.DOWNLOADING ||
            Update.phase == Update.Phase.PAUSED || Update.phase == Update.Phase.READY) return@LaunchedEffect
        // When the changelog should not be shown as new, it uses the cached copy or, failing that,
        // updateNotesForCurrent read on IO.
        if (!Update.shouldShowChangelog()) {
            val cached = Update.cachedChangelog()
            val notes = cached ?: withContext(Dispatchers.IO) { updateNotesForCurrent }
            legacyNotes = if (!notes.isBlank()) notes else "暂无更新日志"
            return@LaunchedEffect
        }
        // Marked as shown before the prefetch, so opening the panel again takes the branch above.
        Update.markChangelogShown()
        Update.prefetchChangelog()
        // 最多等待 4 秒预取结果
        val start = SystemClock.uptimeMillis()
        var notes = Update.cachedChangelog()
        // Checks every 80 ms for at most 4000 ms, which is about 50 checks, before giving up.
        while (notes == null && SystemClock.uptimeMillis() - start < 4000L) {
            delay(80L)
            notes = Update.cachedChangelog()
        }
        // A timeout leaves notes null; it becomes empty text and then the no-changelog text.
        val text = notes ?: ""
        legacyNotes = if (!text.isBlank()) text else "暂无更新日志"
    }
    // This return comes after the effect, so the effect is still registered while hidden and can
    // react when visible turns true.
    if (!visible) return
    // The same four phases the effect skips; in them the dialog switches to the new-version
    // layout.
    val pending = Update.phase == Update.Phase.AVAILABLE || Update.phase == Update.Phase.DOWNLOADING ||
        Update.phase == Update.Phase.PAUSED || Update.phase == Update.Phase.READY
    val notes = if (pending) {
        Update.latestNotes.let { if (it.isBlank()) "暂无更新日志" else it }
    } else if (legacyNotes == null) {
        "正在获取更新日志…"
    } else {
        legacyNotes ?: ""
    }
    val title = if (pending) "发现新版本 " + Update.latestName else "更新日志 · 4.0-4558"
    val phase = Update.phase
    // The confirm button follows the phase: close when nothing is pending, pause while
    // downloading, resume when paused, install when ready, and download when an update is
    // available.
    val confirm = when {
        !pending -> DialogAction("知道了") { Update.closePanel() }
        phase == Update.Phase.DOWNLOADING -> DialogAction("暂停") { Update.pause() }
        phase == Update.Phase.PAUSED -> DialogAction("继续") { Update.resume() }
        phase == Update.Phase.READY -> DialogAction("安装") { Update.install(context) }
        else -> DialogAction("立即更新") { Update.download() }
    }
    // Dismissing, the close button and the "知道了" action all call Update.closePanel; show is always
    // true here because of the return above.
    CouiDialog(
        onDismissRequest = { Update.closePanel() },
        confirmAction = confirm,
        title = title,
        dismissAction = DialogAction("关闭") { Update.closePanel() },
        show = visible,
    ) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 360.dp).verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 4.dp),
        ) {
            // Progress is shown only for the download phases; an available but not yet started
            // update shows notes only.
            if (pending && (phase == Update.Phase.DOWNLOADING || phase == Update.Phase.PAUSED || phase == Update.Phase.READY)) {
                val progressText = when (phase) {
                    Update.Phase.READY -> "已下载完成，点「安装」继续"
                    Update.Phase.PAUSED -> "已暂停 ${Update.progress}%"
                    else -> "正在下载 ${Update.progress}%"
                }
                CouiText(progressText, style = TextRole.ItemSummary, color = colors.accent)
                Spacer(Modifier.height(6.dp))
                Box(Modifier.fillMaxWidth().height(4.dp).clip(CircleShape).background(colors.divider)) {
                    // The fill width comes from progress and is clamped so a sliver always shows:
                    // 37 gives 0.37, 0 gives 0.01 and 150 gives 1.
                    val fraction = (Update.progress / 100f).coerceIn(0.01f, 1f)
                    Box(Modifier.fillMaxWidth(if (Update.progress > 0) fraction else 0.01f).height(4.dp)
                        .clip(CircleShape).background(colors.accent))
                }
                Spacer(Modifier.height(12.dp))
            }
            CouiText(notes, style = TextRole.ItemSummary, color = colors.summary)
        }
    }
}

/**
 * Writes the backup on IO and shows a toast with the result once back on the caller's dispatcher.
 */
internal suspend fun exportTo(context: Context, uri: Uri) {
    val msg = withContext(Dispatchers.IO) {
        // A successful write of 12 settings gives "已备份 12 项配置". On failure the exception message
        // is used, or its toString when the message is null.
        runCatching { "已备份 " + Backup.INSTANCE.write(context.applicationContext, uri) + " 项配置" }
            .getOrElse { e -> "备份失败：" + (e.message ?: e.toString()) }
    }
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Restores settings from uri on IO, shows the result as a toast, and rebuilds the activity only
 * when the restore succeeded.
 */
internal suspend fun importFrom(context: Context, uri: Uri) {
    val r = withContext(Dispatchers.IO) {
        // The pair holds a success flag and the text to show; on success, Backup.read's return
        // value becomes the toast text.
        runCatching { true to Backup.INSTANCE.read(context.applicationContext, uri) }
            .getOrElse { e -> false to ("恢复失败：" + (e.message ?: e.toString())) }
    }
    Toast.makeText(context, r.second, Toast.LENGTH_SHORT).show()
    // 恢复成功后重建界面
    if (r.first) {
        try {
            // recreate rebuilds the activity so screens read the restored settings again. When no
            // activity is found nothing is rebuilt, and a failure is ignored after the toast has
            // already shown.
            actOf(context)?.recreate()
        } catch (e: Throwable) {
        }
    }
}

/**
 * Finds the Activity behind a context by following ContextWrapper.baseContext. It returns null at
 * the first context that is neither an Activity nor a wrapper, such as an application context.
 */
private fun actOf(ctx: Context): Activity? {
    var c: Context? = ctx
    while (c != null) {
        if (c is Activity) return c
        if (c !is ContextWrapper) return null
        c = c.baseContext
    }
    return null
}
