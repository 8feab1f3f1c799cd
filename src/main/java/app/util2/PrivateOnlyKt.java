/*
 * Both methods ignore their receiver and always throw UnsupportedOperationException, so every call
 * to them fails immediately.
 */
package app.util2;

public final class PrivateOnlyKt {
   public static final void failPrivateUse(Object receiver) {
      throw new UnsupportedOperationException("This function can only be used privately");
   }

   public static final void failPrivateUseAlt(Object receiver) {
      throw new UnsupportedOperationException("This function can only be used privately");
   }
}
