package com.calrira.wiz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock

/**
 * 应用进程里：从打开页面的 Intent 取网址（url 只看常见位置，probe 翻遍 extras），
 * 找到就用 Ev 的 URL 广播发给 system_server，由 Sug.onWebUrl 处理。
 */
class Act {
    companion object {
        /** 常见的网址 extra 键：微信内置浏览器 rawUrl，其它多为 url */
        private val URL_KEYS = arrayOf("rawUrl", "url", "URL", "key_url", "extra_url", "webview_url")

        @Volatile private var lastUrl: String? = null
        @Volatile private var lastAt = 0L

        /** data 或常见 extra 里的 http(s) 网址；没有时 null。 */
        @JvmStatic
        fun url(i: Intent): String? {
            val d = i.dataString
            if (isWeb(d)) return d
            val ex = i.extras ?: return null
            for (k in URL_KEYS) {
                val v = runCatching { ex.getString(k) }.getOrNull()
                if (isWeb(v)) return v
            }
            // 分享进来的文字里带链接
            return Sug.extUrl(runCatching { ex.getCharSequence(Intent.EXTRA_TEXT)?.toString() }.getOrNull())
        }

        /**
         * 常见位置没有时翻一遍所有 extras（含嵌套 Bundle）里的字符串，找到网址也发出去，并记下是哪个
         * 键，便于以后补进 URL_KEYS。
         */
        @JvmStatic
        fun probe(i: Intent) {
            val ex = i.extras ?: return
            val found = scan(ex, 0) ?: return
            SLog.r("WebProbe", "Web: probe ${i.component?.className} key=${found.first}", 5000L)
            on(found.second)
        }

        private fun scan(b: Bundle, depth: Int): Pair<String, String>? {
            for (k in runCatching { b.keySet().toList() }.getOrDefault(emptyList())) {
                val v = runCatching { @Suppress("DEPRECATION") b.get(k) }.getOrNull()
                if (v is CharSequence) Sug.extUrl(v.toString())?.let { return k to it }
                // Nested bundles are followed two levels deep.
                if (v is Bundle && depth < 2) scan(v, depth + 1)?.let { return it }
            }
            return null
        }

        /** 发给 system_server；同一网址 10 秒内只发一次（onCreate 与 onNewIntent 可能都到）。 */
        @JvmStatic
        fun on(u: String) {
            val now = SystemClock.uptimeMillis()
            if (u == lastUrl && now - lastAt < 10_000L) return
            lastUrl = u
            lastAt = now
            val c = runCatching {
                Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
            }.getOrNull() ?: return
            runCatching { c.sendBroadcast(Ev.it(Ev.ACTION_URL).putExtra("url", u)) }
                .onFailure { SLog.e("Web: 发送网址失败", it) }
        }

        private fun isWeb(s: String?): Boolean = s != null && (s.startsWith("http://") || s.startsWith("https://"))
    }
}
