/*
 * Keeps a table of blocked notifications in a concurrent map and mirrors it to a text file. Each
 * rule is keyed by a package name plus a signature. signatureOf, typeNameOf and sbnOf pull the
 * package, signature and title out of a notification record. Callers build a Rule from these
 * values and pass it to add, and matches later checks notifications against the table. Each method
 * that reads or changes the table calls ensureLoaded first, and add, remove and clearAll rewrite
 * the whole file through save.
 */
package com.calrira.wiz

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap

// ─────────── 屏蔽规则表 ───────────
// 规则：记录被屏蔽的 (包名, 通知签名)。key = "包名|签名"。
//   - 签名优先用 channelId
//   - channelId 空时，fallback 用通知本身的 tag/id/key

object NotifBoxRules {
    private const val FILE = "notifbox_rules.txt"
    private const val SEP = "|"
    /**
     * Keys are always Rule.key ("pkg|sig"), so adding a rule with the same package and signature
     * replaces the old rule.
     */
    private val rules = ConcurrentHashMap<String, Rule>()
    @Volatile
    private var loaded = false

    /** 取 Context（先取 SystemUI 的，取不到再退回 Rx.ctxB）。 */
    private fun ctx(): Context? =
        runCatching { Ctx.sysUi() }.getOrNull()
            ?: runCatching { Rx.ctxB() }.getOrNull()

    /**
     * filesDir is preferred, and dataDir is used only when filesDir is null.
     */
    private fun file(context: Context): File =
        File(context.filesDir ?: context.dataDir, FILE)

    /**
     * A line with fewer than two fields is dropped, and missing name fields become empty. For
     * example, "com.a|c:msg" gives Rule("com.a", "c:msg", "", "").
     */
    private fun parse(line: String): Rule? {
        if (line.isBlank()) return null
        val p = line.split(SEP)
        if (p.size < 2) return null
        return Rule(p[0], p[1], p.getOrElse(2) { "" }, p.getOrElse(3) { "" })
    }

    /** 抓通知的 (包名 + 签名)；取不到 sbn 或包名时返回 null。 */
    fun signatureOf(sbn: Any?): Pair<String, String>? {
        val sbn = sbnOf(sbn) ?: return null
        val pkg = runCatching { Rt.callNoArg(sbn, "getPackageName") }.getOrNull() as? String ?: return null
        return Pair(pkg, sigOf(sbn))
    }

    /**
     * 通知的标识签名：
     * 优先用 channelId；
     * 无 channel 时 fallback 用通知自身的 tag/id/key。
     */
    private fun sigOf(any: Any): String {
        // 1) 频道 id
        val chanId = runCatching {
            Rt.callNoArg(any, "getNotification")?.let { Rt.callNoArg(it, "getChannelId") }
        }.getOrNull() as? String
        // Each signature carries a one-letter prefix for its source, so a channel "x" and a tag
        // "x" give different signatures, "c:x" and "t:x".
        if (!chanId.isNullOrEmpty()) return "c:$chanId"
        // 2) 无频道 → 通知自身标识
        val tag = runCatching { Rt.callNoArg(any, "getTag") }.getOrNull() as? String
        if (!tag.isNullOrEmpty()) return "t:$tag"
        val id = runCatching { Rt.callNoArg(any, "getId") }.getOrNull() as? Int
        if (id != null) return "i:$id"
        val key = runCatching { Rt.callNoArg(any, "getKey") }.getOrNull() as? String
        // Only the part of the key before the first '#' is kept, and a key without '#' is used
        // whole.
        if (!key.isNullOrEmpty()) return "k:${key.substringBefore('#')}"
        // An empty signature means no source gave a value. matches never returns true for it, but
        // add still stores such a rule.
        return ""
    }

    fun add(rule: Rule) {
        ensureLoaded()
        // A blank package is rejected silently, so the file is not rewritten.
        if (rule.pkg.isBlank()) return
        rules[rule.key] = rule
        save()
        val app = rule.pkg
        // The log label falls back to the signature when the type name is blank.
        val label = rule.typeName.ifBlank { rule.sig }
        SLog.i("$TAG: 加规则 $app / $label 共=${rules.size}")
    }
    fun all(): List<Rule> {
        ensureLoaded()
        // Rules are sorted by app name, then package, then type name, so rules from one app stay
        // together.
        return rules.values.sortedWith(compareBy({ it.appName }, { it.pkg }, { it.typeName }))
    }

    /**
     * A null or empty package yields "". When no Context is available or the package lookup
     * throws, the package name itself is returned.
     */
    fun appNameOf(pkg: String?): String = pkg?.takeIf(String::isNotEmpty)?.let {
        runCatching {
            ctx()?.let { c ->
                val pm = c.packageManager
                val ai = pm.getApplicationInfo(it, 0)
                pm.getApplicationLabel(ai).toString()
            }
        }.getOrNull() ?: it
    }.orEmpty()

    fun clearAll() { ensureLoaded(); rules.clear(); save(); SLog.i("$TAG: 规则清空") }
    fun count(): Int { ensureLoaded(); return rules.size }

    /** 缓存未装则从盘读回（只尝试一次），读失败时记日志。 */
    @Synchronized
    fun ensureLoaded() {
        // Because of @Synchronized, two threads cannot read the file at the same time and fill the
        // map twice.
        if (loaded) return
        // The flag is set only after a completed read, so a missing context or a failed read is
        // retried on the next call.
        runCatching {
            val c = ctx() ?: return
            val f = file(c)
            if (!f.exists()) {
                SLog.i("$TAG: 规则表还不存在（首次使用）")
                // A missing file counts as a completed read, so a later save is allowed to create
                // the file.
                loaded = true
                return
            }
            // Rules added before the first completed read stay beside the file's.
            f.readLines().forEach { parse(it)?.let { r -> rules[r.key] = r } }
            loaded = true
            SLog.i("$TAG: 读回规则 ${rules.size} 条")
        }.onFailure { SLog.e("$TAG: 读规则失败", it) }
    }

    fun matches(pkg: String?, sig: String?): Boolean {
        if (pkg.isNullOrEmpty() || sig.isNullOrEmpty()) return false
        ensureLoaded()
        // The lookup uses the same "pkg|sig" form as Rule.key, so the signature has to be built
        // the way sigOf builds it.
        return rules.containsKey("$pkg$SEP$sig")
    }
    fun remove(pkg: String, sig: String) {
        ensureLoaded()
        val k = "$pkg$SEP$sig"
        // Removing an absent key returns early, without rewriting the file or logging.
        rules.remove(k) ?: return
        save()
        SLog.i("$TAG: 删规则 $pkg / $sig 剩=${rules.size}")
    }
    private fun save() {
        runCatching {
            ensureLoaded()
            // Writing is skipped until a read has completed, so the file is not overwritten before
            // its rules are loaded. Until then, changes stay in memory only.
            if (!loaded) return
            val c = ctx() ?: return
            // The file is rewritten whole, with one serialized rule per line.
            file(c).writeText(rules.values.joinToString("\n") { it.serialize() })
        }.onFailure { SLog.e("$TAG: 写规则失败", it) }
    }
    /** 从通知记录里取 sbn（先试 getSbn，取不到再试 getSBN）。 */
    fun sbnOf(any: Any?): Any? = any?.run {
        // The first accessor that returns non-null wins, and a failure of either accessor counts
        // as null.
        runCatching { Rt.callNoArg(this, "getSbn") }.getOrNull()
            ?: runCatching { Rt.callNoArg(this, "getSBN") }.getOrNull()
    }

    /** 通知类型展示名：通知标题（取不到 → 空串，超过 24 字截断）。 */
    fun typeNameOf(sbn: Any?): String {
        val sbn = sbnOf(sbn) ?: return ""
        val notif = runCatching { Rt.callNoArg(sbn, "getNotification") }.getOrNull() ?: return ""
        val title = runCatching { Rt.callNoArg(notif, "getTitle") }.getOrNull() ?: return ""
        // A 30-character title becomes its first 24 characters plus "…", which makes 25 characters
        // in total.
        return title.toString().let { if (it.length > 24) it.substring(0, 24) + "…" else it }
    }

    /** 一条屏蔽规则：记录包名 + 通知签名（channelId 或 tag/id/key）。 */
    data class Rule(val pkg: String, val sig: String, val appName: String, val typeName: String) {
        /**
         * The key is computed on each access, in the same form that matches and remove build.
         */
        val key: String get() = "$pkg$SEP$sig"
        /** → "包名|签名|应用名|类型"，各段中的换行替换为空格。 */
        fun serialize(): String = listOf(pkg, sig, appName, typeName).joinToString(SEP) { it.replace('\n', ' ') }
    }

    private const val TAG = "NBX-RULE"
}
