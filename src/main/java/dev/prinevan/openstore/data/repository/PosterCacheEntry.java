/*
 * Holds one poster lookup outcome with the time it was made; a null item records a miss, so misses
 * are cached too, and the lookup discards entries 12 hours old or older. Equality and hashing
 * cover both fields.
 */
package dev.prinevan.openstore.data.repository;

import java.util.Objects;

public final class PosterCacheEntry {
   public final long createdAtMs;
   public final EmotnPosterItem item;

   public PosterCacheEntry(long createdAtMs, EmotnPosterItem item) {
      this.createdAtMs = createdAtMs;
      this.item = item;
   }

   @Override
   public int hashCode() {
      int itemHash = item == null ? 0 : item.hashCode();
      // A null item hashes as 0; entries with the same time and item compare equal and hash alike.
      return Long.hashCode(createdAtMs) * 31 + itemHash;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PosterCacheEntry)) {
         return false;
      } else {
         PosterCacheEntry entry = (PosterCacheEntry)other;
         if (this.createdAtMs != entry.createdAtMs) {
            return false;
         } else if (!Objects.equals(this.item, entry.item)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public String toString() {
      return "PosterCacheEntry(createdAtMs=" + this.createdAtMs + ", item=" + this.item + ')';
   }
}
