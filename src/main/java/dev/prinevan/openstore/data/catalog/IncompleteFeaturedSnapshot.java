package dev.prinevan.openstore.data.catalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import com.google.gson.Gson;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import unnamed.SearchHit;

/**
 * Stores the featured candidate list as JSON through the supplied read and write functions.
 */
public final class IncompleteFeaturedSnapshot {
   public static final int $stable = 8;
   private final Function0<String> read;
   private final Gson gson;
   private final Function1<String, Unit> write;

   public IncompleteFeaturedSnapshot(Function0<String> read, Function1<String, Unit> write) {
      this.read = read;
      this.write = write;
      this.gson = new Gson();
   }

   public static String loadCandidateKey(SearchHit item) {
      return load$lambda$0$1(item);
   }

   public static String saveCandidateKey(SearchHit item) {
      return save$lambda$1(item);
   }

   /**
    * Loads the stored candidates, drops duplicates and orders what remains by featured rank.
    * Nothing stored gives an empty list. Candidates whose package is no longer featured are
    * dropped.
    */
   public final List<SearchHit> load(FeaturedCatalogFile file) {
      Object result;
      try {
         Object[] stored = (Object[])this.gson.fromJson((String)this.read.invoke(), SearchHit[].class);
         Iterable candidates = ArraysKt.asIterable(stored == null ? new SearchHit[0] : stored);
         HashSet seenKeys = new HashSet();
         ArrayList unique = new ArrayList();
         Iterator iterator = candidates.iterator();

         while(iterator.hasNext()) {
            Object candidate = iterator.next();
            SearchHit item = (SearchHit)candidate;
            String text = item.entry.packageName;
            String label = item.entry.sourceName;
            // Duplicates are matched on the pair of key text and label. Equal text with different
            // labels is kept twice, and the first copy wins.
            if (seenKeys.add(new Pair(text, label))) {
               unique.add(candidate);
            }
         }

         result = FeaturedOrderKt.orderFeaturedCandidates(file, unique, item -> loadCandidateKey((SearchHit)item));
      } catch (Throwable e) {
         result = ResultKt.createFailure(e);
      }

      // Any failure in reading, parsing or ordering gives an empty list instead of an exception.
      return (List)(result instanceof Result.Failure ? CollectionsKt.emptyList() : result);
   }

   /**
    * Applies the same deduplication and ordering as load before writing. Unlike load, failures
    * here propagate to the caller.
    */
   public final void save(FeaturedCatalogFile file, List<SearchHit> candidates) {
      HashSet seenKeys = new HashSet();
      ArrayList unique = new ArrayList();
      Iterator<SearchHit> iterator = candidates.iterator();

      while(iterator.hasNext()) {
         SearchHit item = iterator.next();
         String text = item.entry.packageName;
         String label = item.entry.sourceName;
         if (seenKeys.add(new Pair(text, label))) {
            unique.add(item);
         }
      }

      this.write.invoke(this.gson.toJson(FeaturedOrderKt.orderFeaturedCandidates(file, unique, item -> saveCandidateKey((SearchHit)item))));
   }

   public final void clear() {
      this.write.invoke(null);
   }

   private static final String load$lambda$0$1(SearchHit item) {
      return item.entry.packageName;
   }

   private static final String save$lambda$1(SearchHit item) {
      return item.entry.packageName;
   }
}
