/*
 * Calls Sug.onScreenOff() for every broadcast received, without checking its action.
 */
package com.calrira.wiz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenOffReceiver : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { Sug.onScreenOff() } }
