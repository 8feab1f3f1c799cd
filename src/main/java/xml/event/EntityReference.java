/*
 * Event for an entity reference, giving its name and declaration.
 */
package xml.event;

public interface EntityReference extends XMLEvent {
   EntityDeclaration getDeclaration();

   String getName();
}
