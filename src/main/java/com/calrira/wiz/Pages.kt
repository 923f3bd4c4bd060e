// 反编译形式的部分直接调用 Composer.shouldExecute（InternalComposeApi）
@file:OptIn(InternalComposeApi::class)

package com.calrira.wiz

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeUpdateScope
import androidx.compose.runtime.Updater
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.materialize
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.ArrayList
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.CouiBottomSheet
import unnamed.CouiRadioButton
import unnamed.CouiScaffold
import unnamed.CouiSegmentedControl
import unnamed.CouiSwitch
import unnamed.CouiSwitchDefaults
import unnamed.InsetDivider
import unnamed.ListFooter
import unnamed.LocalDarkMode
import unnamed.RadioButtonColors
import unnamed.SettingsItem
import unnamed.SheetBehavior
import unnamed.TextRole
import unnamed.couiColorScheme

// ============================== 状态与公共取值 ==============================

// 占位包名
private const val NONE_PKG = "__none__"

/**
 * Revision counter bumped by the onToggle of the "calrira_dual_mode" row on page 1. The stored
 * switch lives under that key, while this value only signals that it changed. Composables reading
 * it recompose on each toggle, even though the row's own state is held elsewhere. Several rows on
 * the same card describe behaviour that depends on dual mode, such as the three-dot bar and the
 * return to the opening position. The count starts at 0 on every process start and is never
 * persisted.
 */
private val dualModeRev = mutableStateOf(0)
/**
 * Revision counter for the two bubble gesture settings that exclude each other.
 * onBubDblCloseToggled and saveBubSwipeMode bump it when one setting clears the other. The
 * double-tap row's onToggle also bumps it after each toggle. SwitchRow and ChoiceRow use it as a
 * remember key, so both rows read Cfg again and show the value the other row just cleared. Like
 * dualModeRev, it starts at 0 and is not persisted.
 */
private val revBubGestures = mutableIntStateOf(0)

// 按应用开关的列表存储键
private val APP_LIST_KEYS: List<String> = listOf("calrira_bubble_apps", "calrira_sug_info_apps", "calrira_nohu_apps")

// ============================== 页面规格 ==============================

// 页面 id → 页面规格
val MIGRATED_PAGES: Map<Int, PageSpec> = mapOf(

    11 to PageSpec(
        "Flyme式UI",
        masterKey = "calrira_fly_ui",
        settings = listOf(
            CardSpec(listOf(
                RowSpec("贴边小窗图标改竖线", "小窗贴边时，侧边图标显示为细竖线，刚贴边为白色、随后半透明",
                    key = "calrira_fly_ui_bar")
            )),
            CardSpec(listOf(
                RowSpec("隐藏小窗边框", "去掉小窗和迷你窗四周的半透明描边", key = "calrira_fly_border_off")
            )),
            CardSpec(listOf(
                RowSpec("移除应用启动遮罩（非必要不建议）", "不再显示预览遮罩；代价是启动瞬间没有过渡画面，慢应用会像卡一下",
                    key = "calrira_no_splash", initial = 0)
            )),
            CardSpec(listOf(
                RowSpec("屏蔽侧边栏滑动", "从屏幕边缘滑动不再呼出侧边栏；「更多应用→工具→中转站」照常可用",
                    key = "calrira_sidebar_noswipe", initial = 0)
            )),
            CardSpec(listOf(
                RowSpec("多任务隐藏迷你窗应用", "多任务界面里不显示正在以迷你窗运行的应用；普通小窗的卡片保留",
                    key = "calrira_recents_hide_freeform", initial = 0),
                RowSpec("重启后清空多任务列表", "开机后首次打开多任务时清空最近任务列表（应用数据不受影响）；开关只影响下次重启",
                    key = "calrira_recents_clear_boot", initial = 0)
            )),
            CardSpec(listOf(
                RowSpec("上滑转浮窗加宽", "全屏应用上滑不松手时，右上角的「浮窗」热区按选中时的加宽尺寸常驻显示，并去掉左上角的「分屏」；任意位置松手都直接进浮窗",
                    key = "calrira_rapid_wide", initial = 0)
            )),
            CardSpec(listOf(
                RowSpec("限制小窗数量", "数量为 1 时用 Flyme 逻辑：不再自动贴边，超过就直接关最早的小窗；数量为 2 及以上恢复原生逻辑（到上限自动贴边），模块只解除数量上限",
                    key = "calrira_zoom_max_on", initial = 0),
                RowSpec("小窗数量上限", "1 = Flyme 逻辑（不自动贴边）；2 及以上 = 原生逻辑",
                    RowKind.SLIDER, "calrira_zoom_max", min = 1, max = 10, unit = " 个", defaultValue = 3),
                RowSpec("小窗叠放自动错开", "上限调大后，后来的小窗依次往下错开，不会全叠在一处；只在上面「限制小窗数量」开着时才生效，觉得位置怪可以关掉",
                    key = "calrira_zoom_cascade")
            )),
            CardSpec(listOf(
                RowSpec("锁屏密码滑动输入", "锁屏输密码时可以像滑字母键盘一样，手指划过哪些数字就输入哪些；删除/确认键照旧点按",
                    key = "calrira_keyguard_slide", initial = 0)
            )),
            CardSpec(listOf(
                RowSpec("通知收纳", "长按通知即可收纳、可设置自动收纳静默通知；开关在「设置 → 通知与控制中心 → 通知收纳」，点这里直接跳过去",
                    RowKind.ACTION, onAction = { openNotificationSettingsAction() })
            ))
        )
    ),

    10 to PageSpec(
        "游戏模式",
        masterKey = "calrira_game_master",
        settings = listOf(
            CardSpec(listOf(
                RowSpec("屏蔽左右下角呼出菜单", "游戏模式下不再从屏幕左右下角呼出扇形菜单", key = "calrira_game_block"),
                RowSpec("游戏中屏蔽引索条", "游戏模式下不响应字母引索呼出", key = "calrira_idx_game"),
                RowSpec("屏蔽 aicy 建议气泡", "游戏模式下不再弹出建议气泡", key = "calrira_game_block_sug")
            ))
        )
    ),

    13 to PageSpec(
        "字母引索",
        masterKey = "calrira_idx_master",
        masterTitle = "启用字母引索",
        settings = listOf(
            CardSpec(listOf(
                RowSpec("引索条呼出位置", "从屏幕哪一侧边缘竖滑呼出引索条", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("右侧", "左侧", "两侧"), listOf("R", "L", "B"),
                        { idxSideValue() }, { saveIdxSide(it) }, { sideLabel(it) }, { null }, true))
            )),
            CardSpec(listOf(
                RowSpec("全局生效", "关闭后仅在桌面生效", key = "calrira_idx_global")
            ))
        ),
        footer = "滑动引索条时，手指停留在 ★ 上 2 秒，即可呼出固定应用面板"
    ),

    12 to PageSpec(
        "通知气泡",
        masterKey = "calrira_bub_v2",
        masterHint = "通知气泡、信息显示与屏蔽悬浮通知的总开关",
        settings = listOf(
            CardSpec(listOf(
                RowSpec("按应用设置", "为每个应用分别开关通知气泡 / 信息显示 / 屏蔽悬浮通知；右侧开关一键全开/全关",
                    RowKind.NAV_SWITCH, page = 6,
                    switchValue = { appListsEnabled() }, onSwitch = { saveAppLists(it) })
            )),
            CardSpec(listOf(
                RowSpec("气泡双击关闭", "开：双击气泡关闭（单击要等 0.2 秒确认没有第二下才打开）；关：单击立刻打开",
                    key = "calrira_bub_dbl_close", onToggle = { onBubDblCloseToggled(it); revBubGestures.intValue++ }),
                RowSpec("上下滑手势", "与「气泡双击关闭」互斥", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "上滑关闭", "下滑关闭", "上下滑都关闭"), listOf("0", "2", "1", "3"),
                        { bubSwipeModeValue() }, { saveBubSwipeMode(it) }, { bubSwipeModeLabel(it) })),
                RowSpec("信息显示时间", type = RowKind.SLIDER, key = "calrira_bub_info_sec",
                    min = 1, max = 15, unit = " 秒", defaultValue = 5),
                RowSpec("气泡停留时间", "拖动调节停留时长；拖到最右为常驻，点一下才关闭",
                    RowKind.SLIDER, "calrira_bub_sec", min = 1, max = 16, unit = " 秒", defaultValue = 4,
                    maxKey = "calrira_bub_persist", maxLabel = "常驻")
            ))
        ),
        footer = "总开关关闭后，通知气泡、信息显示与屏蔽悬浮通知全部失效"
    ),

    1 to PageSpec(
        "Flyme小窗",
        masterKey = "calrira_flyop_master",
        settings = listOf(
            CardSpec(listOf(
                RowSpec("便捷/自由小窗双模式", "开窗默认尺寸=便捷，慢拖小白条缩小=自由；便捷禁拖顶部且强制窗外单击关闭，自由恢复系统默认（同时开启「新开小窗默认最大」时，转轻便会自动归位到开窗位置）",
                    key = "calrira_dual_mode", initial = 0, onToggle = { dualModeRev.value++ }),
                RowSpec("新开小窗默认最大", "新打开的小窗直接使用系统允许的最大小窗尺寸（不影响已打开/迷你/全屏）",
                    key = "calrira_open_max", initial = 0),
                RowSpec("Flyme小窗", "小窗内容向上铺到三个点下方、底部铺到窗口底（底部只在开启独立小白条时下移）；双模式开启时便捷隐藏三个点，自由恢复系统默认；开启「隐藏小窗顶部三个点」后两种模式都隐藏，且顶部完全不留位置",
                    key = "calrira_flyme_win", initial = 0),
                RowSpec("小窗底部联系人头像", "仅 QQ/微信/TIM 小窗；在窗口下方显示最近联系人，点头像切换会话",
                    key = "calrira_contact_bar", initial = 0),
                RowSpec("窗外点击关闭", "点小窗外部时怎么处理｜点击此行选择（默认双击）", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭此功能", "单击关闭", "双击关闭"), listOf("0", "1", "2"),
                        { flyCloseValue() }, { saveFlyClose(it) }, { flyCloseLabel(it) }, { flyCloseDisabledHint(it) }))
            )),
            CardSpec(listOf(
                RowSpec("双击小窗小白条操作逻辑", "选择双击小窗底部小白条时执行的操作", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "竖屏双击关闭小窗", "横屏双击转为全屏", "全部开启"), listOf("0", "1", "2", "3"),
                        { doubleTapValue() }, { saveDoubleTap(it) }, { doubleTapLabel(it) })),
                RowSpec("独立小白条", "藏掉原生底部小白条，换一条每帧跟随、可随窗口缩放、横屏贴左右两侧的独立手柄",
                    key = "calrira_hand_bar", initial = 0),
                RowSpec("上滑横条转迷你窗", "选择触发迷你窗需要多大的上滑幅度", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "快速上滑转迷你窗", "一点点滑动转迷你窗"), listOf("0", "1", "2"),
                        { flyMiniValue() }, { saveFlyMini(it) }, { flyMiniLabel(it) })),
                RowSpec("横屏关闭小窗后恢复默认大小", "横屏把窗口缩小后再关闭，下次打开恢复系统默认尺寸（原生会沿用关闭前的尺寸）；关掉则完全保持原生行为",
                    key = "calrira_zoom_forget_size", initial = 0)
            )),
            CardSpec(listOf(
                RowSpec("轻量打开", "通知点击、应用间跳转、设置页跳转都以小窗打开",
                    RowKind.NAV_SWITCH, "calrira_light_open", page = 15)
            )),
            CardSpec(listOf(
                RowSpec("平行小窗（二级页保留）", "应用全屏停在二级页（朋友圈/公众号等）时，扇形菜单打开同一应用会另开一扇显示主界面的小窗；在二级页按返回会回到主界面，而不是掉到桌面。默认关闭",
                    key = "calrira_split_win")
            )),
            CardSpec(listOf(
                RowSpec("长按迷你窗放大与静音", "长按迷你小窗放大到 135%，长按超小窗静音/恢复声音",
                    key = "calrira_mini_big", keyB = "calrira_longpress_mute"),
                RowSpec("记住迷你窗位置", "拖走迷你窗后再缩回迷你窗会回到拖到的位置；关闭窗口后复原",
                    key = "calrira_mini_keep_pos"),
                RowSpec("迷你窗停靠位置", "转迷你窗时落在屏幕哪个角（关闭 = 跟随系统默认，不干预落点）", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "左上", "左下", "右下"), listOf("RT", "LT", "LB", "RB"),
                        { miniCornerValue() }, { saveMiniCorner(it) }, { miniCornerLabel(it) }))
            )),
            CardSpec(listOf(
                RowSpec("上滑手势时不暂停播放", key = "calrira_video_no_pause"),
                RowSpec("贴边继续播放", "小窗贴边时 / 贴边息屏后是否继续播放｜点击此行选择", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "仅贴边时继续", "仅息屏后继续", "全部开启"), listOf("0", "1", "2", "3"),
                        { keepAliveValue() }, { saveKeepAlive(it) }, { keepAliveLabel(it) }))
            )),
            CardSpec(listOf(
                RowSpec("隐藏小窗顶部三个点", "点击不再弹菜单", key = "calrira_cap_clean"),
                RowSpec("隐藏小窗左右下角缩放手柄", "角上不再能拖大拖小", key = "calrira_corner_off"),
                RowSpec("屏蔽小窗两侧拖动", "C17 给小窗左右两边加了边缘缩放，实际没什么用还很容易误触；开启后从左右边缘拖动不再改变窗口大小（顶部/底部/角上的手柄照常）",
                    key = "calrira_no_side_drag", initial = 0)
            ))
        )
    ),

    15 to PageSpec(
        "轻量打开",
        "在下列场景中，跳转至其他应用时使用小窗打开",
        "calrira_light_open", true,
        settings = emptyList(),
        lightCards = true
    ),

    16 to PageSpec(
        "聚合支付",
        "选择扇形二级页里显示的动作（最多 4 项）",
        "calrira_pay_on", true,
        settings = emptyList(),
        paymentSlots = true
    ),

    8 to PageSpec(
        "Flyme菜单",
        masterKey = "calrira_fly_master",
        settings = listOf(
            CardSpec(listOf(
                RowSpec("斜滑呼出位置", "从屏幕哪个下角斜滑呼出扇形菜单", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("右侧", "左侧", "两侧", "独立两侧"), listOf("R", "L", "B", "X"),
                        { flySideMode() }, { saveFlySideMode(it) }, { flySideModeLabel(it) }))
            )),
            CardSpec(listOf(
                RowSpec("触发范围", type = RowKind.SLIDER, key = "calrira_fly_range",
                    min = 40, max = 80, unit = " dp", defaultValue = 40, onValue = { setFanRange(it) })
            )),
            CardSpec(listOf(
                RowSpec("图标大小", type = RowKind.SLIDER, key = "calrira_icon_size",
                    min = 80, max = 120, unit = "%", defaultValue = 100, onValue = { setFanIcon(it) })
            )),
            CardSpec(listOf(
                RowSpec("扇区大小", type = RowKind.SLIDER, key = "calrira_fly_scale",
                    min = 80, max = 120, unit = "%", defaultValue = 100, onValue = { setFanScale(it) })
            )),
            CardSpec(listOf(
                RowSpec("外环显示内容", type = RowKind.CHOICE, key = "calrira_fly_ring_content_out",
                    choice = ChoiceSpec(listOf("面板数据", "最近应用"), listOf("pins", "recent"),
                        { ringContentOut() }, { saveRingContentOut(it) }, { ringContentOutLabel(it) })),
                RowSpec("外环间距", type = RowKind.SLIDER, key = "calrira_fly_gap_out",
                    min = 0, max = 60, unit = "%", defaultValue = 24, onValue = { setFanGapOut(it) })
            )),
            CardSpec(listOf(
                RowSpec("内环显示内容", type = RowKind.CHOICE, key = "calrira_fly_ring_content_in",
                    choice = ChoiceSpec(listOf("面板数据", "最近应用"), listOf("pins", "recent"),
                        { ringContentIn() }, { saveRingContentIn(it) }, { ringContentInLabel(it) })),
                RowSpec("内环间距", type = RowKind.SLIDER, key = "calrira_fly_gap_in",
                    min = 0, max = 60, unit = "%", defaultValue = 24, onValue = { setFanGapIn(it) })
            )),
            CardSpec(listOf(
                RowSpec("扇形张角", type = RowKind.SLIDER, key = "calrira_fly_angle",
                    min = 48, max = 84, unit = "°", defaultValue = 74, onValue = { setFanAngle(it) })
            )),
            CardSpec(listOf(
                RowSpec("展开朝向", type = RowKind.SLIDER, key = "calrira_fly_dir",
                    min = -5, max = 5, unit = "°", defaultValue = 0, onValue = { setFanDir(it) })
            )),
            CardSpec(listOf(
                RowSpec("松手自动收起", key = "calrira_fly_stay_off", initial = 0)
            )),
            CardSpec(listOf(
                RowSpec("聚合支付", "开启后，扇形菜单里点聚合支付进入二级页；点这里进入子页选择显示的 4 个动作",
                    RowKind.NAV_SWITCH, "calrira_pay_on", initial = 1, page = 16)
            ))
        ),
        appPanel = true,
        footer = "更多应用面板：内外环面板靠菜单滑动停留在三个点 0.7 秒呼出"
    ),

    2 to PageSpec(
        "Aicy建议",
        masterKey = "calrira_sug_master",
        settings = listOf(
            CardSpec(listOf(
                RowSpec("手电筒", "手电筒开启后，建议关闭", key = "calrira_sug_torch"),
                RowSpec("临时开启屏幕常亮", "屏幕半暗时点建议气泡，临时保持屏幕常亮", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "退出应用恢复", "息屏后恢复"), listOf("0", "1", "2"),
                        { keepMode() }, { saveKeepMode(it) }, { keepModeLabel(it) }))
            )),
            CardSpec(listOf(
                RowSpec("打开音乐应用", "连接耳机时，建议音乐应用", RowKind.NAV_SWITCH, "calrira_sug_music", page = 3),
                RowSpec("打开新应用", "安装新应用后，建议打开", key = "calrira_sug_install")
            )),
            CardSpec(listOf(
                RowSpec("打开链接", "复制链接时，建议打开链接", key = "calrira_sug_link"),
                RowSpec("打开口令", "复制口令时，建议打开口令", key = "calrira_sug_word"),
                RowSpec("浏览器打开链接", "复制的链接没有对应 App 时，建议用浏览器打开", key = "calrira_sug_browser"),
                RowSpec("打开原应用", "浏览网页时，建议在原应用内打开", key = "calrira_sug_web")
            )),
            CardSpec(listOf(
                RowSpec("气泡位置", "点这里编辑气泡位置（拖动预览气泡）", RowKind.ACTION,
                    onAction = { openPosEditor() })
            ))
        ),
        footer = "点击执行建议，下滑暂时隐藏。"
    )
)

// 自绘内容的页面 id
val CUSTOM_PAGES: Set<Int> = setOf(3, 6)

// ============================== 轻量打开卡片 ==============================

private val LIGHT_CARDS: List<LightCard> = listOf(
    LightCard("竖屏打开通知", "calrira_light_notif_port", R.drawable.lightweight_open_vertical_notification),
    LightCard("横屏打开通知", "calrira_light_notif_land", R.drawable.lightweight_open_horizontal_notification),
    LightCard("控制中心", "calrira_light_qs", R.drawable.lightweight_open_center_control),
    LightCard("跳转到设置", "calrira_light_jump_settings", R.drawable.lightweight_open_jump_setting),
    LightCard("应用间跳转", "calrira_light_jump_third", R.drawable.lightweight_open_jump_to_other),
    LightCard("分享至应用", "calrira_light_share", R.drawable.lightweight_open_share_to),
    LightCard("文本操作", "calrira_light_text", R.drawable.lightweight_open_text),
    LightCard("游戏内跳转", "calrira_light_game", R.drawable.lightweight_open_game_inner)
)

/**
 * Keys that need root before saveToggle writes them. For such a key, saveToggle shows a toast and
 * returns false without writing when EnvCheck.root().first is false or the check throws.
 */
private val ROOT_NEEDED: Set<String> = emptySet()

// 开关键 → 读取实际生效状态
private val EFFECT_READ: Map<String, () -> Boolean> = mapOf(
    "calrira_light_open" to { lightOpenEffective() },
    "calrira_sidebar_noswipe" to { sidebarNoSwipeEffective() }
)

/**
 * Read-back used by saveToggle through EFFECT_READ about 900 ms after a write. If it does not
 * match the value just written, the old setting is written back.
 */
private fun lightOpenEffective(): Boolean {
    return Cfg.getBoolRaw("calrira_light_open", false)
}

/**
 * Same read-back as lightOpenEffective, for the sidebar swipe key. Both read the raw stored
 * boolean with false as the fallback.
 */
private fun sidebarNoSwipeEffective(): Boolean {
    return Cfg.getBoolRaw("calrira_sidebar_noswipe", false)
}

/**
 * One message with two uses: the toast shown on any tap of an unsupported switch or light card,
 * and the summary that GatedSwitchRow shows in place of the row's own text.
 */
private val CAP_NO_SUPPORT = Caps.NO_SUPPORT

/** Clickable row with a title, an optional summary and a trailing arrow. */
@Composable
private fun ActionRow(
    spec: RowSpec,
    onClick: () -> Unit,
) {
    val colors = rememberPageColors()
    // A blank summary counts as none, so SettingsItem gets null and draws no summary slot at all,
    // not an empty line.
    val summary = spec.summary?.takeIf { it.isNotBlank() }
    // Taps anywhere on the row call onClick. In SettingsPageScreen that is openTarget(row), so the
    // row's onAction runs, or navigation to its page.
    SettingsItem(
        summary = if (summary != null) {
            { ExpandableSummary(summary, colors.summary) }
        } else {
            null
        },
        trailing = {
            CouiIcon(painterResource(2131034174), colors.chevron, 18.dp)
        },
        onClick = onClick,
        title = {
            CouiText(spec.title, style = TextRole.ItemTitle, color = colors.title)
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
    // The master switch is derived, not stored: it shows on only when every sub-key is on for this
    // app. Example: two of three on → off, and tapping it calls onToggleAll(true), which turns the
    // third one on. With an empty switches list, all() yields true.
    val allOn = switches.all { isOn(it.second) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CouiText(
                entry.label,
                Modifier.weight(1f),
                TextRole.ItemTitle,
                colors.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // This switch never writes a key itself. It hands the new value to onToggleAll, and
            // the caller applies it to every list.
            CouiSwitch(
                checked = allOn,
                onCheckedChange = { onToggleAll(it) },
                darkTheme = dark,
                colors = CouiSwitchDefaults.colors(Color(couiColorScheme().accent.toULong()), dark),
            )
        }
        Spacer(Modifier.height(2.dp))
        // One compact line per (label, key) pair. Each line reads its own state through isOn(key)
        // on every recomposition.
        switches.forEachIndexed { index, (label, key) ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                BasicText(
                    label,
                    Modifier.weight(1f),
                    style = TextStyle(color = colors.summary, fontSize = 11.sp),
                    maxLines = 1,
                )
                // compactSwitch shrinks the switch to 75% in a 24 dp slot, so the three
                // sub-switches stay narrower than the master switch above them.
                CouiSwitch(
                    modifier = Modifier.compactSwitch(0.75f, 24.dp),
                    checked = isOn(key),
                    onCheckedChange = { onToggle(key, it) },
                    darkTheme = dark,
                    colors = CouiSwitchDefaults.colors(Color(couiColorScheme().accent.toULong()), dark),
                )
            }
            // Spacing goes only between sub-rows. The last one gets none, so the outer Column
            // padding alone sets the bottom gap.
            if (index < switches.size - 1) {
                Spacer(Modifier.height(2.dp))
            }
        }
    }
}

/**
 * Per-app page for the three app lists. A search field filters launcher apps, two fixed packages
 * go in a pinned block, the rest are grouped by first letter, and a letter strip on the right
 * jumps to a group. All switches read and write one SnapshotStateMap through enabled() and
 * toggle(). toggle() writes Cfg and the map together, so counts and rows recompose at once.
 */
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
    // Seeded from Cfg.pkgList once, when the page enters composition. After that, the map is kept
    // in step only by toggle() here; a change made to Cfg elsewhere shows after the page is left
    // and opened again.
    val lists = remember {
        mutableStateMapOf<String, List<String>>().apply {
            switches.forEach { put(it.second, Cfg.pkgList(it.second)) }
        }
    }

    // An empty list stands for all apps, a single "__none__" for none
    fun countText(key: String): String {
        // A key missing from the map counts as an empty list, that is, all apps. Examples: [] →
        // the all-apps label; ["__none__"] → "0"; ["a","b"] → "2".
        val list = lists[key] ?: emptyList()
        if (list.isEmpty()) {
            return "\u5168\u90e8"
        }
        if (list.size == 1 && list[0] == "__none__") {
            return "0"
        }
        return list.size.toString()
    }

    fun letterOf(label: String): String {
        // This local helper looks only at the label's first character and shadows the file-level
        // letterOf, which goes through PinUI.firstLetter. Examples: "wechat" → "W", "3D" → "#", a
        // label starting with a non-Latin character → "#", empty label → "#".
        val first = label.firstOrNull()?.uppercaseChar() ?: return "#"
        return if (first in 'A'..'Z') first.toString() else "#"
    }

    // Search text. Each change refilters the list and, through the LaunchedEffect below, scrolls
    // back to the top.
    var query by remember { mutableStateOf("") }
    // Loaded once, with no remember key, so the app list stays fixed while the page is in
    // composition.
    val allApps = remember { loadLauncherApps(context) }
    // Package list passed to toggle(). Switching one app off while the list is empty (all apps)
    // can then store every other package, not the "__none__" marker.
    val allPkgs = remember(allApps) { allApps.map { it.pkg } }
    val filtered = remember(allApps, query) {
        // A blank query keeps every app. Otherwise the text must appear in the label or the
        // package name, ignoring case. Example: "tenc" matches any package name that contains
        // "tencent".
        val matched = if (query.isNotBlank()) {
            allApps.filter {
                it.label.contains(query, ignoreCase = true) ||
                    it.pkg.contains(query, ignoreCase = true)
            }
        } else {
            allApps
        }
        // Sorting by label, then by package, gives a stable order for apps that share a label.
        // groupBy below keeps this order, both for the groups and inside each group.
        matched.sortedWith(compareBy({ it.label }, { it.pkg }))
    }
    // Apps shown in their own block above the letter groups
    val pinnedPkgs = remember { listOf("com.tencent.mm", "com.tencent.mobileqq") }
    // The pinned order follows pinnedPkgs, not the sort. A pinned app that the search filters out
    // or that is not installed is dropped, and if none is left the pinned block disappears.
    val pinned = remember(filtered) {
        pinnedPkgs.mapNotNull { pkg -> filtered.firstOrNull { it.pkg == pkg } }
    }
    // Pinned apps are left out so they show only once. groupBy keeps groups in order of first
    // appearance, so groups follow the label sort and the "#" group need not come last.
    val groups = remember(filtered) {
        filtered.filter { it.pkg !in pinnedPkgs }
            .groupBy { letterOf(it.label) }
            .map { it.key to it.value }
    }
    // The strip always shows all 27 entries, even letters with no group; tapping those does
    // nothing, see below.
    val letters = remember { ('A'..'Z').map { it.toString() } + "#" }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // The last tapped letter, drawn in the title colour. Scrolling the list by hand does not
    // update it.
    var activeLetter by remember { mutableStateOf<String?>(null) }

    // Jump back to the top whenever the search query changes
    LaunchedEffect(query) {
        listState.scrollToItem(0)
    }

    // Items before the first letter group: counts, spacer and the optional pinned block
    val headerCount = (if (pinned.isNotEmpty()) 1 else 0) + 2

    // The top bar is a back tap target beside a bare single-line text field, with no placeholder.
    // The body is a Box, so the letter strip can float over the list's right edge.
    CouiScaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.clickable(onClick = onBack).padding(8.dp)) {
                    CouiIcon(painterResource(2131034174), colors.chevron, 18.dp)
                }
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = colors.title),
                    singleLine = true,
                )
            }
        },
        bottomBar = {},
        containerColor = colors.background,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The order of items here must match headerCount and the position sum in the letter
            // handler: the counts item, the spacer, the optional pinned item, then per group one
            // header item followed by one item per app.
            LazyColumn(Modifier.fillMaxSize(), state = listState) {
                // Summary block: for each list, its label and countText(key), so counts update as
                // soon as toggle() changes the map.
                item {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                        switches.forEach { (label, key) ->
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                CouiText(label, Modifier.weight(1f), TextRole.ItemTitle, colors.title)
                                CouiText(countText(key), style = TextRole.ItemTitle, color = colors.summary)
                            }
                        }
                    }
                }
                item {
                    Spacer(Modifier.height(8.dp))
                }
                // All pinned apps share one lazy item, which is why headerCount adds exactly 1 for
                // them however many there are.
                if (pinned.isNotEmpty()) {
                    item {
                        Column {
                            pinned.forEach { app ->
                                AppTripleSwitchRow(
                                    app,
                                    switches,
                                    isOn = { key -> enabled(lists, key, app.pkg) },
                                    onToggle = { key, on -> toggle(lists, key, app.pkg, on, allPkgs) },
                                    onToggleAll = { on ->
                                        switches.forEach { (_, key) -> toggle(lists, key, app.pkg, on, allPkgs) }
                                    },
                                )
                            }
                        }
                    }
                }
                // Each header item is keyed by its letter, and app items by package, so rows keep
                // their identity when the filter changes.
                groups.forEach { (letter, apps) ->
                    item(key = letter) {
                        CouiText(
                            letter,
                            Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                            TextRole.ItemTitle,
                            colors.summary,
                        )
                    }
                    // Each app row reads and writes the same map as the pinned rows, so an app
                    // shows the same state wherever it appears.
                    items(apps, key = { it.pkg }) { app ->
                        AppTripleSwitchRow(
                            app,
                            switches,
                            isOn = { key -> enabled(lists, key, app.pkg) },
                            onToggle = { key, on -> toggle(lists, key, app.pkg, on, allPkgs) },
                            onToggleAll = { on ->
                                switches.forEach { (_, key) -> toggle(lists, key, app.pkg, on, allPkgs) }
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
                                // Looks up the tapped letter among the groups that exist after
                                // filtering.
                                val index = groups.indexOfFirst { it.first == letter }
                                // A letter with no group returns -1 and the tap is ignored, so
                                // neither the highlight nor the scroll position changes.
                                if (index >= 0) {
                                    // Lazy index of the tapped header: headerCount, plus one
                                    // header and all app rows for each earlier group. Example:
                                    // pinned block present → headerCount 3; groups A (2 apps), B
                                    // (3 apps), C; tapping C gives 3 + (2+1) + (3+1) = 10.
                                    val position = headerCount + groups.take(index).sumOf { it.second.size + 1 }
                                    activeLetter = letter
                                    // The click handler is not suspending, so the scroll is
                                    // launched on the page's coroutine scope; it is cancelled if
                                    // the page leaves composition.
                                    scope.launch { listState.scrollToItem(position) }
                                }
                            }
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        style = TextStyle(
                            color = if (letter == activeLetter) colors.title else colors.summary,
                            fontSize = 11.sp,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * onAction of the notification-box row on the Flyme UI page; SettingsPageScreen reaches it through
 * openTarget.
 */
private fun openNotificationSettingsAction() {
    NotifBoxLauncher.openNotificationSettings()
}

/**
 * Current-value reader of the inline side choice on the letter-index page; ChoiceRow calls it
 * again whenever its remember keys change.
 */
private fun idxSideValue(): String {
    return Cfg.idxSide()
}

/**
 * Write half of the same choice; it receives one of the codes "R", "L" or "B".
 */
private fun saveIdxSide(newVal: String) {
    Cfg.setIdxSide(newVal)
}

private fun bumpDualModeRev(enabled: Boolean) {
    dualModeRev.value = dualModeRev.value + 1
}

/**
 * Reported value of the tap-outside choice. With dual mode on, a stored 0 is shown as "1", so the
 * dialog never marks the blocked option. Examples: dual on, stored 0 → "1"; dual off, stored 0 →
 * "0"; dual on, stored 2 → "2".
 */
private fun flyCloseValue(): String {
    // Read only to subscribe to dual mode changes.
    dualModeRev.value
    val flyClose = Cfg.flyClose()
    if (Cfg.dualMode() && flyClose == 0) {
        return "1"
    }
    return flyClose.toString()
}

private fun saveFlyClose(newVal: String) {
    // Picking "0" while dual mode is on is dropped without a write. flyCloseDisabledHint gives the
    // dialog the reason for that option, and every other pick is saved and pushed.
    if (!Cfg.dualMode() || newVal != "0") {
        Cfg.saveStr("calrira_fly_close", newVal)
        Cfg.push()
    }
}

private fun flyCloseLabel(newVal: String): String {
    val labels = listOf("关闭此功能", "单击关闭", "双击关闭")
    // Non-numeric codes map to index 0 and numbers are clamped to 0..2. Example: "7" → the
    // double-tap label, "x" → the first label.
    return labels[newVal.toIntOrNull()?.coerceIn(0, 2) ?: 0]
}

private fun flyCloseDisabledHint(newVal: String): String? {
    // Read only to subscribe to dual mode changes.
    dualModeRev.value
    // A non-null return marks the option as blocked in ChoiceDialog. Only code "0" is ever
    // blocked, and only while dual mode is on.
    if (newVal == "0" && Cfg.dualMode()) {
        return "请先关闭便捷/自由小窗双模式"
    }
    return null
}

/**
 * Two stored flags are combined into one choice code: both on → "3", close only → "1", landscape
 * only → "2", neither → "0".
 */
private fun doubleTapValue(): String {
    val doubleTapClose = Cfg.getInt("calrira_double_tap_close", 0) == 1
    val landscapeFullscreen = Cfg.getInt("calrira_landscape_fullscreen", 0) == 1
    return when {
        doubleTapClose && landscapeFullscreen -> "3"
        doubleTapClose -> "1"
        landscapeFullscreen -> "2"
        else -> "0"
    }
}

private fun saveDoubleTap(newVal: String) {
    // Inverse of doubleTapValue: "3" sets both flags, "1" and "2" set one each, and any other code
    // clears both.
    Cfg.save("calrira_double_tap_close", newVal == "1" || newVal == "3")
    Cfg.save("calrira_landscape_fullscreen", newVal == "2" || newVal == "3")
}

/**
 * Any code outside "0"–"2" gets the all-on label, matching saveDoubleTap, which turns both flags
 * on only for "3".
 */
private fun doubleTapLabel(newVal: String) = when (newVal) {
    "0" -> "关闭"
    "1" -> "竖屏双击关闭"
    "2" -> "横屏双击全屏"
    else -> "全部开启"
}

private fun flyMiniValue(): String {
    // The easy flag counts only while calrira_fly_mini is on. With the main flag off the code is
    // "0", whatever the easy flag holds.
    val flyMini = Cfg.getInt("calrira_fly_mini", 0) == 1
    val flyMiniEasy = Cfg.getInt("calrira_fly_mini_easy", 0) == 1
    return when {
        !flyMini -> "0"
        flyMiniEasy -> "2"
        else -> "1"
    }
}

private fun saveFlyMini(newVal: String) {
    // "1" → mini on, easy off; "2" → both on; "0" → both off. An unknown code turns mini on and
    // easy off, the same as "1".
    Cfg.save("calrira_fly_mini", newVal != "0")
    Cfg.save("calrira_fly_mini_easy", newVal == "2")
}

/**
 * The else branch gives "1" and any unknown code the fast-swipe label.
 */
private fun flyMiniLabel(newVal: String) = when (newVal) {
    "0" -> "关闭"
    "2" -> "一点点滑动"
    else -> "快速上滑"
}

private fun miniCornerValue(): String {
    // Maps the stored corner number to a code. 0 and any value outside 1–3 give "RT", which page
    // 1's choice pairs with its off label. Example: 3 → "RB".
    return when (Cfg.miniCorner()) {
        1 -> "LT"
        2 -> "LB"
        3 -> "RB"
        else -> "RT"
    }
}

private fun saveMiniCorner(newVal: String) {
    // Inverse of miniCornerValue, stored as a string. "RT" and any unknown code store "0".
    val corner = when (newVal) {
        "LT" -> "1"
        "LB" -> "2"
        "RB" -> "3"
        else -> "0"
    }
    Cfg.saveStr("calrira_mini_corner", corner)
}

/**
 * "RT" falls through to the off label, in line with the page's pairing of "RT" with its first
 * option.
 */
private fun miniCornerLabel(newVal: String) = when (newVal) {
    "RB" -> "右下"
    "LT" -> "左上"
    "LB" -> "左下"
    else -> "关闭"
}

private fun keepAliveValue(): String {
    // The dock flag picks between "1" and "3", and the screen flag adds 2. Examples: dock 1,
    // screen 1 → "3"; dock 0, screen 1 → "2"; both 0 → "0".
    return if (Cfg.getInt("calrira_dock_keep_alive", 0) == 1) {
        if (Cfg.getInt("calrira_screen_keep", 0) == 1) "3" else "1"
    } else if (Cfg.getInt("calrira_screen_keep", 0) == 1) "2" else "0"
}

private fun saveKeepAlive(newVal: String) {
    // Inverse: "3" sets both flags, "1" sets the dock flag only, "2" the screen flag only, and
    // anything else clears both.
    Cfg.save("calrira_dock_keep_alive", newVal == "1" || newVal == "3")
    Cfg.save("calrira_screen_keep", newVal == "2" || newVal == "3")
}

/**
 * Unknown codes get the all-on label, like doubleTapLabel.
 */
private fun keepAliveLabel(newVal: String) = when (newVal) {
    "0" -> "关闭"
    "1" -> "仅贴边时继续"
    "2" -> "仅息屏后继续"
    else -> "全部开启"
}

/**
 * Grid of LIGHT_CARDS, two per row with 12 dp gaps. switchCap is the page's master key. switchOn
 * and onSwitchChange let a card turn the master on through the page's shared state.
 */
@Composable
private fun LightOpenCards(switchCap: String?, switchOn: Boolean, onSwitchChange: (Boolean) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // chunked(2) gives rows of two. The eight cards above make four full rows.
        LIGHT_CARDS.chunked(2).forEach { pair ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (card in pair) {
                    LightCardItem(card, switchCap, switchOn, onSwitchChange, Modifier.weight(1f))
                }
                // A lone last card gets an empty weighted spacer, so it keeps half the width and
                // does not stretch across the row.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * One tappable card: image, title and a drawn checkbox. The stored int key is 1 for on. Taps go
 * through saveToggle, so the box changes only after the write reads back correctly.
 */
@Composable
private fun LightCardItem(
    card: LightCard,
    switchCap: String?,
    switchOn: Boolean,
    onSwitchChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val pc = rememberPageColors()
    // Capability name for this key, or null when none applies; remembered per key, so Caps is
    // asked once.
    val cap = remember(card.key) { Caps.capOf(card.key) }
    // A card with no capability counts as supported. With a capability, only an explicit true from
    // Caps.supported counts; false or null both block the card.
    val capSupported = remember(card.key, cap) { cap?.let { Caps.supported(it) == true } ?: true }
    // Read from Cfg once per key; after that, only a confirmed saveToggle changes it.
    var checked by remember(card.key) { mutableStateOf(Cfg.getInt(card.key, 0) == 1) }

    Column(
        modifier = modifier.clip(RoundedCornerShape(18.dp)).background(pc.background).clickable {
            // Unsupported cards show the message and keep their stored value and box state.
            if (!capSupported) {
                toast(CAP_NO_SUPPORT)
            } else {
                val wasChecked = checked
                val newValue = !wasChecked
                // Turning a card on also enables its master switch when that is still off.
                if (!wasChecked && switchCap != null && !switchOn) {
                    // The master key is written directly, without saveToggle's read-back.
                    // onSwitchChange then flips the page's master state, so the master switch
                    // shows on at once.
                    Cfg.save(switchCap, true)
                    onSwitchChange(true)
                }
                // The box flips only when saveToggle confirms the write. No LIGHT_CARDS key is in
                // EFFECT_READ, so the confirmation runs at once. Example: box off, tap →
                // saveToggle(key, true); if the read-back is not "1", a toast appears and the box
                // stays empty.
                saveToggle(card.key, newValue) { saved -> if (saved) checked = newValue }
            }
        }.padding(horizontal = 10.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fixed 118 dp height with Fit scaling keeps every card's picture the same height
        // whatever its aspect ratio.
        Image(
            painter = painterResource(card.icon),
            contentDescription = null,
            modifier = Modifier.height(118.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(10.dp))
        CouiText(card.title, style = TextRole.ItemTitle, color = pc.title, maxLines = 1)
        Spacer(Modifier.height(12.dp))
        // Checked: accent fill and accent border. Unchecked: transparent fill with a
        // divider-coloured border. The same 7 dp shape is used for clip and border.
        Box(
            modifier = Modifier.size(24.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(if (checked) pc.accent else Color.Transparent)
                .border(1.5.dp, if (checked) pc.accent else pc.divider, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center
        ) {
            if (checked) {
                // Check mark
                Canvas(Modifier.size(14.dp)) {
                    // The tick is drawn as fractions of the 14 dp canvas. At 14 px the points are
                    // (1.68, 7.7), (5.88, 11.48) and (12.6, 2.8): down to the lower middle, then
                    // up to the top right.
                    val path = Path()
                    path.moveTo(size.width * 0.12f, size.height * 0.55f)
                    path.lineTo(size.width * 0.42f, size.height * 0.82f)
                    path.lineTo(size.width * 0.9f, size.height * 0.2f)
                    drawPath(
                        path,
                        Color.White,
                        style = Stroke(width = 2.2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                    )
                }
            }
        }
    }
}

// Moves built-in apps from the legacy hidden list into the custom hidden list
// when they are also custom entries, then drops the legacy key and reloads.
private fun MusicPickerPage_restoreBuiltin(apps: MutableIntState) {
    // Both lists are newline-separated package texts that MusTxt reads and edits; an empty string
    // means nothing is stored.
    val hidden = Cfg.getStr("calrira_music_hidden", "")
    val custom = Cfg.getStr("calrira_music_custom", "")
    // When either list is empty, nothing moves and the code goes straight to clearing the legacy
    // key.
    if (hidden.length > 0 && custom.length > 0) {
        // Entries are trimmed and blank lines dropped, so stray newlines or spaces never become
        // package names.
        hidden.split('\n').map { it.trim() }.filter { it.length > 0 }.forEach { pkg ->
            if (MusTxt.has(custom, pkg)) {
                val customHidden = Cfg.getStr("calrira_music_custom_hid", "")
                if (!MusTxt.has(customHidden, pkg)) {
                    // The package and a newline are appended; the key is read again for each
                    // package, so earlier appends in this loop are kept.
                    Cfg.saveStr("calrira_music_custom_hid", customHidden + pkg + "\n")
                }
            }
        }
    }
    // The legacy key is cleared in every case, including when nothing was moved. The long press on
    // the add row uses this to bring back hidden built-in apps.
    Cfg.clearKey("calrira_music_hidden")
    Cfg.push()
    // Bumps the page's refresh counter, so the scanned list and the custom set are rebuilt from
    // Cfg.
    MusicPickerPage_refresh(apps)
}

private fun MusicPickerPage_select(selected: MutableState<Any?>, pkg: String) {
    // Saved and pushed before the state changes, so the radio mark moves only after the new
    // package is stored.
    Cfg.saveStr("calrira_music_pkg", pkg)
    Cfg.push()
    selected.value = pkg
}

// 反编译形式里调用库的 @Composable：经组合 lambda 以 (Composer, Int) 形式调用
@Suppress("UNCHECKED_CAST")
internal fun <T> Composer.callComposable(body: @Composable () -> T): T = (body as (Composer, Int) -> T)(this, 0)

// 可组合 lambda（ComposableLambda）在字节码里同时实现 Function2…Function21，Kotlin 的函数类型转型按参数个数
// 检查会失败；这里只做不检查的转型，调用处再按形参类型转
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.composableAs(): T = this as T

// Compose 的 @PublishedApi internal 成员，反编译形式直接用到（重启标志、布局节点）
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
private fun updateChangedFlags(flags: Int): Int = androidx.compose.runtime.updateChangedFlags(flags)

/**
 * Alias for the internal layout-node interface. Its Constructor and Set* setters are used in
 * MusicPickerPage_tabCard and MusicPickerPage_listCard to build Column and Box nodes by hand.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
private typealias ComposeUiNode = androidx.compose.ui.node.ComposeUiNode

/**
 * Navigation row with a title, an optional summary and a chevron, driven straight through
 * Composer. It opens a restart group, works out which arguments changed, skips its body when
 * nothing did, and registers a restart lambda that runs it again with the same arguments.
 */
private fun NavRow(spec: RowSpec, onClick: () -> Unit, composer: Composer, changed: Int) {
    val impl = composer as Composer
    impl.startRestartGroup(637440377)
    var dirty = changed
    // Bits 1–3 of changed describe spec. 0 there means the caller gave no information, so spec is
    // compared here: with bit 8 clear by equality, otherwise by instance. 4 marks changed and 2
    // marks unchanged.
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) impl.changed(spec) else impl.changedInstance(spec)) 4 else 2) or changed
    }
    // Bits 4–6 do the same for onClick: 32 changed, 16 unchanged, compared by instance.
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (impl.changedInstance(onClick)) 32 else 16
    }
    // 0x13 keeps both "unchanged" bits and the force bit. The body is skipped only when dirty
    // shows 18, that is, both arguments unchanged and no forced run.
    if (impl.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        val rawSummary = spec.summary
        val summary = if (rawSummary == null || rawSummary.isBlank()) null else rawSummary
        var summaryContent: ComposableLambda? = null
        // The two branches open groups with different keys, so the stored slot layout stays
        // consistent when a summary appears or disappears.
        if (summary == null) {
            impl.startReplaceGroup(1936040569)
            impl.endReplaceGroup()
        } else {
            impl.startReplaceGroup(1936040570)
            // The summary content is a tracked composable lambda with a fixed key. It runs its
            // body unless its own changed bits say it may skip.
            summaryContent = composableLambda(key = -1388217024, tracked = true, block = { inner: Composer, innerChanged: Int ->
                val innerImpl = inner as Composer
                if (innerImpl.shouldExecute((innerChanged and 3) != 2, innerChanged and 1)) {
                    ExpandableSummary_3IgeMak(summary, colors.summary.value.toLong(), null, inner, 0, 4)
                } else {
                    innerImpl.skipToGroupEnd()
                }
            }, composer = impl)
            impl.endReplaceGroup()
        }
        // The chevron here takes colors.summary, while ActionRow's takes colors.chevron. The title
        // and trailing slots are also keyed lambdas that skip on their own.
        impl.callComposable { SettingsItem(summary = summaryContent as (@Composable () -> Unit)?, trailing = composableLambda(key = 897026077, tracked = true, block = { inner: Composer, innerChanged: Int ->
            val innerImpl = inner as Composer
            if (innerImpl.shouldExecute((innerChanged and 3) != 2, innerChanged and 1)) {
                CouiIcon_3MZ6nm0(inner.callComposable { painterResource(2131034174) }, colors.summary.value.toLong(), 18.0f, null, null, inner, 384, 24)
            } else {
                innerImpl.skipToGroupEnd()
            }
        }, composer = impl) as @Composable () -> Unit, onClick = onClick,
            title = composableLambda(key = 964690082, tracked = true, block = { inner: Composer, innerChanged: Int ->
                val innerImpl = inner as Composer
                if (innerImpl.shouldExecute((innerChanged and 3) != 2, innerChanged and 1)) {
                    CouiText_V3uKlHc(spec.title, null, TextRole.ItemTitle, colors.title.value.toLong(), null, 0, 0, inner, 384, 114)
                } else {
                    innerImpl.skipToGroupEnd()
                }
            }, composer = impl) as @Composable () -> Unit) }
    } else {
        // Skipping keeps the row's previous output.
        impl.skipToGroupEnd()
    }
    // If the group read state that later changes, Compose calls this lambda. changed or 1 sets the
    // force bit, so the body runs even though the arguments are the same.
    impl.endRestartGroup()?.updateScope { restartComposer: Composer, _: Int ->
        NavRow(spec, onClick, restartComposer, updateChangedFlags(changed or 1))
    }
}

/**
 * Rounded single-line text field that draws a placeholder while the text is empty. It follows the
 * same changed/dirty protocol as NavRow, with four argument slots and a defaults mask for the
 * optional modifier.
 */
private fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    val impl = composer as Composer
    impl.startRestartGroup(1362294351)
    var dirty = changed
    if ((changed and 6) == 0) {
        // Slot 1 (bits 1–3) for query, compared by equality.
        dirty = (if (impl.changed(query)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        // Slot 2 (bits 4–6) for onQueryChange, compared by instance.
        dirty = dirty or if (impl.changedInstance(onQueryChange)) 32 else 16
    }
    if ((changed and 0x180) == 0) {
        // Slot 3 (bits 7–9) for placeholder, compared by equality.
        dirty = dirty or if (impl.changed(placeholder)) 256 else 128
    }
    val modifierDefault = defaults and 8
    var fieldModifier = modifier
    // Bit 8 of defaults means the caller gave no modifier. In that case Modifier is used in its
    // place.
    if (modifierDefault != 0) {
        // 0xc00 marks the modifier slot as fixed, because the default is used instead of the
        // argument.
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        // Slot 4 (bits 10–12) for a caller-given modifier: 2048 changed, 1024 unchanged.
        dirty = dirty or if (impl.changed(modifier)) 2048 else 1024
    }
    // 0x493 covers the force bit and the four "unchanged" bits. 1170 = 2 + 16 + 128 + 1024 means
    // nothing changed and nothing forced, so the body is skipped.
    if (impl.shouldExecute((dirty and 0x493) != 1170, dirty and 1)) {
        if (modifierDefault != 0) {
            fieldModifier = Modifier
        }
        val scheme = impl.callComposable { couiColorScheme() }
        // Rounded by 14 dp. The shape is used only for clipping the background.
        val shape = RoundedCornerShape(14.0f.dp)
        val textStyle = TextStyle(Color(scheme.onSurface.toULong()), 16.sp)
        val cursorBrush = SolidColor(Color(scheme.accent.toULong()))
        // The background is the onSurface colour at 6% alpha, with 16 dp horizontal and 12 dp
        // vertical padding inside the clip. The cursor uses the accent colour.
        impl.callComposable { BasicTextField(query, onQueryChange, fieldModifier.clip(shape).background(Color(scheme.onSurface.toULong()).copy(alpha = 0.06f), RectangleShape).padding(16.0f.dp, 12.0f.dp),
            textStyle = textStyle, singleLine = true, cursorBrush = cursorBrush,
            decorationBox = composableLambda(key = -1254314420, tracked = true, block = { innerTextField: (Composer, Int) -> Unit, inner: Composer, innerChangedIn: Int ->
                var innerChanged = innerChangedIn
                if ((innerChanged and 6) == 0) {
                    // The decoration box gets the inner text field as an argument and checks it by
                    // instance in its own slot 1.
                    innerChanged = innerChanged or if ((inner as Composer).changedInstance(innerTextField)) 4 else 2
                }
                val innerImpl = inner as Composer
                if (innerImpl.shouldExecute((innerChanged and 0x13) != 18, innerChanged and 1)) {
                    // Placeholder is drawn only while the field is empty
                    if (query.length == 0) {
                        innerImpl.startReplaceGroup(-1065363681)
                        CouiText_V3uKlHc(placeholder, null, TextRole.ItemSummary, scheme.onSurfaceVariant, null, 0, 0, inner, 384, 114)
                        innerImpl.endReplaceGroup()
                    } else {
                        innerImpl.startReplaceGroup(-1065249322)
                        innerImpl.endReplaceGroup()
                    }
                    // The inner field is composed after the placeholder, so typed text and cursor
                    // lie over it. innerChanged and 0xe passes on just that argument's slot bits.
                    innerTextField.invoke(inner, innerChanged and 0xe)
                } else {
                    innerImpl.skipToGroupEnd()
                }
            }, composer = impl).composableAs()) }
    } else {
        impl.skipToGroupEnd()
    }
    // The restart passes the original changed and defaults. Because bit 8 of defaults is still
    // set, the default modifier is applied again on each restart.
    impl.endRestartGroup()?.updateScope { restartComposer: Composer, _: Int ->
        SearchField(query, onQueryChange, placeholder, fieldModifier, restartComposer, updateChangedFlags(changed or 1), defaults)
    }
}

/**
 * Draws one PageSpec: an optional master-switch card, the payment cards, either the light-open
 * grid or one card per CardSpec with rows chosen by kind, then the footer. A single remembered
 * master state is shared by every row, so turning a row on can switch the master on and the card
 * redraws.
 */
fun SettingsPageScreen(spec: PageSpec, onBack: () -> Unit, composer: Composer, changed: Int) {
    val impl = composer as Composer
    impl.startRestartGroup(-913909211)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) impl.changed(spec) else impl.changedInstance(spec)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (impl.changedInstance(onBack)) 32 else 16
    }
    if (impl.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        // Scroll state is looked up by page title, so two pages with the same title would share
        // it.
        val scroll = PageScroll.INSTANCE.of(spec.title)
        // The master state is recreated when masterKey changes and otherwise kept across
        // recompositions. A page without a masterKey starts at true, so rows there never try to
        // switch a master on.
        val masterKeyChanged = impl.changed(spec.masterKey)
        var masterState = impl.rememberedValue()
        if (masterKeyChanged || masterState === Composer.Empty) {
            val masterKey = spec.masterKey
            masterState = mutableStateOf(if (masterKey != null) Cfg.masterChecked(masterKey) else true)
            impl.updateRememberedValue(masterState)
        }
        val masterOn = masterState as MutableState<Any?>
        // The app panel slot holds FanPreviewCard only for pages with appPanel. In the flags,
        // (dirty shl 3) and 0x380 moves onBack's slot (bits 4–6) to bits 7–9, the slot of
        // PageScaffold's third argument. 0xc00000 marks the content slot (the eighth argument) as
        // fixed.
        PageScaffold(spec.title, scroll, onBack, spec.subtitle, null, null,
            if (spec.appPanel) composableLambdaInstance(2108053554, false, { c: Composer, n: Int ->
                if (c.shouldExecute((n and 3) != 2, n and 1)) FanPreviewCard(c, 0) else c.skipToGroupEnd()
            }) as (Composer, Int) -> Unit else null,
            composableLambda(key = -1873845764, tracked = true, block = { _: ColumnScope, inner: Composer, innerChanged: Int ->
                val innerImpl = inner as Composer
                if (innerImpl.shouldExecute((innerChanged and 0x11) != 16, innerChanged and 1)) {
                    val empty = Composer.Empty
                    // The master card is drawn only when there is a key and masterHidden is false;
                    // pages 15 and 16 pass true as the fourth PageSpec argument.
                    if (spec.masterKey != null && !spec.masterHidden) {
                        innerImpl.startReplaceGroup(-2049130439)
                        val capKeyChanged = innerImpl.changed(spec.masterKey)
                        var capState = innerImpl.rememberedValue()
                        if (capKeyChanged || capState === empty) {
                            // Remembered per masterKey, like the state above, so Caps is asked
                            // again only when the key changes.
                            capState = Caps.capOf(spec.masterKey)
                            innerImpl.updateRememberedValue(capState)
                        }
                        val cap = capState as String?
                        val supportChanged = innerImpl.changed(spec.masterKey) or innerImpl.changed(cap)
                        var supportState = innerImpl.rememberedValue()
                        if (supportChanged || supportState === empty) {
                            // Without a capability the master switch is always usable
                            supportState = if (cap != null) Caps.supported(cap) == true else true
                            innerImpl.updateRememberedValue(supportState)
                        }
                        val masterSupported = supportState as Boolean
                        CouiCard(null, null, null, composableLambda(key = 2049998513, tracked = true, block = { _: ColumnScope, cardComposer: Composer, cardChanged: Int ->
                            val cardImpl = cardComposer as Composer
                            if (cardImpl.shouldExecute((cardChanged and 0x11) != 16, cardChanged and 1)) {
                                val masterLabel = spec.masterTitle
                                val masterSummary = spec.masterHint
                                val masterChecked = masterOn.value as Boolean
                                // The toggle lambda is rebuilt when spec or the state object
                                // changes, so it always writes the current key into the current
                                // state.
                                val toggleChanged = cardImpl.changedInstance(spec) or cardImpl.changed(masterOn)
                                var onToggle = cardImpl.rememberedValue()
                                if (toggleChanged || onToggle === Composer.Empty) {
                                    // The master shows the new value only after saveToggle
                                    // confirms it. For a key in EFFECT_READ, such as
                                    // calrira_light_open on page 15, that happens about 900 ms
                                    // later, after the effective value is read back.
                                    onToggle = { checked: Boolean ->
                                        saveToggle(spec.masterKey, checked, { saved: Boolean ->
                                            if (saved) {
                                                masterOn.value = checked
                                            }
                                        })
                                    }
                                    cardImpl.updateRememberedValue(onToggle)
                                }
                                // GatedSwitchRow blocks the switch and shows the no-support
                                // message when masterSupported is false.
                                GatedSwitchRow(masterLabel, masterSummary, masterChecked, masterSupported,
                                    onToggle as (Boolean) -> Unit, cardComposer, 0)
                            } else {
                                cardImpl.skipToGroupEnd()
                            }
                        }, composer = inner).composableAs(), inner, 3072, 7)
                        innerImpl.endReplaceGroup()
                    } else {
                        innerImpl.startReplaceGroup(-2048533658)
                        innerImpl.endReplaceGroup()
                    }
                    if (spec.paymentSlots) {
                        innerImpl.startReplaceGroup(-2048500581)
                        // The payment slots card, shown only on page 16, before any light cards or
                        // settings.
                        PaySettingsKt.PayTwoColumnCards(inner, 0)
                        innerImpl.endReplaceGroup()
                    } else {
                        innerImpl.startReplaceGroup(-2048459258)
                        innerImpl.endReplaceGroup()
                    }
                    // With lightCards set, LightOpenCards replaces the whole card list and
                    // spec.settings is not drawn.
                    if (spec.lightCards) {
                        innerImpl.startReplaceGroup(-2048426708)
                        val masterKey = spec.masterKey
                        val masterChecked = masterOn.value as Boolean
                        val stateChanged = innerImpl.changed(masterOn)
                        var onMasterChange = innerImpl.rememberedValue()
                        if (stateChanged || onMasterChange === empty) {
                            // The same setter as the row branch below. A light card that turns the
                            // master on updates this page's master switch through it.
                            onMasterChange = { checked: Boolean -> masterOn.value = checked }
                            innerImpl.updateRememberedValue(onMasterChange)
                        }
                        inner.callComposable { LightOpenCards(masterKey, masterChecked, onMasterChange as (Boolean) -> Unit) }
                        innerImpl.endReplaceGroup()
                    } else {
                        innerImpl.startReplaceGroup(-2048296477)
                        // One CouiCard per CardSpec. Inside, row.type.ordinal picks the row
                        // composable, and each branch opens its own replace group, so changing a
                        // row's kind never reuses another kind's slots.
                        for (card in spec.settings) {
                            CouiCard(null, null, null, composableLambda(key = -1437001274, tracked = true, block = { _: ColumnScope, cardComposer: Composer, cardChanged: Int ->
                                val cardImpl = cardComposer as Composer
                                if (cardImpl.shouldExecute((cardChanged and 0x11) != 16, cardChanged and 1)) {
                                    card.rows.forEachIndexed { index, row ->
                                        val rowEmpty = Composer.Empty
                                        when (row.type.ordinal) {
                                            // Ordinals 0 and 1 both go to SwitchRow. It gets the
                                            // master key and state, so turning a row on can switch
                                            // the master on too.
                                            0, 1 -> {
                                                cardImpl.startReplaceGroup(1524192781)
                                                val masterKey = spec.masterKey
                                                val masterChecked = masterOn.value as Boolean
                                                val stateChanged = cardImpl.changed(masterOn)
                                                var onMasterChange = cardImpl.rememberedValue()
                                                if (stateChanged || onMasterChange === rowEmpty) {
                                                    onMasterChange = { checked: Boolean -> masterOn.value = checked }
                                                    cardImpl.updateRememberedValue(onMasterChange)
                                                }
                                                cardComposer.callComposable {
                                                    SwitchRow(row, masterKey, masterChecked, onMasterChange as (Boolean) -> Unit) }
                                                cardImpl.endReplaceGroup()
                                            }
                                            2 -> {
                                                cardImpl.startReplaceGroup(1524198711)
                                                val rowChanged = cardImpl.changedInstance(row)
                                                var onOpen = cardImpl.rememberedValue()
                                                if (rowChanged || onOpen === rowEmpty) {
                                                    // NavRow tapping goes through openTarget: the row's
                                                    // onAction first, then sugFrom, then page.
                                                    onOpen = { openTarget(row) }
                                                    cardImpl.updateRememberedValue(onOpen)
                                                }
                                                NavRow(row, onOpen as () -> Unit, cardComposer, 0)
                                                cardImpl.endReplaceGroup()
                                            }
                                            3 -> {
                                                cardImpl.startReplaceGroup(1524201062)
                                                // SliderRow reads its start value from Cfg and
                                                // writes only when the drag ends.
                                                cardComposer.callComposable { SliderRow(row) }
                                                cardImpl.endReplaceGroup()
                                            }
                                            4 -> {
                                                cardImpl.startReplaceGroup(1524202886)
                                                // ChoiceRow shows either an inline segmented control
                                                // or a row that opens a dialog.
                                                cardComposer.callComposable { ChoiceRow(row) }
                                                cardImpl.endReplaceGroup()
                                            }
                                            5 -> {
                                                cardImpl.startReplaceGroup(1524204730)
                                                val rowChanged = cardImpl.changedInstance(row)
                                                var onAction = cardImpl.rememberedValue()
                                                if (rowChanged || onAction === rowEmpty) {
                                                    onAction = { openTarget(row) }
                                                    cardImpl.updateRememberedValue(onAction)
                                                }
                                                // ActionRow uses the same openTarget path as NavRow.
                                                cardComposer.callComposable { ActionRow(row, onAction as () -> Unit) }
                                                cardImpl.endReplaceGroup()
                                            }
                                            else -> {
                                                cardImpl.startReplaceGroup(1524190585)
                                                cardImpl.endReplaceGroup()
                                                // An ordinal above 5 throws
                                                // NoWhenBranchMatchedException, so a new row kind
                                                // needs a branch here.
                                                throw NoWhenBranchMatchedException()
                                            }
                                        }
                                        // Divider between rows, none after the last one
                                        if (index < card.rows.lastIndex) {
                                            cardImpl.startReplaceGroup(5818782)
                                            // The inset divider starts 16 dp in, matching the
                                            // rows' left padding.
                                            cardComposer.callComposable { InsetDivider(Modifier, 16.0f.dp, 0.0f.dp, colors.divider) }
                                            cardImpl.endReplaceGroup()
                                        } else {
                                            cardImpl.startReplaceGroup(5953322)
                                            cardImpl.endReplaceGroup()
                                        }
                                    }
                                } else {
                                    cardImpl.skipToGroupEnd()
                                }
                            }, composer = inner).composableAs(), inner, 3072, 7)
                        }
                        innerImpl.endReplaceGroup()
                    }
                    val footer = spec.footer
                    // A blank footer string draws nothing, the same as null.
                    if (footer != null && !footer.isBlank()) {
                        innerImpl.startReplaceGroup(-2047418340)
                        inner.callComposable { ListFooter(Modifier, footer, colors.summary) }
                        innerImpl.endReplaceGroup()
                    } else {
                        innerImpl.startReplaceGroup(-2047347226)
                        innerImpl.endReplaceGroup()
                    }
                } else {
                    innerImpl.skipToGroupEnd()
                }
            }, composer = impl).composableAs(), impl, ((dirty shl 3) and 0x380) or 0xc00000, 48)
    } else {
        impl.skipToGroupEnd()
    }
    impl.endRestartGroup()?.updateScope { restartComposer: Composer, _: Int ->
        SettingsPageScreen(spec, onBack, restartComposer, updateChangedFlags(changed or 1))
    }
}

private fun openTarget(s: RowSpec) {
    // onAction wins over navigation. Otherwise sugFrom is used when it is 0 or more, then page.
    // When both are negative the tap does nothing.
    val onAction = s.onAction
    if (onAction != null) {
        onAction()
    } else {
        // sugFrom wins over page; a negative value means unset.
        if (s.sugFrom >= 0) MainActivity.navToSug(s.sugFrom) else if (s.page >= 0) MainActivity.navTo(s.page)
    }
}

// An empty list allows every app, "__none__" allows none.
private fun setAppLists(allow: Boolean) {
    // Writes the same value to all three lists, which drops any earlier per-app choices. Example:
    // allow = false → each key becomes ["__none__"]; allow = true → each becomes [], meaning all
    // apps.
    val v = if (allow) emptyList() else listOf("__none__")
    APP_LIST_KEYS.forEach { Cfg.saveList(it, v) }
}

/**
 * Writes a boolean switch and checks it. It writes, reads the raw value back fresh and compares it
 * with "1"/"0". For keys in EFFECT_READ it also checks, after 900 ms, that the system adopted the
 * value. revert(true) means the new value took effect and revert(false) that it was rolled back.
 * The returned true means only that the write landed.
 */
private fun saveToggle(key: String, v: Boolean, revert: ((Boolean) -> Unit)? = null): Boolean {
    // Any throw from EnvCheck counts as not rooted.
    if (key in ROOT_NEEDED && !runCatching { EnvCheck.root().first }.getOrDefault(false)) {
        toast("写入失败：该选项需要 root 权限"); return false
    }
    Cfg.save(key, v)
    val want = if (v) "1" else "0"
    // A read that throws gives "", which never equals "1" or "0", so it counts as a failed write.
    // revert is not called then, and callers keep their old state.
    val got = runCatching { Cfg.getStrFresh(key, "") }.getOrDefault("").trim()
    if (got != want) { toast("写入失败：配置未落盘（$key=$got）"); return false }

    val effectRead = EFFECT_READ[key]
    if (effectRead != null) {
        // Read now, before the delay, and used only to choose between the two failure messages.
        val rooted = runCatching { EnvCheck.root().first }.getOrDefault(false)
        try {
            // Read the effective value back later and restore the old setting if the system did not take it.
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // A reader that throws gives null, which never equals v, so an exception is
                // handled as "not adopted" and rolls the value back.
                val after = runCatching { effectRead() }.getOrNull()
                if (after == v) { revert?.invoke(true); toast("立即生效") }
                else {
                    // Writes the previous value back. A failure here is ignored, and the UI is
                    // still told the value was reverted.
                    try { Cfg.save(key, !v) } catch (_: Throwable) {}
                    revert?.invoke(false)
                    toast(if (!rooted) "写入失败：该选项需要 root 权限，已保持原状态"
                    else "写入失败：系统未采纳（仍是「${if (after == true) "开" else "关"}」），已保持原状态")
                }
            }, 900)
        } catch (_: Throwable) {}
    } else {
        // Without an effect reader, a correct read-back is enough, and the caller is told at once.
        revert?.invoke(true); toast("立即生效")
    }
    return true
}

private fun saveSlider(key: String, v: Int) {
    // The value is stored as a string, sent out as an extra keyed by the config key on an Ev
    // intent with the fixed action, then pushed. Any throw is swallowed, so a failed save gives
    // the user no sign.
    try {
        val s = v.toString()
        Cfg.saveStr(key, s)
        Ev.send(Ev.it("io.github.example.calrira.CFG").putExtra(key, s))
        Cfg.push()
    } catch (_: Throwable) {}
}

private fun toast(msg: String) {
    // No toast is shown when Ui.appCtx is null or Toast throws.
    try { Ui.appCtx?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() } } catch (_: Throwable) {}
}

/** 一组按应用开关：显示名 → 配置键。 */
private typealias KeyedItem = Pair<String, String>

/**
 * Gives the config key of a (label, key) pair a readable name.
 */
private val KeyedItem.key: String get() = second

/** 白名单应用列表：每个应用一行三开关，行与行之间插入分隔线。 */
@Composable
private fun WhitelistAppRows(
    apps: List<AppEntry>,
    groups: List<KeyedItem>,
    colors: PageColors,
    allowMap: SnapshotStateMap<String, List<String>>,
) {
    // Same row as in AppWhitelistPage. toggle gets no package list here, so its default empty list
    // applies. The per-app master goes through setAllForApp.
    apps.forEachIndexed { index, entry ->
        AppTripleSwitchRow(
            entry,
            groups,
            { key -> enabled(allowMap, key, entry.pkg) },
            { key, on -> toggle(allowMap, key, entry.pkg, on) },
            { on -> setAllForApp(groups, allowMap, entry.pkg, on) },
        )
        // Dividers only between rows, starting 16 dp in, with none after the last app.
        if (index < apps.size - 1) {
            InsetDivider(start = 16.dp, end = 0.dp, color = colors.divider)
        }
    }
}

/** 无匹配应用时的提示。 */
@Composable
private fun NoMatchingApps(colors: PageColors) {
    // Shown in place of the rows when the filtered list is empty.
    CouiText("没有匹配的应用", Modifier.padding(20.dp), TextRole.ItemSummary, colors.summary)
}

/** 创建字母索引条，并记下它的 View。 */
private fun newLetterStrip(context: Context, letters: List<String>, stripView: MutableState<View?>): View {
    // Creates the index strip's View, sets its letters and a 12 dp size converted to pixels, and
    // records the View in stripView for later use before returning it.
    val view = IdxBar.newPageStrip(context)
    IdxBar.initPageStrip(ArrayList(letters), Ui.dp(context, 12).toFloat())
    stripView.value = view
    return view
}

/** 应用排序：先按首字母分组（'#' 排最后），再按名称。 */
private val whitelistAppOrder: Comparator<AppEntry> =
    compareBy<AppEntry>({ letterRank(letterOf(it.label)) }, { it.label })

/** 取名称首字母（大写 A-Z），其余情况或出错时为 '#'。 */
private fun letterOf(label: String): String = runCatching {
    // PinUI.firstLetter gives the letter used for grouping. Only a single A–Z character after
    // uppercasing counts. Anything longer, any other character, or any exception gives "#".
    val first = PinUI.firstLetter(label).uppercase(Locale.ROOT)
    if (first.length == 1 && first[0] in 'A'..'Z') first else "#"
}.getOrDefault("#")

/** 字母分组序号：A-Z 为 0-25，'#' 为 26。 */
private fun letterRank(letter: String): Int {
    if (letter == "#") {
        // "#" ranks 26, after Z at 25, so apps without a Latin first letter sort last in
        // whitelistAppOrder.
        return 26
    }
    // Ranks by distance from 'A', clamped to 0..25, so an unexpected single character still gets a
    // valid rank. Example: "C" → 2.
    return (letter[0] - 'A').coerceIn(0, 25)
}

// A per-app switch shows as on when the list is the empty "all apps" list or names the package
// explicitly. The "__none__" marker gives false here.
private fun enabled(allowMap: SnapshotStateMap<String, List<String>>, key: String, pkg: String): Boolean {
    val list = allowMap[key] ?: emptyList()
    if (list.isEmpty()) {
        return true
    }
    if (list.size == 1 && list[0] == "__none__") {
        return false
    }
    // Any other list is an explicit allow-list. Example: ["a","b"] with pkg "c" → false; with "a"
    // → true.
    return pkg in list
}

/** 整体开关是否打开：仅当列表恰为 __none__ 时为关。 */
private fun overallOn(allowMap: SnapshotStateMap<String, List<String>>, key: String): Boolean {
    val list = allowMap[key] ?: emptyList()
    // Only the exact one-element marker list is off. Example: [] → on; ["a"] → on; ["__none__"] →
    // off.
    return list.size != 1 || list[0] != "__none__"
}

/** 整体开关显示文案：全部应用 / 全部关闭 / 已选 N 个应用。 */
private fun overallText(allowMap: SnapshotStateMap<String, List<String>>, key: String): String {
    val list = allowMap[key] ?: emptyList()
    // The three cases match enabled(). The count in the last case is the raw list size, as in
    // countText.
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
    // Applies the same value to the app in each list in turn, so each list is saved separately and
    // the map updates once per list.
    for (group in groups) {
        toggle(allowMap, group.key as String, pkg, on)
    }
}

/** 整体开关开/关：落盘并立刻更新状态。 */
private fun switchAll(allowMap: SnapshotStateMap<String, List<String>>, key: String, on: Boolean) {
    val value: List<String> = if (on) emptyList() else listOf("__none__")
    // Saved first, then the map is updated, so the UI never shows a value that was not written.
    Cfg.saveList(key, value)
    allowMap[key] = value
}

/** 单个应用开/关：在已选集合里增/删该包名，落盘并立刻更新状态。 */
private fun toggle(allowMap: SnapshotStateMap<String, List<String>>, key: String, pkg: String, on: Boolean, all: List<String> = emptyList()) {
    // The "__none__" marker is stripped first, so turning one app on after everything was switched
    // off gives [pkg], not ["__none__", pkg]. An empty result is turned back into the marker:
    // switching off the last listed app must not leave an empty list, which counts as all apps.
    val current = allowMap[key] ?: emptyList()
    // Switching one app off while the list is empty ("all apps") keeps every other app on.
    val cleaned = (if (current.isEmpty() && !on) all else current).filterNot { it == "__none__" }
    // Switching an app on while the list is empty keeps it empty, since all apps are already on.
    // Examples: ["a"] on "b" → ["a","b"]; [] off "b" with all = [a,b,c] → ["a","c"]; ["b"] off "b"
    // → ["__none__"]; ["__none__"] on "b" → ["b"]. distinct() keeps a package from being listed
    // twice.
    val updated =
        if (on) (if (current.isEmpty()) current else (cleaned + pkg).distinct())
        else cleaned.filterNot { it == pkg }.ifEmpty { listOf("__none__") }
    // Written to Cfg before the map, as in switchAll.
    Cfg.saveList(key, updated)
    allowMap[key] = updated
}

/** 选项行：inline 时显示分段选择，否则点击后弹出选择对话框。 */
@Composable
private fun ChoiceRow(spec: RowSpec) {
    val colors = rememberPageColors()
    // A row without a ChoiceSpec draws nothing.
    val choice = spec.choice ?: return
    // Reading both counters here also subscribes to them. A dual-mode toggle, or a bubble gesture
    // change made by another row, rebuilds current from choice.current().
    var current by remember(choice, revBubGestures.intValue, dualModeRev.value) { mutableStateOf(choice.current()) }
    if (choice.inline) {
        // A stored code that matches no option gives -1, and the control then highlights the first
        // segment.
        val selected = choice.codes.indexOf(current)
        CouiSegmentedRow(
            spec.title,
            spec.summary,
            choice.labels,
            if (selected < 0) 0 else selected,
        ) { index ->
            val code = choice.codes[index]
            // The shown value changes before the write and is not checked against what was stored.
            current = code
            choice.write(code)
        }
        return
    }
    // Dialog visibility is kept across recompositions. The dialog is always composed and gets the
    // flag as its first argument.
    var showDialog by remember { mutableStateOf(false) }
    val summary = spec.summary?.takeUnless { it.isBlank() }
    SettingsItem(
        summary = summary?.let { text -> @Composable { ExpandableSummary(text, colors.summary) } },
        onClick = { showDialog = true },
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CouiText(spec.title, Modifier.weight(1f), TextRole.ItemTitle, colors.title)
            Spacer(Modifier.width(8.dp))
            // Shows choice.display(current), so an unknown code still gets the label picked by
            // that label function's fallback.
            ValueWithPopup(choice.display(current), colors.accent)
        }
    }
    // Each option's disabledHint comes straight from the spec. Picking any option writes it and
    // closes the dialog.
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

/**
 * 开关行：读写 key（keyB 一并写入），写入成功后才改显示；打开一项时主开关若还关着，一并打开。
 * NAV_SWITCH 行点击进入 page，开关在右侧；给了 switchValue/onSwitch 时由它们读写。
 */
@Composable
private fun SwitchRow(row: RowSpec, masterKey: String?, masterOn: Boolean, onMasterChange: (Boolean) -> Unit) {
    val key = row.key
    val cap = remember(key) { Caps.capOf(key) }
    // No cap means supported; otherwise only an explicit true from Caps.supported counts.
    val supported = remember(key, cap) { cap == null || Caps.supported(cap) == true }
    // Read again when the key changes or revBubGestures is bumped. The double-tap row relies on
    // this when saveBubSwipeMode clears its key. A null key shows off.
    var checked by remember(key, revBubGestures.intValue) { mutableStateOf(key != null && Cfg.getInt(key, row.initial) == 1) }
    // Goes through saveToggle and applies its effects only once the write is confirmed: the
    // displayed state, keyB with the same value, the row's onToggle, and switching on the master
    // when a row is turned on while the master is off. Example: page 1 master off, turning dual
    // mode on → both keys saved and the master shows on.
    val write: (Boolean) -> Unit = { on ->
        if (key != null) saveToggle(key, on) { saved ->
            if (saved) {
                checked = on
                row.keyB?.let { Cfg.save(it, on) }
                row.onToggle?.invoke(on)
                if (on && masterKey != null && !masterOn) {
                    Cfg.save(masterKey, true)
                    onMasterChange(true)
                }
            }
        }
    }
    if (row.type == RowKind.NAV_SWITCH) {
        // A NAV_SWITCH row uses switchValue/onSwitch when given; on page 12 these run over all
        // three app lists. Otherwise it reads the key and writes through the same write lambda as
        // a plain switch.
        CustomSwitchRow(row, row.switchValue ?: { key != null && Cfg.getInt(key, row.initial) == 1 }, row.onSwitch ?: write)
    } else {
        // Passes the ambient composer with changed 0, so GatedSwitchRow compares every argument
        // itself.
        GatedSwitchRow(row.title, row.summary, checked, supported, write, currentComposer, 0)
    }
}

/** 滑块行：值存 key（缺省 defaultValue），拖动时交给 onValue；有 maxKey 时拖到最右记为 maxLabel，只写 maxKey。 */
@Composable
private fun SliderRow(row: RowSpec) {
    val colors = rememberPageColors()
    // A slider without a key draws nothing.
    val key = row.key ?: return
    val maxKey = row.maxKey
    var value by remember(key) {
        // With maxKey set to true, the slider starts at max. Otherwise the stored number is
        // clamped. Example for the bubble stay time (1..16): persist true → 16; stored 20 → 16;
        // stored 0 → 1.
        mutableIntStateOf(if (maxKey != null && Cfg.getBoolRaw(maxKey, false)) row.max
            else Cfg.getNumber(key, row.defaultValue).coerceIn(row.min, row.max))
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CouiText(row.title, Modifier.weight(1f), TextRole.ItemTitle, colors.title)
            // The maxLabel text replaces the number whenever a maxKey exists and the value sits at
            // max, whichever way it got there.
            val shown = if (maxKey != null && value == row.max) row.maxLabel else null
            CouiText(shown ?: "$value${row.unit}", style = TextRole.ItemValue, color = colors.accent)
        }
        row.summary?.takeUnless { it.isBlank() }?.let { ExpandableSummary(it, colors.summary) }
        // Passes max − min − 1 as the step count, which puts one stop on each integer. Example:
        // 1..15 → 13 steps between the ends, 15 stops in all.
        CouiSlider(value.toFloat(), row.min.toFloat()..row.max.toFloat(), row.max - row.min - 1,
            { v -> value = v.roundToInt(); row.onValue?.invoke(value) },
            {
                // On release, maxKey records whether the value is at max. The number is saved only
                // below max, so the last real value survives. Example: drag to 16 → persist true
                // and the old seconds value is kept; drag to 8 → persist false and 8 is saved.
                if (maxKey != null) Cfg.save(maxKey, value >= row.max)
                if (maxKey == null || value < row.max) saveSlider(key, value)
            }, currentComposer, 0)
    }
}

/** 自定义开关行：状态由 read 读取，回到前台时重新读取。 */
@Composable
private fun CustomSwitchRow(spec: RowSpec, read: () -> Boolean, write: (Boolean) -> Unit) {
    val colors = rememberPageColors()
    val dark = LocalDarkMode.current
        ?: ((LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
    val lifecycleOwner = LocalLifecycleOwner.current
    // Bumped on each resume and after each toggle. It is the only thing that makes read() run
    // again, because read() pulls from Cfg, not from Compose state.
    var refreshTick by remember { mutableIntStateOf(0) }
    DisposableEffect(lifecycleOwner) {
        // Catches changes made while the app was in the background, such as another page turning
        // off all app lists.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refreshTick++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed on dispose and registered again when the lifecycle owner
        // changes, so it never outlives this row.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Recomputed only when refreshTick changes. Other recompositions keep the last value read.
    val checked = remember(refreshTick) { read() }
    val summary = spec.summary?.takeUnless { it.isBlank() }
    // Tapping the row navigates through openTarget, while the switch alone writes. The two are
    // separate gestures.
    SettingsItem(
        summary = summary?.let { text -> @Composable { ExpandableSummary(text, colors.summary) } },
        trailing = {
            CouiSwitch(
                checked = checked,
                onCheckedChange = { on ->
                    write(on)
                    refreshTick++
                },
                darkTheme = dark,
                colors = CouiSwitchDefaults.colors(Color(couiColorScheme().accent.toULong()), dark),
            )
        },
        onClick = { openTarget(spec) },
    ) {
        CouiText(spec.title, Modifier, TextRole.ItemTitle, colors.title)
    }
}

/**
 * Card with a drawn preview of the fan menu. Once per entry into composition it copies the fan
 * settings from Cfg into the FanPrev singleton. The fan sliders' onValue callbacks change FanPrev
 * while dragging, and the Canvas reads it when drawing.
 */
internal fun FanPreviewCard(composer: Composer, changed: Int) {
    val impl = composer as Composer
    impl.startRestartGroup(-942970942)
    // With no parameters, any nonzero changed, such as the force bit set on a restart, runs the
    // body; 0 lets it skip.
    if (impl.shouldExecute(changed != 0, changed and 1)) {
        val accent = rememberPageColors(impl, 0).accent.value.toLong()
        // The loader is remembered once. Its block has no captured arguments, so it never needs
        // rebuilding.
        var launchBlock: Any? = impl.rememberedValue()
        if (launchBlock == Composer.Empty) {
            // Each field is read from Cfg in turn. An exception stops the copy at that field, so
            // fields already copied keep their new values.
            val loadPreview: suspend CoroutineScope.() -> Unit = {
                try {
                    val prev = FanPrev.INSTANCE
                    prev.range = Cfg.flyRange()
                    prev.icon = Cfg.iconSize()
                    prev.scale = Cfg.flyScale()
                    prev.gapIn = Cfg.flyGapInPct()
                    prev.gapOut = Cfg.flyGapOutPct()
                    prev.angle = Cfg.flyAngleDeg()
                    prev.dir = Cfg.flyDirDeg()
                } catch (e: Throwable) {
                    // A failed config read leaves the preview with its current values
                }
            }
            launchBlock = loadPreview
            impl.updateRememberedValue(launchBlock)
        }
        // Keyed on Unit, so the load runs once each time the card enters composition, not on
        // recomposition.
        impl.callComposable { LaunchedEffect(Unit, launchBlock as suspend CoroutineScope.() -> Unit) }
        CouiCard(
            null, null, null,
            composableLambda(
                key = 1353104562, tracked = true,
                block = { scope: ColumnScope, inner: Composer, innerChanged: Int -> fanPreviewCardLambda1(accent, scope as ColumnScope, inner as Composer, innerChanged as Int) },
                composer = impl,
            ).composableAs(),
            impl, 3072, 7,
        )
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        // The restart runs the card again with the force bit added to the original changed.
        scope.updateScope { inner, force -> fanPreviewCardLambda2(changed, inner as Composer, force as Int) }
    }
}

private fun fanPreviewCardLambda1(
    accent: Long,
    scope: ColumnScope,
    composer: Composer,
    changed: Int,
): Unit {
    // Bits 0x11 cover the force bit and the "unchanged" bit of the ColumnScope slot; 16 alone
    // means skip.
    val run = (changed and 0x11) != 16
    val impl = composer as Composer
    if (impl.shouldExecute(run, changed and 1)) {
        // A full-width 170 dp canvas; fanPreviewCardLambda100 fits the fan to its shorter side.
        val modifier = Modifier.fillMaxWidth(1.0f).height(170.0f.dp)
        val accentChanged = impl.changed(accent)
        var onDraw = impl.rememberedValue()
        // The draw lambda is rebuilt only when the accent changes. FanPrev values are read at draw
        // time, not captured.
        if (accentChanged || onDraw == Composer.Empty) {
            onDraw = { drawScope: DrawScope -> fanPreviewCardLambda100(accent, drawScope as DrawScope) }
            impl.updateRememberedValue(onDraw)
        }
        composer.callComposable { Canvas(modifier, onDraw as DrawScope.() -> Unit) }
    } else {
        impl.skipToGroupEnd()
    }
}

/**
 * Draws the fan preview, pinned to the bottom-right corner. It shows the trigger area as a quarter
 * disc, three ring arcs with icon dots, and a centre dot. Example, 2 px per dp on a 1000 × 340
 * canvas: inset 20, base radius 0.6 × 340 = 204 at scale 100; gaps of 24% give inner 155 and outer
 * 253; angle 74 with dir 0 gives start 8°.
 */
private fun fanPreviewCardLambda100(
    accent: Long,
    draw: DrawScope,
): Unit {
    // Size keeps width in the high 32 bits and height in the low 32 bits, each as raw float bits.
    val width = java.lang.Float.intBitsToFloat((draw.size.packedValue shr 32).toInt())
    val height = java.lang.Float.intBitsToFloat((draw.size.packedValue and 0xffffffffL).toInt())
    val inset = with(draw) { 10.0f.dp.toPx() }
    // The fan is anchored at the bottom-right corner of the canvas
    val centerX = width - inset
    val centerY = height - inset
    val maxRadius = Math.min(width, height) * 0.6f
    val prev = FanPrev.INSTANCE
    val baseRadius = prev.scale / 100.0f * maxRadius
    val innerRadius = (1.0f - prev.gapIn / 100.0f) * baseRadius
    val outerRadius = (prev.gapOut / 100.0f + 1.0f) * baseRadius
    val sweep = prev.angle.toFloat()
    // The sweep is centred on 45° and shifted by dir. Adding 180° in drawArc and subtracting in
    // Pos both aim it up and to the left from the corner. Example: sweep 74, dir 2 → start 10°.
    val startAngle = 45.0f - sweep / 2.0f + prev.dir
    val scaledSize = prev.scale / 100.0f * 176.0f
    // The range is scaled to the fan by comparing it with 176 scaled by the same percentage.
    // max(1, …) guards against division by zero. Example: range 40, scale 100, base 204 → 40 / 176
    // × 204 ≈ 46.4.
    val rangeRadius = prev.range / Math.max(1.0f, scaledSize) * baseRadius
    val rangeColor = Color(accent.toULong()).copy(alpha = 0.1f)
    // Offsets and sizes are packed as x in the high 32 bits and y in the low 32 bits
    val rangeLeft = java.lang.Float.floatToRawIntBits(centerX - rangeRadius).toLong()
    val rangeTopLeft = (java.lang.Float.floatToRawIntBits(centerY - rangeRadius).toLong() and 0xffffffffL) or (rangeLeft shl 32)
    val rangeDiameter = rangeRadius * 2.0f
    val rangeWidth = java.lang.Float.floatToRawIntBits(rangeDiameter).toLong()
    // A filled pie from 180° through 90° is the quarter from the left edge to the top: the part of
    // the trigger circle inside the screen corner. It is drawn at 10% accent alpha.
    draw.drawArc(
        rangeColor,
        180.0f,
        90.0f,
        true,
        Offset(rangeTopLeft),
        Size((java.lang.Float.floatToRawIntBits(rangeDiameter).toLong() and 0xffffffffL) or (rangeWidth shl 32)),
    )
    // Outer ring first, then the base ring, then the inner ring. Alphas of 0.55, 1.0 and 0.7 make
    // the base ring the strongest, and Cfg.fanRingCap decides how many icons each ring gets.
    fanPreviewCardLambda100Ring(draw, accent, startAngle, sweep, centerX, centerY, baseRadius, outerRadius, Cfg.fanRingCap(2, prev.angle), 0.55f)
    fanPreviewCardLambda100Ring(draw, accent, startAngle, sweep, centerX, centerY, baseRadius, baseRadius, Cfg.fanRingCap(0, prev.angle), 1.0f)
    fanPreviewCardLambda100Ring(draw, accent, startAngle, sweep, centerX, centerY, baseRadius, innerRadius, Cfg.fanRingCap(1, prev.angle), 0.7f)
    // A 3.5 dp dot marks the fan centre, drawn last so it lies over everything else.
    val dotRadius = with(draw) { 3.5f.dp.toPx() }
    val centerXBits = java.lang.Float.floatToRawIntBits(centerX).toLong()
    draw.drawCircle(Color(accent.toULong()), dotRadius, Offset((java.lang.Float.floatToRawIntBits(centerY).toLong() and 0xffffffffL) or (centerXBits shl 32)))
}

private fun fanPreviewCardLambda100Pos(centerX: Float, centerY: Float, radius: Float, angle: Float): Long {
    // Returns a packed offset, with x in the high bits and y in the low bits. Both axes are
    // subtracted, so angles open up and to the left. Example: 0° → (cx − r, cy); 90° → (cx, cy −
    // r).
    val radians = Math.toRadians(angle.toDouble())
    val cos = Math.cos(radians)
    val distance = radius.toDouble()
    val y = centerY - (Math.sin(radians) * distance).toFloat()
    val x = java.lang.Float.floatToRawIntBits(centerX - (cos * distance).toFloat()).toLong()
    return (java.lang.Float.floatToRawIntBits(y).toLong() and 0xffffffffL) or (x shl 32)
}

private fun fanPreviewCardLambda100Ring(
    draw: DrawScope,
    accent: Long,
    startAngle: Float,
    sweep: Float,
    centerX: Float,
    centerY: Float,
    baseRadius: Float,
    radius: Float,
    count: Int,
    alpha: Float,
) {
    // A ring of 1 px or less draws nothing, neither arc nor icons. Example: inner gap 100% gives
    // radius 0.
    if (!(radius <= 1.0f)) {
        // Arc and icon alphas are scaled by the ring's alpha factor, so weaker rings stay fainter
        // throughout.
        val arcColor = Color(accent.toULong()).copy(alpha = 0.14f * alpha)
        val topLeft =
            (java.lang.Float.floatToRawIntBits(centerX - radius).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(centerY - radius).toLong() and 0xffffffffL)
        val diameter = radius * 2.0f
        val diameterBits = java.lang.Float.floatToRawIntBits(diameter).toLong()
        draw.drawArc(
            arcColor,
            startAngle + 180.0f,
            sweep,
            false,
            Offset(topLeft),
            Size((java.lang.Float.floatToRawIntBits(diameter).toLong() and 0xffffffffL) or (diameterBits shl 32)),
            style = Stroke(with(draw) { 1.0f.dp.toPx() }),
        )
        val unit = with(draw) { 10.0f.dp.toPx() }
        // Icons shrink towards the inner rings
        val iconRadius = (radius / baseRadius * 0.28f + 0.72f) * (FanPrev.INSTANCE.icon / 100.0f * unit)
        for (index in 0 until count) {
            val position = fanPreviewCardLambda100Pos(
                centerX,
                centerY,
                radius,
                (if (count <= 1) sweep / 2.0f else index * sweep / (count - 1)) + startAngle,
            )
            // A faint fill, then a stronger 1 dp outline of the same radius, for each icon
            // position.
            draw.drawCircle(
                Color(accent.toULong()).copy(alpha = 0.16f * alpha),
                iconRadius,
                Offset(position),
            )
            draw.drawCircle(
                Color(accent.toULong()).copy(alpha = 0.38f * alpha),
                iconRadius,
                Offset(position),
                style = Stroke(with(draw) { 1.0f.dp.toPx() }),
            )
        }
    }
}

private fun fanPreviewCardLambda2(
    changed: Int,
    composer: Composer,
    force: Int,
): Unit {
    // Restart entry: runs the card again with the force bit set.
    FanPreviewCard(composer, updateChangedFlags(changed or 1))
}

/**
 * Switch row that refuses changes when its capability is unsupported. The whole row is toggleable
 * and routes taps through gatedSwitchRowLambda10. The trailing switch is disabled and shows off,
 * and the summary is replaced by the no-support message.
 */
private fun GatedSwitchRow(
    title: String,
    summary: String?,
    checked: Boolean,
    supported: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    composer: Composer,
    changed: Int,
) {
    var dirty = changed
    val impl = composer as Composer
    impl.startRestartGroup(-1384036813)
    if ((changed and 6) == 0) {
        // Five argument slots: title, summary, checked, supported and onCheckedChange in bits 1–3,
        // 4–6, 7–9, 10–12 and 13–15.
        dirty = (if (impl.changed(title)) 4 else 2) or changed
    }
    var shownSummary = summary
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.changed(summary)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.changed(checked)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (impl.changed(supported)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (impl.changedInstance(onCheckedChange)) 16384 else 8192)
    }
    // 0x2493 covers the force bit and the five "unchanged" bits. 9362 = 2 + 16 + 128 + 1024 + 8192
    // means every argument is the same and nothing forced, so the body is skipped.
    if (impl.shouldExecute((dirty and 0x2493) != 9362, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        val forcedDark = impl.consume(LocalDarkMode) as Boolean?
        val dark: Boolean
        if (forcedDark == null) {
            impl.startReplaceGroup(-1039446357)
            // 0x30 masks the night bits of uiMode and 32 is the night-yes value. This check runs
            // only when LocalDarkMode yields null.
            dark = ((impl.consume(LocalConfiguration) as Configuration).uiMode and 0x30) == 32
            impl.endReplaceGroup()
        } else {
            // An empty group with its own key keeps the slot structure of the override branch
            // apart from the configuration branch.
            dark = forcedDark.also { impl.startReplaceGroup(-1039447287); impl.endReplaceGroup() }
        }
        // One interaction source is shared by the row's toggleable and the switch, so press
        // interactions on the row reach the switch.
        var interaction = impl.rememberedValue()
        val empty = Composer.Empty
        if (interaction == empty) {
            interaction = MutableInteractionSource()
            impl.updateRememberedValue(interaction)
        }
        val interactionSource = interaction as MutableInteractionSource
        // The row's toggle state shows off for an unsupported capability, whatever is stored.
        val toggled = checked && supported
        val role = Role.Switch
        // The toggle lambda is rebuilt only when the onCheckedChange slot or the supported slot
        // shows a change.
        val callbackChanged = (if ((dirty and 0xe000) == 16384) 1 else 0) or (if ((dirty and 0x1c00) == 2048) 1 else 0)
        var onToggle = impl.rememberedValue()
        if (callbackChanged != 0 || onToggle == empty) {
            onToggle = { value: Boolean -> gatedSwitchRowLambda10(supported, onCheckedChange, value as Boolean) }
            impl.updateRememberedValue(onToggle)
        }
        // Indication is null and the role is Switch, so the row has switch semantics for
        // accessibility. Taps flip the value from toggled.
        val modifier = Modifier.toggleable(toggled, interactionSource, null, true, role, onToggle as (Boolean) -> Unit)
        // Unsupported rows always explain why they are disabled
        if (!supported) {
            shownSummary = CAP_NO_SUPPORT
        }
        var summaryContent: ComposableLambda? = null
        // A summary that is null or blank gets no summary slot at all.
        if (shownSummary == null || shownSummary.isBlank()) {
            shownSummary = null
        }
        if (shownSummary == null) {
            impl.startReplaceGroup(-153965569)
            impl.endReplaceGroup()
        } else {
            impl.startReplaceGroup(-153965568)
            val summaryText: String = shownSummary
            summaryContent = composableLambda(
                key = 93582731, tracked = true,
                block = { inner: Composer, innerChanged: Int -> gatedSwitchRowLambda30(summaryText, colors, inner as Composer, innerChanged as Int) },
                composer = impl,
            )
            impl.endReplaceGroup()
        }
        // The toggleable modifier covers the whole SettingsItem, so a tap anywhere on the row
        // toggles it.
        impl.callComposable { SettingsItem(
            modifier, summary = summaryContent as (@Composable () -> Unit)?,
            trailing = composableLambda(
                key = 1887962583, tracked = true,
                block = { inner: Composer, innerChanged: Int ->
                    gatedSwitchRowLambda4(checked, supported, onCheckedChange, dark, interactionSource, inner as Composer, innerChanged as Int)
                },
                composer = impl,
            ) as @Composable () -> Unit,
            title = composableLambda(
                key = -1319204964, tracked = true,
                block = { inner: Composer, innerChanged: Int -> gatedSwitchRowLambda5(title, colors, inner as Composer, innerChanged as Int) },
                composer = impl,
            ) as @Composable () -> Unit,
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { inner, force ->
            gatedSwitchRowLambda6(title, summary, checked, supported, onCheckedChange, changed, inner as Composer, force as Int)
        }
    }
}

private fun gatedSwitchRowLambda10(
    supported: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    value: Boolean,
): Unit {
    // Unsupported rows never call onCheckedChange. They only show the no-support message.
    if (supported) {
        onCheckedChange.invoke(value)
    } else {
        toast(CAP_NO_SUPPORT)
    }
}

private fun gatedSwitchRowLambda30(
    summary: String,
    colors: PageColors,
    composer: Composer,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as Composer
    if (impl.shouldExecute(run, changed and 1)) {
        // Draws the summary text in the page's summary colour; the text is already the no-support
        // message when the row is unsupported.
        ExpandableSummary_3IgeMak(summary, colors.summary.value.toLong(), null, composer, 0, 4)
    } else {
        impl.skipToGroupEnd()
    }
}

private fun gatedSwitchRowLambda4(
    checked: Boolean,
    supported: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    dark: Boolean,
    interactionSource: MutableInteractionSource,
    composer: Composer,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as Composer
    if (impl.shouldExecute(run, changed and 1)) {
        val shownChecked = checked && supported
        // A null callback and supported = false as the enabled flag make the switch itself inert
        // for unsupported rows. Row taps still reach gatedSwitchRowLambda10.
        val callback = if (supported) onCheckedChange else null
        composer.callComposable { CouiSwitch(Modifier, shownChecked, null, dark, CouiSwitchDefaults.colors(Color(couiColorScheme().accent.toULong()), dark), supported, interactionSource, callback) }
    } else {
        impl.skipToGroupEnd()
    }
}

private fun gatedSwitchRowLambda5(
    title: String,
    colors: PageColors,
    composer: Composer,
    changed: Int,
): Unit {
    val run = (changed and 3) != 2
    val impl = composer as Composer
    if (impl.shouldExecute(run, changed and 1)) {
        val color = colors.title.value.toLong()
        // Title in the page's title colour, drawn the same way as the other row titles in this
        // file.
        CouiText_V3uKlHc(title, null, TextRole.ItemTitle, color, null, 0, 0, composer, 384, 114)
    } else {
        impl.skipToGroupEnd()
    }
}

private fun gatedSwitchRowLambda6(
    title: String,
    summary: String?,
    checked: Boolean,
    supported: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    changed: Int,
    composer: Composer,
    force: Int,
): Unit {
    // Restart entry: same arguments, force bit added.
    GatedSwitchRow(title, summary, checked, supported, onCheckedChange, composer, updateChangedFlags(changed or 1))
}

/** 当前侧边浮钮模式：独立两侧=X，左开+右开=两侧，只开左=左侧，只开右=右侧，都关=关闭 */
private fun flySideMode(): String {
    // The split flag wins over the two side flags, so "X" is reported whatever left and right
    // hold.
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
    // "X" turns both sides and split on. Any other code turns split off, with left = mode != "R"
    // and right = mode != "L". Examples: "B" → both; "L" → left only; "R" → right only.
    if (mode == "X") {
        Cfg.save("calrira_fly_left", true)
        Cfg.save("calrira_fly_right", true)
        Cfg.setFlySideSplit(true)
    } else {
        Cfg.setFlySideSplit(false)
        Cfg.save("calrira_fly_left", mode != "R")
        Cfg.save("calrira_fly_right", mode != "L")
    }
    return Unit
}

/**
 * Any unknown code gets the right-side label.
 */
private fun flySideModeLabel(mode: String) = when (mode) { "X" -> "独立两侧"; "B" -> "两侧"; "L" -> "左侧"; "N" -> "关闭"; else -> "右侧" }

/**
 * Labels for the letter-index side codes; anything but "L" or "B" reads as right.
 */
private fun sideLabel(side: String) = when (side) { "L" -> "左侧"; "B" -> "两侧"; else -> "右侧" }

/**
 * These setters change only the FanPrev preview during a drag; the stored value comes from
 * saveSlider on release.
 */
private fun setFanRange(value: Int): Unit { FanPrev.INSTANCE.setRange(value); return Unit }

private fun setFanIcon(value: Int): Unit { FanPrev.INSTANCE.setIcon(value); return Unit }

private fun setFanScale(value: Int): Unit { FanPrev.INSTANCE.setScale(value); return Unit }

private fun ringContentOut() = Cfg.flyRingContentOut()

/**
 * Saved as a string and pushed at once; no read-back, unlike boolean switches.
 */
private fun saveRingContentOut(content: String): Unit { Cfg.saveStr("calrira_fly_ring_content_out", content); Cfg.push(); return Unit }

/**
 * Anything but "recent" reads as panel data, the same rule as the inner ring's label.
 */
private fun ringContentOutLabel(content: String) = if (content == "recent") "最近应用" else "面板数据"

private fun setFanGapOut(value: Int): Unit { FanPrev.INSTANCE.setGapOut(value); return Unit }

private fun ringContentIn() = Cfg.flyRingContentIn()

private fun saveRingContentIn(content: String): Unit { Cfg.saveStr("calrira_fly_ring_content_in", content); Cfg.push(); return Unit }

private fun ringContentInLabel(content: String) = if (content == "recent") "最近应用" else "面板数据"

/**
 * The page-12 switch shows on unless all three lists are exactly ["__none__"]. Example: one list
 * [] and two ["__none__"] → on.
 */
private fun appListsEnabled() = !appListsAllOff()

/** 三个按应用名单都恰为 __none__ 时算全关。 */
private fun appListsAllOff() = APP_LIST_KEYS.all { Cfg.pkgList(it) == listOf("__none__") }

private fun setFanGapIn(value: Int): Unit { FanPrev.INSTANCE.setGapIn(value); return Unit }

private fun setFanAngle(value: Int): Unit { FanPrev.INSTANCE.setAngle(value); return Unit }

private fun setFanDir(value: Int): Unit { FanPrev.INSTANCE.setDir(value); return Unit }

/** 保留模式：0=关闭，1=退出应用恢复，2=息屏后恢复 */
private fun keepMode(): String {
    // The second flag counts only while the first is on, the same shape as flyMiniValue.
    val appKeep = Cfg.getInt("calrira_app_keep", 0) == 1
    val sugKeep = Cfg.getInt("calrira_sug_keep", 0) == 1
    return when {
        !appKeep -> "0"
        sugKeep -> "2"
        else -> "1"
    }
}

private fun saveKeepMode(mode: String): Unit {
    // "1" → app keep on, sug keep off; "2" → both on; "0" → both off.
    Cfg.save("calrira_app_keep", mode != "0")
    Cfg.save("calrira_sug_keep", mode == "2")
    return Unit
}

private fun keepModeLabel(mode: String) = when (mode) { "0" -> "关闭"; "2" -> "息屏后恢复"; else -> "退出应用恢复" }

private fun openPosEditor(): Unit {
    // onAction of the bubble position row on the suggestion page.
    MainActivity.openPosEditor()
    return Unit
}

private fun saveAppLists(enabled: Boolean): Unit {
    // Tapping the switch on sets every list to all apps and off sets every list to none. Either
    // way it drops per-app choices.
    setAppLists(enabled)
    return Unit
}

/** 打开双击关闭时关掉滑动关闭 */
private fun onBubDblCloseToggled(enabled: Boolean): Unit {
    // Only turning double-tap on has an effect. If a swipe mode is set, it is reset to "0" and
    // pushed, and the counter is bumped so the swipe choice row shows "0".
    if (enabled && Cfg.bubSwipeMode() != 0) {
        Cfg.saveStr("calrira_bub_swipe_close", "0"); Cfg.push()
        val counter = revBubGestures
        counter.intValue++
    }
    return Unit
}

private fun bubSwipeModeValue(): String {
    // 读取计数，让联动改动后重新取值
    revBubGestures.intValue
    // The stored mode as a string: "1" down, "2" up, "3" both, "0" off.
    return Cfg.bubSwipeMode().toString()
}

/** 打开滑动关闭时关掉双击关闭 */
private fun saveBubSwipeMode(mode: String): Unit {
    // The mode is written first. Then a non-zero mode clears double-tap close and bumps the
    // counter, so that row's SwitchRow state is read again.
    Cfg.saveStr("calrira_bub_swipe_close", mode); Cfg.push()
    if (mode != "0" && Cfg.bubDblClose()) {
        Cfg.save("calrira_bub_dbl_close", false)
        val counter = revBubGestures
        counter.intValue++
    }
    return Unit
}

/**
 * "0" and any unknown code get the off label.
 */
private fun bubSwipeModeLabel(mode: String) = when (mode) {
    "1" -> "下滑关闭"; "2" -> "上滑关闭"; "3" -> "上下滑都关闭"; else -> "关闭（切换消息）"
}

/** 音乐自定义应用：搜索启动器应用（名称/包名）→ 选一个交给 onPick。 */
private fun MusicAppPickerSheet(
    visible: MutableState<Any?>,
    onPick: (String) -> Unit,
    composer: Composer,
    changed: Int,
) {
    // Bottom sheet for adding a custom music app. It lists launcher apps filtered by a search
    // query, clears the query each time it opens, and calls onPick with the chosen package.
    // visible is a boolean state that the caller owns.
    val impl = composer as Composer
    impl.startRestartGroup(752661278)
    // Slot 1 holds the visible state object and slot 2 onPick; both use the same 4/2 and 32/16
    // marks as elsewhere.
    var dirty = if ((changed and 6) == 0) changed or (if (impl.changed(visible)) 4 else 2) else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (impl.changedInstance(onPick)) 32 else 16)
    if (impl.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
        val context = impl.consume(LocalContext) as Context
        val colors = rememberPageColors(impl, 0)
        var queryState = impl.rememberedValue()
        val empty: Any = Composer.Empty
        if (queryState === empty) {
            queryState = mutableStateOf("")
            impl.updateRememberedValue(queryState)
        }
        val query = queryState as MutableState<Any?>
        val visibleValue = visible.value
        val visibleFlags = dirty and 0xe
        // True only when the state object itself is new, not when its value flips; the value
        // change is handled by LaunchedEffect's key below.
        val visibleChanged = visibleFlags == 4
        var clearQuery = impl.rememberedValue()
        // The clear block is kept until the visible state object changes. LaunchedEffect runs it
        // again on every open or close, and it clears only when the sheet is visible.
        if (visibleChanged || clearQuery === empty) {
            // 每次打开时清空搜索词
            val block: suspend (CoroutineScope) -> kotlin.Unit = {
                if (visible.value as Boolean) setMusicQuery(query, "")
            }
            clearQuery = block
            impl.updateRememberedValue(clearQuery)
        }
        @Suppress("UNCHECKED_CAST")
        impl.callComposable { LaunchedEffect(visibleValue, clearQuery as suspend (CoroutineScope) -> kotlin.Unit) }
        var appsState = impl.rememberedValue()
        if (appsState === empty) {
            // Launcher apps are loaded once per composition of the sheet, like AppWhitelistPage.
            appsState = loadLauncherApps(context)
            impl.updateRememberedValue(appsState)
        }
        var iterable: Iterable<*> = appsState as List<*>
        val text = musicQuery(query)
        val appsChanged = impl.changed(iterable)
        val inputsChanged = impl.changed(text) or appsChanged
        var filteredState = impl.rememberedValue()
        // Filtered again only when the query text or the app list changes. A blank or
        // whitespace-only query keeps the full list. Example: "mus" keeps apps whose label or
        // package contains it, ignoring case.
        if (inputsChanged || filteredState === empty) {
            val trimmed = musicQuery(query).trim().toString()
            if (trimmed.length != 0) {
                val filtered = ArrayList<Any?>()
                for (item in iterable) {
                    val entry = item as AppEntry
                    if (!entry.label.contains(trimmed, true) && !entry.pkg.contains(trimmed, true)) {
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
            // Hide and dismiss both only set visible to false. Closing never calls onPick and
            // leaves the query to be cleared on the next open.
            hideState = { hideMusicPicker(visible) }
            impl.updateRememberedValue(hideState)
        }
        val hide = hideState as () -> Unit
        val behavior = SheetBehavior(hide)
        var dismissState = impl.rememberedValue()
        if (visibleChanged || dismissState === empty) {
            dismissState = { dismissMusicPicker(visible) }
            impl.updateRememberedValue(dismissState)
        }
        // The sheet's shown state is read from visible on every recomposition. The title and
        // content slots are keyed lambdas.
        impl.callComposable { CouiBottomSheet(
            visible.value as Boolean, dismissState as () -> Unit, behavior,
            composableLambda(impl, 230538026, true, { c: Composer, n: Int -> musicPickerTitle(colors, c, n) }) as @Composable () -> Unit,
            composableLambda(impl, 597941399, true, { s: ColumnScope, c: Composer, n: Int -> musicPickerContent(list, colors, onPick, query, s, c, n) }).composableAs(),
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope: ScopeUpdateScope? = impl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c: Composer, n: Int -> musicAppPickerSheetRestart(visible, onPick, changed, c, n) }
    }
}

private fun musicQuery(query: MutableState<Any?>) = query.value as String

/**
 * The restart runs the sheet again with the force bit set and ignores the defaults argument.
 */
private fun musicAppPickerSheetRestart(visible: MutableState<Any?>, onPick: (String) -> Unit, changed: Int, composer: Composer, defaults: Int): Unit {
    MusicAppPickerSheet(visible, onPick, composer, updateChangedFlags(changed or 1))
    return Unit
}

private fun setMusicQuery(query: MutableState<Any?>, text: String) { query.value = text }

private fun hideMusicPicker(visible: MutableState<Any?>): Unit { visible.value = false; return Unit }

private fun dismissMusicPicker(visible: MutableState<Any?>): Unit { visible.value = false; return Unit }

private fun musicPickerTitle(colors: PageColors, composer: Composer, changed: Int): Unit {
    val shouldRun = (changed and 3) != 2
    val impl = composer as Composer
    if (impl.shouldExecute(shouldRun, changed and 1)) {
        // Fixed sheet title in the page's title colour.
        CouiText_V3uKlHc("添加自定义应用", null, TextRole.SheetTitle, colors.title.value.toLong(), null, 0, 0, composer, 390, 114)
    } else {
        impl.skipToGroupEnd()
    }
    return Unit
}

/** 面板内容：上搜索框，下应用列表 */
private fun musicPickerContent(apps: List<*>, colors: PageColors, onPick: (String) -> Unit, query: MutableState<Any?>, scope: ColumnScope, composer: Composer, changed: Int): Unit {
    // The content of the sheet: a search field bound to the query state, an 8 dp gap, then a lazy
    // list of matching apps capped at 420 dp.
    val shouldRun = (changed and 0x11) != 16
    val impl = composer as Composer
    if (impl.shouldExecute(shouldRun, changed and 1)) {
        val text = musicQuery(query)
        var setter = impl.rememberedValue()
        val empty: Any = Composer.Empty
        if (setter === empty) {
            // The setter is remembered once, since the query state object never changes for this
            // sheet.
            setter = { text: String -> onMusicQueryChange(query, text) }
            impl.updateRememberedValue(setter)
        }
        val onQueryChange = setter as (String) -> Unit
        val modifier = Modifier
        // changed 3504 marks onQueryChange, placeholder and modifier as fixed and leaves query to
        // be compared, so the field recomposes only as the text changes.
        SearchField(text, onQueryChange, "搜索应用", modifier.fillMaxWidth(1.0f), composer, 3504, 0)
        composer.callComposable { Spacer(modifier.height(8.0f.dp)) }
        val listModifier: Modifier = modifier.fillMaxWidth(1.0f).heightIn(max = 420.0f.dp)
        // The item builder is rebuilt when the app list, colours or onPick change, so a new filter
        // result replaces the items.
        val argsChanged = impl.changedInstance(apps) or impl.changed(colors) or impl.changed(onPick)
        var items = impl.rememberedValue()
        if (argsChanged || items === empty) {
            items = { s: LazyListScope -> musicPickerItems(apps, onPick, colors, s) }
            impl.updateRememberedValue(items)
        }
        composer.callComposable { LazyColumn(listModifier, content = items as LazyListScope.() -> Unit) }
    } else {
        impl.skipToGroupEnd()
    }
    return Unit
}

private fun onMusicQueryChange(query: MutableState<Any?>, text: String): Unit {
    setMusicQuery(query, text)
    return Unit
}

private fun musicPickerItems(apps: List<*>, onPick: (String) -> Unit, colors: PageColors, scope: LazyListScope): Unit {
    // Items are created by index over the current list, with no keys, so rows are matched by
    // position.
    val size = apps.size
    val rowContent = { given0: Any?, given1: Any?, given2: Any?, given3: Any? ->
        musicPickerRow(apps, onPick, colors, given0 as LazyItemScope, given1 as Int, given2 as Composer, given3 as Int)
    }
    val row = composableLambdaInstance(-159826169, true, rowContent)
    val contentType: (Int) -> Any? = { null }
    scope.items(size, null, contentType, row.composableAs())
    // When the list is empty, one extra item shows the no-match text.
    if (apps.isEmpty()) {
        val emptyText = { s: LazyItemScope, c: Composer, n: Int -> musicPickerEmpty(colors, s, c, n) }
        scope.item(null, null, composableLambdaInstance(721486389, true, emptyText).composableAs())
    }
    return Unit
}

private fun musicPickerRow(apps: List<*>, onPick: (String) -> Unit, colors: PageColors, scope: LazyItemScope, index: Int, composer: Composer, changed: Int): Unit {
    val impl = composer as Composer
    var dirty = changed
    if ((dirty and 0x30) == 0) {
        // Only the index slot is compared. The row reads the entry from apps by index, so a
        // changed list at the same index also changes what is shown.
        dirty = dirty or (if (impl.changed(index)) 32 else 16)
    }
    val shouldRun = (dirty and 0x91) != 144
    if (impl.shouldExecute(shouldRun, dirty and 1)) {
        val entry = apps[index] as AppEntry
        val summary = composableLambda(composer, 1072594564, true, { c: Composer, n: Int -> musicPickerRowPkg(entry, colors, c, n) })
        val trailing = composableLambda(composer, -1883880477, true, { c: Composer, n: Int -> musicPickerRowAdd(colors, c, n) })
        val argsChanged = impl.changed(onPick) or impl.changed(entry)
        var onClick = impl.rememberedValue()
        if (argsChanged || onClick === Composer.Empty) {
            onClick = { musicPickerRowClick(onPick, entry) }
            impl.updateRememberedValue(onClick)
        }
        composer.callComposable { SettingsItem(
            summary = summary as @Composable () -> Unit, trailing = trailing as @Composable () -> Unit, onClick = onClick as () -> Unit,
            title = composableLambda(composer, 513613502, true, { c: Composer, n: Int -> musicPickerRowLabel(entry, colors, c, n) }) as @Composable () -> Unit,
        ) }
        // Dividers between rows only, with none after the last.
        if (index < apps.size - 1) {
            impl.startReplaceGroup(1737857742)
            composer.callComposable { InsetDivider(Modifier, 0.0f.dp, 0.0f.dp, colors.divider) }
            impl.endReplaceGroup()
        } else {
            impl.startReplaceGroup(1737962491)
            impl.endReplaceGroup()
        }
    } else {
        impl.skipToGroupEnd()
    }
    return Unit
}

private fun musicPickerRowPkg(entry: AppEntry, colors: PageColors, composer: Composer, changed: Int): Unit {
    val shouldRun = (changed and 3) != 2
    val impl = composer as Composer
    if (impl.shouldExecute(shouldRun, changed and 1)) {
        // Package name shown as the summary under the label.
        CouiText_V3uKlHc(entry.pkg, null, TextRole.ItemSummary, colors.summary.value.toLong(), null, 1, 0, composer, 196992, 82)
    } else {
        impl.skipToGroupEnd()
    }
    return Unit
}

private fun musicPickerRowAdd(colors: PageColors, composer: Composer, changed: Int): Unit {
    val shouldRun = (changed and 3) != 2
    val impl = composer as Composer
    if (impl.shouldExecute(shouldRun, changed and 1)) {
        // Fixed "add" text in the accent colour as the trailing slot; the row's onClick performs
        // the add.
        CouiText_V3uKlHc("添加", null, TextRole.ItemValue, colors.accent.value.toLong(), null, 0, 0, composer, 390, 114)
    } else {
        impl.skipToGroupEnd()
    }
    return Unit
}

private fun musicPickerRowClick(onPick: (String) -> Unit, entry: AppEntry): Unit {
    // Hands only the package name to onPick; the page's handler does all the storing.
    onPick.invoke(entry.pkg)
    return Unit
}

private fun musicPickerRowLabel(entry: AppEntry, colors: PageColors, composer: Composer, changed: Int): Unit {
    val shouldRun = (changed and 3) != 2
    val impl = composer as Composer
    if (impl.shouldExecute(shouldRun, changed and 1)) {
        // App label as the row title.
        CouiText_V3uKlHc(entry.label, null, TextRole.ItemTitle, colors.title.value.toLong(), null, 0, 0, composer, 384, 114)
    } else {
        impl.skipToGroupEnd()
    }
    return Unit
}

private fun musicPickerEmpty(colors: PageColors, scope: LazyItemScope, composer: Composer, changed: Int): Unit {
    val shouldRun = (changed and 0x11) != 16
    val impl = composer as Composer
    if (impl.shouldExecute(shouldRun, changed and 1)) {
        val padding: Modifier = Modifier.padding(vertical = 14.0f.dp)
        // Centred empty message with 14 dp vertical padding.
        CouiText_V3uKlHc("没有匹配的应用", padding, TextRole.ItemSummary, colors.summary.value.toLong(), null, 0, 0, composer, 438, 112)
    } else {
        impl.skipToGroupEnd()
    }
    return Unit
}

/** 音乐应用列表的一行；未指定主题时按系统深色模式判断 */
private fun MusicEntryRow(entry: AppEntry, selected: Boolean, onClick: () -> Unit, onLongClick: () -> Unit, composer: Composer, changed: Int) {
    // Music app row: tap selects, long press hides, and a trailing radio marks the selected app.
    // The night check runs only when LocalDarkMode gives null.
    val impl = composer as Composer
    impl.startRestartGroup(1757390281)
    var dirty = if ((changed and 6) == 0) (if (impl.changed(entry)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) dirty = dirty or (if (impl.changed(selected)) 32 else 16)
    if ((changed and 0x180) == 0) dirty = dirty or (if (impl.changedInstance(onClick)) 256 else 128)
    if ((changed and 0xc00) == 0) dirty = dirty or (if (impl.changedInstance(onLongClick)) 2048 else 1024)
    // Starts at true and is set false only when the configuration's night bits are not set.
    var dark = true
    if (impl.shouldExecute((dirty and 0x493) != 1170, dirty and 1)) {
        val colors = rememberPageColors(impl, 0)
        val darkOverride = impl.consume(LocalDarkMode) as Boolean?
        if (darkOverride == null) {
            impl.startReplaceGroup(-1039446357)
            if (((impl.consume(LocalConfiguration) as Configuration).uiMode and 0x30) != 32) {
                dark = false
            }
            impl.endReplaceGroup()
        } else {
            dark = darkOverride.also { impl.startReplaceGroup(-1039447287); impl.endReplaceGroup() }
        }
        // combinedClickable on the whole item: onClick selects and onLongClick hides.
        val modifier: Modifier = Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick)
        val summary = composableLambda(impl, -321296340, true, { given0: Any?, given1: Any? -> MusicEntryRow_pkgText(entry, colors, given0 as Composer, given1 as Int) })
        val darkTheme = dark
        impl.callComposable { SettingsItem(
            modifier, summary = summary as @Composable () -> Unit,
            trailing = composableLambda(key = 809490285, tracked = true, block = { given0: Any?, given1: Any? ->
                MusicEntryRow_radio(selected, darkTheme, given0 as Composer, given1 as Int)
            }, composer = impl) as @Composable () -> Unit,
            title = composableLambda(impl, -2126511182, true, { given0: Any?, given1: Any? -> MusicEntryRow_labelText(entry, colors, given0 as Composer, given1 as Int) }) as @Composable () -> Unit,
        ) }
    } else {
        impl.skipToGroupEnd()
    }
    val scope: ScopeUpdateScope? = impl.endRestartGroup()
    if (scope != null) {
        // Restart with the same arguments and the force bit set.
        scope.updateScope { zm2: Composer, n: Int -> MusicEntryRow_restart(entry, selected, onClick, onLongClick, changed, zm2, n) }
    }
}

private fun MusicEntryRow_pkgText(entry: AppEntry, gw1: PageColors, zm1: Composer, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z, i1)) {
        val pkg = entry.pkg
        val d = gw1.summary.value.toLong()
        // Package line in the summary colour.
        CouiText_V3uKlHc(pkg, null, TextRole.ItemSummary, d, null, 1, 0, zm1, 196992, 82)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicEntryRow_radio(z: Boolean, z1: Boolean, zm1: Composer, i: Int) {
    val z2 = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z2, i1)) {
        // Accent taken from the current colour scheme at composition time.
        val a = zm1.callComposable { couiColorScheme() }.accent
        // The radio's colours come from the accent and fixed values picked by z1, the dark flag.
        // The third colour is the accent at 30% alpha.
        zm1.callComposable { CouiRadioButton(
            Modifier,
            z,
            true,
            RadioButtonColors(
                a,
                (if (z1) 1308622847L else 1107296256L) shl 32,
                Color(a.toULong()).copy(alpha = 0.3f).value.toLong(),
                (if (z1) 654311423L else 335544320L) shl 32,
                (if (z1) 704643071L else 2332033023L) shl 32,
            ),
        ) }
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicEntryRow_labelText(entry: AppEntry, gw1: PageColors, zm1: Composer, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z, i1)) {
        val label = entry.label
        val c = gw1.title.value.toLong()
        // Label in the title colour.
        CouiText_V3uKlHc(label, null, TextRole.ItemTitle, c, null, 0, 0, zm1, 384, 114)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicEntryRow_restart(entry: AppEntry, z: Boolean, ue: () -> Unit, ue1: () -> Unit, i: Int, zm1: Composer, i1: Int) {
    // Restart entry for MusicEntryRow.
    MusicEntryRow(entry, z, ue, ue1, zm1, updateChangedFlags(i or 1))
}

/**
 * Page for picking the app suggested when headphones connect. Four remembered states drive it: a
 * refresh counter, the selected package, the tab, and the add sheet's visibility. Scanned apps are
 * split into custom and other by the stored custom set, the tab picks one half, and edits bump the
 * counter so both lists are rebuilt from Cfg.
 */
fun MusicPickerPage(ue: () -> Unit, zm1: Composer, i: Int) {
    val bg = zm1 as Composer
    bg.startRestartGroup(1248934067)
    val i1: Int
    if ((i and 6) == 0) {
        // Only slot 1, the back callback, is compared.
        i1 = (if (bg.changed(ue)) 4 else 2) or i
    } else {
        i1 = i
    }
    var i2 = 0
    if (bg.shouldExecute((i1 and 3) != 2, i1 and 1)) {
        val gw1 = rememberPageColors(bg, 0)
        val b = bg.consume(LocalDarkMode) as Boolean?
        val z: Boolean
        if (b == null) {
            bg.startReplaceGroup(-1039446357)
            z = ((bg.consume(LocalConfiguration) as Configuration).uiMode and 0x30) == 32
            bg.endReplaceGroup()
        } else {
            z = b.also { bg.startReplaceGroup(-1039447287); bg.endReplaceGroup() }
        }
        val z1 = z
        // Scroll state under a fixed name, kept apart from the title-keyed pages.
        val rk = PageScroll.INSTANCE.of("music")
        var o = bg.rememberedValue()
        val a = Composer.Empty
        if (o === a) {
            // Refresh counter. Bumping it rebuilds both the scanned list and the custom set below.
            o = mutableIntStateOf(0)
            bg.updateRememberedValue(o)
        }
        val pz = o as MutableIntState
        var o1 = bg.rememberedValue()
        if (o1 === a) {
            // The selected package is read once from Cfg. After that, only select and addCustom
            // change it, and they write Cfg too.
            o1 = mutableStateOf(Cfg.getStr("calrira_music_pkg", ""))
            bg.updateRememberedValue(o1)
        }
        val m = o1 as MutableState<Any?>
        var o3 = bg.rememberedValue()
        if (o3 === a) {
            // Tab 0 shows the apps that are not custom and tab 1 the custom ones.
            o3 = mutableIntStateOf(0)
            bg.updateRememberedValue(o3)
        }
        val pz1 = o3 as MutableIntState
        var o4 = bg.rememberedValue()
        if (o4 === a) {
            // Visibility of the add sheet, passed to MusicAppPickerSheet.
            o4 = mutableStateOf(false)
            bg.updateRememberedValue(o4)
        }
        val m1 = o4 as MutableState<Any?>
        // Both lists are rebuilt whenever the refresh counter changes.
        val d = bg.changed(MusicPickerPage_refreshKey(pz))
        var o6 = bg.rememberedValue()
        if (d || o6 === a) {
            // A null scan result gives an empty list, not an error.
            val ss = MainActivity.scanMusic()
            val iterable: Iterable<*>?
            if (ss != null) {
                iterable = ss.asList()
            } else {
                iterable = null
            }
            val iterable1: Iterable<*> = iterable ?: emptyList<Any?>()
            val list = ArrayList<AppEntry>()
            // Each scanned line is "pkg|label".
            for (s in iterable1 as Iterable<String?>) {
                var entry: AppEntry? = null
                if (s != null) {
                    // The bar must come after at least one character. A line starting with "|" or
                    // lacking a bar is dropped. Example: "com.a|Player" → the text after the bar
                    // is passed first and "com.a" second.
                    val i3 = s.indexOf('|', 0)
                    if (i3 > 0) {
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
        val d1 = bg.changed(MusicPickerPage_refreshKey(pz))
        var o7 = bg.rememberedValue()
        if (d1 || o7 === a) {
            // Split on newlines, trimmed, blanks removed and collected into a set, so duplicates
            // count once.
            val iterable1 = Cfg.getStr("calrira_music_custom", "").split(*charArrayOf('\n'))
            val list = ArrayList<String>(@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") iterable1.collectionSizeOrDefault(10))
            for (s in iterable1 as Iterable<String>) {
                list.add(s.trim().toString())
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
            o7 = list1.toSet()
            bg.updateRememberedValue(o7)
        }
        val set = o7 as Set<String>
        val list = ArrayList<AppEntry>()
        // Splits the scan in two while keeping its order: custom packages first, then the rest. A
        // custom package missing from the scan shows in neither list.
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
        // Any tab other than 0 shows the custom list.
        val list2 = if (MusicPickerPage_tab(pz1) != 0) list else list1
        // The subtitle is a fixed prompt when nothing is selected, otherwise a fixed prefix
        // followed by the selected package name.
        val s = if (MusicPickerPage_selectedPkg(m).length == 0)
            "\u8fde\u63a5\u8033\u673a\u540e\u5efa\u8bae\u6253\u5f00\u7684\u5e94\u7528"
        else
            "\u5f53\u524d\u5df2\u9009\uff1a" + MusicPickerPage_selectedPkg(m)
        // In the flags, (i1 shl 6) and 0x380 moves the back callback from slot 1 to slot 3,
        // PageScaffold's third argument. 0xc00006 marks the title and content slots as fixed.
        PageScaffold(
            "\u9009\u62e9\u97f3\u4e50 App", rk, ue, s, null, null, null,
            composableLambda(key = -325219574, tracked = true, block = { tk1: ColumnScope, zm2: Composer, n: Int ->
                MusicPickerPage_content(gw1, z1, pz1, list, list2, pz, m1, m, tk1, zm2, n)
            }, composer = bg).composableAs(),
            bg, ((i1 shl 6) and 0x380) or 0xc00006, 112,
        )
        var o8 = bg.rememberedValue()
        if (o8 === a) {
            // Remembered once; all four states it captures keep the same objects for the page's
            // lifetime.
            o8 = { str: String -> MusicPickerPage_onCustomPicked(m1, m, pz1, pz, str) }
            bg.updateRememberedValue(o8)
        }
        // Flags 54 mark both the visible state and onPick as unchanged, since both are remembered
        // objects.
        MusicAppPickerSheet(m1, o8 as (String) -> Unit, bg, 54)
    } else {
        bg.skipToGroupEnd()
    }
    val i3 = bg.endRestartGroup()
    if (i3 != null) {
        i3.updateScope { zm2: Composer, n: Int -> MusicPickerPage_restart(ue, i, zm2, n) }
    }
}

private fun MusicPickerPage_addCustom(m: MutableState<Any?>, m1: MutableState<Any?>, pz: MutableIntState, pz1: MutableIntState, s: String) {
    // A blank package is ignored, so dismissing with no real pick changes nothing.
    if (s.isBlank()) {
        return
    }
    val str = Cfg.getStr("calrira_music_custom", "")
    // The package is added to the custom list only once.
    if (!MusTxt.has(str, s)) {
        Cfg.saveStr("calrira_music_custom", MusTxt.add(str, s))
    }
    // A package added as custom is no longer hidden anywhere.
    for (s1 in listOf(*arrayOf("calrira_music_hidden", "calrira_music_custom_hid")) as List<String>) {
        // A package that is custom again is removed from both hidden lists.
        val str1 = Cfg.getStr(s1, "")
        if (MusTxt.has(str1, s)) {
            val s2 = MusTxt.remove(str1, s)
            // An emptied list clears its key, not storing an empty string.
            if (s2.length == 0) {
                Cfg.clearKey(s1)
                continue
            }
            Cfg.saveStr(s1, s2)
        }
    }
    // The new app also becomes the selected one. Then the sheet closes, the custom tab opens and
    // both lists are rebuilt.
    Cfg.saveStr("calrira_music_pkg", s)
    Cfg.push()
    MusicPickerPage_setSelectedPkg(m1, s)
    m.value = false
    MusicPickerPage_setTab(pz, 1)
    MusicPickerPage_refresh(pz1)
}

/**
 * A custom package is moved from the custom list into "calrira_music_custom_hid". Any other package
 * is added to "calrira_music_hidden". Each add is skipped if the package is already there.
 */
private fun MusicPickerPage_hideMusic(pz: MutableIntState, s: String) {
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
    // Pushes once after the writes, then rebuilds the lists so the hidden app disappears.
    Cfg.push()
    MusicPickerPage_refresh(pz)
}

private fun MusicPickerPage_refreshKey(pz: MutableIntState): Int {
    // Current value of the refresh counter; the page passes it to Composer.changed so both lists
    // rebuild when it moves.
    return (pz as MutableIntState).intValue
}

/**
 * Page body: a card with the two tabs, a card with the list for the current tab, and a fixed
 * footer about tap and long-press actions. Of the two lists passed in, list is the custom apps and
 * list1 the apps shown for the tab.
 */
private fun MusicPickerPage_content(
    gw1: PageColors, z: Boolean, pz: MutableIntState, list: List<AppEntry>, list1: List<AppEntry>,
    pz1: MutableIntState, m: MutableState<Any?>, m1: MutableState<Any?>, tk1: ColumnScope, zm1: Composer, i: Int,
) {
    val z1 = (i and 0x11) != 16
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z1, i1)) {
        // Both cards are keyed lambdas, so the tab card and the list card recompose separately.
        CouiCard(null, null, null, composableLambda(key = 931489786, tracked = true, block = { tk2: ColumnScope, zm2: Composer, n: Int ->
            MusicPickerPage_tabCard(z, pz, tk2, zm2, n)
        }, composer = zm1).composableAs(), zm1, 3072, 7)
        CouiCard(null, null, null, composableLambda(key = 1030006755, tracked = true, block = { tk2: ColumnScope, zm2: Composer, n: Int ->
            MusicPickerPage_listCard(list, gw1, list1, pz, pz1, m, m1, tk2, zm2, n)
        }, composer = zm1).composableAs(), zm1, 3072, 7)
        zm1.callComposable { ListFooter(
            Modifier,
            "\u70b9\u6309\u9009\u62e9\uff1b\u957f\u6309\u81ea\u5b9a\u4e49\u5e94\u7528\u53ef\u79fb\u9664\uff0c\u957f\u6309\u300c\u6dfb\u52a0\u81ea\u5b9a\u4e49\u5e94\u7528\u300d\u6062\u590d\u5185\u7f6e\u5217\u8868\u3002",
            gw1.summary,
        ) }
    } else {
        bg.skipToGroupEnd()
    }
}

/**
 * Column layout node built by hand around the tab control. It uses the measure policy, composition
 * locals, key hash and materialized modifier, creating the node on first insert and reusing it
 * otherwise. Every start of the node must be matched by endNode.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
private fun MusicPickerPage_tabCard(z: Boolean, pz: MutableIntState, tk1: ColumnScope, zm1: Composer, i: Int) {
    val z1 = (i and 0x11) != 16
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z1, i1)) {
        val a = Modifier
        val cy = a.fillMaxWidth(1.0f).padding(16.0f.dp, 10.0f.dp)
        val sk1 = zm1.callComposable { androidx.compose.foundation.layout.columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
        val hashCode = bg.compoundKeyHash
        val eb = bg.currentCompositionLocalMap
        val cy1 = zm1.materialize(cy)
        bg.startReusableNode()
        if (bg.inserting) {
            bg.createNode(ComposeUiNode.Constructor)
        } else {
            bg.useNode()
        }
        Updater<ComposeUiNode>(zm1).set(sk1, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(zm1).set(eb, ComposeUiNode.SetResolvedCompositionLocals)
        Updater<ComposeUiNode>(zm1).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
        Updater<ComposeUiNode>(zm1).set(cy1, ComposeUiNode.SetModifier)
        val cy2 = a.fillMaxWidth(1.0f)
        // Two fixed tab labels, in the order of the tab values 0 and 1.
        val list = listOf(*arrayOf("\u5185\u7f6e\u5e94\u7528", "\u81ea\u5b9a\u4e49\u5e94\u7528"))
        val i2 = MusicPickerPage_tab(pz)
        var o = bg.rememberedValue()
        if (o === Composer.Empty) {
            // The selection callback is remembered once and writes straight into the tab state.
            o = { n: Int -> MusicPickerPage_onTabSelected(pz, n) }
            bg.updateRememberedValue(o)
        }
        zm1.callComposable { CouiSegmentedControl(cy2, list, i2, o as (Int) -> Unit, z, false, true) }
        bg.endNode()
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_onTabSelected(pz: MutableIntState, i: Int) {
    // Sets the tab to the tapped index; the list card then switches lists on its next
    // recomposition.
    MusicPickerPage_setTab(pz, i)
}

/**
 * List card. On the custom tab, it first draws an add row inside a hand-built Box node, where a
 * tap opens the sheet and a long press restores built-in apps. Then come one MusicEntryRow per
 * shown app and an empty message when nothing is shown.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
private fun MusicPickerPage_listCard(
    list: List<AppEntry>, gw1: PageColors, list1: List<AppEntry>, pz: MutableIntState, pz1: MutableIntState,
    m: MutableState<Any?>, m1: MutableState<Any?>, tk1: ColumnScope, zm1: Composer, i: Int,
) {
    val z = (i and 0x11) != 16
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z, i1)) {
        val i2 = MusicPickerPage_tab(pz)
        val a = Modifier
        val a1 = Composer.Empty
        // The add row exists only on the custom tab.
        if (i2 == 1) {
            bg.startReplaceGroup(1684929337)
            val cy = a.fillMaxWidth(1.0f)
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
            val cy1 = cy.combinedClickable(onLongClick = ue, onClick = o1 as () -> Unit)
            // Box policy with top-start alignment, non-propagating min constraints, used for the
            // one-child node around the add row.
            val qw = androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            val hashCode = bg.compoundKeyHash
            val eb = bg.currentCompositionLocalMap
            val cy2 = zm1.materialize(cy1)
            bg.startReusableNode()
            if (bg.inserting) {
                bg.createNode(ComposeUiNode.Constructor)
            } else {
                bg.useNode()
            }
            Updater<ComposeUiNode>(zm1).set(qw, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(zm1).set(eb, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(zm1).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(zm1).set(cy2, ComposeUiNode.SetModifier)
            zm1.callComposable { SettingsItem(
                summary = composableLambda(zm1, -2066151713, true, { zm2: Composer, n: Int -> MusicPickerPage_addSummary(gw1, zm2, n) }) as @Composable () -> Unit,
                trailing = composableLambda(zm1, -268701250, true, { zm2: Composer, n: Int -> MusicPickerPage_addIcon(gw1, zm2, n) }) as @Composable () -> Unit,
                title = composableLambda(zm1, 128616473, true, { zm2: Composer, n: Int -> MusicPickerPage_addTitle(gw1, zm2, n) }) as @Composable () -> Unit,
            ) }
            bg.endNode()
            // The divider under the add row is drawn only when the custom list has entries.
            if (!list.isEmpty()) {
                bg.startReplaceGroup(1685593915)
                zm1.callComposable { InsetDivider(Modifier, 16.0f.dp, 0.0f.dp, gw1.divider) }
                bg.endReplaceGroup()
            } else {
                bg.startReplaceGroup(1685720767)
                bg.endReplaceGroup()
            }
            bg.endReplaceGroup()
        } else {
            bg.startReplaceGroup(1685734655)
            bg.endReplaceGroup()
        }
        bg.startReplaceGroup(1994042259)
        // Walks the shown list with a manual index. A negative index can only come from Int
        // overflow and throws.
        val iterator = list1.iterator()
        var i3 = 0
        while (iterator.hasNext()) {
            val o = iterator.next()
            val i4 = i3 + 1
            if (i3 < 0) {
                throwIndexOverflow()
                throw NullPointerException()
            }
            val entry = o
            // Selection is compared by package name with the selected-package state, so the radio
            // follows select and addCustom.
            val o1 = MusicPickerPage_selectedPkg(m1) == entry.pkg
            val f = bg.changedInstance(entry)
            var o3 = bg.rememberedValue()
            // The tap and long-press lambdas are rebuilt per entry instance, so each row acts on
            // its own package.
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
            if (i3 < list1.size - 1) {
                bg.startReplaceGroup(-386609791)
                zm1.callComposable { InsetDivider(Modifier, 16.0f.dp, 0.0f.dp, gw1.divider) }
                bg.endReplaceGroup()
            } else {
                bg.startReplaceGroup(-386482939)
                bg.endReplaceGroup()
            }
            i3 = i4
        }
        bg.endReplaceGroup()
        // Two fixed empty messages: one for the built-in tab and one for the custom tab, pointing
        // to the add row.
        if (list1.isEmpty()) {
            bg.startReplaceGroup(1686257842)
            val s = if (MusicPickerPage_tab(pz) == 0)
                "\u6ca1\u6709\u53ef\u7528\u7684\u5185\u7f6e\u97f3\u4e50\u5e94\u7528"
            else
                "\u8fd8\u6ca1\u6709\u81ea\u5b9a\u4e49\u5e94\u7528\uff0c\u70b9\u4e0a\u9762\u7684\u300c\u6dfb\u52a0\u81ea\u5b9a\u4e49\u5e94\u7528\u300d"
            val cy = a.padding(16.0f.dp, 14.0f.dp)
            val d = gw1.summary.value.toLong()
            CouiText_V3uKlHc(s, cy, TextRole.ItemSummary, d, null, 0, 0, zm1, 384, 112)
            bg.endReplaceGroup()
        } else {
            bg.startReplaceGroup(1686577855)
            bg.endReplaceGroup()
        }
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_onAddLongClick(pz: MutableIntState) {
    // A long press on the add row runs the restore that clears the legacy hidden list.
    MusicPickerPage_restoreBuiltin(pz)
}

private fun MusicPickerPage_onAddClick(m: MutableState<Any?>) {
    // Opening the sheet only flips visibility; the sheet itself clears the query on opening.
    m.value = true
}

private fun MusicPickerPage_addSummary(gw1: PageColors, zm1: Composer, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z, i1)) {
        val d = gw1.summary.value.toLong()
        // Fixed summary text for the add row.
        CouiText_V3uKlHc("\u4ece\u5df2\u5b89\u88c5\u5e94\u7528\u4e2d\u9009\u62e9", null, TextRole.ItemSummary, d,
            null, 0, 0, zm1, 390, 114)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_addIcon(gw1: PageColors, zm1: Composer, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z, i1)) {
        // Accent-tinted icon from a fixed drawable resource, 20 dp.
        CouiIcon_3MZ6nm0(zm1.callComposable { painterResource(2131034120) }, gw1.accent.value.toLong(), 20.0f, null, null, zm1, 384, 24)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_addTitle(gw1: PageColors, zm1: Composer, i: Int) {
    val z = (i and 3) != 2
    val i1 = i and 1
    val bg = zm1 as Composer
    if (bg.shouldExecute(z, i1)) {
        val c = gw1.title.value.toLong()
        // Fixed title text for the add row.
        CouiText_V3uKlHc("\u6dfb\u52a0\u81ea\u5b9a\u4e49\u5e94\u7528", null, TextRole.ItemTitle, c, null, 0, 0,
            zm1, 390, 114)
    } else {
        bg.skipToGroupEnd()
    }
}

private fun MusicPickerPage_onEntryClick(entry: AppEntry, m: MutableState<Any?>) {
    // A tap stores the package as the selected app and pushes it.
    MusicPickerPage_select(m, entry.pkg)
}

private fun MusicPickerPage_onEntryLongClick(entry: AppEntry, pz: MutableIntState) {
    // A long press hides the package: custom ones move to the custom hidden list, others go to the
    // legacy hidden list.
    MusicPickerPage_hideMusic(pz, entry.pkg)
}

private fun MusicPickerPage_onCustomPicked(m: MutableState<Any?>, m1: MutableState<Any?>, pz: MutableIntState, pz1: MutableIntState, s: String) {
    // Argument order follows addCustom: sheet visibility, selected package, tab, refresh counter,
    // package.
    MusicPickerPage_addCustom(m, m1, pz, pz1, s)
}

private fun MusicPickerPage_setRefreshKey(pz: MutableIntState, i: Int) {
    (pz as MutableIntState).intValue = i
}

private fun MusicPickerPage_restart(ue: () -> Unit, i: Int, zm1: Composer, i1: Int) {
    // Restart entry for the page with the force bit set.
    MusicPickerPage(ue, zm1, updateChangedFlags(i or 1))
}

private fun MusicPickerPage_selectedPkg(m: MutableState<Any?>): String {
    // The selected state always holds a String, read from Cfg at first or set by select/addCustom.
    return m.value as String
}

private fun MusicPickerPage_setSelectedPkg(m: MutableState<Any?>, s: String) {
    // Changes only the shown selection; Cfg is written by the callers.
    m.value = s
}

private fun MusicPickerPage_tab(pz: MutableIntState): Int {
    // Tab value: 0 for built-in, 1 for custom.
    return (pz as MutableIntState).intValue
}

private fun MusicPickerPage_setTab(pz: MutableIntState, i: Int) {
    (pz as MutableIntState).intValue = i
}

private fun MusicPickerPage_refresh(pz: MutableIntState) {
    // MainActivity.sMus is cleared before the counter is bumped, so the scanMusic call made during
    // the resulting recomposition sees it cleared. Example: counter 3 → 4, and both the scanned
    // list and the custom set are rebuilt.
    MainActivity.sMus = null
    MusicPickerPage_setRefreshKey(pz, MusicPickerPage_refreshKey(pz) + 1)
}
