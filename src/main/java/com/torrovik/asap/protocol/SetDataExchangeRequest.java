/*
 * Carries two ASAP fields: httpData, declared as Base64 text, and httpError, an integer.
 * getHttpDataBytes decodes the text to bytes. It returns null for null or empty data, and
 * malformed input makes Base64.decode throw IllegalArgumentException.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

public class SetDataExchangeRequest {

    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_DATA, format = Format.B64)
    private String httpData;

    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_ERROR, format = Format.INT)
    private int httpError;

    public SetDataExchangeRequest() {
    }

    public String getHttpData() {
        return this.httpData;
    }

    public byte[] getHttpDataBytes() {
        byte[] byteResult = null;
        if ((this.httpData != null) && (!this.httpData.isEmpty())) {
            byteResult = Base64.decode(this.httpData, Base64.DEFAULT);
        }
        return byteResult;
    }

    public int getHttpError() {
        return this.httpError;
    }

    public SetDataExchangeRequest(String httpData, int httpError) {
        this.httpData = httpData;
        this.httpError = httpError;
    }
}
