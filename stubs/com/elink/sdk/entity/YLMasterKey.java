// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLMasterKey (not available here): the reader's main key state; the adapter reads none of it.
package com.elink.sdk.entity;

public class YLMasterKey {
}
