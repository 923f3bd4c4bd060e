/*
 * Shows or hides an element with animation. Enabling marks it checked and waits for a non-zero
 * packed size; only if it was unchecked before does it run the three animators. It then waits one
 * frame and marks it visible. Both directions then run the colour transition, and disabling clears
 * both flags afterwards. A null enabled value does nothing.
 */
package unnamed

import android.view.View
import kotlin.coroutines.coroutineContext

class ToggleAnimation(
    private val enabled: Boolean?,
    private val fadeInAnim: FloatAnimator,
    private val fadeOutAnim: FloatAnimator,
    private val alphaAnim: FloatAnimator,
    private val checkedState: StateHolder2,
    private val scaleState: StateHolder2,
    private val visibleState: StateHolder2,
    private val transition: ColorConverter,
    private val view: View,
) {
    suspend fun run() {
        if (enabled == null) return

        if (enabled) {
            // True only when checkedState was false before this call.
            val pending = !(checkedState.value as Boolean)
            checkedState.value = true
            awaitFirst(flowOfValue { scaleState.value }) { (it as PackedSize).packed != 0L }
            if (pending) {
                fadeInAnim.animateTo(0.8f)
                fadeOutAnim.animateTo(0f)
                // the lower 32 bits of the packed size
                val targetAlpha = ((scaleState.value as PackedSize).packed and 0xffffffffL).toInt().toFloat()
                alphaAnim.animateTo(targetAlpha)
            }
            frameClockOf(coroutineContext).awaitFrame { }
            visibleState.value = true
        } else if (!(visibleState.value as Boolean)) {
            checkedState.value = false
            return
        }

        withChildScope { transition.run(view, enabled, alphaAnim, fadeOutAnim, fadeInAnim) }

        if (!enabled) {
            checkedState.value = false
            visibleState.value = false
        }
    }
}
