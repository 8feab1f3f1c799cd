/*
 * Event for a notation declaration: its name and its public and system identifiers.
 */
package xml.event;

public interface NotationDeclaration extends XMLEvent {
   String getName();

   String getPublicId();

   String getSystemId();
}
