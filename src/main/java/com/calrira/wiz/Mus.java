/*
 * Builds parallel lists of package names and labels for music apps, and chooses one package.
 * scanCand adds the user's custom lines first and then the built-in candidates, keeping only
 * launchable ones; scanLabel then adds installed apps whose label looks musical. Each add skips
 * packages already listed or named in either hidden setting, so oP and oL stay the same length and
 * in matching order. pick prefers a saved package, then the first item of a saved list, then a
 * live scan.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * Mus：音乐应用候选池与扫描。
 *   候选来源：自定义列表（calrira_music_custom）、内置包名、按应用名识别；
 *   隐藏列表（calrira_music_hidden / calrira_music_custom_hid）中的包会被跳过。
 */
public final class Mus {
    public static final Companion Companion = new Companion();

    public static final void addCustom(PackageManager pm, ArrayList<String> oP, ArrayList<String> oL) {
        Companion.addCustom(pm, oP, oL);
    }

    public static final String[] cand() {
        return Companion.cand();
    }

    public static final boolean isHid(PackageManager pm, String pkg) {
        return Companion.isHid(pm, pkg);
    }

    public static final boolean isMusic(String l) {
        return Companion.isMusic(l);
    }

    public static final String label(PackageManager pm, String pkg) {
        return Companion.label(pm, pkg);
    }

    public static final String pick() {
        return Companion.pick();
    }

    public static final void scanCand(PackageManager pm, ArrayList<String> oP, ArrayList<String> oL) {
        Companion.scanCand(pm, oP, oL);
    }

    public static final void scanLabel(PackageManager pm, ArrayList<String> oP, ArrayList<String> oL) {
        Companion.scanLabel(pm, oP, oL);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Order matters: after the custom entries, pick returns the first launchable package, so
         * earlier entries here win.
         */
        public final String[] cand() {
            return new String[]{
                "com.kugou.android",          // 酷狗
                "com.netease.cloudmusic",     // 网易云音乐
                "com.tencent.qqmusic",        // QQ 音乐
                "cn.kuwo.player",             // 酷我
                "com.spotify.music",          // Spotify
                "com.google.android.apps.youtube.music", // YouTube Music
                "com.ximalaya.ting.android",  // 喜马拉雅
                "com.tencent.karaoke",        // 全民 K 歌
                "com.heytap.music",           // HeyTap 音乐
                "com.oppo.music",             // OPPO 音乐（旧包）
                "com.miui.player",            // 小米音乐
                "com.android.music",          // AOSP 音乐
                "com.soundcloud.android",     // SoundCloud
                "com.apple.android.music",    // Apple Music
                "com.ting.mp3.android",
            };
        }

        public final boolean isHid(PackageManager pm, String pkg) {
            String h0, h1;
            try {
                // If reading either setting throws, the package counts as visible.
                h0 = Cfg.getStr("calrira_music_hidden", "");
                h1 = Cfg.getStr("calrira_music_custom_hid", "");
            } catch (Throwable t) { return false; }
            if (MusTxt.has(h0, pkg)) return true;
            if (MusTxt.has(h1, pkg)) return true;
            return false;
        }

        public final boolean isMusic(String l) {
            // Matching is a case-sensitive substring test: "My Music Box" matches, but "MUSIC"
            // alone does not.
            return (l.contains("音乐") || l.contains("Music") || l.contains("music") || l.contains("随身听"));
        }

        public final String label(PackageManager pm, String pkg) {
            ApplicationInfo ai;
            try {
                // When the package is missing or the lookup throws, the package name itself serves
                // as the label.
                ai = pm.getApplicationInfo(pkg, 0);
            } catch (Throwable t) { return pkg; }
            return String.valueOf(pm.getApplicationLabel(ai));
        }

        /** 自定义列表：每行一个包名。 */
        public final void addCustom(PackageManager pm, ArrayList<String> oP, ArrayList<String> oL) {
            String cust;
            try {
                cust = Cfg.getStr("calrira_music_custom", "");
            } catch (Throwable t) { return; }
            if (cust == null || cust.length() <= 0) return;
            // Lines are trimmed, so two lines both holding "a.b" plus a blank line add a.b once;
            // the blank is skipped and the repeat is rejected by contains.
            for (String p : cust.split("\n")) {
                String v = StringsKt.trim(p).toString();
                // Packages with no launch intent are dropped, so only apps that can be started
                // enter the lists.
                if (v.length() > 0 && !isHid(pm, v) && !oP.contains(v) && pm.getLaunchIntentForPackage(v) != null) {
                    oP.add(v); oL.add(label(pm, v));
                }
            }
        }

        public final void scanCand(PackageManager pm, ArrayList<String> oP, ArrayList<String> oL) {
            String[] cs;
            try {
                // If addCustom throws, the built-in list is not scanned either.
                addCustom(pm, oP, oL);
                cs = cand();
            } catch (Throwable t) { return; }
            for (String c : cs) {
                if (isHid(pm, c) || oP.contains(c)) continue;
                if (pm.getLaunchIntentForPackage(c) != null) { oP.add(c); oL.add(label(pm, c)); }
            }
        }

        /** 扫描已安装应用，按应用名挑出音乐类。 */
        public final void scanLabel(PackageManager pm, ArrayList<String> oP, ArrayList<String> oL) {
            List<ApplicationInfo> all;
            try {
                all = pm.getInstalledApplications(0);
                if (all == null) return;
            } catch (Throwable t) { return; }
            for (Object o : all) {
                if (!(o instanceof ApplicationInfo)) continue;
                ApplicationInfo ai = (ApplicationInfo) o;
                String p = ai.packageName;
                // Unlike the other scans, this one does not check for a launch intent; pick checks
                // that afterwards.
                if (p == null || oP.contains(p) || isHid(pm, p)) continue;
                try {
                    String l = String.valueOf(pm.getApplicationLabel(ai));
                    // A label lookup that throws skips only that app.
                    if (isMusic(l)) { oP.add(p); oL.add(l); }
                } catch (Throwable t) { }
            }
        }

        /** 选定的音乐应用包名：已保存的优先，否则取第一个可启动的候选；都没有返回 null。 */
        public final String pick() {
            try {
                String d = Cfg.getStr("calrira_music_pkg", "");
                // A saved package is returned as is, without checking that it is installed or
                // launchable.
                if (d != null && d.length() > 0) return d;
            } catch (Throwable t) { return null; }
            // 已保存的候选列表（以 | 分隔）：取第一项
            String listText = Cfg.getStr("calrira_music_list", "");
            if (listText != null) {
                int sep = listText.indexOf("|");
                // sep > 0 requires a non-empty first item before "|": "a.b|c.d" gives "a.b", while
                // "a.b" alone or "|c.d" falls through to the scan.
                if (sep > 0) return listText.substring(0, sep);
            }
            // 现场扫描
            try {
                Context ctx = Sug.ctx != null ? Sug.ctx : Cfg.sysContext();
                if (ctx != null) {
                    ArrayList<String> pkgs = new ArrayList<String>();
                    ArrayList<String> labels = new ArrayList<String>();
                    PackageManager pm = ctx.getPackageManager();
                    scanCand(pm, pkgs, labels);                 // 自定义 + 内置包名
                    scanLabel(pm, pkgs, labels);                // 再按应用名扫描
                    // Returns the first launchable entry in list order, and every label-scan entry
                    // comes after all candidate entries.
                    for (int i = 0, n = pkgs.size(); i < n; ++i) {
                        String p = String.valueOf(pkgs.get(i));
                        if (p.length() <= 0) continue;
                        if (pm.getLaunchIntentForPackage(p) != null) return p;
                    }
                }
            } catch (Throwable t) { }
            // Null means nothing was saved and either no scanned package can be launched or the
            // scan threw.
            return null;
        }
    }
}
