package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Самообновление приложения через Магазин.
 *
 *  - только на Android 12+,
 *  - только пока приложение не на экране,
 *  - не более одной попытки в сутки на код версии:
 *    если после попытки версия не выросла — повтор только через 24 часа.
 */
object SelfUpdater {

    val mutex = Mutex()

    fun isAppInForeground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        android.app.ActivityManager.getMyMemoryState(info)
        // Lower importance values mean more prominent, so both foreground and merely visible
        // processes count as on screen.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    suspend fun checkUpdate(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false // тихое обновление только на 12+

        // Если проверка уже идёт — не ждём её, а сразу выходим
        if (!mutex.tryLock()) return false
        // The lock is released in finally, so an error() thrown inside performUpdate or a
        // cancellation never leaves it held.
        try {
            return performUpdate(context)
        } finally {
            mutex.unlock()
        }
    }

    suspend fun performUpdate(context: Context): Boolean {
        if (isAppInForeground()) return false

        val pkg = context.packageName
        val currentCode = runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
            else @Suppress("DEPRECATION") info.versionCode.toLong()
        }.getOrNull() ?: return false

        withContext(Dispatchers.IO) {
            FeaturedCatalog.validate(context)
        }

        val store = AppContext.remoteJson()
        val entry = store.loadCatalogItem(pkg) ?: return false

        // Не больше одной попытки автообновления в сутки на КОД ВЕРСИИ, ставшей в магазине новее,
        // но которая ещё не дошла до устройства (версия не выросла после попытки).
        val prefs = context.getSharedPreferences("self_update", Context.MODE_PRIVATE)
        val targetCode = entry.versionCode
        val lastAttemptedCode = prefs.getLong("last_attempt_code", -1L)
        val lastAttemptedAt = prefs.getLong("last_attempt_at", 0L)
        val now = System.currentTimeMillis()
        // performUpdate is public, so the API level is checked again here for callers that skip
        // checkUpdate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || targetCode <= currentCode) return false
        // 86_400_000 ms is 24 hours. A stored time later than now, as after a clock change, does
        // not block a retry.
        if (lastAttemptedCode == targetCode && now >= lastAttemptedAt && now - lastAttemptedAt < 86_400_000L) {
            return false
        }

        // Помечаем попытку на эту версию — повторно лезем не раньше чем через сутки,
        // если после обновления версия так и не выросла
        prefs.edit().apply {
            // The attempt is recorded before the download starts, so a failed or timed-out
            // download still uses up the day for this code.
            putLong("last_attempt_code", entry.versionCode)
            putLong("last_attempt_at", System.currentTimeMillis())
            apply()
        }

        val files = store.findAppByHash(entry.id)?.takeIf { it.isNotEmpty() }
            ?: error("Store: нет файла обновления магазина")

        // Файл без кода версии считается новее текущей
        if (files.any { (it.versionCode ?: Long.MAX_VALUE) <= currentCode }) return false

        Log.i("StoreAppSelfUpdate", "Самообновление $currentCode -> ${entry.versionCode}")
        val installer = ApkInstaller(context)
        // After 240 s this throws instead of returning false.
        val downloaded = withTimeoutOrNull(240_000L) {
            val expected = files.sumOf { it.size }
            installer.download(files, ArrayList(), true, false, AtomicLong(), Ref.LongRef(), expected) { _, _, _ -> }
        } ?: error("Store: обновление магазина не скачалось вовремя")

        // Перед установкой ещё раз убеждаемся, что приложение не на экране
        if (isAppInForeground()) return false

        val installResult = CompletableDeferred<Boolean>()
        // After 90 s this gives null; comparing with true turns both null and false into false.
        val installed = withTimeoutOrNull(90_000L) {
            installer.install(pkg, downloaded, installResult)
            installResult.await()
        } == true
        if (!installed) {
            Log.w("StoreAppSelfUpdate", "Самообновление до ${entry.versionCode} не установилось")
        }
        return installed
    }
}
