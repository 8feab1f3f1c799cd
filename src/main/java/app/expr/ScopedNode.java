/*
 * Element expression whose content is its source leaf followed by a continuation, joined as a
 * sequence through the pool at construction. The name test is read from the leaf's valueType on
 * each call, so later changes to the leaf are seen. owner stays null until a CompositeNode
 * attaches this node.
 */
package app.expr;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.NameClass;
import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.ExpressionPool;

public class ScopedNode extends ElementExp {

  public static final long serialVersionUID = 1L;
  
  /**
   * The parent of this node, is set with the "attach" method of the owner node
   */
  public CompositeNode owner;
  
  public final LeafNode source;
  
  public final Expression continuation;
  
  public ScopedNode(ExpressionPool ctx, LeafNode source, Expression continuation) {
    super(ctx.createSequence(source, continuation), true);
    this.source = source;
    this.continuation = continuation;
  }

  final @Override
  public NameClass getNameClass() {
    return source.valueType;
  }

  public CompositeNode getOwner() {
    return owner;
  }
}
