package com.calrira.wiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** App 端柔重启兜底：system_server 设置 ctl.restart 失败时广播到这里，改经 su 执行。 */
public final class SoftRebootR extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (SoftReboot.ACTION.equals(intent.getAction())) SoftReboot.runFromApp();
    }
}
