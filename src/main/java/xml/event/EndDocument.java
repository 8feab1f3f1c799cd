/*
 * Marker event for the end of a document; it adds no members.
 */
package xml.event;

public interface EndDocument extends XMLEvent {
}
