// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): the answer of the online IC step.
package com.cnepay.cnepayinterfacelib;

public class NotifyPBOCData {
}
