package dev.prinevan.openstore.data.catalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.ApkPureHeaderEncoder;
import unnamed.EmptyValue;
import unnamed.FailureResult;
import unnamed.FieldKeySelector;
import unnamed.RecommendationItem;
import unnamed.Releasable;
import unnamed.cv0;
import unnamed.fk;
import unnamed.m22;

/**
 * Stores the featured candidate list as JSON through the supplied read and write functions.
 */
public final class IncompleteFeaturedSnapshot {
   public static final int $stable = 8;
   private final Releasable read;
   private final ApkPureHeaderEncoder gson;
   private final cv0 write;

   public IncompleteFeaturedSnapshot(Releasable read, cv0 write) {
      this.read = read;
      this.write = write;
      this.gson = new ApkPureHeaderEncoder();
   }

   public static String loadCandidateKey(RecommendationItem item) {
      return load$lambda$0$1(item);
   }

   public static String saveCandidateKey(RecommendationItem item) {
      return save$lambda$1(item);
   }

   /**
    * Loads the stored candidates, drops duplicates and orders what remains by featured rank.
    * Nothing stored gives an empty list. Candidates whose package is no longer featured are
    * dropped.
    */
   public final List<RecommendationItem> load(FeaturedCatalogFile file) {
      Object result;
      try {
         Object[] stored = (Object[])this.gson.fromJson(RecommendationItem[].class, (String)this.read.get());
         Iterable candidates = fk.H0(stored == null ? new RecommendationItem[0] : stored);
         HashSet seenKeys = new HashSet();
         ArrayList unique = new ArrayList();
         Iterator iterator = candidates.iterator();

         while(iterator.hasNext()) {
            Object candidate = iterator.next();
            RecommendationItem item = (RecommendationItem)candidate;
            String text = item.key.text();
            String label = item.key.label;
            // Duplicates are matched on the pair of key text and label. Equal text with different
            // labels is kept twice, and the first copy wins.
            if (seenKeys.add(new m22(text, label))) {
               unique.add(candidate);
            }
         }

         result = FeaturedOrderKt.orderFeaturedCandidates(file, unique, new FieldKeySelector((byte)25));
      } catch (Throwable e) {
         result = new FailureResult(e);
      }

      // Any failure in reading, parsing or ordering gives an empty list instead of an exception.
      return (List)(result instanceof FailureResult ? EmptyValue.INSTANCE : result);
   }

   /**
    * Applies the same deduplication and ordering as load before writing. Unlike load, failures
    * here propagate to the caller.
    */
   public final void save(FeaturedCatalogFile file, List<RecommendationItem> candidates) {
      HashSet seenKeys = new HashSet();
      ArrayList unique = new ArrayList();
      Iterator<RecommendationItem> iterator = candidates.iterator();

      while(iterator.hasNext()) {
         RecommendationItem item = iterator.next();
         String text = item.key.text();
         String label = item.key.label;
         if (seenKeys.add(new m22(text, label))) {
            unique.add(item);
         }
      }

      this.write.d(this.gson.toJson(FeaturedOrderKt.orderFeaturedCandidates(file, unique, new FieldKeySelector((byte)24))));
   }

   public final void clear() {
      this.write.d(null);
   }

   private static final String load$lambda$0$1(RecommendationItem item) {
      return item.key.text();
   }

   private static final String save$lambda$1(RecommendationItem item) {
      return item.key.text();
   }
}
