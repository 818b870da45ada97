package dev.prinevan.openstore.data.catalog;

import unnamed.PackageNames;
import unnamed.fl0;

/**
 * Outcome of one featured lookup attempt. The attempt log prints name(), so renaming a constant
 * changes the log text.
 */
public enum FeaturedAttemptReason {
   FOUND,
   OPAQUE_EMPTY,
   TIMEOUT,
   CONFIRMED_ABSENT,
   INCOMPATIBLE_CANDIDATE,
   UNVERIFIED_RESPONSE,
   TRANSPORT,
   HTTP_AUTH,
   HTTP_RATE_LIMIT,
   HTTP_SERVER,
   HTTP_OTHER,
   UNKNOWN;

   private static final fl0 entries = PackageNames.entriesOf(values());

   public static fl0 getEntries() {
      return entries;
   }
}
