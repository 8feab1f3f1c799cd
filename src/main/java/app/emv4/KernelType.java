/*
 * Deprecated list of six kernel kinds, stored in KernelConfig's kernelTypes array.
 */
package app.emv4;

@Deprecated
public enum KernelType {
    PAYWAVE, PAYPASS, QPBOC, AMEX, DISCOVER, JCB
}
