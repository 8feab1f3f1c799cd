/*
 * Event for character data, giving only its text.
 */
package xml.event;

public interface Characters extends XMLEvent {
   String getText();
}
