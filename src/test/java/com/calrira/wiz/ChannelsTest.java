/*
 * Sends through each channel that the app and the module share, using the code's own sender, and
 * checks that the receiver acted, mostly by watching SLog lines captured into log. setUp clears
 * Ctx and the one-time registration flag so Rx registers on this test's context, turns quiet
 * logging off and installs the listener; tearDown removes it. Main-thread broadcasts are delivered
 * by idling the looper, and await keeps idling while background work finishes.
 */
package com.calrira.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemProperties;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 应用端与模块端共用的广播通道：各用代码自己的发送方发一次，看接收方是否动作。 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, since log lines can arrive from background threads while the test reads
     * them.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    // 沙箱跨测试保留静态状态：清掉“只注册一次”的标志，让接收方注册在本测试的 Context 上
    private static void setStatic(Class<?> c, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    @Before
    public void setUp() throws Exception {
        Ctx.clear();
        setStatic(Rx.class, "done", false);
        Cfg.save(Cfg.K_LOG_QUIET, false);   // 接收方的动作靠 SLog.i 行来看
        // Delivers anything the save above queued before the listener starts recording.
        idle();
        SLog.setListener((tag, level, line) -> log.add(line));
    }

    @After
    public void tearDown() {
        SLog.setListener(null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String part) {
        return log.stream().anyMatch(l -> l.contains(part));
    }

    /** 后台线程上的动作：边投递主线程广播边等，最多 5 秒 */
    private static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of idle plus a 50 ms sleep, about five seconds, stopping early once
        // done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void settingsPushIsAppliedOnSystemSide() {
        Rx.INSTANCE.install();
        int before = Ev.cCfg;
        Cfg.push();
        idle();
        // One push must be applied exactly once, raising the system-side counter by one.
        assertEquals(before + 1, Ev.cCfg);
    }

    @Test
    public void diagnosticsRequestIsAnsweredIntoLogCenter() {
        Rx.INSTANCE.install();
        LogCenter lc = new LogCenter(app);
        lc.attach();
        lc.runDiagnostic();
        idle();
        String text = lc.getDiagnostic().getValue();
        lc.detach();
        // After detach the running flag is off, and the diagnostic text must carry the build line
        // with Diag.BUILD.
        assertFalse(lc.getRunning().getValue());
        assertTrue(text, text.contains("（CliBuild）=" + Diag.BUILD));
    }

    @Test
    public void toolRunAndDockReachSideDock() throws Exception {
        // Resets SideDock's install flags and context so install registers afresh in this test.
        setStatic(SideDock.class, "installed", false);
        setStatic(SideDock.class, "rxDone", false);
        setStatic(SideDock.class, "ctx", null);
        SideDock.install(getClass().getClassLoader());
        Tools.fire(app, "recent_files");    // 侧边栏工具 -> TOOLRUN
        Tools.fire(app, "transfer_dock");   // 中转站 -> DOCK
        idle();
        assertTrue(log.toString(), logged("SideDock: 收到工具启动请求 alias=recent_files"));
        assertTrue(log.toString(), logged("SideDock: 收到广播，准备呼出中转站"));
    }

    @Test
    public void softRebootRequestRestartsZygoteElseFallsBackToApp() throws Exception {
        Rx.INSTANCE.install();
        SoftReboot.request(app);
        // system_server 侧：这里 SystemProperties.set 能成功，init 会看到 ctl.restart=zygote
        assertTrue(await(() -> "zygote".equals(SystemProperties.get("ctl.restart"))));
        // 失败时的兜底广播（与 runFromSystem 里的一样）要落到清单里的 SoftRebootR，它再经 su 执行
        Intent fallback = new Intent(SoftReboot.ACTION).setPackage(BuildConfig.APPLICATION_ID);
        List<ResolveInfo> rs = app.getPackageManager().queryBroadcastReceivers(fallback, 0);
        // Exactly one manifest receiver, SoftRebootR, must match the fallback intent restricted to
        // this app's package.
        assertEquals(1, rs.size());
        assertEquals(SoftRebootR.class.getName(), rs.get(0).activityInfo.name);
        // Sends the fallback directly and waits for the receiver's setprop log line.
        app.sendBroadcast(fallback);
        assertTrue(log.toString(), await(() -> logged("SoftReboot: 执行 setprop ctl.restart zygote")));
    }
}
