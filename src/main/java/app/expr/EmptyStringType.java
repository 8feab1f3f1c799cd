/*
 * MSV datatype whose only valid lexical value is the empty string; SymbolTable registers its
 * shared INSTANCE under the name emptyString. Format checks and value creation accept exactly ""
 * and yield that string as the value. Serialization accepts only an object equal to "" and throws
 * for anything else.
 */
package app.expr;

import org.relaxng.datatype.ValidationContext;
import com.sun.msv.datatype.xsd.BuiltinAtomicType;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.sun.msv.datatype.xsd.SimpleURType;
import com.sun.msv.datatype.SerializationContext;

/**
 * The type for the empty string
 */
public class EmptyStringType extends BuiltinAtomicType {

  public static final long serialVersionUID = 1L;
  
  public final static EmptyStringType INSTANCE = new EmptyStringType();

  public EmptyStringType() {
    super("emptyString");
  }

  @Override
  public final XSDatatype getBaseType() {
    return SimpleURType.theInstance;
  }
  
  @Override
  public Class getJavaObjectType() {
    return String.class;
  }

  @Override
  public int isFacetApplicable(String lexicalForm) {
    // Every facet name gets the same answer, whatever is asked.
    return -2;
  }

  @Override
  public String convertToLexicalValue(Object obj, SerializationContext ctx) {
    // Because equals is called on obj, a null value throws NullPointerException, not
    // IllegalArgumentException.
    if (obj.equals(""))
      return "";
    throw new IllegalArgumentException();
  }

  @Override
  public boolean checkFormat(String lexicalForm, ValidationContext ctx) {
    return lexicalForm.equals("");
  }

  @Override
  public Object _createValue(String lexicalForm, ValidationContext ctx) {
    // Any non-empty input yields null instead of a value.
    if (lexicalForm.equals(""))
      return lexicalForm;
    return null;
  }
}
