package xml.event;

import java.io.Writer;

import javax.xml.namespace.QName;

/**
 * Base of every event type here; is* methods test the kind, and as* methods return the event as
 * that narrower type.
 */
public interface XMLEvent extends or.k_2 {
   EndElement asEndElement();

   boolean isStartElement();

   StartElement asStartElement();

   or.d_2 getLocation();

   QName getSchemaType();

   boolean isEndElement();

   boolean isCharacters();

   boolean isStartDocument();

   int getEventType();

   void writeAsEncodedUnicode(Writer writer) throws or.l_2;

   boolean isEndDocument();

   boolean isAttribute();

   boolean isNamespace();

   boolean isEntityReference();

   boolean isProcessingInstruction();

    Comment asComment();
}
