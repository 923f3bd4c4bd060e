/*
 * Holds an app entry's display label together with its package name.
 */
package com.calrira.wiz

data class AppEntry(val label: String, val pkg: String)
