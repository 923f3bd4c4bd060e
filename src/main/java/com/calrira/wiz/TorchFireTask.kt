package com.calrira.wiz

/**
 * Calls Sug.torchFire() directly, with no exception handling here.
 */
class TorchFireTask : Runnable { override fun run() { Sug.torchFire() } }
