/*
 * Keeps one LazyListState per page key in a process-wide static map, so a page shown again gets
 * back the same object and its list position.
 */
package com.calrira.wiz;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.compose.foundation.lazy.LazyListState;

// 按页 key 缓存二级页长列表的滚动状态，供滚动条读取与滚动交互复用。
public final class PageListScroll {
    public static final PageListScroll INSTANCE = new PageListScroll();
    private static final Map<String, LazyListState> states = new LinkedHashMap<>();

    private PageListScroll() {}

    /** 该页 key 的列表滚动状态，首次访问时创建，之后引用不变。 */
    public final LazyListState of(String key) {
        // Entries are never removed, so each key's state lasts as long as the class; a null key is
        // stored like any other.
        LazyListState state = states.get(key);
        if (state == null) {
            state = new LazyListState(0, 0);
            states.put(key, state);
        }
        return state;
    }
}
