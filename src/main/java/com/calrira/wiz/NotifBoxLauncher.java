/*
 * Opens the system notification settings screen from whatever Context can be found and leaves two
 * scroll markers for the receiving screen. Every failure is logged or swallowed, and the method
 * returns nothing.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开「设置 → 通知」：在 Settings.Global 置位 calrira_notifbox_scroll，
 * 并在 Intent 里带上 calrira_scroll_to_notifbox 作为滚动标记。
 */
public final class NotifBoxLauncher {

    public static final NotifBoxLauncher INSTANCE = new NotifBoxLauncher();

    private NotifBoxLauncher() {}

    public static void openNotificationSettings() {
        Context ctx;
        try { ctx = Ui.appCtx; } catch (Throwable _x) { ctx = null; }
        // The Ctx.get() fallback is tried only when the first source throws or yields null.
        if (ctx == null) {
            try { ctx = Ctx.get(); } catch (Throwable _x) { ctx = null; }
        }
        if (ctx == null) { SLog.i("NBX: 打开通知设置失败（拿不到 Context）"); return; }
        try {
            Intent intent = new Intent("android.settings.NOTIFICATION_SETTINGS");
            // Required because ctx may not be an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If this write fails, it is ignored and the Intent extra becomes the only marker.
            try { Settings.Global.putInt(ctx.getContentResolver(), "calrira_notifbox_scroll", 1); } catch (Throwable _x) {}
            intent.putExtra("calrira_scroll_to_notifbox", true);
            ctx.startActivity(intent);
            SLog.i("NBX: 跳到 设置→通知与控制中心（带 scroll 标记）");
        } catch (Throwable e) { SLog.e("NBX: 跳转通知设置失败", e); }
    }
}
