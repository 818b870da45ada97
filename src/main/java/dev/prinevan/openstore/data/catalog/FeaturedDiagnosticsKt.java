/*
 * Turns failures from featured lookups into FeaturedAttemptReason values and formats one-line
 * attempt records for logs. Classification checks the API's own exception type first, then the
 * HTTP status, then I/O errors, and falls back to UNKNOWN; the log builder screens identifiers
 * before writing them.
 */
package dev.prinevan.openstore.data.catalog;

import java.io.IOException;
import java.util.regex.Pattern;

import kotlin.NoWhenBranchMatchedException;
import retrofit2.HttpException;
import unnamed.ApiException;

public final class FeaturedDiagnosticsKt {
   public static final FeaturedAttemptReason featuredFailureReason(Exception exception) {
      FeaturedAttemptReason reason;
      if (exception instanceof ApiException) {
         switch (((ApiException)exception).type) {
            case INCOMPATIBLE:
               reason = FeaturedAttemptReason.INCOMPATIBLE_CANDIDATE;
               break;
            case UNAVAILABLE:
               reason = FeaturedAttemptReason.UNVERIFIED_RESPONSE;
               break;
            case REQUEST:
               reason = FeaturedAttemptReason.TRANSPORT;
               break;
            default:
               // No other type exists.
               throw new NoWhenBranchMatchedException();
         }

         return reason;
      } else if (exception instanceof HttpException) {
         int statusCode = ((HttpException)exception).code();
         // 401 and 403 count as auth failures and 429 as rate limiting; 500 to 599 is a server
         // error, so 503 gives HTTP_SERVER while 404 gives HTTP_OTHER.
         if (statusCode == 401 || statusCode == 403) {
            reason = FeaturedAttemptReason.HTTP_AUTH;
         } else if (statusCode == 429) {
            reason = FeaturedAttemptReason.HTTP_RATE_LIMIT;
         } else {
            boolean serverError = 500 <= statusCode && statusCode < 600;

            if (serverError) {
               reason = FeaturedAttemptReason.HTTP_SERVER;
            } else {
               reason = FeaturedAttemptReason.HTTP_OTHER;
            }
         }

         return reason;
      } else {
         return exception instanceof IOException ? FeaturedAttemptReason.TRANSPORT : FeaturedAttemptReason.UNKNOWN;
      }
   }

   /**
    * For example, entry "app_1", a null source and TIMEOUT give "entry=app_1 source=invalid-id
    * outcome=TIMEOUT".
    */
   public static final String featuredAttemptLog(String entryId, String sourceId, FeaturedAttemptReason reason) {
      String safeEntry = safeLogId(entryId);
      String safeSource = safeLogId(sourceId);
      String outcome = reason.name();
      StringBuilder builder = new StringBuilder();
      builder.append("entry=");
      builder.append(safeEntry);
      builder.append(" source=");
      builder.append(safeSource);
      builder.append(" outcome=");
      builder.append(outcome);
      return builder.toString();
   }

   /**
    * Accepts only 1 to 80 ASCII letters, digits, underscores or hyphens; a null, empty or overlong
    * id, or one with spaces or line breaks, becomes "invalid-id", so such text never reaches the
    * log line.
    */
   private static final String safeLogId(String id) {
      if (id != null) {
         Pattern pattern = Pattern.compile("[A-Za-z0-9_-]{1,80}");
         if (!pattern.matcher(id).matches()) {
            id = null;
         }

         if (id != null) {
            return id;
         }
      }

      return "invalid-id";
   }
}
