package com.calrira.wiz

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** 系统深色设置的变化计数：rememberSystemDark 读取它，设置一变就重新取深浅色。 */
object CouiDark {
    @JvmField val revision: MutableIntState = mutableIntStateOf(0)

    private var watching = false

    /** 监听深色模式与 OPPO 深色参数（每个进程只注册一次），变化时计数加一。 */
    fun watch(context: Context) {
        if (watching) return
        watching = true
        try {
            val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) { revision.intValue++ }
            }
            val resolver = context.applicationContext.contentResolver
            resolver.registerContentObserver(Settings.Secure.getUriFor("ui_night_mode"), false, observer)
            resolver.registerContentObserver(Settings.System.getUriFor("DarkMode_style_key"), false, observer)
            resolver.registerContentObserver(Settings.Global.getUriFor("DarkMode_BackgroundMaxL"), false, observer)
            resolver.registerContentObserver(Settings.Global.getUriFor("DarkMode_DialogBgMaxL"), false, observer)
        } catch (_: Throwable) {
            watching = false
        }
    }
}
