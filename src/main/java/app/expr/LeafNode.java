/*
 * Named reference expression that carries a NameClass as its name test and sends each of the four
 * app visitor kinds to visitLeaf. The no-argument constructor leaves the name null, and the int
 * argument is ignored.
 */
package app.expr;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.NameClass;
import com.sun.msv.grammar.ReferenceExp;

public class LeafNode extends ReferenceExp {

  public static final long serialVersionUID = 1L;
  
  /**
   * The name test of this leaf
   */
  public NameClass valueType;

  public LeafNode(String name) {
    super(name);
  }

  public LeafNode() {
    super(null);
  }

  public LeafNode(String name, int i) {
    super(name);
  }
  
  public Object accept(ResultVisitor visitor) {
    return visitor.visitLeaf(this);
  }

  public Expression acceptTransform(TransformVisitor visitor) {
    return visitor.visitLeaf(this);
  }

  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitLeaf(this);
  }

  public boolean acceptBoolean(BooleanVisitor visitor) {
    return visitor.visitLeaf(this);
  }
}
