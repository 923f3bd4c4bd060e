/*
 * Handles test broadcasts by action: it cancels a test notification, clears the two app lists and
 * two switches, sets the light_open switch, or runs LegacyPurge. Any other action goes on to a
 * second choice made by extras. A non-empty clip string is written to the clipboard. A non-zero
 * fake kind fills Sug's static fields and calls Sug.show. Otherwise a high-importance test
 * notification is posted. Each branch returns after its work, and every failure is caught and
 * logged so the receiver never throws.
 */
package com.calrira.wiz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** 自测广播：发送/撤销测试通知，并处理名单重置、开关、旧版清理、剪贴板写入与 fake 冒烟。 */
public final class TestNotif extends BroadcastReceiver {
    private static final String CHANNEL = "calrira_test";
    private static final int ID = 3856;
    public static final Companion Companion = new Companion();

    @Override public void onReceive(Context ctx, Intent it) {
        try {
            // Without a NotificationManager every branch is skipped, including the ones that post
            // no notification.
            if (ctx == null) return;
            Object svc = ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationManager nm = svc instanceof NotificationManager ? (NotificationManager) svc : null;
            if (nm == null) return;
            String act = it != null ? it.getAction() : null;
            if ((BuildConfig.APPLICATION_ID + ".TEST_NOTIF_CANCEL").equals(act)) {
                // nid defaults to ID, so a cancel without the extra removes the default test
                // notification.
                nm.cancel(it != null ? it.getIntExtra("nid", ID) : ID);
                SLog.i("TestNotif: 已撤销测试通知");
                return;
            }
            // 一键清空两个名单与总开关
            if ((BuildConfig.APPLICATION_ID + ".RESET_LISTS").equals(act)) {
                Cfg.saveList("calrira_bubble_apps", new ArrayList<String>());
                Cfg.saveList("calrira_nohu_apps", new ArrayList<String>());
                Cfg.save("calrira_nohu_all", false);
                Cfg.save("calrira_sug_msg", false);
                SLog.i("TestNotif: 已清空两个名单并关闭屏蔽总开关");
                return;
            }
            // FLY_ON and FLY_OFF share one branch, and the action itself decides the saved value.
            if ((BuildConfig.APPLICATION_ID + ".FLY_ON").equals(act)
                    || (BuildConfig.APPLICATION_ID + ".FLY_OFF").equals(act)) {
                boolean on = (BuildConfig.APPLICATION_ID + ".FLY_ON").equals(act);
                Cfg.save("calrira_light_open", on);
                SLog.i("TestNotif: light_open=" + on);
                return;
            }
            // 触发旧版残留清理
            if ((BuildConfig.APPLICATION_ID + ".PURGE_LEGACY").equals(act)) {
                LegacyPurge.run();
                SLog.i("TestNotif: LegacyPurge 已执行");
                return;
            }
            // The channel is created before the extras are read, so clip and fake requests also
            // register it; creating it again with the same id does not add a duplicate.
            NotificationChannel ch = new NotificationChannel(CHANNEL, "测试通知",
                    NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("欧泡小窗优化 · 功能自测");
            ch.enableVibration(true);
            nm.createNotificationChannel(ch);
            // 点击回 App
            Intent open = new Intent(ctx, MainActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses and refreshes one PendingIntent
            // across sends.
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b =
                    new Notification.Builder(ctx, CHANNEL);
            // clip 有值时只写入剪贴板
            String clip = it != null ? it.getStringExtra("clip") : null;
            // An empty clip counts as absent and falls through to the fake or notification branch.
            if (clip != null && !clip.isEmpty()) {
                try {
                    ClipboardManager cm = (ClipboardManager)
                            (Object)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("t", clip));
                    SLog.i("TestNotif: clip 已写入 len=" + clip.length());
                } catch (Throwable t) {
                    SLog.e("TestNotif: clip 失败", t);
                }
                // The log is flushed on success and failure alike before returning.
                SLog.flushNow();
                return;
            }
            // fake=kind 走 Sug.show 冒烟；kind 为 0 时发普通测试通知
            int fk = it != null ? it.getIntExtra("fake", 0) : 0;
            if (fk != 0) {
                String fpkg = it != null ? it.getStringExtra("pkg") : null;
                // A missing or empty pkg falls back to this app's own package.
                if (fpkg == null || fpkg.isEmpty()) fpkg = BuildConfig.APPLICATION_ID;
                Sug.pkg = fpkg;
                Sug.kPkg = fpkg;
                int fu = it != null ? it.getIntExtra("uid", -1) : -1;
                // Only a uid above 0 replaces Sug.uid; otherwise the previous value stays.
                if (fu > 0) Sug.uid = fu;
                // 清空 k* 与 txt
                Sug.kChat = null;
                Sug.kUin = null;
                Sug.kType = null;
                Sug.kNi = null;
                Sug.kPi = null;
                Sug.txt = "";
                // 46 dp converted to pixels for this device, used as the size of the circular
                // icon.
                int size = Ui.dp(ctx, 46);
                Sug.bmp = Sug.Companion.circleFitIcon(
                        ctx.getPackageManager().getApplicationIcon(BuildConfig.APPLICATION_ID), size);
                // testBypass is on only around show; because show's exception is caught just
                // above, the reset below always runs.
                Sug.testBypass = true;
                SLog.i("TestNotif: fake 准备 kind=" + fk);
                SLog.flushNow();
                try {
                    Sug.Companion.show(fk);
                    SLog.i("TestNotif: fake 已调用 show kind=" + fk);
                } catch (Throwable t4) {
                    SLog.e("TestNotif: fake show 异常", t4);
                }
                Sug.testBypass = false;
                SLog.flushNow();
                return;
            }
            // title/txt 可由 extra 覆盖
            String ttl = it != null ? it.getStringExtra("title") : null;
            String txt = it != null ? it.getStringExtra("txt") : null;
            // A missing or empty title or text falls back to the default strings.
            b.setSmallIcon(android.R.drawable.ic_dialog_info)
             .setContentTitle((ttl == null || ttl.isEmpty()) ? "欧泡测试通知" : ttl)
             .setContentText((txt == null || txt.isEmpty()) ? "用来验证横幅屏蔽是否生效" : txt)
             .setAutoCancel(true).setContentIntent(pi)
             .setCategory(Notification.CATEGORY_MESSAGE);
            // The same nid extra lets a later cancel broadcast remove exactly this notification.
            int nid = it != null ? it.getIntExtra("nid", ID) : ID;
            nm.notify(nid, b.build());
            SLog.i("TestNotif: 已发送测试通知");
        } catch (Throwable t) {
            SLog.e("TestNotif: 发送失败", t);
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
