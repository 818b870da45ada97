/*
 * Persists featured search hits as a JSON array through caller-supplied read and write functions.
 * Both load and save remove repeats and pass the rest through orderFeaturedCandidates. As a
 * result, only hits whose package belongs to an enabled featured app are kept, grouped by that
 * app's rank. Loading never throws: any failure yields an empty list, and clear writes null.
 */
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

public final class IncompleteFeaturedSnapshot {
   private final Function0<String> read;
   private final Gson gson;
   private final Function1<String, Unit> write;

   /**
    * The write function must accept null, because clear passes null to it.
    */
   public IncompleteFeaturedSnapshot(Function0<String> read, Function1<String, Unit> write) {
      this.read = read;
      this.write = write;
      this.gson = new Gson();
   }

   public static String loadCandidateKey(SearchHit item) {
      return loadedPackageName(item);
   }

   public static String saveCandidateKey(SearchHit item) {
      return savedPackageName(item);
   }

   public final List<SearchHit> load(FeaturedCatalogFile file) {
      Object result;
      try {
         // Gson returns null for a null stored value, and the next line turns that into an empty
         // array.
         SearchHit[] stored = this.gson.fromJson(this.read.invoke(), SearchHit[].class);
         Iterable candidates = ArraysKt.asIterable(stored == null ? new SearchHit[0] : stored);
         HashSet seenKeys = new HashSet();
         ArrayList unique = new ArrayList();
         Iterator iterator = candidates.iterator();

         while(iterator.hasNext()) {
            Object candidate = iterator.next();
            SearchHit item = (SearchHit)candidate;
            String packageName = item.entry.packageName;
            String sourceName = item.entry.sourceName;
            // Duplicates are matched on the pair of package name and source name. One package from
            // two sources is kept twice, and the first copy wins.
            if (seenKeys.add(new Pair(packageName, sourceName))) {
               unique.add(candidate);
            }
         }

         result = FeaturedOrderKt.orderFeaturedCandidates(file, unique, item -> loadCandidateKey((SearchHit)item));
      } catch (Throwable e) {
         result = ResultKt.createFailure(e);
      }

      return (List)(result instanceof Result.Failure ? CollectionsKt.emptyList() : result);
   }

   /**
    * Hits whose package has no rank in the given file are not written at all.
    */
   public final void save(FeaturedCatalogFile file, List<SearchHit> candidates) {
      HashSet seenKeys = new HashSet();
      ArrayList unique = new ArrayList();
      Iterator<SearchHit> iterator = candidates.iterator();

      while(iterator.hasNext()) {
         SearchHit item = iterator.next();
         String packageName = item.entry.packageName;
         String sourceName = item.entry.sourceName;
         if (seenKeys.add(new Pair(packageName, sourceName))) {
            unique.add(item);
         }
      }

      this.write.invoke(this.gson.toJson(FeaturedOrderKt.orderFeaturedCandidates(file, unique, item -> saveCandidateKey((SearchHit)item))));
   }

   /**
    * Writes null rather than an empty JSON array; if read then returns null, load treats it as no
    * candidates.
    */
   public final void clear() {
      this.write.invoke(null);
   }

   private static final String loadedPackageName(SearchHit item) {
      return item.entry.packageName;
   }

   private static final String savedPackageName(SearchHit item) {
      return item.entry.packageName;
   }
}
