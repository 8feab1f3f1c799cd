package k40;

import or.StreamException;

/**
 * Property checks by name. Only isValidated declares StreamException.
 */
public interface StreamProperties extends or.StreamPropertiesBase {
    boolean isSupported(String name);

    boolean isValidated() throws StreamException;

    boolean setProperty(String name, Object value);
}
