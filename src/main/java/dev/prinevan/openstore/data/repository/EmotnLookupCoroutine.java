package dev.prinevan.openstore.data.repository;

import android.util.Log;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import unnamed.ArraysKt;
import unnamed.Continuation;
import unnamed.CoroutineScope;
import unnamed.Function2;
import unnamed.ListSequence;
import unnamed.MiscUtils;
import unnamed.ResultKt;
import unnamed.SequenceOps;
import unnamed.StringBlanks;
import unnamed.StringConcat;
import unnamed.SuspendLambda;
import unnamed.Unit;

/**
 * Finds the Emotn poster for an app title. Results, including misses, are cached in the repository
 * per source key and title.
 */
public final class EmotnLookupCoroutine extends SuspendLambda implements Function2 {
   public Object scope;
   public final String sourceKey;
   public final PosterSearchRepository repository;
   public final String rawTitle;

   public EmotnLookupCoroutine(String sourceKey, PosterSearchRepository repository, String rawTitle, Continuation completion) {
      super(2, completion);
      this.sourceKey = sourceKey;
      this.repository = repository;
      this.rawTitle = rawTitle;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineScope scope = (CoroutineScope)this.scope;
      ResultKt.throwOnFailure(result);
      Locale locale = Locale.ROOT;
      String sourceKey = this.sourceKey;
      String lowerKey = MiscUtils.lowercase(locale, sourceKey, locale);
      String rawTitle = this.rawTitle;
      // The source key is lowercased with Locale.ROOT, so keys that differ only in case share one
      // cache entry.
      String cacheKey = StringConcat.concat(lowerKey, "|", PosterSearchRepository.normalizeTitle(rawTitle));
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
      String shortTitle = StringBlanks.trim(StringBlanks.substringBefore(StringBlanks.substringBefore(StringBlanks.substringBefore(StringBlanks.substringBeforeChar(rawTitle, ':'), " - "), " – "), " — ")).toString();
      // If cutting the subtitle leaves fewer than 3 normalized characters, the trimmed full title
      // is used as the first query instead.
      if (PosterSearchRepository.normalizeTitle(shortTitle).length() < 3) {
         shortTitle = null;
      }

      String primary = shortTitle == null ? StringBlanks.trim(rawTitle).toString() : shortTitle;
      String full = StringBlanks.trim(rawTitle).toString();
      // Queries run in this order: short title, then full title. The leading null slot is dropped
      // by filterNotNull, and a blank full title is skipped.
      ArrayList queries = ArraysKt.filterNotNull(new String[]{null, primary, StringBlanks.isBlank(full) ? null : full});
      HashSet seen = new HashSet<>();
      ArrayList distinctQueries = new ArrayList<>();
      int size = queries.size();
      int position = 0;
      // Keeps the first of any queries that normalize to the same text, so the same search is
      // never run twice.
      while (position < size) {
         Object query = queries.get(position);
         position++;
         if (seen.add(PosterSearchRepository.normalizeTitle((String)query))) {
            distinctQueries.add(query);
         }
      }

      // Only the first element of the mapped sequence is read.
      Iterator matches = SequenceOps.mapSequence(new ListSequence(distinctQueries, (byte)1), new EmotnPosterMatcher(scope, repository, sourceKey, rawTitle)).iterator();
      EmotnPosterItem match = (EmotnPosterItem)(matches.hasNext() ? matches.next() : null);
      if (match != null) {
         String title = match.getTitle();
         String packageName = match.getPackageName();
         Log.d("GreenLineEmotn", MiscUtils.concatBuilder("Emotn match: ", rawTitle, " -> ", title, " (").append(packageName).append(")").toString());
      }

      // A null match is cached as well, so a title with no poster is not searched again until its
      // entry expires.
      cache.put(cacheKey, new PosterCacheEntry(System.currentTimeMillis(), match));
      return match;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      EmotnLookupCoroutine coroutine = new EmotnLookupCoroutine(this.sourceKey, this.repository, this.rawTitle, completion);
      coroutine.scope = value;
      return coroutine;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((EmotnLookupCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }
}
