/*
 * One tab of the small-window demo: its title and the demos it pages through.
 */
package com.calrira.wiz

internal data class WinTab(val title: String, val demos: List<WinDemo>)
