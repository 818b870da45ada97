/*
 * Computes a fingerprint of a featured catalog by serializing it to JSON with Gson, hashing the
 * UTF-8 bytes with SHA-256 and returning the 32-byte digest as 64 lowercase hex characters.
 */
package dev.prinevan.openstore.data.catalog;

import java.security.MessageDigest;

import com.google.gson.Gson;

import kotlin.text.Charsets;

public final class CatalogRefreshStoreKt {
   public static final String catalogFingerprint(FeaturedCatalogFile file) {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         String json = (new Gson()).toJson(file);
         byte[] bytes = json.getBytes(Charsets.UTF_8);
         byte[] hash = digest.digest(bytes);
         // Hex-encode the hash, two lowercase digits per byte
         StringBuilder builder = new StringBuilder();
         for (byte b : hash) {
            builder.append(hexByte(b));
         }
         return builder.toString();
      } catch (Throwable thrown) {
         // Any failure, such as a checked exception from the digest lookup, propagates unchanged
         // rather than wrapped.
         throw rethrowUnchecked(thrown);
      }
   }

   private static final String hexByte(byte value) {
      // Negative bytes print as their unsigned value, so (byte) -1 gives "ff" and 10 gives "0a".
      return String.format("%02x", value);
   }

   // Rethrows any throwable without declaring checked exceptions.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
