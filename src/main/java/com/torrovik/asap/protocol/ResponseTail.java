package com.torrovik.asap.protocol;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * TAIL of a response: the hex signature over the body, the status code (0 = success) and its
 * description.
 */
public class ResponseTail {

    @JacksonXmlProperty(localName = "SIGN")
    private String sign;
    @JacksonXmlProperty(localName = "ERROR")
    private Integer error;
    @JacksonXmlProperty(localName = "DESC")
    private String description;

    public ResponseTail() {
    }

    public ResponseTail(String sign, int error, String description) {
        this.sign = sign;
        this.error = error;
        this.description = description;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }
}
