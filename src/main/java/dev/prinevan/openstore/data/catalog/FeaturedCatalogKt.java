/*
 * Helpers for featured catalog apps: one collects an app's usable package names, the other folds
 * names into a form that compares equal across case, punctuation and spacing.
 */
package dev.prinevan.openstore.data.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class FeaturedCatalogKt {
   /**
    * Returns the identity's package names with blank entries dropped, in their original order and
    * with duplicates kept; a missing identity or list gives an empty list.
    */
   public static final List<String> allPackageNames(FeaturedCatalogApp app) {
      FeaturedIdentity identity = app.getIdentity();
      Iterable packageNames;
      if (identity != null) {
         packageNames = identity.getPackageNames();
      } else {
         packageNames = null;
      }

      if (packageNames == null) {
         packageNames = CollectionsKt.emptyList();
      }

      Iterable names = packageNames;
      Collection nonBlank = new ArrayList();
      Iterator iterator = names.iterator();

      while (true) {
         while (true) {
            if (!iterator.hasNext()) {
               names = nonBlank;
               return CollectionsKt.toList(names);
            }

            String name;
            if (!StringsKt.isBlank(name = (String)iterator.next())) {
               nonBlank.add(name);
            }
         }
      }
   }

   /**
    * Besides lowercasing, it folds ё into е and turns each run of non-letters and non-digits into
    * one space before trimming, so "Ёж-App!!" becomes "ёж-app!!", then "еж-app!!", then "еж app ",
    * then "еж app".
    */
   static final String normalizeCatalogName(String name) {
      String lower = name.toLowerCase(Locale.ROOT);
      lower = lower.replace('\u0451', '\u0435');
      Pattern pattern = Pattern.compile("[^\\p{L}\\p{N}]+");
      name = pattern.matcher(lower).replaceAll(" ");
      name = StringsKt.trim(name).toString();
      pattern = Pattern.compile("\\s+");
      name = pattern.matcher(name).replaceAll(" ");
      return name;
   }
}
