package com.calrira.wiz

import android.widget.Toast
import unnamed.Effect

private fun openTarget(s: RowSpec) {
    val onAction = s.onAction
    if (onAction != null) {
        onAction()
    } else {
        // sugFrom wins over to; a negative value means unset.
        if (s.sugFrom >= 0) MainActivity.navToSug(s.sugFrom) else if (s.to >= 0) MainActivity.navTo(s.to)
    }
}

private val APP_LIST_KEYS = listOf(
    "calrira_bubble_apps",
    "calrira_sug_info_apps",
    "calrira_nohu_apps",
)

// An empty list allows every app, "__none__" allows none.
private fun setAppLists(allow: Boolean) {
    val v = if (allow) emptyList() else listOf("__none__")
    APP_LIST_KEYS.forEach { Cfg.saveList(it, v) }
}

private fun saveToggle(key: String, v: Boolean, revert: Effect? = null): Boolean {
    if (key in ROOT_NEEDED && !runCatching { EnvCheck.root().first }.getOrDefault(false)) {
        toast("写入失败：该选项需要 root 权限"); return false
    }
    Cfg.save(key, v)
    val want = if (v) "1" else "0"
    // Read the value back fresh and compare it with "1"/"0", so a save that did not persist is
    // reported and returns false.
    val got = runCatching { Cfg.getStrFresh(key, "") }.getOrDefault("").trim()
    if (got != want) { toast("写入失败：配置未落盘（$key=$got）"); return false }

    val effectRead = EFFECT_READ[key]
    if (effectRead != null) {
        // Checked before posting; this only chooses the failure message.
        val rooted = runCatching { EnvCheck.root().first }.getOrDefault(false)
        try {
            // Read the effective value back later and restore the old setting if the system did not take it.
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // A throwing read gives null, which counts as not taken and reverts the setting.
                val after = runCatching { effectRead() }.getOrNull()
                if (after == v) { revert?.invoke(true); toast("立即生效") }
                else {
                    try { Cfg.save(key, !v) } catch (_: Throwable) {}
                    revert?.invoke(false)
                    toast(if (!rooted) "写入失败：该选项需要 root 权限，已保持原状态"
                    else "写入失败：系统未采纳（仍是「${if (after == true) "开" else "关"}」），已保持原状态")
                }
            }, 900)
        } catch (_: Throwable) {}
    } else {
        revert?.invoke(true); toast("立即生效")
    }
    // True means the value was stored. Whether the system applied it is only known after the 900
    // ms check.
    return true
}

private fun saveSlider(key: String, v: Int) {
    try {
        val s = v.toString()
        Cfg.saveStr(key, s)
        Ev.send(Ev.it("io.github.example.calrira.CFG").putExtra(key, s))
        Cfg.push()
    } catch (_: Throwable) {}
}

private fun toast(msg: String) {
    try { Ui.appCtx?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() } } catch (_: Throwable) {}
}
