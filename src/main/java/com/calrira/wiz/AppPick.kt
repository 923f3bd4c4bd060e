package com.calrira.wiz

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch

/**
 * 旧版「生效应用」页（第 6 页）：每个应用一个开关，写入 key 的包名清单。
 * 清单为空 = 全部应用，仅 "__none__" = 全部关闭。
 */
class AppPick {
    companion object {
        private const val NONE = "__none__"
        private var apps: List<AppList.E>? = null

        /** query 为 null 时取搜索框文字。 */
        fun buildList(act: MainActivity, card: LinearLayout, key: String, search: EditText?, query: String?) {
            // 搜索框改字时按当前页重建；每个搜索框只挂一次
            if (search != null && search.tag == null) {
                search.tag = key
                search.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) { MainActivity.applySugPage() }
                })
            }
            val q = (query ?: search?.text?.toString()).orEmpty().trim()
            val all = apps ?: AppList.all(act).filter { it.user == 0 }.distinctBy { it.pkg }.also { apps = it }
            val list = Cfg.pkgList(key)
            card.removeAllViews()
            for (a in all) {
                if (q.isNotEmpty() && !a.label.contains(q, true) && !a.pkg.contains(q, true)) continue
                val row = LinearLayout(act)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                Ui.pad(row, 20, 14, 20, 14)
                Ui.ripple(row)
                val label = Ui.two(act, a.label, a.pkg)
                label.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                row.addView(label)
                val sw = Switch(act)
                // 空清单（全部应用）或明确列出的包显示为开（"__none__" 不算）
                sw.isChecked = list.isEmpty() || a.pkg in list
                sw.setOnCheckedChangeListener { _, on -> Cfg.saveList(key, toggled(Cfg.pkgList(key).ifEmpty { all.map { it.pkg } }, a.pkg, on)) }
                sw.thumbTintList = Ui.csl(-13335809, -1)
                sw.trackTintList = Ui.csl(1026851583, -1447445)
                row.addView(sw)
                row.setOnClickListener { sw.toggle() }
                card.addView(row)
            }
        }

        /** 开/关一个包：先去掉 "__none__"；关掉最后一个时记回 "__none__"，免得空清单变成全部应用。 */
        @JvmStatic
        fun toggled(list: List<String>, pkg: String, on: Boolean): List<String> {
            val cur = list.filter { it != NONE }
            val next = if (on) (cur + pkg).distinct() else cur - pkg
            return next.ifEmpty { listOf(NONE) }
        }
    }
}
