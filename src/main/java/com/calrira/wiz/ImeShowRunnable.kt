/*
 * Forces the soft keyboard open for a search field; a null manager or any thrown error is silently
 * ignored.
 */
package com.calrira.wiz

import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class ImeShowRunnable(
 private val imm: InputMethodManager?, private val searchInput: EditText
) : Runnable {
 override fun run() {
 if (imm != null) { try { imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED) } catch (stable: Throwable) { } }
 }
}
