package app.expr;

import schema.BaseResultVisitor;

/**
 * Visitor interface to support operations which returns an object
 *
 */
public interface ResultVisitor extends BaseResultVisitor {

  /**
   * One method per node kind of this package; each node's accept calls the matching one.
   */
  public Object visitSequence(SequenceNode x);

  public Object visitComposite(CompositeNode x);
  
  public Object visitReference(ReferenceNode x);
  
  public Object visitLeaf(LeafNode x);
}
