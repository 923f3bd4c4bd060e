package unnamed

import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job

/**
 * Coroutine body that settles a fling of the given [velocity] on [owner].
 *
 * A fast vertical velocity that runs against the sign of [FlingBehavior.velocityState] is first
 * handed to [FlingBehavior.awaitStep]; the resulting velocity is then passed on to [followUp].
 */
class FlingCoroutine(
    private val owner: FlingBehavior,
    private val velocity: Offset,
    private val followUp: suspend (Offset) -> Offset
) {
    /**
     * Runs the fling within the provided [scope], whose job is registered as the owner's current job
     * while the fling is in progress.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val state = owner.velocityState
        var currentVelocity = velocity

        owner.reset()
        val job: Job = scope.coroutineContext.job
        // Registered before the try so the finally block can tell whether a later fling has
        // replaced this job; only the fling still registered clears it.
        owner.currentJob = job

        if (state.value == 0f) {
            owner.isFlinging = false
        }

        try {
            /*
             * awaitStep is only used when the vertical velocity exceeds the threshold
             * and points against the sign of the current state value.
             */
            if (state.value != 0f) {
                val speedAboveThreshold = abs(currentVelocity.y) > 6000f
                // A negative product means state and velocity have opposite signs; a zero vertical
                // velocity gives false, so it never counts as an override.
                val manualOverride = state.value * currentVelocity.y < 0

                // Example: with state 1, y = -7000 exceeds 6000 and runs against it, so awaitStep
                // decides; y = 7000 skips it and yields 0.
                val targetStep = if (speedAboveThreshold && manualOverride) {
                    owner.awaitStep(currentVelocity.y)
                } else {
                    0f
                }

                if (targetStep == 0f) {
                    owner.dispatchFling(
                        velocityX = if (speedAboveThreshold && !manualOverride) {
                            currentVelocity.y
                        } else {
                            0f
                        },
                        isAwaiting = owner.isFlinging
                    )
                }

                // Keep the horizontal component, replace the vertical one with the step's result.
                currentVelocity = packFloats(currentVelocity.x, targetStep)
            }

            val remaining = followUp(currentVelocity)
            // Example: vertical 500 with 200 remaining means 300 was consumed.
            val consumedY = currentVelocity.y - remaining.y

            // state.value is read again because followUp may have suspended and changed it.
            if (state.value != 0f && owner.animation == null) {
                when {
                    owner.isFlinging -> {
                        owner.dispatchFling(
                            velocityX = consumedY,
                            velocityY = owner.animatable.value,
                            isAwaiting = true
                        )
                    }
                    else -> {
                        owner.dispatchFling()
                    }
                }
            }
        } finally {
            // Only the fling that is still registered as the current job clears it and settles.
            if (owner.currentJob == job) {
                owner.currentJob = null

                // This also runs when the coroutine is cancelled or followUp throws.
                if (!owner.isCancelled && state.value != 0f && owner.animation == null && !owner.isStopped) {
                    owner.dispatchFling(isAwaiting = owner.isFlinging)
                }
            }
        }
    }
}
