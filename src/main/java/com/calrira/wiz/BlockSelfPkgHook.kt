/*
 * Vetoes the hooked call before it runs by setting its result to false when argument 4 is an
 * Intent whose package equals Sug.pkg.
 */
package com.calrira.wiz

import android.content.Intent

class BlockSelfPkgHook : XMH() {
    // Answers false when the intent in argument 4 targets the bubble's package.
    override fun beforeHookedMethod(xmp: XMP) {
        val intent = try {
            xmp.args[4]
        } catch (e: Throwable) {
            // With fewer than five arguments the index throws, and the hook returns without
            // touching the result, so the call goes ahead.
            return
        }
        if (intent is Intent) {
            val pkg = intent.getPackage()
            if (pkg != null) {
                val bp: String? = Sug.pkg
                if (!(bp == null || bp != pkg)) {
                    xmp.setResult(false)
                }
            }
        }
    }
}
