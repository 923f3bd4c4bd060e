/*
 * Collects diagnostic logs with a root shell into a timestamped cache directory, packs them into a
 * zip in Java and offers the zip through a share chooser. exportAndShare first deletes earlier
 * export directories and zips. It then runs one su script that copies and dumps logs, makes them
 * readable and prints an EXPORT_OK line with the file count. If the shell exits with 0 and reports
 * files, the directory is walked, zipped with relative entry names and deleted. The zip is then
 * shared via FileProvider on the main thread and deleted ten minutes later, and the method returns
 * a status message.
 */
package com.calrira.wiz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

// 导出入口：su 复制关键日志到 cache → chmod → ZipOutputStream 打包(纯 Java 不依赖 zip 命令) → FileProvider share。
public final class LogExport {
    /**
     * Shared instance only; every method is static, so the class keeps no state between exports.
     */
    public static final LogExport INSTANCE = new LogExport();

    private LogExport() {}

    /**
     * Blocks until the shell script ends and the zip is written; any Throwable is logged and
     * turned into the failure message, so callers always get a string back.
     */
    public static String exportAndShare(Context ctx) {
        // Locale.US keeps the digits ASCII on any device locale, giving names such as 0315_142530
        // for the directory and the zip.
        String stamp = new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date());
        // 先清理历史导出（含 export_ 目录残留+老 zip）
        try {
            File[] old = ctx.getCacheDir().listFiles();
            // && binds tighter than ||, so every entry starting with export_ is removed, but only
            // .zip files starting with calrira_logs_. This runs before the new directory exists, so
            // the current export is never touched.
            if (old != null) for (File f : old) if ((f.getName().startsWith("export_") || f.getName().startsWith("calrira_logs_") && f.getName().endsWith(".zip"))) FilesKt.deleteRecursively(f);
        } catch (Throwable ignored) {}
        // The app never creates this directory itself; the root shell below creates it, together
        // with its anr, tombstone and dropbox subdirectories.
        File best = new File(ctx.getCacheDir(), "export_" + stamp);
        String expDir = best.getAbsolutePath();
        // Each step sends its errors to /dev/null, so a missing source only leaves a file out; the
        // echoed file count at the end is what decides success.
        String cmd = ""
                + "rm -rf \"" + expDir + "\"\n"
                + "mkdir -p \"" + expDir + "/anr\" \"" + expDir + "/tombstone\" \"" + expDir + "/dropbox\"\n"
                // 核心日志
                + "cp -f /data/system/calrira.log \"" + expDir + "/\" 2>/dev/null\n"
                // LSPosed 模块日志与 verbose 日志（取最新的）
                + "cp -f $(ls -t /data/adb/lspd/log/modules_*.log 2>/dev/null | head -2) \"" + expDir + "/\" 2>/dev/null\n"
                + "cp -f $(ls -t /data/adb/lspd/log/verbose_*.log 2>/dev/null | head -1) \"" + expDir + "/\" 2>/dev/null\n"
                + "logcat -b all -d -t 30000 > \"" + expDir + "/logcat.txt\" 2>/dev/null\n"
                // 内核日志
                + "dmesg > \"" + expDir + "/dmesg.txt\" 2>/dev/null\n"
                // dumpsys input / window / activity（限制输出大小）
                + "dumpsys input 2>/dev/null | head -c 1200000 > \"" + expDir + "/input.txt\"\n"
                + "dumpsys window windows 2>/dev/null | head -c 1200000 > \"" + expDir + "/windows.txt\"\n"
                + "dumpsys activity activities 2>/dev/null | head -c 400000 > \"" + expDir + "/activity.txt\"\n"
                // anr/tombstone/dropbox（dropbox 取最新 40 个）
                + "cp -f /data/anr/* \"" + expDir + "/anr/\" 2>/dev/null\n"
                + "cp -f /data/tombstones/* \"" + expDir + "/tombstone/\" 2>/dev/null\n"
                + "for f in $(ls -t /data/system/dropbox/* 2>/dev/null | head -40); do cp -f \"$f\" \"" + expDir + "/dropbox/\" 2>/dev/null; done\n"
                // props/settings/包版本
                + "getprop > \"" + expDir + "/props.txt\" 2>/dev/null\n"
                + "dumpsys package " + BuildConfig.APPLICATION_ID + " | grep versionName > \"" + expDir + "/version.txt\" 2>/dev/null\n"
                + "settings list system | grep calrira_cfg_ > \"" + expDir + "/cfg.txt\" 2>/dev/null\n"
                // chmod 给 App UID 读权限准备打包
                + "chmod -R 777 \"" + expDir + "\" 2>/dev/null\n"
                // ls -lR 文件清单写入 _files.txt
                + "ls -lR \"" + expDir + "\" > \"" + expDir + "/_files.txt\" 2>/dev/null\n"
                // 最后打印文件计数作 ack
                + "echo EXPORT_OK $(find \"" + expDir + "\" -type f | wc -l)";

        try {
            Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});
            // Stdout is read to its end before stderr, and only then does waitFor collect the exit
            // code.
            String out = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8), 8192));
            String err = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8), 8192));
            int code = p.waitFor();
            // 取第一行含 EXPORT_OK 的输出，解析其后的文件数
            String okLine = null;
            Iterator<String> lines = StringsKt.lineSequence(out).iterator();
            while (lines.hasNext()) {
                String line = (String) lines.next();
                if (line.contains("EXPORT_OK")) { okLine = line; break; }
            }
            int n = 0;
            if (okLine != null) {
                // For the output line EXPORT_OK 57, the text after the marker is " 57", which
                // trims to 57; if that text does not parse, n stays 0.
                try { n = Integer.parseInt(okLine.substring(okLine.indexOf("EXPORT_OK") + "EXPORT_OK".length()).trim()); } catch (NumberFormatException ignored) {}
            }
            SLog.i("LogExport: code=" + code + " files=" + n + " err=" + err.trim());
            // When su is refused, no EXPORT_OK line appears and n stays 0, so this branch returns
            // the failure message even if the exit code were 0.
            if (code != 0 || n <= 0) return "导出失败：请授权root权限后重新尝试";
            // Java 端打 zip（不依赖 shell zip 命令）
            File zip = new File(ctx.getCacheDir(), "calrira_logs_" + stamp + ".zip");
            File src = new File(expDir);
            // Try-with-resources closes the ZipOutputStream before zip.length() is logged, so the
            // reported size includes the finished archive.
            try (FileOutputStream fos = new FileOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(fos)) {
                // 自顶向下遍历收集全部普通文件，按绝对路径排序
                ArrayList<File> files = new ArrayList<>();
                ArrayDeque<File> pending = new ArrayDeque<>();
                // This is a depth-first walk with an explicit stack; directories are only expanded
                // and never added, so an empty subdirectory such as anr gets no zip entry.
                pending.push(src);
                while (!pending.isEmpty()) {
                    File dir = pending.pop();
                    if (isRegularFile(dir)) files.add(dir);
                    File[] children = dir.isDirectory() ? dir.listFiles() : null;
                    if (children != null) for (File child : children) pending.push(child);
                }
                // Sorting by absolute path makes the entry order independent of the stack order
                // and of what listFiles returns.
                Collections.sort(files, (a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
                for (File f : files) {
                    // 条目名为相对导出目录的路径，去掉开头的 '/'
                    String rel = f.getAbsolutePath();
                    // For a src of /data/user/0/pkg/cache/export_0315_142530, the file
                    // .../export_0315_142530/anr/trace_00 becomes /anr/trace_00 here, and the loop
                    // below strips the slash to give anr/trace_00.
                    int at = rel.indexOf(src.getAbsolutePath());
                    if (at >= 0) rel = rel.substring(at + src.getAbsolutePath().length());
                    int start = 0;
                    while (start < rel.length() && rel.charAt(start) == '/') start++;
                    rel = rel.substring(start);
                    zos.putNextEntry(new ZipEntry(rel));
                    try (FileInputStream fin = new FileInputStream(f)) { ByteStreamsKt.copyTo(fin, zos, 8192); }
                    zos.closeEntry();
                }
            }
            SLog.i("LogExport: zip=" + zip.getAbsolutePath() + " size=" + zip.length());
            // The working copy is removed once zipped, so only the zip remains in the cache
            // directory.
            try { FilesKt.deleteRecursively(src); } catch (Throwable ignored) {}
            // FileProvider share → 分享后 10 分钟自动删，下次导出也清历史
            share(ctx, zip, stamp);
            // 600_000 ms is ten minutes; the delete is scheduled no matter what the user picks in
            // the chooser.
            new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> deleteExportedZip(zip), 600_000L);
            return "已分享 " + n + " 个文件（" + (zip.length() / 1024) + "KB）\n" + zip.getName() + "（10 分钟后自动清理）";
        } catch (Throwable t) {
            SLog.e("LogExport: 异常", t);
            return "导出失败：请授权root权限后重新尝试";
        }
    }

    private static void share(Context ctx, File f, String stamp) {
        // The authority is the package name plus .fileprovider and has to match a provider that
        // exposes the cache directory, or getUriForFile throws and the export reports failure.
        android.net.Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", f);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("application/zip");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.putExtra(Intent.EXTRA_SUBJECT, "欧泡小窗优化 日志 " + stamp);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // chooser 加 FLAG_ACTIVITY_NEW_TASK（非 Activity context 启动），在主线程拉起
        Intent chooser = Intent.createChooser(i, "分享日志").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Posted to the main looper so startActivity runs there even when exportAndShare runs on a
        // worker thread.
        new Handler(android.os.Looper.getMainLooper()).post(() -> launchShareChooser(ctx, chooser));
    }

    // 分享拉起失败：仅记日志
    private static void launchShareChooser(Context ctx, Intent chooser) {
        try {
            ctx.startActivity(chooser);
        } catch (Throwable t) {
            SLog.e("LogExport: 拉起分享失败", t);
        }
    }

    // 静默删除（自动清理导出 zip）+ 日志
    private static void deleteExportedZip(File zip) {
        // The exists() check makes the delayed call a no-op when a later export has already swept
        // this zip.
        try { if (zip.exists() && zip.delete()) SLog.i("LogExport: 已自动删除 " + zip.getName()); } catch (Throwable ignored) {}
    }

    /**
     * Used by the traversal so that only isFile() entries are zipped and directories are only
     * descended into.
     */
    private static boolean isRegularFile(File f) { return f.isFile(); }
}
