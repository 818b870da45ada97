/*
 * Shows the result of the update check and lets the user start, cancel or stop updates. The screen
 * reads UpdateManager.stateFlow as Compose state and calls back into the manager: loadUpdates when
 * the screen enters composition, launchUpdate or cancelUpdate for each row, and updateAll or reset
 * for the whole list. Every navigation goes through open, which first records a row key in
 * selectedTabKey. TabSelector receives that key after each change to the lists or the loading
 * flag.
 */
package unnamed

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.greenline.store.R

/**
 * The updates screen (route `updates`): the installed apps with a newer version in an enabled
 * source, each updated on its own or all at once, then every installed app. The list's order is the
 * one TabSelector counts in: settings, the check's status, update-all (when there are updates), the
 * updates or the note that there are none, the installed apps' heading, the installed apps.
 */
@Composable
fun UpdatesScreen(host: NavHostController) {
    val context = LocalContext.current.applicationContext
    // The factory runs only when no UpdateManager is stored for this owner, so the manager and its
    // state outlive recomposition.
    val manager: UpdateManager = viewModel { UpdateManager(ApkInstaller(context)) }
    val state by manager.stateFlow.collectAsState()
    val listState = rememberLazyListState()
    // Passed to TabSelector so that it reads the newest state even after the effect has started.
    val currentState = rememberUpdatedState(state)
    // rememberSaveable keeps the key while the screen is away, so the key is still set when the
    // user returns from the opened route.
    val selectedTabKey = rememberSaveable { mutableStateOf<String?>(null) }
    // Keyed on the manager, so the check runs each time the screen enters composition, including
    // on return from another route.
    LaunchedEffect(manager) { manager.loadUpdates(context) }
    // Restarts, cancelling the previous run, whenever the updates, the installed list or the
    // loading flag changes.
    LaunchedEffect(state.updates, state.installed, state.loading) {
        TabSelector(true, selectedTabKey.value, state.installed, state.updates.size, listState, currentState, selectedTabKey)()
    }
    fun open(key: String, route: String) {
        selectedTabKey.value = key
        host.navigate(route)
    }
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 48.dp, vertical = 24.dp),
        listState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.updates_title), Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium)
                Button({ open("settings", "settings") }) { Text(stringResource(R.string.settings)) }
            }
        }
        item {
            Text(
                when {
                    // Loading takes priority over error, and an error without a message uses the
                    // generic text.
                    state.loading -> stringResource(R.string.updates_checking)
                    state.error -> state.errorMessage ?: stringResource(R.string.loading_error)
                    else -> stringResource(R.string.updates_found, state.updates.size)
                },
                color = if (state.error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            )
        }
        // The update-all row is shown while there are updates or while hasMore is set.
        if (state.updates.isNotEmpty() || state.hasMore) {
            item {
                if (state.updateAllRunning) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // updateAllCompleted counts the finished packages, so the package in
                        // progress is completed + 1: with 0 of 3 done, the row reads 1 of 3.
                        Text(
                            stringResource(R.string.update_all_progress, state.updateAllCompleted + 1, state.updateAllTotal, state.updateAllTitle.orEmpty()),
                            Modifier.weight(1f),
                        )
                        Button({ manager.reset() }) { Text(stringResource(R.string.update_all_stop)) }
                    }
                } else {
                    Button({ manager.updateAll(context) }) { Text(stringResource(R.string.update_all)) }
                }
            }
        }
        // Keys carry a prefix so that a package present in both lists still has a unique
        // LazyColumn key.
        items(state.updates, key = { "update:" + it.packageName }) { app ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The package and the source are URL-encoded before they go into the route's path
                // and query.
                Surface(
                    { open("update:" + app.packageName, "app/" + Uri.encode(app.packageName) + "?source=" + Uri.encode(app.source)) },
                    Modifier.weight(1f),
                ) { ComposeContentLambda(app, 1).invoke(this, null, currentComposer, 0) }
                // A progress entry means the package is downloading. The button then cancels
                // instead of starting, and its label shows the percent.
                val progress = state.progress[app.packageName]
                Button(
                    { if (progress == null) manager.launchUpdate(context, app, null) else manager.cancelUpdate(context, app) },
                    Modifier.padding(start = 12.dp).width(160.dp),
                ) { Text(if (progress == null) stringResource(R.string.update) else stringResource(R.string.update_cancel, progress)) }
            }
        }
        if (state.updates.isEmpty()) {
            // With no update rows, this line tells whether the check is still running or found
            // nothing.
            item { Text(stringResource(if (state.loading) R.string.updates_checking else R.string.no_updates)) }
        }
        item { Text(stringResource(R.string.installed_apps), style = MaterialTheme.typography.titleLarge) }
        // Installed rows open the app's page without a source parameter.
        items(state.installed, key = { "installed:" + it.packageName }) { app ->
            Surface({ open("installed:" + app.packageName, "app/" + Uri.encode(app.packageName)) }) {
                ComposeContentLambda(app, 2).invoke(this, null, currentComposer, 0)
            }
        }
    }
}
