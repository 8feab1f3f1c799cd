/*
 * Wraps an IOException as an UncheckedIOException, kept as its cause.
 */
package util.io;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class UncheckedIoHelper {
   public static UncheckedIOException toUnchecked(IOException e) {
      return new UncheckedIOException(e);
   }
}
