/*
 * Deletes a fixed list of leftover config files from a system directory and from this app's
 * private files directory, and skips later runs once a marker file exists there. run() calls
 * purgeSys() and then purgeApp(). Each pass returns early if its directory is not writable or
 * already holds its marker. Otherwise it deletes every listed name and then writes the marker. Any
 * exception is swallowed, so a failure in one pass never stops the other.
 */
package com.calrira.wiz;

import java.io.File;
import java.util.Arrays;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

// 一次性清理旧版残留配置（以标记文件保证只执行一次）
public final class LegacyPurge {
    /**
     * Directory for the system pass; it is only touched when the process may write to it.
     */
    private static final String SYS_DIR = "/data/system/calrira_cfg";
    /**
     * Directory for the app pass, built from the app's own package id.
     */
    private static final String APP_DIR = "/data/data/" + BuildConfig.APPLICATION_ID + "/files/cfg";
    public static final LegacyPurge INSTANCE = new LegacyPurge();
    // 两侧共有
    private static final String[] COMMON = {
        "calrira_vib_master", "calrira_vib_level", "calrira_fly_vib", "calrira_fly_vib_level",
        "calrira_pin_vib", "calrira_pin_vib_level", "calrira_bub_vib", "calrira_notif_fly",
        "calrira_cross_zoom", "calrira_settings_zoom", "calrira_wx_info", "calrira_qq_info",
        "calrira_wx_nofloat", "calrira_qq_nofloat", "calrira_sug_qq", "calrira_sug_wx",
        "calrira_dt_dock", "calrira_mini_ui", "calrira_light_scenes_on1",
        "calrira_fly_zone_mode", "calrira_lo_t_file", "calrira_lo_t_game",
        "calrira_lo_t_installer", "calrira_lo_t_other", "calrira_lo_t_settings",
        "calrira_lo_t_sysapp", "calrira_lo_t_web"
    };
    // 系统侧专有
    private static final String[] SYS_ONLY = {
        "app_start_confirm_prev", "bdg_probe",
        "calrira_fly_game", "calrira_idle_fish", "calrira_idle_fish_tb"
    };

    private LegacyPurge() {}

    private static void purgeApp() {
        try {
            File d = new File(APP_DIR);
            // Covers both a missing directory and one without write access; no marker is written
            // then, so a later run can try again.
            if (!d.canWrite()) return;
            File marker = new File(d, "calrira_purge_legacy_app1");
            if (marker.exists()) return;
            int n = 0;
            // delete() returns false for names that are already gone, so n counts only the files
            // actually removed.
            for (String k : COMMON) if (new File(d, k).delete()) n++;
            // The marker is written even when n is 0. If this write fails, the failure is ignored
            // and the next run repeats the deletions.
            try { FilesKt.writeText(marker, "1", Charsets.UTF_8); } catch (Throwable ignore2) {}
            SLog.i("LegacyPurge: App 侧已清理 n=" + n);
        } catch (Throwable ignore) {}
    }

    private static void purgeSys() {
        try {
            File d = new File(SYS_DIR);
            if (!d.canWrite()) return;
            File marker = new File(d, "calrira_purge_legacy_sys1");
            if (marker.exists()) return;
            int n = 0;
            // Combines both lists, 27 COMMON names followed by 5 SYS_ONLY names, into 32 names for
            // the system directory.
            String[] all = Arrays.copyOf(COMMON, COMMON.length + SYS_ONLY.length);
            System.arraycopy(SYS_ONLY, 0, all, COMMON.length, SYS_ONLY.length);
            for (String k : all) {
                if (new File(d, k).delete()) n++;
            }
            try { FilesKt.writeText(marker, "1", Charsets.UTF_8); } catch (Throwable ignore2) {}
            SLog.i("LegacyPurge: 系统侧已清理 n=" + n);
        } catch (Throwable ignore) {}
    }

    public static void run() {
        // The passes are independent; each catches its own Throwable, so a failing system pass
        // still lets the app pass run.
        purgeSys();
        purgeApp();
    }
}
