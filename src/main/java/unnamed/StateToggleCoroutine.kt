/*
 * Chooses d for opacity 0, e for 1 and f for any other value, then updates it through ou.a with
 * target and the matching selected-dependent ou value.
 */
package unnamed

internal suspend fun toggleSubMenuState(
    state: iu,
    target: Float,
    selected: Boolean,
    opacity: Int
) {
    val rs = if (selected) ou.a else ou.d
    when (opacity) {
        0 -> state.d.value = ou.a(state.d.value as s9, target, rs)
        1 -> state.e.value = ou.a(state.e.value as s9, target, if (selected) ou.b else ou.e)
        else -> state.f.value = ou.a(state.f.value as s9, target, if (selected) ou.c else ou.f)
    }
}
