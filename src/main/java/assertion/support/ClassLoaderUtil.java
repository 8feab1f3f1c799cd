/*
 * Loads and initializes a class by name through the current thread's context class loader.
 */
package assertion.support;

public class ClassLoaderUtil {
  public static Class<?> loadClass(String className) throws ClassNotFoundException {
    return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
  }
}
