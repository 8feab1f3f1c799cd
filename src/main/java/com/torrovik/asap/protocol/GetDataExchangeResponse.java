/*
 * Carries an HTTP request description received in the data-exchange step: address, method and
 * header as text, and the body still Base64-encoded. It is filled reflectively through the HTTP_*
 * codes.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

public class GetDataExchangeResponse {
    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_ADDRESS, format = Format.STR)
    private String httpAddress;
    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_METHOD, format = Format.STR)
    private String httpMethod;
    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_HEADER, format = Format.STR)
    private String httpHeader;
    /**
     * Kept in its encoded form. Call getHttpDataBytes to obtain the raw body.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_DATA, format = Format.B64)
    private String httpData;

    public GetDataExchangeResponse(String httpAddress, String httpMethod, String httpHeader, String httpData) {
        this.httpAddress = httpAddress;
        this.httpMethod = httpMethod;
        this.httpHeader = httpHeader;
        this.httpData = httpData;
    }

    public GetDataExchangeResponse() {
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getHttpHeader() {
        return httpHeader;
    }

    public String getHttpData() {
        return httpData;
    }

    /**
     * Null or empty data gives null rather than an empty array. Otherwise the text is decoded with
     * Android's DEFAULT Base64 flags.
     */
    public byte[] getHttpDataBytes() {
        if (httpData == null || httpData.isEmpty()) {
            return null;
        }
        return Base64.decode(this.httpData, Base64.DEFAULT);
    }
}
