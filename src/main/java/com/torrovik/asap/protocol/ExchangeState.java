package com.torrovik.asap.protocol;

import serialization.WireName;

/**
 * Values of the TYPE header element. Each wire name equals the constant name.
 */
public enum ExchangeState {
    @WireName("INIT")
    INIT,
    @WireName("AUTH")
    AUTH,
    @WireName("XCHG")
    XCHG,
    @WireName("GETDATAEXCHANGE")
    GETDATAEXCHANGE,
    @WireName("SETDATAEXCHANGE")
    SETDATAEXCHANGE
}
