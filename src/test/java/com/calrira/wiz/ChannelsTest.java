package com.calrira.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
    private final List<String> log = new CopyOnWriteArrayList<>();

    // 沙箱跨测试保留静态状态：把“只注册一次”的标志清掉，让接收方注册在本测试的 Context 上
    private static void setStatic(Class<?> c, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    @Before
    public void setUp() throws Exception {
        Ctx.clear();
        setStatic(Rx.class, "done", false);
        SLog.setListener((tag, level, line) -> log.add(line));
    }

    @After
    public void tearDown() {
        SLog.setListener(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台线程写出含 part 的日志行，期间不断投递主线程上的广播 */
    private boolean awaitLine(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            for (String l : log) if (l.contains(part)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void settingsPushReachesSystemSide() {
        Rx.INSTANCE.install();
        int before = Ev.cCfg;
        Cfg.push();
        idle();
        assertEquals(before + 1, Ev.cCfg);
    }

    @Test
    public void diagnosticsRequestGetsReplyInLogCenter() {
        Rx.INSTANCE.install();
        LogCenter lc = new LogCenter(app);
        lc.attach();
        lc.runDiagnostic();
        idle();
        assertFalse(lc.getRunning().getValue());
        assertTrue(lc.getDiagnostic().getValue(), lc.getDiagnostic().getValue().contains("（CliBuild）=" + Diag.BUILD));
        lc.detach();
    }

    @Test
    public void toolRunAndDockReachSideDock() throws Exception {
        setStatic(SideDock.class, "installed", false);
        setStatic(SideDock.class, "rxDone", false);
        setStatic(SideDock.class, "ctx", null);
        SideDock.install(getClass().getClassLoader());
        Tools.fire(app, "recent_files");
        Tools.fire(app, "transfer_dock");
        idle();
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.contains("SideDock: 收到工具启动请求 alias=recent_files")));
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.contains("SideDock: 收到广播，准备呼出中转站")));
    }

    @Test
    public void softRebootFallsBackToAppReceiver() throws Exception {
        Rx.INSTANCE.install();
        SoftReboot.request(app);
        assertTrue(log.toString(), awaitLine("system_server set ctl.restart ok=false"));
        // su 不在，App 端兜底记下失败
        assertTrue(log.toString(), awaitLine("SoftReboot: 执行失败"));
    }
}
