/*
 * Each run builds the variant 1 and variant 2 bitmaps for one icon at px through FlyFan.ensureBmp,
 * then reposts itself on FlyFanH.AH. The index persists across runs, and the chain ends once it
 * passes the last icon.
 */
package com.calrira.wiz;

import android.content.Context;

/**
 * 逐个预热扇形图标位图 (每个图标 1、2 两种各一张), 每 120ms 处理一个, 全部处理完收工。
 */
public final class FlyFanPrewarmTask implements Runnable {
    final String[] icons;
    final Context context;
    final int px;
    private int index;

    public FlyFanPrewarmTask(String[] icons, Context context, int px) {
        this.icons = icons;
        this.context = context;
        this.px = px;
    }

    @Override public void run() {
        if (index >= icons.length) return;
        String path = icons[index++];
        try {
            FlyFan.Companion.ensureBmp(context, path, 1, px);
            FlyFan.Companion.ensureBmp(context, path, 2, px);
        } catch (Throwable ignored) {}
        // Reposting after the catch keeps one bad icon from stopping the rest.
        FlyFanH.AH.postDelayed(this, 120);
    }
}
