package com.calrira.wiz

import unnamed.b81

/**
 * 让分页器停靠到当前选中的底栏页。
 */
internal suspend fun syncPagerToSelectedTab(pager: unnamed.b81) {
    val selectedTab = CouiShell.getSelectedTab().g()
    // 页码不一致或仍有页内偏移时才滚动过去。
    if (pager.e.b.g() != selectedTab || pager.k() != 0f) b81.s(pager, selectedTab)
}
