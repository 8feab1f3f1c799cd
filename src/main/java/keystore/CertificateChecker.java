/*
 * Checks, reports on, installs and removes the terminal's certificate chain and RSA key pair, all
 * read and written through CertificateStore helpers keyed by an Android Context. Root sits at the
 * top, CAD and KDM certificates are checked against root, and the terminal certificate is checked
 * against CAD. Each link is tested by verifying the child's signature with the parent's public key
 * through Bouncy Castle. Status getters call the throwing verify methods and turn their exceptions
 * into error codes. Install methods save first and then verify, so the verify step reads the
 * certificate just saved.
 */
package keystore;

import static keystore.CertificateStore.deleteCadCertificate;
import static keystore.CertificateStore.deletePublicKey;
import static keystore.CertificateStore.deleteRootCertificate;
import static keystore.CertificateStore.deleteTermCertificate;
import static keystore.CertificateStore.hasPublicKey;
import static keystore.CertificateStore.loadCadCertificate;
import static keystore.CertificateStore.loadKdmCertificate;
import static keystore.CertificateStore.loadPublicKeyParams;
import static keystore.CertificateStore.loadRootCertificate;
import static keystore.CertificateStore.loadTermCertificate;
import static keystore.CertificateStore.saveCadCertificate;
import static keystore.CertificateStore.saveKdmCertificate;
import static keystore.CertificateStore.saveRootCertificate;
import static keystore.CertificateStore.saveTermCertificate;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.crypto.engines.RSABlindedEngine;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.NativeChannel;
import com.sdk.common.entities.CertificateInfo;
import com.sdk.common.entities.CertificateStatus;
import com.sdk.common.entities.CertificateType;
import com.sdk.common.utils.KeyCertConverter;
import util.RandomBytes;

import app.cashbox2.AppSettings;
import app.codec4.HexUtil;
import app.error.CodedException;
import app.error.ErrorCode;
import app.log.Logger;

import org.bouncycastle.asn1.x509.Certificate;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;

import certerrors.CadCertificateException;
import certerrors.CadStoreException;
import certerrors.ChainException;
import certerrors.KdmCertificateException;
import certerrors.KdmChainException;
import certerrors.KdmStoreException;
import certerrors.RootCertificateException;
import certerrors.RootFingerprintException;
import certerrors.RootStoreException;
import certerrors.TerminalCertificateException;
import certerrors.TerminalChainException;
import certerrors.TerminalStoreException;

import sdk.exceptions.PasswordException;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import org.bouncycastle.cert.X509CertificateHolder;

import org.bouncycastle.crypto.encodings.PKCS1Encoding;

public class CertificateChecker {
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String tag = "com.sdk.common.rkl.g";

    /**
     * Hex fingerprint the stored root must match; CertificateUtils.matchesFingerprint does the
     * comparison.
     */
    public static final String expectedFingerprint = "9778BDE289549DD6558A3DC90CE069090954D11A";

    /**
     * Reports only the terminal-to-CAD link. A missing terminal certificate or a broken chain
     * returns the exception's own code, while a missing CAD certificate is mapped to
     * RklError.ERROR_VERIFY_CERT.
     */
    public static ErrorCode getCertificateChainStatus(final Context context) {
        try {
            verifyTerminalAndCad(context);
            return ErrorCode.CommonError.ERROR_OK;
        } catch (final TerminalChainException | TerminalCertificateException err) {
            return err.getErrorCode();
        } catch (final CadCertificateException err) {
            return RklError.ERROR_VERIFY_CERT;
        }
    }

    /**
     * Throws RootCertificateException when no root can be loaded, and RootFingerprintException
     * when one loads but its fingerprint differs from expectedFingerprint.
     */
    public static void verifyRootFingerprint(final Context context)
            throws RootCertificateException, RootFingerprintException {
        final Certificate root = loadRootCertificate(context);
        if (!CertificateUtils.matchesFingerprint(root, expectedFingerprint)) {
            throw new RootFingerprintException();
        }
    }

    /**
     * Never throws for a load failure. ROOT, CAD and TERMINAL load their own certificate, and any
     * other type gets null and so MISSING. A load exception also yields MISSING, and the
     * expiration date is set only when a certificate was loaded.
     */
    public static CertificateInfo getCertificateInfo(final CertificateType certificateType,
                                                     final Context context) {
        CertificateInfo certificateInfo = new CertificateInfo();
        certificateInfo.setType(certificateType);
        try {
            final Certificate certificate;
            if (certificateType == CertificateType.ROOT) {
                certificate = loadRootCertificate(context);
            } else if (certificateType == CertificateType.CAD) {
                certificate = loadCadCertificate(context);
            } else if (certificateType == CertificateType.TERMINAL) {
                certificate = loadTermCertificate(context);
            } else {
                certificate = null;
            }
            if (certificate == null) {
                certificateInfo.setStatus(CertificateStatus.MISSING);
            } else {
                // Status comes only from comparing the end date with the current time.
                final CertificateStatus status = getValidityStatus(certificate);
                certificateInfo.setStatus(status);
                certificateInfo.setExpirationDate(certificate.getEndDate().getDate());
            }
        } catch (CodedException e) {
            certificateInfo.setStatus(CertificateStatus.MISSING);
            // The kind named in the log is chosen by exception class, so any CodedException other
            // than a root or CAD one is reported as Terminal.
            String certificateKind = e instanceof RootCertificateException ? "Root" :
                    e instanceof CadCertificateException ? "CAD" : "Terminal";
            Logger.getInstance().info(tag, String.format("%s certificate is not existed. Must be loaded new one", certificateKind));
        }

        return certificateInfo;
    }

    public static String getTerminalCertificatePem(final Context context)
            throws TerminalCertificateException {
        final Certificate certificate = loadTermCertificate(context);
        return CertificateUtils.toPem(certificate);
    }

    public static Certificate getTerminalCertificate(final Context context)
            throws TerminalCertificateException {
        return loadTermCertificate(context);
    }

    public static ErrorCode getRootCertificateStatus(final Context context) {
        try {
            verifyRootFingerprint(context);
            return ErrorCode.CommonError.ERROR_OK;
        } catch (final RootCertificateException | RootFingerprintException err) {
            return err.getErrorCode();
        }
    }

    /**
     * A missing root does not escape as its own type here, because verifyCadAgainstRoot turns it
     * into ChainException.
     */
    public static ErrorCode getCadCertificateStatus(final Context context) {
        try {
            verifyCadAgainstRoot(context);
            return ErrorCode.CommonError.ERROR_OK;
        } catch (final ChainException | CadCertificateException err) {
            return err.getErrorCode();
        }
    }

    public static Certificate getPrimaryCertificate(final Context context)
            throws KdmCertificateException {
        return loadKdmCertificate(context);
    }

    public static String getCadCertificatePem(final Context context)
            throws CadCertificateException {
        final Certificate certificate = loadCadCertificate(context);
        return CertificateUtils.toPem(certificate);
    }

    public static Certificate getCadCertificate(final Context context)
            throws CadCertificateException {
        return loadCadCertificate(context);
    }

    public static String getRootCertificatePem(final Context context)
            throws RootCertificateException {
        final Certificate certificate = loadRootCertificate(context);
        return CertificateUtils.toPem(certificate);
    }

    public static Certificate getRootCertificate(final Context context)
            throws RootCertificateException {
        return loadRootCertificate(context);
    }

    /**
     * Same comparison as verifyRootFingerprint, but applied to a certificate the caller supplies,
     * without reading the store.
     */
    public static boolean hasExpectedFingerprint(final Certificate cert) {
        return CertificateUtils.matchesFingerprint(cert, expectedFingerprint);
    }

    public static CertificateStatus getValidityStatus(final Certificate cert) {
        final long now_ms = new Date().getTime();
        // Strict less-than: a certificate whose end time equals the current millisecond is still
        // OK. The start date is not checked, so a certificate that is not yet valid also reports
        // OK.
        if (cert.getEndDate().getDate().getTime() < now_ms) {
            return CertificateStatus.EXPIRED;
        } else {
            return CertificateStatus.OK;
        }
    }

    /**
     * Load errors are thrown before the try, so they keep their own types; here a missing root
     * surfaces as RootCertificateException.
     */
    public static void verifyRootAndCad(final Context context)
            throws RootCertificateException, CadCertificateException, ChainException {
        final Certificate root =
                loadRootCertificate(context);
        final Certificate cad =
                loadCadCertificate(context);
        try {
            X509CertificateHolder cadChecker = new X509CertificateHolder(cad);
            X509CertificateHolder rootChecker = new X509CertificateHolder(root);
            BcRSAContentVerifierProviderBuilder provider = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder());
            if (!cadChecker.isSignatureValid(provider.build(rootChecker))) {
                throw new ChainException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ChainException();
        }
    }

    /**
     * Same signature check as verifyRootAndCad, but CAD is loaded first and a missing root becomes
     * ChainException, so callers see only chain or CAD errors.
     */
    public static void verifyCadAgainstRoot(final Context context)
            throws ChainException, CadCertificateException {
        final Certificate cad =
                loadCadCertificate(context);
        Certificate root;
        try {
            root = loadRootCertificate(context);
        } catch (final RootCertificateException internalErr) {
            throw new ChainException();
        }
        try {
            X509CertificateHolder cadChecker = new X509CertificateHolder(cad);
            X509CertificateHolder rootChecker = new X509CertificateHolder(root);
            BcRSAContentVerifierProviderBuilder provider = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder());
            if (!cadChecker.isSignatureValid(provider.build(rootChecker))) {
                throw new ChainException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ChainException();
        }
    }

    /**
     * Verifies the KDM certificate's signature with the root public key; any failure inside the
     * try becomes KdmChainException(0).
     */
    public static void verifyRootAndPrimary(final Context context)
            throws RootCertificateException, KdmChainException, KdmCertificateException {
        final Certificate kdmCertificate = loadKdmCertificate(context);
        Certificate rootCertificate = loadRootCertificate(context);
        try {
            X509CertificateHolder kdmChecker = new X509CertificateHolder(kdmCertificate);
            X509CertificateHolder rootChecker = new X509CertificateHolder(rootCertificate);
            BcRSAContentVerifierProviderBuilder provider = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder());
            if (!kdmChecker.isSignatureValid(provider.build(rootChecker))){
                throw new KdmChainException(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new KdmChainException(0);
        }
    }

    /**
     * Checks the terminal certificate against the CAD key only; the root is not consulted.
     */
    public static void verifyTerminalAndCad(final Context context)
            throws TerminalChainException, CadCertificateException, TerminalCertificateException{
        final Certificate terminalCertificate = loadTermCertificate(context);
        Certificate cad = loadCadCertificate(context);
        try {
            X509CertificateHolder terminalChecker = new X509CertificateHolder(terminalCertificate); // Terminal
            X509CertificateHolder cadChecker = new X509CertificateHolder(cad);
            BcRSAContentVerifierProviderBuilder provider = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder());
            if (!terminalChecker.isSignatureValid(provider.build(cadChecker))){
                throw new TerminalChainException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TerminalChainException();
        }
    }

    /**
     * Compares the first SERIALNUMBER subject attribute of the terminal certificate with the
     * device serial from AbstractTerminal. Returns false, with a warning log, when the certificate
     * is missing, conversion gives null, the attribute is absent (index 0 then throws) or anything
     * else fails.
     */
    public static boolean isTerminalSnMatching(final Context context) {
        boolean isEqual = false;
        try {
            final Certificate termCert = loadTermCertificate(context);
            X509Certificate x509Cert = (X509Certificate) KeyCertConverter.toCertificate(termCert);
            if (x509Cert != null) {
                // Serial number taken from the first subject attribute of that type
                String snDecoded = IETFUtils.valueToString(new JcaX509CertificateHolder(x509Cert).getSubject()
                        .getRDNs(BCStyle.SERIALNUMBER)[0].getFirst().getValue());
                isEqual = AbstractTerminal.getInstance().getSN().equals(snDecoded);
            }
        } catch (TerminalCertificateException e) {
            Logger.getInstance().warn(tag, "Terminal certificate is not exists");
        } catch (Exception e) {
            Logger.getInstance().warn(tag, "While checking terminal certificate has happened exception: "+ Log.getStackTraceString(e));
        }
        return isEqual;
    }

    /**
     * Encrypts a challenge with the stored public key (PKCS#1 v1.5) and passes it to the RKL
     * decrypt. The result is true only when the returned bytes equal the challenge and both keys
     * were reported present.
     */
    public static boolean verifyPrivateKeyDecryption(final Context context) {
        boolean verify = false;
        boolean isPubKeyExists = hasPublicKey(context);
        // The short-circuit && means hasPrivateKey is queried only when a public key is present.
        boolean isPrivateKeyExists = isPubKeyExists && AbstractTerminal.getInstance()
                .getCryptoDevice().getRKL().hasPrivateKey(context);
        // The round trip is attempted even when no key pair is present
        try {
            final RSAPublicKey pubKey = loadPublicKeyParams(context);
            byte[] challenge = null;
            // With tap2Phone the challenge is read from a NativeChannel; otherwise it is 16 random
            // bytes.
            if (AppSettings.tap2Phone) {
                final NativeChannel channel = new NativeChannel(0);
                challenge = channel.receive();
            } else {
                challenge = RandomBytes.generate(16);
            }
            if (pubKey != null) {

                PKCS1Encoding rsaEngine= new PKCS1Encoding(new RSABlindedEngine());
                // false marks the parameters as a public key, and init(true) selects encryption.
                rsaEngine.init(true, new RSAKeyParameters(false,
                                                          pubKey.getModulus(),
                                                          pubKey.getPublicExponent()));
                // Despite its name, this holds the RKL decrypt output, which is compared with the
                // original challenge.
                byte[] encryptedData = AbstractTerminal.getInstance().getCryptoDevice()
                        .getRKL().decrypt(context,
                                rsaEngine.processBlock(challenge, 0, challenge.length));
                if (encryptedData != null) {
                    verify = Arrays.equals(challenge, encryptedData);
                }
            } else {
                // Thrown only to reach the catch below, which leaves verify false.
                throw new PasswordException("Public key is null", 0);
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
        return isPrivateKeyExists && verify;
    }

    /**
     * Runs the root fingerprint, root-CAD, terminal-CAD and key round-trip checks in order, and
     * the first failure stops the rest. It then compares the public key inside the terminal
     * certificate with the stored one and returns true only when they are equal.
     */
    public static boolean verifyKeyPairAndCertificates(final Context context) {
        try {
            verifyRootFingerprint(context);
            verifyRootAndCad(context);
            verifyTerminalAndCad(context);
            if (verifyPrivateKeyDecryption(context)) {
                Certificate termCert = loadTermCertificate(context);
                SubjectPublicKeyInfo mTermCertSpki = termCert.getTBSCertificate().getSubjectPublicKeyInfo();
                RSAPublicKey mPubKeySpki = loadPublicKeyParams(context);
                // For an RSA key the SubjectPublicKeyInfo bit string holds the DER RSAPublicKey,
                // so both hex strings encode the same structure.
                String encodedPubKeyFromCert = HexUtil.bytesToHex(mTermCertSpki.getPublicKeyData().getBytes());
                String encodedPubKey = HexUtil.bytesToHex(mPubKeySpki.getEncoded());
                if (encodedPubKey.equals(encodedPubKeyFromCert)) {
                    return true;
                } else {
                    Logger.getInstance().debug(tag, "Public keys is not equals");
                    Logger.getInstance().debug(tag, "encodedPubKeyFromCert = " + encodedPubKeyFromCert);
                    Logger.getInstance().debug(tag, "encodedPubKey = " + encodedPubKey);
                }
            }
        } catch (RootCertificateException | TerminalCertificateException exception) {
            // A missing CAD certificate is not caught here; it falls to the generic branch below
            // and is logged with its stack trace.
            String certificateKind = exception instanceof RootCertificateException ? "Root" : "Terminal";
            Logger.getInstance().debug(tag, String.format("%s certificate is not existed. Must be loaded new one", certificateKind));
        } catch (Exception exception) {
            Logger.getInstance().debug(tag, "While checking certificates and keys has happened exception: "+
                                       Log.getStackTraceString(exception));
        }
        return false;
    }

    /**
     * Deletes root, CAD and terminal certificates, then the keys. An exception stops the remaining
     * deletions and returns false, while earlier deletions stay done.
     */
    public static boolean resetCertificates(final Context context) {
        try {
            deleteRootCertificate(context);
            deleteCadCertificate(context);
            deleteTermCertificate(context);
            deletePrivateKeyAndCertificate(context);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Saves the root without any fingerprint check.
     */
    public static void storeCertificate(final Context context, final String certificate)
            throws RootStoreException {
        saveRootCertificate(context, certificate);
    }

    /**
     * Saves the given text as the KDM certificate, then checks it against the stored root. A store
     * error is thrown before verification runs.
     */
    public static void installAndVerifyRoot(final Context context, final String certificate)
            throws KdmStoreException, KdmChainException,
            RootCertificateException, KdmCertificateException {
        saveKdmCertificate(context, certificate);
        verifyRootAndPrimary(context);
    }

    /**
     * Saves the CAD certificate, then verifies it against the root; a missing root surfaces as
     * RootCertificateException.
     */
    public static void installAndVerifyCad(final Context context, final String certificate)
            throws RootCertificateException, CadCertificateException, ChainException,
            CadStoreException {
        saveCadCertificate(context, certificate);
        verifyRootAndCad(context);
    }

    /**
     * Saves the terminal certificate, then verifies it against the stored CAD certificate.
     */
    public static void storeTerminalCertificate(final Context context, final String certificate)
        throws TerminalStoreException, CadCertificateException, TerminalChainException,
            TerminalCertificateException {
        saveTermCertificate(context, certificate);
        verifyTerminalAndCad(context);
    }

    public static void clearRootCertificate(final Context context) {
        deleteRootCertificate(context);
    }

    public static void clearCadCertificate(final Context context) {
        deleteCadCertificate(context);
    }

    public static void clearTerminalCertificate(final Context context) {
        deleteTermCertificate(context);
    }

    /**
     * Removes the private key on the crypto device first, then the stored public key.
     */
    public static void deletePrivateKeyAndCertificate(final Context context) {
        AbstractTerminal.getInstance().getCryptoDevice().getRKL().deletePrivateKey(context);
        deletePublicKey(context);
    }

    /**
     * True for API level 23 (M) and below.
     */
    public static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }
}
