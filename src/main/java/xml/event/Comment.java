/*
 * Event for a comment, exposing its data and three boolean status queries.
 */
package xml.event;

public interface Comment extends XMLEvent {
   boolean isIgnored();

   String getData();

   boolean hasExtraData();

   boolean isValid();
}
