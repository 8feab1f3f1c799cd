package d8;

/**
 * Thrown by app.lookup.ResourceLoader when a resource cannot be loaded.
 */
public class LookupException extends Exception {
}
