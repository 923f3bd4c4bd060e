/*
 * Base for hook callbacks, with two no-op methods to override. before and after wrap one lambda in
 * an instance that overrides only that phase.
 */
package com.calrira.wiz

/** 钩子回调：before 在原方法前运行，after 在原方法后运行。 */
open class XMH {
    open fun beforeHookedMethod(p: XMP) {}

    open fun afterHookedMethod(p: XMP) {}

    companion object {
        @JvmStatic
        fun before(f: (XMP) -> Unit): XMH = object : XMH() {
            override fun beforeHookedMethod(p: XMP) = f(p)
        }

        @JvmStatic
        fun after(f: (XMP) -> Unit): XMH = object : XMH() {
            override fun afterHookedMethod(p: XMP) = f(p)
        }
    }
}
