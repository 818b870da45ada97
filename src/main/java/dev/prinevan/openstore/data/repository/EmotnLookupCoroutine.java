package dev.prinevan.openstore.data.repository;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import unnamed.FeaturedStoreResolver;

/**
 * Finds the Emotn poster for an app title. Results, including misses, are cached in the repository
 * per source key and title. The body of PosterSearchRepository.findPoster, which runs it on the IO
 * dispatcher; the source key is the app's package name.
 */
public final class EmotnLookupCoroutine {
   public final String sourceKey;
   public final PosterSearchRepository repository;
   public final String rawTitle;

   public EmotnLookupCoroutine(String sourceKey, PosterSearchRepository repository, String rawTitle) {
      this.sourceKey = sourceKey;
      this.repository = repository;
      this.rawTitle = rawTitle;
   }

   public final EmotnPosterItem run(CoroutineScope scope) {
      Locale locale = Locale.ROOT;
      String sourceKey = this.sourceKey;
      String lowerKey = sourceKey.toLowerCase(locale);
      String rawTitle = this.rawTitle;
      // The source key is lowercased with Locale.ROOT, so keys that differ only in case share one
      // cache entry.
      String cacheKey = lowerKey + "|" + FeaturedStoreResolver.Companion.normalizeName(rawTitle);
      PosterSearchRepository repository = this.repository;
      ConcurrentHashMap cache = repository.cache;
      PosterCacheEntry cached = (PosterCacheEntry)cache.get(cacheKey);
      if (cached != null) {
         // Записи кэша живут 12 часов
         if (System.currentTimeMillis() - cached.createdAtMs >= 43_200_000L) {
            cached = null;
         }

         if (cached != null) {
            return cached.item;
         }
      }

      // Название без подзаголовка: до ':' и до тире
      String shortTitle = StringsKt.trim(substringBefore(substringBefore(substringBefore(StringsKt.substringBefore(rawTitle, ':', rawTitle), " - "), " – "), " — ")).toString();
      // If cutting the subtitle leaves fewer than 3 normalized characters, the trimmed full title
      // is used as the first query instead.
      if (FeaturedStoreResolver.Companion.normalizeName(shortTitle).length() < 3) {
         shortTitle = null;
      }

      String primary = shortTitle == null ? StringsKt.trim(rawTitle).toString() : shortTitle;
      String full = StringsKt.trim(rawTitle).toString();
      // Queries run in this order: short title, then full title. The leading null slot is dropped
      // by filterNotNull, and a blank full title is skipped.
      List queries = ArraysKt.filterNotNull(new String[]{null, primary, StringsKt.isBlank(full) ? null : full});
      HashSet seen = new HashSet<>();
      ArrayList distinctQueries = new ArrayList<>();
      int size = queries.size();
      int position = 0;
      // Keeps the first of any queries that normalize to the same text, so the same search is
      // never run twice.
      while (position < size) {
         Object query = queries.get(position);
         position++;
         if (seen.add(FeaturedStoreResolver.Companion.normalizeName((String)query))) {
            distinctQueries.add(query);
         }
      }

      // Only the first element of the mapped sequence is read: a query that finds nothing hands on
      // to the next.
      Iterator matches = SequencesKt.mapNotNull(CollectionsKt.asSequence(distinctQueries), new EmotnPosterMatcher(scope, repository, sourceKey, rawTitle)).iterator();
      EmotnPosterItem match = (EmotnPosterItem)(matches.hasNext() ? matches.next() : null);
      if (match != null) {
         String title = match.getTitle();
         String packageName = match.getPackageName();
         Log.d("GreenLineEmotn", "Emotn match: " + rawTitle + " -> " + title + " (" + packageName + ")");
      }

      // A null match is cached as well, so a title with no poster is not searched again until its
      // entry expires.
      cache.put(cacheKey, new PosterCacheEntry(System.currentTimeMillis(), match));
      return match;
   }

   private static String substringBefore(String text, String delimiter) {
      return StringsKt.substringBefore(text, delimiter, text);
   }
}
