package com.torrovik.asap.protocol;

/**
 * Protocol variant chosen by version negotiation: sync or async exchange, with V1 or V2 field
 * layout. UNSUPPORTED is returned for a version the server does not know.
 */
public enum API {
    VERSION_SYNC_FIELD_V1,
    VERSION_ASNC_FIELD_V1,
    VERSION_SYNC_FIELD_V2,
    VERSION_ASNC_FIELD_V2,
    UNSUPPORTED
}
