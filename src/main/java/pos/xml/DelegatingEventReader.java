package pos.xml;

import or.g_2;
import or.l_2;

import xml.event.n_2;

/**
 * Forwards every call to delegate unchanged, so a subclass that overrides one method changes only
 * that call.
 */
public class DelegatingEventReader implements g_2 {

    public g_2 delegate;

    public g_2 getDelegate() {
        return delegate;
    }

    public void setDelegate(g_2 delegate) {
        this.delegate = delegate;
    }

    public DelegatingEventReader(g_2 delegate) {
        this.delegate = delegate;
    }
    /**
     * Leaves delegate null; every forwarded call throws NullPointerException until setDelegate is
     * called.
     */
    public DelegatingEventReader() {
        super();
    }
    @Override
    public n_2 z0() throws l_2 {
        return delegate.z0();
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        return delegate.getProperty(name);
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public String d0() throws l_2 {
        return delegate.d0();
    }

    @Override
    public void close() throws l_2 {
        delegate.close();
    }

    @Override
    public Object next() {
        return delegate.next();
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public n_2 peek() throws l_2 {
        return delegate.peek();
    }

    @Override
    public n_2 nextTag() throws l_2 {
        return delegate.nextTag();
    }
}
