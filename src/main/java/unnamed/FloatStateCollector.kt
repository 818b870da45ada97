/*
 * Animates from 0 to endValue with the given spec, feeding each value to an UpdateBlock built from
 * onUpdate and the scroll receiver.
 */
package unnamed

class FloatStateCollector(
    val endValue: Float,
    val animationSpec: SpecSource,
    val onUpdate: FloatBox
) : suspend (ScrollReceiver) -> Unit {

    override suspend fun invoke(scope: ScrollReceiver) {
        val updateBlock = UpdateBlock(onUpdate, scope, 17.toByte())
        FloatAnimations.animate(0.0f, endValue, animationSpec = animationSpec, block = updateBlock)
    }
}
