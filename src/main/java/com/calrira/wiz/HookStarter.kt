/*
 * Intercepts an activity start before it runs and either launches the target in a zoom window by
 * another route or adds zoom-window options to the pending start, reading the starter's private
 * fields by reflection. beforeHookedMethod first skips starts tagged with the file-zoom extra,
 * then tries takeAsZoom2852, which may relaunch through CrossZoom.fire or FileZoom.open and then
 * suppress the original start. When there is no take-over, inject asks reasonFor for a launch
 * reason and, if one is found, writes a merged options bundle back into both the starter and its
 * request. The preempting ThreadLocal is shared across these paths so that starts made by the hook
 * itself on the same thread are not taken over again. The SystemUI uid is cached in the companion
 * object.
 */
package com.calrira.wiz

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log

class HookStarter : XMH() {

  // Set while this hook starts a zoom window itself, so nested starts are left alone.
  private val preempting = ThreadLocal<Boolean>()

  /**
   * Take-over is tried before injection, so a start that was relaunched elsewhere is not also
   * given zoom options. An exception in either stage is swallowed, and the original start then
   * goes on unchanged.
   */
  override fun beforeHookedMethod(param: XMP) {
      val starter = param.thisObject
      if (starter == null) {
          return
      }

      // A start carrying "calrira.filezoom.started" = 1 skips both take-over and injection, so the
      // hook leaves it alone. A failure while reading fields counts as not a file-zoom start.
      if (runCatching { isFileZoomStart(starter) }.getOrDefault(false)) {
          return
      }

      try {
          // A true result means the activity was already launched by another path, so the original
          // start must not run as well.
          if (takeAsZoom2852(param, starter)) {
              // The original start is skipped and reported as result 0.
              param.result = 0
              param.returnEarly = true
              return
          }
      } catch (_: Throwable) {
      }

      try {
          inject(starter)
      } catch (_: Throwable) {
      }
  }

  /**
   * This is true only when a bundle exists and holds window mode 100. A start with no options at
   * all (null) yields false, so injection goes ahead.
   */
  private fun alreadyZoom(opts: Bundle?): Boolean =
    opts != null &&
      opts.getInt(
        "extra_window_mode",
        0,
      ) == 100

  /**
   * Only the starter's own declared methods are searched, not its superclasses. The first
   * three-argument setActivityOptions taking a Bundle first is picked. When no such method is
   * found it returns false so the caller can write the field directly; exceptions from invoke
   * reach the caller's runCatching.
   */
  private fun callSetActivityOptions(target: Any, opts: Bundle, callingPid: Int, callingUid: Int): Boolean {
    val method = target.javaClass.declaredMethods.firstOrNull { it.name == "setActivityOptions" && it.parameterCount == 3 && it.parameterTypes[0] == Bundle::class.java } ?: return false
    method.isAccessible = true
    method.invoke(target, opts, callingPid, callingUid)
    return true
  }

  private fun enabled(): Boolean = CrossZoom.enabledForStarter()

  /**
   * Gates on the feature switch and Cfg.sleepingNow(), gets a reason from reasonFor, and then
   * writes zoom options through the starter's setter or its fields. If no reason is found, or the
   * options already carry zoom mode, the start is left exactly as it was.
   */
  private fun inject(starter: Any?) {
    if (starter == null) {
      return
    }

    if (!enabled()) {
      return
    }

    if (Cfg.sleepingNow()) {
      SLog.r("XZinj", "XZinj: 灭屏/锁屏 → 不注入", 1000L)
      return
    }

    val request = readField(starter, "mRequest")

    val starterIntent = readField(starter, "mIntent") as? Intent
    // The starter's mIntent is preferred and request.intent is the fallback. With neither there is
    // nothing to judge, so the start is left alone.
    val intent0 = starterIntent ?: ((if (request != null) readField(request, "intent") else null) as? Intent) ?: return
    // File opens are never injected here.
    if (CrossZoom.isFileOpenIntent(intent0) && Cfg.lightJumpThird()) {
      val cp0 = readField(starter, "mCallingPackage") as? String
      val cp = cp0 ?: (if (request != null) readField(request, "callingPackage") as? String else null)
      val target0 = CrossZoom.targetPkg(intent0) ?: CrossZoom.resolveTarget(Cfg.sysContext(), intent0)
      // This condition only decides whether to log. The branch returns in every case once the
      // file-open check and lightJumpThird both hold.
      if ((cp == null || cp != target0) && (target0 == null || !CrossZoom.isSystemApp(target0))) {
        SLog.r("XZinj", "XZinj: fileOpen → 交给 FileZoom（此处不注入） -> ${target0 ?: "?"}", 600L)
      }
      return
    }

    // The starter's mCallingUid is used only when it is positive, otherwise the request's
    // callingUid, otherwise 0. For example, mCallingUid 0 with a request callingUid of 10123 gives
    // 10123.
    val callingUid = intField(starter, "mCallingUid").takeIf { it > 0 } ?: if (request != null) intField(request, "callingUid") else 0
    val realCallingUid = intField(starter, "mRealCallingUid")
    // Without a request this is -1, which can never match a positive SystemUI uid inside
    // reasonFor.
    val requestRealCallingUid = if (request != null) intField(request, "realCallingUid") else -1
    val pendingIntent = if (request != null) readField(request, "originatingPendingIntent") else null
    val callerPkg = (readField(starter, "mCallingPackage") as? String) ?: (if (request != null) readField(request, "callingPackage") as? String else null)
    val hasResult = (if (request != null) readField(request, "resultTo") else null) != null
    val systemUiUid = systemUiUid()
    val reason = reasonFor(intent0, callingUid, realCallingUid, requestRealCallingUid, pendingIntent, systemUiUid, hasResult, callerPkg)
    if (reason == null) {
      return
    }

    // Existing options are read here so zoomSpecBundle can merge them, keeping what the caller
    // supplied beneath the zoom keys.
    val opts = optionsBundle(starter, request)

    if (alreadyZoom(opts)) {
      return
    }

    CrossZoom.armZoomSupport()
    val injected = zoomSpecBundle(opts)
    val callingPid = if (request != null) intField(request, "callingPid") else 0
    // The starter's own setter is preferred because it also receives the pid and uid. If that
    // setter is missing or throws, the ActivityOptions is written straight into mOptions.
    val ok = runCatching { callSetActivityOptions(starter, injected, callingPid, callingUid) }.getOrDefault(false)
    if (!ok) {
      runCatching { writeOptions(starter, injected) }
    }

    // The request's activityOptions gets the same options, so both copies agree. When the request
    // is null, writeOptions returns at once.
    runCatching { writeOptions(request, injected, "activityOptions") }

    SLog.r("XZinj", "XZinj: injected $reason byStarter=$ok", 400L)

    // Any reason with the control_center prefix (plain, _pending or _launcher) or pending_intent
    // collapses the panels. The collapse is posted to the main looper, so it runs after this start
    // has returned rather than inside the hook.
    if (reason.startsWith("control_center") || reason == "pending_intent") {
      Handler(Looper.getMainLooper()).post {
        val collapsed = runCatching { CrossZoom.collapsePanelsAnimated() }.getOrDefault(false)
        SLog.r("XZinj", "XZinj: 磁贴后收控制中心(异步,带动画) = $collapsed", 400L)
      }
    }
  }

  /**
   * Writes zoom options without consulting reasonFor, and adds splash style 1 that inject does not
   * set. It returns true on every path, including when zoom mode is already present, so the result
   * does not show whether the writes worked.
   */
  private fun injectZoomOptions(starter: Any, request: Any?): Boolean {
    val opts = optionsBundle(starter, request)
    if (alreadyZoom(opts)) {
      return true
    }

    CrossZoom.armZoomSupport()
    val injected = zoomSpecBundle(opts)

    injected.putInt("android.activity.splashScreenStyle", 1)

    val callingUid = intField(starter, "mCallingUid").takeIf { it > 0 } ?: if (request != null) intField(request, "callingUid") else 0
    val callingPid = if (request != null) intField(request, "callingPid") else 0
    val ok = runCatching { callSetActivityOptions(starter, injected, callingPid, callingUid) }.getOrDefault(false)
    if (!ok) {
      runCatching { writeOptions(starter, injected) }
    }

    runCatching { writeOptions(request, injected, "activityOptions") }
    return true
  }

  /**
   * Walks up the class chain until some class declares the field, and returns 0 when none does.
   * Errors other than NoSuchFieldException, such as a field that is not an int, reach the caller.
   */
  private fun intField(target: Any, name: String): Int {
    var k: Class<*>? = target.javaClass
    while (k != null) {
      try {
        val f = k.getDeclaredField(name)
        f.isAccessible = true
        return f.getInt(target)
      } catch (_: NoSuchFieldException) {
        k = k.superclass
      }
    }
    return 0
  }

  /**
   * The intent is looked up the same way as in inject. A start with no intent counts as not a
   * file-zoom start.
   */
  private fun isFileZoomStart(starter: Any): Boolean {
    val request = readField(starter, "mRequest")
    val intent = readField(starter, "mIntent") as? Intent
      ?: (if (request != null) readField(request, "intent") as? Intent else null) ?: return false
    return intent.getIntExtra("calrira.filezoom.started", 0) == 1
  }

  /**
   * Examples: an action of "android.settings.WIFI_SETTINGS" matches the prefix rule, and a package
   * "com.example.settingsapp" matches the "settings" substring test. Matching is case-insensitive
   * except for the "android.settings" prefix and the two exact package names.
   */
  private fun isTileLike(intent: Intent, pkg: String): Boolean {
    val action = intent.action.orEmpty()
    return action.contains("quicksettings", ignoreCase = true) || action.contains("QS_TILE", ignoreCase = true) ||
      action.startsWith("android.settings") || pkg.contains("settings", ignoreCase = true) ||
      pkg == "com.android.phone" || pkg == "com.oplus.wirelesssettings"
  }

  /**
   * Orientation comes from the system context. A missing context or a failed lookup counts as
   * portrait, so lightNotifPort decides.
   */
  private fun notifGateOn(): Boolean {
    val landScape = runCatching {
      Cfg.sysContext()?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }.getOrDefault(false)
    return if (landScape) Cfg.lightNotifLand() else Cfg.lightNotifPort()
  }

  /**
   * The starter's mOptions is used first and the request's activityOptions second, then converted
   * through the public toBundle method. It returns null when neither exists or the conversion
   * fails.
   */
  private fun optionsBundle(starter: Any, request: Any?): Bundle? {
    val options =
      readField(starter, "mOptions")
        ?: (if (request != null) readField(request, "activityOptions") else null) ?: return null
    return runCatching {
        val toBundle = options.javaClass.getMethod("toBundle")
        toBundle.isAccessible = true
        toBundle.invoke(options) as? Bundle
      }
      .getOrNull()
  }

  /**
   * The object's own packageName is used if it is non-empty; otherwise the one under its key
   * field. An empty direct name falls through to the key.
   */
  private fun pendingIntentCreator(pi: Any?): String? {
    if (pi == null) {
      return null
    }

    val direct = readField(pi, "packageName") as? String
    if (direct != null && direct.isNotEmpty()) return direct

    val key = readField(pi, "key")
    return if (key != null) readField(key, "packageName") as? String else null
  }

  private fun preemptTile(starter: Any?): Boolean {
    if (starter == null) {
      return false
    }

    if (preempting.get() == true) {
      return false
    }

    if (!enabled()) {
      return false
    }

    val request = readField(starter, "mRequest")
    val intent = (readField(starter, "mIntent") as? Intent)
      ?: (if (request != null) readField(request, "intent") as? Intent else null) ?: return false
    val pendingIntent = if (request != null) readField(request, "originatingPendingIntent") else null

    val callingUid = intField(starter, "mCallingUid").takeIf { it > 0 } ?: if (request != null) intField(request, "callingUid") else 0
    val realCallingUid = intField(starter, "mRealCallingUid")
    val requestRealCallingUid = if (request != null) intField(request, "realCallingUid") else -1
    val systemUiUid = systemUiUid()
    val hasResult = (if (request != null) readField(request, "resultTo") else null) != null
    val callerPkg = (readField(starter, "mCallingPackage") as? String) ?: (if (request != null) readField(request, "callingPackage") as? String else null)
    val appInfoPkg = runCatching {
        val ai = if (request != null) readField(request, "activityInfo") else null
        Rt.get(ai, "packageName") as? String
      }
      .getOrNull()

    val reason =
      reasonFor(intent, callingUid, realCallingUid, requestRealCallingUid, pendingIntent, systemUiUid, hasResult, callerPkg, appInfoPkg)

    if (reason == null || (!reason.startsWith("control_center") && reason != "pending_intent")) {
      return false
    }

    val pkg = intent.component?.packageName ?: intent.getPackage() ?: return false
    if (pkg in SKIP_TARGETS || pkg in SKIP_TARGETS_FOR_TILES) {
      return false
    }

    val collapsed = runCatching { CrossZoom.collapsePanels() }.getOrDefault(false)

    val fallback = Intent(intent)
    val opts = optionsBundle(starter, request)

    val delay = runCatching {
        (Cfg.getProp("persist.calrira.tile_preempt_delay", "160").toLongOrNull() ?: 160L)
          .coerceIn(0L, 800L)
      }
      .getOrDefault(160L)
    preempting.set(true)
    SLog.r("XZinj", "XZinj: 磁贴 preempt 收面板=$collapsed 延时=$delay -> $pkg", 400L)
    Handler(Looper.getMainLooper()).postDelayed({
      try {
        val ok = runCatching { startZoomWindow(fallback, pkg) }.getOrDefault(false)
        SLog.r("XZinj", "XZinj: 磁贴 preempt 开小窗 ok=$ok", 400L)
        if (!ok && opts != null) {
          try {
            Cfg.sysContext()?.startActivity(fallback, opts)
          } catch (_: Throwable) {
          }
          SLog.i("XZoom: 磁贴 preempt 兜底 startActivity")
        }
      } finally {
        preempting.set(false)
      }
    }, delay)
    return true
  }

  private fun preemptWithZoomWindow(starter: Any?): Boolean {
    if (starter == null) {
      return false
    }

    if (preempting.get() == true) {
      return false
    }

    if (!enabled()) {
      return false
    }

    val request = readField(starter, "mRequest")
    val intent = (readField(starter, "mIntent") as? Intent)
      ?: (if (request != null) readField(request, "intent") as? Intent else null) ?: return false
    val pendingIntent = if (request != null) readField(request, "originatingPendingIntent") else null

    val callingUid = intField(starter, "mCallingUid").takeIf { it > 0 } ?: if (request != null) intField(request, "callingUid") else 0
    val realCallingUid = intField(starter, "mRealCallingUid")
    val requestRealCallingUid = if (request != null) intField(request, "realCallingUid") else -1
    val systemUiUid = systemUiUid()
    val fromSystemUi =
      systemUiUid > 0 &&
        (callingUid == systemUiUid || realCallingUid == systemUiUid || requestRealCallingUid == systemUiUid)

    val action = intent.action.orEmpty()
    val pkg =
      intent.component?.packageName ?: intent.getPackage() ?: return false

    val tileLike = isTileLike(intent, pkg)
    val notificationLike = pendingIntent != null && tileLike && pkg !in SKIP_TARGETS
    val controlCenterLike = pendingIntent == null && fromSystemUi && tileLike && pkg !in SKIP_TARGETS_FOR_TILES

    if (!notificationLike && !controlCenterLike) return false

    preempting.set(true)
    try {
      val ok = startZoomWindow(intent, pkg)
      if (ok) SLog.r("XZinj", "XZinj: preempted $pkg", 400L)
      return ok
    } finally {
      preempting.set(false)
    }
  }

  /**
   * Searches the class chain like intField. A null result cannot tell a missing field from a field
   * that holds null.
   */
  private fun readField(target: Any, name: String): Any? {
    var k: Class<*>? = target.javaClass
    while (k != null) {
      try {
        val f = k.getDeclaredField(name)
        f.isAccessible = true
        return f.get(target)
      } catch (_: NoSuchFieldException) {
        k = k.superclass
      }
    }
    return null
  }

  /**
   * A chain of ordered rules in which the first match decides: explicit source extras, then
   * exclusions for fullscreen, then SDK shares, forwarded web entries, settings pages with
   * results, pending intents, and finally SystemUI callers. A non-null label means inject; null
   * means leave the start alone. For example, an intent whose quick-settings extra is true returns
   * "control_center" when lightQs is on, before any caller check.
   */
  @Suppress("LongParameterList")
  private fun reasonFor(
    intent: Intent,
    callingUid: Int,
    realCallingUid: Int,
    requestRealCallingUid: Int,
    pendingIntent: Any?,
    systemUiUid: Int,
    hasResult: Boolean = false,
    callerPkg: String? = null,
    appInfoPkg: String? = null,
  ): String? {
    // The two marker extras are checked before everything else, so they bypass all later
    // exclusions, even a launcher caller.
    if (intent.getIntExtra(EXTRA_SOURCE, 0) == SOURCE_NOTIFICATION) {
      return if (Cfg.lightNotifPort() || Cfg.lightNotifLand()) "notification" else null
    }

    if (intent.getBooleanExtra(EXTRA_QUICK_SETTINGS, false)) {
      return if (Cfg.lightQs()) "control_center" else null
    }

    val fromSystemUi =
      systemUiUid > 0 &&
        (callingUid == systemUiUid || realCallingUid == systemUiUid || requestRealCallingUid == systemUiUid)

    // With no explicit component or package there is no target to judge. This is checked only
    // after the marker extras.
    val pkg = intent.component?.packageName ?: intent.getPackage() ?: return null
    val webIntent = CrossZoom.isWebLaunch(intent) || CrossZoom.isTextSearchTarget(intent, pkg)
    val browserMain = webIntent && CrossZoom.isBrowserPkg(pkg)

    // A page of the same app that expects a result stays fullscreen. For example, app A starting
    // its own activity with resultTo gets null, unless this is a browser handling a web launch.
    if (hasResult && callerPkg != null && callerPkg.isNotEmpty() && callerPkg == pkg && !browserMain) {
      SLog.r("XZinj", "XZinj: 同应用子页 + resultTo → 全屏 $callerPkg -> $pkg", 800L)
      return null
    }

    if (intent.hasExtra("appWidgetId")) {
      SLog.r("XZinj", "XZinj: 桌面插件点击 → 全屏 $callerPkg -> $pkg", 800L)
      return null
    }

    if (callerPkg != null && CrossZoom.isSkipCaller(callerPkg)) {
      return null
    }

    val act = intent.action
    if (act == MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA ||
        act == MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE ||
        intent.getBooleanExtra("StartFromKeyguard", false)) {
      SLog.r("XZinj", "XZinj: 锁屏相机 → 全屏 $callerPkg -> $pkg", 800L)
      return null
    }

    val armedTarget = CrossZoom.chooserArmed(pkg)
    // A forwarded entry is a web launch that has resultTo and sets FLAG_ACTIVITY_FORWARD_RESULT.
    // Such an entry may still be injected later even just after a chooser was seen.
    val entryIntent = hasResult && CrossZoom.isWebLaunch(intent) && (intent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0
    // Just after a chooser appeared, starts stay fullscreen unless this target was the armed pick
    // or the start is a forwarded web entry.
    if (CrossZoom.chooserJustSeen() && !armedTarget && !entryIntent) {
      SLog.r("XZinj", "XZinj: 选择器自身 → 全屏 $callerPkg -> $pkg", 400L)
      return null
    }

    // Launcher-like callers are left fullscreen unless CrossZoom.fromControlCenter accepts the
    // target.
    if (CrossZoom.isLauncherLike(callerPkg) && !CrossZoom.fromControlCenter(pkg)) {
      return null
    }

    if (CrossZoom.isSdkShare(intent, pkg)) {
      if (!Cfg.lightShare()) {
        return null
      }

      val fromChooser = CrossZoom.isChooserCaller(callerPkg)
      val sameOwner = CrossZoom.isChooserHop(intent, appInfoPkg)
      val picked = CrossZoom.chooserArmed(pkg)
      // A share that neither came from the chooser nor was picked stays unmodified when the target
      // has a clone or the hop returns to the same owner, so no zoom options are added before the
      // choice is made.
      if (!fromChooser && !picked && (CrossZoom.hasClone(pkg) || sameOwner)) {
        SLog.r("XZoom", "XZoom: 分享跳过注入(待弹选择器) fromChooser=$fromChooser picked=$picked chooser=$sameOwner clone=${CrossZoom.hasClone(pkg)} caller=$callerPkg -> $pkg", 400L)
        return null
      }

      // The armed pick is cleared once it is used, so it cannot sway a later share.
      if (picked) {
        CrossZoom.clearChooserPick()
      }

      SLog.r("XZoom", "XZoom: QQ/微信 SDK 分享 → 注入小窗 fromChooser=$fromChooser picked=$picked caller=$callerPkg -> $pkg", 400L)
      return "sdk_share"
    }

    if (entryIntent) {
      val gameFg = runCatching { Sug.isGameFg() }.getOrDefault(false)
      // A game in the foreground makes lightGame the gate; otherwise lightJumpThird decides.
      if (if (gameFg) !Cfg.lightGame() else !Cfg.lightJumpThird()) {
        return null
      }
      SLog.r("XZinj", "XZinj: 网页 FORWARD_RESULT → 注入小窗 $callerPkg -> $pkg", 400L)
      return "web_forward"
    }

    // A settings target opened for a result is decided here and never reaches the later rules.
    // Content-portal drags, internal settings actions and settings-to-settings hops stay
    // fullscreen. Only a hop from another app can become "settings_result".
    if (hasResult && CrossZoom.isSettingsTarget(pkg)) {
      val pageAction = intent.action.orEmpty()
      val dragContentPortal = callerPkg == "com.oplus.contentportal" ||
        pageAction.contains("ViewDrag")
      val settingsPageFromSettings = pageAction.startsWith("oplus.intent.settings.") ||
        pageAction.startsWith("com.oplus.settings.") ||
        pageAction.startsWith("com.android.settings.")
      return if (dragContentPortal) {
        SLog.r("XZinj", "XZinj: 传送门拖拽 → 全屏 $callerPkg -> $pkg", 400L)
        null
      } else if (settingsPageFromSettings) {
        SLog.r("XZinj", "XZinj: 设置内部 action → 全屏 $callerPkg -> $pkg act=$pageAction", 400L)
        null
      } else if (!CrossZoom.isSettingsTarget(callerPkg) && callerPkg != pkg) {
        // If the target is already in the foreground, zoom options are not added.
        val fg = Sug.fgPkg()
        if (fg != null && fg == pkg) null
        else if (!Cfg.lightJumpSettings()) null
        else {
          SLog.r("XZinj", "XZinj: 设置页 + resultTo → 注入小窗 $callerPkg -> $pkg", 400L)
          "settings_result"
        }
      } else {
        SLog.r("XZinj", "XZinj: 设置内部子页 → 全屏 $callerPkg -> $pkg", 400L)
        null
      }
    }

    // Tile-like targets depend only on lightQs. For any other target, the PendingIntent's creator
    // must equal the target. For example, creator com.a launching com.a with the notification gate
    // on gives "notification_pending", while creator com.b gives null. The inner return for
    // SKIP_TARGETS exits reasonFor itself.
    if (pendingIntent != null) {
      return if (isTileLike(intent, pkg)) {
        if (Cfg.lightQs()) "control_center_pending" else null
      } else {
        if (pkg in SKIP_TARGETS) return null

        val creator = pendingIntentCreator(pendingIntent)
        val onLand = notifGateOn()
        if (creator == null || creator != pkg) {
          null
        } else {
          Log.i("calrira", "XZinj: 通知 PendingIntent caller=$callerPkg creator=$creator -> $pkg on=$onLand act=${intent.action}")
          if (onLand) "notification_pending" else null
        }
      }
    }

    if (pkg in SKIP_TARGETS) return null

    // Outside SystemUI only the control-center and browser cases give a reason. A direct SystemUI
    // start without a PendingIntent falls to the final lightQs check.
    if (!fromSystemUi) {
      if (CrossZoom.fromControlCenter(pkg)) {
        return if (Cfg.lightQs()) "control_center_launcher" else null
      }

      if (browserMain) {
        return if (!Cfg.lightText()) null else {
          SLog.r("XZinj", "XZinj: 浏览器网页 → 注入小窗 $callerPkg -> $pkg", 400L)
          "web_browser"
        }
      }

      return null
    }

    return if (Cfg.lightQs()) "control_center" else null
  }

  /**
   * This is the last resort for the caller name: the first string argument that holds a dot and
   * does not start with one. For example, "com.example.app" is accepted and ".Main" is rejected.
   */
  private fun scanCaller(param: XMP): String? =
    param.args.firstNotNullOfOrNull { (it as? String)?.takeIf { s -> s.contains('.') && !s.startsWith(".") } }

  private fun startZoomWindow(intent: Intent, pkg: String): Boolean =
    try {
      val cls = Class.forName(ZOOM_MANAGER_CLASS)
      val getInstance = cls.getMethod("getInstance")
      val instance = getInstance.invoke(null) ?: return false

      val start =
        cls.getMethod(
          "startZoomWindow",
          Intent::class.java,
          Bundle::class.java,
          Int::class.javaPrimitiveType,
          String::class.java,
        )

      val r = start.invoke(instance, intent, zoomBundle(), userId(), pkg)
      val code = r as? Int
      code != null && code >= 0
    } catch (t: Throwable) {
      SLog.e("XZoom: startZoomWindow 失败", t)
      false
    }

  /**
   * Zero is never cached as success, so a failed lookup is tried again on the next call.
   * Concurrent first calls may each do the lookup, but they write the same uid.
   */
  private fun systemUiUid(): Int {
    if (cachedUid > 0) return cachedUid
    cachedUid =
      runCatching {
          val activityThread = Class.forName("android.app.ActivityThread")
          val thread = activityThread.getMethod("currentActivityThread").invoke(null)
          val ctx = activityThread.getMethod("getSystemContext").invoke(thread) as Context
          ctx.packageManager.getApplicationInfo("com.android.systemui", 0).uid
        }
        .getOrDefault(0)
    return cachedUid
  }

  /**
   * Decides whether to launch the activity itself instead of letting the original start run; true
   * makes beforeHookedMethod suppress the original. Starts nested under the preempting flag,
   * starts made while a zoom window is already showing, and starts made with crossZoom off are
   * never taken over.
   */
  @Suppress("ReturnCount", "CyclomaticComplexMethod", "LongMethod", "NestedBlockDepth")
  private fun takeAsZoom2852(param: XMP, starter: Any?): Boolean {
    if (starter == null) {
      return false
    }

    if (preempting.get() == true) {
      return false
    }

    if (CrossZoom.inZoomNow()) {
      return false
    }

    if (!Cfg.crossZoom()) return false
    val request = readField(starter, "mRequest")
    val intent = (readField(starter, "mIntent") as? Intent)
      ?: (if (request != null) readField(request, "intent") as? Intent else null) ?: return false
    val caller =
      readField(starter, "mCallingPackage") as? String
        ?: (if (request != null) readField(request, "callingPackage") as? String else null)
        ?: scanCaller(param) ?: run {
          if (CrossZoom.isFileOpenIntent(intent)) {
            SLog.r("XZinj", "XZinj: fileOpen 拿不到 caller → 放行原启动 dat=${intent.dataString?.take(60)}", 600L)
          }

          return false
        }

    var target = CrossZoom.targetPkg(intent)
    if (target == null) {
      target = CrossZoom.resolveTarget(Cfg.sysContext(), intent)
    }

    val hasResult = (if (request != null) readField(request, "resultTo") else null) != null

    // Only content or file data opened by an app other than the caller can take the file route,
    // and only when it is a file-open and lightJumpThird is on.
    if (target != null && caller != target && (intent.data?.scheme == "content" || intent.data?.scheme == "file")) {
      if (CrossZoom.isFileOpenIntent(intent) && Cfg.lightJumpThird()) {
        // The request's userId is used, else the process user. Negative values such as -2 become
        // 0.
        val userId = (if (request != null) intField(request, "userId") else userId()).takeIf { it >= 0 } ?: 0
        if (CrossZoom.isChooserTarget(target)) {
          return false
        } else {
          val grants =
            if (request != null)
              readField(request, "intentGrants") ?: readField(request, "mIntentGrants")
            else null
          // A content URI with no intent grants is left to the original start. A file URI goes on
          // even without grants.
          if (grants == null && intent.data?.scheme != "file") {
            SLog.r("XZinj", "XZinj: fileOpen 无 intentGrants → 放行原启动 -> $target", 600L)
            return false
          } else {
            val realCaller =
              (if (request != null) readField(request, "callingPackage") else null) as? String ?: caller
            // FileZoom.open's result is returned as is, so a failed open lets the original start
            // run.
            val ok = runCatching { FileZoom.open(intent, optionsBundle(starter, request), userId, realCaller, grants) }.getOrDefault(false)
            SLog.r("XZinj", "XZinj: fileOpen startZoomWindow ok=$ok -> $target", 600L)
            return ok
          }
        }
      }
    }

    if (CrossZoom.chooserJustSeen()) {
      return false
    }

    if (!CrossZoom.shouldTake(intent, caller, target, hasResult)) return false

    // A start that expects a result is never taken over, because its caller waits on that result.
    // It either stays fullscreen for web launches or gets zoom options in place. Both cases return
    // false, so inject also runs afterwards.
    if (hasResult) {
      if (CrossZoom.isWebLaunch(intent)) {
        SLog.r("XZinj", "XZinj: resultTo + 网页手接 → 放行全屏 $target", 400L)
        return false
      } else {
        val injected = runCatching { injectZoomOptions(starter, request) }.getOrDefault(false)
        SLog.r("XZinj", "XZinj: resultTo → 注入放行 inj=$injected -> $target", 400L)
        return false
      }
    }

    // SystemUI and this module's own package are never relaunched.
    if (target == "com.android.systemui" || target == BuildConfig.APPLICATION_ID) return false

    val userId = (if (request != null) intField(request, "userId") else userId()).takeIf { it >= 0 } ?: 0

    // The flag is set during fire so that any start it triggers through this hook on the same
    // thread skips take-over. The finally block clears it even when fire throws.
    preempting.set(true)
    try {
      if (CrossZoom.isTileCaller(caller, intent)) runCatching { CrossZoom.collapsePanelsAnimated() }
      val ok = CrossZoom.fire(intent, userId, starter, "Starter")
      SLog.r("XZoom", "XZoom2852: take $caller -> $target user=$userId ok=$ok", 400L)
      return ok
    } finally {
      preempting.set(false)
    }
  }

  /**
   * Any failure of the reflective myUserId call, or a non-Int result, gives user 0.
   */
  private fun userId(): Int = runCatching { Class.forName("android.os.UserHandle").getMethod("myUserId").invoke(null) as? Int }.getOrDefault(0) ?: 0

  /**
   * The Bundle is turned into an ActivityOptions with fromBundle before being stored, because
   * these fields hold ActivityOptions rather than a Bundle. If no class in the chain declares the
   * field, nothing is written. Exceptions from fromBundle or from set reach the caller's
   * runCatching.
   */
  private fun writeOptions(target: Any?, opts: Bundle, field: String = "mOptions") {
    if (target == null) return
    val parcel =
      Class.forName("android.app.ActivityOptions")
        .getMethod("fromBundle", Bundle::class.java)
        .apply { isAccessible = true }
        .invoke(null, opts)
    var k: Class<*>? = target.javaClass
    while (k != null) {
      try {
        val f = k.getDeclaredField(field)
        f.isAccessible = true
        f.set(target, parcel)
        return
      } catch (_: NoSuchFieldException) {
        k = k.superclass
      }
    }
  }

  private fun zoomBundle(): Bundle {
    val b = zoomSpecBundle()
    b.putInt("android.activity.splashScreenStyle", 1)
    b.putInt("start_zoom_at_other_side", LAUNCH_AT_RIGHT)

    return b
  }

  // Window mode 100 marks the launch as a zoom window.
  private fun zoomSpecBundle(base: Bundle? = null): Bundle {
    // A new bundle is built, so the caller's base bundle is not changed. The base keys are copied
    // first, so the fixed keys below override any that clash.
    val b = Bundle()
    base?.let(b::putAll)
    b.putInt("android:activity.mZoomLaunchFlags", 5)
    b.putInt("extra_window_mode", 100)
    b.putInt("android.activity.windowingMode", 100)
    b.putBoolean("androidx.activity.AdjustInputMethod", true)
    b.putInt("androidx.activity.LaunchScenario", 1)
    return b
  }

  private companion object {
    @Deprecated("Deprecated constant")
    const val SHADE_COLLAPSE_DELAY_MS: Long = 60L

    @Deprecated("Deprecated constant")
    const val LAUNCH_AT_RIGHT: Int = 14

    @Deprecated("Deprecated constant")
    const val PREEMPT_ENABLED = false

    @Deprecated("Deprecated constant")
    const val ZOOM_MANAGER_CLASS: String = "com.oplus.zoomwindow.OplusZoomWindowManager"

    @Deprecated("Deprecated constant")
    const val EXTRA_SOURCE: String = "calrira_zoom_source"

    @Deprecated("Deprecated constant")
    const val SOURCE_NOTIFICATION: Int = 1

    @Deprecated("Deprecated constant")
    const val EXTRA_APPLIED: String = "calrira_zoom_applied"

    @Deprecated("Deprecated constant")
    const val EXTRA_QUICK_SETTINGS: String = "start_from_systemui_qs"

    /**
     * reasonFor uses these as targets that never get a reason from a non-tile PendingIntent or
     * from a plain SystemUI start.
     */
    val SKIP_TARGETS: Set<String> = setOf(
      "com.android.systemui", "com.android.settings", "com.coloros.settings",
      "com.android.permissioncontroller", "com.google.android.permissioncontroller",
      "android"
    )

    val SKIP_TARGETS_FOR_TILES: Set<String> = setOf(
      "com.android.systemui", "android",
      "com.android.permissioncontroller", "com.google.android.permissioncontroller"
    )

    /**
     * Because this lives in the companion object, every HookStarter instance shares one cached
     * uid. Volatile makes a value written on one thread visible on the others.
     */
    @Volatile
    var cachedUid: Int = 0
  }
}
