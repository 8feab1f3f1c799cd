/*
 * An XML envelope mapped by Jackson to a REQ root, whose TAIL element holds a Tail alongside the
 * inherited head and body. fromData parses raw bytes into a wrapper whose field type is chosen
 * from Wrapper.getFieldClass(). getResponseWrapper builds the matching ResponseWrapper for an
 * answer object.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.core.type.TypeReference;

import sdk.exceptions.PrinterException;
import sdk.exceptions.SdkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "REQ")
public class RequestWrapper<T extends IField> extends Wrapper<T> {
    private static final String TAG = RequestWrapper.class.getCanonicalName();
    @JacksonXmlProperty(localName = "TAIL")
    private Tail tail;

    public RequestWrapper() {
    }

    public RequestWrapper(Head head, Body<T> body, Tail tail) {
        this.head = head;
        this.body = body;
        this.tail = tail;
    }

    /**
     * Bytes are decoded with the platform default charset, unlike ResponseWrapper.fromResult,
     * which uses UTF-8. When getFieldClass() is neither Body.Field nor Body.Field_V2, nothing is
     * parsed and the null check throws. A parse failure prints the stack trace and throws a
     * PrinterException that does not carry the IOException.
     */
    public static <T extends IField> RequestWrapper<T> fromData(byte[] data) throws PrinterException {
        if (data == null) {
            throw new PrinterException("Empty request (null)", 0);
        }
        try {
            String xmlData = new String(data);
            RequestWrapper responseWrapper = null;

            if (Body.Field.class.equals(getFieldClass())) {
                responseWrapper = getXmlMapperDeserialization().readValue(xmlData, new TypeReference<RequestWrapper<Body.Field>>() {
                });
            } else if (Body.Field_V2.class.equals(getFieldClass())) {
                responseWrapper = getXmlMapperDeserialization().readValue(xmlData, new TypeReference<RequestWrapper<Body.Field_V2>>() {
                });
            }

            if (responseWrapper == null) {
                throw new PrinterException("requestWrapper is (null)", 0);
            }
            responseWrapper.dataXML = xmlData;
            return responseWrapper;
        } catch (IOException e) {
            e.printStackTrace();
            throw new PrinterException("Cannot parse XML response", 0);
        }
    }

    /**
     * A null object yields an empty field list. If FieldsSerializer throws SdkException, the error
     * is swallowed and the Body is built from null instead.
     */
    public ResponseWrapper<T> getResponseWrapper(Head head, Object object, ResponseTail tail) {
        List ack = null;
        if (object != null) {
            try {
                ack = new FieldsSerializer().serialize(object);
            } catch (SdkException ignored) {
            }
        } else {
            ack = new ArrayList<>();
        }
        Body body = new Body(ack);
        return new ResponseWrapper<>(head, body, tail);
    }

    public Tail getTail() {
        return this.tail;
    }

    @Override
    public String toXmlString() throws PrinterException {
        try {
            return getXmlMapperSerialization().writeValueAsString(this);
        } catch (Exception e) {
            throw new PrinterException("Cannot generate XML request", 0);
        }
    }
}
