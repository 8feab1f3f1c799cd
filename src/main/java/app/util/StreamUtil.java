/*
 * Stream helpers that read an InputStream fully into a String or byte array, or copy it to an
 * OutputStream, in chunks of the shared bufferSize. The read helpers close the input once the end
 * is reached. copyStreamAndClose closes both streams only when needClose is set, and the quiet
 * close methods ignore null and print and swallow IOException.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    /**
     * Shared by all calls and read once at the start of each, so a change affects only calls that
     * begin afterwards.
     */
    public static volatile int bufferSize = 1024 * 8;

    public static String readToString(InputStream input, String charset) throws IOException {
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream sb = new ByteArrayOutputStream(bufferSize);
        int len;
        while ((len = input.read(buffer)) != -1) {
            sb.write(buffer, 0, len);
        }
        // Reached only after the loop finishes; an IOException from read propagates and leaves the
        // stream open for the caller.
        closeInputQuietly(input);
        return sb.toString(charset);
    }

    public static void closeInputQuietly(InputStream input) {
        if (null != input) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        copyStreamAndClose(input, output, true);
    }

    /**
     * @param needClose 是否关闭相关流
     */
    public static void copyStreamAndClose(InputStream input, OutputStream output, boolean needClose) throws IOException {
        if (input == null || output == null) {
            throw new IllegalArgumentException("OutputStream or InputStream can't be NULL");
        }

        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }

        if (needClose) {
            closeInputQuietly(input);
            closeOutputQuietly(output);
        }
    }

    public static void closeOutputQuietly(OutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readToStringUtf8(InputStream input) throws IOException {
        return readToString(input, "utf-8");
    }

    public static byte[] readToBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int len = inputStream.read(buffer);

        // The loop ends on a read of 0 bytes as well as on -1.
        while (len > 0) {
            baos.write(buffer, 0, len);
            len = inputStream.read(buffer);
        }

        closeInputQuietly(inputStream);

        return baos.toByteArray();
    }
}
