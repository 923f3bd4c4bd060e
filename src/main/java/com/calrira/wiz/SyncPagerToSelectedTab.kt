/*
 * Jumps the pager to CouiShell's selected-tab index with scrollToPage, without animation,
 * suspending until done. This also settles a partial swipe on the right page.
 */
package com.calrira.wiz

import androidx.compose.foundation.pager.PagerState

/**
 * 让分页器停靠到当前选中的底栏页。
 */
internal suspend fun syncPagerToSelectedTab(pager: PagerState) {
    val selectedTab = CouiShell.getSelectedTab().intValue
    // 页码不一致或仍有页内偏移时才滚动过去。
    if (pager.currentPage != selectedTab || pager.currentPageOffsetFraction != 0f) pager.scrollToPage(selectedTab)
}
