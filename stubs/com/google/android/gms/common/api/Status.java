// Stand-in for Play services' com.google.android.gms.common.api.Status (Google Maven only, not served here):
// the result code and message of a Play-services call, as the tree's Play-services copies read them.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
