/*
 * Checks whether LSPosed is present and whether root is granted, mostly by running su commands,
 * reading files under /data/adb and testing for known paths. lsp and root are separate entry
 * points and share no state; lsp also reads the diagnostic text held by MainActivity.logCenter.
 * Both run their shell commands through execAll, which returns the whole output, or through exec,
 * which keeps only the first non-blank line.
 */
package com.calrira.wiz;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.compose.runtime.MutableState;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

/**
 * Singleton that probes the device for hook-framework and root state; each probe returns a
 * Pair of a found flag with display text.
 */
public final class EnvCheck {
    public static final int $stable = 0;

    public static final EnvCheck INSTANCE = new EnvCheck();

    private EnvCheck() {
    }

    /**
     * Tries three sources in order and stops at the first that gives text: the version= line of
     * the LSPosed module.prop read through su, then the first diagnostic log line containing
     * "LSPosed", then whether the XposedBridge class loads. If none of them works, it returns
     * false with "未连接" (not connected).
     */
    public static Pair<Boolean, String> lsp() {
        String str;
        try {
            // A failure to run su, such as having no root, becomes empty output, so the later
            // sources are still tried.
            str = execAll("su", "-c", "cat /data/adb/modules/zygisk_lsposed/module.prop");
        } catch (Throwable e) {
            str = "";
        }
        Iterator<String> propLines = StringsKt.lineSequence(str).iterator();
        String mod = null;
        while (propLines.hasNext()) {
            String line = (String) propLines.next();
            if (StringsKt.startsWith(line, "version=", false)) {
                mod = line;
                break;
            }
        }
        String ver = mod != null ? StringsKt.trim(StringsKt.removePrefix(mod, "version=")).toString() : null;
        if (ver == null) {
            ver = "";
        }
        LogCenter logCenter = MainActivity.logCenter;
        MutableState<String> diagnostic;
        String diagText = null;
        if (logCenter != null && (diagnostic = logCenter.getDiagnostic()) != null) {
            diagText = (String) diagnostic.getValue();
        }
        if (diagText == null) {
            diagText = "";
        }
        Iterator<String> diagLines = StringsKt.lineSequence(diagText).iterator();
        String raw = null;
        while (diagLines.hasNext()) {
            String line = (String) diagLines.next();
            if (StringsKt.contains(line, "LSPosed", false)) {
                raw = line;
                break;
            }
        }
        // Takes the API number from the diagnostic line, e.g. "LSPosed ... API 93" yields "93";
        // with no LSPosed line the pattern runs on "" and api stays null.
        Pattern pattern = Pattern.compile("API\\s*(\\d+)");
        String input = raw == null ? "" : raw;
        Matcher matcher = pattern.matcher(input);
        MatchResult matchResult = matcher.find(0) ? matcher.toMatchResult() : null;
        String api = matchResult != null ? matchResult.group(1) : null;
        // A module.prop version wins, and the API number is added only when the log line has one,
        // e.g. "abc · API 93".
        if (ver.length() > 0) {
            String text = api != null ? ver + " · API " + api : ver;
            return new Pair<>(Boolean.TRUE, text);
        }
        if (raw != null && !StringsKt.isBlank(raw)) {
            // With no version, the text after the first '=' of the log line is used; a line with
            // no '=' gives "" and falls through to the class check.
            String text = StringsKt.trim(StringsKt.substringAfter(raw, '=', "")).toString();
            if (text.length() > 0) {
                return new Pair<>(Boolean.TRUE, text);
            }
        }
        Class bridge;
        try {
            bridge = Class.forName("de.robv.android.xposed.XposedBridge");
        } catch (Throwable e) {
            bridge = null;
        }
        if (bridge != null) {
            return new Pair<>(Boolean.TRUE, "已加载");
        }
        return new Pair<>(Boolean.FALSE, "未连接");
    }

    /**
     * Root counts only when su -c id shows uid=0. Otherwise an existing su binary or ksud file
     * gives "installed but not granted" instead of "no root". Any exception, including su being
     * missing, ends in the catch as no root.
     */
    public static Pair<Boolean, String> root() {
        try {
            String id = StringsKt.trim(exec("su", "-c", "id")).toString();
            if (!StringsKt.contains(id, "uid=0", false)) {
                boolean installed = new File("/system/bin/su").exists() || new File("/data/adb/ksud").exists();
                return new Pair<>(Boolean.FALSE, installed ? "已安装，但未授权" : "未检测到 Root");
            }
            // command -v keeps a missing ksud from printing an error line, and stripping "ksud "
            // leaves only the version, e.g. "ksud 12345" becomes "12345:KernelSU".
            String ksu = StringsKt.trim(StringsKt.removePrefix(exec("su", "-c", "command -v ksud >/dev/null && ksud -V"), "ksud ")).toString();
            String rootText = StringsKt.trim(exec("su", "-c", "su -v")).toString();
            if (StringsKt.isBlank(rootText)) {
                rootText = StringsKt.trim(exec("su", "-v")).toString();
            }
            String solution = "";
            // Text containing "denied", in any case, is treated as a refusal and dropped; usable
            // ksud output takes priority over su -v.
            if (ksu.length() > 0 && !StringsKt.contains(ksu, "denied", true)) {
                if (StringsKt.contains(ksu, "KernelSU", true)) {
                    rootText = ksu;
                } else {
                    rootText = ksu.concat(":KernelSU");
                }
            } else if (rootText.length() <= 0 || StringsKt.contains(rootText, "denied", true)) {
                rootText = "";
            }
            String verC = StringsKt.trim(exec("su", "-c", "su -V")).toString();
            if (StringsKt.isBlank(verC)) {
                verC = StringsKt.trim(exec("su", "-V")).toString();
            }
            if (ksu.length() > 0) {
                solution = "KernelSU";
            } else if (new File("/data/adb/apd").exists()) {
                solution = "APatch";
            } else if (new File("/data/adb/magisk").exists()) {
                solution = "Magisk";
            }
            // Example: label "abc" and su -V "27" give "abc (27)". With no label, the name of the
            // solution found from the marker paths plus "已授权" (granted) is used, or just "已授权".
            if (rootText.length() > 0 && verC.length() > 0) {
                rootText = rootText + " (" + verC + ")";
            } else if (rootText.length() <= 0) {
                rootText = solution.length() > 0 ? solution.concat(" 已授权") : "已授权";
            }
            return new Pair<>(Boolean.TRUE, rootText);
        } catch (Throwable e) {
            return new Pair<>(Boolean.FALSE, "未检测到 Root");
        }
    }

    // First non-blank line of the command output, or "" if there is none.
    private static String exec(String... cmd) throws IOException, InterruptedException {
        Iterator it = StringsKt.lines(execAll(Arrays.copyOf(cmd, cmd.length))).iterator();
        String str = null;
        while (it.hasNext()) {
            String line = (String) it.next();
            if (!StringsKt.isBlank(line)) {
                str = line;
                break;
            }
        }
        return str == null ? "" : str;
    }

    private static String execAll(String... cmd) throws IOException, InterruptedException {
        // Merging stderr into stdout lets messages like "denied" reach the callers' text checks,
        // and one reader drains the single merged pipe.
        Process p = new ProcessBuilder(Arrays.copyOf(cmd, cmd.length)).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String text;
        try {
            text = TextStreamsKt.readText(reader);
        } catch (Throwable th) {
            CloseableKt.closeFinally(reader, th);
            throw th;
        }
        reader.close();
        // waitFor runs only after all output is read, and the exit code is ignored, so callers
        // judge success only from the text.
        p.waitFor();
        return text;
    }
}
