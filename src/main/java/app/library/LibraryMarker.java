package app.library;

import j.b1_2;

/**
 * Empty marker interface; it declares no members, only this annotation.
 */
@b1_2(b1_2.a_2.LIBRARY)
public interface LibraryMarker {
}
