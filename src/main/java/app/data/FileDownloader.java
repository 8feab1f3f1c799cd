/*
 * Downloads files through the file API service that RemoteService builds, retrying through the
 * connection manager until a download succeeds. Both download methods hold downloadLock for their
 * whole retry loop, so one instance runs only one download at a time. Each loop calls checkInit
 * first. After a success it calls init, and after a failure it passes the error to handleError
 * before trying again. downloadFile resumes from a byte offset and stops retrying once the caller
 * cancels. downloadFileWithRetry starts from the beginning of the file and uses a canceller that
 * never fires.
 */
package app.data;

import android.content.Context;

import app.error.CodedException;
import exceptions.ConnectionException;
import app.service.DefaultConnectionManager;
import app.service.AriaWebFileApi;
import sdk.errorcodes.NetworkError;

import java.util.concurrent.locks.ReentrantLock;

public class FileDownloader extends RemoteService<AriaWebFileApi> {

    public static final FileDownloader INSTANCE = new FileDownloader();

    /**
     * Held across every retry, so a second download waits until the current one returns.
     */
    public final ReentrantLock downloadLock = new ReentrantLock();

    public FileDownloader() {
        super(AriaWebFileApi.class, new DefaultConnectionManager());
    }

    private static boolean isPaused() {
        return false;
    }

    @Override
    public com.google.gson.Gson getAuthenticator() {
        return null;
    }

    @Override
    public void registerInterceptors() {
        addLoggingInterceptor(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
    }

    public boolean downloadFile(Context context, String downloadFileName, String dstPath, String dstName, long downloadedBytes, final Canceller cancelSignal)
            throws CodedException
    {
        boolean hasDownloaded = false;
        downloadLock.lock();
        try {
            getConnectionManager().checkInit(context);
            // Open-ended HTTP Range value. With downloadedBytes 1024 it is bytes=1024-, which asks
            // for everything from byte 1024 onward. Append mode is passed only when the offset is
            // above zero, so an offset of zero overwrites any existing file.
            String rangeSpecifier = String.format("bytes=%1$s-", downloadedBytes);
            do {
                try {
                    hasDownloaded = downloadToFile(
                            new RangeDownloadCall(this, rangeSpecifier, downloadFileName),
                            dstPath,
                            dstName,
                            cancelSignal,
                            (downloadedBytes > 0))
                    ;
                    if (hasDownloaded) {
                        getConnectionManager().init(context);
                    }
                    else {
                        // A false result without an exception is still reported to the connection
                        // manager, as a missing next connection, so the manager can switch before
                        // the next attempt.
                        getConnectionManager().handleError(context, new ConnectionException(NetworkError.CANT_FIND_NEXT_CONNECTION, 0));
                    }
                } catch (CodedException codedError) {
                    getConnectionManager().handleError(context, codedError);
                }
            } while (!hasDownloaded && !cancelSignal.cancelled());
        }
        finally {
            downloadLock.unlock();
        }
        return hasDownloaded;
    }

    public boolean downloadFileWithRetry(Context context, String filename, String serialNumber,
                                         String targetFolderPath, String targetFileName) throws CodedException {
        downloadLock.lock();
        try {
            getConnectionManager().checkInit(context);
            boolean success = false;
            do {
                try {
                    success = downloadToFile(
                            new TerminalDownloadCall(this, filename, serialNumber),
                            targetFolderPath,
                            targetFileName,
                            new NeverCancelled(),
                            false)
                            ;
                    if (success) {
                        getConnectionManager().init(context);
                    }
                    else {
                        getConnectionManager().handleError(context, new ConnectionException(NetworkError.CANT_FIND_NEXT_CONNECTION, 0));
                    }
                } catch (CodedException codedError) {
                    getConnectionManager().handleError(context, codedError);
                }
            } while (!success);
            return success;
        }
        finally {
            downloadLock.unlock();
        }
    }

    public static boolean neverCancelled() {
        return false;
    }

}
