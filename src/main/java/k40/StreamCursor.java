package k40;

import or.StreamException;

/**
 * Only the current-position queries declare StreamException; the start and end queries do not.
 */
public interface StreamCursor {
    Location getCurrentLocation() throws StreamException;

    long getCharOffset() throws StreamException;

    long getByteOffset() throws StreamException;

    Location getStartLocation();

    Location getEndLocation();

    long getStartOffset();

    long getEndOffset();

    or.Metadata getMetadata();
}
