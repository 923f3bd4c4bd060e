/*
 * Immutable holder pairing a title, subtitle and icon Painter with a page number.
 */
package com.calrira.wiz

import androidx.compose.ui.graphics.painter.Painter

internal data class Feature(val title: String, val subtitle: String, val page: Int, val icon: Painter)
