/*
 * Immutable value holding a title, a key string and an integer icon.
 */
package com.calrira.wiz

internal data class LightCard(val title: String, val key: String, val icon: Int)
