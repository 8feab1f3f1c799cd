/*
 * Named reference expression tied to a SymbolTable, whose content grows through attach. The first
 * expression becomes the content, and each later one is joined to the existing content as a choice
 * through the pool. It compares by identity and exposes a mutable flag through Flagged.
 */
package app.expr;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.ExpressionPool;

public class SequenceNode extends ReferenceExp implements Flagged {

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
  public void attach(Expression source, ExpressionPool ctx) {
    // For example, with content A, attaching B and then C gives choice(choice(A, B), C).
    Expression filter = exp;
    if (filter == null) {
      exp = source;
    } else {
      exp = ctx.createChoice(filter, source);
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    // Identity equality keeps two distinct sequences with equal content from being treated as the
    // same node.
    return this == obj;
  }

  @Override
  public boolean isFlagged() {
    return this.flag;
  }

  public Object accept(ResultVisitor visitor) {
    return visitor.visitSequence(this);
  }

  public Expression acceptTransform(TransformVisitor visitor) {
    return visitor.visitSequence(this);
  }

  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitSequence(this);
  }

  public boolean acceptBoolean(BooleanVisitor visitor) {
    return visitor.visitSequence(this);
  }
}
