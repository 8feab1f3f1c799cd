package app.expr;

import com.sun.msv.grammar.ExpressionVisitorExpression;
import com.sun.msv.grammar.Expression;

/**
 * Visitor interface to support transform operations which return an expression
 *
 */
public interface TransformVisitor extends ExpressionVisitorExpression {

  /**
   * One method per node kind; each node's acceptTransform calls the method for its own kind.
   */
  public Expression visitSequence(SequenceNode x);

  public Expression visitComposite(CompositeNode x);
  
  public Expression visitReference(ReferenceNode x);
  
  public Expression visitLeaf(LeafNode x);
}
