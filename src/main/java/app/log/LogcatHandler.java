/*
 * Writes each record to Android logcat at the priority matching its level, using the record's tag
 * and message.
 */
package app.log;

import android.util.Log;

public class LogcatHandler implements LogHandler {

    @Override
    public void handle(LogRecord record) {
        // All five levels have a case, so every record with a non-null level reaches logcat; a
        // null level throws NullPointerException at the switch.
        switch (record.getLevel()) {
            case VERBOSE:
                Log.v(record.getTag(), record.getMessage());
                break;
            case DEBUG:
                Log.d(record.getTag(), record.getMessage());
                break;
            case INFO:
                Log.i(record.getTag(), record.getMessage());
                break;
            case WARN:
                Log.w(record.getTag(), record.getMessage());
                break;
            case ERROR:
                Log.e(record.getTag(), record.getMessage());
                break;
        }
    }
}
