package app.expr;

import schema.Expression;
import schema.NamedNode;
import schema.Resolver;

/**
 * Named node whose content grows by merging attached expressions; it belongs to one SymbolTable.
 */
public class SequenceNode extends NamedNode implements Flagged {

  public static final long serialVersionUID = 1L;

  public boolean flag = false;
  
  public final SymbolTable registry;
  
  public SequenceNode(String name, SymbolTable reg) {
    super(name);
    this.registry = reg;
  }
  
  /**
   * Adds the given expression to this node's content.
   * @param source the expression to attach
   * @param ctx the resolver used to merge the content
   */
  public void attach(Expression source, Resolver ctx) {
    // The first expression becomes the content; each later one is merged in, e.g. a, then merge(a,
    // b), then merge(merge(a, b), c).
    Expression filter = content;
    if (filter == null) {
      content = source;
    } else {
      content = ctx.merge(filter, source);
    }
  }
  
  /**
   * Identity equality, so sequences with the same name stay distinct.
   */
  @Override
  public boolean equals(Object obj) {
    return this == obj;
  }

  @Override
  public boolean isFlagged() {
    return this.flag;
  }

  @Override
  public Object accept(ResultVisitor visitor) {
    return visitor.visitSequence(this);
  }

  @Override
  public Expression acceptTransform(TransformVisitor visitor) {
    visitor.visitSequence(this);
    throw null;
  }

  @Override
  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitSequence(this);
  }

  @Override
  public boolean acceptBoolean(BooleanVisitor visitor) {
    return visitor.visitSequence(this);
  }
}
