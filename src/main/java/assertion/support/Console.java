/*
 * Gives code a printable output stream and a way to end the process, both behind an interface.
 */
package assertion.support;

import java.io.PrintStream;

public interface Console {
  public PrintStream getPrintStream();
  
  @Deprecated 
  public void exit(int status);
}
