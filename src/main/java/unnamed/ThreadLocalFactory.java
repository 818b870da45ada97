/*
 * Gives each thread its own first value of this ThreadLocal, picked by kind: 0 gives a frame-clock
 * dispatcher on the current thread's looper, 1 a GMT date format, 2 a Random, and any other kind a
 * new PerThreadState. initialValue runs on a thread's first get, so no instance is shared across
 * threads. SimpleDateFormat needs this because it is not thread-safe.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public final class ThreadLocalFactory extends ThreadLocal {
  public final byte kind;

  public ThreadLocalFactory(byte kind) {
    this.kind = kind;
  }

  @Override
  public final Object initialValue() {
    switch (kind) {
      case 0:
        {
          // Per-thread dispatcher bound to this thread's looper and choreographer.
          Object main = FrameCallbacks.MAIN;
          Choreographer choreographer = Choreographer.getInstance();
          Looper looper = Looper.myLooper();
          DispatcherContext context;
          if (looper != null) {
            Handler handler = PackageNames.createHandler(looper);
            FrameCallbacks frameCallbacks = new FrameCallbacks(choreographer, handler);
            context = ChannelBuilder.createFrameClock(frameCallbacks, frameCallbacks.frameClock);
          } else {
            // A thread without a Looper cannot host the dispatcher, so this fails through
            // Check.failWith.
            Check.failWith("no Looper on this thread");
            context = null;
          }
          return context;
        }
      case 1:
        {
          // HTTP date format.
          Locale locale = Locale.US;
          DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", locale);
          // Non-lenient parsing rejects out-of-range fields, such as day 32, instead of rolling
          // them over into the next month.
          format.setLenient(false);
          format.setTimeZone(GMT.TIME_ZONE);
          return format;
        }
      case 2:
        return new Random();
      default:
        return new PerThreadState();
    }
  }
}
