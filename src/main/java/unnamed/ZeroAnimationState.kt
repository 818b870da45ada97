/*
 * Drives an offset back to zero over frames: animateToZero steps it once per frame through
 * ZeroStepFrame and the runner until its magnitude falls below 0.01, then runs one final frame
 * block if any offset remains. The animating flag allows only one run at a time, and the finally
 * block resets it, the start time and the velocity even on cancellation.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.math.abs

class ZeroAnimationState(spec: SpecSource) {
    var animating: Boolean = false
    var offset: Float = 0f
    var velocityVector: FloatVector = ZERO
    val animatable: TemporalOps = spec.create(VectorConverters.FLOAT)
    var startTime: Long = Long.MIN_VALUE

    companion object {
        val ZERO = FloatVector(0f)
    }

    suspend fun animateToZero(animation: OffsetConsumer, runner: StoreTaskRunner) {
        if (animating) {
            Preconditions.fail("animateToZero called while previous animation is running")
        }

        // Falls back to 1 when the context has no motion scale element; a scale of 0 ends the loop
        // after a single step.
        val scrollFraction = coroutineContext[MotionScaleKeys.KEY]?.scaleFactor ?: 1f
        animating = true
        try {
            // Step the offset frame by frame until it is close to zero
            while (true) {
                if (abs(offset) < 0.01f) break
                FrameClocks.from(coroutineContext).awaitFrame(ZeroStepFrame(this, scrollFraction, animation))
                runner.run()
                if (scrollFraction == 0f) break
            }

            if (abs(offset) != 0f) {
                FrameClocks.from(coroutineContext).awaitFrame(FrameBlock(this, animation, 23.toByte()))
                runner.run()
            }
        } finally {
            startTime = Long.MIN_VALUE
            velocityVector = ZERO
            animating = false
        }
    }
}
