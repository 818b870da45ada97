/*
 * Plain JUnit checks of StoreUtils helpers, with no Android runner. They cover the key that
 * matches a version across sources, the test for changelogs that only restate the version, date
 * formatting, and Android version names.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the app screen's rows and versions grid rest on. */
class StoreUtilsTest {
    /**
     * Only the source, the version name and the version code vary; the package and the other
     * fields stay fixed.
     */
    private fun version(source: String, name: String, code: Long) = AppResult(source, source, "org.example.app", "App", name, "", 1, code)

    @Test
    fun sourcesOfferTheSameVersionWhateverItsSpacingCaseOrPrefix() {
        // The codes differ, yet the keys are equal: the key follows the name, and "V1. 2" matches
        // "1.2".
        assertEquals(StoreUtils.normalizedVersionKey(version("appteka", "V1. 2", 5)), StoreUtils.normalizedVersionKey(version("rustore", "1.2", 7)))
        // Equal codes with different names give different keys.
        assertNotEquals(StoreUtils.normalizedVersionKey(version("appteka", "1.3", 5)), StoreUtils.normalizedVersionKey(version("rustore", "1.2", 5)))
        // A blank version name falls back to the version code.
        assertEquals("code:42", StoreUtils.normalizedVersionKey(version("appteka", " ", 42)))
    }

    @Test
    fun aChangelogThatOnlyRestatesTheVersionIsHidden() {
        assertTrue(StoreUtils.isVersionOnlyText(" Version 3.6.0 ", "3.6.0"))
        assertTrue(StoreUtils.isVersionOnlyText("Версия 3.6.0", "3.6.0"))
        assertFalse(StoreUtils.isVersionOnlyText("Version 3.6.0: faster start", "3.6.0"))
    }

    @Test
    fun datesAndAndroidVersionsAsTheRowsShowThem() {
        // The date is matched against a pattern rather than a fixed string, because the hour shown
        // depends on the time zone used for formatting.
        assertTrue(StoreUtils.formatDateTime("2025-03-01T10:00:00Z").matches(Regex("\\d\\d\\.\\d\\d\\.2025 \\d\\d:\\d\\d")))
        // Text that is no instant stays as it is.
        assertEquals("вчера", StoreUtils.formatDateTime("вчера"))
        assertEquals("12L", StoreUtils.androidVersionName(32))
        // An API level with no known name is shown as a question mark followed by the level.
        assertEquals("? (API 99)", StoreUtils.androidVersionName(99))
    }
}
