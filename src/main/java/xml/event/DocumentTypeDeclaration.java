/*
 * Event for a document type declaration: its text, raw form, and entity and notation lists.
 */
package xml.event;

import java.util.List;

public interface DocumentTypeDeclaration extends XMLEvent {
   String getDtdText();

   List getEntities();

   List getNotations();

   Object getRawDtd();
}
