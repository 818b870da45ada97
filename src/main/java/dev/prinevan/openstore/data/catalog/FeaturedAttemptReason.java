/*
 * Outcomes a featured lookup attempt can be tagged with; FeaturedDiagnosticsKt maps exceptions
 * onto the failure values and writes the constant name into attempt log lines.
 */
package dev.prinevan.openstore.data.catalog;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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

   private static final EnumEntries<FeaturedAttemptReason> entries = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<FeaturedAttemptReason> getEntries() {
      return entries;
   }
}
