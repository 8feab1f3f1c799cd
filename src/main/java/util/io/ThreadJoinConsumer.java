/*
 * Adapts Thread.join to a two-argument consumer taking a Long millisecond bound and an Integer
 * nanosecond bound. Any exception from the casts or the join, InterruptedException included,
 * escapes accept unwrapped and undeclared.
 */
package util.io;

import util.function.PairConsumer;
import util.function.PairConsumerDefaults;

public final class ThreadJoinConsumer implements PairConsumer {
   public final Thread thread;

   public ThreadJoinConsumer(Thread thread) {
      this.thread = thread;
   }

   @Override
   public PairConsumer andThen(PairConsumer after) {
      return PairConsumerDefaults.andThen(this, after);
   }

   @Override
   public final void accept(Object millis, Object nanos) {
      try {
         // join(0, 0) waits without limit; negative millis or nanos outside 0 to 999999 throw
         // IllegalArgumentException.
         this.thread.join(((Long) millis).longValue(), ((Integer) nanos).intValue());
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original exception is thrown unchanged; the
      // RuntimeException return type only lets callers write throw.
      throw (T) thrown;
   }
}
