/*
 * Builds a tree of IsoField definitions from SAX events for an XML field configuration, reading
 * everything from element attributes. An element named rootTag opens the field list and supplies
 * the compress value; fieldTag elements inside it become top-level entries in fields. A top-level
 * field whose type is BITMAPCHILD allows childTag elements, which attach to that field, and a
 * BITMAPCHILD child in turn allows grandchildTag elements under it. The three boolean flags hold
 * this nesting state between startElement and endElement, so events must arrive in document order.
 */
package config.sax;

import java.util.LinkedList;

import sdk.exceptions.ConfigException;
import logging.Logger;
import app.message.FieldType;
import app.message.IsoField;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FieldConfigHandler extends DefaultHandler {

    /**
     * Top-level fields in document order; deeper levels hang off them through addChild, so only
     * the first level is stored here.
     */
    public LinkedList<IsoField> fields = new LinkedList<>();

    /**
     * Value of the root element's compress attribute; becomes null if the root element lacks that
     * attribute.
     */
    public String compress = "";

    /**
     * True between the start and end of the root element; fieldTag elements outside it are
     * ignored.
     */
    public boolean inField = false;
    /**
     * True while an open top-level field is a bitmap child; childTag elements are only read while
     * it is set.
     */
    public boolean inBitmapChild = false;
    /**
     * True while an open child field is itself a bitmap child; grandchildTag elements are only
     * read while it is set.
     */
    public boolean inNestedBitmap = false;

    /**
     * Element name that encloses the field definitions, supplied by the caller so one handler type
     * can read different sections.
     */
    public String rootTag;

    public FieldConfigHandler(String rootTag) {
        this.rootTag = rootTag;
    }

    /**
     * Gets the fields.
     * 
     * @return the fields
     */
    public LinkedList<IsoField> getFields() {
        return fields;
    }

    /**
     * Text content is ignored because every field property comes from attributes.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Each end tag clears only the flag its start tag set, so a following sibling starts from
        // the parent's state.
        if (rootTag.equals(qName)) {
            inField = false;
            Logger.log(getClass(), Logger.level, ">>>>" + "结束取[" + qName + "]field数据");//Finish access to [number] field data
            Logger.log(getClass(), Logger.level, ">>>>" + "End take[" + qName + "]field data");
        } else if (BitConfigLoader.fieldTag.equals(qName)) {
            inBitmapChild = false;
        } else if (BitConfigLoader.childTag.equals(qName)) {
            inNestedBitmap = false;
        }
    }

    public String getCompress() {
        return this.compress;
    }

    /**
     * Sets the fields.
     * 
     * @param fields
     *        the fields
     */
    public void setFields(LinkedList<IsoField> fields) {
        this.fields = fields;
    }

    public void setCompress(String compress) {
        this.compress = compress;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        Logger.log(getClass(), Logger.level, "startElement: uri= " + uri + " localName = " + localName + " qName = "
                + qName);
        if (rootTag.equals(qName)) {
            // Read before inField is set, so compress is known before any field is built.
            this.compress = attributes.getValue("compress");
            Logger.log(getClass(), Logger.level, "ifcompress = " + compress);
            Logger.log(getClass(), Logger.level, ">>>>" + "开始取[" + qName + "]field数据");//Take [number] field data at the beginning
            Logger.log(getClass(), Logger.level, ">>>>" + "End take[" + qName + "]field data");
            inField = true;
        } else if (BitConfigLoader.fieldTag.equals(qName) && inField) {
            IsoField field = new IsoField();
            if (attributes.getValue("id") != null) {
                field.id = attributes.getValue("id");
            } else {
                throw new SAXException(new ConfigException("8583 configuration file error", 0));
            }

            if (attributes.getValue("type") != null) {
                field.type = attributes.getValue("type");
            } else {
                throw new SAXException(new ConfigException("8583 configuration file error", 0));
            }

            // Checked after type is assigned, so this field's own children are accepted until its
            // end tag clears the flag.
            if (field.getIsoType() == FieldType.BITMAPCHILD) {
                inBitmapChild = true;
            }

            // Optional attributes keep the IsoField defaults when absent; a non-numeric length
            // makes Integer.parseInt throw NumberFormatException.
            if (attributes.getValue("length") != null) {
                field.length = Integer.parseInt(attributes.getValue("length"));
            }
            if (attributes.getValue("align") != null) {
                field.align = attributes.getValue("align");
            }
            if (attributes.getValue("lengthType") != null) {
                field.lengthType = attributes.getValue("lengthType");
            }
            if (attributes.getValue("fill") != null) {
                field.fill = attributes.getValue("fill");
            }
            fields.add(field);
            Logger.log(getClass(), Logger.level, "Access to the field = " + field.toString());
        } else if (BitConfigLoader.childTag.equals(qName) && inBitmapChild) {
            IsoField field = new IsoField();
            if (attributes.getValue("id") != null) {
                field.id = attributes.getValue("id");
            } else {
                throw new SAXException(new ConfigException("8583 configuration file error", 0));
            }

            if (attributes.getValue("type") != null) {
                field.type = attributes.getValue("type");
            } else {
                throw new SAXException(new ConfigException("8583 configuration file error", 0));
            }

            if (field.getIsoType() == FieldType.BITMAPCHILD) {
                inNestedBitmap = true;
            }

            if (attributes.getValue("length") != null) {
                field.length = Integer.parseInt(attributes.getValue("length"));
            }
            if (attributes.getValue("align") != null) {
                field.align = attributes.getValue("align");
            }
            if (attributes.getValue("lengthType") != null) {
                field.lengthType = attributes.getValue("lengthType");
            }
            if (attributes.getValue("fill") != null) {
                field.fill = attributes.getValue("fill");
            }

            // Child elements arrive between the parent's start and end tags, so the last top-level
            // field is the open bitmap-child parent.
            fields.getLast().addChild(field);
            Logger.log(getClass(), Logger.level, "Access to the field = " + field.toString());
        } else if (BitConfigLoader.grandchildTag.equals(qName) && inNestedBitmap) {
            IsoField field = new IsoField();
            if (attributes.getValue("id") != null) {
                field.id = attributes.getValue("id");
            } else {
                throw new SAXException(new ConfigException("8583 configuration file error", 0));
            }

            if (attributes.getValue("type") != null) {
                field.type = attributes.getValue("type");
            } else {
                throw new SAXException(new ConfigException("8583 configuration file error", 0));
            }

            if (attributes.getValue("length") != null) {
                field.length = Integer.parseInt(attributes.getValue("length"));
            }
            if (attributes.getValue("align") != null) {
                field.align = attributes.getValue("align");
            }
            if (attributes.getValue("lengthType") != null) {
                field.lengthType = attributes.getValue("lengthType");
            }
            if (attributes.getValue("fill") != null) {
                field.fill = attributes.getValue("fill");
            }

            // Attaches to the newest child of the newest top-level field, which is the open nested
            // bitmap child that set inNestedBitmap.
            fields.getLast().getChild().getLast().addChild(field);
            Logger.log(getClass(), Logger.level, "Access to the field = " + field.toString());
        }
    }
}
