package app.expr;

import com.sun.msv.grammar.ExpressionVisitorBoolean;

/**
 * Visitor interface to support operations which return a boolean
 *
 */
public interface BooleanVisitor extends ExpressionVisitorBoolean {

  /**
   * One method per node kind; each node's acceptBoolean calls the method for its own kind.
   */
  public boolean visitSequence(SequenceNode x);

  public boolean visitComposite(CompositeNode x);
  
  public boolean visitReference(ReferenceNode x);
  
  public boolean visitLeaf(LeafNode x);
}
