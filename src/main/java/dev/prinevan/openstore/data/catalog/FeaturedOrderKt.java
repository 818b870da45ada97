/*
 * Orders items of any type by their place in a featured catalog, using a caller function to get
 * each item's package name. rankedFeatured drops apps whose placement is explicitly disabled and
 * sorts the rest by order. Each package of an app gets that app's position as its rank, and items
 * with a ranked package are sorted by rank. orderFeatured keeps one item per rank,
 * orderFeaturedCandidates keeps all of them, and orderEligibleFeatured filters with a predicate
 * before calling orderFeatured.
 */
package dev.prinevan.openstore.data.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class FeaturedOrderKt {
   /**
    * The predicate runs before ranking, so an ineligible item never takes the single slot of its
    * app away from an eligible one.
    */
   public static final <T> List<T> orderEligibleFeatured(FeaturedCatalogFile file, List<? extends T> items, Function1 packageNameOf, Function1 isEligible) {
      Collection eligible = new ArrayList();
      Iterator iterator = items.iterator();

      while(true) {
         while(iterator.hasNext()) {
            Object item = iterator.next();
            if ((Boolean)isEligible.invoke(item)) {
               eligible.add(item);
            }
         }

         return orderFeatured(file, (List)eligible, packageNameOf);
      }
   }

   public static final <T> List<T> orderFeatured(FeaturedCatalogFile file, List<? extends T> items, Function1 packageNameOf) {
      Iterable ranked = rankedFeatured(file, items, packageNameOf);
      Collection seenRanks = new HashSet();
      Collection firstPerRank = new ArrayList();
      Iterator iterator = ranked.iterator();

      while(true) {
         while(iterator.hasNext()) {
            Object entry = iterator.next();
            // HashSet.add is false for a rank already seen; because the ranked list is stably
            // sorted, the earliest item in input order for each featured app wins.
            if (seenRanks.add(((Number)((Pair)entry).getFirst()).intValue())) {
               firstPerRank.add(entry);
            }
         }

         ranked = firstPerRank;
         Collection result = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranked, 10));
         Iterator resultIterator = ranked.iterator();

         while(resultIterator.hasNext()) {
            result.add(((Pair)resultIterator.next()).getSecond());
         }

         return (List)result;
      }
   }

   /**
    * Unlike orderFeatured, several items of one app all stay, grouped by rank in input order.
    */
   public static final <T> List<T> orderFeaturedCandidates(FeaturedCatalogFile file, List<? extends T> items, Function1 packageNameOf) {
      Iterable ranked = rankedFeatured(file, items, packageNameOf);
      Collection result = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranked, 10));
      Iterator iterator = ranked.iterator();

      while(iterator.hasNext()) {
         result.add(((Pair)iterator.next()).getSecond());
      }

      return (List)result;
   }

   // Pairs each item with the featured rank of its package, sorted by rank.
   private static final <T> List<Pair> rankedFeatured(FeaturedCatalogFile file, List<? extends T> items, Function1 packageNameOf) {
      LinkedHashMap rankByPackage = new LinkedHashMap();
      Iterable apps = file.getApps();
      Iterable appIterable;
      if (apps != null) {
         appIterable = apps;
      } else {
         appIterable = CollectionsKt.emptyList();
      }

      // An app is dropped only when enabled is explicitly false; a missing placement or a null
      // flag keeps it.
      Collection enabledApps = new ArrayList();
      Iterator appIterator = appIterable.iterator();

      Object app;
      while(appIterator.hasNext()) {
         app = appIterator.next();
         FeaturedPlacement featured = ((FeaturedCatalogApp)app).getFeatured();
         boolean disabled;
         if (featured != null) {
            disabled = Objects.equals(featured.getEnabled(), Boolean.FALSE);
         } else {
            disabled = false;
         }

         if (!disabled) {
            enabledApps.add(app);
         }
      }

      // A missing order sorts as Integer.MAX_VALUE and so goes last; the stable sort keeps file
      // order on ties, so orders 2, none, 1 sort as 1, 2, none.
      List sortedApps = CollectionsKt.sortedWith(enabledApps, new Comparator() {
         @Override
         public final int compare(Object first, Object second) {
            FeaturedPlacement firstFeatured = ((FeaturedCatalogApp)first).getFeatured();
            int secondOrder = Integer.MAX_VALUE;
            Integer order;
            int firstOrder;
            if (firstFeatured != null && (order = firstFeatured.getOrder()) != null) {
               firstOrder = order;
            } else {
               firstOrder = Integer.MAX_VALUE;
            }

            FeaturedPlacement secondFeatured = ((FeaturedCatalogApp)second).getFeatured();
            if (secondFeatured != null) {
               Integer order2 = secondFeatured.getOrder();
               if (order2 != null) {
                  secondOrder = order2;
               }
            }

            return Integer.compare(firstOrder, secondOrder);
         }
      });
      // Ranks are positions in the sorted list, not the order values: orders 5 and 10 become ranks
      // 0 and 1.
      int index = 0;
      Iterator sortedIterator = sortedApps.iterator();

      while(sortedIterator.hasNext()) {
         app = sortedIterator.next();
         int nextIndex = index + 1;
         // Guards against the int index wrapping to a negative value on an oversized list.
         if (index < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
         }

         Iterator<String> packageNames = FeaturedCatalogKt.allPackageNames((FeaturedCatalogApp)app).iterator();

         while(packageNames.hasNext()) {
            // putIfAbsent keeps the first rank, so a package listed by two apps belongs to the
            // earlier one.
            rankByPackage.putIfAbsent(packageNames.next(), index);
         }

         index = nextIndex;
      }

      Collection ranked = new ArrayList();

      for (T item : items) {
         // Items whose package has no rank, including those of disabled or unlisted apps, are left
         // out.
         Integer rank = (Integer)rankByPackage.get(packageNameOf.invoke(item));
         Pair entry;
         if (rank != null) {
            entry = new Pair(rank, item);
         } else {
            entry = null;
         }

         if (entry != null) {
            ranked.add(entry);
         }
      }

      // The comparator looks only at the rank, and the stable sort keeps input order among items
      // of one app.
      return CollectionsKt.sortedWith(ranked, new Comparator() {
         @Override
         public final int compare(Object first, Object second) {
            return ComparisonsKt.compareValues((Integer)((Pair)first).getFirst(), (Integer)((Pair)second).getFirst());
         }
      });
   }
}
