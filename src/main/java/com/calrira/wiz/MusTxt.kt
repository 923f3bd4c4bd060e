/*
 * Edits newline-separated package lists as plain strings, with null treated as empty. has compares
 * trimmed lines, and add inserts a missing separator before appending. remove rebuilds the list
 * without blank lines or the package.
 */
package com.calrira.wiz

/** 音乐应用的包名清单（calrira_music_custom / _hidden / _custom_hid）：每行一个包名，每项以 \n 结尾。 */
object MusTxt {
    /** 清单里是否有这个包（逐行去空白后整行比较）。 */
    @JvmStatic
    fun has(list: String?, pkg: String): Boolean = list.orEmpty().split('\n').any { it.trim() == pkg }

    /** 末尾追加一项："a\n" + "b" → "a\nb\n"。 */
    @JvmStatic
    fun add(list: String?, pkg: String): String {
        val s = list.orEmpty()
        return (if (s.isEmpty() || s.endsWith("\n")) s else s + "\n") + pkg + "\n"
    }

    /** 去掉这个包（空行一并去掉）；删光时为 ""。 */
    @JvmStatic
    fun remove(list: String?, pkg: String): String =
        list.orEmpty().split('\n').map { it.trim() }.filter { it.isNotEmpty() && it != pkg }.joinToString("") { it + "\n" }
}
