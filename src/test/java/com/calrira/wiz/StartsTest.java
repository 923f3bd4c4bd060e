/*
 * Checks that the app and the module both start. MainActivity must come up with a window and
 * survive teardown. The entry named in META-INF/xposed/java_init.list must be built through
 * LocalFramework and accept each package in scope.list without throwing. resourceLines reads those
 * lists from the test class path and is shared with Start. After each test the main looper
 * advances one simulated second, so posted work does not spill into the next test.
 */
package com.calrira.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.github.libxposed.api.LocalFramework;
import io.github.libxposed.api.XposedModule;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartsTest {
    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns trimmed, non-blank lines in file order. A missing resource gives a null stream, and
     * InputStreamReader then throws NullPointerException, failing the caller.
     */
    static List<String> resourceLines(String name) throws Exception {
        List<String> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                StartsTest.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) if (!l.isBlank()) out.add(l.trim());
        }
        return out;
    }

    @Test
    public void appStartsOnItsLauncherActivity() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertNotNull(a.getWindow().getDecorView());
        // Takes the activity through its teardown, so an exception in pause, stop or destroy also
        // fails the test.
        c.pause().stop().destroy();
    }

    /** Plays the framework's part: reads java_init.list, creates the entry, loads each scoped package. */
    @Test
    public void frameworkLoadsTheModuleIntoEachScopedPackage() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LocalFramework fw = new LocalFramework(ctx);
        List<String> entry = resourceLines("META-INF/xposed/java_init.list");
        // The list must name exactly one entry class.
        assertEquals(1, entry.size());
        // The process name claims SystemUI, so the entry acts as it would there, including the
        // installer run checked at the end.
        XposedModule.ModuleLoadedParam proc = () -> "com.android.systemui";
        XposedModule m = (XposedModule) Class.forName(entry.get(0))
                .getConstructor(io.github.libxposed.api.XposedInterface.class, XposedModule.ModuleLoadedParam.class)
                .newInstance(fw, proc);
        // Building the entry registers it as XBridge.xp, the interface that XBridge.hookMethod
        // hooks through.
        assertSame(m, XBridge.xp);
        ClassLoader cl = getClass().getClassLoader();
        for (String pkg : resourceLines("META-INF/xposed/scope.list")) {
            if (pkg.equals("android")) m.onSystemServerLoaded(() -> cl);
            else m.onPackageLoaded(new XposedModule.PackageLoadedParam() {
                @Override public String getPackageName() { return pkg; }
                @Override public ClassLoader getClassLoader() { return cl; }
            });
        }
        // the remote preferences came from the framework, and SystemUI's installer marked its run
        assertTrue(Cfg.prefsReady());
        // Diag.map is private and static, so it is read by reflection.
        java.lang.reflect.Field map = Diag.class.getDeclaredField("map");
        map.setAccessible(true);
        assertTrue(((java.util.Map<?, ?>) map.get(null)).containsKey("SystemUI"));
    }
}
