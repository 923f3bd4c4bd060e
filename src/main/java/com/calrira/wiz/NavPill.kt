/*
 * Hides and restores the gesture navigation handle ("pill") views in the process that hosts them.
 * Constructor hooks record the latest handle, and a broadcast receiver lets callers elsewhere
 * request hide or show; requestHide and requestShow act locally when pill views exist here and
 * broadcast otherwise. Views are found by walking every window root and matching class or resource
 * names. Hiding saves and zeroes alpha; showing waits 90 ms, restores alpha, then reapplies it
 * every 16 ms for 220 ms, with restoreGen cancelling stale restores.
 */
package com.calrira.wiz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import java.util.Locale

object NavPill {
 private val CLASSES = arrayOf(
 "com.android.systemui.navigationbar.gestural.NavigationHandle",
 "com.oplus.systemui.navigationbar.gesture.sidegesture.OplusNavigationHandle"
 )
 private const val ACTION_HIDE = BuildConfig.APPLICATION_ID + ".PILL_HIDE"
 private const val ACTION_SHOW = BuildConfig.APPLICATION_ID + ".PILL_SHOW"
 @Volatile private var handle: View? = null
 /**
  * True while hideLocal has hidden the pill; blocks a second hide and makes show a no-op when
  * nothing was hidden.
  */
 @Volatile private var hiddenByUs = false
 @Volatile private var registered = false
 @JvmField internal val main = Handler(Looper.getMainLooper())
 @JvmField @Volatile internal var savedAlpha = 1f
 // bumped on every hide/show so pending restore callbacks can tell they are stale
 @JvmField internal var restoreGen = 0L

 class CB : XMH() {
 override fun afterHookedMethod(param: XMP) {
 try { if (param.thisObject is View) handle = param.thisObject as View }
 catch (stable: Throwable) { }
 }
 }

 @JvmStatic
 fun install(loader: ClassLoader): Int {
 var n = 0
 for (c in CLASSES) {
 val k = runCatching { Rt.cls(loader, c) }.getOrNull() ?: continue
 for (ctor in k.declaredConstructors) {
 try { ctor.isAccessible = true } catch (stable: Throwable) { }
 if (XBridge.hookMethod(ctor, CB()) != null) n++
 }
 }
 registerViaApplication()
 return n
 }

 private fun registerViaApplication(tries: Int = 0) {
 if (registered) return
 runCatching {
 val at = Class.forName("android.app.ActivityThread")
 val app = at.getMethod("currentApplication").invoke(null) as? android.content.Context
 if (app == null) {
 // application not created yet: retry a few times
 if (tries < 3) main.postDelayed({ registerViaApplication(tries + 1) }, 1500)
 return
 }
 registerWith(app)
 }.onFailure { SLog.e("NavPill: currentApplication 失败", it) }
 }

 class Rcv : BroadcastReceiver() {
 override fun onReceive(context: android.content.Context?, intent: Intent?) {
 // Any action other than ACTION_HIDE, including a null intent, is treated as show; the work runs
 // on the main thread.
 val hide = intent?.action == ACTION_HIDE
 main.post { if (hide) hideLocal() else showLocal() }
 }
 }

 @JvmStatic
 fun registerWith(context: android.content.Context?) {
 if (registered || context == null) return
 runCatching {
 val f = IntentFilter().apply { addAction(ACTION_HIDE); addAction(ACTION_SHOW) }
 context.registerReceiver(Rcv(), f, Context.RECEIVER_EXPORTED)
 registered = true
 SLog.r("NavPill", "NavPill: 白条广播已注册", 3000)
 }.onFailure { SLog.e("NavPill: 注册广播失败", it) }
 }

 @JvmStatic
 fun requestHide() { if (findPillViews().isNotEmpty()) { hideLocal() } else runCatching { Cfg.sysContext()?.sendBroadcast(Intent(ACTION_HIDE)) }.onFailure { SLog.e("NavPill: 发隐藏广播失败", it) } }
 @JvmStatic
 fun requestShow() { if (findPillViews().isNotEmpty()) { showLocal() } else runCatching { Cfg.sysContext()?.sendBroadcast(Intent(ACTION_SHOW)) }.onFailure { SLog.e("NavPill: 发显示广播失败", it) } }

 internal fun findPillViews(): List<View> {
 val out = ArrayList<View>()
 try {
 // scan every root view known to this process's WindowManagerGlobal
 val wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
 val views = Rt.get(wmg, "mViews") as? List<*> ?: return out
 for (r in views) walk(r as? View ?: continue, out, 0)
 } catch (stable: Throwable) { }
 // Side effect: handle is overwritten, becoming null when no view is found.
 handle = out.firstOrNull()
 return out
 }

 private fun walk(v: View, out: ArrayList<View>, depth: Int) {
 if (depth > 40) return
 val cn = v.javaClass.name.lowercase(Locale.ROOT)
 val name = runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() ?: ""
 val match = cn.contains("navigationhandle") || cn.contains("navbarhandle") || cn.contains("gesturebar") ||
  name.contains("navigation_bar_handle") || name.contains("navbar_handle") || name.contains("gesture_handle")
 // isShown checks visibility, not alpha, so pills faded to zero are still found for restoring.
 if (match && v.isShown) out.add(v)
 if (v is ViewGroup) {
 var i = 0
 while (i < v.childCount) { walk(v.getChildAt(i), out, depth + 1); i++ }
 }
 }

 internal fun resetTransform(hide: Boolean) {
 for (v in findPillViews()) {
 v.animate().cancel(); v.translationX = 0f; v.translationY = 0f; v.scaleX = 1f; v.scaleY = 1f
 if (hide) v.alpha = 0f
 }
 }

 private fun clampFor(ms: Long) {
 // The generation is captured now so PillClampTick stops once a later hide or show bumps
 // restoreGen.
 val g = restoreGen; val until = SystemClock.uptimeMillis() + ms
 main.postDelayed(PillClampTick(g, until), 16L)
 }

 private fun hideLocal() {
 try {
 // Bumped before the hiddenByUs check so a pending restore is cancelled even when already hidden.
 restoreGen++
 if (hiddenByUs) return
 val views = findPillViews()
 if (views.isEmpty()) {
 SLog.r("NavPill", "NavPill: 没找到小白条视图", 1500)
 return
 }
 // Only the first view's alpha is saved, and it is later restored to every view.
 savedAlpha = views[0].alpha
 val sb = StringBuilder()
 for (v in views) {
 if (sb.isNotEmpty()) sb.append(',')
 sb.append(v.javaClass.simpleName).append('@').append(v.width).append('x').append(v.height)
 v.animate().cancel(); v.alpha = 0f; v.translationX = 0f; v.translationY = 0f; v.scaleX = 1f; v.scaleY = 1f
 }
 hiddenByUs = true
 SLog.r("NavPill", "NavPill: 隐藏 ${views.size} 个 -> $sb", 1000)
 } catch (stable: Throwable) { }
 }

 private fun restoreIfCurrent(g: Long) {
 if (g != restoreGen) return
 try {
 hiddenByUs = false
 resetTransform(false)
 for (v in findPillViews()) { v.animate().cancel(); v.alpha = savedAlpha }
 SLog.r("NavPill", "NavPill: 已还原", 1000)
 clampFor(220L)
 } catch (stable: Throwable) { }
 }

 private fun showLocal() {
 try {
 if (!hiddenByUs) return
 restoreGen++
 val g = restoreGen
 // Transforms are reset and views kept invisible first; alpha returns only after the 90 ms delay
 // if no newer hide or show intervened.
 resetTransform(true)
 main.postDelayed({ restoreIfCurrent(g) }, 90L)
 } catch (stable: Throwable) { }
 }
}
