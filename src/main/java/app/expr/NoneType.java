package app.expr;

import reading.ReadContext;
import types.AbstractType;
import types.DataType;
import types.RootType;
import writing.WriteContext;

/**
 * The None type
 */
public class NoneType extends AbstractType {

  public static final long serialVersionUID = 1L;
  /**
   * Shared instance; SymbolTable registers it under "none".
   */
  public final static NoneType INSTANCE = new NoneType();

  public NoneType() {
    super("none");
  }

  @Override
  public final DataType getBaseType() {
    return RootType.INSTANCE;
  }
  
  @Override
  public Class getJavaType() {
    return Object.class;
  }

  @Override
  public int facetCode(String lexicalForm) {
    return -2;
  }

  @Override
  public String toText(Object obj, WriteContext ctx) {
    // No value can be written as this type, so it always throws.
    throw new IllegalArgumentException();
  }

  @Override
  public boolean isValid(String lexicalForm, ReadContext ctx) {
    // No lexical form is valid, and parse returns null for every one.
    return false;
  }

  @Override
  public Object parse(String lexicalForm, ReadContext ctx) {
    return null;
  }
}
