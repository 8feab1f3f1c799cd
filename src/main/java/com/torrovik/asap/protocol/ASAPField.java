package com.torrovik.asap.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a message member that FieldsSerializer / FieldsDeserializer carry as an ASAP field: its
 * numeric code, its format, and whether it must be present (mandatory unless said otherwise).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ASAPField {
    int fieldCode();

    Format format();

    boolean isMandatory() default true;
}
