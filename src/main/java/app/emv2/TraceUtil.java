/*
 * Appends number and text to builder, copies builder's whole text to target, and returns a new
 * builder seeded with next.
 */
package app.emv2;

public final class TraceUtil {
   public static StringBuilder appendTrace(StringBuilder builder, int number, String text, StringBuilder target, String next) {
      builder.append(number);
      builder.append(text);
      target.append(builder.toString());
      return new StringBuilder(next);
   }
}
