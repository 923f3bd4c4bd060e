/*
 * Holds one hooked call's receiver, its mutable argument array and its result. setResult also sets
 * returnEarly, which XBridge reads to skip the original or to drop the original's exception.
 */
package com.calrira.wiz

/** 一次被钩调用的参数：setResult 之后原方法不再执行。 */
class XMP(@JvmField val thisObject: Any?, @JvmField val args: Array<Any?>) {
    @JvmField var result: Any? = null
    @JvmField var returnEarly = false

    fun setResult(r: Any?) {
        result = r
        returnEarly = true
    }

    fun argOrNull(i: Int): Any? = args.getOrNull(i)

    fun argInt(i: Int, def: Int): Int = (args.getOrNull(i) as? Number)?.toInt() ?: def

    /**
     * Returns NaN, not zero, when the argument is missing or is not a number.
     */
    fun argFloat(i: Int): Float = (args.getOrNull(i) as? Number)?.toFloat() ?: Float.NaN

    fun setArg(i: Int, v: Any?) {
        args[i] = v
    }
}
