/*
 * Retries an action while waiting for `enabledState` to become true. It triggers `retryAction` up
 * to 15 times, 80 ms apart, about 1.2 s in total. It stops as soon as the flag turns on and then
 * sets the result to `initialValue`. A forced install clears the result instead.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

class PollingRetryAction(
    private val enabled: Boolean,
    private val initialValue: Boolean,
    private val settingsState: MutableStateFlow<DetailsState>,
    private val resultState: MutableStateFlow<Boolean?>,
    private val enabledState: MutableStateFlow<Boolean>,
    private val retryAction: RetryAction,
) {
    suspend fun run() {
        if (!enabled) return
        if (settingsState.value.isForcingInstall) {
            resultState.value = null
            return
        }
        // Nothing to do when the result already equals `initialValue` and the flag is on.
        if (resultState.value == initialValue && enabledState.value) return
        enabledState.value = false
        repeat(15) {
            // `return` inside the inline `repeat` leaves `run` entirely, not just this attempt.
            if (enabledState.value) {
                resultState.value = initialValue
                return
            }
            // Each trigger's exception is swallowed so that one failed attempt does not end
            // polling.
            runCatching { retryAction.trigger() }
            delay(80L)
        }
        // If the flag never turned on, `resultState` keeps whatever value it had.
        if (enabledState.value) {
            resultState.value = initialValue
        }
    }
}
