/*
 * Enumerates two DUKPT base key kinds, BDK and IPEK, as plain constants.
 */
package pinpad;

public enum DukptBaseKeyType {
    BDK,
    IPEK
}
