/*
 * Drives PackageInstallerStatusReceiver directly with hand-built status intents and checks what
 * the user gets: toast texts, the confirmation activity it starts, and the uninstall events it
 * posts. Other tests cover background installs, which must drop a session needing user action, and
 * an outdated system installer, whose session goes once to a PendingSession fallback kept in
 * SessionRegistry. receive idles the main looper after each broadcast, so anything the receiver
 * posted has run before the assertions. toast resets ShadowToast, so each check sees only what the
 * latest step showed.
 */
package dev.prinevan.openstore.internal.installer

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.TvRunner
import unnamed.ApkInstaller
import unnamed.AppContext
import unnamed.PendingSession
import unnamed.SessionFinishCallback
import unnamed.SessionRegistry
import unnamed.UninstallResult

/** What the package installer's status broadcasts tell the user, and the sessions' fallback. */
@RunWith(TvRunner::class)
class PackageInstallerStatusReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val packageInstaller = context.packageManager.packageInstaller
    /**
     * A confirmation intent carried as EXTRA_INTENT; the tests compare its action with the
     * activity that gets started.
     */
    private val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")

    private fun receive(status: Int, extras: Intent.() -> Unit = {}) {
        val intent = Intent(context, PackageInstallerStatusReceiver::class.java).putExtra(PackageInstaller.EXTRA_STATUS, status)
        PackageInstallerStatusReceiver().onReceive(context, intent.apply(extras))
        // Idling the main looper runs whatever the receiver posted there before the next assertion
        // reads its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reading also clears the record, so a later null means that step showed no toast at all.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString().also { ShadowToast.reset() }

    /**
     * A real session lets the tests prove abandonment, since getSessionInfo then returns null for
     * its id.
     */
    private fun session() = packageInstaller.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))

    @Test
    fun outcomesAreToldAndTheConfirmationOpens() {
        receive(PackageInstaller.STATUS_SUCCESS)
        assertEquals("Приложение установлено", toast())
        // The storage failure gets its own text, distinct from the generic failure below, which
        // has no message.
        receive(PackageInstaller.STATUS_FAILURE_STORAGE) { putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "Failed: insufficient_storage") }
        assertEquals("Недостаточно памяти", toast())
        receive(PackageInstaller.STATUS_FAILURE)
        assertEquals("Не удалось установить приложение", toast())

        receive(PackageInstaller.STATUS_PENDING_USER_ACTION) { putExtra(Intent.EXTRA_INTENT, confirm) }
        // The confirmation is started from the application context, so it has to carry
        // FLAG_ACTIVITY_NEW_TASK, and it is marked with EXTRA_NOT_UNKNOWN_SOURCE set to true.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(confirm.action, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(started.getBooleanExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, false))
    }

    @Test
    fun backgroundInstallNeverPromptsAndAbandonsASessionThatWouldAsk() {
        val id = session()
        // With the background flag and a session id, the receiver abandons that session; no
        // activity starts and no toast appears.
        receive(PackageInstaller.STATUS_PENDING_USER_ACTION) {
            putExtra("greenline_background_install", true).putExtra(PackageInstaller.EXTRA_SESSION_ID, id).putExtra(Intent.EXTRA_INTENT, confirm)
        }
        assertNull(packageInstaller.getSessionInfo(id))
        assertNull(shadowOf(context).nextStartedActivity)
        assertNull(toast())
    }

    @Test
    fun outdatedSystemInstallerHandsTheSessionToItsFallbackOnce() {
        // A system package installer targeting SDK 33 is what makes this device's installer count
        // as outdated for the receiver.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.packageinstaller"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.packageinstaller"; targetSdkVersion = 33; flags = ApplicationInfo.FLAG_INSTALLED }
        })
        val id = session()
        var fallbacks = 0
        // The fallback counts its runs. It must run exactly once, even though a second request for
        // the same session arrives below.
        SessionRegistry.pendingSessions[id] = PendingSession { fallbacks++ }
        val finished = mutableListOf<Boolean>()
        // SessionFinishCallback would add its finish result to this list. The list stays empty and
        // the callback is removed, because the fallback has taken the session.
        packageInstaller.registerSessionCallback(SessionFinishCallback(id, ApkInstaller(context), null) { finished.add(it as Boolean) }, Handler(Looper.getMainLooper()))

        receive(PackageInstaller.STATUS_PENDING_USER_ACTION) { putExtra(PackageInstaller.EXTRA_SESSION_ID, id).putExtra(Intent.EXTRA_INTENT, confirm) }
        assertEquals(1, fallbacks)
        assertNull(packageInstaller.getSessionInfo(id))
        assertNull(shadowOf(context).nextStartedActivity)
        // The abandoned session's failure and finish are not reported: the fallback has taken over.
        receive(PackageInstaller.STATUS_FAILURE_ABORTED) { putExtra(PackageInstaller.EXTRA_SESSION_ID, id) }
        assertNull(toast())
        assertEquals(emptyList<Boolean>(), finished)
        assertTrue(shadowOf(packageInstaller).allSessionCallbacks.isEmpty())
        // A second request for the same session finds no fallback left.
        receive(PackageInstaller.STATUS_PENDING_USER_ACTION) { putExtra(PackageInstaller.EXTRA_SESSION_ID, id) }
        assertEquals(1, fallbacks)
        // With the fallback gone from the registry, the same prompt ends in the generic
        // install-failure toast.
        assertEquals("Не удалось установить приложение", toast())
    }

    @Test
    fun uninstallOutcomeIsToldAndPostedToTheScreens() {
        val events = mutableListOf<UninstallResult>()
        // An Unconfined collector starts in this thread, so each UninstallResult is recorded as
        // soon as it is emitted during receive.
        CoroutineScope(Dispatchers.Unconfined).launch { AppContext.uninstallState.value.events.collect { events += it } }
        // These two extras turn the same status codes into uninstall outcomes, with their own
        // toast texts.
        val uninstall: Intent.() -> Unit = { putExtra("action_uninstall", true).putExtra("uninstall_package_name", "com.example.hello") }
        receive(PackageInstaller.STATUS_SUCCESS, uninstall)
        assertEquals("Приложение удалено", toast())
        receive(PackageInstaller.STATUS_FAILURE, uninstall)
        assertEquals("Не удалось удалить приложение", toast())
        // Success maps to true and failure to false, each for the package named in the extras.
        assertEquals(listOf(UninstallResult("com.example.hello", true), UninstallResult("com.example.hello", false)), events)
    }
}
