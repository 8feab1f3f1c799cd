package com.selderix.i9000s.api.emv;

/** An application (AID) loaded into the contact EMV kernel. */
public class EmvAidData {
    public String aid;
}
