/*
 * Sends SLog output through a listener and checks the level letter each call carries. It also
 * checks that SLog.r throttles per tag: a second line under the same tag within the 60 s window is
 * dropped, while another tag still gets through.
 */
package com.calrira.wiz;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SLogTest {
    private final List<String> lines = new ArrayList<>();

    @After
    public void stop() {
        SLog.setListener(null);
    }

    @Test
    public void linesReachTheLogWithTheirLevelAndRateLimitIsPerTag() {
        // Quiet logging is switched off before any line is logged, and Cfg.inv() runs after the
        // save.
        Cfg.save(Cfg.K_LOG_QUIET, false);
        Cfg.inv();
        SLog.setListener((tag, level, line) -> {
            int at = line.indexOf("t:");
            if (at >= 0) lines.add(level + " " + line.substring(at + 2, at + 4));
        });
        SLog.i("t:i1");
        SLog.k("t:k1");
        SLog.e("t:e1", new IllegalStateException());
        SLog.r("tag", "t:r1", 60_000L);
        SLog.r("tag", "t:r2", 60_000L);
        SLog.r("other", "t:r3", 60_000L);
        assertEquals(List.of("I i1", "K k1", "E e1", "I r1", "I r3"), lines);
    }
}
