package com.calrira.wiz

/** 设置行的种类；SettingsPageScreen 按序号分派，顺序不可改。 */
enum class RowKind { SWITCH, NAV_SWITCH, NAV, SLIDER, CHOICE, ACTION }

/**
 * 设置行：标题、摘要、种类与配置键，以及各种类用到的参数。
 * 开关读 key（缺省值 initial），keyB 随之一并写入；滑块取 min..max，拖到 max 且有 maxKey 时记为 maxLabel；
 * 导航行进入 page（sugFrom 优先），动作行执行 onAction。
 */
data class RowSpec(
    val title: String,
    val summary: String? = null,
    val type: RowKind = RowKind.SWITCH,
    val key: String? = null,
    val initial: Int = 0,
    val keyB: String? = null,
    val min: Int = 0,
    val max: Int = 100,
    val unit: String = "",
    val defaultValue: Int = 0,
    val maxKey: String? = null,
    val maxLabel: String? = null,
    val choice: ChoiceSpec? = null,
    val page: Int = -1,
    val sugFrom: Int = -1,
    val switchValue: (() -> Boolean)? = null,
    val onSwitch: ((Boolean) -> Unit)? = null,
    val onToggle: ((Boolean) -> Unit)? = null,
    val onValue: ((Int) -> Unit)? = null,
    val onAction: (() -> Unit)? = null,
)
