package app.expr;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.ExpressionPool;

/**
 * Named node whose content grows by merging attached ScopedNodes; it belongs to one SymbolTable.
 */
public class CompositeNode extends ReferenceExp implements Flagged {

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
  public void attach(ExpressionPool ctx, ScopedNode source) {
    source.owner = this;
    // The first attached node becomes the content as is; later ones are merged in, e.g. a, then
    // merge(a, b).
    Expression filter = exp;
    if (filter == null) {
      exp = source;
    } else {
      exp = ctx.createChoice(filter, source);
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
  public boolean calcEpsilonReducibility() {
    return false;
  }
  
  public Object accept(ResultVisitor visitor) {
    return visitor.visitComposite(this);
  }

  public Expression acceptTransform(TransformVisitor visitor) {
    return visitor.visitComposite(this);
  }

  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitComposite(this);
  }

  public boolean acceptBoolean(BooleanVisitor visitor) {
    return visitor.visitComposite(this);
  }
}
