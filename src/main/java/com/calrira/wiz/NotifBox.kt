/*
 * Hides chosen notifications from the notification shade by hooking the list pipeline's filter
 * coordinators, and keeps the chosen keys plus a looser pkg|id|user identity in text files.
 * install() places the hooks; the first attach hook that sees a NotifPipeline records it, then on
 * the main thread loads the stored sets and registers a collection listener for auto-archiving.
 * The filter hook consults keys, looseIds and user rules on every list pass, and inverts its
 * answer in browse mode. archive, restore and the box-mode toggles change the sets, queue a save
 * on one background thread and post a list rebuild. Each rebuild is checked afterwards and re-sent
 * up to three times. Hook threads, the main handler and the save thread share this state through
 * concurrent collections and volatile fields.
 */
package com.calrira.wiz

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * 通知收纳箱：Hook 通知管线协调器的 shouldFilterOut(entry)，对已收纳的 key 返回 true，
 * 通知就不进展示列表；archive() 随即触发列表重建，通知随之消失。
 *
 * 收纳集与宽松身份映射以纯文本文件保存在本进程的 filesDir 下。
 */
object NotifBox {

    // 已收纳的通知 key
    internal val keys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Maps an archived key to the loose identity recorded when it was archived; written out as
     * "key<TAB>loose" lines.
     */
    private val looseByKey: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Holds the values of looseByKey so the filter hook can test a loose identity with one set
     * lookup.
     */
    internal val looseIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Set to true before any reading starts, so the load from disk is attempted only once per
     * process.
     */
    @Volatile private var keysLoaded = false
    /**
     * Guarded by saveLock; true from the moment save() queues a drain until that drain clears it
     * before writing.
     */
    private var savePending = false

    /**
     * Falls back to dataDir when filesDir is null.
     */
    private fun storeFile(c: Context, name: String): java.io.File =
        java.io.File(c.filesDir ?: c.dataDir, name)

    private val saveLock = Any()
    /**
     * A single daemon thread serializes every file write and does not keep the process alive.
     */
    private val saveExec = Executors.newSingleThreadExecutor { r ->
        Thread(r, "calrira-notifbox-save").apply { isDaemon = true }
    }

    private const val TAG = "NBX"
    /**
     * Prefix joined with simple class names, including inner classes such as RankingCoordinator$4.
     */
    private const val COORD_PKG = "com.android.systemui.statusbar.notification.collection.coordinator."
    private const val ENTRY_CLS = "com.android.systemui.statusbar.notification.collection.NotificationEntry"
    private const val G_LIST = "notifbox_list"
    private const val G_LOOSE = "notifbox_loose"
    private const val G_DROP_LEGACY = "notifbox_dropped"

    /**
     * In browse mode the filter hook shows only archived or rule-matched notifications and hides
     * the rest.
     */
    @Volatile internal var boxModeOn = false

    @Volatile private var badge: Any? = null
    @Volatile internal var keyMissAt = 0L            // “key 不符”日志的节流时间点
    @Volatile private var boxExitPending = false // 退出浏览模式时推迟的重建，由 flushBoxExit 补发

    @Volatile private var pipeline: Any? = null
    @Volatile private var loader: ClassLoader? = null
    @Volatile private var rebuildTarget: Any? = null
    @Volatile private var rebuildMethod: Method? = null
    /**
     * 2 means the chosen method takes an int argument; 1 and 3 take a marker string (see
     * doRebuild).
     */
    @Volatile private var rebuildKind = 0
    @Volatile private var rebuildResolved = false
    internal val ui = Handler(Looper.getMainLooper())
    /**
     * Last hide-log time per key, so each key logs at most once every 5 s; the whole map is
     * cleared once it passes 256 entries.
     */
    internal val hideLogAt = ConcurrentHashMap<String, Long>()
    /**
     * Caches the getKey method per entry class; noKey remembers classes without one, so the
     * reflective lookup runs once per class.
     */
    private val keyMethod = ConcurrentHashMap<Class<*>, Method>()
    private val noKey = ConcurrentHashMap.newKeySet<Class<*>>()

    // enabled() 结果缓存 800ms：shouldFilterOut 每条通知都会调用它。
    @Volatile private var onCache = false
    /**
     * elapsedRealtime of the last refresh of onCache.
     */
    @Volatile private var onAt = 0L

    // 自动收纳：通过 addCollectionListener 注册的代理监听
    @Volatile private var autoListenerDone = false
    /**
     * Time of the last failed or attempted listener registration, used by enabled() to pace
     * retries.
     */
    @Volatile private var autoTriedAt = 0L

    // verifyBuilt 最多补发重建的次数
    private val REBUILD_MAX = 3

    // 调试日志只打前 60 条
    @Volatile private var dbgLeft = 60
    /**
     * After 60 messages this stays silent for the rest of the process.
     */
    private fun dbg(msg: String) {
        if (dbgLeft <= 0) return
        dbgLeft--
        SLog.i("$TAG: " + msg)
    }

    /**
     * Tries two context sources in turn and returns null when both throw or yield null.
     */
    private fun ctx(): Context? =
        runCatching { Ctx.sysUi() }.getOrNull() ?: runCatching { Rx.ctxB() }.getOrNull()

    /**
     * The proxy handler's return value is unboxed for primitive return types, and null there would
     * throw NullPointerException. Void and object returns get null. Object methods sent to the
     * proxy get the same answers, so equals returns false and hashCode returns 0.
     */
    private fun defaultValue(rt: Class<*>): Any? = when (rt) {
        java.lang.Boolean.TYPE -> false
        java.lang.Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        java.lang.Short.TYPE -> 0.toShort()
        java.lang.Byte.TYPE -> 0.toByte()
        java.lang.Character.TYPE -> 0.toChar()
        else -> null
    }

    /**
     * Resolves the rebuild entry on first use and invokes it. Afterwards it schedules a one-time
     * snapshot in browse mode, or otherwise a check that the archived keys left the list. That
     * check runs 450 ms after the first attempt and 350 ms after each retry. Example: doRebuild(p,
     * "archive", 0) invokes the string-taking entry with "calrira-nb-archive#0".
     */
    private fun doRebuild(p: Any, mark: String, retry: Int) {
        resolveRebuild(p)
        var ok = false
        try {
            val m = rebuildMethod; val t = rebuildTarget
            if (m != null && t != null) {
                m.isAccessible = true
                // rebuildListIfBefore 取 int 参数，另外两个入口传一个标记字符串
                if (rebuildKind == 2) {
                    m.invoke(t, 0)
                } else {
                    m.invoke(t, "calrira-nb-$mark#$retry")
                }
                ok = true
            }
        } catch (t: Throwable) {
            SLog.e("$TAG: 重建($mark) 调用失败", t)
        }
        // Only the first attempt is logged, so the retries from verifyBuilt do not repeat this
        // line.
        if (retry == 0) SLog.i(TAG + ": 重建(" + mark + ") 已发出 ok=" + ok)
        // 浏览模式下只打一次快照，不再核对
        if (boxModeOn) {
            ui.postDelayed({ dumpBox(p) }, 400L)
            return
        }
        ui.postDelayed({ verifyBuilt(p, mark, retry) }, if (retry == 0) 450L else 350L)
    }

    /**
     * Clears the flag before writing, so a save() that arrives during writeNow sets it again and
     * this loop makes one more pass. Changes made after a write has begun are therefore always
     * written by a later pass. The loop returns only when no save arrived during the last write.
     */
    private fun drainSave() {
        while (true) {
            synchronized(saveLock) { savePending = false }
            writeNow()
            synchronized(saveLock) {
                if (!savePending) return
            }
        }
    }

    // 打印展示列表中有多少条已收纳、收纳集中有多少条仍在系统里
    private fun dumpBox(p: Any) {
        try {
            val lb = Rt.get(p, "mShadeListBuilder")
            var list = Rt.get(lb, "mNotifList")
            if (list == null) list = Rt.get(lb, "mNotifListContainer")
            if (list !is Collection<*>) return
            var keyHit = 0
            for (e in list) if (keyOf(e)?.let { it in keys } == true) keyHit++
            var present = 0
            for (k in keys) if (stillPresent(k)) present++
            SLog.i(TAG + ": 盒子快照 展示=" + list.size + " 其中收纳=" +
                keyHit + " 收纳集合=" + keys.size + " 其中仍存在=" + present)
        } catch (_: Throwable) {}
    }

    /**
     * shouldFilterOut calls this for every entry, so the config value is re-read at most every 800
     * ms. Example: calls at t=0 and t=500 share one result, and a call at t=900 refreshes it. The
     * same refresh retries the auto-listener registration, at most once every 30 s, while a
     * pipeline is known.
     */
    private fun enabled(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - onAt < 800L) return onCache
        onAt = now
        // 自动收纳监听还没注册成功时，至多每 30 秒重试一次
        if (!autoListenerDone && now - autoTriedAt > 30000L) {
            val p = pipeline
            if (p != null) {
                autoTriedAt = now
                try { installAutoListener(p) } catch (_: Throwable) {}
            }
        }
        val on = try { Cfg.notifBox() } catch (_: Throwable) { false }
        // Logs only when the switch changes.
        if (on != onCache) SLog.i(TAG + ": 开关=" + on)
        onCache = on
        return on
    }

    /**
     * Loads the archived keys and loose identities once. It also counts and deletes the legacy
     * drop file, and only that count is kept.
     */
    private fun ensureKeys() {
        if (keysLoaded) return
        try {
            val c = ctx() ?: return
            keysLoaded = true
            readSet(c, G_LIST, keys)
            readLoose(c)
            // 旧版删除集文件：只数一下非空行，然后删掉
            val drop = try {
                val f = storeFile(c, "notifbox_dropped.txt")
                var n = 0
                if (f.exists()) f.readLines().forEach { if (it.isNotEmpty()) n++ }
                if (f.exists()) f.delete()
                n
            } catch (_: Throwable) { 0 }
            SLog.i(TAG + ": 读回收纳 收纳=" + keys.size + " 宽松=" + looseByKey.size +
                " 清掉删除集=" + drop + " dir=" + c.filesDir)
        } catch (t: Throwable) { SLog.e("$TAG: 读回收纳失败", t) }
    }

    /**
     * Hooks attach(NotifPipeline) on up to three coordinators, because any one of them is enough
     * to hand the pipeline to onPipeline, which keeps only the first. Returns the number of hooks
     * placed, or 0 when the NotifPipeline class cannot be loaded.
     */
    private fun hookAttach(cl: ClassLoader?): Int {
        val piCls = try { Rt.cls(cl, "com.android.systemui.statusbar.notification.collection.NotifPipeline") } catch (_: Throwable) { null } ?: return 0
        var n = 0
        for (name in arrayOf("RankingCoordinator", "DataStoreCoordinator", "BubbleCoordinator")) {
            val cls = try { Rt.cls(cl, COORD_PKG + name) } catch (_: Throwable) { null } ?: continue
            val m = try { cls.getDeclaredMethod("attach", piCls) } catch (_: Throwable) { null }
            if (m == null) continue
            try { m.isAccessible = true } catch (_: Throwable) {}
            val cb = object : XMH() {
                override fun afterHookedMethod(param: XMP) {
                    onPipeline(param.args.getOrNull(0), name)
                }
            }
            val hook = XBridge.hookMethod(m, cb)
            if (hook != null) n++
        }
        if (n == 0) SLog.i(TAG + ": 没找到任何 attach(NotifPipeline)")
        return n
    }

    /**
     * Hooks the two-argument shouldFilterOut of two anonymous filter classes. In the before-hook,
     * returning without a result lets the original filter decide, and setResult(true) marks the
     * entry as filtered out. Returns the number of hooks placed.
     */
    private fun hookHideFilter(cl: ClassLoader?): Int {
        var n = 0
        for (name in arrayOf("RankingCoordinator\$4", "RankingCoordinator\$5")) {
            val cls = try { Rt.cls(cl, COORD_PKG + name) } catch (_: Throwable) { null } ?: continue
            val m = try { Rt.methodByName(cls, "shouldFilterOut", 2) } catch (_: Throwable) { null } ?: continue
            try { m.isAccessible = true } catch (_: Throwable) {}
            val cb = object : XMH() {
                override fun beforeHookedMethod(param: XMP) {
                    val entry = param.args.getOrNull(0)
                    // An entry without a readable key is never touched. The key is read before
                    // enabled(), so the cached switch is consulted only for real entries.
                    val key = keyOf(entry) ?: return
                    if (!enabled()) return
                    val ruleHit = ruleMatches(entry)
                    val loose = looseOf(entry)
                    val looseHit = loose != null && loose in looseIds
                    val contains = key in keys
                    // 普通模式放行未收纳的通知；浏览模式反过来，只放行收纳过的
                    val show = if (boxModeOn) contains || looseHit || ruleHit else !contains && !looseHit && !ruleHit
                    if (show) {
                        if (!boxModeOn) {
                            // Diagnostic only. When a shown notification shares its package with
                            // archived keys, neither the exact key nor the loose identity matched,
                            // and this is logged at most once every 2 s.
                            val pkg = pkgOfKey(key) ?: return
                            val samePkg = keys.filter { pkgOfKey(it) == pkg }
                            if (samePkg.isNotEmpty()) {
                                val now = SystemClock.uptimeMillis()
                                if (now - keyMissAt > 2000L) {
                                    keyMissAt = now
                                    SLog.i(StringBuilder("NBX: key不符且宽松身份也没命中 收到=[")
                                        .append(key).append("] 宽松=").append(loose ?: "null").append(" 同包已收纳(").append(samePkg.size)
                                        .append(")=[").append(samePkg.first()).append("]").toString())
                                }
                            }
                        }
                        return
                    }
                    // A notification caught by a rule in normal mode is added to the archived set
                    // and saved, without a loose identity, so it remains archived even if the
                    // rules change.
                    if (ruleHit && !boxModeOn && key !in keys) {
                        keys.add(key)
                        save()
                    }
                    param.setResult(true)
                    val now = SystemClock.uptimeMillis()
                    val last = hideLogAt[key]
                    // A missing entry counts as time 0, so the first hide of a key always logs.
                    if (now - (last ?: 0L) > 5000L) {
                        if (hideLogAt.size > 256) hideLogAt.clear()
                        hideLogAt[key] = now
                        SLog.i(TAG + ": " + (if (boxModeOn) "浏览模式隐藏 " else "已隐藏 ") + key +
                            (if (ruleHit) " [规则]" else if (!contains && looseHit) " [宽松收纳]" else " [收纳]"))
                    }
                }
            }
            if (XBridge.hookMethod(m, cb) != null) n++
        }
        if (n == 0) SLog.i(TAG + ": 没找到 shouldFilterOut（通知收纳将无效）")
        return n
    }

    /**
     * After each tryRemoveNotification call it waits 300 ms, then drops the key's records only if
     * the notification is really gone. Returns 1 if the hook was placed, otherwise 0.
     */
    private fun hookRemoval(cl: ClassLoader?): Int {
        val cls = try { Rt.cls(cl, "com.android.systemui.statusbar.notification.collection.NotifCollection") } catch (_: Throwable) { null } ?: return 0
        val m = try { Rt.methodByName(cls, "tryRemoveNotification", 1) } catch (_: Throwable) { null } ?: return 0
        try { m.isAccessible = true } catch (_: Throwable) {}
        val cb = object : XMH() {
            override fun afterHookedMethod(param: XMP) {
                val k = keyOf(param.args.getOrNull(0)) ?: return
                // 稍等再核对：通知确实没了才清掉它的收纳记录
                ui.postDelayed({ purgeIfGone(k) }, 300L)
            }
        }
        val hook = XBridge.hookMethod(m, cb)
        return if (hook != null) 1 else 0
    }

    /**
     * Needs the loader stored by install(). A dynamic proxy implements NotifCollectionListener,
     * and only onEntryAdded reaches maybeAuto. addCollectionListener is searched up the class
     * chain because it may be declared on a superclass. Every failure stamps autoTriedAt, so
     * enabled() tries again no sooner than 30 s later.
     */
    private fun installAutoListener(p: Any) {
        if (autoListenerDone) return
        val cl = loader ?: return
        val listenerCls = try { Rt.cls(cl, "com.android.systemui.statusbar.notification.collection.notifcollection.NotifCollectionListener") } catch (_: Throwable) { null } ?: return
        val proxy = try {
            Proxy.newProxyInstance(listenerCls.classLoader, arrayOf(listenerCls)) { _, pm, pa ->
                try {
                    // Errors in maybeAuto are swallowed here, so they never reach the collection's
                    // own event dispatch.
                    if (pm.name == "onEntryAdded") maybeAuto(pa?.getOrNull(0))
                } catch (_: Throwable) {}
                defaultValue(pm.returnType)
            }
        } catch (_: Throwable) { null } ?: return
        val m = try {
            // 沿父类逐级查 declaredMethods
            var mm: Method? = null
            var c: Class<*>? = p.javaClass
            while (c != null && c != Any::class.java && mm == null) {
                for (x in c.declaredMethods) if (x.name == "addCollectionListener" && x.parameterCount == 1) { mm = x; break }
                c = c.superclass
            }
            mm?.apply { try { isAccessible = true } catch (_: Throwable) {} }
        } catch (_: Throwable) { null }
        if (m == null) { autoTriedAt = SystemClock.elapsedRealtime(); SLog.e("$TAG: 注册自动收纳监听失败：找不到 addCollectionListener", null); return }
        try {
            m.invoke(p, proxy)
            autoListenerDone = true
            SLog.i(TAG + ": " + "自动收纳监听已注册")
        } catch (t0: Throwable) {
            autoTriedAt = SystemClock.elapsedRealtime()
            var t = t0
            // Method.invoke wraps the callee's exception; the log shows the inner cause instead.
            val tt = (t as? InvocationTargetException)?.targetException; if (tt != null) t = tt
            SLog.e(TAG + ": " + "注册" + "自动收纳监听" + "失败(" + t.javaClass.simpleName + ")", t)
        }
    }

    // 宽松身份：包名|id|用户，key 对不上时用它认回同一条通知
    internal fun looseOf(entry: Any?): String? {
        if (entry == null) return null
        val sbn = try { NotifBoxRules.sbnOf(entry) } catch (_: Throwable) { null } ?: return null
        val pkg = try { sbn.javaClass.getMethod("getPackageName").invoke(sbn) as? String } catch (_: Throwable) { null } ?: return null
        val id = try { sbn.javaClass.getMethod("getId").invoke(sbn) as? Int } catch (_: Throwable) { null } ?: return null
        val user = try {
            val u = sbn.javaClass.getMethod("getUser").invoke(sbn)
            u.javaClass.getMethod("getIdentifier").invoke(u) as? Int
        } catch (_: Throwable) { null }
        return pkg + "|" + id + "|" + (user ?: 0)
    }

    /**
     * Unlike ruleMatches, this also archives the entry on a match, without requesting a rebuild.
     */
    private fun matchesRule(entry: Any?, key: String): Boolean {
        val (pkg, title) = NotifBoxRules.signatureOf(entry) ?: return false
        if (!NotifBoxRules.matches(pkg, title)) return false
        archive(key, entry, false)
        dbg("规则收纳 key=" + shortKey(key) + " " + pkg + "/" + title)
        return true
    }

    // 自动收纳：重要度低或 ambient、且不响的通知
    private fun maybeAuto(entry: Any?) {
        // Order matters. Already archived keys stop here, and rule matches are archived even when
        // the auto switch is off. Only after that do the exempt packages, ongoing entries and
        // flagged entries return early.
        if (entry == null || !enabled()) return
        val key = keyOf(entry) ?: return
        if (key in keys || matchesRule(entry, key)) return
        val auto = try { Cfg.notifBoxAuto() } catch (_: Throwable) { false }
        if (!auto) return
        val sbn = NotifBoxRules.sbnOf(entry)
        if (sbn != null) {
            val pkg = (try { Rt.callNoArg(sbn, "getPackageName") } catch (_: Throwable) { null }) as? String
            if (pkg == "com.android.systemui" || pkg == BuildConfig.APPLICATION_ID) return
            val ongoing = (try { Rt.callNoArg(sbn, "isOngoing") } catch (_: Throwable) { null }) as? Boolean ?: false
            if (ongoing) return
            val flags = (try { Rt.callNoArg(sbn, "getFlags") } catch (_: Throwable) { null }) as? Int ?: 0
            // 0x62 = FLAG_ONGOING_EVENT | FLAG_NO_CLEAR | FLAG_FOREGROUND_SERVICE
            if ((flags and 0x62) != 0) return
        }
        // Unreadable importance defaults to 3, and noisy must be exactly false or unknown.
        // Example: importance 2 and not noisy is archived, while importance 3 and not ambient is
        // kept. No rebuild is sent, so hiding waits for the filter hook on a later list pass.
        val importance = (try { Rt.callNoArg(entry, "getImportance") } catch (_: Throwable) { null }) as? Int ?: 3
        val ranking = try { Rt.callNoArg(entry, "getRanking") } catch (_: Throwable) { null }
        val ambient = (try { ranking?.let { Rt.callNoArg(it, "isAmbient") } } catch (_: Throwable) { null }) as? Boolean ?: false
        val noisy = (try { ranking?.let { Rt.callNoArg(it, "isNoisy") } } catch (_: Throwable) { null }) as? Boolean
        if (noisy != true && (importance < 3 || ambient)) {
            archive(key, entry, false)
            dbg("自动收纳 key=" + shortKey(key) + " imp=" + importance + " ambient=" + ambient)
        }
    }

    // 第一个拿到 NotifPipeline 的 attach 钩子记下它，再到主线程读回收纳集并注册自动收纳监听
    internal fun onPipeline(p: Any?, src: String) {
        // First caller wins; later attach hooks are ignored. The rebuild entry is resolved right
        // away on the hook's thread, and file loading is deferred to the main thread.
        if (p == null || pipeline != null) return
        pipeline = p
        resolveRebuild(p)
        try {
            Handler(Looper.getMainLooper()).post {
                try {
                    ensureKeys()
                    NotifBoxRules.ensureLoaded()
                    installAutoListener(p)
                    SLog.i(TAG + ": pipeline 就绪(" + src + ") 收纳=" + keys.size + " 规则=" + NotifBoxRules.count())
                } catch (_: Throwable) {}
            }
        } catch (_: Throwable) {}
    }

    // key 形如 user|pkg|…，取出第二段作为包名
    internal fun pkgOfKey(k: String): String? {
        // Example: "0|com.app|5|null|10001" gives "com.app". "0|app|5" gives null because the
        // segment has no dot, and a key without a second '|' also gives null (b is -1).
        val a = k.indexOf('|')
        if (a <= 0) return null
        val b = k.indexOf('|', a + 1)
        if (b <= a) return null
        val pkg = k.substring(a + 1, b)
        return if (pkg.contains('.') && !pkg.contains('|')) pkg else null
    }

    /**
     * Keeps the records if the notification still exists. The loose identity is dropped either
     * way unless another key still holds it, but a save and a badge update happen only when the key was actually archived.
     */
    private fun purgeIfGone(k: String) {
        if (stillPresent(k)) { dbg("通知仍存在，不清 key=" + shortKey(k)); return }
        val removed = keys.remove(k)
        looseByKey.remove(k)?.let { if (it !in looseByKey.values) looseIds.remove(it) }
        if (!removed) return
        save()
        dbg("原通知已消失，清 key=" + shortKey(k))
        refreshBadge()
    }

    /**
     * Each line is split at its first tab; lines whose tab is the first or last character are
     * skipped. Memory is cleared only when the file exists.
     */
    private fun readLoose(c: Context) {
        try {
            val f = storeFile(c, "notifbox_loose.txt")
            if (!f.exists()) return
            looseByKey.clear()
            looseIds.clear()
            for (line in f.readLines()) {
                val sep = line.indexOf('\t')
                if (sep <= 0 || sep >= line.length - 1) continue
                val k = line.substring(0, sep)
                val v = line.substring(sep + 1)
                looseByKey[k] = v
                looseIds.add(v)
            }
        } catch (_: Throwable) {}
    }

    /**
     * One key per line, empty lines skipped. A missing file leaves the in-memory set as it is.
     */
    private fun readSet(c: Context, group: String, out: MutableSet<String>) {
        try {
            val f = storeFile(c, "$group.txt")
            if (!f.exists()) return
            out.clear()
            for (line in f.readLines()) {
                if (line.isEmpty()) continue
                out.add(line)
            }
        } catch (_: Throwable) {}
    }

    /**
     * Nothing happens until onPipeline has stored the pipeline; the call is always made on the
     * main thread.
     */
    private fun rebuild(mark: String) {
        val p = pipeline
        if (p == null) { SLog.i(TAG + ": 重建跳过(" + mark + ") —— pipeline=null（attach 钩子没拿到）"); return }
        ui.post { doRebuild(p, mark, 0) }
    }

    /**
     * Does nothing until bindBadge has supplied a View; the count is read when the posted task
     * runs.
     */
    private fun refreshBadge() {
        val bv = badge as? View ?: return
        try {
            Handler(Looper.getMainLooper()).post {
                try { NotifBoxUi.update(bv, archivedCount()) } catch (_: Throwable) {}
            }
        } catch (_: Throwable) {}
    }

    /**
     * Runs once, since the flag is set first. The first of three entry points found wins, in the
     * order below, and if none is found later rebuilds do nothing.
     */
    private fun resolveRebuild(p: Any) {
        if (rebuildResolved) return
        rebuildResolved = true

        // 1) ShadeListBuilder.rebuildListIfBefore
        val lb = Rt.get(p, "mShadeListBuilder")
        val rbi = Rt.methodByName(lb?.javaClass, "rebuildListIfBefore", 1)
        if (rbi != null) {
            rebuildMethod = rbi; rebuildTarget = lb; rebuildKind = 2
            SLog.i(TAG + ": 重建通道=rebuildListIfBefore(0)")
            return
        }
        // 2) pipeline 上的 requestListRebuild
        val m1 = Rt.methodByName(p.javaClass, "requestListRebuild", 1)
        if (m1 != null) { rebuildMethod = m1; rebuildTarget = p; rebuildKind = 1; SLog.i(TAG + ": 重建通道=requestListRebuild"); return }
        // 3) mNotifCollection 上的 dispatchEventsAndRebuildList
        val coll = Rt.get(p, "mNotifCollection")
        val m3 = Rt.methodByName(coll?.javaClass, "dispatchEventsAndRebuildList", 1)
        if (m3 != null) { rebuildMethod = m3; rebuildTarget = coll; rebuildKind = 3; SLog.i(TAG + ": 重建通道=dispatchEventsAndRebuildList"); return }
        SLog.e("$TAG: 找不到任何重建入口（收纳后列表不会刷新）", null)
    }

    /**
     * A pure check with no side effects, unlike matchesRule.
     */
    internal fun ruleMatches(entry: Any?): Boolean {
        val (pkg, title) = NotifBoxRules.signatureOf(entry) ?: return false
        return NotifBoxRules.matches(pkg, title)
    }

    // 在后台线程写盘；排队期间再有改动只会多排一轮
    internal fun save() {
        // If the executor rejects the task, the flag is reset so a later save() can queue again.
        synchronized(saveLock) {
            if (savePending) return
            savePending = true
        }
        val queued = runCatching { saveExec.execute { drainSave() } }
        if (queued.isFailure) {
            synchronized(saveLock) { savePending = false }
        }
    }

    /**
     * Keeps the first 42 characters and appends an ellipsis.
     */
    private fun shortKey(k: String): String = if (k.length <= 42) k else k.substring(0, 42) + "…"

    /**
     * A linear scan of getAllNotifs. It returns false when no pipeline is known or the call fails,
     * and purgeIfGone reads that as gone.
     */
    private fun stillPresent(k: String): Boolean {
        val p = pipeline ?: return false
        return try {
            val all = Rt.callNoArg(p, "getAllNotifs")
            if (all is Collection<*>) all.any { it != null && keyOf(it)?.let { kk -> kk == k } == true }
            else false
        } catch (_: Throwable) { false }
    }

    // 重建后核对展示列表：仍有已收纳的 key 就再补发重建，至多 REBUILD_MAX 次
    private fun verifyBuilt(p: Any, mark: String, retry: Int) {
        try {
            val lb = Rt.get(p, "mShadeListBuilder")
            var list = Rt.get(lb, "mNotifList")
            if (list == null) list = Rt.get(lb, "mNotifListContainer")
            if (list !is Collection<*>) return
            var keyHit = 0
            for (e in list) if (keyOf(e)?.let { it in keys } == true) keyHit++
            if (keyHit == 0) {
                if (retry > 0) SLog.i(TAG + ": 重建(" + mark + ") 第" + (retry + 1) + "次生效 展示列表=" + list.size)
                return
            }
            if (retry >= REBUILD_MAX) {
                SLog.i(TAG + ": 重建(" + mark + ") 补" + retry + "次仍未滤掉 展示列表=" + list.size + " 命中=" + keyHit)
                return
            }
            SLog.i(TAG + ": 重建(" + mark + ") 第" + (retry + 1) + "次没滤掉(展示=" + list.size + " 命中=" + keyHit + ") → 再补一次")
            doRebuild(p, mark, retry + 1)
        } catch (_: Throwable) {}
    }

    /**
     * Writes name.tmp and renames it over the target. If the rename fails, it writes the target
     * directly and deletes the temp file.
     */
    private fun writeAtomic(c: Context, name: String, body: String) {
        try {
            val f = storeFile(c, name)
            val tmp = File(f.parentFile, "$name.tmp")
            tmp.writeText(body)
            if (!tmp.renameTo(f)) {
                f.writeText(body)
                tmp.delete()
            }
        } catch (t: Throwable) { SLog.e("$TAG: 保存 $name 失败", t) }
    }

    private fun writeNow() {
        try {
            // Loading first means an early save cannot overwrite the stored files with sets that
            // were never read back.
            ensureKeys()
            val c = ctx() ?: return
            writeAtomic(c, "$G_LIST.txt", keys.joinToString("\n"))
            val loose = looseByKey.entries.joinToString("\n") { "${it.key}\t${it.value}" }
            writeAtomic(c, "$G_LOOSE.txt", loose)
        } catch (t: Throwable) { SLog.e("$TAG: 保存失败", t) }
    }

    // rebuild=false 时只记入收纳集，不触发列表重建
    fun archive(key: String?, entry: Any? = null, rebuild: Boolean = true) {
        // Does nothing when the key is empty or the feature is off. A key that is already archived
        // is still saved, and any new loose identity is recorded.
        if (key.isNullOrEmpty()) return
        if (!enabled()) return
        val first = keys.add(key)
        // 同时记下宽松身份
        looseOf(entry)?.let { looseByKey[key] = it; looseIds.add(it) }
        save()
        if (rebuild) {
            SLog.i("$TAG: 收纳时系统里有该 key=" + stillPresent(key))
            rebuild("archive")
        }
        refreshBadge()
        SLog.i(TAG + ": 收纳 key=[" + key + "] 共=" + archivedCount() + " fresh=" + first)
    }

    fun archivedCount(): Int = keys.size

    /**
     * The badge is updated right away with the current count.
     */
    fun bindBadge(b: View) { badge = b; refreshBadge() }

    fun boxMode(): Boolean = boxModeOn

    /**
     * With rebuild=false the rebuild is only marked as pending, and flushBoxExit sends it later.
     */
    fun exitBoxMode(tag: String, rebuild: Boolean = true) {
        if (!boxModeOn) return
        boxModeOn = false
        if (rebuild) rebuild("boxMode-exit") else boxExitPending = true
        refreshBadge()
        SLog.i("$TAG: 退出收纳箱浏览模式($tag) rebuild=$rebuild")
    }

    fun flushBoxExit() {
        // Does nothing unless exitBoxMode deferred a rebuild; the flag is cleared so it runs only
        // once.
        if (!boxExitPending) return
        boxExitPending = false
        rebuild("boxMode-exit")
        SLog.i(TAG + ": 收起完成，补重建（回默认视图）")
    }

    fun install(cl: ClassLoader?): Int {
        // The loader must be stored before any hook can fire, because installAutoListener reads
        // it. Returns the total number of hooks placed.
        loader = cl
        var n = hookAttach(cl)
        n += hookHideFilter(cl)
        n += hookRemoval(cl)
        n += NotifBoxUi.hookLongPress(cl)
        n += NotifBoxUi.hookHeader(cl)
        SLog.i(TAG + ": 安装完成 挂上=" + n)
        return n
    }

    fun isArchived(key: String?): Boolean = key != null && key in keys

    fun keyOf(entry: Any?): String? {
        if (entry == null) return null
        val c = entry.javaClass
        // Classes known to have no getKey return null without reflection; a non-String result also
        // gives null.
        if (c in noKey) return null
        var m = keyMethod[c]
        if (m == null) {
            m = try { Rt.methodByName(c, "getKey", 0) } catch (_: Throwable) { null }
            if (m == null) { noKey.add(c); return null }
            keyMethod[c] = m
        }
        return try { m.invoke(entry) as? String } catch (_: Throwable) { null }
    }

    fun restore(key: String?) {
        // The rebuild and save run even when the key was not archived; only the log depends on the
        // removal.
        if (key.isNullOrEmpty()) return
        val removed = keys.remove(key)
        val own = looseByKey.remove(key)
        val live = looseOfKey(key)
        if (live != null) {
            looseByKey.entries.removeAll { it.value == live }
            looseIds.remove(live)
        }
        if (own != null && own != live && own !in looseByKey.values) looseIds.remove(own)
        save()
        rebuild("restore")
        refreshBadge()
        if (removed) SLog.i(TAG + ": 恢复 key=" + shortKey(key) + " 剩=" + archivedCount())
    }

    private fun looseOfKey(k: String): String? {
        val p = pipeline ?: return null
        return try {
            val all = Rt.callNoArg(p, "getAllNotifs") as? Collection<*> ?: return null
            all.firstOrNull { it != null && keyOf(it) == k }?.let { looseOf(it) }
        } catch (_: Throwable) { null }
    }

    fun restoreAll() {
        val n = keys.size
        // An empty set is a no-op, so no save or rebuild happens.
        if (n == 0) return
        keys.clear()
        looseByKey.clear()
        looseIds.clear()
        save()
        rebuild("restoreAll")
        refreshBadge()
        SLog.i(TAG + ": 全部恢复 n=" + n)
    }

    fun toggleBoxMode(): Boolean {
        // Clearing boxExitPending drops any deferred exit rebuild, since the rebuild below already
        // refreshes the list.
        boxModeOn = !boxModeOn; boxExitPending = false
        rebuild("boxMode")
        refreshBadge()
        SLog.i(TAG + ": 收纳箱浏览模式=" + boxModeOn + " 收纳=" + keys.size)
        return boxModeOn
    }
}
