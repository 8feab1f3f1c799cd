/*
 * Base event type that extends the standard stream constants, so every event type inherits them as
 * members. It offers type tests, casts to start, end and comment events, the location, the schema
 * type and writing the event to a Writer.
 */
package xml.event;

import java.io.Writer;

import javax.xml.namespace.QName;

public interface XMLEvent extends javax.xml.stream.XMLStreamConstants {
   EndElement asEndElement();

   boolean isStartElement();

   StartElement asStartElement();

   javax.xml.stream.Location getLocation();

   QName getSchemaType();

   boolean isEndElement();

   boolean isCharacters();

   boolean isStartDocument();

   int getEventType();

   void writeAsEncodedUnicode(Writer writer) throws javax.xml.stream.XMLStreamException;

   boolean isEndDocument();

   boolean isAttribute();

   boolean isNamespace();

   boolean isEntityReference();

   boolean isProcessingInstruction();

    Comment asComment();
}
