package app.expr;

import schema.BaseVoidVisitor;

/**
 * Visitor interface to support operations which returns no object
 *
 */
public interface VoidVisitor extends BaseVoidVisitor {

  /**
   * One method per node kind; each node's acceptVoid calls the matching method here.
   */
  public void visitSequence(SequenceNode x);

  public void visitComposite(CompositeNode x);
  
  public void visitReference(ReferenceNode x);
  
  public void visitLeaf(LeafNode x);
}
