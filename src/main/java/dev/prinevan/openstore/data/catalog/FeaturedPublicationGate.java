/*
 * Publishes under the same lock that guards a package-change counter, so the publisher receives
 * the items' fingerprint and a generation that cannot advance until the publisher returns.
 */
package dev.prinevan.openstore.data.catalog;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FeaturedPublicationGate {
   private long packageGeneration;

   public final synchronized void packagesChanged() {
      ++this.packageGeneration;
   }

   public final synchronized <T> void publish(List<? extends T> items, Function1 fingerprint, Function2 publisher) {
      publisher.invoke(fingerprint.invoke(items), this.packageGeneration);
   }
}
