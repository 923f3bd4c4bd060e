/*
 * Returns whatever EnvCheck.root() returns, unchanged, under an internal name.
 */
package com.calrira.wiz

internal fun homeRootStatus() = EnvCheck.root()
