package com.calrira.wiz;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * 配置导出 / 导入：全部配置项 ⇄ JSON
 *
 * 把当前所有配置序列化成带格式的 JSON（用作「导出配置」），
 * 以及读取导出的 JSON 恢复配置（用作「导入配置」）。
 */
public final class Backup {
    public static final int $stable = 0;
    public static final Backup INSTANCE = new Backup();
    private static final String MAGIC = "calrira-config";
    private Backup() {
    }
    /**
     * Every value is written as a string. The "app" marker is what read() checks on import, and
     * the output is indented by 2.
     */
    public final String exportJson() throws JSONException {
        Map<String, String> cfg = Cfg.snapshot();
        JSONObject root = new JSONObject();
        root.put("app", MAGIC);
        root.put("version", BuildConfig.VERSION_NAME);
        root.put("time", System.currentTimeMillis());
        JSONObject c = new JSONObject();
        for (Map.Entry<String, String> entry : cfg.entrySet()) {
            c.put(entry.getKey(), entry.getValue());
        }
        root.put("cfg", c);
        return root.toString(2);
    }
    /**
     * Each rejection goes through Intrinsics.throwIllegalState with a message. These cases are an unreadable
     * file, invalid JSON, the wrong "app" marker, or a missing or empty "cfg".
     */
    public final String read(Context ctx, Uri uri) throws IOException {
        InputStream input = ctx.getContentResolver().openInputStream(uri);
        if (input == null) {
            Intrinsics.throwIllegalState("无法读取所选文件");
            return null;
        }
        String text;
        // The stream is closed on both the failure path and the success path.
        try {
            text = new String(ByteStreamsKt.readBytes(input), Charsets.UTF_8);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(input, th);
            }
        }
        input.close();
        Object parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Throwable th2) {
            parsed = ResultKt.createFailure(th2);
        }
        if (parsed instanceof Result.Failure) {
            Intrinsics.throwIllegalState("文件不是有效的 JSON");
            return null;
        }
        JSONObject json = (JSONObject) parsed;
        // A file without "app" gives an empty string here and is rejected.
        if (!Intrinsics.areEqual(json.optString("app"), MAGIC)) {
            Intrinsics.throwIllegalState("不是本模块导出的配置文件");
            return null;
        }
        JSONObject node = json.optJSONObject("cfg");
        if (node == null) {
            Intrinsics.throwIllegalState("配置文件里没有配置项");
            return null;
        }
        LinkedHashMap<String, String> fresh = new LinkedHashMap<>();
        Iterator<String> itKeys = node.keys();
        while (itKeys.hasNext()) {
            String strNext = itKeys.next();
            // optString turns non-string values into their string form.
            fresh.put(strNext, node.optString(strNext));
        }
        // An empty "cfg" object is rejected, so an import never restores an empty config.
        if (fresh.isEmpty()) {
            Intrinsics.throwIllegalState("配置文件里没有配置项");
            return null;
        }
        return Cfg.restoreSnapshot(fresh);
    }
    public final int write(Context ctx, Uri uri) throws IOException, JSONException {
        String text = exportJson();
        // Mode "wt" truncates an existing file, so a shorter export leaves no old bytes behind.
        OutputStream output = ctx.getContentResolver().openOutputStream(uri, "wt");
        if (output == null) {
            Intrinsics.throwIllegalState("无法写入所选文件");
            return 0;
        }
        try {
            byte[] bytes = text.getBytes(Charsets.UTF_8);
            output.write(bytes);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(output, th);
            }
        }
        output.close();
        // The count comes from a new snapshot taken after writing, not from the exported text.
        return Cfg.snapshot().size();
    }
}
