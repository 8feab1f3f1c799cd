package app.expr;

import com.sun.msv.grammar.ExpressionVisitorVoid;

/**
 * Visitor interface to support operations which returns no object
 *
 */
public interface VoidVisitor extends ExpressionVisitorVoid {

  /**
   * One method per node kind; each node's acceptVoid calls the matching method here.
   */
  public void visitSequence(SequenceNode x);

  public void visitComposite(CompositeNode x);
  
  public void visitReference(ReferenceNode x);
  
  public void visitLeaf(LeafNode x);
}
