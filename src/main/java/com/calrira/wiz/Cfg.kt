/*
 * Keeps the module's settings and shares them between the app process and the hooked processes.
 * Each key can live in four places: a SharedPreferences store from the Xposed service or
 * framework, one file per key under the app's files/cfg directory, a mirror file per key under
 * /data/system, and a prefixed Settings.Global entry. getInt and getStr cache reads for a short
 * time, and rawInt and rawStr pick between the prefs copy and the file copies by comparing write
 * times. The many gate methods combine the master switch, a feature-group master and a key's own
 * value. Writers (save, saveStr, setBool, writePinsKey) update files and prefs and then broadcast
 * ACTION_CFG through push, pushOne or pushStr; the receiving process calls apply to copy those
 * extras into the /data/system files. Prefs are ignored until attachLocal or attachRemote has
 * connected a store and migratePrefs has marked it migrated.
 */
package com.calrira.wiz

import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.system.Os
import android.util.Log
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.util.concurrent.ConcurrentHashMap

// 配置：远程 prefs 与 cfg 文件读写、广播推送
object Cfg {
    // ── 常量 / 偏好键 ─────────────────────────────────────────────
    const val ACTION_SET = BuildConfig.APPLICATION_ID + ".SET"
    /**
     * App-side store: each setting is a separate file named exactly after its key.
     */
    private const val OWN_DATA = "/data/data/" + BuildConfig.APPLICATION_ID
    private const val APP_DIR = "$OWN_DATA/files/cfg"
    private const val DBG_PATH = "$OWN_DATA/files/dbg.log"
    /**
     * Mirror files written by apply() in the receiving process; rawInt and rawStr compare their
     * mtimes against the prefs timestamp of the same key.
     */
    private const val SYS_DIR = "/data/system/calrira_cfg"
    private const val LOG_PATH = "/data/system/calrira.log"
    private const val SETTINGS_PREFIX = "calrira_"
    /**
     * Tolerance when comparing a prefs write time with a file mtime. With a prefs stamp of 10_000
     * ms, a sys file stamped 10_800 still loses (10_000 + 1000 >= 10_800), but one stamped 11_500
     * wins.
     */
    private const val FILE_SLACK_MS = 1000L
    /**
     * masterOn re-reads its files at most once per this many milliseconds of uptime.
     */
    private const val MASTER_TTL = 1000L
    /**
     * Prefs flag; until it is true, usablePrefs returns null and every read falls back to the
     * files.
     */
    private const val P_MIGRATED = "_migrated_v1"
    /**
     * Scratch key that attachRemote writes and reads back to find out whether the remote store
     * accepts writes.
     */
    private const val P_PROBE = "_probe"
    private const val P_REV = ""
    const val PREFS_NAME = "calrira_cfg"
    /**
     * Stored in place of an empty pin list, because saveStrImpl drops empty values; pinsOf and
     * fanPins turn it back into an empty string.
     */
    const val PINS_EMPTY = "0"
    const val LIST_V1 = ""
    /**
     * Each key name is used as the prefs key, as the file name in both cfg directories and as the
     * broadcast extra name.
     */
    const val K_APP_KEEP = "calrira_app_keep"
    const val K_BUBBLE_APPS = "calrira_bubble_apps"
    const val K_BUB_DBL_CLOSE = "calrira_bub_dbl_close"
    const val K_BUB_INFO_SEC = "calrira_bub_info_sec"
    const val K_BUB_PERSIST = "calrira_bub_persist"
    const val K_BUB_POS = "calrira_bub_pos"
    const val K_BUB_POS_LAND = "calrira_bub_pos_land"
    const val K_BUB_SEC = "calrira_bub_sec"
    const val K_BUB_SWIPE_CLOSE = "calrira_bub_swipe_close"
    const val K_BUB_V2 = ""
    const val K_CAP_CLEAN = "calrira_cap_clean"
    const val K_CONTACT_BAR = "calrira_contact_bar"
    const val K_CORNER_OFF = "calrira_corner_off"
    const val K_DBG = "calrira_dbg"
    const val K_DEFAULTS_OFF_V1 = "calrira_defaults_off_v1"
    const val K_DOCK_KEEP_ALIVE = "calrira_dock_keep_alive"
    const val K_DOUBLE_TAP_CLOSE = "calrira_double_tap_close"
    const val K_DUAL_MODE = "calrira_dual_mode"
    const val K_EGG_MASTER = "calrira_egg_master"
    const val K_FLYME_WIN = "calrira_flyme_win"
    const val K_FLYOP_MASTER = "calrira_flyop_master"
    const val K_FLY_ANGLE = "calrira_fly_angle"
    const val K_FLY_BORDER_OFF = "calrira_fly_border_off"
    const val K_FLY_CLOSE = "calrira_fly_close"
    const val K_FLY_DIR = "calrira_fly_dir"
    const val K_FLY_GAP_IN = "calrira_fly_gap_in"
    const val K_FLY_GAP_OUT = "calrira_fly_gap_out"
    const val K_FLY_LEFT = "calrira_fly_left"
    const val K_FLY_MASTER = "calrira_fly_master"
    const val K_FLY_MINI = "calrira_fly_mini"
    const val K_FLY_MINI_EASY = "calrira_fly_mini_easy"
    const val K_FLY_MINI_SWIPE = "calrira_fly_mini_swipe"
    const val K_FLY_PINS = "calrira_fly_pins"
    const val K_FLY_PINS_IN = "calrira_fly_pins_in"
    const val K_FLY_PINS_L = "calrira_fly_pins_l"
    const val K_FLY_PINS_OUT = "calrira_fly_pins_out"
    const val K_FLY_PINS_R = "calrira_fly_pins_r"
    const val K_FLY_RANGE = "calrira_fly_range"
    const val K_FLY_RIGHT = "calrira_fly_right"
    const val K_FLY_RING_CONTENT_IN = "calrira_fly_ring_content_in"
    const val K_FLY_RING_CONTENT_OUT = "calrira_fly_ring_content_out"
    const val K_FLY_SCALE = "calrira_fly_scale"
    const val K_FLY_SIDE_SPLIT = "calrira_fly_side_split"
    const val K_FLY_STAY_OFF = "calrira_fly_stay_off"
    const val K_FLY_UI = ""
    const val K_FLY_UI_BAR = "calrira_fly_ui_bar"
    const val K_GAME_BLOCK = "calrira_game_block"
    const val K_GAME_BLOCK_SUG = "calrira_game_block_sug"
    const val K_GAME_MASTER = "calrira_game_master"
    const val K_HAND_BAR = "calrira_hand_bar"
    const val K_HIDE_ICON = "calrira_hide_icon"
    const val K_ICON_SIZE = "calrira_icon_size"
    const val K_IDX_GAME = "calrira_idx_game"
    const val K_IDX_GLOBAL = "calrira_idx_global"
    const val K_IDX_LAUNCHER = "calrira_idx_launcher"
    const val K_IDX_LEFT = "calrira_idx_left"
    const val K_IDX_MASTER = "calrira_idx_master"
    const val K_IDX_PINS = "calrira_idx_pins"
    const val K_IDX_RIGHT = "calrira_idx_right"
    const val K_IDX_SIDE = "calrira_idx_side"
    const val K_IDX_VIB = "calrira_idx_vib"
    const val K_KG_SLIDE = "calrira_keyguard_slide"
    const val K_LANDSCAPE_FULLSCREEN = "calrira_landscape_fullscreen"
    const val K_LIGHT_GAME = "calrira_light_game"
    const val K_LIGHT_JUMP_SETTINGS = "calrira_light_jump_settings"
    const val K_LIGHT_JUMP_THIRD = "calrira_light_jump_third"
    const val K_LIGHT_NOTIF_LAND = "calrira_light_notif_land"
    const val K_LIGHT_NOTIF_PORT = "calrira_light_notif_port"
    const val K_LIGHT_OPEN = "calrira_light_open"
    const val K_LIGHT_QS = "calrira_light_qs"
    const val K_LIGHT_SHARE = "calrira_light_share"
    const val K_LIGHT_TEXT = "calrira_light_text"
    const val K_LOG_QUIET = "calrira_log_quiet"
    const val K_LONG_PRESS_MUTE = "calrira_longpress_mute"
    const val K_MINI_BIG = "calrira_mini_big"
    const val K_MINI_CORNER = "calrira_mini_corner"
    const val K_MINI_KEEP_POS = "calrira_mini_keep_pos"
    const val K_MINI_SCALE = "calrira_mini_scale"
    const val K_MUSIC_CUSTOM = "calrira_music_custom"
    const val K_MUSIC_CUSTOM_HID = "calrira_music_custom_hid"
    const val K_MUSIC_HIDDEN = "calrira_music_hidden"
    const val K_MUSIC_LIST = "calrira_music_list"
    const val K_MUSIC_PKG = "calrira_music_pkg"
    const val K_NOHU_ALL = "calrira_nohu_all"
    const val K_NOHU_APPS = "calrira_nohu_apps"
    const val K_NOTIFBOX_RESET_V1 = "calrira_notifbox_reset1"
    const val K_NOTIF_BOX = "calrira_notif_box"
    const val K_NOTIF_BOX_AUTO = "calrira_notif_box_auto"
    const val K_NO_SIDE_DRAG = "calrira_no_side_drag"
    const val K_NO_SPLASH = "calrira_no_splash"
    const val K_OPEN_MAX = "calrira_open_max"
    const val K_PAY_ALIPAY_PAYCODE = "calrira_pay_alipay_paycode"
    const val K_PAY_ALIPAY_SCAN = "calrira_pay_alipay_scan"
    const val K_PAY_ON = "calrira_pay_on"
    const val K_PAY_WECHAT_PAYCODE = "calrira_pay_wechat_paycode"
    const val K_PAY_WECHAT_SCAN = "calrira_pay_wechat_scan"
    const val K_POWER_SOFT_REBOOT = "calrira_power_soft_reboot"
    const val K_RAPID_WIDE = "calrira_rapid_wide"
    const val K_RECENTS_CLEAR_BOOT = "calrira_recents_clear_boot"
    const val K_RECENTS_HIDE_FREEFORM = "calrira_recents_hide_freeform"
    const val K_SCREEN_KEEP = "calrira_screen_keep"
    const val K_SIDEBAR_NOSWIPE = "calrira_sidebar_noswipe"
    const val K_SPLIT_WIN = "calrira_split_win"
    const val K_SUG_BROWSER = "calrira_sug_browser"
    const val K_SUG_INFO = "calrira_sug_info"
    const val K_SUG_INFO_APPS = "calrira_sug_info_apps"
    const val K_SUG_INSTALL = "calrira_sug_install"
    const val K_SUG_KEEP = "calrira_sug_keep"
    const val K_SUG_LINK = "calrira_sug_link"
    const val K_SUG_MASTER = "calrira_sug_master"
    const val K_SUG_MSG = "calrira_sug_msg"
    const val K_SUG_MUSIC = "calrira_sug_music"
    const val K_SUG_TORCH = "calrira_sug_torch"
    const val K_SUG_WEB = "calrira_sug_web"
    const val K_SUG_WORD = "calrira_sug_word"
    const val K_VIDEO_NO_PAUSE = "calrira_video_no_pause"
    const val K_ZOOM_CASCADE = "calrira_zoom_cascade"
    const val K_ZOOM_FORGET = "calrira_zoom_forget_size"
    const val K_ZOOM_MAX = "calrira_zoom_max"
    const val K_ZOOM_MAX_ON = "calrira_zoom_max_on"

    /**
     * Own package name; attachLocal and isSelfProcess compare a context's package against it to
     * tell the app process from hooked ones.
     */
    private val PKG_SELF = BuildConfig.APPLICATION_ID

    // ── 状态 ─────────────────────────────────────────────────────
    @JvmField var ctx: Context? = null

    @Volatile private var cFp = 0
    /**
     * Uptime of the last cache reset done by probe().
     */
    @Volatile private var cacheAt = 0L
    @Volatile private var cts = 0L
    /**
     * Uptime of the last masterOnRaw read; probe and invalidate zero it so the next masterOn call
     * re-reads.
     */
    @Volatile private var masterOnAt = 0L
    /**
     * Stops migratePrefs from running twice at once when both the service and the remote path
     * attach.
     */
    @Volatile private var migrating = false
    /**
     * Temporary overrides that push() reports for the two notification-box keys while save or
     * pushNotifBoxBothOff is writing them; null means read the stored value normally.
     */
    @Volatile private var notifBoxAutoPushValue: Boolean? = null
    @Volatile private var notifBoxPushValue: Boolean? = null
    /**
     * Makes ensureOwnership run once per process.
     */
    private var ownerChecked = false
    @Volatile private var revAt = 0L
    /**
     * One-second cache for sleepingNow().
     */
    @Volatile private var sleepAt = 0L
    @Volatile private var sleepVal = false
    /**
     * One-second cache for vibMaster().
     */
    private var vibSysAt = 0L
    /**
     * zoomMax caches on elapsedRealtime rather than uptime, and invalidate does not clear this
     * cache.
     */
    @Volatile private var zoomMaxAt = 0L

    // 远程 prefs
    @Volatile private var remotePrefs: SharedPreferences? = null
    @Volatile private var localPrefs: SharedPreferences? = null
    @Volatile private var prefAttachDone = false
    /**
     * Write permission per store, set only after a connection succeeds; writablePrefs checks
     * lpWritable and rpWritable.
     */
    @Volatile private var prefWritable = false
    @Volatile private var lpWritable = false
    @Volatile private var rpWritable = false
    /**
     * Ensures the Xposed service listener is registered at most once per process.
     */
    @Volatile private var serviceRequested = false

    /**
     * Booleans set in the app process while no writable store existed; flushPending writes them
     * once a store connects.
     */
    private val pendingSets = ConcurrentHashMap<String, Boolean>()
    /**
     * Last revision number written by prefPut or prefPutStr.
     */
    @Volatile private var revSeen = Int.MIN_VALUE

    /**
     * Keys whose values must parse as an Int before migration or restore accepts them.
     */
    private val NUM_KEYS = setOf(K_FLY_RANGE, K_FLY_CLOSE, K_FLY_SCALE, K_ICON_SIZE, K_BUB_SEC, K_BUB_INFO_SEC, K_ZOOM_MAX,
                                  K_FLY_MINI_SWIPE, K_FLY_GAP_IN, K_FLY_GAP_OUT, K_FLY_ANGLE, K_FLY_DIR, K_MINI_SCALE, K_MINI_CORNER)
    /**
     * Package and pin list keys checked by migrationValueOk.
     */
    private val LIST_KEYS = setOf(K_BUBBLE_APPS, K_NOHU_APPS, K_SUG_INFO_APPS,
                                  K_FLY_PINS, K_IDX_PINS, "calrira_pins", "clones")

    /**
     * Position keys; migration and restore accept a value only if it contains a comma.
     */
    private val POS_KEYS = setOf(K_BUB_POS, K_BUB_POS_LAND, "calrira_bub2_pos", "calrira_bub2_pos_land")

    /**
     * Per-key read caches; probe clears them every 300 ms and invalidate clears them after every
     * write.
     */
    private val intCache = ConcurrentHashMap<String, Int>()
    private val strCache = ConcurrentHashMap<String, String>()
    /**
     * Keys already logged as having no value, so warn logs each key once.
     */
    private val warned = HashSet<String>()
    /**
     * Last result of masterOnRaw; starts true so the master reads as on before the first check.
     */
    @Volatile private var masterOnValue = true
    private var vibSysVal = true
    /**
     * -1 means not yet computed; zoomMax only reuses positive cached values.
     */
    @Volatile private var zoomMaxCache = -1

    /**
     * Keys left out of snapshot() and passed over by restoreSnapshot().
     */
    private val BACKUP_SKIP = setOf("recents", "clones", "calrira_recents_visible", "calrira_fan_pins_snapshot",
        "calrira_hidden_apps", "calrira_more_mode", "calrira_seen_version")

    /**
     * Maps old key names to current ones during restore; being empty, every key restores under its
     * own name.
     */
    private val RESTORE_ALIAS = emptyMap<String, String>()

    /**
     * Collects key=value pairs while apply() runs so applyLogFlush can log them as one line.
     */
    private val applyLog = StringBuilder()
    /**
     * Last pin key=value seen by putOneStr, so index bar and panel redraws fire only when pins
     * actually change.
     */
    private var lastPinsBcast = ""

    // 这些键变化时推送整份配置，其余布尔键单条推送
    private val FULL_PUSH_KEYS = setOf(K_EGG_MASTER, K_FLYOP_MASTER, K_SUG_MASTER, K_APP_KEEP, K_FLY_STAY_OFF)

    /**
     * Boolean keys, stored as 1/0. push() sends each (the five master-type keys are sent
     * separately as gated values), apply() writes each to the sys directory, migratePrefs stores
     * them as Int, and applyDefaultsOffOnce turns all but the egg master off.
     */
    private val BOOL_KEYS = listOf(
        K_EGG_MASTER, K_SUG_MASTER, K_DOUBLE_TAP_CLOSE, K_VIDEO_NO_PAUSE, K_LANDSCAPE_FULLSCREEN, K_LONG_PRESS_MUTE,
        K_DOCK_KEEP_ALIVE, K_SCREEN_KEEP, K_CAP_CLEAN, K_CORNER_OFF, K_DBG, K_LOG_QUIET, K_SUG_TORCH, K_SUG_MSG,
        K_SUG_INFO, "", K_BUB_PERSIST, K_BUB_DBL_CLOSE, K_POWER_SOFT_REBOOT, K_SUG_KEEP, K_APP_KEEP, K_SUG_LINK,
        K_SUG_WORD, K_SUG_MUSIC, K_SUG_INSTALL, K_SUG_WEB, K_SUG_BROWSER, K_FLY_STAY_OFF, K_NOHU_ALL, K_FLY_MASTER,
        "", K_FLY_UI_BAR, K_FLY_BORDER_OFF, K_NO_SPLASH, K_HIDE_ICON, K_OPEN_MAX, K_DUAL_MODE, K_FLYME_WIN,
        K_HAND_BAR, K_CONTACT_BAR, K_PAY_WECHAT_PAYCODE, K_PAY_WECHAT_SCAN, K_PAY_ALIPAY_PAYCODE, K_PAY_ALIPAY_SCAN,
        K_PAY_ON, K_FLY_LEFT, K_FLY_RIGHT, K_FLY_MINI, K_FLY_MINI_EASY, K_MINI_BIG, K_GAME_MASTER, K_RAPID_WIDE,
        K_NO_SIDE_DRAG, K_ZOOM_FORGET, K_MINI_KEEP_POS, K_GAME_BLOCK_SUG, K_GAME_BLOCK, K_FLYOP_MASTER,
        K_LIGHT_OPEN, K_LIGHT_NOTIF_PORT, K_LIGHT_NOTIF_LAND, K_LIGHT_QS, K_LIGHT_JUMP_SETTINGS,
        K_LIGHT_JUMP_THIRD, K_LIGHT_SHARE, K_LIGHT_TEXT, K_LIGHT_GAME, K_SIDEBAR_NOSWIPE, K_IDX_MASTER,
        K_IDX_RIGHT, K_IDX_LEFT, K_IDX_LAUNCHER, K_IDX_GLOBAL, K_IDX_GAME, K_IDX_VIB, K_RECENTS_HIDE_FREEFORM,
        K_RECENTS_CLEAR_BOOT, K_ZOOM_MAX_ON, K_SPLIT_WIN, K_KG_SLIDE, K_ZOOM_CASCADE, K_NOTIF_BOX, K_NOTIF_BOX_AUTO)

    /**
     * String keys that apply() copies into the sys directory and that saveStrImpl broadcasts one
     * at a time through pushStr.
     */
    private val STR_KEYS = listOf(
        K_MUSIC_PKG, K_BUB_POS, K_BUB_POS_LAND, K_FLY_PINS, K_IDX_PINS, K_FLY_RANGE, K_FLY_CLOSE, K_FLY_SCALE,
        K_ICON_SIZE, K_IDX_SIDE, K_MINI_CORNER, K_FLY_GAP_IN, K_FLY_GAP_OUT, K_FLY_ANGLE, K_FLY_DIR,
        K_FLY_RING_CONTENT_IN, K_FLY_RING_CONTENT_OUT, K_MINI_SCALE, K_BUB_SWIPE_CLOSE, K_BUBBLE_APPS,
        K_NOHU_APPS, K_SUG_INFO_APPS, K_BUB_INFO_SEC, K_BUB_SEC, K_ZOOM_MAX)

    /**
     * Keys not pushed by the loops but still migrated, restored and included in the snapshot
     * fallback.
     */
    private val EXTRA_KEYS = listOf(
        K_EGG_MASTER, K_APP_KEEP, K_FLY_STAY_OFF, K_MUSIC_CUSTOM, K_MUSIC_HIDDEN, K_MUSIC_LIST, K_MUSIC_CUSTOM_HID,
        "calrira_pins", "calrira_more_mode", "clones", "calrira_bub2_pos", "calrira_bub2_pos_land",
        "calrira_fan_pins_snapshot", "calrira_recents_visible")

    /**
     * Union of the three lists without duplicates; used by migration, restoreKeyOk and the
     * snapshot fallback.
     */
    private val ALL_KEYS = (BOOL_KEYS + STR_KEYS + EXTRA_KEYS).distinct()

    /**
     * Defaults that push() uses for a boolean with no stored value; keys missing here default to
     * false, while the payment-related keys default to true.
     */
    private val BOOL_DEFAULTS = mapOf(
        K_DBG to false, K_LOG_QUIET to false, K_FLY_MASTER to false, K_IDX_MASTER to false, K_IDX_RIGHT to false,
        K_IDX_LEFT to false, K_IDX_LAUNCHER to false, K_IDX_GLOBAL to false, K_IDX_GAME to false, K_IDX_VIB to false,
        K_NO_SPLASH to false, K_HIDE_ICON to false, K_FLYME_WIN to false, K_SUG_MSG to false, K_SUG_INFO to false,
        "" to false, K_BUB_DBL_CLOSE to false, K_POWER_SOFT_REBOOT to false, K_BUB_PERSIST to false,
        K_NOHU_ALL to false, K_LIGHT_OPEN to false, K_LIGHT_NOTIF_PORT to false, K_LIGHT_NOTIF_LAND to false,
        K_LIGHT_QS to false, K_LIGHT_JUMP_SETTINGS to false, K_LIGHT_JUMP_THIRD to false, K_LIGHT_SHARE to false,
        K_LIGHT_TEXT to false, K_LIGHT_GAME to false, K_SIDEBAR_NOSWIPE to false, K_RECENTS_HIDE_FREEFORM to false,
        K_RECENTS_CLEAR_BOOT to false, K_ZOOM_MAX_ON to false, K_SPLIT_WIN to false, K_RAPID_WIDE to false,
        K_NO_SIDE_DRAG to false, K_KG_SLIDE to false, K_ZOOM_CASCADE to false, K_NOTIF_BOX to false,
        K_NOTIF_BOX_AUTO to false, K_CONTACT_BAR to false,
        K_PAY_ON to true, K_PAY_WECHAT_PAYCODE to true, K_PAY_WECHAT_SCAN to true,
        K_PAY_ALIPAY_PAYCODE to true, K_PAY_ALIPAY_SCAN to true)

    // ── 基础读取 ─────────────────────────────────────────────────
    @JvmStatic
    fun setCtx(c: Context?) { ctx = c; attachLocal(c) }

    /**
     * Calls probe first so a cached value is at most about 300 ms old, then uses the cache or
     * rawInt; any exception returns def and caches nothing.
     */
    @JvmStatic
    fun getInt(key: String, def: Int): Int {
        return try {
            probe()
            intCache[key] ?: rawInt(key, def).also { intCache[key] = it }
        } catch (_: Throwable) { def }
    }
    @JvmStatic
    fun getNumber(key: String, def: Int): Int = intOf(key, def, Int.MIN_VALUE, Int.MAX_VALUE)
    @JvmStatic
    fun getBoolRaw(key: String, def: Boolean): Boolean =
        runCatching { getInt(key, if (def) 1 else 0) == 1 }.getOrDefault(def)

    @JvmStatic
    fun getStr(key: String, def: String?): String {
        return try {
            probe()
            strCache[key] ?: rawStr(key, def)?.also { strCache[key] = it }
        } catch (_: Throwable) { def } ?: def ?: ""
    }

    @JvmStatic
    fun getStrFresh(key: String, def: String): String = runCatching { rawStr(key, def) }.getOrNull() ?: def

    @JvmStatic
    fun getProp(key: String, def: String): String = runCatching {
        val m = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
        m.invoke(null, key, def) as? String ?: def
    }.getOrDefault(def)

    @JvmStatic
    fun masterProbe(): String = runCatching {
        val app = readStr(File(APP_DIR, K_EGG_MASTER).absolutePath)
        val sys = readStr(File(SYS_DIR, K_EGG_MASTER).absolutePath)
        "calrira: 配置 app=${app ?: "-"}${sys ?: "-"}${getStr(K_EGG_MASTER, "1")}"
    }.getOrDefault("")

    /**
     * Hands out prefs only after migration is marked, so a half-filled store never hides values
     * that still live only in the files.
     */
    private fun usablePrefs(): SharedPreferences? {
        val p = prefs() ?: return null
        return if (!runCatching { p.getBoolean(P_MIGRATED, false) }.getOrDefault(false)) null else p
    }

    /**
     * Resolution order: prefs when fresh enough, then the app file (only when prefs lack the key),
     * then the sys file, then a stale prefs value, then def. For example prefs=1 stamped 5_000
     * with a sys file stamped 9_000 skips prefs, and a sys file holding '0' returns 0.
     */
    private fun rawInt(key: String, def: Int): Int {
        // prefs 值仅在不比 sys 文件旧时采用
        val p = usablePrefs()
        val rp = p?.let { prefInt(it, key) }
        val rts = p?.let { prefTs(it, key) } ?: 0L
        val sts = sysTs(key)
        // Prefs win when there is no sys file (mtime 0) or when the prefs stamp plus the slack
        // reaches the sys file mtime.
        if (rp != null && (sts == 0L || rts + FILE_SLACK_MS >= sts)) return rp
        if (rp == null) {
            val ap = readOne(File(APP_DIR, key).absolutePath)
            if (ap >= 0) return ap
        }
        // probeSys gives -1 for a missing file and -2 on error, so a result of 0 or more means the
        // sys file was read.
        val sp = probeSys(key)
        if (sp >= 0) return sp
        // Reached when the sys file's mtime is newer but its content could not be read; the prefs
        // value is then used anyway.
        if (rp != null) return rp
        // Every source came up empty; warn logs the key once per process.
        warn(key)
        return def
    }

    /**
     * A prefs value is replaced only by a non-empty sys file more than the slack newer than its
     * stamp; without a prefs value, the two files are compared by rawStrLegacy. Empty strings from
     * any source count as absent.
     */
    private fun rawStr(key: String, def: String?): String? {
        val p = usablePrefs()
        val rp = p?.let { prefStr(it, key) }
        val rts = p?.let { prefTs(it, key) } ?: 0L
        if (rp != null) {
            if (sysTs(key) > rts + FILE_SLACK_MS) {
                val s = runCatching { readStr(File(SYS_DIR, key).absolutePath) }.getOrNull()
                if (!s.isNullOrEmpty()) return s
            }
            return rp
        }
        val s = rawStrLegacy(key, null)
        if (!s.isNullOrEmpty()) return s
        return def
    }

    // 两个文件都在时取较新的一份
    private fun rawStrLegacy(key: String, def: String?): String? = runCatching {
        val appPath = "$APP_DIR/$key"
        val sysPath = "$SYS_DIR/$key"
        val app = readStr(appPath)
        val sys = readStr(sysPath)
        when {
            app == null && sys == null -> def
            app == null -> sys
            sys != null && File(sysPath).lastModified() > File(appPath).lastModified() -> sys
            else -> app
        }
    }.getOrDefault(def)

    /**
     * File.lastModified returns 0 for a missing file, which rawInt takes to mean there is no sys
     * copy.
     */
    private fun sysTs(key: String): Long =
        runCatching { File(SYS_DIR, key).lastModified() }.getOrDefault(0L)

    @JvmStatic
    fun probeSys(key: String): Int =
        runCatching { readOne(File(SYS_DIR, key).absolutePath) }.getOrDefault(-2)

    /**
     * Accepts any stored type: Boolean maps to 1/0, Long and Float are truncated, and String is
     * trimmed and parsed. An unparsable value gives null, which callers treat as not stored.
     */
    private fun prefInt(p: SharedPreferences, key: String): Int? = runCatching {
        if (!p.contains(key)) return null
        when (val v = p.all[key]) {
            is Int -> v
            is Boolean -> if (v) 1 else 0
            is Long -> v.toInt()
            is Float -> v.toInt()
            is String -> v.trim().toIntOrNull()
            else -> null
        }
    }.getOrNull()

    /**
     * Booleans become "1"/"0" so a prefs value compares the same way as a file value.
     */
    private fun prefStr(p: SharedPreferences, key: String): String? = runCatching {
        if (!p.contains(key)) return null
        when (val v = p.all[key]) {
            is String -> v
            is Int -> v.toString()
            is Boolean -> if (v) "1" else "0"
            else -> v.toString()
        }
    }.getOrNull()

    /**
     * Reads the per-key write time that prefPut, prefPutStr and migratePrefs store next to each
     * value; 0 when absent, which lets any existing sys file look newer in rawStr.
     */
    private fun prefTs(p: SharedPreferences, key: String): Long =
        runCatching { p.getLong(key + "", 0L) }.getOrDefault(0L)

    // ── 远程 prefs ───────────────────────────────────────────────
    private fun writablePrefs(): SharedPreferences? {
        if (lpWritable) localPrefs?.let { return it }
        if (rpWritable) remotePrefs?.let { return it }
        return null
    }

    /**
     * Reads remote first, then local, then tries to attach the service from ctx or Rx.ctxB().
     * localPrefs is set only inside the bind callback, so this usually returns null until that
     * callback has run.
     */
    private fun prefs(): SharedPreferences? {
        remotePrefs?.let { return it }
        localPrefs?.let { return it }
        val c = ctx ?: runCatching { Rx.ctxB() }.getOrNull() ?: return null
        attachLocal(c)
        return localPrefs
    }

    /**
     * True only when a store is connected and already migrated.
     */
    @JvmStatic
    fun prefsReady(): Boolean = usablePrefs() != null

    /**
     * Prefers Ctx.get() and falls back to ctx.
     */
    @JvmStatic
    fun sysContext(): Context? = Ctx.get() ?: ctx

    @JvmStatic
    fun attachLocal(context: Context?) {
        if (context == null) return
        if (runCatching { context.packageName }.getOrNull() != PKG_SELF) return
        if (serviceRequested) return
        serviceRequested = true
        try {
            XposedServiceHelper.registerListener(object : XposedServiceHelper.OnServiceListener {
                override fun onServiceBind(service: XposedService) {
                    try {
                        val p = service.getRemotePreferences(PREFS_NAME)
                        localPrefs = p; prefWritable = true; lpWritable = true
                        rawLog("service prefs 已连接 keys=" + p.all.size)
                        SLog.i("Cfg: service prefs 已连接 keys=" + p.all.size)
                        migratePrefs(p)
                        backfillTs(p)
                        flushPending()
                    } catch (t: Throwable) {
                        rawLog("" + t); SLog.e("Cfg: service prefs 读取失败", t)
                    }
                }
                // Dropping localPrefs makes writablePrefs fall through to the remote store or
                // return null, even though lpWritable stays set.
                override fun onServiceDied(service: XposedService) {
                    localPrefs = null; prefWritable = false
                    SLog.i("Cfg: service prefs 断开")
                }
            })
            SLog.i("Cfg: XposedServiceHelper 已注册")
            rawLog("XposedServiceHelper 已注册")
        } catch (t: Throwable) {
            SLog.e("Cfg: XposedServiceHelper 注册失败", t)
            rawLog("XposedServiceHelper 注册失败 " + t)
        }
    }

    @JvmStatic
    fun attachRemote(xposed: Any) {
        if (remotePrefs != null) return
        try {
            val m = xposed.javaClass.methods.firstOrNull { it.name == "getRemotePreferences" && it.parameterTypes.size == 1 && it.parameterTypes[0] == String::class.java }
                ?: throw IllegalStateException("框架没有 getRemotePreferences")
            val p = m.invoke(xposed, PREFS_NAME) as? SharedPreferences
                ?: throw IllegalStateException("getRemotePreferences 返回 null")
            remotePrefs = p
            prefAttachDone = true
            val all0 = runCatching { p.all.size }.getOrDefault(-1)
            SLog.i("Cfg: 远程 prefs 已获取 group=$PREFS_NAME keys=$all0")
            try {
                val mig = runCatching { p.getBoolean(P_MIGRATED, false) }.getOrDefault(false)
                rawLog("prefs 探针 keys=${p.all.size} migrated=$mig contains=${p.contains(P_MIGRATED)}${p.all["calrira_sug_msg"]}")
            } catch (t: Throwable) { rawLog("" + t); SLog.e("", t) }
            // Masking to 30 bits keeps the probe value a positive Int that differs between
            // attaches, so the read-back proves this write landed.
            val pv = (System.currentTimeMillis() and 0x3FFFFFFFL).toInt()
            // commit() 同步返回成败
            val doPut = runCatching { p.edit().putInt(P_PROBE, pv).commit() }.getOrDefault(false)
            // Writability is judged by reading the probe back, not by the commit result alone.
            prefWritable = runCatching { p.getInt(P_PROBE, -1) == pv }.getOrDefault(false)
            rpWritable = prefWritable
            SLog.i("Cfg: prefs 接管(remote) write=" + prefWritable + " putOk=" + doPut + " keys=" + runCatching { p.all.size }.getOrDefault(-1))
            // Same follow-up sequence as the service path: migrate, stamp, then flush queued sets.
            migratePrefs(p)
            backfillTs(p)
            flushPending()
        } catch (t: Throwable) {
            SLog.e("Cfg: 远程 prefs 不可用，退回旧读法", t)
        }
    }

    private fun backfillTs(p: SharedPreferences) {
        var n = 0
        try {
            if (!p.getBoolean("", false)) {
                val ed = p.edit()
                val now = System.currentTimeMillis()
                for (k in p.all.keys) {
                    if (!k.endsWith("") && !k.startsWith("_")) {
                        ed.putLong(k + "", now)
                        n++
                    }
                }
                ed.putBoolean("", true)
                if (ed.commit()) SLog.i("" + n)
            }
        } catch (_: Throwable) {}
    }

    // 首次接管 prefs 时把旧文件 / Settings.Global 中的值迁入
    private fun migratePrefs(p: SharedPreferences) {
        if (migrating) return
        if (runCatching { p.getBoolean(P_MIGRATED, false) }.getOrDefault(false) || !prefWritable) return
        migrating = true
        runCatching {
            val boolSet = BOOL_KEYS.toHashSet()
            val ed = p.edit()
            var n = 0
            for (k in ALL_KEYS) {
                if (runCatching { p.contains(k) }.getOrDefault(false)) continue
                val raw = runCatching { rawStrLegacy(k, null) }.getOrNull() ?: globalRaw(k)
                if (raw.isNullOrEmpty()) continue
                val v = raw.trim()
                if (!migrationValueOk(k, v)) {
                    SLog.i("" + k + "=" + v)
                    continue
                }
                // Any boolean text other than "0" becomes 1, so "1", "true" and "yes" all migrate
                // as on.
                if (k in boolSet) ed.putInt(k, if (raw.trim() != "0") 1 else 0) else ed.putString(k, raw.trim())
                ed.putLong(k + "", System.currentTimeMillis())
                n++
            }
            // Increments the revision counter and sets the migrated flag in the same commit as the
            // values, then clears the caches so the next reads switch to prefs.
            val rev = runCatching { p.getInt(P_REV, 0) }.getOrDefault(0)
            ed.putInt(P_REV, rev + 1)
            ed.putBoolean(P_MIGRATED, true)
            ed.commit()
            intCache.clear(); strCache.clear(); masterOnAt = 0L
            SLog.i("" + n)
        }.exceptionOrNull()?.let { SLog.e("", it) }
        // Reset outside runCatching so a failed migration can be tried again on the next attach.
        migrating = false
    }

    /**
     * Numeric keys must parse as an Int, position keys must contain a comma, and keys outside the
     * list set are always accepted.
     */
    private fun migrationValueOk(key: String, v: String): Boolean {
        if (key in NUM_KEYS) return v.toIntOrNull() != null
        if (key in POS_KEYS) return v.contains(",")
        if (key !in LIST_KEYS || v.startsWith(LIST_V1) || v.contains(".") || v == "0" || v.isEmpty()) return true
        return false
    }

    /**
     * Writes every queued boolean as 1/0 in one commit and clears the queue only if the commit
     * succeeds, so a failed flush is retried on the next attach. No timestamps are written with
     * these values.
     */
    private fun flushPending() {
        if (pendingSets.isEmpty()) return
        try {
            val p = writablePrefs() ?: return
            val ed = p.edit()
            var n = 0
            for ((k, v) in pendingSets) { ed.putInt(k, if (v) 1 else 0); n++ }
            if (ed.commit()) { pendingSets.clear(); invalidate(); rawLog("" + n) }
        } catch (_: Throwable) {}
    }

    // ── 文件 ─────────────────────────────────────────────────────
    private fun readOne(path: String): Int = runCatching {
        val f = File(path)
        if (!f.exists()) return -1
        FileInputStream(f).use { if (it.read() == '0'.code) 0 else 1 }
    }.getOrDefault(-1)

    /**
     * Reads the whole file in one call and trims it; a missing or zero-length file gives null.
     */
    private fun readStr(path: String): String? = runCatching {
        val f = File(path)
        if (!f.exists()) return null
        val n = f.length().toInt()
        if (n <= 0) return null
        val b = ByteArray(n)
        FileInputStream(f).use { it.read(b) }
        String(b, Charsets.UTF_8).trim()
    }.getOrNull()

    /**
     * Writes a single '1' or '0' byte, makes the parent directories and the file readable by other
     * users so other processes can read them, then invalidates the caches. Errors are swallowed.
     */
    private fun writeOne(path: String, v: Boolean) { try { val f = File(path); f.parentFile?.let { it.mkdirs(); it.setReadable(true, false); it.setExecutable(true, false) }; val b = if (v) '1'.code else '0'.code; FileOutputStream(f).use { it.write(b) }; f.setReadable(true, false); chmod(f.absolutePath, 420); invalidate() } catch (_: Throwable) {} }

    /**
     * Same as writeOne for string values, written as UTF-8 bytes and followed by invalidate.
     */
    @JvmStatic
    fun writeStr(path: String, value: String) { try { val f = File(path); f.parentFile?.let { it.mkdirs(); it.setReadable(true, false); it.setExecutable(true, false) }; FileOutputStream(f).use { it.write(value.toByteArray()) }; f.setReadable(true, false); chmod(f.absolutePath, 420); invalidate() } catch (_: Throwable) {} }

    /**
     * Returns a Result so callers can ignore chmod failures.
     */
    private fun chmod(path: String, mode: Int): Result<Unit> = runCatching { Os.chmod(path, mode) }

    /**
     * Runs once per process; on the first unwritable file in the app directory it runs a single
     * shell command to chown everything there to the current uid and stops looking.
     */
    private fun ensureOwnership() {
        if (ownerChecked) return
        ownerChecked = true
        try {
            val files = File(APP_DIR).listFiles() ?: return
            for (f in files) {
                if (f.isFile && !f.canWrite()) {
                    val uid = android.os.Process.myUid()
                    Runtime.getRuntime().exec(arrayOf("", "", "chown $uid:$uid $APP_DIR/*")).waitFor()
                    SLog.i("Cfg: 已修复配置属主 uid=$uid")
                    return
                }
            }
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun fixPerms() {
        chmod(OWN_DATA, 457); chmod("$OWN_DATA/files", 457); chmod(APP_DIR, 493)
        for (k in listOf(K_DOUBLE_TAP_CLOSE, K_VIDEO_NO_PAUSE, K_LANDSCAPE_FULLSCREEN, K_LONG_PRESS_MUTE,
                K_DOCK_KEEP_ALIVE, K_SCREEN_KEEP, K_CAP_CLEAN, K_CORNER_OFF, K_SUG_TORCH, K_SUG_MSG, K_SUG_KEEP,
                K_SUG_LINK, K_SUG_MUSIC, K_MUSIC_PKG, K_MUSIC_LIST, K_HIDE_ICON)) {
            permOne(k)
        }
        fixSysDirOwnership()
    }

    /**
     * The marker is written only when the command exits with 0, so a failing command runs again on
     * the next call; the log records whether the sys pins file is writable.
     */
    private fun fixSysDirOwnership() {
        runCatching {
            val marker = File("$APP_DIR/.perms_sys_v2")
            if (marker.exists()) return
            val code = Runtime.getRuntime().exec(arrayOf("", "", "")).waitFor()
            if (code == 0) {
                try {
                    marker.parentFile?.mkdirs()
                    marker.writeText("1")
                } catch (_: Throwable) {}
            }
            val owner = runCatching { File("$SYS_DIR/$K_FLY_PINS").canWrite() }.getOrDefault(false)
            SLog.i("Cfg: 系统侧配置目录属主已修正 code=" + code + " owner=" + owner)
        }.exceptionOrNull()?.let { SLog.e("", it) }
    }

    /**
     * Only files that already exist are touched.
     */
    private fun permOne(key: String) {
        try {
            val f = File("$APP_DIR/$key")
            if (f.exists()) {
                f.setReadable(true, false)
                chmod(f.absolutePath, 420)
            }
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun dbg(s: String) {
        try {
            FileWriter(DBG_PATH, true).use { it.write(s); it.write("\n") }
        } catch (_: Throwable) {}
    }

    /**
     * Resets the caches at most once per 300 ms of uptime, so a value changed by another process
     * shows up within about that time. With cacheAt at 1000 a call at 1200 keeps the caches and a
     * call at 1350 clears them.
     */
    private fun probe() {
        val now = SystemClock.uptimeMillis()
        if (now - cacheAt < 300) return
        cacheAt = now; intCache.clear(); strCache.clear(); masterOnAt = 0L
    }

    @JvmStatic
    fun inv() { invalidate() }

    /**
     * Also rewrites the one-byte .gen file in the app directory, which updates its mtime on every
     * write.
     */
    private fun invalidate() {
        try { intCache.clear(); strCache.clear(); masterOnAt = 0L; FileOutputStream(File(APP_DIR, ".gen")).use { it.write('1'.code) } } catch (_: Throwable) {}
    }

    private fun warn(key: String) {
        try { if (warned.add(key)) SLog.i("" + key) } catch (_: Throwable) {}
    }

    private fun rawLog(s: String) { try { Log.i("CalriraCfg", s) } catch (_: Throwable) {} }

    // ── 总开关 ───────────────────────────────────────────────────
    @JvmStatic
    fun masterOn(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - masterOnAt <= MASTER_TTL) return masterOnValue
        val on = masterOnRaw()
        masterOnValue = on
        masterOnAt = now
        return on
    }

    /**
     * Reads the files directly, never prefs. The app file wins and means on only when it is
     * exactly "1"; otherwise a sys file of "0" means off, and a missing or other sys value means
     * on. For example app "0" gives off, no app file with sys "0" gives off, and no files at all
     * gives on.
     */
    private fun masterOnRaw(): Boolean {
        val app = readStr(File(APP_DIR, K_EGG_MASTER).absolutePath)
        if (app != null) return app == "1"
        val sys = readStr(File(SYS_DIR, K_EGG_MASTER).absolutePath) ?: return true
        if (sys == "0") { SLog.i(""); return false }
        return true
    }

    /**
     * The default "1" leaves the egg master on when nothing is stored.
     */
    @JvmStatic
    fun eggMaster(): Boolean = masterOn() && getStr(K_EGG_MASTER, "1") == "1"

    /**
     * Off unless the key is stored as exactly 1.
     */
    @JvmStatic
    fun flyopMaster(): Boolean = masterOn() && getInt(K_FLYOP_MASTER, 0) == 1

    @JvmStatic
    fun flyMaster(): Boolean = plainGate(K_FLY_MASTER, 0)

    @JvmStatic
    fun flyUi(): Boolean = plainGate("", 0)

    @JvmStatic
    fun gameMaster(): Boolean = masterOn() && getInt(K_GAME_MASTER, 0) == 1

    @JvmStatic
    fun sugMaster(): Boolean = masterOn() && getStr(K_SUG_MASTER, "0") == "1"

    @JvmStatic
    fun msgMaster(): Boolean = masterOn() && getInt("", 0) == 1

    /**
     * Master keys report their gated value; any other key reports whether its raw int is exactly
     * 1.
     */
    @JvmStatic
    fun masterChecked(key: String): Boolean = when (key) {
        K_FLYOP_MASTER -> flyopMaster()
        K_EGG_MASTER -> eggMaster()
        K_PAY_ON -> payOn()
        K_GAME_MASTER -> gameMaster()
        K_SUG_MASTER -> sugMaster()
        else -> getInt(key, 0) == 1
    }

    // ── 门控 ─────────────────────────────────────────────────────
    private fun plainGate(key: String, def: Int = 0): Boolean = masterOn() && getInt(key, def) == 1

    /**
     * flyMaster repeats the masterOn check, which is then served from its one-second cache.
     */
    private fun flyGate(key: String, def: Int = 0): Boolean =
        masterOn() && flyMaster() && getInt(key, def) == 1

    private fun flyopGate(key: String, def: Int = 0): Boolean =
        masterOn() && flyopMaster() && getInt(key, def) == 1

    private fun flyUiGate(key: String, def: Int = 0): Boolean =
        masterOn() && flyUi() && getInt(key, def) == 1

    private fun gameGate(key: String, def: Int = 0): Boolean =
        masterOn() && gameMaster() && getInt(key, def) == 1

    private fun sugGate(key: String, def: Int = 0): Boolean =
        masterOn() && sugMaster() && getInt(key, def) == 1

    /**
     * Light features also need K_LIGHT_OPEN on as their group switch.
     */
    private fun lightGate(key: String, def: Int = 0): Boolean =
        masterOn() && plainGate(K_LIGHT_OPEN, 0) && getInt(key, def) == 1

    // 跨进程门控：prefs 可用时只看 prefs，否则读 cfg 文件
    @JvmStatic
    fun crossProcGate(key: String): Boolean {
        if (!masterOn()) return false
        usablePrefs()?.let { p ->
            val v = prefInt(p, key) ?: return false
            return v == 1
        }
        val disk = readOne(File(APP_DIR, key).absolutePath)
        if (disk >= 0) return disk == 1
        return probeSys(key) == 1
    }

    /**
     * Also requires the suggestion master, unlike the plain group gates.
     */
    @JvmStatic
    fun appKeep(): Boolean = masterOn() && sugMaster() && getInt(K_APP_KEEP, 0) == 1

    @JvmStatic
    fun sugKeep(): Boolean = sugGate(K_SUG_KEEP)

    /**
     * Ignores the master switch and reads the raw stored value.
     */
    @JvmStatic
    fun flyStayOff(): Boolean = runCatching { getBoolRaw(K_FLY_STAY_OFF, false) }.getOrDefault(false)

    @JvmStatic
    fun sugLink(): Boolean = sugGate(K_SUG_LINK)

    @JvmStatic
    fun nohuAll(): Boolean = msgMaster()

    /**
     * inList treats an empty list as covering every package.
     */
    @JvmStatic
    fun nohuAppOn(pkg: String): Boolean = nohuAll() && inList(K_NOHU_APPS, pkg)

    @JvmStatic
    fun sugInfo(): Boolean = msgMaster()

    @JvmStatic
    fun sugMsg(): Boolean = msgMaster()

    @JvmStatic
    fun sugMsgAll(): Boolean = msgMaster()

    @JvmStatic
    fun sugInfoAppOn(pkg: String): Boolean = sugInfo() && inList(K_SUG_INFO_APPS, pkg)

    @JvmStatic
    fun bubbleAppOn(pkg: String): Boolean = sugMsgAll() && inList(K_BUBBLE_APPS, pkg)

    @JvmStatic
    fun bubDblClose(): Boolean = getBoolRaw(K_BUB_DBL_CLOSE, false)

    /**
     * Clamped to 0..3; an unparsable value gives 0 and "7" gives 3.
     */
    @JvmStatic
    fun bubSwipeMode(): Int =
        runCatching { getStr(K_BUB_SWIPE_CLOSE, "0") }.getOrDefault("0")
            .trim().toIntOrNull()?.coerceIn(0, 3) ?: 0

    @JvmStatic
    fun powerSoftReboot(): Boolean =
        runCatching { getStrFresh(K_POWER_SOFT_REBOOT, "0").trim() == "1" }.getOrDefault(false)

    /**
     * Always off when isC17() is true.
     */
    @JvmStatic
    fun videoNoPause(): Boolean = !isC17() && flyopGate(K_VIDEO_NO_PAUSE)

    /**
     * True on SDK level 37 or higher.
     */
    @JvmStatic
    fun isC17(): Boolean = runCatching { Build.VERSION.SDK_INT >= 37 }.getOrDefault(false)

    @JvmStatic
    fun dockKeep(): Boolean = flyopGate(K_DOCK_KEEP_ALIVE)

    @JvmStatic
    fun doubleTapClose(): Boolean = flyopGate(K_DOUBLE_TAP_CLOSE)

    @JvmStatic
    fun dualMode(): Boolean = flyopGate(K_DUAL_MODE, 0)

    @JvmStatic
    fun noSideDrag(): Boolean = flyopGate(K_NO_SIDE_DRAG, 0)

    @JvmStatic
    fun zoomForgetSize(): Boolean = flyopGate(K_ZOOM_FORGET, 0)

    @JvmStatic
    fun miniKeepPos(): Boolean = flyopGate(K_MINI_KEEP_POS)

    @JvmStatic
    fun flymeWin(): Boolean = flyopGate(K_FLYME_WIN, 0)

    @JvmStatic
    fun capClean(): Boolean = flyopGate(K_CAP_CLEAN)

    @JvmStatic
    fun rapidWide(): Boolean = plainGate(K_RAPID_WIDE, 0)

    @JvmStatic
    fun landscapeFullscreen(): Boolean = flyopGate(K_LANDSCAPE_FULLSCREEN)

    @JvmStatic
    fun miniBig(): Boolean = flyopGate(K_MINI_BIG)

    /**
     * Clamped to 0..3, and 0 whenever the master or the floating-op master is off.
     */
    @JvmStatic
    fun miniCorner(): Int = if (masterOn() && flyopMaster()) intOf(K_MINI_CORNER, 0, 0, 3) else 0

    /**
     * intOf falls back to 135 on a missing or bad value and then clamps, so "300" gives 200 and
     * "90" gives 110.
     */
    @JvmStatic
    fun miniScale(): Int = intOf(K_MINI_SCALE, 135, 110, 200)

    /**
     * Not clamped; any parsable Int is returned as stored.
     */
    @JvmStatic
    fun miniSwipe(): Int = getNumber(K_FLY_MINI_SWIPE, 150)

    @JvmStatic
    fun cornerOff(): Boolean = flyopGate(K_CORNER_OFF)

    @JvmStatic
    fun contactBar(): Boolean = flyopGate(K_CONTACT_BAR, 0)

    @JvmStatic
    fun handBar(): Boolean = flyopGate(K_HAND_BAR, 0)

    @JvmStatic
    fun openMax(): Boolean = flyopGate(K_OPEN_MAX, 0)

    @JvmStatic
    fun splitWin(): Boolean = flyopGate(K_SPLIT_WIN, 0)

    @JvmStatic
    fun screenKeep(): Boolean = flyopGate(K_SCREEN_KEEP)

    @JvmStatic
    fun muteDirect(): Boolean = flyopGate(K_LONG_PRESS_MUTE)

    @JvmStatic
    fun flyMini(): Boolean = flyopGate(K_FLY_MINI)

    @JvmStatic
    fun flyMiniEasy(): Boolean = flyopGate(K_FLY_MINI_EASY)

    @JvmStatic
    fun hideIcon(): Boolean = plainGate(K_HIDE_ICON, 0)

    @JvmStatic
    fun crossZoom(): Boolean = plainGate(K_LIGHT_OPEN, 0)

    @JvmStatic
    fun flyBordOff(): Boolean = plainGate(K_FLY_BORDER_OFF)

    @JvmStatic
    fun flyLeft(): Boolean = plainGate(K_FLY_LEFT)

    @JvmStatic
    fun flyRight(): Boolean = plainGate(K_FLY_RIGHT)

    @JvmStatic
    fun flySideSplit(): Boolean = plainGate(K_FLY_SIDE_SPLIT)

    @JvmStatic
    fun flyUiBar(): Boolean = plainGate(K_FLY_UI_BAR)

    /**
     * Clamped to 0..2, and 0 unless both masters are on.
     */
    @JvmStatic
    fun flyClose(): Int = if (masterOn() && flyopMaster()) intOf(K_FLY_CLOSE, 0, 0, 2) else 0

    /**
     * Default 74, clamped to 48..84, the same range fanRingCap accepts.
     */
    @JvmStatic
    fun flyAngleDeg(): Int = intOf(K_FLY_ANGLE, 74, 48, 84)

    @JvmStatic
    fun flyDirDeg(): Int = intOf(K_FLY_DIR, 0, -5, 5)

    @JvmStatic
    fun flyGapInPct(): Int = intOf(K_FLY_GAP_IN, 24, 0, 60)

    @JvmStatic
    fun flyGapOutPct(): Int = intOf(K_FLY_GAP_OUT, 24, 0, 60)

    /**
     * The default of 40 is also the lower bound, so smaller stored values read as 40.
     */
    @JvmStatic
    fun flyRange(): Int = intOf(K_FLY_RANGE, 40, 40, 80)

    @JvmStatic
    fun flyScale(): Int = intOf(K_FLY_SCALE, 100, 80, 120)

    @JvmStatic
    fun iconSize(): Int = intOf(K_ICON_SIZE, 100, 80, 120)

    @JvmStatic
    fun flyRingContentIn(): String = ringContent(K_FLY_RING_CONTENT_IN)

    @JvmStatic
    fun flyRingContentOut(): String = ringContent(K_FLY_RING_CONTENT_OUT)

    /**
     * Only an exact "recent" selects recent apps; anything else, including a failed read, selects
     * pins.
     */
    private fun ringContent(key: String): String =
        if (runCatching { getStr(key, "pins") }.getOrNull() == "recent") "recent" else "pins"

    /**
     * Always returns 0.
     */
    @JvmStatic
    fun flyZoneMode(): Int = 0

    // 按圈层（1=内，2=外，其余=单圈）和角度求一圈可放的图标数
    @JvmStatic
    fun fanRingCap(ring: Int, angle: Int): Int {
        val a = if (angle < 48) 48 else if (angle > 84) 84 else angle
        return when (ring) {
            1 -> ((a / 24.666666f).toInt() + 1).coerceIn(1, 4)
            2 -> ((a / 12.333333f).toInt() + 1).coerceIn(1, 7)
            else -> (((a - 48) * 3.0f / 26.0f).toInt() + 3).coerceIn(3, 6)
        }
    }

    /**
     * Defaults to on when unset, but also needs flyMaster, which defaults to off.
     */
    @JvmStatic
    fun payOn(): Boolean = flyGate(K_PAY_ON, 1)

    @JvmStatic
    fun payWechatPaycode(): Boolean = flyGate(K_PAY_WECHAT_PAYCODE, 1)

    @JvmStatic
    fun payWechatScan(): Boolean = flyGate(K_PAY_WECHAT_SCAN, 1)

    @JvmStatic
    fun payAlipayPaycode(): Boolean = flyGate(K_PAY_ALIPAY_PAYCODE, 1)

    @JvmStatic
    fun payAlipayScan(): Boolean = flyGate(K_PAY_ALIPAY_SCAN, 1)

    @JvmStatic
    fun sugMusic(): Boolean = sugGate(K_SUG_MUSIC)

    @JvmStatic
    fun sugInstall(): Boolean = sugGate(K_SUG_INSTALL)

    @JvmStatic
    fun sugWeb(): Boolean = sugGate(K_SUG_WEB)

    @JvmStatic
    fun sugBrowser(): Boolean = sugGate(K_SUG_BROWSER)

    @JvmStatic
    fun sugTorch(): Boolean = sugGate(K_SUG_TORCH)

    /**
     * Ignores the master switch; true only for a stored value of exactly 1.
     */
    @JvmStatic
    fun wordOn(): Boolean = runCatching { getInt(K_SUG_WORD, 0) == 1 }.getOrDefault(false)

    @JvmStatic
    fun gameBlockSug(): Boolean = gameGate(K_GAME_BLOCK_SUG)

    @JvmStatic
    fun gameBlock(): Boolean = gameGate(K_GAME_BLOCK)

    @JvmStatic
    fun lightQs(): Boolean = lightGate(K_LIGHT_QS, 0)

    @JvmStatic
    fun lightNotifPort(): Boolean = lightGate(K_LIGHT_NOTIF_PORT, 0)

    @JvmStatic
    fun lightNotifLand(): Boolean = lightGate(K_LIGHT_NOTIF_LAND, 0)

    @JvmStatic
    fun lightJumpSettings(): Boolean = lightGate(K_LIGHT_JUMP_SETTINGS, 0)

    @JvmStatic
    fun lightJumpThird(): Boolean = lightGate(K_LIGHT_JUMP_THIRD, 0)

    @JvmStatic
    fun lightShare(): Boolean = lightGate(K_LIGHT_SHARE, 0)

    @JvmStatic
    fun lightText(): Boolean = lightGate(K_LIGHT_TEXT, 0)

    @JvmStatic
    fun lightGame(): Boolean = lightGate(K_LIGHT_GAME, 0)

    @JvmStatic
    fun notifFly(): Boolean = crossProcGate(K_LIGHT_OPEN)

    @JvmStatic
    fun noSplash(): Boolean = flyUiGate(K_NO_SPLASH, 0)

    /**
     * Needs flyUi() in this process and the cross-process value of the key.
     */
    @JvmStatic
    fun keyguardSlide(): Boolean = flyUi() && crossProcGate(K_KG_SLIDE)

    @JvmStatic
    fun notifBox(): Boolean = crossProcGate(K_NOTIF_BOX)

    @JvmStatic
    fun notifBoxAuto(): Boolean = crossProcGate(K_NOTIF_BOX_AUTO)

    @JvmStatic
    fun zoomMaxOn(): Boolean = flyUiGate(K_ZOOM_MAX_ON, 0)

    @JvmStatic
    fun zoomMaxSingle(): Boolean = zoomMaxOn() && zoomMax() == 1

    @JvmStatic
    fun zoomMax(): Int {
        val now = SystemClock.elapsedRealtime()
        val cached = zoomMaxCache
        if (cached > 0 && now - zoomMaxAt < 1000L) return cached
        val v = runCatching { getStrFresh(K_ZOOM_MAX, "3").trim().toIntOrNull() ?: 3 }.getOrDefault(3)
        val r = v.coerceIn(1, 10)
        zoomMaxCache = r
        zoomMaxAt = now
        return r
    }

    @JvmStatic
    fun sidebarNoSwipe(): Boolean = flyUi() && crossProcGate(K_SIDEBAR_NOSWIPE)

    @JvmStatic
    fun zoomCascade(): Boolean = flyUiGate(K_ZOOM_CASCADE, 0)

    @JvmStatic
    fun recentsClearBoot(): Boolean = flyUiGate(K_RECENTS_CLEAR_BOOT, 0)

    /**
     * After the flyUi check, this follows the same logic as crossProcGate: prefs only when ready,
     * otherwise the app file and then the sys file.
     */
    @JvmStatic
    fun recentsHideFreeform(context: Context? = null): Boolean {
        if (!flyUi()) return false
        if (prefsReady()) return crossProcGate(K_RECENTS_HIDE_FREEFORM)
        if (!masterOn()) return false
        val disk = readOne(File(APP_DIR, K_RECENTS_HIDE_FREEFORM).absolutePath)
        if (disk >= 0) return disk == 1
        return probeSys(K_RECENTS_HIDE_FREEFORM) == 1
    }

    // ── 振动 ─────────────────────────────────────────────────────
    @JvmStatic
    fun vibMaster(): Boolean {
        if (!masterOn()) return false
        val now = SystemClock.uptimeMillis()
        if (now - vibSysAt < 1000L) return vibSysVal
        val v = runCatching {
            val c = sysContext()
            var on = false
            if (c != null) {
                val cr = c.contentResolver
                val haptic = Settings.System.getInt(cr, "haptic_feedback_enabled", 1)
                val vibrate = Settings.System.getInt(cr, "vibrate_on", 1)
                if (haptic != 0 && vibrate != 0) on = true
            }
            on
        }.getOrDefault(false)
        vibSysAt = now
        vibSysVal = v
        return v
    }

    @JvmStatic
    fun vibOn(): Boolean = vibMaster()

    /**
     * Each vibration accessor below derives from vibMaster, with levels fixed at 100 when on and 0
     * when off.
     */
    @JvmStatic
    fun vibLevel(): Int = if (vibMaster()) 100 else 0

    @JvmStatic
    fun flyVib(): Boolean = vibMaster()

    @JvmStatic
    fun flyVibLevel(): Int = if (vibMaster()) 100 else 0

    @JvmStatic
    fun pinVib(): Boolean = vibMaster()

    @JvmStatic
    fun pinVibLevel(): Int = if (vibMaster()) 100 else 0

    /**
     * Scales the system setting from 0..2000 to 1..255 with integer math: 1000 gives 127, 0 is
     * raised to 1, and a missing setting (2000) gives 255. With no context the result is 255.
     */
    @JvmStatic
    fun sysHapticAmp(): Int = runCatching {
        val c = sysContext()
        if (c == null) {
            255
        } else {
            val raw = Settings.System.getInt(c.contentResolver, "touch_stepless_vibration_intensity", 2000)
            val amp = (raw * 255 / 2000).coerceIn(1, 255)
            SLog.v("" + raw + "" + amp)
            amp
        }
    }.getOrDefault(255)

    @JvmStatic
    fun sleepingNow(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - sleepAt < 1000L) return sleepVal
        val v = runCatching {
            val c = sysContext()
            var sleeping = false
            if (c != null) {
                val pm = c.getSystemService(Context.POWER_SERVICE) as? PowerManager
                if (pm == null || pm.isInteractive) {
                    val km = c.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                    if (km != null && km.isKeyguardLocked) sleeping = true
                } else {
                    sleeping = true
                }
            }
            sleeping
        }.getOrDefault(false)
        sleepVal = v
        sleepAt = now
        return v
    }

    // ── 索引栏 ───────────────────────────────────────────────────
    private fun idxBool(key: String, def: Boolean): Boolean {
        val v = runCatching { getStrFresh(key, "") }.getOrNull()
        if (!v.isNullOrEmpty()) {
            val t = v.trim()
            return t == "1" || t.equals("true", ignoreCase = true)
        }
        return def
    }

    @JvmStatic
    fun idxMaster(): Boolean = idxBool(K_IDX_MASTER, false)

    @JvmStatic
    fun idxGameBlock(): Boolean = idxBool(K_IDX_GAME, true)

    @JvmStatic
    fun idxLauncherOnly(): Boolean = idxBool(K_IDX_LAUNCHER, false)

    @JvmStatic
    fun idxVib(): Boolean = idxBool(K_IDX_VIB, true)

    /**
     * Uses the cached reader; when unset, it is the inverse of the launcher-only flag.
     */
    @JvmStatic
    fun idxGlobal(): Boolean {
        val v = runCatching { getStr(K_IDX_GLOBAL, "") }.getOrNull()
        if (!v.isNullOrEmpty()) {
            val t = v.trim()
            return t == "1" || t.equals("true", ignoreCase = true)
        }
        return !idxLauncherOnly()
    }

    @JvmStatic
    fun idxSide(): String {
        val v = runCatching { getStrFresh(K_IDX_SIDE, "") }.getOrNull()
        return if (!v.isNullOrEmpty()) v.trim() else ""
    }

    /**
     * A non-empty side setting decides; otherwise the separate left flag is used and defaults to
     * off.
     */
    @JvmStatic
    fun idxLeft(): Boolean {
        val side = idxSide()
        if (side.isNotEmpty()) return side.contains("") || side.contains("")
        return idxBool(K_IDX_LEFT, false)
    }

    /**
     * Same as idxLeft, but the separate right flag defaults to on.
     */
    @JvmStatic
    fun idxRight(): Boolean {
        val side = idxSide()
        if (side.isNotEmpty()) return side.contains("") || side.contains("")
        return idxBool(K_IDX_RIGHT, true)
    }

    @JvmStatic
    fun idxPins(): String = pinsOf(K_IDX_PINS)

    /**
     * Goes through writePinsKey so the index pins reach every store and trigger the same
     * broadcasts as the ring pins.
     */
    @JvmStatic
    fun setIdxPins(value: String) {
        writePinsKey(K_IDX_PINS, value)
    }

    @JvmStatic
    fun setIdxSide(value: String) {
        try {
            saveStr(K_IDX_SIDE, value)
            push()
        } catch (_: Throwable) {}
    }

    // ── pins ─────────────────────────────────────────────────────
    @JvmStatic
    fun flyPins(): String = pinsOf(K_FLY_PINS)

    @JvmStatic
    fun fanPins(): String {
        val s = if (flySideSplit()) sidePins(Pins.curSide) else flyPins()
        return if (s == PINS_EMPTY) "" else s
    }

    @JvmStatic
    fun pinsOf(key: String): String {
        val v = runCatching { rawStr(key, "") }.getOrNull() ?: ""
        if (v.isEmpty()) return ""
        return if (v != PINS_EMPTY) pinsDedup(v) else ""
    }

    // 按标识去重，保留首个出现的位置；后来的带 '#' 的条目可替换不带 '#' 的
    @JvmStatic
    fun pinsDedup(s: String?): String {
        if (s.isNullOrEmpty()) return ""
        val map = LinkedHashMap<String, String>()
        for (part in s.split(*charArrayOf())) {
            val t = part.trim()
            if (t.isEmpty()) continue
            val id = if (t.startsWith("tool#")) {
                t.substringBefore('#') + "#" + t.substringAfter('#').substringBefore('#')
            } else {
                val fields = t.split(*charArrayOf())
                if (fields.size >= 3) fields[0] + "#" + fields[2] else fields[0]
            }
            val prev = map[id]
            if (prev == null) {
                map[id] = t
                continue
            }
            if (!prev.contains('#') && t.contains('#')) map[id] = t
        }
        return map.values.joinToString(";")
    }

    @JvmStatic
    fun pinsKeyFor(ring: Int, side: Int): String {
        val base = when (ring) {
            1 -> K_FLY_PINS_IN
            2 -> K_FLY_PINS_OUT
            else -> K_FLY_PINS
        }
        return if (flySideSplit()) base + (if (side == 1) "" else "") else base
    }

    @JvmStatic
    fun ringPins(ring: Int, side: Int): String = pinsOf(pinsKeyFor(ring, side))

    @JvmStatic
    fun sidePins(side: Int): String = ringPins(0, side)

    @JvmStatic
    fun writeRingPins(ring: Int, side: Int, value: String) {
        writePinsKey(pinsKeyFor(ring, side), value)
    }

    @JvmStatic
    fun writeSidePins(side: Int, value: String) {
        writeRingPins(0, side, value)
    }

    @JvmStatic
    fun writePinsKey(key: String, value: String) {
        val v = if (value.isEmpty()) PINS_EMPTY else value
        try { gset(key, v) } catch (_: Throwable) {}
        try { saveStr(key, v) } catch (_: Throwable) {}
        try { writeStr("$SYS_DIR/$key", v) } catch (_: Throwable) {}
        try { Ev.send(Ev.it(Ev.ACTION_CFG).putExtra(key, v)) } catch (_: Throwable) {}
        try { Ev.send(Ev.it(BuildConfig.APPLICATION_ID + ".PINS_CHANGED")) } catch (_: Throwable) {}
        try { push() } catch (_: Throwable) {}
        try {
            val back = getStrFresh(key, "")
            SLog.i("Cfg: pins 写入 " + key + " len=" + v.length + "" + back.length + "" + (back == v) +
                " sysMtime=" + File("$SYS_DIR/$key").lastModified())
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun setFlySideSplit(on: Boolean) {
        try { save(K_FLY_SIDE_SPLIT, on) } catch (_: Throwable) {}
    }

    // ── 更多面板模式 ─────────────────────────────────────────────
    @JvmStatic
    fun moreMode(): String {
        if (flySideSplit()) return "panel"
        val v = runCatching { rawStr("calrira_more_mode", null) }.getOrNull()
        return if (!v.isNullOrEmpty()) v else "panel"
    }

    /**
     * Updates Settings.Global and announces the mode before persisting it to both files and prefs.
     */
    @JvmStatic
    fun setMoreMode(mode: String) {
        try { gset("calrira_more_mode", mode) } catch (_: Throwable) {}
        try { Ev.send(Ev.it(Ev.ACTION_MODE).putExtra("mode", mode)) } catch (_: Throwable) {}
        persistMoreMode(mode)
    }

    @JvmStatic
    fun persistMoreMode(mode: String) {
        try { writeStr("$APP_DIR/calrira_more_mode", mode) } catch (_: Throwable) {}
        try { writeStr("$SYS_DIR/calrira_more_mode", mode) } catch (_: Throwable) {}
        try { saveStr("calrira_more_mode", mode) } catch (_: Throwable) {}
    }

    // ── 列表 ─────────────────────────────────────────────────────
    @JvmStatic
    fun inList(key: String, pkg: String): Boolean {
        val list = pkgList(key)
        // 空列表 = 全开
        return list.isEmpty() || pkg in list
    }

    @JvmStatic
    fun listReadable(key: String): Boolean =
        runCatching { getStr(key, "").startsWith(LIST_V1) }.getOrDefault(false)

    @JvmStatic
    fun saveList(key: String, pkgs: List<String>) {
        try {
            saveStr(key, LIST_V1 + pkgs.joinToString(";"))
            push()
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun pkgList(key: String): List<String> {
        val out = ArrayList<String>()
        try {
            var v = getStr(key, "")
            if (v.startsWith(LIST_V1)) {
                v = v.substring(3)
            }
            for (p in v.split(*charArrayOf())) {
                val t = p.trim()
                if (t.isNotEmpty()) out.add(t)
            }
        } catch (_: Throwable) {}
        return out
    }

    /**
     * Parses the trimmed string and falls back to def on failure; def is clamped as well, so a
     * default outside the bounds never comes back unchanged.
     */
    private fun intOf(key: String, def: Int, min: Int, max: Int): Int {
        val v = runCatching { getStr(key, def.toString()).trim().toInt() }.getOrNull()
        return (v ?: def).coerceIn(min, max)
    }

    // ── 备份 / 恢复 ──────────────────────────────────────────────
    private fun restoreKeyOk(key: String): Boolean {
        if (key in ALL_KEYS) return true
        if (key.startsWith("calrira_pay_")) {
            val uid = key.substringAfter('@', "")
            if (uid.isNotEmpty() && uid.toIntOrNull() != null) return true
        } else if (key.startsWith(K_FLY_PINS)) {
            return true
        }
        return false
    }

    @JvmStatic
    fun restoreSnapshot(map: Map<String, String>): String {
        val boolSet = BOOL_KEYS.toHashSet()
        var ok = 0; var bad = 0
        for ((k0, v0) in map) {
            if (k0.isEmpty() || k0.startsWith("_") || k0.endsWith("")) continue
            if (k0 in BACKUP_SKIP) continue
            val alias = RESTORE_ALIAS[k0]
            val k = alias ?: k0
            if (k !in BACKUP_SKIP && restoreKeyOk(k)) {
                val v = v0.trim()
                val done = runCatching {
                    if (k in boolSet) {
                        when (v.lowercase()) {
                            "0", "false" -> { save(k, false); true }
                            "1", "true" -> { save(k, true); true }
                            else -> false
                        }
                    } else if ((k !in NUM_KEYS || v.toIntOrNull() != null) && migrationValueOk(k, v)) {
                        saveStr(k, v); true
                    } else {
                        false
                    }
                }.getOrDefault(false)
                if (done) {
                    ok++
                    continue
                }
            }
            bad++
        }
        invalidate()
        runCatching { push() }
        SLog.i("" + ok + " skipped=" + bad)
        return if (bad > 0) "" + ok + "" + bad + " 项（旧版本或无效值）" else "" + ok + ""
    }

    @JvmStatic
    fun snapshot(): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        runCatching { prefs() }.getOrNull()?.let { p ->
            val all = runCatching { p.all }.getOrNull() ?: emptyMap()
            for ((k, v) in all) {
                if (k.startsWith("_") || k.endsWith("")) continue
                if (k in BACKUP_SKIP) continue
                if (!restoreKeyOk(k)) continue
                val s = when (v) {
                    is String -> v; is Int -> v.toString(); is Long -> v.toString()
                    is Boolean -> if (v) "1" else "0"; else -> null
                } ?: continue
                out[k] = s
            }
        }
        if (out.isEmpty()) {
            for (k in ALL_KEYS) {
                if (k in BACKUP_SKIP) continue
                val v = runCatching { getStrFresh(k, "") }.getOrDefault("")
                if (v.isNotEmpty()) out[k] = v
            }
        }
        return out
    }

    // ── 推送 ─────────────────────────────────────────────────────
    @JvmStatic
    fun push() {
        try {
            val self = sysContext() ?: return
            val intent = Ev.it(Ev.ACTION_CFG)
            putB(intent, K_EGG_MASTER, eggMaster())
            putB(intent, K_FLYOP_MASTER, flyopMaster())
            putB(intent, K_SUG_MASTER, sugMaster())
            putB(intent, K_APP_KEEP, appKeep())
            putB(intent, K_FLY_STAY_OFF, flyStayOff())
            putB(intent, K_IDX_MASTER, idxMaster()); putB(intent, K_IDX_RIGHT, idxRight()); putB(intent, K_IDX_LEFT, idxLeft())
            putB(intent, K_IDX_GLOBAL, idxGlobal()); putB(intent, K_IDX_GAME, idxGameBlock()); putB(intent, K_IDX_VIB, idxVib())
            idxSide().takeIf { it.isNotEmpty() }?.let { putS(intent, K_IDX_SIDE, it) }
            for (k in BOOL_KEYS) {
                // These five were already sent as gated values above, and the raw loop must not
                // overwrite them.
                if (k == K_FLYOP_MASTER || k == K_EGG_MASTER || k == K_APP_KEEP || k == K_FLY_STAY_OFF || k == K_SUG_MASTER) continue
                val v = when (k) {
                    // While an override is held, the broadcast carries the value being written
                    // rather than a read that may not have caught up yet.
                    K_NOTIF_BOX -> notifBoxPushValue ?: notifBox()
                    K_NOTIF_BOX_AUTO -> notifBoxAutoPushValue ?: notifBoxAuto()
                    else -> getBoolRaw(k, BOOL_DEFAULTS[k] ?: false)
                }
                putB(intent, k, v)
            }
            putS(intent, K_MUSIC_PKG, getStr(K_MUSIC_PKG, ""))
            putS(intent, K_BUB_POS, getStr(K_BUB_POS, ""))
            putS(intent, K_BUB_POS_LAND, getStr(K_BUB_POS_LAND, ""))
            putS(intent, K_FLY_RANGE, getStr(K_FLY_RANGE, "40"))
            putS(intent, K_FLY_CLOSE, getStr(K_FLY_CLOSE, "0"))
            putS(intent, K_FLY_SCALE, getStr(K_FLY_SCALE, "100"))
            putS(intent, K_ICON_SIZE, getStr(K_ICON_SIZE, "100"))
            putS(intent, K_BUBBLE_APPS, getStrFresh(K_BUBBLE_APPS, ""))
            putS(intent, K_NOHU_APPS, getStrFresh(K_NOHU_APPS, ""))
            putS(intent, K_SUG_INFO_APPS, getStrFresh(K_SUG_INFO_APPS, ""))
            putS(intent, K_BUB_INFO_SEC, getStr(K_BUB_INFO_SEC, "5"))
            putS(intent, K_BUB_SEC, getStr(K_BUB_SEC, "4"))
            self.sendBroadcast(intent)
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun pushLater() {
        try { Handler(Looper.getMainLooper()).post { push() } } catch (_: Throwable) {}
    }

    /**
     * The overrides make push report both keys as off no matter what prefs still hold, and finally
     * clears them even if the writes throw.
     */
    private fun pushNotifBoxBothOff() {
        notifBoxPushValue = false
        notifBoxAutoPushValue = false
        try {
            writeOne("$APP_DIR/$K_NOTIF_BOX", false)
            writeOne("$APP_DIR/$K_NOTIF_BOX_AUTO", false)
            push()
        } finally {
            notifBoxPushValue = null
            notifBoxAutoPushValue = null
        }
    }

    /**
     * Broadcasts a single string extra, using ctx when sysContext() has nothing.
     */
    private fun pushStr(key: String, v: String) {
        try {
            val self = sysContext() ?: ctx ?: return
            val intent = Ev.it(Ev.ACTION_CFG).also { it.putExtra(key, v) }
            self.sendBroadcast(intent)
        } catch (_: Throwable) {}
    }

    private fun pushOne(key: String, v: Boolean) {
        try {
            val self = sysContext() ?: return
            val intent = Ev.it(Ev.ACTION_CFG).also { putB(it, key, v) }
            self.sendBroadcast(intent)
        } catch (_: Throwable) {}
    }

    /**
     * Booleans travel as Int 1/0 so the receiver can use -1 as its absent marker.
     */
    private fun putB(intent: Intent, key: String, v: Boolean) {
        try { intent.putExtra(key, if (v) 1 else 0) } catch (_: Throwable) {}
    }

    private fun putS(intent: Intent, key: String, v: String) {
        try { intent.putExtra(key, v) } catch (_: Throwable) {}
    }

    // ── 接收端：广播写入 sys 目录 ────────────────────────────────
    @JvmStatic
    fun apply(intent: Intent) {
        for (k in BOOL_KEYS) putOne(intent, k)
        for (k in STR_KEYS) putOneStr(intent, k)
        try { FlyBar.refreshAll() } catch (_: Throwable) {}
        putNumber(intent, K_FLY_MINI_SWIPE)
        applyLogFlush()
        try { FlyS.sync() } catch (_: Throwable) {}
        try { applySidebarRegion() } catch (_: Throwable) {}
        try {
            if ((intent.hasExtra(K_FLYME_WIN) || intent.hasExtra(K_CAP_CLEAN) || intent.hasExtra(K_DUAL_MODE)) && flymeWin()) {
                Hooks.main()?.post { try { Cap.refreshNow() } catch (_: Throwable) {} }
            }
        } catch (_: Throwable) {}
    }

    private fun applyLogFlush() {
        try {
            if (applyLog.isNotEmpty()) {
                SLog.i("" + applyLog.toString().trim())
                applyLog.setLength(0)
            }
        } catch (_: Throwable) {}
    }

    /**
     * An absent extra reads as -1 and is skipped; any value other than 1 is written as false.
     */
    private fun putOne(intent: Intent, key: String) {
        try {
            val v = intent.getIntExtra(key, -1)
            if (v >= 0) {
                writeOne("$SYS_DIR/$key", v == 1)
                applyLog.append(key).append('=').append(v).append(' ')
            }
        } catch (_: Throwable) {}
    }

    /**
     * Empty or absent strings are skipped, so a broadcast cannot clear a sys file; a pin change
     * redraws the index bar and the panel only when its key=value signature differs from the last
     * one.
     */
    private fun putOneStr(intent: Intent, key: String) {
        try {
            val v = intent.getStringExtra(key)
            if (!v.isNullOrEmpty()) {
                writeStr("$SYS_DIR/$key", v)
                if (isPinsKey(key)) {
                    try { SLog.r("r-pins", "apply $key -> $v", 1000L) } catch (_: Throwable) {}
                }
                if (isPinsKey(key)) {
                    val sig = "$key=$v"
                    if (sig != lastPinsBcast) {
                        lastPinsBcast = sig
                        try { IdxBar.invalidate() } catch (_: Throwable) {}
                        try { MorePanel.refreshDelayed() } catch (_: Throwable) {}
                    }
                }
                applyLog.append(key).append('=').append(v).append(' ')
            }
        } catch (_: Throwable) {}
    }

    /**
     * Accepts an Int extra or a parsable String; negative numbers are ignored.
     */
    private fun putNumber(intent: Intent, key: String) {
        try {
            val raw = intent.extras?.get(key) ?: return
            val n = when (raw) {
                is Int -> raw
                is String -> raw.trim().toIntOrNull() ?: return
                else -> return
            }
            if (n >= 0) {
                writeStr("$SYS_DIR/$key", n.toString())
                applyLog.append(key).append('=').append(n).append(' ')
            }
        } catch (_: Throwable) {}
    }

    private fun isPinsKey(key: String): Boolean = key == K_FLY_PINS || key == K_IDX_PINS

    /**
     * True when ctx, or Rx.ctxB() when ctx is null, belongs to the app's own package.
     */
    private fun isSelfProcess(): Boolean = runCatching {
        val c = ctx ?: Rx.ctxB()
        c?.packageName == PKG_SELF
    }.getOrDefault(false)

    @JvmStatic
    fun applySidebarRegion() {
        try {
            val c = sysContext() ?: return
            val cr = c.contentResolver
            val cur = Settings.Secure.getString(cr, "sidebar_scene_region")
            if (sidebarNoSwipe()) {
                if (cur != null && cur != "0 0 0 0") {
                    Settings.Secure.putString(cr, "sidebar_scene_region", "0 0 0 0")
                    SLog.i("SideBar: 已清空 sidebar_scene_region（边缘还给系统返回） was=$cur")
                }
            } else if (cur == "0 0 0 0") {
                Settings.Secure.putString(cr, "sidebar_scene_region", null)
                SLog.i("SideBar: 开关关闭，已删除 sidebar_scene_region 让系统重写")
            }
        } catch (_: Throwable) {}
    }

    // ── 写入 ─────────────────────────────────────────────────────
    @JvmStatic
    fun clearKey(key: String) {
        try { prefs()?.edit()?.remove(key)?.commit() } catch (_: Throwable) {}
        try { File(APP_DIR, key).delete() } catch (_: Throwable) {}
        try { File(SYS_DIR, key).delete() } catch (_: Throwable) {}
        try { gset(key, "") } catch (_: Throwable) {}
        invalidate()
    }

    @JvmStatic
    fun setBool(key: String, v: Boolean): Boolean {
        val okP = prefPut(key, v)
        if (!okP) try { writeOne(File(SYS_DIR, key).absolutePath, v) } catch (_: Throwable) {}
        if (!okP) {
            try {
                if (isSelfProcess()) {
                    pendingSets[key] = v
                } else {
                    val intent = Intent(ACTION_SET).setPackage(PKG_SELF)
                    intent.putExtra("key", key); intent.putExtra("type", ""); intent.putExtra("value", v)
                    (sysContext() ?: ctx)?.sendBroadcast(intent)
                }
            } catch (_: Throwable) {}
        }
        invalidate()
        try { gset(key, if (v) "1" else "0") } catch (_: Throwable) {}
        SLog.i("Cfg: setBool $key=$v prefs=$okP")
        rawLog("setBool $key=$v$okP lpWrite=$lpWritable rpWrite=$rpWritable")
        return okP
    }

    /**
     * Stores the value and its timestamp in one commit; only after that succeeds is the revision
     * bumped with an asynchronous apply and recorded in revSeen.
     */
    private fun prefPut(key: String, v: Boolean): Boolean {
        val p = writablePrefs() ?: return false
        return runCatching { val ok = p.edit().putInt(key, if (v) 1 else 0).putLong(key + "", System.currentTimeMillis()).commit(); if (ok) { val r = runCatching { p.getInt(P_REV, 0) }.getOrDefault(0) + 1; p.edit().putInt(P_REV, r).apply(); revSeen = r } ; ok }.getOrDefault(false)
    }

    /**
     * String counterpart of prefPut with the same commit, timestamp and revision steps.
     */
    private fun prefPutStr(key: String, v: String): Boolean {
        val p = writablePrefs() ?: return false
        return runCatching { val ok = p.edit().putString(key, v).putLong(key + "", System.currentTimeMillis()).commit(); if (ok) { val r = runCatching { p.getInt(P_REV, 0) }.getOrDefault(0) + 1; p.edit().putInt(P_REV, r).apply(); revSeen = r } ; ok }.getOrDefault(false)
    }

    @JvmStatic
    fun save(key: String, value: Boolean) {
        if (key == K_NOTIF_BOX) notifBoxPushValue = value
        else if (key == K_NOTIF_BOX_AUTO) notifBoxAutoPushValue = value
        try {
            chmod(OWN_DATA, 493); chmod("$OWN_DATA/files", 493); chmod(APP_DIR, 493)
            ensureOwnership()
            writeOne(File(APP_DIR, key).absolutePath, value)
            // readOne is negative only for a missing or unreadable file, so the sys copy is
            // written only when the app copy did not land.
            if (readOne(File(APP_DIR, key).absolutePath) < 0) writeOne(File(SYS_DIR, key).absolutePath, value)
            prefPut(key, value)
            // Ordinary booleans go out alone; master-type keys trigger a full push because the
            // gated values of other keys depend on them.
            if (key in BOOL_KEYS && key !in FULL_PUSH_KEYS) pushOne(key, value) else push()
            if (key == K_SIDEBAR_NOSWIPE) {
                Intent(SideDock.ACTION_GATE).setPackage("com.coloros.smartsidebar").let { (sysContext() ?: ctx)?.sendBroadcast(it) }
            }
        } catch (_: Throwable) {}
        if (key == K_NOTIF_BOX) notifBoxPushValue = null
        else if (key == K_NOTIF_BOX_AUTO) notifBoxAutoPushValue = null
        // The component and jump-confirm changes run on daemon threads so their package work does
        // not block the caller.
        if (K_HIDE_ICON == key) { try { Thread({ applyHideIconState(value) }, "Calrira-HideIcon").also { it.isDaemon = true }.start() } catch (_: Throwable) {} }
        if (K_LIGHT_OPEN == key) { try { Thread({ JumpConfirm.applyFromApp(value) }, "Calrira-JumpConfirm").also { it.isDaemon = true }.start() } catch (_: Throwable) {} }
    }

    @JvmStatic
    fun saveStr(key: String, value: String) { saveStrImpl(key, value, true) }

    @JvmStatic
    fun saveStrQuiet(key: String, value: String) { saveStrImpl(key, value, false) }

    /**
     * Empty values are ignored entirely. Otherwise the app file is written, the sys file serves as
     * a fallback, prefs are updated, and only STR_KEYS are broadcast, and only when push is true.
     */
    private fun saveStrImpl(key: String, value: String, push: Boolean) {
        try {
            if (value.isEmpty()) return
            chmod(OWN_DATA, 493); chmod("$OWN_DATA/files", 493); chmod(APP_DIR, 493)
            writeStr(File(APP_DIR, key).absolutePath, value)
            if (readStr(File(APP_DIR, key).absolutePath) == null) writeStr(File(SYS_DIR, key).absolutePath, value)
            prefPutStr(key, value)
            invalidate()
            if (push && key in STR_KEYS) pushStr(key, value)
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun applyHideIcon(hide: Boolean) {
        applyHideIconState(hide)
        save(K_HIDE_ICON, hide)
    }

    @JvmStatic
    fun applyHideIconState(hide: Boolean) {
        runCatching {
            val appCtx = Ui.appCtx ?: sysContext() ?: return
            val name = ComponentName(appCtx.packageName, appCtx.packageName + ".LauncherAlias")
            val state = if (hide) PackageManager.COMPONENT_ENABLED_STATE_DISABLED else PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            appCtx.packageManager.setComponentEnabledSetting(name, state, PackageManager.DONT_KILL_APP)
            SLog.i("" + hide + "")
        }.exceptionOrNull()?.let { SLog.e("", it) }
    }

    // ── 一次性重置 ───────────────────────────────────────────────
    @JvmStatic
    fun applyDefaultsOffOnce() {
        runCatching {
            if (readOne("$APP_DIR/$K_DEFAULTS_OFF_V1") == 1) return
            chmod(OWN_DATA, 493); chmod("$OWN_DATA/files", 493); chmod(APP_DIR, 493)
            ensureOwnership()
            for (k in BOOL_KEYS) {
                if (k != K_EGG_MASTER) writeOne("$APP_DIR/$k", false)
            }
            writeOne("$APP_DIR/$K_DEFAULTS_OFF_V1", true)
            push()
            SLog.i("")
        }.exceptionOrNull()?.let { SLog.e("Cfg: applyDefaultsOffOnce 失败", it) }
    }

    @JvmStatic
    fun resetNoSplashOnce() {
        try {
            val marker = File("$APP_DIR/calrira_no_splash_reset1")
            if (!marker.exists()) {
                writeOne("$APP_DIR/$K_NO_SPLASH", false)
                intCache.remove(K_NO_SPLASH)
                push()
                marker.parentFile?.mkdirs()
                marker.writeText("1")
            }
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun resetNotifBoxOffOnce() {
        runCatching {
            if (readOne("$APP_DIR/$K_NOTIFBOX_RESET_V1") == 1) return
            Thread({
                val sb = StringBuilder()
                runCatching {
                    writeOne("$APP_DIR/$K_NOTIF_BOX", false)
                    writeOne("$APP_DIR/$K_NOTIF_BOX_AUTO", false)
                }.exceptionOrNull()?.let { sb.append("app=").append(it.message).append(' ') }
                runCatching { pushNotifBoxBothOff() }
                    .exceptionOrNull()?.let { sb.append("push=").append(it.message).append(' ') }
                try {
                    writeOne("$SYS_DIR/$K_NOTIF_BOX", false)
                    writeOne("$SYS_DIR/$K_NOTIF_BOX_AUTO", false)
                } catch (_: Throwable) {}
                try { Thread.sleep(300L) } catch (_: Throwable) {}
                dbg("notifreset: $sb")
                SLog.i("Cfg: notifreset $sb")
                writeOne("$APP_DIR/$K_NOTIFBOX_RESET_V1", true)
            }, "Calrira-NotifBoxReset").also { it.isDaemon = true }.start()
        }.exceptionOrNull()?.let { SLog.e("Cfg: resetNotifBoxOffOnce 失败", it) }
    }

    // ── 调试 ─────────────────────────────────────────────────────
    @JvmStatic
    fun dump() {
        try {
            SLog.i("" + doubleTapClose())
            SLog.i("" + videoNoPause())
            SLog.i("" + landscapeFullscreen())
            SLog.i("" + muteDirect())
            SLog.i("" + dockKeep())
            SLog.i("" + screenKeep())
            SLog.i("" + hideIcon())
            SLog.i("" + File(APP_DIR).exists())
            SLog.i("Cfg: sysCfg=" + File("$SYS_DIR/$K_EGG_MASTER").exists())
            rawDump()
        } catch (_: Throwable) {}
    }

    @JvmStatic
    fun rawDump() {
        for (k in listOf(K_DOUBLE_TAP_CLOSE, K_VIDEO_NO_PAUSE, K_LANDSCAPE_FULLSCREEN, K_LONG_PRESS_MUTE,
                K_DOCK_KEEP_ALIVE, K_SCREEN_KEEP, K_CAP_CLEAN, K_CORNER_OFF, K_HIDE_ICON, K_RECENTS_HIDE_FREEFORM,
                K_ZOOM_MAX_ON, K_ZOOM_MAX, K_ZOOM_CASCADE, K_KG_SLIDE, K_NOTIF_BOX, K_NOTIF_BOX_AUTO)) {
            SLog.i("CfgRaw: " + k + "=" + readOne("$SYS_DIR/$k"))
        }
    }

    // ── Settings.Global ──────────────────────────────────────────
    @JvmStatic
    fun ggetC(c: Context?, key: String): String {
        val v = if (c != null) runCatching { c.contentResolver?.let { Settings.Global.getString(it, SETTINGS_PREFIX + key) } }.getOrNull() else null
        if (!v.isNullOrEmpty()) return v
        return getStr(key, "")
    }

    /**
     * Tries each candidate context in turn and returns the first non-empty value.
     */
    private fun globalRaw(key: String): String? {
        val k = SETTINGS_PREFIX + key
        for (c in globalCtxs()) {
            val v = runCatching { Settings.Global.getString(c.contentResolver, k) }.getOrNull()
            if (!v.isNullOrEmpty()) return v
        }
        return null
    }

    /**
     * Candidate order is Rx.ctxB(), ctx, then Ctx.sysUi(); contexts whose package is "android", or
     * whose package name throws, are dropped.
     */
    private fun globalCtxs(): List<Context> {
        val l = ArrayList<Context>()
        runCatching { Rx.ctxB() }.getOrNull()?.let { l.add(it) }
        runCatching { ctx }.getOrNull()?.let { l.add(it) }
        runCatching { Ctx.sysUi() }.getOrNull()?.let { l.add(it) }
        return l.filter { runCatching { it.packageName != "android" }.getOrDefault(false) }
    }

    @JvmStatic
    fun gset(k: String, v: String) {
        gsetC(sysContext() ?: ctx, k, v)
    }

    @JvmStatic
    fun gsetC(c: Context?, k: String, v: String): Boolean {
        if (c == null) return false
        return runCatching { Settings.Global.putString(c.contentResolver, SETTINGS_PREFIX + k, v) }.getOrDefault(false)
    }
}
