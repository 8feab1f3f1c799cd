package app.expr;

import reading.ReadContext;
import types.AbstractType;
import types.DataType;
import types.RootType;
import writing.WriteContext;

/**
 * The type for the empty string
 */
public class EmptyStringType extends AbstractType {

  public static final long serialVersionUID = 1L;
  
  /**
   * Shared instance; SymbolTable registers it under "emptyString".
   */
  public final static EmptyStringType INSTANCE = new EmptyStringType();

  public EmptyStringType() {
    super("emptyString");
  }

  @Override
  public final DataType getBaseType() {
    return RootType.INSTANCE;
  }
  
  @Override
  public Class getJavaType() {
    return String.class;
  }

  @Override
  public int facetCode(String lexicalForm) {
    // Same code for every input.
    return -2;
  }

  @Override
  public String toText(Object obj, WriteContext ctx) {
    // Only "" can be written; any other value throws, and a null obj throws NullPointerException.
    if (obj.equals(""))
      return "";
    throw new IllegalArgumentException();
  }

  @Override
  public boolean isValid(String lexicalForm, ReadContext ctx) {
    return lexicalForm.equals("");
  }

  @Override
  public Object parse(String lexicalForm, ReadContext ctx) {
    // Returns "" for "" and null for anything else, matching isValid.
    if (lexicalForm.equals(""))
      return lexicalForm;
    return null;
  }
}
