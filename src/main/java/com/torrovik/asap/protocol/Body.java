/*
 * Represents the body of an ASAP XML message as a flat list of field elements. Each element
 * carries its code, format, name and description as attributes, with its data as text. The generic
 * parameter picks one of the two identical field classes nested here, and FieldsSerializer chooses
 * between them through Wrapper.getFieldClass(). Lookups scan the list by code.
 */
package com.torrovik.asap.protocol;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@NoArgsConstructor
@AllArgsConstructor
@ToString
public class Body<T extends IField> {
    /**
     * Without wrapping, each field is written as a repeated FLD element directly inside the body,
     * with no enclosing list element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "FLD")
    private List<T> fields;

    /**
     * Scans in list order and returns the data of the first field with that code, so a duplicate
     * code later in the list is never seen. An absent code yields "", which cannot be told apart
     * from an empty value, so use hasField when that matters. The fields list must be non-null.
     */
    public String getData(int fieldCode) {
        for (T field : fields) {
            if (field.getCode() == fieldCode) {
                return field.getData();
            }
        }
        return "";
    }

    /**
     * Uses the same linear scan as getData, and is the way to tell a missing field from one whose
     * data is empty.
     */
    public boolean hasField(int fieldCode) {
        for (T field : fields) {
            if (field.getCode() == fieldCode) {
                return true;
            }
        }
        return false;
    }

    public List<T> getFields() {
        return fields;
    }

    /**
     * Has the same XML shape as Field. FieldsSerializer builds this class only when
     * Wrapper.getFieldClass() returns it.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    @ToString
    public static class Field_V2 implements IField {

        @JacksonXmlProperty(localName = "code", isAttribute = true)
        private int code;
        @JacksonXmlProperty(localName = "fmt", isAttribute = true)
        private Format format;
        @JacksonXmlProperty(localName = "name", isAttribute = true)
        private String name;
        @JacksonXmlProperty(localName = "desc", isAttribute = true)
        private String description;
        /**
         * Mapped to the element's text content, so the data sits between the FLD tags while the
         * other four members are attributes.
         */
        @JacksonXmlText
        private String data;

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getData() {
            return data;
        }
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    @ToString
    public static class Field implements IField {

        @JacksonXmlProperty(localName = "code", isAttribute = true)
        private int code;
        @JacksonXmlProperty(localName = "fmt", isAttribute = true)
        private Format format;
        @JacksonXmlProperty(localName = "name", isAttribute = true)
        private String name;
        @JacksonXmlProperty(localName = "desc", isAttribute = true)
        private String description;
        @JacksonXmlText
        private String data;


        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getData() {
            return data;
        }
    }
}
