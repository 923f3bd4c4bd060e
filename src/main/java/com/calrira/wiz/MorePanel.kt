/*
 * Shows a floating overlay panel, added directly to the WindowManager, that lists pinned entries,
 * recent apps, launchable apps and tools in four-column grids, with a tab switch, a search box and
 * a letter index rail. show sizes the panel with calcSize, builds the root, card and border views,
 * and then calls buildContent to fill the card; hide animates the panel out and removes the root.
 * Pin changes go through togglePin or reorderPins, which persist the joined list, keep a
 * short-lived override copy and then rebuild or swap cells. Shared state lives in the object's
 * fields, so the view work belongs on the main thread; only the icon loader runs elsewhere,
 * locking iconCache and posting bitmaps back through UI.
 */
package com.calrira.wiz

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.Collections
import java.util.Locale

object MorePanel {
    /**
     * The vertical list inside the scroll view. applyFilter walks it to hide cells, and
     * buildContent replaces it on every build.
     */
    @JvmField var contentRef: LinearLayout? = null
    /**
     * True when the last corner gesture came from side 1. It sets the pivot and the slide
     * direction of both the open and the close animations.
     */
    @JvmField var panelFromLeft = false
    /**
     * Vertical column inside the card that holds the header and the scroll view. refresh empties
     * it and buildContent fills it again; hide sets it to null, which turns refresh into a no-op.
     */
    @JvmField var innerRef: LinearLayout? = null
    /**
     * Kept across rebuilds so refresh can read the old scroll offset and buildContent can reuse
     * the view when it no longer has a parent.
     */
    @JvmField var svRef: ScrollView? = null
    /**
     * The card view. show, refresh and the header drag read it, and hide clears it before its exit
     * animation starts.
     */
    @JvmField var panelRef: FrameLayout? = null
    private var searchInputRef: EditText? = null
    private var searchTitleRef: TextView? = null
    /**
     * Search mode flag and current query. buildContent resets both, so a rebuilt panel starts with
     * search closed and an empty query.
     */
    private var searchShown = false
    private var searchQ = ""
    /**
     * Rounded border view laid over the card content. refresh re-adds it after a rebuild, so it
     * stays above the rail.
     */
    @JvmField var shadeRef: View? = null
    /**
     * Full-screen root view added to the window manager. A non-null value means the panel is open,
     * and show closes an open panel before building a new one.
     */
    @JvmField var rootView: View? = null
    @JvmField var wm: WindowManager? = null
    /**
     * 0 selects the apps tab and 1 selects the tools tab. The value is kept across rebuilds and
     * reopens, so the last chosen tab comes back.
     */
    @JvmField var tab = 0
    /**
     * Night flag sampled at each build. It is part of every icon cache key, so light and dark icon
     * bitmaps are kept apart.
     */
    @JvmField var cacheNight = false
    @JvmField var panelScale = 1.0f
    /**
     * showIdx sets pendingIdx, and show moves it into forIdx. forIdx switches pin reads, writes
     * and keys from the ring list to the index-bar list.
     */
    @JvmField var forIdx = false
    @JvmField var pendingIdx = false
    /**
     * Parallel lists that mirror the rail: the letter at position i jumps to the view at position
     * i. fillRail clears and refills both.
     */
    @JvmField val idxLetters = ArrayList<String>()
    @JvmField val idxTargets = ArrayList<View>()
    /**
     * Ring to open on the next show. show copies it into Pins.curRing and resets it to 0.
     */
    @JvmField var pendingRing = 0
    /**
     * Panel height in pixels from the last show. buildContent uses it to work out how much height
     * the letter rail has.
     */
    @JvmField var panelH = 0
    /**
     * Ordered pin tags for the current key. buildContent fills the pinned grid from it, and
     * isPinned reads it to leave pinned entries out of the other grids.
     */
    @JvmField var pinState = ArrayList<String>()
    @JvmField var pinLoaded = false

    /**
     * Depth-first search for a TextView whose text starts with the prefix 当前：, whose text is then
     * replaced with s. The return only ends the current recursion level: a match inside a nested
     * group stops that call, but the parent loop keeps scanning its later siblings, so labels in
     * different subtrees can all change. Exceptions are swallowed.
     */
    @JvmStatic
    fun updateSubtitle(vg: ViewGroup, s: String) {
        try {
            var i = 0
            val childCount = vg.childCount
            while (i < childCount) {
                val child = vg.getChildAt(i)
                if (child is TextView) {
                    val tv = child
                    if (tv.text != null && tv.text.toString().startsWith("当前：")) {
                        tv.text = s
                        return
                    }
                } else if (child is ViewGroup) {
                    updateSubtitle(child, s)
                }
                i++
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Opens the panel. It consumes the pending index flag and ring, closes any open panel, sizes
     * the panel, loads the pin list, builds the root, card, border and content, adds the root
     * window, and then starts the enter animations and icon loading. An exception is logged and
     * leaves rootView null, so the next call starts fresh.
     */
    @JvmStatic
    fun show() {
        // The pending flags are read once and reset here, so a showIdx call or ring request
        // affects only the next open, even if the open fails further down.
        forIdx = pendingIdx
        pendingIdx = false
        Pins.curRing = pendingRing
        pendingRing = 0
        try {
            if (rootView != null) {
                hide()
            }
            // Without a system context or a window manager nothing is shown. forIdx and the ring
            // have already been updated at this point.
            val ctx = Cfg.sysContext() ?: return
            val wmSvc = ctx.getSystemService("window") as WindowManager? ?: return
            wm = wmSvc
            ctx.getResources().getDisplayMetrics()
            // calcSize returns [panel width, panel height, landscape flag, scale percent, screen
            // width, screen height], all in pixels except the flag and the percent.
            val size = calcSize(ctx)
            val pw = size[0]
            val ph = size[1]
            val isLand = size[2] == 1
            val screenW = size[4]
            val screenH = size[5]
            panelW = pw
            panelH = ph
            // size[3] is a percent, so 65 gives 0.65. Anything below 40 is lifted to 0.4.
            panelScale = Math.max(0.4f, size[3].toFloat() / 100.0f)
            // Side 1 is the left corner. Pins.curSide stores 1 for left and 2 for right, and
            // curPinKey and curPins use it to choose the ring pin list.
            val fromLeft = CornerGesture.INSTANCE.lastCornerSide == 1
            panelFromLeft = fromLeft
            Pins.curSide = if (fromLeft) 1 else 2
            try {
                Cfg.inv()
            } catch (_: Throwable) {
            }
            try {
                Tools.refreshRecents(ctx, true)
            } catch (_: Throwable) {
            }
            try {
                // If the same list was changed within the last 5000 ms, the list just written is
                // used instead of parsing curPins again. Otherwise the override is dropped and the
                // stored string is parsed.
                if (pinOverride != null && pinOverrideKey == curPinKey() && SystemClock.uptimeMillis() - pinOverrideAt < 5000L) {
                    pinState = ArrayList(pinOverride!!)
                } else {
                    pinOverride = null
                    pinState = ArrayList(parsePins(curPins()))
                }
                SLog.i("MorePanel: build appMgr=" + Pins.appMgr + " forIdx=" + forIdx + " mode=" + Cfg.moreMode() + " pins=" + pinState.size + " rawLen=" + (if (curPins() == null) -1 else curPins()!!.length))
            } catch (_: Throwable) {
            }
            // Touches within 500 ms of showing are consumed without effect, so the gesture that
            // opened the panel cannot also close it. After that, a down on the root closes the
            // panel; the card is clickable and consumes its own touches, so only touches outside
            // the card get here.
            val showAt = SystemClock.uptimeMillis()
            val root = FrameLayout(ctx)
            root.setBackgroundColor(0)
            root.setAlpha(1.0f)
            root.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, e: MotionEvent?): Boolean {
                    if (SystemClock.uptimeMillis() - showAt < 500L) {
                        return true
                    }
                    if (e!!.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        hide()
                    }
                    return true
                }
            })
            val card = FrameLayout(ctx)
            val bg = GradientDrawable()
            bg.setShape(0)
            bg.setColor(Ui.cardBg())
            bg.setCornerRadius(Ui.dp(ctx, 18).toFloat())
            card.setBackground(bg)
            card.setClickable(true)
            // The card starts transparent, at 80% scale, and shifted 24 dp toward its side and
            // downward. The posted animation below brings it back to its resting state.
            card.setAlpha(0f)
            card.setScaleX(0.8f)
            card.setScaleY(0.8f)
            card.setTranslationX((if (fromLeft) -1 else 1).toFloat() * Ui.dp(ctx, 24))
            card.setTranslationY(Ui.dp(ctx, 24).toFloat())
            panelRef = card
            val inner = LinearLayout(ctx)
            inner.setOrientation(1)
            innerRef = inner
            card.addView(inner, FrameLayout.LayoutParams(-1, -1))
            // A 2 dp rounded stroke view covers the content as a border. It is not clickable, so
            // touches pass through it to the cells underneath. If building it fails, shadeRef
            // stays null and refresh skips re-adding it.
            try {
                val r = Ui.dp(ctx, 18).toFloat()
                val shPaint = GradientDrawable()
                shPaint.setShape(0)
                shPaint.setCornerRadius(r)
                shPaint.setStroke(Ui.dp(ctx, 2), 0x33FFFFFF)
                val sh = View(ctx)
                sh.setBackground(shPaint)
                sh.setClickable(false)
                sh.setFocusable(false)
                sh.setOutlineProvider(object : ViewOutlineProvider() {
                    override fun getOutline(v: View, o: Outline) {
                        o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), r)
                    }
                })
                sh.setClipToOutline(true)
                card.addView(sh, FrameLayout.LayoutParams(-1, -1))
                shadeRef = sh
            } catch (th: Throwable) {
                shadeRef = null
            }
            // Content is built with a context whose density is scaled by panelScale, so dp sizes
            // shrink along with a smaller landscape panel, while pw stays in real pixels.
            buildContent(scaleCtx(ctx, panelScale), pw)
            val flp = FrameLayout.LayoutParams(pw, ph)
            // In landscape the card is centered vertically on the gesture side with a 16 dp side
            // margin. In portrait it sits at the bottom corner.
            if (isLand) {
                val side = if (fromLeft) Gravity.START else Gravity.END
                flp.gravity = side or Gravity.CENTER_VERTICAL
                val horiz = Ui.dp(ctx, 16)
                if (fromLeft) {
                    flp.leftMargin = horiz
                } else {
                    flp.rightMargin = horiz
                }
            } else {
                val side = if (fromLeft) Gravity.START else Gravity.END
                // Portrait margins are percentages of the screen. For example, on a 1080x2400
                // screen the side margin is 64 px and the bottom margin is 288 px.
                val horiz = screenW * 6 / 100
                val bot = screenH * 12 / 100
                flp.gravity = side or Gravity.BOTTOM
                if (fromLeft) {
                    flp.leftMargin = horiz
                } else {
                    flp.rightMargin = horiz
                }
                flp.bottomMargin = bot
            }
            root.addView(card, flp)
            // The overlay window fills the screen so the root can catch taps outside the card.
            // FLAG_ALT_FOCUSABLE_IM keeps the window away from the input method until opening
            // search clears it.
            val lp = WindowManager.LayoutParams()
            lp.type = 2003
            lp.format = -3
            lp.width = -1
            lp.height = -1
            var blurOk = false
            // The blur radius starts at 0, and animateScrim raises it toward blurTargetPx while
            // the scrim fades in. blurOk is true only when every step here succeeded, and it gates
            // the card translucency change below.
            try {
                lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                blurTargetPx = Ui.dp(ctx, 28)
                lp.setBlurBehindRadius(0)
                blurOk = true
            } catch (th: Throwable) {
            }
            // layerLp is kept so animateScrim and the search open and close code can change the
            // blur radius, flags and soft-input mode, then push them with updateViewLayout.
            layerLp = lp
            lp.gravity = Gravity.CENTER
            lp.setTitle("calrira-more")
            try {
                lp.setFitInsetsTypes(0)
            } catch (_: Throwable) {
            }
            // The root takes focus so the back key reaches this listener. Back closes the panel on
            // key up, and other keys pass through.
            root.setFocusableInTouchMode(true)
            root.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, e: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK && e!!.getAction() == KeyEvent.ACTION_UP) {
                        hide()
                        return true
                    }
                    return false
                }
            })
            wmSvc.addView(root, lp)
            if (blurOk) {
                try {
                    // keep the card translucent enough for the blur to show through
                    val cb = Ui.cardBg()
                    // For example, a card alpha of 255 becomes 180, and an alpha of 100 is raised
                    // to 154. The RGB part of the card color is kept.
                    var aa = (cb ushr 24) and 0xFF
                    if (aa > 180) aa = 180
                    if (aa < 154) aa = 154
                    bg.setColor((cb and 0x00FFFFFF) or (aa shl 24))
                    card.invalidate()
                    SLog.i("MorePanel: 已启用背景模糊（玻璃质感）")
                } catch (_: Throwable) {
                }
            }
            // rootView is set only after addView has succeeded, so a failed add leaves the panel
            // marked as closed.
            rootView = root
            root.requestFocus()
            animateScrim(root, 0f, 1f, 420L)
            // The animation is posted so the card has been measured first. The pivot is the bottom
            // corner on the gesture side, so the card grows out of that corner with an overshoot.
            card.post(object : Runnable {
                override fun run() {
                    try {
                        val p = panelRef
                        if (p != null) {
                            p.setPivotX(if (panelFromLeft) 0f else p.getWidth().toFloat())
                            p.setPivotY(p.getHeight().toFloat())
                            p.animate().alpha(1f).scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(420L).setInterpolator(OvershootInterpolator(1.5f)).start()
                        }
                    } catch (th: Throwable) {
                    }
                }
            })
            // Cells built above queued icon jobs for icons that were not cached. This starts
            // loading them.
            startIconThread()
            SLog.i("MorePanel: 已显示 " + pw + "x" + ph + " land=" + isLand + " side=" + CornerGesture.INSTANCE.lastCornerSide + " mgr=" + Pins.appMgr + " tab=" + tab)
        } catch (e2: Throwable) {
            SLog.e("MorePanel: show 异常", e2)
            rootView = null
        }
    }

    @JvmStatic
    fun showIdx() {
        // Marks the next show as editing the index-bar pin list rather than a ring list.
        pendingIdx = true
        show()
    }

    /**
     * Clears the view references first, so refresh and repeated hide calls treat the panel as
     * closed at once. It then fades the scrim, hides the keyboard and animates the card back
     * toward its corner. The root is removed when its 300 ms fade ends, or immediately when there
     * is no card.
     */
    @JvmStatic
    fun hide() {
        try {
            val rv = rootView
            val fWm = wm
            val card = panelRef
            rootView = null
            panelRef = null
            innerRef = null
            shadeRef = null
            if (rv == null || fWm == null) {
                return
            }
            animateScrim(rv, 1f, 0f, 300L)
            try {
                val imm = rv.getContext().getSystemService("input_method") as InputMethodManager?
                if (imm != null) {
                    imm.hideSoftInputFromWindow(rv.getWindowToken(), 0)
                }
            } catch (_: Throwable) {
            }
            if (card != null) {
                val dir = if (panelFromLeft) -1f else 1f
                card.animate().scaleX(0.8f).scaleY(0.8f).translationX(dir * Ui.dp(rv.getContext(), 24)).translationY(Ui.dp(rv.getContext(), 24).toFloat()).alpha(0f).setDuration(300L).setInterpolator(DecelerateInterpolator()).start()
                // Removal runs in the end action, so the window stays until the fade finishes. The
                // local fWm is used because show can replace wm while the animation is running.
                rv.animate().alpha(0f).setDuration(300L).withEndAction(object : Runnable {
                    override fun run() {
                        try {
                            fWm.removeViewImmediate(rv)
                        } catch (_: Throwable) {
                        }
                    }
                }).start()
            } else {
                fWm.removeViewImmediate(rv)
            }
        } catch (e: Throwable) {
            SLog.e("MorePanel: hide 异常", e)
            rootView = null
            panelRef = null
            innerRef = null
        }
    }

    /**
     * Key for the active pin list: a fixed key in index mode, otherwise the key for the current
     * ring and side. It is compared with pinOverrideKey, so an override is only used for the list
     * it came from.
     */
    private fun curPinKey(): String? {
        return if (forIdx) "calrira_idx_pins" else Cfg.pinsKeyFor(Pins.curRing, Pins.curSide)
    }

    @JvmStatic
    private fun curPins(): String? {
        // Raw stored pin string for the same list that curPinKey names.
        return if (forIdx) Cfg.idxPins() else Cfg.ringPins(Pins.curRing, Pins.curSide)
    }

    /**
     * Writes a joined pin string to the active list, calling IdxBar.invalidate first in both
     * modes. Index mode also broadcasts a config action carrying the value, with "0" sent in place
     * of an empty string. Ring mode writes through Cfg and logs a failure instead of throwing.
     */
    @JvmStatic
    private fun persist(joined: String) {
        try {
            IdxBar.invalidate()
        } catch (_: Throwable) {
        }
        if (forIdx) {
            Cfg.setIdxPins(joined)
            try {
                val v = if (joined.length == 0) "0" else joined
                Ev.send(Ev.it(Ev.ACTION_CFG).putExtra("calrira_idx_pins", v))
            } catch (_: Throwable) {
            }
        } else {
            try {
                Cfg.writeRingPins(Pins.curRing, Pins.curSide, joined)
            } catch (th: Throwable) {
                SLog.e("MorePanel: 写 fly_pins 失败", th)
            }
        }
    }

    private fun pinState(): ArrayList<String> {
        try {
            return ArrayList(Pins.list())
        } catch (th: Throwable) {
            return ArrayList()
        }
    }

    @JvmStatic
    private fun parsePins(raw: String?): ArrayList<String> {
        return Pins.parse(raw)
    }

    /**
     * Uses the same freshness rule as show: within 5000 ms of a change to the same key the
     * override list answers, otherwise pinState does. Any error counts as not pinned.
     */
    private fun isPinned(tag: String): Boolean {
        try {
            if (pinOverride != null && pinOverrideKey == curPinKey() && SystemClock.uptimeMillis() - pinOverrideAt < 5000L) {
                return pinOverride!!.contains(tag)
            }
            return pinState.contains(tag)
        } catch (th: Throwable) {
            return false
        }
    }

    /**
     * Reads the stored raw string again instead of pinState, then removes or adds the tag through
     * Pins and persists the result. It refreshes pinState and the override with a new time and key
     * before rebuilding, so grids and badges reflect the change.
     */
    internal fun togglePin(tag: String) {
        try {
            val cur = curPins()
            val on = parsePins(cur).contains(tag)
            val joined = if (on) {
                Pins.del(cur, tag)
            } else {
                Pins.withAdd(cur, tag)
            }
            persist(joined)
            pinState = ArrayList(parsePins(joined))
            pinOverride = ArrayList(pinState)
            pinOverrideAt = SystemClock.uptimeMillis()
            pinOverrideKey = curPinKey()
            SLog.i("MorePanel: " + (if (on) "移出" else "加入") + " 固定应用 " + tag + " 共 " + pinState.size + " 个")
            refresh()
        } catch (th: Throwable) {
            SLog.e("MorePanel: togglePin 异常", th)
        }
    }

    private fun looksLikeApp(tag: String?): Boolean {
        if (tag == null) return false
        try {
            if (tag.indexOf('\u0001') > 0) return true
            if (tag.startsWith("tool#")) return false
            val cut = tag.indexOf('#')
            if (cut <= 0) return false
            return tag.substring(0, cut).indexOf('.') > 0
        } catch (th: Throwable) {
            return false
        }
    }

    @JvmStatic
    private fun tagOf(tag: String): String {
        try {
            val cut = tag.lastIndexOf('\u0001')
            return if (cut >= 0) tag.substring(cut + 1) else tag
        } catch (th: Throwable) {
            return tag
        }
    }

    @JvmStatic
    private fun labelOf(tag: String): String {
        try {
            val cut = tag.indexOf('\u0001')
            return if (cut > 0) tag.substring(0, cut) else tag
        } catch (th: Throwable) {
            return tag
        }
    }

    /**
     * Rebuilds the open panel in place. It saves the scroll offset and tab, empties inner, removes
     * every other card child (rail and border), rebuilds with the stored width, puts the border
     * back and starts icon loading. The scroll restore is posted so it runs after the new layout.
     */
    @JvmStatic
    private fun refresh() {
        var keepY = 0
        var keepTab = 0
        try {
            if (innerRef == null || panelRef == null) {
                return
            }
            val ctx = Cfg.sysContext() ?: return
            try {
                keepY = svRef?.getScrollY() ?: 0
            } catch (_: Throwable) {
                keepY = 0
            }
            keepTab = tab
            innerRef!!.removeAllViews()
            // The loop walks backwards so removals do not shift the indices it has yet to visit.
            var i = panelRef!!.getChildCount() - 1
            while (i >= 0) {
                if (panelRef!!.getChildAt(i) != innerRef) {
                    panelRef!!.removeViewAt(i)
                }
                i -= 1
            }
            // panelW is 0 before the first show, so calcSize supplies the width in that case.
            var w = panelW
            if (w <= 0) {
                w = calcSize(ctx)[0]
            }
            buildContent(scaleCtx(ctx, panelScale), w)
            try {
                if (shadeRef != null) {
                    // buildContent has just added the rail to the card, so the border goes back
                    // after it and is drawn on top.
                    if (shadeRef!!.getParent() == null) {
                        panelRef!!.addView(shadeRef, FrameLayout.LayoutParams(-1, -1))
                    }
                }
            } catch (_: Throwable) {
            }
            startIconThread()
        } catch (th: Throwable) {
            SLog.e("MorePanel: refresh 异常", th)
            return
        }
        try {
            val fSv = svRef
            if (fSv != null) {
                val y = keepY
                val t = keepTab
                fSv.post(object : Runnable {
                    override fun run() {
                        try {
                            fSv.scrollTo(0, y)
                            SLog.i("MorePanel: 恢复滚动 y=" + y + " tab=" + t)
                        } catch (_: Throwable) {
                        }
                    }
                })
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * A single shared instance, so refreshDelayed can cancel a pending run with removeCallbacks.
     */
    @JvmField
    val REFRESH_RUN: Runnable = object : Runnable {
        override fun run() {
            refresh()
        }
    }

    /**
     * Debounces refreshes: each call drops the pending refresh and schedules a new one 800 ms
     * later, so a burst of calls rebuilds the panel once.
     */
    @JvmStatic
    fun refreshDelayed() {
        try {
            UI.removeCallbacks(REFRESH_RUN)
            UI.postDelayed(REFRESH_RUN, 800L)
        } catch (_: Throwable) {
        }
    }

    /**
     * Main-thread handler used for delayed refreshes and for posting loaded icons back to their
     * views.
     */
    @JvmField
    val UI: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns ctx unchanged when the scale is near 1 or not positive. Otherwise it returns a
     * configuration context with densityDpi multiplied by the scale, floored at 72; for example,
     * 440 dpi at 0.65 gives 286. Any failure falls back to ctx.
     */
    @JvmStatic
    private fun scaleCtx(ctx: Context, scale: Float): Context {
        try {
            if (scale <= 0.01f || Math.abs(scale - 1.0f) < 0.01f) {
                return ctx
            }
            val conf = Configuration(ctx.getResources().getConfiguration())
            var baseDpi = conf.densityDpi
            if (baseDpi <= 0) {
                baseDpi = ctx.getResources().getDisplayMetrics().densityDpi
            }
            val newDpi = Math.max(72, (baseDpi * scale).toInt())
            conf.densityDpi = newDpi
            val cc = ctx.createConfigurationContext(conf)
            if (cc != null) {
                SLog.i("MorePanel: 内容缩放 dpi " + baseDpi + " -> " + newDpi)
                return cc
            }
        } catch (e: Throwable) {
            SLog.e("MorePanel: 缩放 Context 失败", e)
        }
        return ctx
    }

    /**
     * Builds the panel body for ctx. The header holds the title, search and manage toggle. The
     * scroll view holds the pinned grid, tab row, recents, letter-grouped apps and tools. The
     * letter rail is added to the card. panelW is in pixels, and the width left after side padding
     * is split into four columns.
     */
    @JvmStatic
    private fun buildContent(ctx: Context, panelW: Int) {
        searchShown = false
        searchQ = ""
        cacheNight = Dark.isNight()
        val txtColor = Ui.textMain()
        val subColor = Ui.textSub()
        val iw = FlyH.spxIcon(ctx, 34)
        val cPadBot = Ui.dp(ctx, 10)
        val railW = Ui.dp(ctx, 22)
        // Side padding is half the rail width plus the bottom pad. For example, railW 66 px and
        // cPadBot 30 px give 63 px, and an 842 px panel then gets cells of (842 - 126) / 4 = 179
        // px.
        val cPadX = railW / 2 + cPadBot
        val cellW = (panelW - cPadX * 2) / 4
        val cellH = Ui.dp(ctx, 34) + iw
        val inner = innerRef
        val header = LinearLayout(ctx)
        header.setOrientation(0)
        header.setGravity(Gravity.CENTER_VERTICAL)
        header.setPadding(Ui.dp(ctx, 18), Ui.dp(ctx, 12), Ui.dp(ctx, 12), Ui.dp(ctx, 2))
        val titleTv = TextView(ctx)
        titleTv.setText("更多应用")
        titleTv.setTextSize(17.0f)
        titleTv.setTextColor(txtColor)
        val titleLp = LinearLayout.LayoutParams(0, -2, 1.0f)
        header.addView(titleTv, titleLp)
        val searchInput = EditText(ctx)
        searchInput.setHint("搜索应用 / 工具")
        searchInput.setTextSize(15.0f)
        searchInput.setSingleLine(true)
        searchInput.setTextColor(txtColor)
        // The hint uses the text color's RGB with alpha 0x55.
        searchInput.setHintTextColor((txtColor and 0x00FFFFFF) or (0x55 shl 24))
        searchInput.setBackgroundColor(0)
        searchInput.setPadding(0, Ui.dp(ctx, 2), Ui.dp(ctx, 8), Ui.dp(ctx, 2))
        searchInput.setVisibility(View.GONE)
        searchInputRef = searchInput
        searchTitleRef = titleTv
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val q = if (s != null) s.toString() else ""
                applyFilter(q)
            }

            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {
            }

            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
            }

        }
        searchInput.addTextChangedListener(watcher)
        val searchLp = LinearLayout.LayoutParams(0, -2, 1.0f)
        header.addView(searchInput, searchLp)
        val searchBtn = ImageView(ctx)
        val iconPx = Ui.dp(ctx, 19)
        searchBtn.setImageDrawable(Glyphs.search())
        searchBtn.setPadding(Ui.dp(ctx, 2), Ui.dp(ctx, 2), Ui.dp(ctx, 2), Ui.dp(ctx, 2))
        val sbLp = LinearLayout.LayoutParams(Ui.dp(ctx, 10) + iconPx, Ui.dp(ctx, 10) + iconPx)
        sbLp.rightMargin = Ui.dp(ctx, 6)
        searchBtn.setClickable(true)
        Ui.ripple(searchBtn)
        // Toggles search. Opening hides the title, clears FLAG_ALT_FOCUSABLE_IM and sets a
        // soft-input mode on the window so the keyboard can attach, then pushes the change and
        // focuses the field. The keyboard is shown in a posted runnable on the next message loop
        // turn. A second tap calls closeSearch.
        searchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val imm = ctx.getSystemService("input_method") as? InputMethodManager
                if (searchShown) {
                    closeSearch()
                    return
                }
                searchShown = true
                titleTv.setVisibility(View.GONE)
                searchInput.setVisibility(View.VISIBLE)
                val lp = layerLp
                if (lp != null) {
                    val wmr = wm
                    if (wmr != null) {
                        var fl = lp.flags
                        fl = fl and WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM.inv()
                        lp.flags = fl
                        lp.softInputMode = 21
                        try {
                            wmr.updateViewLayout(rootView, lp)
                        } catch (_: Throwable) {
                        }
                    }
                }
                searchInput.requestFocus()
                val r = object : Runnable {
                    override fun run() {
                        if (imm != null) {
                            imm.showSoftInput(searchInput, 0)
                        }
                    }
                }
                searchInput.post(r)
            }
        })
        header.addView(searchBtn, sbLp)
        val mgr = TextView(ctx)
        mgr.setText(if (Pins.appMgr) "完成" else "管理")
        mgr.setTextSize(15.0f)
        mgr.setTextColor(-13669377)
        mgr.setGravity(Gravity.CENTER)
        val mgrPad = Ui.dp(ctx, 10)
        mgr.setPadding(Ui.dp(ctx, 18), mgrPad, Ui.dp(ctx, 18), mgrPad)
        mgr.setMinWidth(Ui.dp(ctx, 72))
        mgr.setMinHeight(Ui.dp(ctx, 44))
        mgr.setClickable(true)
        Ui.ripple(mgr)
        // Flips manage mode, and refresh rebuilds every cell. In manage mode addCell adds a +/−
        // badge, and a click toggles the pin instead of launching.
        mgr.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Pins.appMgr = !Pins.appMgr
                SLog.i("MorePanel: 管理模式=" + Pins.appMgr)
                refresh()
            }
        })
        titleTv.setHapticFeedbackEnabled(false)
        val mgrLp = LinearLayout.LayoutParams(-2, -2)
        header.addView(mgr, mgrLp)
        val dragStart = floatArrayOf(0f, 0f)
        // Dragging the header moves the card by changing its margins. Offsets are measured from
        // the down point in header coordinates, and the header moves with the card, so each event
        // shifts the card by the finger's distance from that point. With END gravity a move right
        // lowers rightMargin, and with BOTTOM gravity a move down lowers bottomMargin.
        header.setOnTouchListener(object : View.OnTouchListener {
            var tracking = false
            override fun onTouch(v: View?, e: MotionEvent?): Boolean {
                val card = panelRef
                if (card == null || wm == null) {
                    return false
                }
                if (e!!.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragStart[0] = e.getX()
                    dragStart[1] = e.getY()
                    tracking = true
                }
                if ((e.getActionMasked() == MotionEvent.ACTION_MOVE || e.getActionMasked() == MotionEvent.ACTION_UP) && tracking) {
                    try {
                        val cx = e.getX() - dragStart[0]
                        val cy = e.getY() - dragStart[1]
                        val lpx = card.getLayoutParams()
                        if (lpx is FrameLayout.LayoutParams) {
                            if ((lpx.gravity and Gravity.END) == Gravity.END) lpx.rightMargin -= cx.toInt() else lpx.leftMargin += cx.toInt()
                            if ((lpx.gravity and Gravity.BOTTOM) == Gravity.BOTTOM) lpx.bottomMargin -= cy.toInt() else lpx.topMargin += cy.toInt()
                            card.setLayoutParams(lpx)
                        }
                    } catch (_: Throwable) {
                    }
                }
                if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    tracking = false
                }
                // Returning true makes the header consume the whole gesture, so the move and up
                // events keep arriving here.
                return true
            }
        })
        inner!!.addView(header, LinearLayout.LayoutParams(-1, -2))
        val oldSv = svRef
        val sv: ScrollView
        // reuse the scroll view once it has been detached from the old layout
        if (oldSv != null && oldSv.getParent() == null) {
            sv = oldSv
            sv.removeAllViews()
        } else {
            sv = ScrollView(ctx)
        }
        sv.setVerticalScrollBarEnabled(false)
        svRef = sv
        val content = LinearLayout(ctx)
        contentRef = content
        content.setOrientation(1)
        content.setPadding(cPadX, 0, cPadX, cPadBot)
        sv.addView(content, FrameLayout.LayoutParams(-1, -2))
        // Only touches that no child consumed reach this listener. While searching, a down here
        // closes search unless it falls inside the search field's screen bounds. Returning false
        // leaves the event unhandled.
        content.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, e: MotionEvent?): Boolean {
                if (searchShown && e!!.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    val si = searchInputRef
                    if (si != null) {
                        val arrL = IntArray(2)
                        si.getLocationOnScreen(arrL)
                        val x = e.getRawX().toInt()
                        val y = e.getRawY().toInt()
                        if (x >= arrL[0] && x <= arrL[0] + si.getWidth() && y >= arrL[1] && y <= arrL[1] + si.getHeight()) {
                            return false
                        }
                    }
                    closeSearch()
                }
                return false
            }
        })
        // A one-slot holder so fillRail can see the pinned section header. It stays null when
        // there are no pins, and the ★ rail entry is then left out.
        val pinAnchor = arrayOfNulls<View>(1)
        val pins = pinState
        if (pins.size > 0) {
            pinAnchor[0] = section(ctx, "已添加", subColor)
            content.addView(pinAnchor[0])
            val pg = GridLayout(ctx)
            pg.setColumnCount(4)
            pinGrid = pg
            content.addView(pg, LinearLayout.LayoutParams(-1, -2))
            var pi = 0
            val ps = pins.size
            while (pi < ps) {
                val tag = pins.get(pi).toString()
                // The aggregate payment tool is left out of the grids while Cfg.payOn is false,
                // even when it is pinned.
                if (!Cfg.payOn() && "tool#aggregate_payment" == tag) {
                    pi += 1
                    continue
                }
                val cell = addCell(ctx, pg, tag, true, cellW, cellH, iw, subColor)
                if (cell != null) {
                    // The tag on the cell lets swapCell find it after a drag, and PinDrag reports
                    // the dragged and target tags to reorderPins.
                    cell.setTag(tag)
                    PinDrag.attach(pg, cell, object : PinDrag.Commit {
                        override fun onMove(from: String, to: String) {
                            reorderPins(from, to)
                        }
                    })
                }
                pi += 1
            }
        }
        val tabRow = LinearLayout(ctx)
        tabRow.setOrientation(0)
        val tabPad = Ui.dp(ctx, 8)
        tabRow.setPadding(cPadX, tabPad, cPadX, Ui.dp(ctx, 4))
        val tabApp = TextView(ctx)
        val tabTool = TextView(ctx)
        tabApp.setText("应用")
        tabTool.setText("工具")
        tabApp.setTextSize(13.0f)
        tabTool.setTextSize(13.0f)
        tabApp.setGravity(Gravity.CENTER)
        tabTool.setGravity(Gravity.CENTER)
        val tlp1 = LinearLayout.LayoutParams(0, -2, 1.0f)
        tlp1.rightMargin = Ui.dp(ctx, 6)
        val tlp2 = LinearLayout.LayoutParams(0, -2, 1.0f)
        tlp2.leftMargin = Ui.dp(ctx, 6)
        tabRow.addView(tabApp, tlp1)
        tabRow.addView(tabTool, tlp2)
        content.addView(tabRow, LinearLayout.LayoutParams(-1, -2))
        val fApps = LinearLayout(ctx)
        fApps.setOrientation(1)
        val fTools = LinearLayout(ctx)
        fTools.setOrientation(1)
        content.addView(fApps, LinearLayout.LayoutParams(-1, -2))
        content.addView(fTools, LinearLayout.LayoutParams(-1, -2))
        val grid = GridLayout(ctx)
        grid.setColumnCount(4)
        try {
            // Recents are read fresh from config. Each line is resolved to package#launcher-class;
            // packages without a launcher activity, repeats and pinned entries are skipped. The
            // section appears only when the query is empty, and a failure here is logged without
            // stopping the rest of the build.
            val raw = Cfg.getStrFresh("recents", "")
            if (raw != null && raw.trim().length > 0) {
                val lines = raw.split("\n").toTypedArray()
                val recent = ArrayList<String>()
                val seen = HashSet<String>()
                var ri = 0
                // at most 8 recent apps, each line is "label\u0001package"
                while (ri < lines.size && recent.size < 8) {
                    val line = lines[ri]
                    val cut = line.indexOf('\u0001')
                    if (cut > 0) {
                        val recentLabel = line.substring(0, cut).trim()
                        val recentPkg = line.substring(cut + 1).trim()
                        if (recentPkg.length != 0 && recentLabel.length != 0) {
                            val cls = launchClsOf(ctx, recentPkg)
                            if (cls != null) {
                                val recentTag = recentPkg + "#" + cls
                                // seen.add returns false for a repeat, so a package listed twice
                                // yields one cell.
                                if (seen.add(recentTag) && !isPinned(recentTag)) {
                                    recent.add(recentTag)
                                }
                            }
                        }
                    }
                    ri += 1
                }
                if (recent.size > 0 && searchQ.length == 0) {
                    fApps.addView(section(ctx, "最近应用", subColor))
                    val recentGrid = GridLayout(ctx)
                    recentGrid.setColumnCount(4)
                    fApps.addView(recentGrid, LinearLayout.LayoutParams(-1, -2))
                    for (rt in recent) {
                        addCell(ctx, recentGrid, rt, true, cellW, cellH, iw, subColor)
                    }
                    SLog.i("MorePanel: 最近应用渲染 n=" + recent.size)
                }
            }
        } catch (th: Throwable) {
            SLog.e("MorePanel: 最近应用渲染失败", th)
        }
        fApps.addView(grid, LinearLayout.LayoutParams(-1, -2))
        val toolGrid = GridLayout(ctx)
        toolGrid.setColumnCount(4)
        fTools.addView(toolGrid, LinearLayout.LayoutParams(-1, -2))
        // Each entry is split into key and label. Pinned keys are skipped, and so are labels that
        // do not contain a non-empty query. The four lists stay parallel: entry, label, group
        // letter and sort key.
        val appsRes = Pins.apps(ctx)
        val aTs = ArrayList<String>()
        val aLs = ArrayList<String>()
        val aLet = ArrayList<String>()
        val aKey = ArrayList<String>()
        if (appsRes != null) {
            run {
                var i = 0
                val n = appsRes.size
                while (i < n) {
                    val t = appsRes[i]
                    val pTag = tagOf(t)
                    if (isPinned(pTag)) {
                        i += 1
                        continue
                    }
                    val lbl = labelOf(t)
                    if (searchQ.length > 0 && !lbl.contains(searchQ, true)) {
                        i += 1
                        continue
                    }
                    val L = letterOf(lbl)
                    aTs.add(t)
                    aLs.add(lbl)
                    aLet.add(L)
                    // "#" sorts after the letters
                    aKey.add((if (L == "#") "ZZZ#" else L) + "\u0002" + lbl)
                    i += 1
                }
            }
        }
        // Insertion sort on the case-insensitive key that moves all four lists together, so index
        // i stays matched across them. Ties stop the inner loop, so equal keys keep their
        // Pins.apps order.
        run {
            var i = 1
            val n = aTs.size
            while (i < n) {
                var j = i
                while (j > 0) {
                    if (!(aKey.get(j).compareTo(aKey.get(j - 1), true) < 0)) {
                        break
                    }
                    val k = aKey.get(j)
                    aKey.set(j, aKey.get(j - 1))
                    aKey.set(j - 1, k)
                    val t = aTs.get(j)
                    aTs.set(j, aTs.get(j - 1))
                    aTs.set(j - 1, t)
                    val l = aLs.get(j)
                    aLs.set(j, aLs.get(j - 1))
                    aLs.set(j - 1, l)
                    val c = aLet.get(j)
                    aLet.set(j, aLet.get(j - 1))
                    aLet.set(j - 1, c)
                    j -= 1
                }
                i += 1
            }
        }
        // A header spanning the row starts each new letter group. appLetters keeps the first
        // header for each letter as that letter's rail jump target.
        val appLetters = HashMap<String, View>()
        var prev = ""
        run {
            var i = 0
            val n = aTs.size
            while (i < n) {
                val L = aLet.get(i)
                if (L != prev) {
                    val sub = TextView(ctx)
                    sub.setText(L)
                    sub.setTextSize(12.0f)
                    sub.setTextColor(subColor)
                    sub.setPadding(Ui.dp(ctx, 6), Ui.dp(ctx, 12), 0, Ui.dp(ctx, 2))
                    val slp = GridLayout.LayoutParams()
                    val sSpec = GridLayout.spec(0, 4)
                    slp.columnSpec = sSpec
                    // The header spans columns 0 to 3 at four cells' width, so it fills its own
                    // row and the cells after it start a fresh row.
                    slp.width = cellW * 4
                    slp.height = -2
                    grid.addView(sub, slp)
                    if (!appLetters.containsKey(L)) {
                        appLetters.put(L, sub)
                    }
                    prev = L
                }
                addCell(ctx, grid, aTs.get(i), true, cellW, cellH, iw, subColor)
                i += 1
            }
        }
        // When Tools.tags fails, the tools tab is left empty and toolLetters stays empty, so that
        // tab's rail shows only the ★ entry.
        val tools = try {
            Tools.tags()
        } catch (_: Throwable) {
            null
        }
        val toolLetters = HashMap<String, View>()
        if (tools != null) {
            val tTs = ArrayList<String>()
            val tLs = ArrayList<String>()
            val tLet = ArrayList<String>()
            val tKey = ArrayList<String>()
            for (t in tools) {
                if (!Cfg.payOn() && "tool#aggregate_payment" == t) {
                    continue
                }
                if (isPinned(t)) {
                    continue
                }
                // A tool whose label lookup fails is listed and sorted under its raw tag.
                val nm = try {
                    Tools.label(t)
                } catch (th: Throwable) {
                    t
                }
                if (searchQ.length > 0 && !nm.contains(searchQ, true)) {
                    continue
                }
                val L = letterOf(nm)
                tTs.add(t)
                tLs.add(nm)
                tLet.add(L)
                // Tools use the same sort-key scheme, sort and header grouping as the apps above.
                tKey.add((if (L == "#") "ZZZ#" else L) + "\u0002" + nm)
            }
            run {
                var i = 1
                val n = tTs.size
                while (i < n) {
                    var j = i
                    while (j > 0) {
                        if (!(tKey.get(j).compareTo(tKey.get(j - 1), true) < 0)) {
                            break
                        }
                        val k = tKey.get(j)
                        tKey.set(j, tKey.get(j - 1))
                        tKey.set(j - 1, k)
                        val t = tTs.get(j)
                        tTs.set(j, tTs.get(j - 1))
                        tTs.set(j - 1, t)
                        val l = tLs.get(j)
                        tLs.set(j, tLs.get(j - 1))
                        tLs.set(j - 1, l)
                        val c = tLet.get(j)
                        tLet.set(j, tLet.get(j - 1))
                        tLet.set(j - 1, c)
                        j -= 1
                    }
                    i += 1
                }
            }
            var prevT = ""
            run {
                var i = 0
                val n = tTs.size
                while (i < n) {
                    val L = tLet.get(i)
                    if (L != prevT) {
                        val sub = TextView(ctx)
                        sub.setText(L)
                        sub.setTextSize(12.0f)
                        sub.setTextColor(subColor)
                        sub.setPadding(Ui.dp(ctx, 6), Ui.dp(ctx, 12), 0, Ui.dp(ctx, 2))
                        val slpT = GridLayout.LayoutParams()
                        val specT = GridLayout.spec(0, 4)
                        slpT.columnSpec = specT
                        slpT.width = cellW * 4
                        slpT.height = -2
                        toolGrid.addView(sub, slpT)
                        if (!toolLetters.containsKey(L)) {
                            toolLetters.put(L, sub)
                        }
                        prevT = L
                    }
                    // Tools are built with isApp false, but addCell still treats a tag that looks
                    // like an app as an app.
                    addCell(ctx, toolGrid, tTs.get(i), false, cellW, cellH, iw, subColor)
                    i += 1
                }
            }
        }
        // railApply is set only after fillRail exists. The selApp or selTool call below runs while
        // it is still null, so that first call skips the rail and fillRail(tab) builds it
        // afterwards.
        var railApply: ((Int) -> Unit)? = null
        val selApp = object : Runnable {
            override fun run() {
                tab = 0
                fApps.setVisibility(View.VISIBLE)
                fTools.setVisibility(View.GONE)
                styleTab(tabApp, true)
                styleTab(tabTool, false)
                railApply?.invoke(0)
            }
        }
        val selTool = object : Runnable {
            override fun run() {
                tab = 1
                fApps.setVisibility(View.GONE)
                fTools.setVisibility(View.VISIBLE)
                styleTab(tabApp, false)
                styleTab(tabTool, true)
                railApply?.invoke(1)
            }
        }
        tabApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selApp.run()
            }
        })
        tabTool.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selTool.run()
            }
        })
        // Restores the saved tab so a refresh or reopen lands on the same section.
        if (tab == 1) {
            selTool.run()
        } else {
            selApp.run()
        }
        // Height 0 with weight 1 lets the scroll view take all the height left under the header.
        inner.addView(sv, LinearLayout.LayoutParams(-1, 0, 1.0f))
        val railLetters = ArrayList<String>()
        val railTargets = ArrayList<View>()
        idxLetters.clear()
        idxTargets.clear()
        val rail = LinearLayout(ctx)
        rail.setOrientation(1)
        rail.setGravity(Gravity.CENTER)
        // The rail gets the panel height minus 118 dp. Before panelH is known this is 0, which
        // keeps the default letter height.
        val railH = if (panelH > 0) panelH - Ui.dp(ctx, 118) else 0
        val letterH = Ui.dp(ctx, 13)
        var railItemH = letterH
        // rebuilds the index rail: pin header first, then A-Z and #
        fun fillRail(curTab: Int) {
            rail.removeAllViews()
            railLetters.clear()
            railTargets.clear()
            idxLetters.clear()
            idxTargets.clear()
            val headers = if (curTab == 1) toolLetters else appLetters
            var needed = 1
            // needed counts the rail entries: ★ when there are pins, plus each of the 27 symbols
            // that has a header in the current tab.
            if (pinAnchor[0] == null) {
                needed = 0
            }
            val abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
            var ai = 0
            val an = abc.length
            while (ai < an) {
                if (headers.get(abc.get(ai).toString()) != null) {
                    needed += 1
                }
                ai += 1
            }
            // Letters shrink only when they do not fit. For example, railH 600 px with 28 entries
            // of 39 px needs 1092 px, so each entry gets 600 / 28 = 21 px, floored at 7 dp.
            railItemH = if (railH > 0 && needed > 0 && needed * letterH > railH) Math.max(Ui.dp(ctx, 7), railH / needed) else letterH
            if (pinAnchor[0] != null) {
                railLetters.add("★")
                railTargets.add(pinAnchor[0]!!)
                idxLetters.add("★")
                idxTargets.add(pinAnchor[0]!!)
                rail.addView(railLetter(ctx, "★", railW, subColor), LinearLayout.LayoutParams(railW, railItemH))
            }
            var i = 0
            val n = abc.length
            while (i < n) {
                val c = abc.get(i).toString()
                val target = headers.get(c)
                if (target != null) {
                    railLetters.add(c)
                    railTargets.add(target)
                    idxLetters.add(c)
                    idxTargets.add(target)
                    rail.addView(railLetter(ctx, c, railW, subColor), LinearLayout.LayoutParams(railW, railItemH))
                }
                i += 1
            }
        }
        fillRail(tab)
        railApply = { t: Int -> fillRail(t) }
        // The touch frame fills the card's height on the end side, so a touch anywhere in that
        // strip maps to a letter.
        val rh = FrameLayout(ctx)
        rh.addView(rail, FrameLayout.LayoutParams(railW, -2, Gravity.CENTER_VERTICAL))
        val lastIdx = intArrayOf(-1)
        rh.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, e: MotionEvent?): Boolean {
                val n = railLetters.size
                if (n <= 0) {
                    return true
                }
                val lt2 = railItemH
                // Letters are centered, so offTop is the gap above the first one, and the y
                // position maps to an index clamped to 0..n-1. For example, height 900 with 10
                // letters of 39 px gives offTop 255, and y 400 gives (400 - 255) / 39 = 3.
                val offTop = (v!!.getHeight() - n * lt2) / 2
                var li = ((e!!.getY().toInt() - offTop) / Math.max(1, lt2))
                if (li < 0) {
                    li = 0
                }
                if (li >= n) {
                    li = n - 1
                }
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Every press jumps; during a drag the jump happens only when the index
                    // changes, so a drag across one letter scrolls and vibrates once, not on every
                    // move event.
                    if (e.getActionMasked() == MotionEvent.ACTION_DOWN || li != lastIdx[0]) {
                        lastIdx[0] = li
                        jumpTo(sv, content, railTargets.get(li))
                    }
                }
                return true
            }
        })
        // The rail is added to the card after inner, so it draws above the scrolling content at
        // the end edge.
        val rp = FrameLayout.LayoutParams(railW, -1)
        rp.gravity = Gravity.END
        panelRef!!.addView(rh, rp)
    }

    /**
     * Returns the uppercased first letter from PinUI.firstLetter, or "#" when that is null, empty
     * or throws. A result outside A-Z and # still gets its own header, but no rail entry, because
     * fillRail checks only those 27 symbols.
     */
    @JvmStatic
    private fun letterOf(s: String): String {
        try {
            val L = PinUI.firstLetter(s)
            if (L != null && L.length > 0) {
                return L.uppercase(Locale.ROOT)
            }
        } catch (th: Throwable) {
        }
        return "#"
    }

    /**
     * Copy of the pin list just written, with its time and key. show and isPinned use it for 5000
     * ms when the key matches the active list.
     */
    @JvmField var pinOverride: ArrayList<String>? = null
    @JvmField var pinOverrideAt = 0L
    @JvmField var pinOverrideKey: String? = ""

    /**
     * Builds one rail label. Its size comes from the LinearLayout params that fillRail passes in.
     */
    private fun railLetter(ctx: Context, s: String, w: Int, color: Int): TextView {
        val tv = TextView(ctx)
        tv.setText(s)
        tv.setTextSize(9.0f)
        tv.setTextColor(color)
        tv.setGravity(Gravity.CENTER)
        tv.setIncludeFontPadding(false)
        return tv
    }

    /**
     * Optionally vibrates at the configured level, then in a posted runnable maps the target's
     * bounds into content coordinates. It scrolls so the target sits 6 dp below the top, capped at
     * the largest offset. For example, top 1200, pad 18 and max 900 scroll to 900.
     */
    @JvmStatic
    private fun jumpTo(sv: ScrollView, content: View, target: View) {
        try {
            if (Cfg.pinVib()) {
                val lv = Cfg.pinVibLevel()
                if (lv > 0) {
                    Idx.buzzAsync(lv)
                    SLog.r("PVib", "MorePanel: 引索振动 lv=$lv", 500L)
                }
            }
            sv.post(object : Runnable {
                override fun run() {
                    try {
                        val y = Rect()
                        target.getDrawingRect(y)
                        if (content is ViewGroup) {
                            content.offsetDescendantRectToMyCoords(target, y)
                        }
                        val topPad = Ui.dp(target.getContext(), 6)
                        val maxScroll = content.getHeight() - sv.getHeight()
                        val top = Math.max(0, y.top - topPad)
                        sv.scrollTo(0, if (top > maxScroll) maxScroll else top)
                    } catch (_: Throwable) {
                    }
                }
            })
        } catch (_: Throwable) {
        }
    }

    /**
     * Swaps the two tags' positions rather than moving one and shifting the rest; for example, [A,
     * B, C] with A to C becomes [C, B, A]. It persists the result, updates pinState and the
     * override, and swaps the two cells in place so the grid is not rebuilt mid-drag. Null, equal
     * or unknown tags are ignored.
     */
    private fun reorderPins(from: String?, to: String?) {
        try {
            if (from == null || to == null || from == to) {
                return
            }
            val i = pinState.indexOf(from)
            val j = pinState.indexOf(to)
            if (i < 0 || j < 0) {
                SLog.i("MorePanel: 排序忽略 from=" + from + " to=" + to)
                return
            }
            pinState.set(i, to)
            pinState.set(j, from)
            val joined = Pins.join(pinState)
            persist(joined)
            pinState = ArrayList(parsePins(joined))
            pinOverride = ArrayList(pinState)
            pinOverrideAt = SystemClock.uptimeMillis()
            pinOverrideKey = curPinKey()
            SLog.i("MorePanel: 拖动排序 " + i + "->" + j + " 共 " + pinState.size + " 个")
            swapCell(from, to)
        } catch (th: Throwable) {
            SLog.e("MorePanel: reorderPins 异常", th)
        }
    }

    /**
     * Finds both cells by tag, snapshots every child with its layout params, swaps the two views
     * and re-adds them all. Each position keeps its original params, so slot sizes stay put. At
     * the end the dragged cell's alpha is reset to 1.
     */
    private fun swapCell(from: String?, to: String?) {
        try {
            val g = pinGrid
            if (g == null || from == null || to == null) {
                return
            }
            var va: View? = null
            var vb: View? = null
            var q = 0
            val cn = g.childCount
            while (q < cn) {
                val c = g.getChildAt(q)
                val tag = c.getTag()
                if (tag is String) {
                    if (from == tag) {
                        va = c
                    } else if (to == tag) {
                        vb = c
                    }
                }
                q += 1
            }
            if (va == null || vb == null) {
                return
            }
            val views = ArrayList<View>()
            val lps = ArrayList<ViewGroup.LayoutParams?>()
            var k = 0
            val n = g.childCount
            while (k < n) {
                val c = g.getChildAt(k)
                views.add(c)
                lps.add(c.getLayoutParams())
                k += 1
            }
            val i = g.indexOfChild(va)
            val j = g.indexOfChild(vb)
            if (i < 0 || j < 0) {
                return
            }
            Collections.swap(views, i, j)
            g.removeAllViews()
            var m = 0
            val n2 = views.size
            while (m < n2) {
                val v = views.get(m)
                val lp = lps.get(m)
                if (lp != null) {
                    g.addView(v, lp)
                } else {
                    g.addView(v)
                }
                m += 1
            }
            va.setAlpha(1.0f)
        } catch (th: Throwable) {
            SLog.e("MorePanel: moveCell 异常", th)
        }
    }

    /**
     * Cancels any running scrim animation, then fades the root background from black at alpha 0 to
     * 102 or back. The blur radius scales with it, and the window layout is updated only when the
     * whole-pixel radius changes; for example, t = 0.5 with an 84 px target gives 42. Nothing runs
     * while wm is null.
     */
    @JvmStatic
    private fun animateScrim(target: View?, from: Float, to: Float, dur: Long) {
        try {
            if (scrimAnim != null) {
                scrimAnim!!.removeAllUpdateListeners()
                scrimAnim!!.cancel()
                scrimAnim = null
            }
            if (target == null || wm == null) {
                return
            }
            val va = ValueAnimator.ofFloat(from, to)
            scrimAnim = va
            va.setDuration(dur)
            va.setInterpolator(DecelerateInterpolator())
            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                var lastR: Int = -1
                override fun onAnimationUpdate(a: ValueAnimator) {
                    try {
                        val t = a.getAnimatedValue() as Float
                        val aa = (102.0f * t).toInt()
                        target.setBackgroundColor(aa shl 24)
                        if (blurTargetPx > 0 && layerLp != null) {
                            val rNow = (blurTargetPx.toFloat() * t).toInt()
                            if (rNow != lastR) {
                                lastR = rNow
                                layerLp!!.setBlurBehindRadius(rNow)
                                wm!!.updateViewLayout(target, layerLp)
                            }
                        }
                    } catch (th: Throwable) {
                    }
                }
            })
            va.start()
        } catch (th: Throwable) {
        }
    }

    /**
     * The selected tab gets a fixed accent fill with white bold text, and the other tab uses night
     * or day colors. A new drawable is built on every call.
     */
    internal fun styleTab(tv: TextView, on: Boolean) {
        try {
            val ctx = tv.getContext()
            val bg = GradientDrawable()
            bg.setShape(0)
            bg.setCornerRadius(Ui.dp(ctx, 16).toFloat())
            if (on) {
                bg.setColor(-13335809)
                tv.setTextColor(-1)
                tv.setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                bg.setColor(if (Ui.night()) -14013910 else -1184272)
                tv.setTextColor(if (Ui.night()) -1 else -14935012)
                tv.setTypeface(Typeface.DEFAULT)
            }
            tv.setBackground(bg)
            tv.setPadding(Ui.dp(ctx, 10), Ui.dp(ctx, 7), Ui.dp(ctx, 10), Ui.dp(ctx, 7))
        } catch (th: Throwable) {
        }
    }

    /**
     * Bitmaps keyed by tag, pixel size and day or night. Access is synchronized because the loader
     * thread writes to the map.
     */
    @JvmField val iconCache = HashMap<String, Bitmap>()
    /**
     * Pending [ImageView, key, size, isApp] arrays, queued by addCell and drained by
     * startIconThread.
     */
    @JvmField val iconJobs = ArrayList<Array<Any>>()

    /**
     * Copies and clears the queue, then loads the icons on a low-priority thread. Each job uses
     * the cache, or else loads an app icon by package and user or a tool drawable, crops it to a
     * circle and caches it. Each bitmap is posted to the main thread for its ImageView, and a job
     * that throws is skipped while the rest go on.
     */
    private fun startIconThread() {
        try {
            if (iconJobs.isEmpty()) {
                return
            }
            val jobs = ArrayList<Array<Any>>(iconJobs)
            iconJobs.clear()
            val t = Thread(object : Runnable {
                override fun run() {
                    for (ji in jobs) {
                        try {
                            val tvA = ji[0] as ImageView
                            val tagA = ji[1] as String
                            val px = ji[2] as Int
                            val app = ji[3] as Boolean
                            // The key has the same form as the one addCell checks, for example
                            // "com.x#Main@102@D", so a loaded icon is found on the next build.
                            val key = tagA + "@" + px + (if (cacheNight) "@D" else "@L")
                            var bmp = synchronized(iconCache) { iconCache.get(key) }
                            if (bmp == null) {
                                val icon: Drawable? = if (app) {
                                    FlyH.icon(pkgOf(tagA), uidOf(tagA), px)
                                } else {
                                    Tools.drawable(Cfg.sysContext(), tagA)
                                }
                                bmp = circleOf(icon, px)
                                if (bmp != null) {
                                    synchronized(iconCache) { iconCache.put(key, bmp) }
                                }
                            }
                            if (bmp != null) {
                                val fbmp = bmp
                                UI.post(object : Runnable {
                                    override fun run() {
                                        try {
                                            tvA.setImageBitmap(fbmp)
                                        } catch (_: Throwable) {
                                        }
                                    }
                                })
                            }
                        } catch (_: Throwable) {
                        }
                    }
                }
            })
            t.setPriority(Thread.MIN_PRIORITY)
            t.start()
        } catch (th: Throwable) {
            SLog.e("MorePanel: 图标线程异常", th)
        }
    }

    /**
     * Uses the real display size when it is available. Portrait gets 78% of the width by 58% of
     * the height. Landscape uses 88% of the height and keeps the portrait aspect ratio, capped at
     * 92% of the height, with scale as width over portrait width in percent, at least 40. For
     * example, 2400x1080 gives 574x950 at scale 68.
     */
    @JvmStatic
    private fun calcSize(ctx: Context): IntArray {
        val dm = ctx.getResources().getDisplayMetrics()
        var rsw = dm.widthPixels
        var rsh = dm.heightPixels
        try {
            val wmAny = ctx.getSystemService("window") as WindowManager?
            val d = wmAny?.getDefaultDisplay()
            if (d != null) {
                val dmReal = DisplayMetrics()
                d.getRealMetrics(dmReal)
                if (dmReal.widthPixels > 0 && dmReal.heightPixels > 0) {
                    rsw = dmReal.widthPixels
                    rsh = dmReal.heightPixels
                }
            }
        } catch (_: Throwable) {
        }
        val landSm = rsw > rsh
        var pwSm: Int
        val phSm: Int
        var scale = 100
        if (landSm) {
            // size the landscape panel like the portrait one, scaled to fit the height
            val portW = rsh * 78 / 100
            val portH = rsw * 58 / 100
            phSm = rsh * 88 / 100
            pwSm = (phSm.toFloat() * portW / Math.max(1, portH)).toInt()
            val ph3 = rsh * 92 / 100
            if (pwSm > ph3) pwSm = ph3
            scale = Math.max(40, pwSm * 100 / Math.max(1, portW))
        } else {
            pwSm = rsw * 78 / 100
            phSm = rsh * 58 / 100
        }
        return intArrayOf(pwSm, phSm, if (landSm) 1 else 0, scale, rsw, rsh)
    }

    @JvmField var pendFrom: String? = null
    @JvmField var pendTo: String? = null

    /**
     * Draws src into a px square, then paints that bitmap through a clamped shader as a circle of
     * radius px / 2 on a second bitmap, leaving the corners transparent. Returns null for a null
     * source, px ≤ 0 or any error.
     */
    @JvmStatic
    internal fun circleOf(src: Drawable?, px: Int): Bitmap? {
        if (src == null || px <= 0) {
            return null
        }
        try {
            val cfg = Bitmap.Config.ARGB_8888
            val one = Bitmap.createBitmap(px, px, cfg)
            val c1 = Canvas(one)
            src.setBounds(0, 0, px, px)
            src.draw(c1)
            val out = Bitmap.createBitmap(px, px, cfg)
            val c2 = Canvas(out)
            val p = Paint(Paint.ANTI_ALIAS_FLAG)
            val mode = Shader.TileMode.CLAMP
            val sh = BitmapShader(one, mode, mode)
            p.setShader(sh)
            val r = px.toFloat() / 2.0f
            c2.drawCircle(r, r, r, p)
            return out
        } catch (th: Throwable) {
            return null
        }
    }

    /**
     * Returns the text before the first '#' when that character is at index 1 or later; for
     * example, "com.x#Main#10" gives "com.x".
     */
    @JvmStatic
    internal fun pkgOf(tag: String): String {
        val cut = tag.indexOf('#')
        return if (cut > 0) tag.substring(0, cut) else tag
    }

    /**
     * Returns the third '#' field as an int, for example 10 from "com.x#Main#10". It returns 0
     * when that field is absent or not numeric.
     */
    @JvmStatic
    internal fun uidOf(tag: String): Int {
        try {
            val p = tag.split("#").toTypedArray()
            if (p.size >= 3) {
                return p[2].toInt()
            }
        } catch (_: Throwable) {
        }
        return 0
    }

    /**
     * Returns the class name of the first launcher activity that the package manager reports for
     * pkg, or null when there is none or the query fails.
     */
    @JvmStatic
    private fun launchClsOf(ctx: Context, pkg: String): String? {
        try {
            val pm = ctx.getPackageManager()
            val i = Intent("android.intent.action.MAIN")
            i.addCategory("android.intent.category.LAUNCHER")
            i.setPackage(pkg)
            val res = pm.queryIntentActivities(i, 0)
            if (res.size > 0) {
                val info = res.get(0).activityInfo
                if (info != null) {
                    return info.name
                }
            }
        } catch (_: Throwable) {
        }
        return null
    }

    /**
     * Falls back to the package name when the label cannot be read.
     */
    @JvmStatic
    private fun appLabel(ctx: Context, pkg: String): String {
        try {
            val pm = ctx.getPackageManager()
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        } catch (th: Throwable) {
            return pkg
        }
    }

    /**
     * A tag with a package and a class is sent as a broadcast carrying pkg, cls and the user from
     * uidOf. A tag without '#' is launched through the package's launch intent in a new task.
     * Failures, including a null context, are logged.
     */
    internal fun fireApp(tag: String) {
        try {
            val ctxF = Cfg.sysContext()
            val parts = tag.split("#").toTypedArray()
            if (parts.size >= 2) {
                val intf = Intent(Ev.ACTION_CLONE).putExtra("pkg", parts[0]).putExtra("cls", parts[1]).putExtra("user", uidOf(tag))
                ctxF!!.sendBroadcast(intf)
            } else {
                val intAll = ctxF!!.getPackageManager().getLaunchIntentForPackage(parts[0])
                if (intAll != null) {
                    intAll.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ctxF.startActivity(intAll)
                }
            }
        } catch (th: Throwable) {
            SLog.e("MorePanel: 启动失败", th)
        }
    }

    /**
     * Corner badge shown in manage mode: − on a pinned entry and + otherwise.
     */
    private fun addBadge(ctx: Context, cell: FrameLayout, pin: Boolean) {
        val b = TextView(ctx)
        b.setText(if (pin) "−" else "+")
        b.setTextSize(11.0f)
        b.setTextColor(-1)
        b.setGravity(Gravity.CENTER)
        b.setIncludeFontPadding(false)
        val bg = GradientDrawable()
        bg.setShape(1)
        bg.setColor(if (pin) -50384 else -13318311)
        b.setBackground(bg)
        val lp = FrameLayout.LayoutParams(Ui.dp(ctx, 15), Ui.dp(ctx, 15))
        lp.gravity = Gravity.TOP or Gravity.END
        lp.topMargin = Ui.dp(ctx, 2)
        lp.rightMargin = Ui.dp(ctx, 4)
        cell.addView(b, lp)
    }

    /**
     * Stores the query and applies it to the current content tree. Before the first build there is
     * no tree, so only the query is stored.
     */
    private fun applyFilter(q: String) {
        searchQ = q
        val root = contentRef ?: return
        walk(root, q)
    }

    /**
     * Recurses to every GridLayout under v and sets its children's visibility. A child with a
     * content description (a cell) shows when that description contains q, ignoring case. A child
     * without one (a letter header) shows only when q is empty, so an empty q shows everything.
     */
    private fun walk(v: View, q: String) {
        if (v is GridLayout) {
            val g = v
            var i = 0
            val n = g.childCount
            while (i < n) {
                val c = g.getChildAt(i)
                val d = c.getContentDescription()?.toString()
                if (d == null) {
                    c.setVisibility(if (q.length == 0) View.VISIBLE else View.GONE)
                    i += 1
                    continue
                }
                val hit = q.length == 0 || d.contains(q, true)
                c.setVisibility(if (hit) View.VISIBLE else View.GONE)
                i += 1
            }
        } else if (v is ViewGroup) {
            var i = 0
            val n = v.childCount
            while (i < n) {
                walk(v.getChildAt(i), q)
                i += 1
            }
        }
    }

    /**
     * Does nothing when search is closed. It clears the text (the watcher then filters with an
     * empty query), resets the filter, swaps the title back and hides the keyboard. It then
     * restores FLAG_ALT_FOCUSABLE_IM and the soft-input mode on the window.
     */
    private fun closeSearch() {
        if (!searchShown) {
            return
        }
        searchShown = false
        try {
            val si = searchInputRef
            if (si != null) {
                si.setText("")
            }
            applyFilter("")
            if (si != null) {
                si.setVisibility(View.GONE)
            }
            val tt = searchTitleRef
            if (tt != null) {
                tt.setVisibility(View.VISIBLE)
            }
            var imm: InputMethodManager? = null
            val ctx = Cfg.sysContext()
            if (ctx != null) {
                val svc = ctx.getSystemService("input_method")
                if (svc is InputMethodManager) imm = svc
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(si?.getWindowToken(), 0)
            }
        } catch (_: Throwable) {
        }
        val lp = layerLp
        if (lp != null) {
            val wmr = wm
            if (wmr != null) {
                var fl = lp.flags
                fl = fl or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                lp.flags = fl
                lp.softInputMode = 3
                try {
                    wmr.updateViewLayout(rootView, lp)
                } catch (_: Throwable) {
                }
            }
        }
    }

    /**
     * Section caption used for the pinned and recent groups. It sits outside the grids, so search
     * filtering leaves it alone.
     */
    private fun section(ctx: Context, title: String, color: Int): TextView {
        val t = TextView(ctx)
        t.setText(title)
        t.setTextSize(13.0f)
        t.setTextColor(color)
        t.setPadding(Ui.dp(ctx, 6), Ui.dp(ctx, 10), 0, Ui.dp(ctx, 4))
        return t
    }

    /**
     * Running scrim animator, kept so a new fade can cancel the old one before it starts.
     */
    @JvmField var scrimAnim: ValueAnimator? = null
    @JvmField var layerLp: WindowManager.LayoutParams? = null
    /**
     * Grid of pinned cells from the latest build, which swapCell works on. It keeps the last grid
     * even when a later build has no pins.
     */
    @JvmField var pinGrid: GridLayout? = null
    @JvmField var panelW = 0
    /**
     * Final blur radius in pixels. It is set in show, and animateScrim scales it by the fade
     * progress.
     */
    @JvmField var blurTargetPx = 0

    /**
     * Builds one grid cell. It decides app or tool from the tag's shape first and falls back to
     * isApp, then resolves a display name and sets it as the content description used by search.
     * It uses a cached icon or queues a load job, and adds a badge in manage mode. A click toggles
     * the pin in manage mode, otherwise it launches the entry and closes the panel. Returns null
     * on any error.
     */
    private fun addCell(ctx: Context, grid: GridLayout, tag: String?, isApp: Boolean, cellW: Int, cellH: Int, iw: Int, subColor: Int): View? {
        try {
            val appFinal = if (looksLikeApp(tag)) true else if (tag != null && tag.startsWith("tool#")) false else isApp
            val key = if (appFinal) tagOf(tag!!) else tag!!
            var name: String
            if (appFinal) {
                name = labelOf(tag)
                // A label equal to the key, or one containing '#' or '.', is treated as raw and
                // replaced by the package's label.
                if (name == key || name.contains("#", false) || name.contains(".", false)) {
                    name = appLabel(ctx, pkgOf(key))
                }
            } else {
                name = try {
                    val n = Tools.label(key)
                    if (n != null && n.length > 0) n else key
                } catch (th: Throwable) {
                    key
                }
            }
            val cell = FrameLayout(ctx)
            cell.setContentDescription(name)
            val col = LinearLayout(ctx)
            col.setOrientation(1)
            col.setGravity(Gravity.CENTER_HORIZONTAL)
            val cPadY = Ui.dp(ctx, 4)
            val cPadB = Ui.dp(ctx, 2)
            col.setPadding(0, cPadY, 0, cPadB)
            val iv = ImageView(ctx)
            val ivlp = LinearLayout.LayoutParams(iw, iw)
            col.addView(iv, ivlp)
            val tv = TextView(ctx)
            tv.setText(name)
            tv.setTextSize(10.0f)
            tv.setTextColor(subColor)
            tv.setGravity(Gravity.CENTER)
            tv.setSingleLine(true)
            tv.setIncludeFontPadding(false)
            val tPadY = Ui.dp(ctx, 3)
            val tPadB = Ui.dp(ctx, 1)
            tv.setPadding(Ui.dp(ctx, 2), tPadY, Ui.dp(ctx, 2), tPadB)
            col.addView(tv, LinearLayout.LayoutParams(-1, -2))
            cell.addView(col, FrameLayout.LayoutParams(-1, -1))
            // The cache key matches the one startIconThread writes, so an icon loaded once shows
            // at once on later builds with the same size and theme.
            val ckey = key + "@" + iw + (if (cacheNight) "@D" else "@L")
            val cached = synchronized(iconCache) { iconCache.get(ckey) }
            if (cached != null) {
                iv.setImageBitmap(cached)
            } else {
                iconJobs.add(arrayOf<Any>(iv, key, iw, appFinal))
            }
            if (Pins.appMgr) addBadge(ctx, cell, isPinned(key))
            cell.setClickable(true)
            cell.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (Pins.appMgr) {
                        togglePin(key)
                        return
                    }
                    SLog.i("MorePanel: 启动 " + key + " app=" + appFinal)
                    fireApp(key)
                    hide()
                }
            })
            val glp = GridLayout.LayoutParams()
            glp.width = cellW
            glp.height = cellH
            grid.addView(cell, glp)
            return cell
        } catch (th: Throwable) {
            SLog.e("MorePanel: addCell 异常", th)
            return null
        }
    }
}
