/*
 * Drives a vertical letter index strip from pointer input. Each press picks the letter under the
 * finger from its share of the strip height, highlights it through IdxBar, redraws the strip view
 * and scrolls the lazy list to that letter's section. It then follows the drag until release and
 * clears the highlight. The selected letter lives only inside one gesture, so moving within the
 * same letter does not scroll the list again.
 */
package com.calrira.wiz

import android.content.Context
import android.view.View
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 竖向字母索引条（拖选字母）。
 *
 * 按下即按纵坐标选中字母并跳转，拖动时跟随，抬起后清除高亮。
 * 处理过的 pointer 变化都会被 consume。
 */
internal class LetterIndexPointerHandler(
    private val indexView: MutableState<View?>,
    private val letters: List<String>,
    private val sections: List<Pair<String, Int>>,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val listState: LazyListState,
    private val resetOffset: Int,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            var sel: String? = null
            fun pick(y: Float) {
                // The y position maps to a slot by its share of the height: with 26 letters and a
                // 520px strip, y=130 gives 6.5, which becomes index 6. coerceIn keeps a drag above
                // or below the strip on the first or last letter.
                val idx = (y / size.height * letters.size).toInt()
                    .coerceIn(0, letters.size - 1)
                val l = letters[idx]
                // Only a change of letter updates the highlight and launches a scroll, so small
                // moves inside one slot cost nothing.
                if (l != sel) {
                    sel = l
                    IdxBar.setPageStripCur(idx)
                    indexView.value?.invalidate()
                    jumpToLetter(sections, scope, ctx, listState, resetOffset, l)
                }
            }
            // requireUnconsumed = false lets the strip react even when another handler has already
            // consumed the down.
            val down = awaitFirstDown(requireUnconsumed = false)
            var pid = down.id
            pick(down.position.y)
            down.consume()
            while (true) {
                val ev = awaitPointerEvent()
                // Only the pointer that started the gesture is tracked; if it is missing from an
                // event, the gesture ends.
                val ch = ev.changes.firstOrNull { it.id == pid } ?: break
                if (!ch.pressed) break
                pick(ch.position.y)
                ch.consume()
            }
            // Passing -1 clears the highlight after release or after the pointer is lost.
            IdxBar.setPageStripCur(-1)
            indexView.value?.invalidate()
        }
    }
}

/** 滚到该字母分组的第一项；没有这个字母就不动。 */
private fun jumpToLetter(sections: List<Pair<String, Int>>, scope: CoroutineScope, ctx: Context, listState: LazyListState, resetOffset: Int, letter: String) {
    // For duplicate letters the first section wins; an unknown letter returns without scrolling.
    val index = sections.firstOrNull { it.first == letter }?.second ?: return
    scope.launch { listState.scrollToItem(index, resetOffset) }
}
