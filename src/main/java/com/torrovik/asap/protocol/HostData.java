/*
 * Holds one HTTP exchange with the host: address, method, header, a byte body and an error number,
 * where 0 means no error. The String constructors encode the body as UTF-8. The byte constructors
 * copy the array and replace null with an empty array. The body can be read back as raw bytes,
 * UTF-8 text or Base64.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class HostData {
    private String address;
    private String method;
    private String header;
    private byte[] data;
    private int error;

    /**
     * Non-zero error numbers for the five-argument constructors. A plain success uses the
     * four-argument ones, which set 0.
     */
    public static int ERROR_EXCHANGE_DATA_NULL = 9;
    public static int ERROR_EXCHANGE_TIMEOUT = 10;

    /**
     * The data string must be non-null, because getBytes is called on it directly; use the
     * byte-array constructor to pass no body.
     */
    public HostData(String address, String method, String header, String data) {
        this.address = address;
        this.method = method;
        this.header = header;
        this.data = data.getBytes(StandardCharsets.UTF_8);
        this.error = 0;
    }

    public HostData(String address, String method, String header, String data, int error) {
        this.address = address;
        this.method = method;
        this.header = header;
        this.data = data.getBytes(StandardCharsets.UTF_8);
        this.error = error;
    }

    /**
     * Copying the array means later changes to the caller's array do not alter this object. Null
     * becomes a zero-length array, so getData never returns null.
     */
    public HostData(String address, String method, String header, byte[] data) {
        this.address = address;
        this.method = method;
        this.header = header;
        if (data != null) {
            this.data = data.clone();
        } else {
            this.data = "".getBytes(StandardCharsets.UTF_8);
        }
        this.error = 0;
    }

    public HostData(String address, String method, String header, byte[] data, int error) {
        this.address = address;
        this.method = method;
        this.header = header;
        if (data != null) {
            this.data = data.clone();
        } else {
            this.data = "".getBytes(StandardCharsets.UTF_8);
        }
        this.error = error;
    }

    public String getAddress() {
        return address;
    }

    public String getMethod() {
        return method;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Returns the stored array itself, not a copy, so changes by the caller show up in later
     * reads.
     */
    public byte[] getData() {
        return data;
    }

    public String getDataAsString() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Android's DEFAULT flags wrap long output with line breaks and end it with a newline.
     */
    public String getDataAsBase64() {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public int getError() {
        return error;
    }

    /**
     * The body is printed as Base64 so binary data stays readable in logs.
     */
    @Override
    public String toString() {
        return "{" +
                "address = " + address +
                "; method = " + method +
                "; header = " + header +
                "; data = " + getDataAsBase64() +
                "; error = " + error +
                "}";
    }
}
