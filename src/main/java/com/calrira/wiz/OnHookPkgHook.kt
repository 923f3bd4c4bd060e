/*
 * After the hooked method returns, passes its arguments to Sug.onHookPkg and drops any failure.
 */
package com.calrira.wiz

class OnHookPkgHook : XMH() { override fun afterHookedMethod(xmp: XMP) { try { Sug.onHookPkg(xmp.args) } catch (t: Throwable) { } } }
