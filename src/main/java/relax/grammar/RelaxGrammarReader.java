package relax.grammar;

import coreparsing.BaseReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import app.expr.SymbolTable;
import component.ComponentProvider;
import component.ComponentSource;
import nameclass.NameClassFinder;
import grammar.Expression;
import grammar.Resolver;
import relax.model.ElementToken;
import relax.model.TagToken;
import names.ElementName;
import names.QName2;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.LocatorImpl;

import parsing.ParserContext;
import parsing.Particle;
import parsing.Pattern2;

public class RelaxGrammarReader extends BaseReader implements ComponentProvider {

    /**
     * Always builds an ElementPattern, whatever pattern or name is passed.
     */
    public static class ReaderFactory extends BaseReader.StateFactory {

        @Override
        public Pattern2 createPattern(Pattern2 startPattern, ElementName nameDecl) {
            return new ElementPattern();
        }
    }

    public SymbolTable getRoot() {
        return rootTable;
    }

    /**
     * Token cache keyed by QName2 of uri and local name; filled only by getOrCreateNameRef.
     */
    public final Map locators = new HashMap();

    public final Set namespaces = new HashSet();

    /**
     * Returns one shared TagToken per uri and local name. The locator is captured only when the
     * token is first created, so later references keep the first position.
     */
    public final TagToken getOrCreateNameRef(String uri, String localName) {
        QName2 key = new QName2(uri, localName);
        TagToken token = (TagToken) locators.get(key);
        if (token != null) {
            return token;
        }

        token = new TagToken(pool, uri, localName, new LocatorImpl(getLocator()));
        locators.put(key, token);

        return token;
    }

    @Override
    public final ComponentSource createNamespaceResolver() {
        // Null until the grammar result exists.
        SymbolTable root = getResult();
        if (root == null) {
            return null;
        }

        return new NameClassFinder(root, namespaces);
    }

    @Override
    public Expression createAttributeDecl(String uri, String localName) {
        // Attribute and element declarations with a uri share the same cache, so both get the same
        // token for one name.
        if (uri != null) {
            return getOrCreateNameRef(uri, localName);
        } else {
            return super.createAttributeDecl(uri, localName);
        }
    }

    @Override
    public Expression createElementDecl(String uri, String localName) {
        if (uri != null) {
            return getOrCreateNameRef(uri, localName);
        } else {
            return super.createElementDecl(uri, localName);
        }
    }

    @Override
    public boolean acceptsPattern(Particle decl) {
        // AnyOtherElement is accepted here in addition to whatever the base reader accepts.
        return super.acceptsPattern(decl) || decl instanceof AnyOtherElement;

    }

    @Override
    public Pattern2 resolveExtension(Pattern2 existing, ElementName nameDecl) {
        // Any other namespace returns null without consulting the base reader.
        if (!"http://www.xml.gr.jp/xmlns/relaxCore".equals(nameDecl.namespaceUri)) {
            return null;
        }

        // Only anyOtherElement is handled here; other names in this namespace go to the base
        // reader.
        if (nameDecl.localName.equals("anyOtherElement")) {
            return new AnyOtherElement();
        }

        return super.resolveExtension(existing, nameDecl);
    }

    @Override
    public Expression createChildDecl(String uri, String localName) {
        // Unlike element and attribute declarations, each call creates a new ElementToken with no
        // caching.
        if (uri != null) {
            return new ElementToken(pool, uri, localName, new LocatorImpl(getLocator()));
        } else {
            return super.createChildDecl(uri, localName);
        }
    }

    public RelaxGrammarReader(ParserContext f,
            SAXParserFactory source,
            Resolver handler,
            String errorHandler)
            throws SAXException, ParserConfigurationException {
        super(f, source, new ReaderFactory(), handler, errorHandler);
    }

}
