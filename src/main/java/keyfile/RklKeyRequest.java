package keyfile;

import android.content.Context;

/**
 * What RklKeyFetcher needs to fetch the generic RKL key file: the application context.
 */
public class RklKeyRequest {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
