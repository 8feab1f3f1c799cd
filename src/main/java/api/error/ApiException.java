/*
 * Checked exception. Its message constructors pass the detail message through
 * Preconditions.checkNotEmpty, so an empty message fails at construction.
 */
package api.error;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Checked exception whose detail message must not be empty.
 */
public class ApiException extends Exception {
    /**
     * The no-argument constructor skips that check, so its message stays null.
     */
    @Deprecated
    public ApiException() {
        super();
    }
    public ApiException(@NonNull String detailMessage) {
        super(Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty"));
    }

    public ApiException(@NonNull String detailMessage, Throwable cause) {
        super(Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty"), cause);
    }
}
