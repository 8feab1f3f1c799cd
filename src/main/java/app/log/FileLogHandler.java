/*
 * Appends each log record as one timestamped text line to a pair of size-limited files in external
 * storage, alternating between them so the total stays near two file limits. From Android Q the
 * files go to the public Downloads directory, and on older versions to the external storage root.
 * handle chooses the file; appendRecord formats and writes the line; clearFile empties a file
 * before it is reused.
 */
package app.log;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogHandler implements LogHandler {
    public static final String LOGGER_TAG = "com.example.utils.logger.FileHandler";
    public final String firstLogFile = "LOG_1.txt";
    public final String secondLogFile = "LOG_2.txt";
    /**
     * Per-file limit of 10 MiB, that is 10,485,760 bytes.
     */
    public final int maxFileSize = 1024 * 1024 * 10;

    /**
     * Opening a PrintWriter on the file truncates it to zero length, so writing nothing leaves it
     * empty; if the file cannot be opened, the error is reported through the Logger instead.
     */
    public static void clearFile(File db) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(db);
            writer.print("");
            writer.close();
        } catch (FileNotFoundException e) {
            Logger.getInstance().error(LOGGER_TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void handle(LogRecord record) {
        File logFileDir = null;
        // If the Downloads lookup throws, logFileDir stays null, and new File(null, name) then
        // treats the name as a relative path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                logFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
            } catch (Exception ignored) {
            }
        } else {
            logFileDir = new File(Environment.getExternalStorageDirectory().getPath());
        }
        // Write to the first file until it is full, then to the second; when both are full, start the first over.
        File file;
        file = new File(logFileDir, firstLogFile);
        // The estimate adds only the message's characters, not the date, thread, level or tag, to
        // the current byte length. Example: at 10,485,700 bytes a 100-character message gives
        // 10,485,800, which is not below the limit, so the second file is tried.
        if (file.length() + record.getMessage().length() < maxFileSize) {
            appendRecord(file, record);
        } else {
            file = new File(logFileDir, secondLogFile);
            if (file.length() + record.getMessage().length() < maxFileSize) {
                appendRecord(file, record);
            } else {
                file = new File(logFileDir, firstLogFile);
                clearFile(file);
                appendRecord(file, record);
            }
        }
    }

    /**
     * Opens the file in append mode and writes "dd.MM.yyyy HH:mm:ss:SSS thread LEVEL tag message"
     * followed by a line break; an IOException is swallowed, so a failed write silently drops that
     * record.
     */
    public final void appendRecord(File logFile, LogRecord record) {
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            buf.append(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS").format(new Date(record.getTimestamp()))).
                    append(" ").append(record.getThreadId()).append(" ").append(record.getLevel().toString()).append(" ").append(record.getTag()).append(" ").append(record.getMessage());
            buf.newLine();
            buf.close();
        } catch (IOException ignored) {
        }
    }
}
