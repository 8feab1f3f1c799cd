package com.selderix.i9000s.api.emv;

/** An application (AID) loaded into a contactless kernel. */
public class ContactlessAidData {
    public String aid;
}
