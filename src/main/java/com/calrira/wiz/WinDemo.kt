/*
 * Immutable value that holds a title, a caption and an Int icon.
 */
package com.calrira.wiz

internal data class WinDemo(val title: String, val caption: String, val icon: Int)
