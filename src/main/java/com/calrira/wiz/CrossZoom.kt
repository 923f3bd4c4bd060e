/*
 * Decides whether an intercepted activity launch should open in a zoom window, and carries out
 * that decision along with related window chores. takeReason runs an ordered chain of checks over
 * the intent, caller package and target package and returns a short reason string, or null to take
 * the launch; shouldTake wraps it, and fire/fireInner then resolve the target package and hand the
 * intent to FlyH.go. Short-lived uptime marks shared across threads (chooser, pick, intentional
 * fullscreen, resize and arm times) let one hook record an event so that later checks within a few
 * seconds can react to it. Other helpers write zoom keys into launch option bundles, reach the
 * zoom-window service and the status bar through reflection, and cache package lookups in bounded
 * concurrent maps.
 */
package com.calrira.wiz

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object CrossZoom {
    /**
     * Size limit for cache and sysAppCache: once a map holds more than this many entries, the next
     * insert empties it completely rather than evicting single entries.
     */
    private const val CACHE_MAX = 512
    private const val CALL_PKG = "com.coloros.smartsidebar"
    /**
     * How long isCloneTarget reuses the parsed cloneSet before it re-reads the "clones" config
     * string.
     */
    private const val CLONES_TTL = 30000L
    /**
     * fireInner returns false at once, leaving the launch untouched, when this boolean extra is
     * true.
     */
    const val EXTRA_INPLACE = "calrira.extra_inplace"
    private const val K_ADJUST_IME = "androidx.activity.AdjustInputMethod"
    private const val K_LAUNCH_SCENARIO = "androidx.activity.LaunchScenario"
    private const val K_SPLASH = "android.activity.splashScreenStyle"
    private const val K_WINDOWING_MODE = "android.activity.windowingMode"
    private const val K_WINDOW_MODE = "extra_window_mode"
    private const val K_ZOOM_FLAGS = "android:activity.mZoomLaunchFlags"
    private const val LAUNCH_AT_RIGHT = 14
    private const val LAUNCH_SCENARIO = 1
    private const val OPLUS_LIST_MANAGER = "com.android.server.OplusListManagerImpl"
    /**
     * Lifetime of a noteChooserPick mark; chooserArmed clears pickPkg once the mark is older than
     * this.
     */
    private const val PICK_TTL_MS = 5000L
    /**
     * Shared by resizeGraceActive and zoomSupportArmed as the window after noteResizeTarget or
     * armZoomSupport in which those marks still count.
     */
    private const val RESIZE_GRACE_MS = 4000L
    private const val RESIZE_MODE_FORCE_RESIZABLE = 4
    private const val RESIZE_MODE_RESIZEABLE = 2
    private const val RESIZE_MODE_RESIZEABLE_SDK = 3
    /**
     * Delay before the task posted by collapseShade runs on the main looper.
     */
    private const val SHADE_COLLAPSE_DELAY_MS = 60L
    private const val ZOOM_FLAGS = 5
    private const val ZOOM_MODE = 100
    /**
     * How long after noteChooser withinChooserWindow stays true, which loosens the sameApp and
     * settingsCaller rules in takeReason.
     */
    private const val _CHOOSER_WINDOW = 3000L
    /**
     * Uptime of the last noteChooser call, made from takeReason when it sees a chooser action or a
     * SKIP_TARGETS target; 0 means none, which chooserAge reports as -1.
     */
    @Volatile
    private var chooserAt = 0L
    /**
     * Set by noteChooserLaunch and zeroed by clearChooserLaunch; chooserJustSeen tests it against
     * a 6000 ms window.
     */
    @Volatile
    private var chooserSeenAt = 0L
    /**
     * Uptime of the last cloneSet rebuild; isCloneTarget rebuilds once more than CLONES_TTL ms
     * have passed since then.
     */
    @Volatile
    private var cloneAt = 0L
    /**
     * Together with fullIntentPkg this records noteIntentionalFullscreen, so takeReason leaves
     * that package's launches alone for 2500 ms.
     */
    @Volatile
    private var fullIntentAt = 0L
    @Volatile
    private var fullIntentPkg: String? = null
    /**
     * pickPkg and pickAt make up the chooser pick mark, written by noteChooserPick and read by
     * chooserArmed.
     */
    @Volatile
    private var pickAt = 0L
    @Volatile
    private var pickPkg: String? = null
    /**
     * rzAt, rzCls and rzPkg name the activity whose resizeMode resizeOverrideHit may force; rzAt
     * is 0 when no class was given.
     */
    @Volatile
    private var rzAt = 0L
    @Volatile
    private var rzCls: String? = null
    @Volatile
    private var rzPkg: String? = null
    /**
     * Filled by ensureSvc: the loader used, the service singleton, its four-argument
     * startZoomWindow and, when present, the five-argument overload that takes a uri-grants
     * object.
     */
    @Volatile
    private var svcCl: ClassLoader? = null
    @Volatile
    private var svcGrantsMethod: Method? = null
    @Volatile
    private var svcInst: Any? = null
    @Volatile
    private var svcMethod: Method? = null
    @Volatile
    private var svcTried = false
    /**
     * Uptime of the last armZoomSupport, which fireInner calls for every launch it does not reject
     * up front.
     */
    @Volatile
    private var zoomArmAt = 0L

    /**
     * isBrowserPkg also accepts any package name containing "browser", in any case, even when it
     * is not listed here.
     */
    private val BROWSER_PKGS = setOf(
        "com.android.chrome",
        "com.tencent.mtt",
        "mark.via",
        "com.UCMobile",
        "com.quark.browser",
        "org.mozilla.firefox",
        "com.microsoft.emmx",
        "com.heytap.browser",
        "com.oplus.browser",
        "com.android.browser",
        "com.mi.globalbrowser",
        "com.sec.android.app.sbrowser"
    )

    /**
     * Packages that isSdkLoginHop and isSdkShare treat as login and share hubs.
     */
    private val LOGIN_APPS = setOf(
        "com.tencent.mobileqq",
        "com.tencent.mm"
    )

    /**
     * takeReason defers to other hooks when one of these callers opens a control-center package.
     */
    private val LAUNCHER_LIKE = setOf(
        "com.android.launcher",
        "com.android.launcher3"
    )

    /**
     * takeReason skips these callers unless the target is a control-center package, or the caller
     * is shell or the xz_allow_self package and the matching xz_allow property is "1".
     */
    private val SKIP_CALLERS = setOf(
        "com.android.launcher",
        "com.oplus.launcher",
        "com.coloros.launcher",
        "com.android.shell",
        BuildConfig.APPLICATION_ID,
        "com.coloros.smartsidebar",
        "com.oplus.zoomwindow",
        "com.oplus.camera",
        "com.oplus.engineercamera",
        "com.heytap.colorfulengine",
        "com.oplus.widget",
        "com.coloros.widget",
        "com.nowcasting.activity",
        "com.nowcasting.service"
    )

    /**
     * Per-thread flag set after a successful fireInner and read by takeReason and inZoomNow; a
     * value set on one thread is invisible to other threads, so clearInZoom resets only the thread
     * that calls it.
     */
    private val inZoom = ThreadLocal<Boolean>()

    /**
     * Uptime at which this thread's inZoom flag was set by fireInner; the flag lapses 1200 ms
     * later.
     */
    private val inZoomAt = ThreadLocal<Long>()

    /**
     * Callers exempt from the clone rule at the end of takeReason.
     */
    private val MULTIAPP_PKGS = setOf(
        "com.oplus.multiapp",
        "com.coloros.multiapp"
    )

    /**
     * As a caller these packages trigger settingsCaller outside the chooser window; as a target
     * they let a systemui launch through; they also feed isSettingsLike and isSettingsTarget.
     */
    private val SETTINGS_PKGS = setOf(
        "com.android.settings",
        "com.oplus.settings",
        "com.coloros.settings",
        "com.oplus.wirelesssettings",
        "com.android.phone",
        "com.oplus.notificationmanager",
        "com.oplus.screenrecorder",
        "com.coloros.oshare"
    )

    /**
     * Action prefixes with which a systemui caller can still be taken while lightQs is on.
     */
    private val SYSTEMUI_ACTIONS = listOf(
        "android.settings.",
        "android.service.quicksettings.",
        "oplus.intent.action.SCREENRECORDER",
        "com.oplus.notificationmanager."
    )

    /**
     * Targets that are never taken; hitting one also calls noteChooser, and isChooserTarget
     * extends the set to any name containing "intentresolver".
     */
    private val SKIP_TARGETS = setOf(
        "android",
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller",
        "com.android.packageinstaller",
        "com.oplus.appdetail",
        "com.oplus.pantanal.seedling",
        "com.google.android.packageinstaller",
        "com.android.intentresolver",
        "com.oplus.multiapp",
        "com.coloros.multiapp"
    )

    /**
     * Rejected as "picker" only in strict mode and only for callers other than systemui.
     */
    private val PICKER_ACTIONS = setOf(
        "android.intent.action.GET_CONTENT",
        "android.intent.action.OPEN_DOCUMENT",
        "android.intent.action.OPEN_DOCUMENT_TREE",
        "android.intent.action.CREATE_DOCUMENT",
        "android.intent.action.PICK",
        "android.intent.action.PICK_ACTIVITY",
        "android.intent.action.GET_RESTRICTED_PROFILE",
        "android.intent.action.CHOOSE_ACCOUNT"
    )

    /**
     * Substrings matched case-insensitively against the target component's class name; any match
     * makes strict mode return "sensitive".
     */
    private val SENSITIVE_HINTS = listOf(
        "Password",
        "Passcode",
        "Privacy",
        "PrivateSpace",
        "SecureSpace",
        "SecuritySpace",
        "Verify",
        "Authenticate"
    )

    /**
     * Maps a package to its isSystemApp result; lookup failures are stored as false too, so a
     * package that was missing stays false until the map is emptied.
     */
    private val sysAppCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Substrings searched for in the lowercased target package and component class by
     * isInstallerFlow.
     */
    private val INSTALLER_HINTS = arrayOf(
        "packageinstaller",
        "packagesinstaller",
        "installer",
        "appdetail",
        "apkinstall"
    )

    /**
     * Replaced as a whole new set on each reload, so readers never see a set that is only partly
     * built.
     */
    @Volatile
    private var cloneSet: Set<String> = emptySet()

    /**
     * Captures a package-like token that ends right before a '#'; for "a.b#1 c.d#2" findAll yields
     * a.b and c.d.
     */
    private val clonePkgRe = Regex("([A-Za-z][A-Za-z0-9_.]*)#")

    /**
     * Maps "pkg/class" to the isNonResizableTarget result; an entry is written only when
     * resizeMode could be read.
     */
    private val rzCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Maps "action|data|type" to the package that resolveTarget found, with "" caching a failed
     * resolution so that it is not retried.
     */
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * Entry that takes an explicit class loader; all of the work happens in fireInner.
     */
    @JvmStatic
    fun fire(intent: Intent, i: Int, loader: ClassLoader?, context: Context? = null, s: String = "-"): Boolean {
        return fireInner(intent, i, loader, context, s)
    }

    @JvmStatic
    fun clearInZoom() {
        inZoom.set(false)
    }

    @JvmStatic
    fun armZoomSupport() {
        zoomArmAt = SystemClock.uptimeMillis()
    }

    @JvmStatic
    fun runCollapseShade(zoom: CrossZoom) {
        var z = false
        try {
            val sysContext = Cfg.sysContext()
            val statusBarService = sysContext?.getSystemService("statusbar") as? Any
            if (statusBarService != null) {
                val collapsePanels = statusBarService.javaClass.getMethod("collapsePanels")
                collapsePanels.invoke(statusBarService)
                z = true
            }
        } catch (th: Throwable) {
        }
        if (!z) {
            try {
                val smClass = Class.forName("android.os.ServiceManager")
                val getService = smClass.getDeclaredMethod("getService", String::class.java)
                // getService is a static hidden method, so it is made accessible and invoked with
                // a null receiver.
                getService.isAccessible = true
                val binder = getService.invoke(null, "statusbar") as? Any
                if (binder != null) {
                    val stubClass = Class.forName("com.android.internal.statusbar.IStatusBarService\$Stub")
                    val asInterface = stubClass.getMethod("asInterface", IBinder::class.java)
                    val iSb = asInterface.invoke(null, binder)
                    if (iSb != null) {
                        val collapsePanels = iSb.javaClass.getMethod("collapsePanels")
                        collapsePanels.invoke(iSb)
                        z = true
                    }
                }
            } catch (th2: Throwable) {
            }
        }
        SLog.i("XZoom: collapsePanels ok=" + z)
    }

    /**
     * Builds the grants argument for the five-argument startZoomWindow. Its type is that method's
     * fifth parameter; it is constructed with (package, uid, flags) and then filled with each
     * content Uri from contentUris. Returns null when ensureSvc found no such overload, the
     * package is null or empty, there are no content URIs, the uid lookup fails, or any reflective
     * step throws.
     */
    private fun buildGrants(intent: Intent, s: String?, i: Int): Any? {
        return try {
            val method = svcGrantsMethod ?: return null
            if (s == null || s.isEmpty()) return null
            val uris = contentUris(intent)
            if (uris.isEmpty()) return null
            val grantsClass = method.parameterTypes[4]
            val ctor = grantsClass.declaredConstructors.firstOrNull { it.parameterTypes.size == 3 } ?: return null
            val uid = pkgUid(s, i)
            if (uid <= 0) return null
            // The mask keeps only Intent's read and write URI-grant flag bits.
            val callableStatement = ctor.newInstance(s, uid, intent.flags and 3)
            val addMethod = grantsClass.methods.firstOrNull { it.name == "add" && it.parameterTypes.size == 1 } ?: return null
            for (uri in uris) {
                addMethod.invoke(callableStatement, uri)
            }
            callableStatement
        } catch (th: Throwable) {
            null
        }
    }

    @JvmStatic
    fun bundleZoom(os: Array<Any?>?, i: Int, intent: Intent?): Boolean {
        return try {
            val property = Cfg.getProp("persist.calrira.zoom_bundle", "1")
            if (property == "0") return false
            if (os == null || intent == null) return false
            var idx = -1
            if (i in os.indices && os[i] is Bundle) {
                idx = i
            } else {
                val j = os.size
                for (k in 0 until j) {
                    if (os[k] is Bundle) {
                        idx = k
                        break
                    }
                }
                if (idx < 0) return false
            }
            val existing = os[idx]
            val bundle = if (existing is Bundle) existing else Bundle().also { os[idx] = it }
            // Same window-mode, zoom-flag and scenario values as injectOptions, with the windowing
            // mode written under a plain key instead of K_WINDOWING_MODE.
            bundle.putInt(K_WINDOW_MODE, 100)
            bundle.putInt(K_ZOOM_FLAGS, 5)
            bundle.putInt(K_LAUNCH_SCENARIO, 1)
            bundle.putInt("android:activity.windowingMode", 100)
            if (diagOn()) {
                SLog.i("XZoom: 已写入 zoom 键（bundle 通道）idx=" + idx + " act=" + intent.action + " comp=" + intent.component)
            }
            true
        } catch (th: Throwable) {
            SLog.e("XZoom: 写入 zoom 键异常", th)
            false
        }
    }

    @JvmStatic
    fun matchGroupOne(gw: MatchResult): String {
        // Returns the first capture group; with clonePkgRe, a match on "a.b#" yields "a.b".
        return gw.groupValues[1]
    }

    @JvmStatic
    fun chooserAge(): Long {
        if (chooserAt == 0L) return -1L
        return SystemClock.uptimeMillis() - chooserAt
    }

    @JvmStatic
    fun chooserArmed(s: String?): Boolean {
        if (s == null || pickPkg != s) return false
        if (SystemClock.uptimeMillis() - pickAt > PICK_TTL_MS) {
            pickPkg = null
            return false
        }
        return true
    }

    @JvmStatic
    fun chooserJustSeen(): Boolean {
        // dt >= 0 rejects a mark newer than the clock reading; after clearChooserLaunch the mark
        // is 0, so dt equals the uptime and the check passes only while uptime is at most 6000.
        val dt = SystemClock.uptimeMillis() - chooserSeenAt
        return dt >= 0 && dt <= 6000L
    }

    @JvmStatic
    fun clearChooserLaunch() {
        chooserSeenAt = 0L
    }

    @JvmStatic
    fun clearChooserPick() {
        pickPkg = null
        pickAt = 0L
    }

    @JvmStatic
    fun collapsePanels(): Boolean {
        return try {
            val smClass = Class.forName("android.os.ServiceManager", false, null)
            val getService = smClass.getMethod("getService", String::class.java)
            val binder = getService.invoke(null, "statusbar") as? Any
            if (binder == null) return false
            val stubClass = Class.forName("com.android.internal.statusbar.IStatusBarService\$Stub", false, null)
            val asInterface = stubClass.getMethod("asInterface", IBinder::class.java)
            val iSb = asInterface.invoke(null, binder)
            if (iSb == null) return false
            val collapsePanels = iSb.javaClass.getMethod("collapsePanels")
            collapsePanels.invoke(iSb)
            true
        } catch (th: Throwable) {
            SLog.e("XZoom: collapsePanels 失败", th)
            false
        }
    }

    @JvmStatic
    fun collapsePanelsAnimated(): Boolean {
        val prop = try {
            Cfg.getProp("persist.calrira.qs_anim", "1")
        } catch (th: Throwable) {
            "1"
        }
        if (prop == "0") return collapsePanels()
        if (QsCollapse.requestFromSystem()) {
            SLog.k("XZoom: 控制中心收面板 -> SystemUI(带动画)")
            return true
        }
        return collapsePanels()
    }

    @JvmStatic
    fun collapseShade() {
        try {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ runCollapseShade(this) }, SHADE_COLLAPSE_DELAY_MS)
        } catch (th: Throwable) {
        }
    }

    /**
     * Gathers content-scheme Uris from the ClipData items and from the EXTRA_STREAM extra, either
     * as a single Uri or as a list. Other schemes are dropped, and the same Uri can appear twice
     * when both sources carry it. Each source has its own catch, so a failure while reading the
     * extra keeps the clip items already collected.
     */
    private fun contentUris(intent: Intent): MutableList<Uri> {
        val list = mutableListOf<Uri>()
        try {
            val clip = intent.clipData
            if (clip != null) {
                val count = clip.itemCount
                for (idx in 0 until count) {
                    val uri = clip.getItemAt(idx).uri
                    if (uri != null && uri.scheme == "content") list.add(uri)
                }
            }
        } catch (th: Throwable) {
        }
        try {
            val data = intent.getParcelableExtra<Parcelable>("android.intent.extra.STREAM")
            if (data is Uri) {
                if (data.scheme == "content") list.add(data)
            } else if (data is ArrayList<*>) {
                for (u in data) {
                    if (u is Uri && u.scheme == "content") list.add(u)
                }
            }
        } catch (th: Throwable) {
        }
        return list
    }

    @JvmStatic
    fun descOf(o: Any?): String {
        return try {
            val pkg = Rt.get(o, "packageName") as? String
            val cls = Rt.get(o, "name") as? String
            val mode = Rt.get(o, "resizeMode")
            pkg + "/" + cls + " resizeMode=" + mode
        } catch (th: Throwable) {
            "?"
        }
    }

    @JvmStatic
    fun diagOn(): Boolean {
        return try {
            Cfg.getProp("persist.calrira.xz_diag", "0") == "1"
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun diagRes(s: String, s1: String?, s2: String?, z: Boolean, os: Array<Any?>?, i: Int) {
        try {
            var binderArg = false
            if (os != null) {
                for (arg in os) {
                    if (arg is IBinder) binderArg = true
                }
            }
            SLog.r("XZres", "XZres: layer=" + s + " " + s1 + " -> " + s2 + " res=" + z + " idx=" + i + " binderArg=" + binderArg + " n=" + (if (os != null) os.size else -1), 400L)
        } catch (th: Throwable) {
        }
    }

    @JvmStatic
    fun enabledForStarter(): Boolean {
        return try {
            Cfg.crossZoom()
        } catch (th: Throwable) {
            true
        }
    }

    /**
     * Finds the zoom-window service singleton through its static sInstance field using the given
     * loader, and caches it together with startZoomWindow(Intent, Bundle, int, String). After
     * svcMethod is set, every later call returns true at once, whatever loader it receives. It
     * also scans for a five-parameter startZoomWindow whose last parameter type name ends in
     * NeededUriGrants, which buildGrants relies on; that method may stay null.
     */
    private fun ensureSvc(svcCl: ClassLoader?): Boolean {
        if (svcMethod != null) return true
        return try {
            val cls = Class.forName("com.android.server.wm.OplusZoomWindowManagerService", false, svcCl)
            val f = cls.getDeclaredField("sInstance")
            f.isAccessible = true
            val inst = f.get(null)
            // A null instance caches nothing, so the next call looks again.
            if (inst == null) return false
            val m = cls.getMethod("startZoomWindow", Intent::class.java, Bundle::class.java, Int::class.javaPrimitiveType, String::class.java)
            m.isAccessible = true
            svcInst = inst
            svcMethod = m
            this.svcCl = svcCl
            var gm: Method? = null
            for (cm in cls.declaredMethods) {
                if (cm.name != "startZoomWindow" || cm.parameterTypes.size != 5) continue
                if (cm.parameterTypes[4].name.endsWith("NeededUriGrants")) {
                    gm = cm
                    break
                }
            }
            svcGrantsMethod = gm
            svcTried = true
            true
        } catch (th: Throwable) {
            SLog.e("XZoom: 取 sInstance 失败", th)
            false
        }
    }

    @JvmStatic
    fun fire(intent: Intent, i: Int = 0, o: Any? = null, s: String = "-"): Boolean {
        return fire(intent, i, o?.javaClass?.classLoader, sysCtxOf(o), s)
    }

    /**
     * Hands the launch to FlyH.go once a target package is known, and returns true only in that
     * case. It rejects in-place intents and content/file data first, then calls armZoomSupport
     * before resolving, so zoomSupportArmed turns true even when no target is found. On success it
     * sets this thread's inZoom flag, which makes takeReason answer "inZoom" for later launches on
     * the thread, and posts clearInZoom to the main looper 1200 ms later.
     */
    private fun fireInner(intent: Intent, i: Int, loader: ClassLoader?, context: Context? = null, s: String = "-"): Boolean {
        if (intent.getBooleanExtra(EXTRA_INPLACE, false)) return false
        if (isFileOpenIntent(intent)) {
            SLog.r("XZoom", "XZoom: fileOpen 不接管 " + intent.data, 800L)
            return false
        }
        armZoomSupport()
        val t0 = SystemClock.uptimeMillis()
        val act = intent.action
        val comp = intent.component
        // Only the first 70 characters of the data string go to the log.
        val dat = intent.dataString?.take(70)
        val f = Integer.toHexString(intent.flags)
        SLog.i("XZoom: fire origin=" + s + " u=" + i + " act=" + act + " comp=" + comp + " dat=" + dat + " flags=0x" + f)
        var ok = false
        try {
            var target = targetPkg(intent) ?: intent.component?.packageName ?: intent.getPackage()
            if (target == null) {
                // Fall back to the system context to resolve the target package
                val ctx = context ?: try { Cfg.sysContext() } catch (th: Throwable) { null }
                target = resolveTarget(ctx, intent)
            }
            if (target != null) {
                SLog.i("XZoom: 统一入口 FlyH.go -> " + target)
                FlyH.go(intent, target)
                ok = true
            } else {
                SLog.i("XZoom: fire 无法解析目标包 → 放行原启动 act=" + intent.action + " comp=" + intent.component + " dat=" + intent.dataString?.take(60))
            }
        } catch (th: Throwable) {
            SLog.e("XZoom: FlyH.go 失败", th)
        }
        // inZoom is set only after FlyH.go returned without throwing.
        if (ok) {
            inZoom.set(true)
            inZoomAt.set(SystemClock.uptimeMillis())
            try {
                val h = Handler(Looper.getMainLooper())
                h.postDelayed({ clearInZoom() }, 1200L)
            } catch (th: Throwable) {
            }
        }
        return ok
    }

    /**
     * Prefers Sug.fgPkgWin and falls back to Sug.fgPkg when that is null; returns false on any
     * error.
     */
    private fun foregroundApp(s: String): Boolean {
        return try {
            val fg = Sug.fgPkgWin() ?: Sug.fgPkg()
            fg == s
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun fromControlCenter(s: String?): Boolean {
        if (s == null || s.isEmpty()) return false
        return try {
            val cls = Class.forName(OPLUS_LIST_MANAGER)
            val getInstance = cls.getMethod("getInstance")
            val inst = getInstance.invoke(null)
            val m = cls.getMethod("isFromControlCenterPkg", String::class.java)
            val result = m.invoke(inst, s)
            (result as? Boolean) ?: false
        } catch (th: Throwable) {
            false
        }
    }

    /**
     * Off by default; while it is off, takeReason refuses any intent that carries content URIs.
     */
    private fun grantsOn(): Boolean {
        return try {
            Cfg.getProp("persist.calrira.xz_grants", "0") == "1"
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun hasClone(s: String?): Boolean {
        if (s == null || s.isEmpty()) return false
        return isCloneTarget(s)
    }

    @JvmStatic
    fun inZoomNow(): Boolean {
        return inZoomActive()
    }

    private fun inZoomActive(): Boolean {
        if (inZoom.get() != true) return false
        val at = inZoomAt.get() ?: return true
        if (SystemClock.uptimeMillis() - at <= 1200L) return true
        inZoom.set(false)
        return false
    }

    @JvmStatic
    fun injectOptions(o: Any?, intent: Intent?): Boolean {
        if (o == null || intent == null) return false
        return try {
            val request = try { Rt.get(o, "mRequest") } catch (th: Throwable) { null }
            var options = try { Rt.get(o, "mOptions") } catch (th: Throwable) { null }
            if (options == null && request != null) {
                options = try { Rt.get(request, "activityOptions") } catch (th: Throwable) { null }
            }
            var opts: Bundle? = try {
                val m = options?.javaClass?.getMethod("toBundle")
                m?.invoke(options) as? Bundle
            } catch (th: Throwable) {
                null
            }
            if (opts == null) opts = Bundle()
            opts.putInt(K_WINDOW_MODE, 100)
            opts.putInt(K_ZOOM_FLAGS, 5)
            opts.putInt(K_WINDOWING_MODE, 100)
            opts.putInt(K_LAUNCH_SCENARIO, 1)
            opts.putInt("start_zoom_at_other_side", 14)
            opts.putInt(K_SPLASH, 1)
            // The pid comes only from the request; the uid prefers o.mCallingUid over
            // request.callingUid, and a missing or non-Int value becomes 0.
            val callingPid = if (request == null) 0 else ((try { Rt.get(request, "callingPid") } catch (th: Throwable) { null }) as? Int) ?: 0
            val callingUid = ((try { Rt.get(o, "mCallingUid") } catch (th: Throwable) { null }) as? Int)
                ?: (if (request == null) 0 else ((try { Rt.get(request, "callingUid") } catch (th: Throwable) { null }) as? Int)) ?: 0
            var ok = false
            try {
                val m = o.javaClass.declaredMethods.firstOrNull {
                    it.name == "setActivityOptions" && it.parameterCount == 3 && it.parameterTypes[0] == Bundle::class.java
                }
                if (m != null) {
                    m.isAccessible = true
                    m.invoke(o, opts, callingPid, callingUid)
                    ok = true
                }
            } catch (th: Throwable) {
            }
            if (!ok) {
                try {
                    val abo = ActivityOptions::class.java.getMethod("fromBundle", Bundle::class.java).invoke(null, opts)
                    var c: Class<*>? = o.javaClass
                    // The search stops at the first class that declares mOptions even when setting
                    // it fails, so no superclass field is tried after a failed set.
                    outer@ while (c != null) {
                        val f: Field? = try { c.getDeclaredField("mOptions") } catch (th: Throwable) { null }
                        if (f != null) {
                            try {
                                f.isAccessible = true
                                f.set(o, abo)
                                ok = true
                            } catch (th: Throwable) {
                            }
                            break@outer
                        }
                        c = c.superclass
                    }
                } catch (th: Throwable) {
                }
            }
            SLog.r("XZoom", "XZoom: 磁贴补 opts applied=" + ok, 400L)
            ok
        } catch (th: Throwable) {
            SLog.e("XZoom: injectOptions 失败", th)
            false
        }
    }

    /**
     * True when s matches the last noted package and the note is 0..2500 ms old: noted at 1000 and
     * checked at 3000 gives dt 2000 and true, while checked at 3600 gives 2600 and false. An
     * expired entry is not cleared here.
     */
    private fun intentionalFullscreen(s: String?): Boolean {
        val p = fullIntentPkg ?: return false
        if (s == null || s != p) return false
        val dt = SystemClock.uptimeMillis() - fullIntentAt
        return dt in 0..2500
    }

    @JvmStatic
    fun isAuthRequest(intent: Intent?): Boolean {
        if (intent == null) return false
        val ex = intent.extras ?: return false
        return try {
            var found = false
            for (k in ex.keySet()) {
                if (k.contains("sendauth", ignoreCase = true) || k.contains("command_type", ignoreCase = true)) {
                    val v: Any? = try { ex.get(k) } catch (th: Throwable) { null }
                    if (k.contains("sendauth", ignoreCase = true) || (v is Int && v == 3)) { found = true; break }
                }
            }
            found
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isBrowserPkg(s: String?): Boolean {
        if (s == null || s.isEmpty()) return false
        return if (s.contains("browser", ignoreCase = true)) true else BROWSER_PKGS.contains(s)
    }

    @JvmStatic
    fun isChooserCaller(s: String?): Boolean {
        if (s == null || s.isEmpty()) return false
        return s == "com.oplus.multiapp" || s == "com.coloros.multiapp" || s == "com.android.intentresolver" || s == "android"
    }

    @JvmStatic
    fun isChooserHop(intent: Intent?, s: String?): Boolean {
        val names = setOf("com.oplus.multiapp", "com.coloros.multiapp", "com.android.intentresolver", "android", "com.android.internal.app")
        if (s != null && names.contains(s)) return true
        val cp = intent?.component?.packageName
        if (cp != null && names.contains(cp)) return true
        if (intent == null) return false
        return try {
            ("oplus.intent.action.CHOOSER_MULTI_APP" == intent.action
                || intent.hasExtra("oplus.intent.extra.target_package")
                || intent.hasExtra("android.intent.extra.INTENT"))
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isChooserTarget(s: String?): Boolean {
        return s != null && (SKIP_TARGETS.contains(s) || s.contains("intentresolver"))
    }

    /**
     * Refreshes cloneSet from Cfg.getStrFresh("clones") at most once per CLONES_TTL, collecting
     * every token before a '#'. A read failure installs an empty set until the next refresh.
     */
    private fun isCloneTarget(s: String?): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - cloneAt > CLONES_TTL) {
            cloneSet = try {
                val clones = Cfg.getStrFresh("clones", "")
                clonePkgRe.findAll(clones).map { m -> matchGroupOne(m) }.toSet()
            } catch (th: Throwable) {
                emptySet()
            }
            cloneAt = now
        }
        return s != null && cloneSet.contains(s)
    }

    @JvmStatic
    fun isFileOpenIntent(intent: Intent?): Boolean {
        val scheme = intent?.data?.scheme ?: return false
        return scheme == "content" || scheme == "file"
    }

    private fun isHomeLaunch(intent: Intent): Boolean {
        // MAIN together with the LAUNCHER category; any extra categories do not matter.
        if ("android.intent.action.MAIN" != intent.action) return false
        val cats = intent.categories
        return cats != null && cats.contains("android.intent.category.LAUNCHER")
    }

    private fun isInstallerFlow(intent: Intent?, s: String?): Boolean {
        // Three tests in turn: an install, uninstall or delete action; an INSTALLER_HINTS
        // substring in the lowercased target package; then the same in the lowercased component
        // class. For example, target "com.example.apkinstaller" matches on "installer".
        return try {
            val act = intent?.action ?: ""
            val installAction = act.startsWith("android.intent.action.INSTALL_PACKAGE") || act.startsWith("android.intent.action.UNINSTALL_PACKAGE") || act == "android.intent.action.DELETE"
            if (installAction) {
                true
            } else {
                val pk = (s ?: "").lowercase(Locale.ROOT)
                if (pk.isNotEmpty() && INSTALLER_HINTS.any { pk.contains(it) }) {
                    true
                } else {
                    val cls = (intent?.component?.className ?: "").lowercase(Locale.ROOT)
                    if (cls.isNotEmpty()) {
                        if (INSTALLER_HINTS.any { cls.contains(it) }) true else cls.contains("packageinstall")
                    } else {
                        false
                    }
                }
            }
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isLauncherLike(s: String?): Boolean {
        return s != null && LAUNCHER_LIKE.contains(s)
    }

    @JvmStatic
    fun isNonResizableTarget(intent: Intent?): Boolean {
        if (intent == null) return false
        return try {
            val comp = intent.component ?: return false
            val keyVal = "${comp.packageName}/${comp.className}"
            val cached = rzCache[keyVal]
            if (cached != null) cached else {
                var nonResizable = false
                val sysCtx = Cfg.sysContext() as? Context
                val pm = sysCtx?.packageManager
                val ai = pm?.getActivityInfo(comp, 0)
                if (ai != null) {
                    val rm = Rt.get(ai, "resizeMode") as? Int
                    if (rm != null) {
                        if (rm != RESIZE_MODE_RESIZEABLE && rm != RESIZE_MODE_RESIZEABLE_SDK) {
                            nonResizable = true
                        }
                        rzCache[keyVal] = nonResizable
                    }
                }
                nonResizable
            }
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isQqShare(intent: Intent?, s: String?): Boolean {
        if (s != "com.tencent.mobileqq") return false
        if (intent != null) {
            val d = intent.dataString
            if (d != null && d.contains("mqqapi://", ignoreCase = true)) {
                if (d.contains("/share", ignoreCase = true) || d.contains("/forward", ignoreCase = true)) return true
            }
        }
        return false
    }

    @JvmStatic
    fun isSdkLoginHop(intent: Intent?, s: String?, s1: String?): Boolean {
        if (s == null || s.isEmpty() || s1 == null || s1.isEmpty()) return false
        if (s == "com.coloros.smartsidebar") return false
        if (intent != null && intent.hasExtra("Main_UI_From_Deeplink")) return false
        if (s == s1) return false
        if (isSettingsTarget(s1)) return false
        if (isSdkShare(intent, s1)) return false
        // Either the MAIN action or the LAUNCHER category marks a launch.
        val isLaunch = intent != null && ("android.intent.action.MAIN" == intent.action || intent.hasCategory("android.intent.category.LAUNCHER"))
        if (isAuthRequest(intent)) return true
        if (LOGIN_APPS.contains(s) && LOGIN_APPS.contains(s1)) return false
        if (!isLaunch && LOGIN_APPS.contains(s1)) return true
        if (LOGIN_APPS.contains(s)) {
            if (isWebLaunch(intent)) return false
            return "android.intent.action.VIEW" != intent?.action
        }
        return false
    }

    @JvmStatic
    fun isSdkShare(intent: Intent?, s: String?): Boolean {
        if (s == null || !LOGIN_APPS.contains(s)) return false
        if (intent == null) return false
        return if (isQqShare(intent, s)) {
            true
        } else if ("android.intent.action.SEND" == intent.action || "android.intent.action.SEND_MULTIPLE" == intent.action) {
            true
        } else {
            val ex = intent.extras ?: return false
            try {
                var found = false
                for (k in ex.keySet()) {
                    if (k.contains("sendmessagetowx", ignoreCase = true)) { found = true; break }
                }
                found
            } catch (th: Throwable) {
                false
            }
        }
    }

    private fun isSensitiveScreen(intent: Intent): Boolean {
        // Only explicit intents can match; without a component class the answer is false.
        val name = intent.component?.className ?: return false
        return SENSITIVE_HINTS.any { name.contains(it, ignoreCase = true) }
    }

    private fun isSettingsLike(intent: Intent, s: String?): Boolean {
        // Any one of four signals is enough: a settings action prefix, a listed or
        // "settings"-named target package, a component class naming settings, or the settings
        // fragment extras.
        val action = intent.action ?: ""
        return action.startsWith("android.settings.")
            || (s != null && (s.isNotEmpty() && (SETTINGS_PKGS.contains(s) || s.contains("settings", ignoreCase = true))))
            || ((intent.component?.className?.let { it.isNotEmpty() && it.contains("settings", ignoreCase = true) }) ?: false)
            || try {
                intent.hasExtra(":settings:show_fragment") || intent.hasExtra(":settings:show_fragment_title")
            } catch (th: Throwable) {
                false
            }
    }

    @JvmStatic
    fun isSettingsTarget(s: String?): Boolean {
        if (s == null || s.isEmpty()) return false
        return if (SETTINGS_PKGS.contains(s)) true else s.contains("settings", ignoreCase = true)
    }

    private fun isShareScenario(intent: Intent, s: String?): Boolean {
        // Only the action decides; s is never consulted.
        return "android.intent.action.SEND" == intent.action || "android.intent.action.SEND_MULTIPLE" == intent.action
    }

    @JvmStatic
    fun isSkipCaller(s: String?): Boolean {
        return s != null && SKIP_CALLERS.contains(s)
    }

    @JvmStatic
    fun isSystemApp(s: String?): Boolean {
        if (s == null || s.isEmpty()) return false
        sysAppCache[s]?.let { return it }
        val result = try {
            val sysCtx = Cfg.sysContext() as? Context
            val pm = sysCtx?.packageManager
            if (pm == null) false else {
                val ai = pm.getApplicationInfo(s, 0)
                (ai.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
            }
        } catch (th: Throwable) {
            false
        }
        if (sysAppCache.size > CACHE_MAX) sysAppCache.clear()
        sysAppCache[s] = result
        return result
    }

    @JvmStatic
    fun isTextIntent(intent: Intent?): Boolean {
        val action = intent?.action ?: return false
        return action == "android.intent.action.PROCESS_TEXT" || action == "android.intent.action.PROCESS_TEXT_READONLY"
    }

    @JvmStatic
    fun isTextSearchTarget(intent: Intent?, s: String?): Boolean {
        if (!isTextIntent(intent)) return false
        if (isBrowserPkg(s)) return true
        val cls = intent?.component?.className
        if (cls != null) {
            if (cls.contains("Search", ignoreCase = true) || cls.contains("Browser", ignoreCase = true)) return true
        }
        return false
    }

    @JvmStatic
    fun isTileCaller(s: String?, intent: Intent? = null): Boolean {
        val eq = if (intent != null) {
            try { intent.getBooleanExtra("start_from_systemui_qs", false) } catch (th: Throwable) { false }
        } else {
            false
        }
        return eq || s == "com.coloros.smartsidebar"
    }

    @JvmStatic
    fun isTileLaunch(intent: Intent?): Boolean {
        if (intent == null) return false
        val act = intent.action ?: ""
        val cn = intent.component?.packageName ?: intent.getPackage() ?: ""
        return act.contains("quicksettings", ignoreCase = true)
            || act.contains("QS_TILE", ignoreCase = true)
            || act.startsWith("android.settings")
            || cn.contains("settings", ignoreCase = true)
    }

    private fun isWebIntent(intent: Intent): Boolean {
        // WEB_SEARCH always counts; VIEW counts only with http or https data.
        if ("android.intent.action.WEB_SEARCH" == intent.action) return true
        if ("android.intent.action.VIEW" != intent.action) return false
        val u = intent.data ?: return false
        val sc = u.scheme ?: return false
        return sc == "http" || sc == "https"
    }

    @JvmStatic
    fun isWebLaunch(intent: Intent?): Boolean {
        if (intent == null) return false
        return try {
            isWebIntent(intent)
        } catch (th: Throwable) {
            false
        }
    }

    @JvmStatic
    fun noteChooser() {
        chooserAt = SystemClock.uptimeMillis()
    }

    @JvmStatic
    fun noteChooserLaunch() {
        chooserSeenAt = SystemClock.uptimeMillis()
    }

    @JvmStatic
    fun noteChooserPick(pickPkg: String?) {
        CrossZoom.pickPkg = pickPkg
        pickAt = SystemClock.uptimeMillis()
    }

    @JvmStatic
    fun noteIntentionalFullscreen(fullIntentPkg: String?) {
        if (fullIntentPkg == null || fullIntentPkg.isEmpty()) return
        CrossZoom.fullIntentPkg = fullIntentPkg
        fullIntentAt = SystemClock.uptimeMillis()
    }

    @JvmStatic
    fun noteResizeTarget(rzPkg: String?, rzCls: String?) {
        CrossZoom.rzPkg = rzPkg
        CrossZoom.rzCls = rzCls
        rzAt = if (rzCls != null && rzCls.isNotEmpty()) SystemClock.uptimeMillis() else 0L
    }

    /**
     * Asks the package manager binder from AppGlobals, loaded through svcCl, for the uid of s in
     * user i with flags 0; returns -1 on any failure, which buildGrants treats as no grant.
     */
    private fun pkgUid(s: String, i: Int): Int {
        return try {
            val appGlobals = Class.forName("android.app.AppGlobals", false, svcCl)
            val getPm = appGlobals.getMethod("getPackageManager")
            val ipm = getPm.invoke(null) ?: return -1
            val getPkgUid = ipm.javaClass.getMethod("getPackageUid", String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            val uid = getPkgUid.invoke(ipm, s, 0L, i) as Int
            uid
        } catch (th: Throwable) {
            -1
        }
    }

    @JvmStatic
    fun resizeGraceActive(): Boolean {
        if (Cfg.getProp("persist.calrira.zoom_resize", "1") == "0") return false
        val rzCls = CrossZoom.rzCls
        if (rzCls == null || rzCls.isEmpty()) return false
        if (SystemClock.uptimeMillis() - rzAt > RESIZE_GRACE_MS) {
            CrossZoom.rzCls = null
            return false
        }
        return true
    }

    @JvmStatic
    fun resizeOverrideHit(o: Any?): Boolean {
        if (o == null) return false
        val rzCls = CrossZoom.rzCls ?: return false
        val pkg = Rt.get(o, "packageName") as? String ?: return false
        val cls = Rt.get(o, "name") as? String ?: return false
        if (pkg != rzPkg || cls != rzCls) return false
        if (!resizeGraceActive()) return false
        try {
            o.javaClass.getField("resizeMode").setInt(o, RESIZE_MODE_FORCE_RESIZABLE)
        } catch (th: Throwable) {
        }
        return true
    }

    @JvmStatic
    fun resizeTargetDesc(): String {
        return (rzPkg ?: "-") + "/" + (rzCls ?: "-")
    }

    @JvmStatic
    fun resolveTarget(context: Context?, intent: Intent): String? {
        if (context == null) return null
        val key = (intent.action ?: "") + "|" + (intent.dataString ?: "") + "|" + (intent.type ?: "")
        cache[key]?.let { return if (it.isEmpty()) null else it }
        val result = try {
            val flags = PackageManager.MATCH_DEFAULT_ONLY
            val ri = context.packageManager.resolveActivity(intent, flags)
            var pkg = ri?.activityInfo?.packageName
            if (ri == null || ri.activityInfo == null || pkg == null) {
                val ri2 = context.packageManager?.resolveActivity(intent, 0)
                pkg = ri2?.activityInfo?.packageName
                pkg
            } else {
                pkg
            }
        } catch (th: Throwable) {
            null
        }
        if (cache.size > CACHE_MAX) cache.clear()
        cache[key] = result ?: ""
        return result
    }

    @JvmStatic
    fun shouldTake(intent: Intent?, s: String?, s1: String?, z: Boolean = false): Boolean {
        return takeReason(intent, s, s1, z) == null
    }

    /**
     * Starts the intent with a bundle holding K_WINDOWING_MODE and K_ZOOM_FLAGS from the first
     * context available: the given one, then the ActivityThread system context, then
     * Cfg.sysContext. Returns false when there is no context or startActivity throws.
     */
    private fun startViaSysContext(intent: Intent, context: Context?): Boolean {
        return try {
            val ctx = context ?: systemContext() ?: (Cfg.sysContext() as? Context) ?: return false
            val opts = Bundle()
            opts.putInt(K_WINDOWING_MODE, 100)
            opts.putInt(K_ZOOM_FLAGS, 4)
            ctx.startActivity(intent, opts)
            if (diagOn()) {
                SLog.i("XZoom: 原生小窗通道用的 ctx=" + ctx.packageName + " uid=" + android.os.Process.myUid())
            }
            true
        } catch (th: Throwable) {
            SLog.e("XZoom: 原生小窗通道异常", th)
            false
        }
    }

    /**
     * On unless persist.calrira.xz_strict is "0"; a failed read keeps it on.
     */
    private fun strictOn(): Boolean {
        return try {
            Cfg.getProp("persist.calrira.xz_strict", "1") != "0"
        } catch (th: Throwable) {
            true
        }
    }

    /**
     * Null when this process has no current ActivityThread or a reflective step fails.
     */
    private fun systemContext(): Context? {
        return try {
            val atClass = Class.forName("android.app.ActivityThread")
            val current = atClass.getMethod("currentActivityThread").invoke(null) ?: return null
            val ctx = current.javaClass.getMethod("getSystemContext").invoke(current) ?: return null
            ctx as? Context
        } catch (th: Throwable) {
            null
        }
    }

    // Returns the reason a launch is left alone, or null when it should open in a zoom window
    @JvmStatic
    fun takeReason(intent: Intent?, s: String?, s1: String?, z: Boolean = false): String? {
        if (intent == null) return "nullIntent"
        if (Cfg.sleepingNow()) return "sleeping"
        if (intent.hasExtra("appWidgetId")) return "appWidget"
        // A recent noteIntentionalFullscreen for this target overrides every later rule.
        if (intentionalFullscreen(s1)) return "intentionalFull"
        // A web link opened into a non-browser target stays full screen when z is set or the
        // intent names a component.
        if (isWebLaunch(intent) && !isBrowserPkg(s1) && (z || intent.component != null)) {
            SLog.r("XZoom", "XZoom: 网页手接 → 全屏 res=" + z + " comp=" + intent.component + " $s -> $s1", 400L)
            return "webResult"
        }
        if (isSdkLoginHop(intent, s, s1)) {
            SLog.r("XZoom", "XZoom: QQ/微信登录跳转 → 全屏 $s -> $s1", 400L)
            return "sdkLogin"
        }
        // Runs before the install, game and document checks; with lightQs on, a systemui launch
        // passes only with a listed action prefix or a settings target.
        if ("com.android.systemui" == s) {
            if (!Cfg.lightQs()) return "sysuiSwitch"
            val act = intent.action ?: ""
            val starts = SYSTEMUI_ACTIONS.any { act.startsWith(it) }
            if (!starts && !SETTINGS_PKGS.contains(s1)) return "sysuiOther"
        } else if (s != null && LAUNCHER_LIKE.contains(s) && fromControlCenter(s1)) {
            return "deferToZoomHooks"
        }
        val act = intent.action
        if (act != null && (act.startsWith("android.intent.action.INSTALL_PACKAGE") || act.startsWith("android.intent.action.UNINSTALL_PACKAGE") || act == "android.intent.action.DELETE")) return "installAction"
        if (isInstallerFlow(intent, s1)) {
            SLog.r("XZoom", "XZoom: 安装器 → 全屏 $s -> $s1", 400L)
            return "installer"
        }
        // Computed once and reused by the gameForeground check and by the final category choice.
        val game = try { Sug.isGameFg() } catch (th: Throwable) { false }
        // Launches that forward their result to an earlier caller are left alone.
        if ((intent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) return "forwardResult"
        if (game && !Cfg.lightGame()) return "gameForeground"
        act?.let {
            if (it == "android.intent.action.OPEN_DOCUMENT" || it == "android.intent.action.OPEN_DOCUMENT_TREE" || it == "android.intent.action.GET_CONTENT"
                || it == "android.intent.action.CREATE_DOCUMENT" || it == "android.intent.action.OPEN_FILE" || it == "android.intent.action.PICK"
                || it == "android.provider.action.PICK_IMAGES" || it.startsWith("android.intent.action.QUICK_VIEW")) return "documentAction"
        }
        // A chooser launch also opens the chooser window, so the pick that follows can pass the
        // sameApp and settingsCaller checks.
        if ("android.intent.action.CHOOSER" == intent.action) { noteChooser(); return "chooser" }
        // Set on this thread by a successful fireInner.
        if (inZoomActive()) return "inZoom"
        if (!Cfg.crossZoom()) return "switch"
        if (s == null || s.isEmpty()) return "noCaller"
        if (SKIP_CALLERS.contains(s)) {
            val allowShell = Cfg.getProp("persist.calrira.xz_allow_shell", "0") == "1"
            val allowSelf = Cfg.getProp("persist.calrira.xz_allow_self", "0") == "1"
            val cc = s == "com.android.shell" && allowShell
            val cc2 = s == BuildConfig.APPLICATION_ID && allowSelf
            if (!cc && !cc2 && !fromControlCenter(s1)) return "skipCaller"
        }
        if (isHomeLaunch(intent)) return "home"
        if (s1 == null || s1.isEmpty()) return "noTarget"
        // A launch within the same package is refused outside the chooser window, and inside it
        // only while that app is in the foreground. For example, 1000 ms after a chooser, app A
        // launching A while B is in the foreground passes.
        if (s == s1 && (!withinChooserWindow() || foregroundApp(s))) return "sameApp"
        if (isFileOpenIntent(intent)) return "fileOpen"
        if (!withinChooserWindow() && SETTINGS_PKGS.contains(s)) return "settingsCaller"
        if ("com.android.systemui" == s) {
            if (!Cfg.lightQs()) return "sysuiSwitch"
            val act2 = intent.action ?: ""
            if (!SYSTEMUI_ACTIONS.any { act2.startsWith(it) } && !SETTINGS_PKGS.contains(s1)) return "sysuiOther"
        }
        if ("android.intent.action.CHOOSER" == intent.action) return "chooser2"
        if (SKIP_TARGETS.contains(s1)) {
            noteChooser()
            return "skipTarget"
        }
        // Strict rules skip systemui callers, which the blocks above have already filtered.
        if (strictOn() && "com.android.systemui" != s) {
            act?.let { if (PICKER_ACTIONS.contains(it)) return "picker" }
            if (isSensitiveScreen(intent)) return "sensitive"
            val set2 = isSettingsLike(intent, s1)
            // A settings-like target counts as "settingsTarget" only for a settings or system
            // caller; otherwise it falls through to the settingsOff toggle below.
            val isSet = set2 && (SETTINGS_PKGS.contains(s) || isSystemApp(s))
            if (isSet) return "settingsTarget"
            val exemptWeb = isWebIntent(intent) || isTextIntent(intent)
            // System-app targets are refused unless they are settings-like or the intent is web or
            // text, which leaves those to the category toggles.
            if (!set2 && isSystemApp(s1) && !exemptWeb) return "sysTarget"
        }
        if (!grantsOn() && contentUris(intent).isNotEmpty()) return "uriGrant"
        // The clone rule comes first; otherwise exactly one toggle is consulted, in the order
        // text, settings-like, share, game, other. For example, a SEND to a non-settings app with
        // lightShare off returns "shareOff" even when lightJumpThird is on.
        return if (!MULTIAPP_PKGS.contains(s) && isCloneTarget(s1)) "clone" else when {
            isTextIntent(intent) -> if (!Cfg.lightText()) "textOff" else null
            isSettingsLike(intent, s1) -> if (!Cfg.lightJumpSettings()) "settingsOff" else null
            isShareScenario(intent, s) -> if (!Cfg.lightShare()) "shareOff" else null
            game -> if (!Cfg.lightGame()) "gameOff" else null
            else -> if (!Cfg.lightJumpThird()) "thirdOff" else null
        }
    }

    @JvmStatic
    fun targetPkg(intent: Intent): String? {
        return intent.component?.packageName ?: intent.getPackage()?.ifEmpty { null }
    }

    private fun withinChooserWindow(): Boolean {
        // False when no chooser has been noted.
        return chooserAt != 0L && SystemClock.uptimeMillis() - chooserAt < _CHOOSER_WINDOW
    }

    @JvmStatic
    fun zoomSupportArmed(): Boolean {
        return SystemClock.uptimeMillis() - zoomArmAt <= RESIZE_GRACE_MS
    }

    /**
     * Reads o's mContext through Rt.get; returns null when the field is absent, is not a Context,
     * or reading throws.
     */
    fun sysCtxOf(o: Any?): Context? {
        return try {
            Rt.get(o, "mContext") as? Context
        } catch (th: Throwable) {
            null
        }
    }
}
