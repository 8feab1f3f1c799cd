package app.emv4;

/**
 * Contactless kernel an AID is appended to; the ordinal is the EMV Book C kernel id the kernel takes.
 */
public enum ContactlessKernelType {
    NONE, KERNEL1, MASTERCARD, VISA, AMEX, JCB, DISCOVER, UNIONPAY
}
