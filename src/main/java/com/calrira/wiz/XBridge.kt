/*
 * Adapts XMH callbacks to XposedInterface interceptors. Each hooked call runs in an XMP through
 * run, and each successful hook is counted. xp must be set first; until then hookMethod returns
 * null.
 */
package com.calrira.wiz

import android.util.Log
import io.github.libxposed.api.XposedInterface
import java.lang.reflect.Executable
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicInteger

/** 框架接口的桥：把 XMH 回调挂到框架的拦截链上，并统计已挂的钩子数。 */
object XBridge {
    /** 框架接口，由模块入口在挂任何钩子前设置。 */
    @JvmField @Volatile var xp: XposedInterface? = null

    private val count = AtomicInteger()

    /** 挂钩失败或框架未就绪时返回 null。 */
    @JvmStatic
    fun hookMethod(m: Member?, h: XMH): XUnhook? {
        val x = xp ?: return null
        return try {
            // A Member that is not an Executable, such as a Field, fails this cast and is logged
            // and skipped like any other failure.
            val handle = x.hook(m as Executable).intercept { chain -> run(chain, h) }
            // The counter only goes up after the framework has accepted the hook.
            count.incrementAndGet()
            XUnhook(handle)
        } catch (t: Throwable) {
            flog("XBridge: 挂钩失败 $m " + Log.getStackTraceString(t))
            null
        }
    }

    @JvmStatic
    fun hookAllConstructors(cls: Class<*>, h: XMH) {
        for (c in cls.declaredConstructors) hookMethod(c, h)
    }

    @JvmStatic
    fun getHookCount(): Int = count.get()

    /** 写进框架自己的日志。 */
    @JvmStatic
    fun flog(s: String) {
        xp?.log(s)
    }

    // before → 原方法（除非已 setResult）→ after；原方法抛出的异常在 after 之后重抛，除非 after 给了结果
    private fun run(chain: XposedInterface.Chain, h: XMH): Any? {
        val p = XMP(chain.thisObject, chain.args.toTypedArray())
        try { h.beforeHookedMethod(p) } catch (t: Throwable) { flog("XBridge: before 异常 " + Log.getStackTraceString(t)) }
        var err: Throwable? = null
        if (!p.returnEarly) {
            // p.args is passed on, so arguments changed with setArg in before reach the original.
            try { p.result = chain.proceed(p.args) } catch (t: Throwable) { err = t }
        }
        try { h.afterHookedMethod(p) } catch (t: Throwable) { flog("XBridge: after 异常 " + Log.getStackTraceString(t)) }
        // Example: the original throws and after calls setResult(false); the exception is dropped
        // and false is returned.
        if (err != null && !p.returnEarly) throw err
        return p.result
    }
}

/**
 * Hooks this method with a callback that runs only before the original.
 */
fun Method.hook(block: (XMP) -> Unit): XUnhook? = XBridge.hookMethod(this, XMH.before(block))
