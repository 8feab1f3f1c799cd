/*
 * Extends the RELAX Core reader so that references carrying a namespace uri resolve to token
 * objects: element and hedge references share cached TagToken objects, and attribute-pool
 * references get a new ElementToken each time. References without a uri go to the superclass.
 * anyOtherElement tags become AnyOtherElement states, which fill the namespaces set that getSchema
 * wraps with the parsed module into a RELAXIslandSchema.
 */
package relax.grammar;

import com.sun.msv.reader.relax.core.RELAXCoreReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import com.sun.msv.grammar.relax.RELAXModule;
import org.iso_relax.dispatcher.IslandSchemaReader;
import org.iso_relax.dispatcher.IslandSchema;
import com.sun.msv.relaxns.grammar.relax.RELAXIslandSchema;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import relax.model.ElementToken;
import relax.model.TagToken;
import com.sun.msv.util.StartTagInfo;
import com.sun.msv.util.StringPair;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.LocatorImpl;

import com.sun.msv.reader.GrammarReaderController;
import com.sun.msv.reader.ExpressionState;
import com.sun.msv.reader.State;

public class RelaxGrammarReader extends RELAXCoreReader implements IslandSchemaReader {

    /**
     * State factory passed to the superclass constructor; its interface_ override returns a new
     * ElementPattern and ignores both arguments.
     */
    public static class ReaderFactory extends RELAXCoreReader.StateFactory {

        @Override
        public State interface_(State startPattern, StartTagInfo nameDecl) {
            return new ElementPattern();
        }
    }

    /**
     * Returns the superclass's module field.
     */
    public RELAXModule getRoot() {
        return module;
    }

    /**
     * Token cache keyed by StringPair of uri and local name; filled only by getOrCreateNameRef.
     */
    public final Map locators = new HashMap();

    /**
     * Holds the AnyOtherElementExp objects added by AnyOtherElement while reading; getSchema hands
     * this set to RELAXIslandSchema.
     */
    public final Set namespaces = new HashSet();

    /**
     * Returns one token per uri and localName pair. The first call creates a TagToken with a
     * LocatorImpl copied from the current parse position and caches it. Later calls return that
     * same object, so its locator stays at the first reference.
     */
    public final TagToken getOrCreateNameRef(String uri, String localName) {
        StringPair key = new StringPair(uri, localName);
        TagToken token = (TagToken) locators.get(key);
        if (token != null) {
            return token;
        }

        token = new TagToken(pool, uri, localName, new LocatorImpl(getLocator()));
        locators.put(key, token);

        return token;
    }

    @Override
    public final IslandSchema getSchema() {
        // With no parsed module, no schema is built and null is returned.
        RELAXModule root = getResult();
        if (root == null) {
            return null;
        }

        return new RELAXIslandSchema(root, namespaces);
    }

    @Override
    public Expression resolveHedgeRef(String uri, String localName) {
        // Hedge and element references with a uri share the same cache, so both get the same
        // token for one name.
        if (uri != null) {
            return getOrCreateNameRef(uri, localName);
        } else {
            return super.resolveHedgeRef(uri, localName);
        }
    }

    @Override
    public Expression resolveElementRef(String uri, String localName) {
        if (uri != null) {
            return getOrCreateNameRef(uri, localName);
        } else {
            return super.resolveElementRef(uri, localName);
        }
    }

    @Override
    public boolean canHaveOccurs(ExpressionState decl) {
        // Also lets anyOtherElement carry an occurs attribute, in addition to whatever the
        // superclass allows.
        return super.canHaveOccurs(decl) || decl instanceof AnyOtherElement;

    }

    @Override
    public State createExpressionChildState(State existing, StartTagInfo nameDecl) {
        // Tags outside the RELAX Core namespace get no child state. Inside it, anyOtherElement is
        // handled here, and every other tag goes to the superclass.
        if (!"http://www.xml.gr.jp/xmlns/relaxCore".equals(nameDecl.namespaceURI)) {
            return null;
        }

        if (nameDecl.localName.equals("anyOtherElement")) {
            return new AnyOtherElement();
        }

        return super.createExpressionChildState(existing, nameDecl);
    }

    @Override
    public Expression resolveAttPoolRef(String uri, String localName) {
        // Unlike element and hedge references, each call creates a new ElementToken with no
        // caching.
        if (uri != null) {
            return new ElementToken(pool, uri, localName, new LocatorImpl(getLocator()));
        } else {
            return super.resolveAttPoolRef(uri, localName);
        }
    }

    public RelaxGrammarReader(GrammarReaderController f,
            SAXParserFactory source,
            ExpressionPool handler,
            String errorHandler)
            throws SAXException, ParserConfigurationException {
        // The arguments are forwarded in their declared order, with a new ReaderFactory inserted
        // in third position.
        super(f, source, new ReaderFactory(), handler, errorHandler);
    }

}
