/*
 * Builds formatted HTTP request and response log entries as Loggable objects tagged HTTP.
 * requestLog opens a block with a begin banner, and responseLog closes it with an end banner. Each
 * entry is stamped with the current time, the host/URL address and the body, and the response
 * entry also shows the HTTP and curl codes. When logging is off, both methods return a disabled
 * entry with an empty message and build no text.
 */
package app.service;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.services.aria.RemoteResult;

import java.text.SimpleDateFormat;
import java.util.Date;

import logging.Loggable;

public class HttpLogger implements Loggable {

    /**
     * Prefix for continuation lines, so that they line up under the timestamped first line.
     */
    public static final String INDENT = "                    ";

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Example: host h, URL u, httpCode 200 and curlCode 0 give the lines "Address: h/u" and "http
     * code: 200; curl code: 0;".
     */
    public static Loggable responseLog(String HTTP_HOST, String HTTP_URL, RemoteResult resp, Context context) {
        if (!isLogEnabled(context)) {
            return new HttpLogger("", false);
        }

        final String dateFormat = "dd.MM.yyyy HH:mm:ss";
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        StringBuilder msg = new StringBuilder();

        msg.append("")
                .append(format("%1$s RESPONSE: <---- START \n", sdf.format(new Date())));
        msg.append(INDENT)
                .append(format("Address: %1$s \n", HTTP_HOST + "/" + HTTP_URL));
        msg.append(INDENT)
                .append(format("%1$s \n", resp.body));
        msg.append(INDENT)
                .append(format("http code: %1$d; curl code: %2$d;\n", resp.httpCode, resp.curlCode));
        msg.append(INDENT)
                .append(format("RESPONSE: <---- END\n"))
                .append("=== end ===============================================\n");

        return new HttpLogger(msg.toString(), true);
    }

    public static Loggable requestLog(String HTTP_HOST, String HTTP_URL, String reqBody, Context context) {
        if (!isLogEnabled(context)) {
            return new HttpLogger("", false);
        }

        final String dateFormat = "dd.MM.yyyy HH:mm:ss";
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        StringBuilder msg = new StringBuilder();

        msg.append(INDENT).append("\n")
                .append("=== bgn ===============================================\n")
                .append(format("%1$s REQUEST: ----> START \n", sdf.format(new Date())));
        msg.append(INDENT)
                .append(format("Address: %1$s \n", HTTP_HOST + "/" + HTTP_URL));
        msg.append(INDENT)
                .append(format("%1$s \n", reqBody));
        msg.append(INDENT)
                .append(format("REQUEST: ----> END\n"))
                .append("-------------------------------------------------------\n");

        return new HttpLogger(msg.toString(), true);
    }

    /**
     * Logging is on by default when SETTING_LOG_ENABLE is unset or empty. Any other value turns it
     * on only if it parses as true, so a value such as "yes" turns logging off.
     */
    public static boolean isLogEnabled(Context context) {
        AbstractTerminal inst = AbstractTerminal.getInstance();
        String enableToLog = inst.getPreferences().loadValue(context, "SETTING_LOG_ENABLE");

        if (enableToLog == null || enableToLog.isEmpty()) {
            return true;
        }

        return Boolean.parseBoolean(enableToLog);
    }

    public String message;
    public boolean enabled;

    public HttpLogger(String msg, boolean enable) {
        enabled = enable;
        message = msg;
    }

    @Override
    public boolean enable() {
        return enabled;
    }

    @Override
    public String msg() {
        return message;
    }

    @Override
    public String tag() {
        return "HTTP";
    }
}
