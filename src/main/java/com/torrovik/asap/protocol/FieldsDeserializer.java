/*
 * Builds a plain object from a received message by reflection. It creates the target through its
 * no-argument constructor and then, for each wire field, finds the class member whose ASAPField
 * code matches. It converts the text data into String, double, int or long members. Reflection and
 * lookup failures come back as SdkException with code 0.
 */
package com.torrovik.asap.protocol;

import sdk.exceptions.SdkException;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FieldsDeserializer {

    /**
     * Only the class's own declared fields and those of its direct superclass are searched, so
     * annotated fields higher up the hierarchy are never filled. Wire fields whose code matches no
     * member are ignored. When the wire repeats a code, the later value overwrites the earlier
     * one.
     */
    private <F extends IField, T> void fillFields(List<F> fields, T object) throws IllegalAccessException {
        for (F field : fields) {
            // The member list is rebuilt for each wire field. The result is the same each time, so
            // this affects cost but not behaviour.
            List<Field> autoFields = new ArrayList<>(Arrays.asList(object.getClass().getDeclaredFields()));
            if (object.getClass().getSuperclass() != null) {
                autoFields.addAll(Arrays.asList(object.getClass().getSuperclass().getDeclaredFields()));
            }
            for (java.lang.reflect.Field classField : autoFields) {
                // Needed because the annotated members are private; without it, set would throw
                // IllegalAccessException.
                classField.setAccessible(true);
                if (classField.isAnnotationPresent(ASAPField.class)) {
                    boolean matches;
                    try {
                        // A null annotation is turned into IllegalAccessException so that
                        // deserialize reports it as "Cannot set value to field".
                        matches = Objects.requireNonNull(classField.getAnnotation(ASAPField.class)).fieldCode() == field.getCode();
                    } catch (NullPointerException e) {
                        throw new IllegalAccessException("Get NullPointerException while classField.getAnnotation(ASAPField.class)");
                    }
                    if (matches) {
                        validateAndSet(field, classField, object);
                        // Stops at the first member with a matching code, so if two members share
                        // a code only the first one found gets the value.
                        break;
                    }
                }
            }

        }
    }

    /**
     * Strings are assigned as they are, including null. Numeric members are parsed: "150" into an
     * int member gives 150. Null or empty data leaves the member at its default, and unparsable
     * text such as "12a" is swallowed, also leaving the default. Boxed Double, boolean and other
     * types are never assigned.
     */
    private <F extends IField, T> void validateAndSet(F field, java.lang.reflect.Field classField, T object) throws IllegalAccessException {
        if (classField.getType() == String.class) {
            classField.set(object, field.getData());
        } else if (classField.getType() == double.class) {
            try {
                if (field.getData() != null && !field.getData().isEmpty()) {
                    classField.set(object, Double.parseDouble(field.getData()));
                }
            } catch (Exception ignore) {
            }
        } else if (classField.getType() == int.class || classField.getType() == Integer.class) {
            try {
                if (field.getData() != null && !field.getData().isEmpty()) {
                    classField.set(object, Integer.parseInt(field.getData()));
                }
            } catch (Exception ignore) {
            }
        } else if (classField.getType() == long.class || classField.getType() == Long.class) {
            try {
                if (field.getData() != null && !field.getData().isEmpty()) {
                    classField.set(object, Long.parseLong(field.getData()));
                }
            } catch (Exception ignore) {
            }
        }
    }

    @NonNull
    public <F extends IField, T> T deserialize(Wrapper<F> wrapper, Class<T> cls) throws SdkException {
        if (wrapper == null || wrapper.getBody() == null) {
            throw new SdkException("Wrapper is null or body is null", 0);
        }
        T object;
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (Exception e) {
            throw new SdkException("Cannot create object " + cls.getCanonicalName(), 0);
        }

        List<F> fields = wrapper.getBody().getFields();
        if (fields != null) {
            try {
                fillFields(fields, object);
                return object;
            } catch (IllegalAccessException e) {
                throw new SdkException("Cannot set value to field", 0);
            }
        } else
            throw new SdkException("Wrapper body fields empty", 0);
    }
}
