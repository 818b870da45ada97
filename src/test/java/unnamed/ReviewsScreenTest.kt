/*
 * Opens MainActivity on a landscape TV configuration, navigates to the reviews route for a
 * package, and reads the texts on screen once the RuStore reply has appeared. The terms_version
 * preference is written before the activity is built. drain idles TvDevice after each test.
 */
package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import stubs.TvDevice
import stubs.TvRunner

@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ReviewsScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun drain() = TvDevice.idle()

    /** The texts of the reviews route for [packageName], once RuStore's stand-in has answered. */
    private fun reviews(packageName: String): List<String> {
        // Written before the activity is built, so the value is already stored when it starts.
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TvDevice.navController(activity)!!.navigate("app/$packageName/reviews")
        var texts = TvDevice.texts(activity)
        // Polls up to 100 times at 100 ms, about ten seconds, until more than the heading is
        // shown. It then returns whatever is on screen, even the heading alone.
        for (i in 0 until 100) {
            if (texts.size > 1) break
            Thread.sleep(100)
            texts = TvDevice.texts(activity)
        }
        return texts
    }

    @Test
    fun anAppsRatingAndReviewsComeFromRuStore() {
        assertEquals(
            listOf("Отзывы", "4.5 ★", "Оценок: 120", "5 ★  80", "4 ★  25", "3 ★  8", "2 ★  3", "1 ★  4",
                "Анна · ★★★★★ · 2024-05-03", "Удобно смотреть с пульта.",
                "Олег · ★★ · 2024-04-28", "После обновления долго грузится."),
            reviews("ru.example.kinotv"),
        )
    }

    @Test
    fun anAppRuStoreDoesNotHaveHasNoReviewsAndAFailingAnswerIsTold() {
        assertEquals(listOf("Отзывы", "Отзывов пока нет"), reviews("org.videolan.vlc"))
        // The data marks this app as failing: RuStore's stand-in answers 500.
        assertEquals(listOf("Отзывы", "Не удалось загрузить отзывы"), reviews("ru.example.broken"))
    }
}
