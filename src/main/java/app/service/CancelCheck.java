/*
 * Canceller that never reports cancellation; stop-list downloads use it.
 */
package app.service;

import app.data.RemoteService;

public final class CancelCheck implements RemoteService.Canceller {

    @Override
    public final boolean cancelled() {
        return WebServiceClient.neverCancelled();
    }

}
