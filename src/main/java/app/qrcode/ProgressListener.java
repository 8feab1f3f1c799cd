/*
 * Receives progress callbacks: text messages, lists of code items, numbered events and error
 * codes.
 */
package app.qrcode;

import java.util.List;

public interface ProgressListener {
    void onMessage(String message);

    void onItems(List<String> codeItems);

    void onEvent(int eventCode, String eventText);

    void onCode(int errorCode);
}
