package com.sdk.common.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

/**
 * EcrResult drops any pair whose id or value holds a FlowTokens pair.
 */
@Getter
@Setter
public class KeyValue {

    @Expose
    @SerializedName("ID")
    private String id;
    @Expose
    @SerializedName("VALUE")
    private String value;

}
