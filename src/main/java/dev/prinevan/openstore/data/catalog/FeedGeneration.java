package dev.prinevan.openstore.data.catalog;

/**
 * Hands out increasing tokens starting at 1. Only the most recent token owns, and nothing here is
 * synchronized.
 */
public final class FeedGeneration {
   public static final int $stable = 8;
   private long current;

   public final long next() {
      long next = this.current;
      ++next;
      this.current = next;
      return next;
   }

   public final boolean owns(long generation) {
      boolean owns;
      if (this.current == generation) {
         owns = true;
      } else {
         owns = false;
      }

      return owns;
   }
}
