/*
 * Returns whatever EnvCheck.lsp() returns, unchanged, under an internal name.
 */
package com.calrira.wiz

internal fun homeLspStatus() = EnvCheck.lsp()
