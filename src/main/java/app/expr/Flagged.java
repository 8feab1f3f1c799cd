package app.expr;

/**
 * An interface to represent states
 *
 */
public interface Flagged {

  /**
   * Returns whether the node is flagged.
   */
  public boolean isFlagged();
}
