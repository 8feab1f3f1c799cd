package app.core;

/**
 * Terminal idle state: a card read marks the terminal busy (setIdle(false)) and user activity
 * restarts the idle timer, which counts from the last reset.
 */
public class IdleManager {
  private volatile boolean idle = true;
  private volatile long lastActivity = System.currentTimeMillis();

  public void setIdle(boolean idle) {
    this.idle = idle;
    if (!idle) {
      resetIdleTimer();
    }
  }

  public void resetIdleTimer() {
    lastActivity = System.currentTimeMillis();
  }
}
