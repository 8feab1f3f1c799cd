/*
 * Lists the allowed values of the fmt attribute. JsonProperty maps each constant to its lowercase
 * wire name, so B64 is written and read as "b64".
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Format {
    @JsonProperty("str")
    STR,    //string
    @JsonProperty("int")
    INT,    //integer
    @JsonProperty("dbl")
    DBL,    //double
    @JsonProperty("bin")
    BIN,    //binary
    @JsonProperty("b64")
    B64;    //b64 encoded
}
