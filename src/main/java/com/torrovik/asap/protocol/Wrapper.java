/*
 * Base for ASAP protocol messages that pair a HEAD with a generic BODY of fields and turn them
 * into XML through Jackson. Two XmlMapper instances live in static fields and are built lazily on
 * first use. The serializing mapper sees fields only, and the deserializing mapper tolerates
 * unknown elements. A static API version, shared by every wrapper, picks the body field class. It
 * also decides whether xmlBody returns the serialized body as is or cuts the text between BODY
 * tags out of the raw XML held in dataXML.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.databind.DeserializationFeature;

import sdk.exceptions.PrinterException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import util.XmlMapperFactory;

public abstract class Wrapper<T extends IField> {

    private static final String TAG = "com.torrovik.asap.protocol.Wrapper";

    /**
     * Under Nulls.AS_EMPTY a null BODY value read from XML becomes an empty Body rather than null.
     */
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    @JacksonXmlProperty(localName ="BODY")
    protected Body<T> body;

    @JacksonXmlProperty(localName ="HEAD")
    protected Head head;

    /**
     * Raw XML of the message, set through setDataXML; xmlBody searches it for the BODY section and
     * falls back to the serialized body when it is null.
     */
    protected String dataXML;

    private static XmlMapper objectMapperDeserialization;
    private static XmlMapper objectMapperSerialization;

    public Wrapper() {
    }

    /**
     * Builds both lazy mappers, then serializes a request and a response that each carry one empty
     * string field and parses the UTF-8 bytes back, discarding the results. A PrinterException
     * from any step is only printed, so callers get no failure signal.
     */
    public static void createMappers() {
        getXmlMapperSerialization();

        getXmlMapperDeserialization();
        try {

            List<Body.Field_V2> listFields = new ArrayList<>();
            listFields.add(new Body.Field_V2(0, Format.STR, "", "", ""));

            RequestWrapper<Body.Field_V2> requestWrapper = new RequestWrapper<>(new Head("","", ExchangeState.INIT, ""), new Body<Body.Field_V2>(listFields), new Tail(""));
            String request = requestWrapper.toXmlString();

            ResponseWrapper<Body.Field_V2> responseWrapper = new ResponseWrapper<>(new Head("","", ExchangeState.INIT, ""), new Body<Body.Field_V2>(listFields), new ResponseTail("", 0, ""));
            String response = responseWrapper.toXmlString();

            RequestWrapper.fromData(request.getBytes(StandardCharsets.UTF_8));
            ResponseWrapper.fromResult(response.getBytes(StandardCharsets.UTF_8));
        }
        catch (PrinterException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by all wrappers and changed only through setVersion; starting at
     * VERSION_ASNC_FIELD_V2 means Field_V2 is used and xmlBody slices raw XML by default.
     */
    private static API version = API.VERSION_ASNC_FIELD_V2;

    public static Class<? extends IField> getFieldClass() {
        // Both V1 variants, sync and async, map to Body.Field; every other version value maps to
        // Body.Field_V2.
        if (version == API.VERSION_SYNC_FIELD_V1 || version == API.VERSION_ASNC_FIELD_V1)
            return Body.Field.class;
        else
            return Body.Field_V2.class;
    }

    public static API getVersion() {
        return version;
    }

    public static XmlMapper getXmlMapperDeserialization() {

        if (objectMapperDeserialization == null) {
            objectMapperDeserialization = XmlMapperFactory.createXmlMapper();
            // With FAIL_ON_UNKNOWN_PROPERTIES off, XML with extra elements still parses and the
            // unknown ones are skipped.
            objectMapperDeserialization.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return objectMapperDeserialization;
    }

    public static XmlMapper getXmlMapperSerialization() {

        if (objectMapperSerialization == null) {
            objectMapperSerialization = XmlMapperFactory.createXmlMapper();
            // serialize fields only, not getters, setters or creators
            objectMapperSerialization.setVisibility(objectMapperSerialization.getSerializationConfig().getDefaultVisibilityChecker().withFieldVisibility(JsonAutoDetect.Visibility.ANY).withGetterVisibility(JsonAutoDetect.Visibility.NONE).withSetterVisibility(JsonAutoDetect.Visibility.NONE).withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
        }
        return objectMapperSerialization;
    }

    public static void setVersion(API version) {
        Wrapper.version = version;
    }

    public Body<T> getBody() {
        return body;
    }

    public String getDataXML() {
        return dataXML;
    }

    public Head getHead() {
        return head;
    }

    public void setDataXML(String dataXML) {
        this.dataXML = dataXML;
    }

    /**
     * Create a string that represent this request or response as XML.
     */
    public String toXmlString() throws PrinterException {
        try {
            // Jackson processing errors surface as PrinterException with code 0.
            return getXmlMapperSerialization().writeValueAsString(this);
        } catch (JsonProcessingException ex) {
            throw new PrinterException("Cannot generate XML", 0);
        }
    }

    /**
     * @throws PrinterException if the body cannot be serialized
     * @return for V1 versions the serialized body, otherwise the content between the BODY tags of the original xml,
     * or of the serialized body when no original xml is set
     */
    public String xmlBody() throws PrinterException {
        String xmlBody;
        String localDataXML = this.dataXML;
        try {
            // The body is serialized first in every branch, so a serialization failure throws even
            // when raw XML is set and would otherwise be used.
            xmlBody = getXmlMapperSerialization().writeValueAsString(body);
        } catch (JsonProcessingException ex) {
            throw new PrinterException("Cannot generate XML body", 0);
        }
        if (this.getVersion() == API.VERSION_SYNC_FIELD_V1 || this.getVersion() == API.VERSION_ASNC_FIELD_V1)
            return xmlBody;
        else {
            if (localDataXML == null)
            {
                localDataXML = xmlBody;
            }
            // Matching runs on an upper-cased copy, so lower-case tags match too; 6 is the length
            // of "<BODY>". Example: for "<HEAD/><body>x</body>" the start is 7, the search from 13
            // finds the closing tag at 14, and the result is "x".
            int pBodyStart = localDataXML.toUpperCase(Locale.ROOT).indexOf("<BODY>");
            // A missing opening or closing tag yields an empty string, not an exception.
            if (pBodyStart == -1)
                return "";

            int pBodyEnd = localDataXML.toUpperCase(Locale.ROOT).indexOf("</BODY>", pBodyStart+6);

            if (pBodyEnd == -1)
                return "";

            return localDataXML.substring(pBodyStart+6, pBodyEnd);
        }
    }
}
