/*
 * Pairs a name with an Expression and exposes them through the ISO RELAX dispatcher declaration
 * interfaces. It recognizes no SAX feature or property, so getFeature and getProperty always throw
 * SAXNotRecognizedException naming the one requested.
 */
package relax.model;

import java.io.Serializable;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ReferenceExp;

import org.xml.sax.SAXNotRecognizedException;

import org.iso_relax.dispatcher.AttributesDecl;
import org.iso_relax.dispatcher.ElementDecl;

public class NamedSource implements ElementDecl, AttributesDecl, Serializable {

    public final Expression context;
    public final String name;

    /**
     * Copies name and exp from pre at construction, so a later reassignment of pre.exp is not seen
     * here.
     */
    public NamedSource(final ReferenceExp pre) {
        this(pre.name, pre.exp);
    }

    public NamedSource(final String name, final Expression context) {
        this.context=context;
        this.name=name;
    }

    @Override
    public boolean getFeature(final String name) throws
            SAXNotRecognizedException {
        throw(new SAXNotRecognizedException(name));
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Object getProperty(final String name) throws
            SAXNotRecognizedException {
        throw(new SAXNotRecognizedException(name));
    }

}
