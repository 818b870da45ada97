/*
 * Tracks a rate-limit deadline that threads share and turns HTTP error codes into LookupException
 * failures. handleHttpError sets the deadline from the Retry-After value for 429 and maps 401,
 * 403, 408 and 5xx to typed failures. checkRateLimit throws while that deadline is still ahead. A
 * per-thread ScopeHolder, when present, records the first failure on its thread, and later checks
 * on that thread rethrow it. Reads and writes of the deadline synchronize on the instance.
 */
package unnamed;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class RateLimitTracker {

   /**
    * Deadline in WallClock time; it is built from the delay in seconds times 1000, so it is in
    * milliseconds.
    */
   public long rateLimitedUntil;
   /**
    * Used only as the "now" for the HTTP-date form of Retry-After; the deadline itself uses
    * WallClock.
    */
   public final Object timeSource;
   public final ThreadLocal<ScopeHolder> scopeState;


   public RateLimitTracker() {
      this.timeSource = DefaultClock.INSTANCE;
      this.scopeState = new ThreadLocal<>();
   }

   public void checkRateLimit() {
      try {
         ScopeHolder scope = this.scopeState.get();
         if(scope != null) {
            scope.state.check();
            LookupException failure = scope.failure;
            // A failure recorded earlier on this thread is rethrown before the deadline is
            // checked.
            if(failure != null) {
               throw failure;
            }
         }

         Long delay = this.remainingRetryDelay();
         if(delay != null) {
            this.recordAndThrow(new LookupException(LookupStatus.RATE_LIMITED, delay, null, 4));
            throw null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public void recordAndThrow(LookupException failure) {
      try {
         ScopeHolder scope = this.scopeState.get();
         // Only the first failure on a thread is recorded; later ones are still thrown but not
         // stored.
         if(scope != null && scope.failure == null) {
            scope.failure = failure;
         }

         throw failure;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Codes other than 429, 401, 403, 408 and 500 to 599 return normally without throwing.
    */
   public void handleHttpError(int code, String retryAfter) {
      LookupException failure;
      LookupStatus status;
      HttpStatusError cause;
      if(code == 429) {
         long now = ((Number)((Function0)this.timeSource).invoke()).longValue();
         String value;
         if(retryAfter != null) {
            value = StringsKt.trim(retryAfter).toString();
         } else {
            value = null;
         }

         if(value == null) {
            value = "";
         }

         long seconds;
         parsed: {
            // Digits only means a count of seconds, e.g. "120" gives 120. A digit string too long
            // for a long gives 86400. Any other character breaks out to the date parse.
            if(value.length() > 0) {
               int index = 0;

               while(true) {
                  if(index >= value.length()) {
                     Long number = StringsKt.toLongOrNull(value, 10);
                     if(number != null) {
                        seconds = number.longValue();
                     } else {
                        seconds = 86400L;
                     }
                     break parsed;
                  }

                  if(!Character.isDigit(value.charAt(index))) {
                     break;
                  }

                  ++index;
               }
            }

            // not a number of seconds: try it as an HTTP date
            seconds = 60L;
            try {
               long millis = ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() - now;
               // Rounds up to whole seconds, and a date in the past gives 0, e.g. 1500 ms ahead
               // gives 2 seconds.
               seconds = ((millis < 0L ? 0L : millis) + 999L) / 1000L;
            } catch (DateTimeParseException e) {
               // keeps the 60 second default
            }
         }

         // Clamps to between 1 second and one day, so a past date still waits 1 second.
         long delay = RangesKt.coerceIn(seconds, 1L, 86400L);
         synchronized(this) {
            long previous = this.rateLimitedUntil;
            long current = ((Number)WallClock.INSTANCE.invoke()).longValue();
            // Max keeps a later deadline that is already set, so a shorter Retry-After never
            // shortens the wait.
            this.rateLimitedUntil = Math.max(previous, delay * 1000L + current);
         }

         status = LookupStatus.RATE_LIMITED;
         Long remaining = this.remainingRetryDelay();
         cause = new HttpStatusError(code);
         failure = new LookupException(status, remaining, cause);
      } else if(code == 401) {
         status = LookupStatus.AUTHENTICATION;
         cause = new HttpStatusError(code);
         failure = new LookupException(status, null, cause, 2);
      } else if(code == 403) {
         status = LookupStatus.UNAVAILABLE;
         cause = new HttpStatusError(code);
         failure = new LookupException(status, null, cause, 2);
      } else if(code == 408 || 500 <= code && code < 600) {
         status = LookupStatus.NETWORK;
         cause = new HttpStatusError(code);
         failure = new LookupException(status, null, cause, 2);
      } else {
         failure = null;
      }

      if(failure != null) {
         this.recordAndThrow(failure);
         throw null;
      }
   }

   public synchronized Long remainingRetryDelay() {
      long now = ((Number)WallClock.INSTANCE.invoke()).longValue();
      // Rounds up, e.g. 1001 ms left gives 2; at or after the deadline it returns null.
      long remaining = (this.rateLimitedUntil - now + 999L) / 1000L;
      return remaining > 0L ? Long.valueOf(remaining) : null;
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
