package app.annotations;

/**
 * Marker annotation without members.
 */

@Portable
public @interface CompatibilityMarker {

}
