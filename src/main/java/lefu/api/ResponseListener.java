package lefu.api;

/**
 * EmvCallback subinterface delivering an ApduResponse2 through onResponse.
 */
public interface ResponseListener extends EmvCallback {
    void onResponse(ApduResponse2 response);
}
