/*
 * Lists eleven verification results; EMV_CVMR_NA is declared first, so its ordinal is 0, and the
 * rest follow in declaration order.
 */
package app.emv4;

public enum CvmResult {
    EMV_CVMR_NA,
    EMV_CVMR_NOCVM,
    EMV_CVMR_SIGNATURE,
    EMV_CVMR_ONLINEPIN,
    EMV_CVMR_CONFVERIFIED,
    EMV_CVMR_CDCVM,
    EMV_CVMR_OFFLINEPIN_PLAINTEXT,
    EMV_CVMR_OFFLINEPIN_ENCIPHER,
    EMV_CVMR_OFFLINEPIN_PLAINTEXT_SIGNATURE,
    EMV_CVMR_OFFLINEPIN_ENCIPHER_SIGNATURE,
    EMV_CVMR_SKIP_CVM
}
