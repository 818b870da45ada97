package dev.prinevan.openstore.data.catalog;

import java.security.MessageDigest;
import java.util.Arrays;

import com.google.gson.Gson;

import kotlin.text.Charsets;

public final class CatalogRefreshStoreKt {
   /**
    * Fingerprint is the SHA-256 of the file's JSON form, written as lowercase hex. Equal JSON
    * always gives an equal fingerprint.
    */
   public static final String catalogFingerprint(FeaturedCatalogFile file) {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         String json = (new Gson()).toJson(file);
         byte[] bytes = json.getBytes(Charsets.UTF_8);
         byte[] hash = digest.digest(bytes);
         // Hex-encode the hash, two lowercase digits per byte
         StringBuilder builder = new StringBuilder();
         builder.append((CharSequence) "");
         int count = 0;
         for (byte b : hash) {
            if (++count > 1) {
               builder.append((CharSequence) "");
            }
            builder.append(catalogFingerprint$lambda$0(b));
         }
         builder.append((CharSequence) "");
         return builder.toString();
      } catch (Throwable thrown) {
         // Checked exceptions pass through unwrapped, such as a missing digest algorithm.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Formats one byte as two hex digits. A negative byte is taken as unsigned, so -1 gives "ff"
    * and 10 gives "0a".
    */
   private static final CharSequence catalogFingerprint$lambda$0(byte value) {
      String format = "%02x";
      Object[] args = new Object[]{Byte.valueOf(value)};
      format = String.format(format, Arrays.copyOf(args, args.length));
      return (CharSequence)format;
   }

   // Rethrows any throwable without declaring checked exceptions.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
