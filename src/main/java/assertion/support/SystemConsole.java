/*
 * Implements Console with standard output and a real process exit.
 */
package assertion.support;

import java.io.PrintStream;

public class SystemConsole implements Console {

  public SystemConsole() {}
  
  @Override
  public PrintStream getPrintStream() {
    return System.out;
  }

  @Override
  @Deprecated 
  public void exit(int status) {
    // Ends the JVM with the given status.
    System.exit(status);
  }

  /**
   * The int argument is ignored, so this matches the no-argument constructor.
   */
  public SystemConsole(int i) {}
}
