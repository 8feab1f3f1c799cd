package app.expr;

import schema.Expression;
import schema.NamedNode;
import schema.Resolver;

/**
 * Named node whose content grows by merging attached ScopedNodes; it belongs to one SymbolTable.
 */
public class CompositeNode extends NamedNode implements Flagged {

  public static final long serialVersionUID = 1L;
  
  public boolean flag = false;
  
  public final SymbolTable registry;
  
  public CompositeNode(String name, SymbolTable reg) {
    super(name);
    this.registry = reg;
  }
  
  /**
   * Makes this node the owner of the given node and adds it to this node's content.
   * @param ctx the resolver used to merge the content
   * @param source the node to attach
   */
  public void attach(Resolver ctx, ScopedNode source) {
    source.owner = this;
    // The first attached node becomes the content as is; later ones are merged in, e.g. a, then
    // merge(a, b).
    Expression filter = content;
    if (filter == null) {
      content = source;
    } else {
      content = ctx.merge(filter, source);
    }
  }
  
  /**
   * Identity equality: two composites with the same name stay different nodes.
   */
  @Override
  public boolean equals(Object obj) {
    return this == obj;
  }

  @Override
  public boolean isFlagged() {
    return this.flag;
  }

  /**
   * A composite never counts as simple.
   */
  @Override
  public boolean isSimple() {
    return false;
  }
  
  @Override
  public Object accept(ResultVisitor visitor) {
    return visitor.visitComposite(this);
  }

  @Override
  public Expression acceptTransform(TransformVisitor visitor) {
    visitor.visitComposite(this);
    throw null;
  }

  @Override
  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitComposite(this);
  }

  @Override
  public boolean acceptBoolean(BooleanVisitor visitor) {
    return visitor.visitComposite(this);
  }
}
