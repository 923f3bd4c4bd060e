/*
 * Backs a log and diagnostics screen with Compose state: the log text, the diagnostic text, a
 * running flag and a revision counter that is bumped after each change. attach loads the tail of
 * the log file, installs an SLog listener that posts each new line to the main thread for
 * appending, and registers a receiver for diagnostic broadcasts; detach undoes these and cancels
 * the diagnostic timeout. runDiagnostic sends a request and arms a timeout; the reply broadcast or
 * the timeout ends the running state. Diagnostic replies are cleaned to printable text, filtered
 * by key and relabelled line by line. clear truncates the log file on a worker thread, falling
 * back to a root shell, then restores the listener and reloads the file on the main thread.
 */
package com.calrira.wiz;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class LogCenter {
    /**
     * Log file that readTail reads and clearLogFileImpl truncates, first directly and then through
     * su.
     */
    private static final String LOG_PATH = "/data/system/calrira.log";
    /**
     * Cap on the live text; appendTextImpl keeps only the last this many characters.
     */
    private static final int MAX_TEXT = 120000;
    /**
     * readTail reads at most about this many bytes from the end of the file, then keeps at most
     * 180 of those lines.
     */
    private static final long TAIL_BYTES = 96000L;
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    private final Context context;
    private final Context appContext;
    /**
     * Bound to the main looper, so the appends, toasts and listener restoration that other threads
     * post here all run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MutableState<String> text = SnapshotStateKt.mutableStateOf("等待读取日志…", SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<String> diagnostic;
    private final MutableState<Boolean> running;
    /**
     * Bumped after every change to text or diagnostic and after setMode, giving observers one
     * value to watch.
     */
    private final MutableIntState revision;
    private final SLog.Listener logListener;
    private final BroadcastReceiver receiver;
    private final Runnable timeout;

    /**
     * Time of the last runDiagnostic call, compared by the timeout before it reports no response.
     */
    private long diagnosticRequested;
    /**
     * Set by attach and cleared by detach; live appends and listener restoration only happen while
     * it is true.
     */
    private boolean attached;

    public LogCenter(Context context) {
        this.context = context;
        appContext = context.getApplicationContext();

        diagnostic = SnapshotStateKt.mutableStateOf("尚未运行诊断", SnapshotStateKt.structuralEqualityPolicy());
        running = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
        revision = SnapshotIntStateKt.mutableIntStateOf(0);
        // Kept in a field so detach can check by identity whether SLog still holds this instance's
        // listener.
        logListener = (tag, level, line) -> onLog(this, tag, level, line);
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                running.setValue(false);
                // A null intent or a missing extra becomes empty text, which leads to the local
                // fallback below.
                String data = intent != null ? intent.getStringExtra("data") : null;
                if (data == null) {
                    data = "";
                }

                // Keep only printable characters plus newlines and tabs.
                String safe = data.replace('\0', ' ');
                StringBuilder safeBuilder = new StringBuilder();
                int index = 0;

                int len = safe.length();
                while (index < len) {
                    char ch = safe.charAt(index);
                    // Control characters other than newline and tab are dropped, so a carriage
                    // return disappears, while NULs were already turned into spaces and survive as
                    // spaces.
                    if (ch == '\n' || ch == '\t' || ch >= ' ') {
                        safeBuilder.append(ch);
                    }

                    index++;
                }

                // Only the first 4000 characters are kept, and the cut happens before trimming.
                String safeText = StringsKt.trim(StringsKt.take(safeBuilder.toString(), 4000)).toString();
                if (StringsKt.isBlank(safeText)) {
                    // Fall back to the locally stored diagnostic output.
                    StringBuilder builder = new StringBuilder();
                    // Whatever Diag.Companion.readAll appends to the builder is used instead, also
                    // cut to 4000 characters.
                    Diag.Companion.readAll(builder);
                    safeText = StringsKt.take(builder.toString(), 4000);
                    if (StringsKt.isBlank(safeText)) {
                        safeText = "未收到诊断内容，请确认模块已启用并重启。";
                    }
                }

                // running was already cleared at the top, so any broadcast, even an empty one,
                // ends the wait and turns a pending timeout into a no-op.
                diagnostic.setValue(tidyDiag(safeText));
                MutableIntState revisionState = revision;
                revisionState.setValue(revisionState.getValue() + 1);
            }
        };
        // Kept in a field so runDiagnostic and detach can remove the pending callback.
        timeout = () -> onDiagnosticTimeout(this);
    }

    /**
     * These static bridges are what the lambdas call; each one only delegates to its matching
     * private Impl method.
     */
    public static void onLog(LogCenter center, String tag, String level, String line) {
        onLogImpl(center, tag, level, line);
    }

    public static void showClearFailedToast(LogCenter center) {
        showClearFailedToastImpl(center);
    }

    public static void clearLogFile(LogCenter center) {
        clearLogFileImpl(center);
    }

    public static void onDiagnosticTimeout(LogCenter center) {
        onDiagnosticTimeoutImpl(center);
    }

    public static void appendText(LogCenter center, String line) {
        appendTextImpl(center, line);
    }

    public static boolean keepDiagLine(Set hiddenKeys, String line) {
        return keepDiagLineImpl(hiddenKeys, line);
    }

    public static String trimText(String line) {
        return trimTextImpl(line);
    }

    public static String formatDiagLine(Set boolKeys, Map names, String line) {
        return formatDiagLineImpl(boolKeys, names, line);
    }

    public static void restoreListenerAndRefresh(LogCenter center) {
        restoreListenerAndRefreshImpl(center);
    }

    /**
     * Returns the last lines of the log file, or an empty string when the file is missing or empty
     * or reading throws.
     */
    private final String readTail() {
        Object result;
        try {
            File file = new File(LOG_PATH);
            if (!file.isFile() || file.length() == 0L) {
                result = "";
            } else {
                FileInputStream input = new FileInputStream(file);
                try {
                    long available = input.available();
                    // With 150000 bytes available, 54000 are skipped and the last 96000 are read;
                    // the first line read can therefore start partway through a line.
                    if (available > TAIL_BYTES) {
                        input.skip(available - TAIL_BYTES);
                    }

                    String content = new String(ByteStreamsKt.readBytes(input), Charsets.UTF_8);
                    Iterator<String> lines = StringsKt.lineSequence(content).iterator();
                    List lineList;
                    if (!lines.hasNext()) {
                        lineList = CollectionsKt.emptyList();
                    } else {
                        Object first = lines.next();
                        if (!lines.hasNext()) {
                            lineList = CollectionsKt.listOf(first);
                        } else {
                            ArrayList list = new ArrayList<>();
                            list.add(first);
                            while (lines.hasNext()) {
                                list.add(lines.next());
                            }
                            lineList = list;
                        }
                    }
                    // Keeps the last 180 lines joined with newlines; the limit of -1 means the
                    // join itself never truncates.
                    result = CollectionsKt.joinToString(CollectionsKt.takeLast(lineList, 180), "\n", "", "", -1, "...", null);
                } catch (Throwable e) {
                    // Close the stream with the original failure attached, then rethrow it.
                    CloseableKt.closeFinally(input, e);
                    throw e;
                }
                input.close();
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        // A captured failure becomes null here and so ends as an empty string, the same as blank
        // content.
        String tail = (String) (result instanceof Result.Failure ? null : result);
        return tail != null && !StringsKt.isBlank(tail) ? tail : "";
    }

    private final String tidyDiag(String text) {
        // Lines whose key is in this set are removed from the diagnostic output entirely.
        Set hiddenKeys = SetsKt.setOf(new String[]{"android", "Uptime", "ModApk", "Rt", "Ev", "Rx", "RxRetries", "RxBuild", "Zone"});
        Map names = MapsKt.mapOf(new Pair[]{new Pair("ZoomSvc", "小窗服务"), new Pair("RxState", "广播接收状态"), new Pair("Zoom", "小窗能力"), new Pair("SDK", "系统 API 版本"), new Pair("CliBuild", "App 构建版本"), new Pair("SvrBuild", "系统侧构建版本"), new Pair("WriteFix", "设置写入修复"), new Pair("SplitFinish", "分屏收尾"), new Pair("Master", "功能总开关"), new Pair("ROM", "系统版本"), new Pair("Fw", "LSPosed 框架"), new Pair("Bar", "小白条钩子"), new Pair("FlyM", "扇形菜单"), new Pair("FlyR", "菜单状态")});
        // Keys whose 0 or 1 values are shown as enabled or disabled words.
        Set boolKeys = SetsKt.setOf(new String[]{"ZoomSvc", "Zoom", "WriteFix", "SplitFinish", "Master", "Bar"});
        // Trim each line, drop hidden or empty entries, then label the remaining ones.
        Sequence<String> trimmed = SequencesKt.map(StringsKt.lineSequence(text), LogCenter::trimText);
        Sequence<String> kept = SequencesKt.filter(trimmed, line -> keepDiagLine(hiddenKeys, line));
        return SequencesKt.joinToString(SequencesKt.map(kept, line -> formatDiagLine(boolKeys, names, line)), "\n", "", "", -1, "...", null);
    }

    /**
     * Calling it twice has no extra effect. The file tail is loaded before the listener goes in,
     * so live lines are appended after it.
     */
    public final void attach() {
        if (attached) {
            return;
        }
        attached = true;
        refresh();
        SLog.setListener(logListener);
        try {
            // The action is the application id followed by ".DIAG"; the receiver listens only for
            // that action.
            IntentFilter filter = new IntentFilter(BuildConfig.APPLICATION_ID + ".DIAG");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a runtime receiver must state this,
                // and exported lets broadcasts from other apps reach it. Registration failures are
                // ignored.
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The listener is removed before truncating so lines logged meanwhile are not appended. The
     * work runs on a named thread because the su fallback blocks on waitFor.
     */
    public final void clear() {
        SLog.setListener(null);
        new Thread(() -> clearLogFile(this), "Calrira-LogClear").start();
    }

    /**
     * Copies the current log text. Any exception, including a failed cast of the clipboard
     * service, shows the failure toast instead of the success one.
     */
    public final void copy() {
        Object result;
        try {
            Object service = appContext.getSystemService("clipboard");
            ((ClipboardManager) service).setPrimaryClip(ClipData.newPlainText("欧泡模块日志", (CharSequence) text.getValue()));
            Toast.makeText(appContext, "日志已复制", 0).show();
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        if (result instanceof Result.Failure) {
            Toast.makeText(appContext, "复制失败，请稍后重试", 0).show();
        }
    }

    /**
     * The SLog listener is removed only if it is still this instance's, so a listener set by
     * someone else is kept. Unregister errors, such as when registration never succeeded, are
     * ignored.
     */
    public final void detach() {
        attached = false;
        if (SLog.getListener() == logListener) {
            SLog.setListener(null);
        }

        try {
            appContext.unregisterReceiver(receiver);
        } catch (Throwable e) {
        }

        handler.removeCallbacks(timeout);
        running.setValue(false);
    }

    public final MutableState<String> getDiagnostic() {
        return diagnostic;
    }

    /**
     * Returns 2 when the quiet flag is 1 and 0 otherwise. setMode stores quiet for any nonzero
     * mode, so setMode(1) later reads back as 2.
     */
    public final int getMode() {
        if (Cfg.getInt("calrira_log_quiet", 0) == 1) {
            return 2;
        }
        return 0;
    }

    public final MutableIntState getRevision() {
        return revision;
    }

    public final MutableState<Boolean> getRunning() {
        return running;
    }

    public final MutableState<String> getText() {
        return text;
    }

    /**
     * Replaces the text wholesale with the file tail, dropping any live lines appended since, and
     * shows a waiting message when the tail is blank.
     */
    public final void refresh() {
        MutableState<String> state = text;
        String tail = readTail();
        if (StringsKt.isBlank(tail)) {
            tail = "等待模块日志…新的模块事件会实时显示在这里。";
        }

        state.setValue(tail);
        MutableIntState revisionState = revision;
        revisionState.setValue(revisionState.getValue() + 1);
    }

    /**
     * Removing the old callback before posting leaves only one pending timeout, set 4600 ms after
     * this request.
     */
    public final void runDiagnostic() {
        diagnosticRequested = System.currentTimeMillis();
        running.setValue(true);
        diagnostic.setValue("正在读取 system_server、LSPosed 与本机版本…");
        MutableIntState revisionState = revision;
        revisionState.setValue(revisionState.getValue() + 1);
        Diag.Companion.sendReq(appContext);
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, 4600L);
    }

    public final void setMode(int mode) {
        // Mode 0 stores quiet false and debug true; any other mode stores quiet true and debug
        // false.
        Cfg.save("calrira_log_quiet", mode != 0);
        Cfg.save("calrira_dbg", mode == 0);
        Cfg.push();
        MutableIntState revisionState = revision;
        revisionState.setValue(revisionState.getValue() + 1);
    }

    /**
     * Runs on the main thread after a clear. The listener is reinstalled only if still attached,
     * so a detach during the clear is not undone.
     */
    private static final void restoreListenerAndRefreshImpl(LogCenter center) {
        if (center.attached) {
            SLog.setListener(center.logListener);
        }

        center.refresh();
    }

    /**
     * Lines with no '=' or with '=' first are returned unchanged; otherwise key and value are
     * trimmed and rewritten.
     */
    private static final String formatDiagLineImpl(Set bool, Map names, String it) {
        int eq = StringsKt.indexOf(it, '=', 0, false);
        if (eq <= 0) {
            return it;
        } else {
            String key = StringsKt.trim(it.substring(0, eq)).toString();
            String value = StringsKt.trim(it.substring(eq + 1)).toString();
            // For example "Master=1" becomes the Master label, "（Master）=" and the enabled word;
            // values other than 0 or 1 fall through to the other rules.
            if (bool.contains(key) && (Intrinsics.areEqual(value, "0") || Intrinsics.areEqual(value, "1"))) {
                value = Intrinsics.areEqual(value, "1") ? "已启用" : "未启用";
            } else if (Intrinsics.areEqual(key, "FlyM") && value.length() >= 2) {
                if (value.startsWith("1")) {
                    value = "已开启（" + value.substring(2) + "）";
                } else {
                    value = "已关闭";
                }
            } else if (!Intrinsics.areEqual(key, "RxState") || !StringsKt.startsWith(value, "registered", false)) {
                if (Intrinsics.areEqual(key, "Fw")) {
                    value = StringsKt.replace(value, " api ", "（API ", false).concat("）");
                }
            } else {
                // "registered-3" shows "3" in brackets; without the "registered-" marker the whole
                // value is shown.
                value = "已注册（" + StringsKt.substringAfter(value, "registered-", value) + "）";
            }

            // Keys without a label keep the plain "key=value" form.
            String label = (String) names.get(key);
            return label != null ? label + "（" + key + "）=" + value : key + "=" + value;
        }
    }

    private static final void onDiagnosticTimeoutImpl(LogCenter center) {
        // Nothing changes if a reply already cleared running; otherwise at least 4500 ms must have
        // passed since the last request.
        if (((Boolean) center.running.getValue()) && System.currentTimeMillis() - center.diagnosticRequested >= 4500L) {
            center.running.setValue(Boolean.FALSE);
            center.diagnostic.setValue("诊断暂时无响应。请确认 LSPosed 已启用模块、勾选系统框架作用域，并在更新后重启。");
            MutableIntState revisionState = center.revision;
            revisionState.setValue(revisionState.getValue() + 1);
        }
    }

    /**
     * The line is joined straight onto the current text with no separator, and nothing happens
     * once detached.
     */
    private static final void appendTextImpl(LogCenter center, String line) {
        if (center.attached) {
            MutableState<String> state = center.text;
            String combined = state.getValue() + line;
            // Drop trailing whitespace.
            int endIndex = combined.length() - 1;
            CharSequence trimmed;
            if (endIndex >= 0) {
                while (true) {
                    if (!CharsKt.isWhitespace(combined.charAt(endIndex))) {
                        trimmed = combined.subSequence(0, endIndex + 1);
                        break;
                    }

                    --endIndex;
                    if (endIndex < 0) {
                        trimmed = "";
                        break;
                    }
                }
            } else {
                trimmed = "";
            }

            // Keep at most the last MAX_TEXT characters.
            int keep = MAX_TEXT;
            String trimmedText = trimmed.toString();
            int length = trimmedText.length();
            if (keep > length) {
                keep = length;
            }

            state.setValue(trimmedText.substring(length - keep));
            MutableIntState revisionState = center.revision;
            revisionState.setValue(revisionState.getValue() + 1);
        }
    }

    private static final void onLogImpl(LogCenter center, String tag, String level, String line) {
        // The attached check here runs on the logging thread, and appendText checks again on the
        // main thread, so lines posted just before detach are dropped.
        if (center.attached) {
            center.handler.post(() -> appendText(center, line));
        }
    }

    private static final void showClearFailedToastImpl(LogCenter center) {
        Toast.makeText(center.appContext, "清空失败，请检查 root 授权", 0).show();
    }

    /**
     * Tries a plain write first, then a root shell truncation. An exception or a nonzero shell
     * exit code counts as failure.
     */
    private static final void clearLogFileImpl(LogCenter center) {
        Object result;
        try {
            FilesKt.writeText(new File(LOG_PATH), "", Charsets.UTF_8);
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        // Truncate through root when the direct write fails.
        if (result instanceof Result.Failure) {
            try {
                // The shell no-op with an output redirection truncates the file to zero length.
                String[] script = new String[]{"su", "-c", ": > " + LOG_PATH};
                int code = Runtime.getRuntime().exec(script).waitFor();
                result = code == 0 ? Unit.INSTANCE : ResultKt.createFailure(new IllegalStateException("su exit " + code));
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
        }

        if (result instanceof Result.Failure) {
            // This runs on the clearing thread, so the toast is posted to the main thread.
            center.handler.post(() -> showClearFailedToast(center));
        }

        // Posted whether or not the clear worked, so the listener is always offered back and the
        // text reloaded.
        center.handler.post(() -> restoreListenerAndRefresh(center));
    }

    private static final String trimTextImpl(String it) {
        return StringsKt.trim(it).toString();
    }

    // Keeps non-empty lines; key=value lines are dropped when the value is empty or the key is hidden.
    private static final boolean keepDiagLineImpl(Set hiddenKeys, String it) {
        // Empty lines are dropped. For example "Uptime=5" is hidden by key, "X=" is dropped for
        // its empty value, and "SDK=34" or a line without '=' is kept.
        if (it.length() != 0) {
            int eq = StringsKt.indexOf(it, '=', 0, false);
            if (eq > 0) {
                String key = StringsKt.trim(it.substring(0, eq)).toString();
                if (StringsKt.trim(it.substring(eq + 1)).toString().length() <= 0 || hiddenKeys.contains(key)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
