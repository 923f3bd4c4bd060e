package com.calrira.wiz

/**
 * 一页 = 标题 + 可选副标题 + 可选主开关 + 若干卡片。
 */
data class PageSpec(
    val title: String,
    val subtitle: String? = null,
    val masterKey: String? = null,
    /** 主开关是否隐藏。 */
    val masterHidden: Boolean = false,
    val masterTitle: String = "启用功能",
    val masterHint: String? = null,
    val settings: List<CardSpec>,
    val appPanel: Boolean = false,
    val paymentSlots: Boolean = false,
    val lightCards: Boolean = false,
    val footer: String? = null,
)
