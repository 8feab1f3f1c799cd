/*
 * Base for request handlers, giving a head check that requires non-empty auth and id values and a
 * null-or-empty string test.
 */
package app.auth.session;

import com.torrovik.asap.protocol.RequestWrapper;

import sdk.exceptions.SdkException;

import androidx.annotation.NonNull;

public abstract class RequestHandler {
    public RequestHandler() {}

    /**
     * Auth is checked first, so a head lacking both values fails with 11, not 13.
     */
    public void verifyRequestHead(@NonNull RequestWrapper<?> wrapper) throws SdkException {
        String authField = wrapper.getHead().getAuth();
        if (authField == null || authField.isEmpty()) {
            throw new SdkException(11);
        }
        String originId = wrapper.getHead().getId();
        if (originId == null || originId.isEmpty()) {
            throw new SdkException(13);
        }
    }

    // The second argument is not used
    public final boolean hasText(String str, String sign) {
        if(str==null || str.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * The argument is ignored; InitHandler passes 0.
     */
    public RequestHandler(int ignored) {}
}
