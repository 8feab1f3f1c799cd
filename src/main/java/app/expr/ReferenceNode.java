/*
 * Named reference expression with a mutable flag, reported through Flagged. Each accept method
 * sends the node to visitReference of the matching visitor kind. Unlike the composite and sequence
 * nodes, it holds no SymbolTable link and does not override equals.
 */
package app.expr;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ReferenceExp;

public class ReferenceNode extends ReferenceExp implements Flagged {

  public static final long serialVersionUID = 1L;
  
  public boolean flag = false;
  
  public ReferenceNode(String name) {
    super(name);
  }

  @Override
  public boolean isFlagged() {
    return this.flag;
  }
  
  public Object accept(ResultVisitor visitor) {
    return visitor.visitReference(this);
  }

  public Expression acceptTransform(TransformVisitor visitor) {
    return visitor.visitReference(this);
  }

  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitReference(this);
  }

  public boolean acceptBoolean(BooleanVisitor visitor) {
    return visitor.visitReference(this);
  }
}
