/*
 * Settles a fling. performFling goes through settleAmount and animateToZero, which run the settle
 * block. settleFling chooses between a decay and a target animation for a given offset and
 * velocity.
 */
package unnamed

import kotlin.math.abs

internal class FlingSettler(
    val scope: SnapTargetProvider,
    val spec: DecaySpec,
    val fallbackSpec: SnapAnimationSpec,
) : FlingHandler {
    override suspend fun FlingScope.performFling(initialVelocity: Float): Float =
        settleAmount(this, initialVelocity, Callbacks.IGNORE_OFFSET)

    // Runs the settle block in the scroll motion context, then reports that no offset remains.
    suspend fun animateToZero(scrollScope: ScrollTarget, velocity: Float, onStep: StepListener): ApproachResult {
        val result = ContextSwitch.run(
            androidx.compose.foundation.gestures.a.c,
            FlingSettleBlock(this, velocity, onStep, scrollScope, null),
        ) as ApproachResult
        onStep.update(0f)
        return result
    }

    suspend fun settleAmount(scrollScope: ScrollTarget, velocity: Float, onStep: StepListener): Float {
        val result = animateToZero(scrollScope, velocity, onStep)
        val remainingOffset = result.remainingOffset
        val state = result.state
        // A result with a remainingOffset of 12f returns the state's current velocity. A
        // remainingOffset of exactly 0f returns 0f whatever the velocity.
        return if (remainingOffset != 0f) (state.velocity() as Number).toFloat() else 0f
    }

    suspend fun settleFling(
        scrollScope: ScrollTarget,
        offset: Float,
        velocity: Float,
        scope: ScrollSettle,
    ): AnimationStateHolder {
        // With no distance or no velocity there is nothing to animate, so a state is built
        // straight from the inputs.
        if (abs(offset) == 0f || abs(velocity) == 0f) {
            return AnimationStateFactory.create(offset, velocity, 28)
        }
        val decaySpec = spec
        // Decay alone is used when it travels at least as far as the requested offset.
        val decayTarget =
            (VectorDecaySpec(decaySpec.decay).targetValue(FloatVector(0f), FloatVector(velocity)) as FloatVector).value
        // The decay target starts from 0, so it is how far the velocity alone carries. If it
        // reaches 300 and the offset is 200, decay is used. For an offset of 400 the fallback spec
        // runs.
        val approach =
            if (abs(decayTarget) >= abs(offset)) {
                DecayApproach(decaySpec, 11)
            } else {
                TargetApproach(fallbackSpec, 12)
            }
        return (approach.approach(scrollScope, offset, velocity, scope) as ApproachResult).state
    }

    /**
     * scope is compared by identity, while both specs use equals.
     */
    override fun equals(other: Any?): Boolean =
        other is FlingSettler &&
            other.fallbackSpec == fallbackSpec &&
            other.spec == spec &&
            other.scope === scope

    override fun hashCode(): Int {
        var result = fallbackSpec.hashCode()
        result = 31 * result + spec.hashCode()
        result = 31 * result + scope.hashCode()
        return result
    }
}
