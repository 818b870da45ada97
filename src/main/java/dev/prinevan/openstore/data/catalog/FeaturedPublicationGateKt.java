/*
 * Holds one gate, created when the class loads, so every caller of the getter shares a single lock
 * and package generation.
 */
package dev.prinevan.openstore.data.catalog;

public final class FeaturedPublicationGateKt {
   private static final FeaturedPublicationGate featuredPublicationGate = new FeaturedPublicationGate();

   public static final FeaturedPublicationGate getFeaturedPublicationGate() {
      return featuredPublicationGate;
   }
}
