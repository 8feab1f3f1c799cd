/*
 * Status code constants for SafetyNet failures, added on top of the general codes inherited from
 * CommonStatusCodes so both sets are reachable through this class.
 */
package safetynet;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class SafetyNetStatusCodes extends CommonStatusCodes {
    /**
     * Each value is distinct and lies between 12000 and 12018, so comparing a status code with
     * these names identifies a single SafetyNet error.
     */
    public static final int ERROR_API_DISABLED = 12009;
    public static final int ERROR_ATTESTATION_FAILED = 12012;
    public static final int ERROR_CANCELLED = 12018;
    public static final int ERROR_DENIED = 12004;
    public static final int ERROR_INTERNAL = 12000;
    public static final int ERROR_INVALID_REQUEST = 12003;
    public static final int ERROR_LOCAL_FAILURE = 12015;
    public static final int ERROR_NETWORK = 12005;
    public static final int ERROR_NOT_CONNECTED = 12001;
    public static final int ERROR_PACKAGE_INVALID = 12013;
    public static final int ERROR_RATE_LIMITED = 12010;
    public static final int ERROR_SCAN_FAILED = 12011;
    public static final int ERROR_SERVICE_UNAVAILABLE = 12006;
    public static final int ERROR_SIGNATURE_INVALID = 12014;
    public static final int ERROR_TIMEOUT = 12002;
    public static final int ERROR_UNSUPPORTED = 12017;
    public static final int ERROR_UPDATE_REQUIRED = 12007;
    public static final int ERROR_VERSION_OUTDATED = 12008;

    public SafetyNetStatusCodes() {
        super();
    }
}
