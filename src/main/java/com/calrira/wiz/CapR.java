/*
 * Keeps up to eight captions with their task and Rect in three parallel static arrays, created
 * lazily on first use. put reuses the slot that already holds the same caption object, otherwise
 * writes the slot after the last one written; newest* and byTid read the arrays back.
 */
package com.calrira.wiz;

/**
 * 记录最近登记的 8 个 caption 及其 task、矩形。
 *
 * <p>8 槽环形，put 按 identity 去重，否则写入上次写入槽的下一槽。</p>
 */
public final class CapR {

    /**
     * Must stay a power of two, because put wraps the slot index with the mask N - 1.
     */
    public static final int N = 8;

    public static Object[] sCap;
    public static Object[] sTask;
    public static android.graphics.Rect[] sRect;
    /**
     * -1 until the first put, so the first write goes to slot 0.
     */
    public static int sLast;                     // 最后写入槽

    private static void init() {
        if (sCap == null) {
            sCap = new Object[N];
            sTask = new Object[N];
            sRect = new android.graphics.Rect[N];
            sLast = -1;
        }
    }

    private static int idx(Object cap) {
        init();
        // Matching is by reference (==), not equals.
        for (int i = 0; i < N; i++) if (sCap[i] == cap) return i;
        return -1;
    }

    /** 登记（或覆写）一个窗口：caption + task + 矩形。 */
    public static void put(Object cap, Object task, Object rect) {
        if (cap == null) return;
        init();
        int i = idx(cap);
        // Trace: sLast 7 gives (8) & 7 = 0, so writing wraps to slot 0 and overwrites it even if
        // an earlier slot was emptied by remove.
        if (i < 0) i = (sLast + 1) & (N - 1); // N 为 2 的幂，等效模 N
        sLast = i;
        sCap[i] = cap;
        sTask[i] = task;
        // A non-Rect argument, including null, is stored as null.
        sRect[i] = (rect instanceof android.graphics.Rect) ? (android.graphics.Rect) rect : null;
    }

    public static void remove(Object cap) {
        int i = idx(cap);
        // sLast is not changed, so newestIdx steps back past the emptied slot.
        if (i >= 0) { sCap[i] = null; sTask[i] = null; sRect[i] = null; }
    }

    /** 最近写入的一个 caption（无则 null）。 */
    public static Object newestCap() {
        int i = newestIdx();
        return i < 0 ? null : sCap[i];
    }

    public static Object newestTask() {
        int i = newestIdx();
        return i < 0 ? null : sTask[i];
    }

    public static android.graphics.Rect newestRect() {
        int i = newestIdx();
        return i < 0 ? null : sRect[i];
    }

    public static int newestIdx() {
        init();
        // Walks backwards from sLast, wrapping from -1 to N - 1 and checking at most N slots; for
        // example, sLast 0 with slot 0 removed continues at slot 7.
        int j = sLast;
        for (int k = 0; k < N; k++) {
            if (j < 0) j = N - 1;
            if (sCap[j] != null) return j;
            j--;
        }
        return -1;
    }

    /** 按 taskId 找对应的 caption。 */
    public static Object byTid(int tid) {
        init();
        for (int i = 0; i < N; i++) {
            if (sCap[i] == null || sTask[i] == null) continue;
            // Returns the first match in slot order, not the most recent one.
            if (Win.Companion.taskId(sTask[i]) == tid) return sCap[i];
        }
        return null;
    }

    public static Object task(Object cap) {
        int i = idx(cap);
        return i < 0 ? null : sTask[i];
    }

    public static android.graphics.Rect rect(Object cap) {
        int i = idx(cap);
        return i < 0 ? null : sRect[i];
    }
}
