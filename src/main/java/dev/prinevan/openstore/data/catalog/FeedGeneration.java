/*
 * next starts a generation and owns is true only for the latest one; after next gives 3 and then
 * 4, owns(3) is false.
 */
package dev.prinevan.openstore.data.catalog;

public final class FeedGeneration {
   private long current;

   public final long next() {
      return ++this.current;
   }

   public final boolean owns(long generation) {
      return this.current == generation;
   }
}
