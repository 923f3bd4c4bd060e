/*
 * Builds a dialog with a search field above a fixed-height scrolling list of apps, one row per
 * package. Typing refilters the rows. Tapping a row writes its package into the field and invokes
 * the same positive-button listener, so both the "添加" button and row taps go through one MA$ME
 * instance bound to the field and dialog.
 */
package com.calrira.wiz

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView

/** 旧版音乐页「自定义包名」：弹窗选一个应用（可搜索，也可直接填包名），加入自定义列表并设为当前音乐应用。 */
class MusPick {
    companion object {
        fun show(ctx: Context) {
            // Keeps only entries whose user is 0; distinctBy then drops repeated packages, keeping
            // the first.
            val apps = AppList.all(ctx).filter { it.user == 0 }.distinctBy { it.pkg }
            val box = LinearLayout(ctx)
            box.orientation = LinearLayout.VERTICAL
            Ui.pad(box, 20, 8, 20, 0)
            val input = EditText(ctx)
            input.hint = "搜索应用或输入包名"
            input.setSingleLine(true)
            box.addView(input)
            val list = LinearLayout(ctx)
            list.orientation = LinearLayout.VERTICAL
            val sv = ScrollView(ctx)
            sv.addView(list)
            // -1 is MATCH_PARENT width, and the list area is fixed at 360dp high however many rows
            // match.
            box.addView(sv, LinearLayout.LayoutParams(-1, Ui.dp(ctx, 360)))
            val dialog = AlertDialog.Builder(ctx).setTitle("选择应用添加").setView(box).setNegativeButton("取消", null).create()
            // 「添加」与点选应用同走 MA$ME：写入自定义列表、选中并刷新音乐页
            val add = `MA$ME`(input, dialog)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "添加", add)
            // Rebuilds every row on each call. A blank query shows all apps; otherwise it is a
            // case-insensitive substring match on label or package, e.g. "mus" matches a package
            // containing "Music".
            fun fill(q: String) {
                list.removeAllViews()
                for (a in apps) {
                    if (q.isNotEmpty() && !a.label.contains(q, true) && !a.pkg.contains(q, true)) continue
                    val row = Ui.two(ctx, a.label, a.pkg)
                    Ui.pad(row, 4, 10, 4, 10)
                    Ui.ripple(row)
                    row.setOnClickListener {
                        input.setText(a.pkg)
                        // Calls the listener directly rather than clicking the dialog button, so
                        // AlertDialog's own button handling is bypassed.
                        add.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                    }
                    list.addView(row)
                }
            }
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // The query is trimmed, so typing only spaces shows the full list.
                override fun afterTextChanged(s: Editable?) { fill(s.toString().trim()) }
            })
            // Fills the full list before showing, since the watcher only fires on edits.
            fill("")
            dialog.show()
        }
    }
}
