/*
 * Restores the selected index from the selected id and clamps it to the current items. It scrolls
 * only when auto-scroll is on and the id was not found, and after the next frame it cancels any
 * cached action for the target item.
 */
package unnamed

internal class SelectedItemScroller(
    private val scroller: ScrollerHolder,
    private val itemsState: MutableStateRef<UiStateValue>,
    private val selectedId: MutableStateRef<String>,
    private val selectedIndex: MutableStateRef<Int>,
    private val autoScroll: MutableStateRef<Boolean>,
    private val cache: Map<String, RetryAction>,
) {
    suspend fun run(scope: EffectScope) {
        val restoredIndex = itemsState.value.items.indexOfFirst { it.id() == selectedId.value }
        if (restoredIndex >= 0) {
            selectedIndex.value = restoredIndex
        }
        val items = itemsState.value.items
        if (items.isEmpty()) return

        // With 3 items, a stored index of 7 becomes 2 and an index of -1 becomes 0.
        selectedIndex.value = selectedIndex.value.coerceIn(0, items.lastIndex)
        if (!autoScroll.value || restoredIndex >= 0) return

        val targetId = items[selectedIndex.value].id()
        scroller.scrollToItem(selectedIndex.value)
        awaitNextFrame()
        try {
            cache[targetId]?.let { RetryAction.cancel(it) }
        } catch (e: Throwable) {
            // Failures while cancelling the pending action are ignored.
        }
    }
}
