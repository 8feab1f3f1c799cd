/*
 * Event for a processing instruction, giving its target and data.
 */
package xml.event;

public interface ProcessingInstruction extends XMLEvent {
   String getData();

   String getTarget();
}
