/*
 * Test entry point that opens a VIEW intent for a URL and closes itself, doing nothing unless the
 * xz_allow_self property is the string "1". The URL comes from the "url" extra, and the "mode"
 * extra chooses whether the view is launched through a PendingIntent or through
 * startActivityForResult, both with a basic ActivityOptions bundle.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** 仅在 persist.calrira.xz_allow_self=1 时工作：打开 url 参数（缺省为示例链接）指定的 VIEW 链接后退出。 */
public final class XzAct extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing property defaults to "0", so the feature is off unless set to exactly "1";
            // "true" or "01" also count as off.
            if (!"1".equals(Cfg.getProp("persist.calrira.xz_allow_self", "0"))) {
                SLog.i("XzAct: 未开启 xz_allow_self，直接退出");
                finish();
                return;
            }

            String urlStr = getIntent().getStringExtra("url");
            // A null or empty "url" extra falls back to the fixed default link.
            String url = (urlStr == null || urlStr.length() == 0) ? "https://www.coolapk.com/feed/74633413" : urlStr;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            ActivityOptions opt = ActivityOptions.makeBasic();
            // A basic options bundle with no settings added, passed along in both launch paths.
            Bundle cb = opt.toBundle();

            String mode = getIntent().getStringExtra("mode");
            // Only the exact string "pending" picks this path; a missing or other "mode" extra
            // uses startActivityForResult.
            if ("pending".equals(mode)) {
                // PendingIntent 模式
                SLog.i("XzAct: PendingIntent 模式 url=" + url);
                // Request code 0 with FLAG_UPDATE_CURRENT means a repeat for the same intent
                // updates the existing PendingIntent rather than adding another.
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pi.send(this, 0, null, null, null, null, cb);
            } else {
                // startActivityForResult 模式
                SLog.i("XzAct: startActivityForResult url=" + url);
                // Request code 1234 is not checked anywhere in this class.
                startActivityForResult(intent, 1234, cb);
            }

            finish();
        } catch (Throwable t) {
            SLog.e("XzAct 失败", t);
            // Finishing here too closes the activity on every path, including failures.
            finish();
        }
    }
}
