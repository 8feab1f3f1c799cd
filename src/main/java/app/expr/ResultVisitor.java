package app.expr;

import com.sun.msv.grammar.ExpressionVisitor;

/**
 * Visitor interface to support operations which returns an object
 *
 */
public interface ResultVisitor extends ExpressionVisitor {

  /**
   * One method per node kind of this package; each node's accept calls the matching one.
   */
  public Object visitSequence(SequenceNode x);

  public Object visitComposite(CompositeNode x);
  
  public Object visitReference(ReferenceNode x);
  
  public Object visitLeaf(LeafNode x);
}
