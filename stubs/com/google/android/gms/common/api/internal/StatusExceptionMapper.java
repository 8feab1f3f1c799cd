// Stand-in for Play services' com.google.android.gms.common.api.internal.StatusExceptionMapper (Google Maven
// only, not served here): turns a failed Status into the exception a caller sees.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

public interface StatusExceptionMapper {

    Exception getException(Status status);
}
