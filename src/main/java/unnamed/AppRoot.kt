/*
 * Builds the store's whole Compose UI. AppRoot shows TermsScreen until the stored terms version
 * reaches TERMS_VERSION. Only then does it create the navigation controller, open appGraph at
 * search, push the start route and follow deep links. Acceptance lives in the legal_acceptance
 * preferences: the terms button writes it, and AppRoot reads it once per composition. The
 * notification permission is requested only after acceptance.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.greenline.store.R
import dev.prinevan.openstore.MainActivity

/** The version of the terms a user must have accepted before the store opens. */
const val TERMS_VERSION = 2

/**
 * The whole UI: the terms gate, then the navigation host opened at [startRoute]. Deep links that
 * arrive later through [MainActivity.intentDispatcher] are navigated to as they come.
 */
@Composable
fun AppRoot(activity: MainActivity, startRoute: String) {
    // remember reads the preference once. A missing key reads as 0, so a fresh install sees the
    // terms, and so does a stored value of 1 against TERMS_VERSION 2.
    val termsAccepted = remember {
        mutableStateOf(activity.getSharedPreferences("legal_acceptance", Context.MODE_PRIVATE).getInt("terms_version", 0) >= TERMS_VERSION)
    }
    // Keyed on the accepted flag, so it runs at first composition and again when acceptance flips
    // to true. While the flag is false the request does nothing.
    LaunchedEffect(termsAccepted.value) { requestNotificationPermission(activity, termsAccepted) }
    MaterialTheme(colorScheme = darkColorScheme()) {
        Surface(Modifier.fillMaxSize()) {
            if (!termsAccepted.value) {
                // Writes the same file and key that the check above reads, so the next start skips
                // the gate.
                TermsScreen(onAccept = {
                    val prefs = activity.getSharedPreferences("legal_acceptance", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    // apply() writes asynchronously; the accepted state is set without waiting for the
                    // write.
                    editor.putInt("terms_version", TERMS_VERSION)
                    editor.apply()
                    termsAccepted.value = true
                })
            } else {
                // The controller exists only past the gate, so navigation and deep-link handling
                // never start before acceptance.
                val host = rememberNavController()
                BackHandler {
                    // popBackStack returns false when only search is left, and Back then closes
                    // the activity.
                    if (!host.popBackStack()) {
                        activity.finish()
                    }
                }
                // Keyed on the controller, so it runs once for it. The start route is pushed
                // before any dispatched intent is handled.
                LaunchedEffect(host) {
                    // The start route is reached from search, so Back from a deep link lands there.
                    if (startRoute != "search") host.navigate(startRoute)
                    for (intent in activity.intentDispatcher) {
                        // An intent that IntentRoutes cannot map gives null and is ignored.
                        IntentRoutes.routeFromIntent(intent)?.let { host.navigate(it) }
                    }
                }
                // search is the start destination, under every pushed route.
                NavHost(host, "search") { appGraph(host, activity, this) }
            }
        }
    }
}

/** Asks for the notification permission once the terms are accepted. */
fun requestNotificationPermission(activity: MainActivity, termsAccepted: MutableState<Boolean>) {
    // Nothing is asked before acceptance, so the permission dialog never covers the terms.
    if (termsAccepted.value) {
        // POST_NOTIFICATIONS is a runtime permission from Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.activityLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

/** The routes of the store and the screen each one shows. */
fun appGraph(host: NavHostController?, activity: MainActivity?, builder: NavGraphBuilder) {
    // Each route pairs a pattern with its screen content. Placeholders in braces are path
    // arguments that the screen reads.
    val searchContent = NavScreenContent(host, 0)
    NavComposables.composable(builder, "search", null, composableLambdaInstance(-2024353544, true, searchContent), 254)
    // Only the video route's content is also given the activity.
    val videoContent = NavScreenContentWithActivity(host, activity, 0)
    NavComposables.composable(builder, "video/{cardId}", null, composableLambdaInstance(-1417664017, true, videoContent), 254)
    val searchQueryContent = NavScreenContent(host, 1)
    NavComposables.composable(builder, "search/{query}", null, composableLambdaInstance(935194224, true, searchQueryContent), 254)
    // Only the app route declares named arguments. The other routes pass null.
    val arguments = listOf(
        navArgument("sourceId") { type = NavType.StringType; nullable = true; defaultValue = null },
        navArgument("autoInstall") { type = NavType.BoolType; defaultValue = false },
    )
    // The app route takes optional query arguments: a link without source gives sourceId null, and
    // one without autoInstall gives false.
    val appContent = NavScreenContent(host, 2)
    NavComposables.composable(
        builder, "app/{appId}?source={sourceId}&autoInstall={autoInstall}", arguments,
        composableLambdaInstance(-1006914831, true, appContent), 252
    )
    val reviewsContent = NavScreenContent(host, 3)
    // "app/x/reviews" has one more path segment than the app route, so the two patterns do not
    // collide.
    NavComposables.composable(builder, "app/{packageName}/reviews", null, composableLambdaInstance(1345943410, true, reviewsContent), 254)
    val updatesContent = NavScreenContent(host, 4)
    NavComposables.composable(builder, "updates", null, composableLambdaInstance(-596165645, true, updatesContent), 254)
    val settingsContent = NavScreenContent(host, 5)
    NavComposables.composable(builder, "settings", null, composableLambdaInstance(1756692596, true, settingsContent), 254)
    val sourcesContent = NavScreenContent(host, 6)
    NavComposables.composable(builder, "sources", null, composableLambdaInstance(-185416459, true, sourcesContent), 254)
}

/** The terms a new user accepts before anything else. */
@Composable
fun TermsScreen(onAccept: () -> Unit) {
    // remember keeps one FocusRequester across recompositions, so the button stays attached to the
    // same requester.
    val focus = remember { FocusRequester() }
    Column(
        Modifier.fillMaxSize().padding(48.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.terms_title), style = MaterialTheme.typography.headlineMedium)
        Text(stringResource(R.string.terms_text), style = MaterialTheme.typography.bodyLarge)
        // The accept button is the element that receives initial focus.
        Button(onClick = onAccept, modifier = Modifier.focusRequester(focus)) {
            Text(stringResource(R.string.terms_accept))
        }
    }
    // Runs after the first composition, once the focusRequester modifier is attached. Asking
    // during composition would come before the button is attached.
    LaunchedEffect(Unit) { focus.requestFocus() }
}
