/*
 * Empty marker interface whose use lint restricts to its own library.
 */
package app.library;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LibraryMarker {
}
