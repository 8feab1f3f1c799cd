package k40;

import or.StreamException;

/**
 * Adds handler registration, which may fail with StreamException.
 */
public interface StreamHandler extends or.StreamHandlerBase {
    void setHandler(u40.Handler h) throws StreamException;
}
