/*
 * Broadcast receiver that stores the "key" extra as a boolean setting in Cfg with the "value"
 * extra, after giving Cfg a context; any failure is logged rather than thrown.
 */
package com.calrira.wiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.Result;
import kotlin.ResultKt;

/**
 * 接收设置广播，把 extra 中的 key / value 写入 Cfg。
 */
public final class CfgSet extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Object r;
        try {
            // The application context is preferred; the receiver's own context is used when it is
            // null.
            Context app = ctx.getApplicationContext();
            Cfg.setCtx(app != null ? app : ctx);
            String k = intent.getStringExtra("key");
            if (k == null) return;
            // A missing "value" extra is read as false.
            boolean v = intent.getBooleanExtra("value", false);
            Cfg.setBool(k, v);
            // Log.i returns an int, so on success r holds a boxed Integer and no error is
            // reported.
            r = Log.i("DemoCfg", "SET 收到 " + k + "=" + v);
        } catch (Throwable e) {
            // Wraps the throwable in a Result.Failure so the check below can extract and log it.
            r = ResultKt.createFailure(e);
        }
        Throwable err = r instanceof Result.Failure ? ((Result.Failure) r).exception : null;
        if (err != null) Log.e("DemoCfg", "SET 失败", err);
    }
}
