package relax.model;

import java.io.Serializable;

import grammar.Expression;
import grammar.Preconditions;

import org.xml.sax.SAXNotRecognizedException;

import schema.Configurable;
import schema.Named;

public class NamedSource implements Named, Configurable, Serializable {

    public final Expression context;
    public final String name;

    public NamedSource(final Preconditions pre) {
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
