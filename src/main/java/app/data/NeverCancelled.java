/*
 * Canceller that never signals cancellation, for downloads that run until they complete.
 */
package app.data;

public final class NeverCancelled implements RemoteService.Canceller {
    @Override
    public final boolean cancelled() {
        return FileDownloader.neverCancelled();
    }
}
