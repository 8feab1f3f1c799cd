/*
 * Lists the message types that the Head TYPE element can carry. Each JsonProperty name equals its
 * constant name, so the XML text is the constant spelled exactly, for example "GETDATAEXCHANGE".
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ExchangeState {
    @JsonProperty("INIT")
    INIT,
    @JsonProperty("AUTH")
    AUTH,
    @JsonProperty("XCHG")
    XCHG,
    @JsonProperty("GETDATAEXCHANGE")
    GETDATAEXCHANGE,
    @JsonProperty("SETDATAEXCHANGE")
    SETDATAEXCHANGE
}
