/*
 * Event describing an entity declaration: its name, identifiers, base URI, notation name and
 * replacement text.
 */
package xml.event;

public interface EntityDeclaration extends XMLEvent {
   String getReplacementText();

   String getBaseURI();

   String getName();

   String getNotationName();

   String getPublicId();

   String getSystemId();
}
