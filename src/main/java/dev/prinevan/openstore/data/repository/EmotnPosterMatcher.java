/*
 * Picks the best Emotn poster for one search query, and is the mapping function
 * EmotnLookupCoroutine runs over its distinct queries. It searches the repository, keeps the
 * candidate with the lowest match score, and returns it only if that score is not null. Failures
 * in searching or scoring are caught, logged and turned into null, so the lookup moves on to its
 * next query instead of failing.
 */
package dev.prinevan.openstore.data.repository;

import android.util.Log;

import java.util.Iterator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

public final class EmotnPosterMatcher implements Function1 {
   public final PosterSearchRepository index;
   public final String sourceKey;
   public final String rawTitle;

   public EmotnPosterMatcher(CoroutineScope scope, PosterSearchRepository index, String sourceKey, String rawTitle) {
      this.index = index;
      this.sourceKey = sourceKey;
      this.rawTitle = rawTitle;
   }

   @Override
   public final Object invoke(Object query) {
      PosterSearchRepository index = this.index;
      String searchQuery = (String)query;
      Object result;
      // A picked poster or a non-match breaks out of done with result set; an exception leaves
      // failed with failure set and is wrapped as a Result failure.
      done: {
         Throwable failure;
         failed: {
            Iterator iterator;
            boolean hasNext;
            try {
               iterator = index.searchPosters(searchQuery).iterator();
               hasNext = iterator.hasNext();
            } catch (Throwable e) {
               failure = e;
               break failed;
            }

            String sourceKey = this.sourceKey;
            String rawTitle = this.rawTitle;
            try {
               Object best;
               if (!hasNext) {
                  best = null;
               } else {
                  best = iterator.next();
                  if (iterator.hasNext()) {
                     // Выбираем постер с наименьшей оценкой совпадения
                     Integer score = PosterSearchRepository.matchScore((EmotnPosterItem)best, sourceKey, rawTitle, searchQuery);
                     // A null score counts as Integer.MAX_VALUE, so any scored candidate beats it;
                     // for scores 5, null, 3 the pick ends on 3.
                     int bestScore = score != null ? score.intValue() : Integer.MAX_VALUE;
                     do {
                        Object candidate = iterator.next();
                        Integer candidateScore = PosterSearchRepository.matchScore((EmotnPosterItem)candidate, sourceKey, rawTitle, searchQuery);
                        int value = candidateScore != null ? candidateScore : Integer.MAX_VALUE;

                        // The comparison is strict, so on a tie the earlier candidate stays.
                        if (bestScore > value) {
                           best = candidate;
                           bestScore = value;
                        }
                     } while(iterator.hasNext());
                  }
               }

               EmotnPosterItem item = (EmotnPosterItem)best;
               result = item;
               // A lone result never reaches the scoring loop, so its score is checked here; a
               // best candidate whose score is null is rejected as no match.
               if (result != null && PosterSearchRepository.matchScore(item, sourceKey, rawTitle, searchQuery) != null) {
                  break done;
               }

               result = null;
               break done;
            } catch (Throwable e) {
               failure = e;
            }
         }

         result = ResultKt.createFailure(failure);
      }

      Throwable e = result instanceof Result.Failure ? ((Result.Failure)result).exception : null;
      if (e != null) {
         Log.w("GreenLineEmotn", "Emotn search failed for \"" + searchQuery + '"', e);
      }

      return (EmotnPosterItem)(!(result instanceof Result.Failure) ? result : null);
   }
}
