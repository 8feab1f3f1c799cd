package com.sdk.common.messages.terminal.tap2phone;

/**
 * What the native display step hands back to MessageDisplayLoader: the text it shows.
 */
public class MessageDisplayResult {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
