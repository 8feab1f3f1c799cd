package app.expr;

import schema.Expression;
import schema.NamedNode;

/**
 * Named node handed to visitors through visitReference; flag is the state isFlagged reports.
 */
public class ReferenceNode extends NamedNode implements Flagged {

  public static final long serialVersionUID = 1L;
  
  public boolean flag = false;
  
  public ReferenceNode(String name) {
    super(name);
  }

  @Override
  public boolean isFlagged() {
    return this.flag;
  }
  
  @Override
  public Object accept(ResultVisitor visitor) {
    // Each accept form calls the visitor method for references.
    return visitor.visitReference(this);
  }

  @Override
  public Expression acceptTransform(TransformVisitor visitor) {
    return visitor.visitReference(this);
  }

  @Override
  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitReference(this);
  }

  @Override
  public boolean acceptBoolean(BooleanVisitor visitor) {
    visitor.visitReference(this);
    throw null;
  }
}
