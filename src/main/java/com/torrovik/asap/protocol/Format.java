package com.torrovik.asap.protocol;

import serialization.WireName;

/**
 * Tags written in the fmt attribute as short lower-case names.
 */
public enum Format {
    @WireName("str")
    STR,    //string
    @WireName("int")
    INT,    //integer
    @WireName("dbl")
    DBL,    //double
    @WireName("bin")
    BIN,    //binary
    @WireName("b64")
    B64;    //b64 encoded
}
