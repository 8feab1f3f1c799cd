/*
 * Throws any Throwable without the compiler requiring it to be declared.
 */
package assertion.support;

public final class SneakyThrow {
  /**
   * The cast to T is erased at runtime, so t is thrown unchanged while callers see no checked
   * exception.
   */
  public static <T extends Throwable> void sneakyThrow(Throwable t) throws T { 
    throw (T) t; 
  }

  /**
   * Never returns normally. Exceptions are rethrown as they are, and other Throwables such as
   * Errors go through rethrowUnchecked without being wrapped.
   */
  public static Exception rethrowChecked(Throwable t) throws Exception {
    try {
      throw t;
    } catch(Exception e) {
      throw e;
    } catch(Throwable e) {
      throw rethrowUnchecked(e);
    }
  }  
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
    throw (T) t;
  }
}
