/*
 * Receives the diagnostic reply broadcast and stores its payload in Diag.appData. It then
 * refreshes any visible card. An empty payload falls back to reading the diagnostic files.
 */
package com.calrira.wiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** App 侧接收诊断回包；回包为空时改读诊断文件 */
public final class Diag$Recv extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        try {
            SLog.i("Diag: recv " + intent.getAction());
            String data = intent.getStringExtra("data");
            if (data == null || data.length() == 0) {
                StringBuilder sb = new StringBuilder();
                Diag.readAll(sb);
                // An empty file read leaves appData null, so the card keeps waiting or shows the
                // timeout text.
                data = sb.length() > 0 ? sb.toString() : null;
                SLog.i("Diag: recv extra 为空, 回退读文件 len=" + sb.length());
            } else {
                SLog.i("Diag: recv extra len=" + data.length());
            }
            Diag.appData = data;
            Diag.refresh();
        } catch (Throwable ignored) {
        }
    }
}
