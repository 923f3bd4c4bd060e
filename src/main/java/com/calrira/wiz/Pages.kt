package com.calrira.wiz

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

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
 * Counter bumped by the onToggle of the "气泡双击关闭" row, which is described as mutually exclusive
 * with the "上下滑手势" choice on the same card. Only the fact that the value changes matters; the
 * number itself is never a setting. Because it is Compose state, any composable that reads it
 * recomposes after each toggle. Each toggle adds 1, so three toggles take it from 0 to 3. Keep the
 * increment inside onToggle, so a change to the switch is always followed by a change here.
 */
private val revBubGestures = mutableIntStateOf(0)

// 按应用开关的列表存储键
private val APP_LIST_KEYS: List<String> = listOf("calrira_bubble_apps", "calrira_sug_info_apps", "calrira_nohu_apps")

// ============================== 页面规格 ==============================

// 页面 id → 页面规格
private val MIGRATED_PAGES: Map<Int, PageSpec> = mapOf(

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
                    RowKind.ACTION, onAction = { openNotificationFold() })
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
                        { idxSide() }, { setIdxSide(it) }, { notifyIndexChanged() }, grid = true))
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
                    switchValue = { allBubbleAppsOn() }, onSwitch = { setAllBubbleApps(it) })
            )),
            CardSpec(listOf(
                RowSpec("气泡双击关闭", "开：双击气泡关闭（单击要等 0.2 秒确认没有第二下才打开）；关：单击立刻打开",
                    key = "calrira_bub_dbl_close", onToggle = { revBubGestures.intValue++ }),
                RowSpec("上下滑手势", "与「气泡双击关闭」互斥", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "上滑关闭", "下滑关闭", "上下滑都关闭"), listOf("0", "2", "1", "3"),
                        { bubGestures() }, { setBubGestures(it) }, { notifyBubbleChanged() })),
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
                        { outsideTapMode() }, { setOutsideTapMode(it) }, { notifyWindowChanged() }, { resetOutsideTap() }))
            )),
            CardSpec(listOf(
                RowSpec("双击小窗小白条操作逻辑", "选择双击小窗底部小白条时执行的操作", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "竖屏双击关闭小窗", "横屏双击转为全屏", "全部开启"), listOf("0", "1", "2", "3"),
                        { barDoubleTapMode() }, { setBarDoubleTapMode(it) }, { notifyWindowChanged() })),
                RowSpec("独立小白条", "藏掉原生底部小白条，换一条每帧跟随、可随窗口缩放、横屏贴左右两侧的独立手柄",
                    key = "calrira_hand_bar", initial = 0),
                RowSpec("上滑横条转迷你窗", "选择触发迷你窗需要多大的上滑幅度", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "快速上滑转迷你窗", "一点点滑动转迷你窗"), listOf("0", "1", "2"),
                        { swipeToMiniMode() }, { setSwipeToMiniMode(it) }, { notifyWindowChanged() })),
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
                        { miniDockCorner() }, { setMiniDockCorner(it) }, { notifyWindowChanged() }))
            )),
            CardSpec(listOf(
                RowSpec("上滑手势时不暂停播放", key = "calrira_video_no_pause"),
                RowSpec("贴边继续播放", "小窗贴边时 / 贴边息屏后是否继续播放｜点击此行选择", RowKind.CHOICE,
                    choice = ChoiceSpec(listOf("关闭", "仅贴边时继续", "仅息屏后继续", "全部开启"), listOf("0", "1", "2", "3"),
                        { edgePlayMode() }, { setEdgePlayMode(it) }, { notifyWindowChanged() }))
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
                        { flySide() }, { setFlySide(it) }, { notifyFlyChanged() }))
            )),
            CardSpec(listOf(
                RowSpec("触发范围", type = RowKind.SLIDER, key = "calrira_fly_range",
                    min = 40, max = 80, unit = " dp", defaultValue = 40, onValue = { notifyFlyChanged() })
            )),
            CardSpec(listOf(
                RowSpec("图标大小", type = RowKind.SLIDER, key = "calrira_icon_size",
                    min = 80, max = 120, unit = "%", defaultValue = 100, onValue = { notifyFlyChanged() })
            )),
            CardSpec(listOf(
                RowSpec("扇区大小", type = RowKind.SLIDER, key = "calrira_fly_scale",
                    min = 80, max = 120, unit = "%", defaultValue = 100, onValue = { notifyFlyChanged() })
            )),
            CardSpec(listOf(
                RowSpec("外环显示内容", type = RowKind.CHOICE, key = "calrira_fly_ring_content_out",
                    choice = ChoiceSpec(listOf("面板数据", "最近应用"), listOf("pins", "recent"),
                        { ringContentOut() }, { setRingContentOut(it) }, { notifyFlyChanged() })),
                RowSpec("外环间距", type = RowKind.SLIDER, key = "calrira_fly_gap_out",
                    min = 0, max = 60, unit = "%", defaultValue = 24, onValue = { notifyFlyChanged() })
            )),
            CardSpec(listOf(
                RowSpec("内环显示内容", type = RowKind.CHOICE, key = "calrira_fly_ring_content_in",
                    choice = ChoiceSpec(listOf("面板数据", "最近应用"), listOf("pins", "recent"),
                        { ringContentIn() }, { setRingContentIn(it) }, { notifyFlyChanged() })),
                RowSpec("内环间距", type = RowKind.SLIDER, key = "calrira_fly_gap_in",
                    min = 0, max = 60, unit = "%", defaultValue = 24, onValue = { notifyFlyChanged() })
            )),
            CardSpec(listOf(
                RowSpec("扇形张角", type = RowKind.SLIDER, key = "calrira_fly_angle",
                    min = 48, max = 84, unit = "°", defaultValue = 74, onValue = { notifyFlyChanged() })
            )),
            CardSpec(listOf(
                RowSpec("展开朝向", type = RowKind.SLIDER, key = "calrira_fly_dir",
                    min = -5, max = 5, unit = "°", defaultValue = 0, onValue = { notifyFlyChanged() })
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
                        { keepScreenOnMode() }, { setKeepScreenOnMode(it) }, { notifySuggestionChanged() }))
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
                    onAction = { openBubblePositionEditor() })
            ))
        ),
        footer = "点击执行建议，下滑暂时隐藏。"
    )
)

// 自绘内容的页面 id
private val CUSTOM_PAGES: Set<Int> = setOf(3, 6)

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
 * Empty, so a membership test on it is false for every key, including all keys used in
 * MIGRATED_PAGES.
 */
private val ROOT_NEEDED: Set<String> = emptySet()

// 开关键 → 读取实际生效状态
private val EFFECT_READ: Map<String, () -> Boolean> = mapOf(
    "calrira_light_open" to { lightOpenEffective() },
    "calrira_sidebar_noswipe" to { sidebarNoSwipeEffective() }
)

private val CAP_NO_SUPPORT = Caps.NO_SUPPORT
