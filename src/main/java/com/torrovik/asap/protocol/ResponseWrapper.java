/*
 * An XML envelope mapped by Jackson to an RSP root, with a ResponseTail under TAIL. fromResult
 * parses UTF-8 bytes into a wrapper whose field type follows Wrapper.getFieldClass(), and throws
 * PrinterException on null input, an unmatched field class or a parse error. getBytes, getString
 * and isWaitResponse read the wrapper back out.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.core.type.TypeReference;

import sdk.exceptions.PrinterException;
import sdk.exceptions.SdkException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import util.Hex;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "RSP")
public class ResponseWrapper<T extends IField> extends Wrapper<T> {
    @JacksonXmlProperty(localName = "TAIL")
    private ResponseTail tail;

    public ResponseWrapper() {
    }

    public ResponseWrapper(Head head, Body<T> body, ResponseTail tail) {
        this.head = head;
        this.body = body;
        this.tail = tail;
    }

    /**
     * Same flow as RequestWrapper.fromData, but it decodes as UTF-8 and keeps the IOException as
     * the cause.
     */
    public static <T extends IField> ResponseWrapper<T> fromResult(byte[] data) throws PrinterException {
        if (data == null) {
            throw new PrinterException("Empty response (null)", 0);
        }
        try {
            String xmlData = new String(data, StandardCharsets.UTF_8);
            ResponseWrapper responseWrapper = null;

            if (Body.Field.class.equals(getFieldClass())) {
                responseWrapper =  getXmlMapperDeserialization().readValue(xmlData, new TypeReference<ResponseWrapper<Body.Field>>() {});
            } else if (Body.Field_V2.class.equals(getFieldClass())) {
                responseWrapper =  getXmlMapperDeserialization().readValue(xmlData, new TypeReference<ResponseWrapper<Body.Field_V2>>() {});
            }

            if(responseWrapper == null) {
                throw new PrinterException("ResponseWrapper is (null)", 0);
            }
            responseWrapper.dataXML = xmlData;
            return responseWrapper;
        } catch (IOException e) {
            throw new PrinterException("Cannot parse XML response", e, 0);
        }
    }

    /**
     * If toXmlString throws SdkException, the result is an empty array rather than an exception.
     * The text is encoded with the platform default charset.
     */
    public byte[] getBytes() {
        String string = "";
        try {
            string = toXmlString();
        } catch (SdkException ignored) {
        }
        return string.getBytes();
    }

    public String getString() {
        return Hex.toHex(getBytes());
    }

    public ResponseTail getTail() {
        return this.tail;
    }

    /**
     * True only when body field 25 exists and its text equals "21". A missing field or any other
     * value, including null, gives false.
     */
    public boolean isWaitResponse(){
        if (body.hasField(25)) {
            return String.valueOf(21).equals(body.getData(25));
        }
        return false;
    }
}
