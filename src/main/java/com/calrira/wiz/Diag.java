/*
 * Runs a two-sided diagnostic handshake between the app and system_server. On the app side,
 * showOverlay resets the shared static state, broadcasts a request and schedules Diag$Wait.
 * Diag$Wait builds a full-screen card through showPending and calls retry, which resends until
 * Diag$Recv fills appData or three resends run out. On the system_server side, onReq fills the
 * shared map with environment entries, flush writes them as key=value lines to two files, and the
 * same text is broadcast back. The card text comes from bodyText, which picks between the payload,
 * a waiting message and a timeout message.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.system.Os;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.libxposed.api.XposedInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Diag {
    // 构建号：App 侧和 system_server 侧各带一份，用来比对两边版本是否一致
    public static final String BUILD = "4.0-4558";
    public static final int $stable = 0;
    public static final Companion Companion;
    /**
     * Body TextView of the card currently built. Null means no card, which makes refresh a no-op
     * and makes showPending build a new card.
     */
    private static TextView cardTxt;
    /**
     * Reply payload set by Diag$Recv. It stays null while waiting, and a null value is what keeps
     * retry resending.
     */
    public static String appData;
    /**
     * Set once resends are exhausted. It switches bodyText from the waiting message to the timeout
     * message.
     */
    private static boolean over;
    /**
     * Diagnostic key/value entries. put overwrites an existing key, so repeated requests replace
     * values instead of adding lines. Iteration order is unspecified, so the order of output lines
     * is not fixed.
     */
    private static ConcurrentHashMap<Object, Object> map;
    /**
     * The clicked view. Its root view hosts the overlay, and its context sends the resends.
     */
    public static View pending;
    /**
     * Resends made after the first request, counted from 0 up to 3.
     */
    private static int tries;

    /**
     * Static forwarders to Companion, so the listener classes and other callers can call Diag
     * methods directly.
     */
    public static final String bodyText() {
        return Diag.Companion.bodyText();
    }

    public static final String cliInfo(Context context) {
        return Diag.Companion.cliInfo(context);
    }

    public static final void flush() {
        Diag.Companion.flush();
    }

    public static final void onReq(Intent intent) {
        Diag.Companion.onReq(intent);
    }

    public static final void put(String key, String value) {
        Diag.Companion.put(key, value);
    }

    public static final void putMod() {
        Diag.Companion.putMod();
    }

    public static final void readAll(StringBuilder builder) {
        Diag.Companion.readAll(builder);
    }

    public static final void refresh() {
        Diag.Companion.refresh();
    }

    public static final void sendReq(Context context) {
        Diag.Companion.sendReq(context);
    }

    public static final void showDiag(Activity activity) {
        Diag.Companion.showDiag(activity);
    }

    public static final void showOverlay(View view) {
        Diag.Companion.showOverlay(view);
    }

    public static final void showPending() {
        Diag.Companion.showPending();
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
        map = new ConcurrentHashMap<>();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String bodyText() {
            try {
                String p = Diag.appData;
                String text;
                if (p != null) {
                    // Example: a payload containing Master=0 gets the switch-off hint appended,
                    // and any other payload is shown unchanged.
                    if (StringsKt.contains(p, "Master=0", false)) {
                        text = p + "\n\n⚠ 「小窗功能」页顶部的「启用功能」主开关现在是关的：\n系统侧只装了通道，功能没有安装。\n打开它（App 里点一下）然后重启即可。";
                    } else {
                        text = p;
                    }

                    return text;
                } else {
                    // With no payload yet, the text depends on over, which only retry sets.
                    return Diag.over ? "超时未收到回包（已自动重试 3 次）\n① LSPosed 里模块要「启用」（只勾作用域不算）\n② 装完或更新 APK 后必须重启\n③ 仍失败请把本卡片截图发我\n（本机 dex 与 system_server dex 不同 = 需重启）" : "正在读取模块状态…（最多等约 3 秒，期间自动重试）";
                }
            } catch (Throwable e) {
                return "诊断读取失败";
            }
        }

        public final String cliInfo(Context c) {
            try {
                String buildInfo = Diag.BUILD;
                PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                // The size is the byte length of the installed APK at the package code path.
                return "本机 App 构建 " + buildInfo + " · ver " + pi.versionName + "(" + pi.versionCode + ") apk " + (new File(c.getPackageCodePath())).length() + "B";
            } catch (Throwable e) {
                return "本机信息读取失败";
            }
        }

        /**
         * Appends the whole file as UTF-8, using one read into a buffer sized from File.length. A
         * missing or empty file, or any read error, appends nothing.
         */
        private final void readOne(StringBuilder sb, String p) {
            File f;
            try {
                f = new File(p);
            } catch (Throwable e) {
                return;
            }

            if (f.exists()) {
                int sz = (int)f.length();
                if (sz > 0) {
                    byte[] b = new byte[sz];

                    try {
                        FileInputStream fis = new FileInputStream(f);
                        fis.read(b);
                        fis.close();
                        sb.append(new String(b, Charsets.UTF_8));
                    } catch (Throwable e) {
                    }
                }
            }

        }

        /** 读诊断文件：先读 App 私目录里的，读不到再读 /data/system 里的 */
        public final void readAll(StringBuilder sb) {
            try {
                String p = "/data/data/" + BuildConfig.APPLICATION_ID + "/files/diag";
                this.readOne(sb, p);
            } catch (Throwable e) {
                return;
            }

            // The system file is read only if the private one added nothing, so a non-empty
            // private file hides the system copy.
            if (sb.length() <= 0) {
                String fallback = "/data/system/calrira_diag";
                this.readOne(sb, fallback);
            }

        }

        /** 把诊断 map 写成文件（/data/system 与 App 私目录），不靠广播也能读到 */
        public final void flush() {
            try {
                // ROM is refreshed on every flush, so the file carries it even when onReq did not
                // run first.
                Diag.put("ROM", FrameworkExt.sysProp("ro.build.version.oplusrom", ""));
                StringBuilder sb = new StringBuilder();
                // Each entry becomes one key=value line. The String casts hold because put only
                // stores Strings.
                Iterator iterator = Diag.map.entrySet().iterator();

                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    Map.Entry entry = (Map.Entry)element;
                    Object key = entry.getKey();
                    sb.append((String) key).append("=").append((String)entry.getValue()).append("\n");
                }

                String s = sb.toString();
                byte[] b = s.getBytes(Charsets.UTF_8);
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream("/data/system/calrira_diag");
                    fos.write(b);
                    fos.close();
                    // 420 decimal is octal 0644: the owner can read and write, and everyone else
                    // can only read.
                    Os.chmod("/data/system/calrira_diag", 420);
                    // If any earlier write throws, this private copy is not written.
                    fos = new FileOutputStream("/data/data/" + BuildConfig.APPLICATION_ID + "/files/diag");
                    fos.write(b);
                    fos.close();
                } catch (Throwable e) {
                    try { if (fos != null) fos.close(); } catch (Throwable ignored) {}
                }
            } catch (Throwable e) {
                return;
            }
        }

        /** system_server 收到诊断请求：收集运行环境信息，写文件，再把结果广播回 App */
        public final void onReq(Intent it) {
            String cliBuild;
            try {
                // The reply text is built from the map only after all these puts, so it includes
                // every entry gathered here.
                Diag.put("Rt", Rt.stat());
                Diag.put("Ev", Ev.stat());
                Diag.put("SvrBuild", Diag.BUILD);
                String str = it.getStringExtra("build");
                // A request without a build extra is recorded as unknown instead of null.
                if (str == null) {
                    str = "(未知)";
                }

                cliBuild = str;
                Diag.put("CliBuild", cliBuild);
                SLog.i("Diag: onReq cli=" + cliBuild);
                // Uptime is in whole seconds; for example, 125900 ms since boot becomes 125.
                str = String.valueOf(SystemClock.elapsedRealtime() / 1000L);
                Diag.put("Uptime", str);
                Diag.putMod();
                Diag.put("android", "1");
                str = String.valueOf(Sys.sdk());
                Diag.put("SDK", str);
                Diag.put("ROM", FrameworkExt.sysProp("ro.build.version.oplusrom", ""));
                ClassLoader loader = Hooks.CL;
                // Bar and ZoomSvc are 1 when Rt.cls returns a class for the name through Hooks.CL,
                // otherwise 0.
                Diag.put("Bar", Rt.cls(loader, "com.android.server.wm.FlexibleCaptionView") == null ? "0" : "1");
                Diag.put("ZoomSvc", Rt.cls(loader, "com.android.server.wm.OplusZoomWindowManagerService") == null ? "0" : "1");

                StringBuilder sb = new StringBuilder();
                Iterator iterator = Diag.map.entrySet().iterator();

                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    Map.Entry entry = (Map.Entry)element;
                    sb.append((String)entry.getKey()).append("=").append((String)entry.getValue()).append("\n");
                }

                Intent resp = new Intent(BuildConfig.APPLICATION_ID + ".DIAG");
                // setPackage restricts delivery of the reply to the app's own package.
                resp.setPackage(BuildConfig.APPLICATION_ID);
                resp.putExtra("data", sb.toString());

                try {
                    // Files are written before the broadcast, so they exist even if no reply can
                    // be sent. A flush failure does not stop the reply.
                    Diag.flush();
                } catch (Throwable e) {
                }

                try {
                    // The system Context is fetched through reflection from the current
                    // ActivityThread. Without it no reply goes out, and the app depends on its
                    // retries and the file fallback.
                    Class ac = Class.forName("android.app.ActivityThread");
                    Object at = ac.getMethod("currentActivityThread").invoke((Object)null);
                    Object sysCtx =  at.getClass().getMethod("getSystemContext").invoke(at);
                    if (sysCtx != null) {
                        ((Context)sysCtx).sendBroadcast(resp);
                        SLog.i("Diag: resp sent");
                    } else {
                        SLog.i("Diag: 无系统 Context，回包未发");
                    }
                } catch (Throwable e) {
                }

            } catch (Throwable e) {
                SLog.i(e.toString());
            }
        }

        /** 往诊断 map 里放一条键值对 */
        public final void put(String k, String v) {
            try {
                // ConcurrentHashMap rejects null keys and values. Such a put throws, is ignored
                // and leaves any old entry in place.
                Diag.map.put(k, v);
            } catch (Throwable e) {
            }

        }

        /** 把框架/模块侧的诊断信息写进 map */
        public final void putMod() {
            try {
                XposedInterface xp = XBridge.xp;
                // Without the Xposed interface, neither Fw nor ModApk is written.
                if (xp == null) {
                    return;
                }
                Diag.put("Fw", xp.getFrameworkName() + " " + xp.getFrameworkVersion() + " api " + xp.getApiVersion());
                ApplicationInfo ai = xp.getModuleApplicationInfo();
                String path = ai.sourceDir;
                // ModApk holds the APK path, a space, its size and B, for example "/x/base.apk
                // 1024B".
                Diag.put("ModApk", path + " " + new File(path).length() + 'B');
            } catch (Throwable e) {
            }
        }

        /** 卡片已显示时，用最新数据刷新正文 */
        public final void refresh() {
            TextView it;
            try {
                it = Diag.cardTxt;
                if (it == null) {
                    return;
                }
            } catch (Throwable e) {
                return;
            }
            // Called by Diag$Recv when data arrives and by retry on timeout. The new text comes
            // from bodyText.
            it.setText(bodyText());
        }

        /** 未收到回包时约每 0.9 秒重发一次请求，重试 3 次后判超时 */
        public final void retry() {
            // Stops once a reply has arrived or the timeout is set.
            if (Diag.appData != null || Diag.over) return;
            View btn = Diag.pending;
            // Timing example: Wait first runs at 250 ms. Runs at about 250, 1150 and 2050 ms each
            // resend and schedule another Wait. The run at about 2950 ms finds tries at 3 and sets
            // over. A null pending view skips straight to the timeout.
            if (Diag.tries < 3 && btn != null) {
                Diag.tries++;
                this.sendReq(btn.getContext());
                new Handler(Looper.getMainLooper()).postDelayed((Runnable)(new Diag$Wait()), 900L);
                return;
            }
            Diag.over = true;
            this.refresh();
        }

        /** 向 system_server 发诊断请求，带上本机构建号 */
        public final void sendReq(Context ctx) {
            try {
                Intent req = Ev.it(Ev.ACTION_DIAG_REQ);
                // The build extra lets onReq record the client build next to its own.
                req.putExtra("build", Diag.BUILD);
                ctx.sendBroadcast(req);
                SLog.i("Diag: req sent");
            } catch (Throwable e) {
            }
        }

        /** 弹窗展示上次开机写下的诊断文件内容 */
        public final void showDiag(Activity ctx) {
            StringBuilder sb;
            String fallback;
            try {
                sb = new StringBuilder();
                // Shows the file contents rather than a fresh reply, so the data is whatever flush
                // last wrote.
                this.readAll(sb);
                fallback = "未收集到诊断数据：多半是装完没重启，或没勾选“系统框架”作用域";
            } catch (Throwable e) {
                return;
            }
            // An empty read falls back to the hint text.
            String msg = sb.length() > 0 ? sb.toString() : fallback;
            (new AlertDialog.Builder(ctx)).setTitle("运行环境诊断").setMessage("诊断数据（来自上次开机）：\n" + msg).setPositiveButton("知道了", new Diag$DL()).show();
        }

        /** 点击诊断：立刻发请求，250ms 后弹出诊断卡片 */
        public final void showOverlay(View btn) {
            try {
                SLog.i("Diag: click");
                // Resetting every state field lets a new click start a fresh cycle, even after an
                // earlier timeout.
                Diag.pending = btn;
                Diag.appData = null;
                Diag.tries = 0;
                Diag.over = false;
                // Clearing cardTxt makes the next showPending build a new card instead of
                // refreshing the previous one.
                Diag.cardTxt = null;
                Context context = btn.getContext();
                this.sendReq(context);
                Handler handler = new Handler(Looper.getMainLooper());
                // The first check runs 250 ms after the request, giving the reply time to arrive
                // before the card is drawn.
                handler.postDelayed((Runnable)(new Diag$Wait()), 250L);
            } catch (Throwable e) {
                SLog.i(e.toString());
            }
        }

        /** 在根布局上盖一层全屏弹层显示诊断卡片；已显示则只刷新 */
        public final void showPending() {
            try {
                // A null cardTxt means no card exists yet for this cycle; otherwise only the text
                // is updated.
                if (Diag.cardTxt == null) {
                    SLog.i("Diag: pending shot");
                    View pendingView = Diag.pending;
                    if (pendingView == null) {
                        return;
                    }

                    // The overlay goes into the clicked view's root, cast to ViewGroup. A root of
                    // any other type throws, and the error is logged.
                    ViewGroup root = (ViewGroup) pendingView.getRootView();
                    Context context = root.getContext();
                    FrameLayout overlay = new FrameLayout(context);
                    overlay.setBackgroundColor(-1342177280);

                    LinearLayout card = new LinearLayout(context);
                    card.setOrientation(LinearLayout.VERTICAL);
                    GradientDrawable background = new GradientDrawable();
                    // A rectangle; with 12 dp corners and a white fill it forms the card.
                    background.setShape(GradientDrawable.RECTANGLE);
                    background.setCornerRadius(Ui.dp(context, 12));
                    background.setColor(-1);
                    card.setBackground(background);
                    // Full width minus 24 dp margins on each side, with wrapped height, centred.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    params.leftMargin = Ui.dp(context, 24);
                    params.rightMargin = Ui.dp(context, 24);
                    card.setLayoutParams(params);
                    Ui.pad(card, 18, 18, 18, 18);

                    TextView title = new TextView(context);
                    title.setText("运行环境诊断");
                    title.setTextSize(17.0F);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    // Text colours pass through Ui.adaptText before use.
                    title.setTextColor(Ui.adaptText(-15658735));
                    card.addView(title);

                    TextView body = new TextView(context);
                    body.setText(bodyText());
                    body.setTextSize(13.0F);
                    body.setTextColor(Ui.adaptText(-13421773));
                    // Stored so that refresh can rewrite this text when the reply or the timeout
                    // comes in.
                    Diag.cardTxt = body;
                    card.addView(body);

                    TextView info = new TextView(context);
                    info.setText(cliInfo(context));
                    info.setTextSize(11.0F);
                    info.setTextColor(Ui.adaptText(-10066330));
                    card.addView(info);

                    TextView ok = new TextView(context);
                    ok.setText("知道了");
                    ok.setTextSize(14.0F);
                    ok.setTextColor(Ui.adaptText(-15658735));
                    ok.setGravity(Gravity.CENTER);
                    // Both the OK text and the overlay itself close the card by removing the whole
                    // overlay.
                    ok.setOnClickListener(new Diag$Close(overlay));
                    card.addView(ok);

                    overlay.addView(card);
                    overlay.setOnClickListener(new Diag$Close(overlay));
                    // The overlay fills the root view, covering the whole window.
                    root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return;
                }
                this.refresh();
            } catch (Throwable e) {
                SLog.i(e.toString());
            }
        }
    }
}
