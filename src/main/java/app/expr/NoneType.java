/*
 * MSV datatype named none that accepts no lexical value at all. Format checks always fail, value
 * creation always yields null, and serialization always throws. SymbolTable registers its shared
 * INSTANCE next to the empty-string type.
 */
package app.expr;

import org.relaxng.datatype.ValidationContext;
import com.sun.msv.datatype.xsd.BuiltinAtomicType;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.sun.msv.datatype.xsd.SimpleURType;
import com.sun.msv.datatype.SerializationContext;

/**
 * The None type
 */
public class NoneType extends BuiltinAtomicType {

  public static final long serialVersionUID = 1L;
  public final static NoneType INSTANCE = new NoneType();

  public NoneType() {
    super("none");
  }

  @Override
  public final XSDatatype getBaseType() {
    return SimpleURType.theInstance;
  }
  
  @Override
  public Class getJavaObjectType() {
    // Object is reported here because this type never produces a value.
    return Object.class;
  }

  @Override
  public int isFacetApplicable(String lexicalForm) {
    return -2;
  }

  @Override
  public String convertToLexicalValue(Object obj, SerializationContext ctx) {
    throw new IllegalArgumentException();
  }

  @Override
  public boolean checkFormat(String lexicalForm, ValidationContext ctx) {
    return false;
  }

  @Override
  public Object _createValue(String lexicalForm, ValidationContext ctx) {
    return null;
  }
}
