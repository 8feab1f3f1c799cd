package com.sdk.common.entities;

import kg.a_2;
import kg.c_2;
import lombok.Getter;
import lombok.Setter;

/**
 * EcrResult drops any pair whose id or value holds a FlowTokens pair.
 */
@Getter
@Setter
public class KeyValue {

    @a_2
    @c_2("ID")
    private String id;
    @a_2
    @c_2("VALUE")
    private String value;

}
