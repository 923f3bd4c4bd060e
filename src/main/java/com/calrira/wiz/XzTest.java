/*
 * Broadcast-triggered counterpart of XzAct: when xz_allow_self is "1" it starts a VIEW intent for
 * the "url" extra, or a default link, and the "bundle" extra picks whether an options bundle
 * carrying a marker key goes with it.
 */
package com.calrira.wiz;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** 收到广播后按 url 参数（缺省为示例链接）发起一个 VIEW；仅在 xz_allow_self=1 时工作。 */
public final class XzTest extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent in) {
        try {
            if (!"1".equals(Cfg.getProp("persist.calrira.xz_allow_self", "0"))) {
                SLog.i("XzTest: 未开启 xz_allow_self，忽略");
                return;
            }

            String urlStr = in.getStringExtra("url");
            String url = (urlStr == null || urlStr.length() == 0) ? "https://www.coolapk.com/feed/74633413" : urlStr;
            Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The receiver's Context is not an Activity, so NEW_TASK is required for startActivity
            // to succeed.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // bundle=null 时调用 startActivity(intent)；
            // 否则调用 startActivity(intent, options bundle)（options 含标记键）。
            String bundleStr = in.getStringExtra("bundle");
            // Case-insensitive: "NULL" or "null" select the plain call, while a missing extra
            // gives null, which compares false and so takes the options path.
            boolean nullBundle = "null".equalsIgnoreCase(bundleStr);
            if (nullBundle) {
                ctx.startActivity(target);
            } else {
                ActivityOptions opt = ActivityOptions.makeBasic();
                Bundle options = opt.toBundle();
                // The marker key lets whatever receives the start request tell these test launches
                // apart from others.
                options.putString("calrira_test_tag", "1");
                ctx.startActivity(target, options);
            }
            SLog.i("XzTest: 已发起 url=" + url + " nullBundle=" + nullBundle);
        } catch (Throwable t) {
            // Failures are logged and swallowed so a bad URL or launch error cannot crash the
            // receiver.
            SLog.e("XzTest 失败", t);
        }
    }
}
