/*
 * Turns an object's ASAPField-annotated members into a list of body fields for sending. Each
 * annotation's format is checked against the ASAPFieldConstants table before the value is read.
 * Null values are skipped, and other values become text with String.valueOf.
 * Wrapper.getFieldClass() decides which field class is built.
 */
package com.torrovik.asap.protocol;

import sdk.exceptions.PrinterException;
import sdk.exceptions.SdkException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldsSerializer {
    /**
     * Throws when the annotation's format differs from the registered one. This includes any
     * unregistered code, since getFormat returns null for it.
     */
    private void validateFormat(int fieldCode, Format format) throws SdkException {
        if (format != ASAPFieldConstants.getFormat(fieldCode)) {
            throw new PrinterException(String.format("Incorrect format (%s) for field %d", format.toString(), fieldCode), 0);
        }
    }

    private void validateValue(int fieldCode, Format format, Object value) throws SdkException {
    }

    /**
     * A null source gives an empty list. Output order follows the declared fields of the class,
     * then those of its direct superclass. Each field gets the Java member name as its name
     * attribute and a null description. An int member holding 150 becomes data "150". If
     * Wrapper.getFieldClass() is neither field class, nothing is added and the list stays empty.
     */
    public <T extends IField> List<T> serialize(Object sourceObject) throws SdkException {
        if (sourceObject == null) {
            return new ArrayList<>();
        }
        Class<?> objectClass = sourceObject.getClass();
        List<T> fields = new ArrayList<>();
        try {
            List<java.lang.reflect.Field> autoFields = new ArrayList<>(Arrays.asList(objectClass.getDeclaredFields()));
            if (objectClass.getSuperclass() != null && objectClass.getSuperclass().getDeclaredFields() != null) {
                autoFields.addAll(Arrays.asList(objectClass.getSuperclass().getDeclaredFields()));
            }
            for (java.lang.reflect.Field classField : autoFields) {
                classField.setAccessible(true);
                if (classField.isAnnotationPresent(ASAPField.class)) {
                    int fieldCode = classField.getAnnotation(ASAPField.class).fieldCode();
                    Format format = classField.getAnnotation(ASAPField.class).format();
                    boolean isMandatory = classField.getAnnotation(ASAPField.class).isMandatory();
                    // Runs before the value is read, so a format mismatch throws even when the
                    // member is null and would otherwise be skipped.
                    validateFormat(fieldCode, format);
                    Object value = classField.get(sourceObject);

                    if (value != null) {
                        if (isMandatory) {
                            validateValue(fieldCode, format, value);
                        }
                        String data = String.valueOf(value);
                        if (Body.Field.class.equals(Wrapper.getFieldClass())) {
                            fields.add((T) new Body.Field(fieldCode, format, classField.getName(), null, data));
                        } else if (Body.Field_V2.class.equals(Wrapper.getFieldClass())) {
                            fields.add((T) new Body.Field_V2(fieldCode, format, classField.getName(), null, data));
                        }
                    }
                }
            }
            return fields;
        } catch (IllegalAccessException e) {
            throw new PrinterException("Cannot access to field", 0);
        }
    }

}
