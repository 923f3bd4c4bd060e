/*
 * Checks XBridge's before/after hook adapter on LocalFramework. A hook on Target.greet runs its
 * before step, then the original, then its after step. setResult in the before step skips the
 * original and becomes the return value. With no framework set, hookMethod returns null. calls is
 * static and shared by Target and the hooks, so reset() clears it along with XBridge.xp.
 */
package com.calrira.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.github.libxposed.api.LocalFramework;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XBridgeTest {
    static final List<String> calls = new ArrayList<>();

    public static class Target {
        public String greet(String who) {
            calls.add("original");
            return "hi " + who;
        }
    }

    private final LocalFramework fw = new LocalFramework(RuntimeEnvironment.getApplication());

    @After
    public void reset() {
        XBridge.xp = null;
        calls.clear();
    }

    /**
     * skip decides whether the before step sets a result, which stops the original from running.
     */
    private static XMH recording(boolean skip) {
        return new XMH() {
            @Override public void beforeHookedMethod(XMP p) {
                calls.add("before " + p.args[0]);
                if (skip) p.setResult("skipped");
            }

            @Override public void afterHookedMethod(XMP p) {
                calls.add("after " + p.result);
            }
        };
    }

    @Test
    public void hookRunsBeforeOriginalAfter() throws Throwable {
        XBridge.xp = fw;
        Method m = Target.class.getMethod("greet", String.class);
        // Compared as a difference from the earlier count, since hooks installed elsewhere may
        // already be counted.
        int n = XBridge.getHookCount();
        assertNotNull(XBridge.hookMethod(m, recording(false)));
        assertEquals(n + 1, XBridge.getHookCount());
        // fw.invoke runs the recorded interceptor chain; calling greet directly would skip the
        // hook.
        assertEquals("hi you", fw.invoke(m, new Target(), "you"));
        assertEquals(List.of("before you", "original", "after hi you"), calls);
    }

    @Test
    public void setResultSkipsOriginal() throws Throwable {
        XBridge.xp = fw;
        Method m = Target.class.getMethod("greet", String.class);
        XBridge.hookMethod(m, recording(true));
        assertEquals("skipped", fw.invoke(m, new Target(), "you"));
        // The after step sees the result set in the before step, "skipped", as p.result.
        assertEquals(List.of("before you", "after skipped"), calls);
    }

    @Test
    public void noFrameworkNoHook() throws Exception {
        assertNull(XBridge.hookMethod(Target.class.getMethod("greet", String.class), recording(false)));
    }
}
