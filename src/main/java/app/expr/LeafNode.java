package app.expr;

import schema.Expression;
import schema.NameTest;
import schema.NamedNode;

/**
 * Named node whose valueType is the name test ScopedNode reports; it stays null until set.
 */
public class LeafNode extends NamedNode {

  public static final long serialVersionUID = 1L;
  
  /**
   * The name test of this leaf
   */
  public NameTest valueType;

  public LeafNode(String name) {
    super(name);
  }

  /**
   * Creates a leaf with a null name.
   */
  public LeafNode() {
    super(null);
  }

  /**
   * Same as LeafNode(name); the int has no effect.
   */
  public LeafNode(String name, int i) {
    super(name);
  }
  
  @Override
  public Object accept(ResultVisitor visitor) {
    return visitor.visitLeaf(this);
  }

  @Override
  public Expression acceptTransform(TransformVisitor visitor) {
    visitor.visitLeaf(this);
    throw null;
  }

  @Override
  public void acceptVoid(VoidVisitor visitor) {
    visitor.visitLeaf(this);
  }

  @Override
  public boolean acceptBoolean(BooleanVisitor visitor) {
    visitor.visitLeaf(this);
    throw null;
  }
}
