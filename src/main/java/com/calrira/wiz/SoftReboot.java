/*
 * Restarts zygote by asking init to restart it through the ctl.restart property, from either the
 * app or system_server. The app side runs setprop through su. The system_server side calls
 * SystemProperties.set by reflection and, if that throws, broadcasts ACTION to this app's package
 * as a fallback. request lets the app send ACTION to the android package instead. Both run methods
 * do their work on a new thread, and every path catches all throwables so nothing reaches the
 * caller.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/** 柔重启：触发 init 重拉 zygote；system_server 反射 set ctl.restart，失败则广播 App 自启兜底。 */
public final class SoftReboot {
    /**
     * Action used in both directions: request sends it to the android package, and the
     * runFromSystem fallback sends it to this app's own package.
     */
    public static final String ACTION = BuildConfig.APPLICATION_ID + ".SOFT_REBOOT";
    public static final SoftReboot INSTANCE = new SoftReboot();

    private SoftReboot() {}

    /** App 端经 su 执行 setprop ctl.restart zygote。 */
    public static void runFromApp() {
        new Thread(() -> {
            try {
                SLog.i("SoftReboot: 执行 setprop ctl.restart zygote");
                Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", "setprop ctl.restart zygote"});
                // waitFor blocks only this worker thread, and the exit code is only logged.
                int code = p.waitFor();
                SLog.i("SoftReboot: setprop 退出码=" + code);
            } catch (Throwable t) {
                SLog.e("SoftReboot: 执行失败", t);
            }
        }).start();
    }

    /** system_server 侧反射 SystemProperties.set 重启 zygote，失败则广播给 App 兜底。 */
    public static void runFromSystem() {
        new Thread(() -> {
            boolean ok = false;
            try {
                Class<?> sp = Class.forName("android.os.SystemProperties");
                java.lang.reflect.Method set = sp.getDeclaredMethod("set", String.class, String.class);
                set.setAccessible(true);
                // The method is static, so the receiver is null; any failure in lookup, access or
                // the call leaves ok false and leads to the broadcast fallback.
                set.invoke(null, "ctl.restart", "zygote");
                ok = true;
            } catch (Throwable ignore) {}
            SLog.i("SoftReboot: system_server set ctl.restart ok=" + ok);
            if (!ok) {
                try {
                    Intent si = new Intent(ACTION).setPackage(BuildConfig.APPLICATION_ID)
                            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    Context sys = Cfg.sysContext();
                    // Without a system context no fallback is sent.
                    if (sys != null) sys.sendBroadcast(si);
                } catch (Throwable ignore) {}
            }
        }).start();
    }

    /** 向 system_server 发送软重启请求广播。 */
    public static void request(Context ctx) {
        try {
            // A null context skips the send but still logs the request line.
            if (ctx != null) ctx.sendBroadcast(new Intent(ACTION).setPackage("android"));
            SLog.i("SoftReboot: 已请求软重启");
        } catch (Throwable t) {
            SLog.e("SoftReboot: request 失败", t);
        }
    }
}
