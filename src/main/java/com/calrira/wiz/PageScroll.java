/*
 * Keeps one ScrollState per page key, starting at 0, in a static map, so the same scroll
 * position comes back whenever a page is shown again.
 */
package com.calrira.wiz;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.compose.foundation.ScrollState;

// 按页 key 缓存非列表二级页的滚动状态，供滚动条复用。
public final class PageScroll {
    public static final PageScroll INSTANCE = new PageScroll();
    private static final Map<String, ScrollState> states = new LinkedHashMap<>();

    private PageScroll() {}

    /** 该页 key 的滚动状态，首次访问时创建，之后引用不变。 */
    public final ScrollState of(String key) {
        // Entries are never removed; each new key adds an entry that stays, and a null key is
        // stored like any other.
        ScrollState state = states.get(key);
        if (state == null) {
            state = new ScrollState(0);
            states.put(key, state);
        }
        return state;
    }
}
