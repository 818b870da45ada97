/*
 * Runs the primary action for a zero byte, otherwise the secondary action.
 */
package unnamed

internal suspend fun StateLauncherCoroutine(byte: Byte, stateOwner: StateOwner) {
    val state = stateOwner.state
    if (byte.toInt() == 0) state.primaryAction.perform()
    else state.secondaryAction.execute()
}
