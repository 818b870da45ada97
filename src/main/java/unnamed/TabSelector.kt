/*
 * Scrolls the list to the item for the selected tab key once the UI has loaded without error, or
 * clears the key when it no longer matches anything. A key is "settings" or an "update:" or
 * "installed:" prefix followed by an app id, looked up in the current update list or the installed
 * list.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class TabSelector(
    private val enabled: Boolean,
    private val selectedKey: String?,
    private val installed: List<InstalledApp>,
    private val updateCount: Int,
    private val listState: LazyListState,
    private val ui: State<TabUiState>,
    private val selectedTabKey: MutableState<String?>,
) {
    suspend operator fun invoke() {
        if (!enabled) return
        val stableUi = ui.value
        if (stableUi.loading || stableUi.error) return

        // Nothing happens when no tab key is selected.
        val current = selectedTabKey.value ?: return
        // A null selectedKey clears the stored key even when one is set.
        if (selectedKey == null) {
            selectedTabKey.value = null
            return
        }

        val updateIds = stableUi.updates.map { update -> update.id }
        val installedIds = installed.map { app -> app.id }
        // Two base tabs, plus one when updates exist or more can load: 3 in that case.
        val baseTabCount = 2 + if (updateCount > 0 || stableUi.hasMore) 1 else 0
        // Page index for the selected key; null when the key no longer matches an item.
        val bottomNavIndex = when {
            current == "settings" -> 0
            current.removePrefix("update:").let { appId -> current.startsWith("update:") && updateIds.indexOf(appId) >= 0 } -> {
                val appId = current.removePrefix("update:")
                val appIndex = updateIds.indexOf(appId)
                baseTabCount + appIndex
            }
            current.removePrefix("installed:").let { appId -> current.startsWith("installed:") && installedIds.indexOf(appId) >= 0 } -> {
                val appId = current.removePrefix("installed:")
                val appIndex = installedIds.indexOf(appId)
                // With 3 base tabs and no updates, installed items start at 3+1+1=5, so the third
                // installed app (index 2) is item 7.
                val installedTabIndex = baseTabCount + 1 + if (updateIds.isEmpty()) 1 else 0
                installedTabIndex + updateIds.size + appIndex
            }
            else -> null
        } ?: run {
            selectedTabKey.value = null
            return
        }

        listState.scrollToItem(bottomNavIndex)
    }
}
