/*
 * Records which capability groups work on this device by writing a "1" or "0" flag per reported
 * state into settings through whichever Context accepts the write, and answers group queries from
 * a Global setting. report and reportWith queue a state in pending, then flushPending tries each
 * context from candidates in turn. It moves written states into sentOk and, if anything is still
 * queued, arms a delayed retry on the main looper. pending is the lock for both collections, while
 * the retry flags are changed without it. capOf maps a setting key to its group name, from the
 * table first and by prefix otherwise.
 */
package com.calrira.wiz

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

/** 功能可用性上报：把探测到的能力可用状态写进 Settings，[supported] 据此查询。 */
object Caps {
  const val NO_SUPPORT = "当前系统不支持此功能"
  /**
   * Prepended to the state name to form the settings key, so state "fly" is written under
   * "cap_fly".
   */
  private const val PREFIX = "cap_"
  private const val TAG = "CalriraCaps"
  /** key → 能力组名 */
  private val KEY_CAP: Map<String, String> = mapOf(
    "calrira_fly_master" to "fly", "calrira_flyop_master" to "fly", "calrira_fly_pins" to "fly",
    "calrira_fly_stay_off" to "fly", "calrira_fly_scale" to "fly", "calrira_fly_range" to "fly",
    "calrira_icon_size" to "fly",
    "calrira_fly_ui" to "flyb", "calrira_fly_ui_bar" to "flyb", "calrira_fly_border_off" to "flyb",
    "calrira_fly_mini" to "mini", "calrira_fly_mini_easy" to "mini",
    "calrira_idx_master" to "hooks", "calrira_idx_global" to "hooks", "calrira_idx_game" to "hooks",
    "calrira_idx_vib" to "hooks",
    "calrira_sug_master" to "ui", "calrira_nohu_all" to "ui", "calrira_bub_v2" to "ui",
    "calrira_bub_persist" to "ui", "calrira_bub_dbl_close" to "ui", "calrira_bub_sec" to "ui",
    "calrira_bub_info_sec" to "ui",
    "calrira_light_open" to "zoom", "calrira_sidebar_noswipe" to "sidebar",
    "calrira_zoom_max_on" to "flexfix", "calrira_zoom_max" to "flexfix",
    "calrira_zoom_cascade" to "flexfix", "calrira_keyguard_slide" to "slide",
    "calrira_notif_box" to "notifbox", "calrira_notif_box_auto" to "notifbox",
    "calrira_game_master" to "hooks", "calrira_game_block" to "hooks", "calrira_game_block_sug" to "hooks",
    "calrira_video_no_pause" to "video",
    "calrira_mini_big" to "mini", "calrira_dock_keep_alive" to "dock", "calrira_longpress_mute" to "mute",
    "calrira_no_splash" to "hooks", "calrira_screen_keep" to "dock", "calrira_cap_clean" to "hooks",
    "calrira_corner_off" to "hooks", "calrira_landscape_fullscreen" to "hooks", "calrira_double_tap_close" to "hooks",
    "calrira_recents_hide_freeform" to "recents", "calrira_recents_clear_boot" to "hooks",
    "calrira_power_soft_reboot" to "power",
    "calrira_hide_icon" to "hooks"
  )

  /** 收集可用于写入的 Context，排除包名为 android 的 */
  private fun candidates(context: Context?): List<Context> {
    // Contexts are collected in priority order, hint first, and flushPending tries them in this
    // order; a source that throws is left out.
    val out = mutableListOf<Context>()
    if (context != null) {
      out += context
    }
    val cur = try {
      Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication")
        .invoke(null) as? Context
    } catch (t: Throwable) {
      null
    }
    if (cur != null) {
      out += cur
    }
    val b = try { Rx.ctxB() } catch (t: Throwable) { null }
    if (b != null) {
      out += b
    }
    val uiPackage = if (cur == null) { false } else { true }
    val sysUI = try { Ctx.sysUi(uiPackage) } catch (t: Throwable) { null }
    if (sysUI != null) {
      out += sysUI
    }
    val ctx = try { Cfg.ctx } catch (t: Throwable) { null }
    if (ctx != null) {
      out += ctx
    }
    val system = try { Cfg.sysContext() } catch (t: Throwable) { null }
    if (system != null) {
      out += system
    }
    // A context is also dropped when reading its packageName throws.
    return out.filter { runCatching { it.packageName != "android" }.getOrDefault(false) }
  }

  /** 取某个 key 所属的能力组；找不到按前缀归组，其余归 hooks */
  @JvmStatic
  fun capOf(key: String?): String? {
    if (key == null) return null
    KEY_CAP[key]?.let { return it }
    // Unmapped keys fall back by prefix, e.g. "calrira_fly_foo" gives "fly", and anything else,
    // such as "calrira_x", gives "hooks".
    return when {
      key.startsWith("calrira_fly") -> "fly"
      key.startsWith("calrira_idx") -> "hooks"
      key.startsWith("calrira_sug") || key.startsWith("calrira_bub") -> "ui"
      key.startsWith("calrira_game") -> "hooks"
      key == "calrira_light_open" -> "zoom"
      key == "calrira_power_soft_reboot" -> "power"
      else -> "hooks"
    }
  }

  /** 已上报待成功投递的状态；key → 状态值（重复上报同一状态时自动去重） */
  private val pending = LinkedHashMap<String, Boolean>()
  /** 已成功上报的状态键集合（"key=true/false"）；相同状态不重复写 */
  private val sentOk = HashSet<String>()
  /**
   * retryScheduled keeps at most one delayed flush queued, 3000 ms later on the main looper;
   * retries is only ever incremented, so at most six retries are scheduled in total.
   */
  private var retryScheduled = false
  private var retries = 0

  /** 首页「运行环境」：LSPosed / Root 状态 */
  fun lspStatus(): Pair<Boolean, String> = homeLspStatus()
  fun rootStatus(): Pair<Boolean, String> = homeRootStatus()

  @JvmStatic
  fun report(state: String, supported: Boolean) {
    reportWith(null, state, supported)
  }

  /** 同 [report]，可额外传入一个优先尝试写入的 Context */
  @JvmStatic
  fun reportWith(hintContext: Context?, state: String, supported: Boolean) {
    runCatching {
      synchronized(pending) {
        // The return leaves reportWith entirely: a state that is not waiting and was already
        // written with the same value is not written again, while a waiting state just has its
        // value replaced.
        if (!pending.containsKey(state) && reportedPassed(state, supported)) return
        pending[state] = supported
      }
      flushPending(hintContext)
    }
  }

  private fun reportedPassed(state: String, supported: Boolean): Boolean {
    return sentOk.contains("$state=$supported")
  }

  @JvmStatic
  fun flushPending(hintContext: Context? = null) {
    runCatching {
      // Works on a snapshot of the keys, but reads each value again under the lock, so a newer
      // report made meanwhile is the one written.
      val items = synchronized(pending) { pending.keys.toList() }
      if (items.isEmpty()) return
      val list = candidates(hintContext)
      if (list.isEmpty()) {
        scheduleRetry()
        return
      }

      val handled = mutableListOf<String>()
      for (ctx in list) {
        for (state in items) {
          if (state in handled) continue
          val value = synchronized(pending) { pending[state] } ?: continue
          // A state counts as written once gsetC returns true for any context, and later contexts
          // skip it.
          if (Cfg.gsetC(ctx, PREFIX + state, if (value) "1" else "0")) handled.add(state)
        }
        if (handled.size == items.size) break
      }
      if (handled.isNotEmpty()) {
        // Removing the opposite entry keeps one value per state in sentOk, e.g. "fly=true" becomes
        // "fly=false" once a false report is written.
        synchronized(pending) {
          handled.forEach { state ->
            pending.remove(state)?.let { sentOk.remove("$state=${!it}"); sentOk.add("$state=$it") }
          }
        }
        Log.i(TAG, "cap flushed $handled")
      }
      if (synchronized(pending) { pending.isNotEmpty() }) scheduleRetry()
    }
  }

  private fun scheduleRetry() {
    if (retryScheduled || retries >= 6) return
    retryScheduled = true
    retries++
    runCatching {
      Handler(Looper.getMainLooper()).postDelayed({
        retryScheduled = false
        runCatching { flushPending(null) }
      }, 3000L)
    }
  }

  /** 当前是否支持某能力组；默认 true，仅 Settings 中明确记为 "0" 时返回 false */
  @JvmStatic
  fun supported(cap: String): Boolean? {
    // C17 上这两组能力的结果固定
    if (cap == "video" && Cfg.isC17()) return false
    if (cap == "recents" && Cfg.isC17()) return true
    // With no context the group counts as supported, and likewise when the setting is missing or
    // unreadable, since only the exact string "0" yields false; null is never returned.
    val ctx = Ui.appCtx ?: Cfg.ctx ?: return true
    return runCatching { Settings.Global.getString(ctx.contentResolver, "calrira_cap_$cap") }.getOrNull() != "0"
  }
}
