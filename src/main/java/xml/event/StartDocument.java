/*
 * Event for the start of a document, exposing its version, encoding, system id and standalone
 * information.
 */
package xml.event;

public interface StartDocument extends XMLEvent {
   boolean isStandalone();

   String getSystemId();

   String getVersion();

   boolean isEncodingSet();

   String getCharacterEncodingScheme();

   boolean isStandaloneSet();
}
