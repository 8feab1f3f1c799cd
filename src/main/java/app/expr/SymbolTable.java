/*
 * MSV Grammar that holds four name-keyed tables, one per node kind, plus a registry of datatypes
 * by name, all sharing one ExpressionPool. Each table's get method returns the node already stored
 * for a name or creates one through createReference. The find methods only look up and may return
 * null. Composite and sequence nodes created here keep a link back to this table. The constructor
 * rejects a null name and preloads the empty-string and none types; root is the top-level
 * expression and stays null until it is assigned.
 */
package app.expr;

import java.util.HashMap;
import java.util.Map;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.ReferenceContainer;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.datatype.xsd.XSDatatype;

/**
 * The definition of different types of nodes
 *
 */
public class SymbolTable implements Grammar {

  public static final long serialVersionUID = 1L;

  public final ExpressionPool context;

  /**
   * The root expression
   */
  public Expression root;
  
  /**
   * The composite table
   */
  public final CompositeTable compositeTable = new CompositeTable();
  
  /**
   * The sequence table
   */
  public final SequenceTable sequenceTable = new SequenceTable();
  
  /**
   * The leaf table
   */
  public final LeafTable leafTable = new LeafTable();
  
  /**
   * The reference table
   */
  public final ReferenceTable referenceTable = new ReferenceTable();
  
  /**
   * The type registry
   */
  public final TypeRegistry typeRegistry = new TypeRegistry();
  
  public final String name;
  
  public class TypeRegistry {
    
    /**
     * Raw map from datatype name to XSDatatype; registering a second type under the same name
     * replaces the first.
     */
    public final Map types = new HashMap<>();

    // precondition : type != null 
    public void register(XSDatatype type) {
      final String name = type.getName();
      // A nameless type could never be looked up, so it is rejected instead of being stored under
      // null.
      if (name == null)
        throw new IllegalArgumentException();
      this.types.put(name, type);
    }

    // precondition : name != null 
    public XSDatatype lookup(final String name) {
      // Returns null for a name that was never registered.
      return (XSDatatype) this.types.get(name);
    }
  }
  
  public SymbolTable(ExpressionPool ctx, String name) {
    if (name == null)
      throw new NullPointerException();
    this.context = ctx;
    this.name = name;
    // Preloading here makes lookup("emptyString") and lookup("none") work on every new table.
    this.typeRegistry.register(EmptyStringType.INSTANCE);
    this.typeRegistry.register(NoneType.INSTANCE);
  }
  
  @Override
  public ExpressionPool getPool() {
    return this.context;
  }
  
  @Override
  public Expression getTopLevel() {
    return root;
  }
  
 
	public final class CompositeTable extends ReferenceContainer {

    @Override
    public ReferenceExp createReference(String name) {
		  // SymbolTable.this gives each created composite a link to the enclosing table.
		  return new CompositeNode(name, SymbolTable.this);
    }
		
		public CompositeNode getComposite(String name) {
      // On a miss, _getOrCreate calls createReference above, so the node returned is a
      // CompositeNode.
      return (CompositeNode) _getOrCreate(name);
    }
		
		public CompositeNode findComposite(String name) {
      return (CompositeNode) _get(name);
    }
	}

  public final class SequenceTable extends ReferenceContainer {

    @Override
    public ReferenceExp createReference(String name) {
      return new SequenceNode(name, SymbolTable.this);
    }
    
    public SequenceNode getSequence(String name) {
      return (SequenceNode) _getOrCreate(name);
    }
    
    public SequenceNode findSequence(String name) {
      return (SequenceNode) _get(name);
    }
  }

  public final class LeafTable extends ReferenceContainer {

    @Override
    public ReferenceExp createReference(String name) {
      return new LeafNode(name, 0);
    }
    
    public LeafNode getLeaf(String name) {
      return (LeafNode) _getOrCreate(name);
    }
    
    public LeafNode findLeaf(String name) {
      return (LeafNode) _get(name);
    }
  }

  public final class ReferenceTable extends ReferenceContainer {
    
    @Override
    public ReferenceExp createReference(String name) {
      return new ReferenceNode(name);
    }
    
    public ReferenceNode getReference(String name) {
      return (ReferenceNode) _getOrCreate(name);
    }
    
    public ReferenceNode findReference(String name) {
      return (ReferenceNode) _get(name);
    }
  }
  
}
