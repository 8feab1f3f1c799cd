/*
 * Runs terminal onboarding against a certificate service. It builds an init request from device
 * identifiers and the locally stored generic certificates, and checks the root and CA certificate
 * that come back. It then sends a certificate request carrying a CSR, an encrypted token and a
 * key-attestation chain. Subclasses supply the exchanges and extra request fields through the
 * abstract hooks, while this class parses, verifies, stores and expiry-checks certificates. The
 * rootCert, cadCert and termCert fields are filled by storeCertificates or loadCertificates before
 * the verify methods read them. load and check share the static locked flag, so only one of them
 * runs at a time across all instances.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import app.startup.AppContextProvider;

import org.bouncycastle.asn1.ASN1Primitive;

import transport.AddressException;
import app.exceptions.NotInitializedException;

import org.bouncycastle.asn1.x509.Certificate;

import certerrors.CadCertificateException;
import certerrors.CadStoreException;
import certerrors.ChainException;
import certerrors.RootCertificateException;
import certerrors.RootStoreException;
import certerrors.TerminalCertificateException;
import certerrors.TerminalStoreException;
import certerrors.TerminalChainException;

import keystore.CadException;
import keystore.CertificateChecker;
import keystore.CertificateStore;
import keystore.CertificateUtils;
import keystore.HashUtils;
import keystore.KeystoreEncrypter;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;

import androidx.core.content.ContextCompat;

import app.error.FileNames;

import exceptions.ConnectionException;

import flow.OnboardingFlow;

import app.codec4.HexUtil;

import listener.OnboardingListener;

import app.log.Logger;

import sdk.errorcodes.NetworkError;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.util.io.pem.PemReader;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import org.bouncycastle.cert.CertException;

import app.storage2.FilesUtils;

import app.network.UrlScheme;

import org.bouncycastle.operator.OperatorCreationException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTap2PhoneOnboarding implements OnboardingFlow {

    /**
     * Onboarding variants, each carrying a fixed short code string that getValue returns.
     */
    public enum Mode {
        LIGHT("P3"), FULL("P1");

        public String value;

        Mode(String str){
            this.value = str;
        }

        public String getValue(){
            return this.value;
        }

        /**
         * Builds a new array on each call, ordered LIGHT then FULL.
         */
        public static Mode[] all() {
            return new Mode[]{LIGHT, FULL};
        }
    }

    /**
     * First server exchange in load; the response must report success and carry a nonce plus a PEM
     * chain whose first two entries load treats as the root and the CA certificate.
     */
    public abstract CAT2PResponseMessage requestInit(Context context) throws CadException, NotInitializedException, ConnectionException;

    /**
     * Called by load after the CA certificate's signature has been checked and before
     * requestCerts.
     */
    public abstract void prepareCertRequest(Context context) throws CadException;

    /**
     * Called by load only when requestCerts succeeds; it receives the current value of the
     * replaceRoot field.
     */
    public abstract void storeResponse(CAT2PResponseMessage response, Context context, boolean replaceRoot) throws CadException;

    /**
     * Hook run by createInitRequest after the common fields are set and before they are logged, so
     * a subclass can add or override fields.
     */
    public abstract void fillInitRequest(CAInitRequestMessage request) throws CadException;

    /**
     * Same hook role for createCertRequest, which itself sets neither schema nor jws even though
     * it logs both afterwards.
     */
    public abstract void fillCertRequest(CAT2PCertRequestMessage request) throws CadException;

    /**
     * Second server exchange in load, given the nonce from the init response and the CA
     * certificate whose signature load just checked.
     */
    public abstract CAT2PResponseMessage requestCerts(Context context, String nonce, Certificate cac) throws CadException, NotInitializedException, ConnectionException;

    /**
     * Shared by all instances; when true, loadToken treats a missing or empty token file as a bad
     * token.
     */
    public static AtomicBoolean tokenRequired = new AtomicBoolean(false);

    /**
     * Process-wide mutex for check and load: each claims it with compareAndSet(false, true) and
     * clears it in finally.
     */
    public static AtomicBoolean locked = new AtomicBoolean(false);

    /**
     * Optional; notifyMessage does nothing while it is null.
     */
    public OnboardingListener listener;

    /**
     * Root, CA and terminal certificates of the current chain, set by storeCertificates or
     * loadCertificates and read by the verify, save and expiry methods.
     */
    public Certificate rootCert;

    public Certificate cadCert;

    public Certificate termCert;

    /**
     * Result of verifyChain: true when no stored root could be confirmed, so saveCertificates also
     * writes the new root; load later passes it to storeResponse.
     */
    public boolean replaceRoot;

    public BaseTap2PhoneOnboarding() {}

    public BaseTap2PhoneOnboarding(int unused) {}

    /**
     * Reads consecutive PEM blocks and turns each payload into a certificate, keeping their order;
     * text with no PEM blocks yields an empty array rather than an error.
     */
    public Certificate[] parseCertChain(String pemChain) throws CadException {
        // The zero-length array only tells toArray the element type; toArray allocates one of the
        // right size.
        Certificate[] arrayOfBcCertificate = new Certificate[0];
        ArrayList<Certificate> arrayList = new ArrayList();
        PemReader pemReader = new PemReader(new StringReader(pemChain));
        try {
            PemObject pemObject;
            while ((pemObject = pemReader.readPemObject()) != null)
                arrayList.add(Certificate.getInstance(pemObject.getContent()));
            return arrayList.<Certificate>toArray(arrayOfBcCertificate);
        } catch (IOException iOException) {
            // Any read failure on the PEM text is reported as INVALID_PEM, and the IOException
            // itself is dropped.
            throw new CadException(OnboardingErrorCode.INVALID_PEM, 0);
        }
    }

    /**
     * Expects the chain ordered root, CA, terminal. An invalid chain returns false without
     * touching the fields. Otherwise the chain is verified and saved, and the result of the final
     * key-pair and certificate check is returned.
     */
    public boolean storeCertificates(Context context, Certificate[] chain) throws CadException {
        if (!isValidChain(chain))
            return false;
        this.rootCert = chain[0];
        this.cadCert = chain[1];
        this.termCert = chain[2];
        // Must run before saveCertificates, since its result decides whether the root is written.
        this.replaceRoot = verifyChain(context);
        saveCertificates(context, this.replaceRoot);
        return CertificateChecker.verifyKeyPairAndCertificates(context);
    }

    /**
     * True only for exactly three non-null entries; null or any other length gives false.
     */
    public final boolean isValidChain(Certificate[] chain) {
        return (chain != null && chain.length == 3 && chain[0] != null && chain[1] != null && chain[2] != null);
    }

    /**
     * Checks the root fingerprint and the issuer links root to CA to terminal, then compares the
     * CA with any previously stored root. Returns true when the stored root fingerprint could not
     * be verified, meaning the new root should be saved. Returns false when a stored root passed
     * that check and also issued the CA certificate, or when such a root could not be loaded.
     */
    public final boolean verifyChain(Context paramContext) throws CadException {
        if (!CertificateUtils.matchesFingerprint(this.rootCert, "9778BDE289549DD6558A3DC90CE069090954D11A"))
            throw new CadException(OnboardingErrorCode.ROOT_CERT_SIGNATURE, 0);
        try {
            // The CadException thrown inside this try is caught by the generic catch and rethrown
            // with the same code, so every failure here, including a signature library error, ends
            // as CAD_CERT_SIGNATURE.
            if (!CertificateUtils.isIssuedBy(this.cadCert, this.rootCert))
                throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
        } catch (Exception exception) {
            throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
        }
        try {
            if (!CertificateUtils.isIssuedBy(this.termCert, this.cadCert))
                throw new CadException(OnboardingErrorCode.TERM_CERT_SIGNATURE, 0);
        } catch (Exception exception) {
            throw new CadException(OnboardingErrorCode.TERM_CERT_SIGNATURE, 0);
        }
        // Stays true unless verifyRootFingerprint returns without throwing; any exception from it
        // means the stored root is treated as absent.
        boolean bool = true;
        try {
            CertificateChecker.verifyRootFingerprint(paramContext);
            bool = false;
        } catch (Exception ignored) {}
        if (!bool)
            try {
                // A missing stored root is ignored here and leaves the result false; a stored root
                // that did not issue the new CA certificate rejects the chain.
                Certificate bcCertificate = CertificateStore.loadRootCertificate(paramContext);
                if(!CertificateUtils.isIssuedBy(this.cadCert, bcCertificate)){
                    throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
                }
            } catch (RootCertificateException ignored) {
            } catch (Exception exception) {
                throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
            }
        return bool;
    }

    /**
     * Writes the root only when saveRoot is true, then installs the CA and the terminal
     * certificate in that order; each store error type maps to its own onboarding error code.
     */
    private void saveCertificates(Context context, boolean saveRoot) throws CadException {
        try {
            if (saveRoot)
                CertificateStore.saveRootCertificate(context, CertificateUtils.toPem(this.rootCert));
            CertificateChecker.installAndVerifyCad(context, CertificateUtils.toPem(this.cadCert));
            CertificateChecker.storeTerminalCertificate(context, CertificateUtils.toPem(this.termCert));
        } catch (RootStoreException e) {
            throw new CadException(OnboardingErrorCode.ROOT_CERT_NOT_SAVED, 0);
        } catch (RootCertificateException e) {
            throw new CadException(OnboardingErrorCode.ROOT_CERT_NOT_EXISTS, 0);
        } catch (CadCertificateException e) {
            throw new CadException(OnboardingErrorCode.CAD_CERT_NOT_EXISTS, 0);
        } catch (ChainException e) {
            throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
        } catch (CadStoreException e) {
            throw new CadException(OnboardingErrorCode.CAD_CERT_NOT_SAVED, 0);
        } catch (TerminalStoreException e) {
            throw new CadException(OnboardingErrorCode.TERM_CERT_NOT_SAVED, 0);
        } catch (TerminalChainException e) {
            throw new CadException(OnboardingErrorCode.TERM_CERT_SIGNATURE, 0);
        } catch (TerminalCertificateException e) {
            throw new CadException(OnboardingErrorCode.TERM_CERT_NOT_EXISTS, 0);
        }
        try {
            // Only full onboarding stores the key pair, namely the one kept by the last createCsr
            // call, so createCsr has to run first.
            if(this instanceof FullOnboarding){
                AbstractTerminal.getInstance().getCryptoDevice().getRKL().saveKeyPair(context, this.keyPair);
            }

        } catch (SavePublicKeyException e) {
            // Public and private key save failures are reported under separate codes.
            throw new CadException(OnboardingErrorCode.PUBLIC_KEY_NOT_SAVED, 0);
        } catch (SavePrivateKeyException e) {
            throw new CadException(OnboardingErrorCode.PRIVATE_KEY_NOT_SAVED, 0);
        }
    }

    /**
     * Polls every 500 ms until locked is false. An interrupt stops the wait early, but callers
     * loop on compareAndSet, so they wait again if the flag is still held.
     */
    public final void waitForUnlock() {
        while (locked.get()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Returns one or two identifiers, depending on whether more than one active subscription is
     * supported. Without READ_PHONE_STATE, without a TelephonyManager, or on API 22, nothing is
     * added and the array is empty.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String[] getImeis(Context context){
        ArrayList<String> uuids = new ArrayList();
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0) {
            if (Build.VERSION.SDK_INT >= 22) {
                TelephonyManager telephonyManager;
                byte multiSim;
                telephonyManager = (TelephonyManager)context.getSystemService("phone");
                SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService("telephony_subscription_service");
                // Two slots when the subscription maximum is above one, otherwise one.
                if (subscriptionManager != null && subscriptionManager.getActiveSubscriptionInfoCountMax() > 1) {
                    multiSim = 1;
                } else {
                    multiSim = 0;
                }
                if (telephonyManager != null)
                    if (Build.VERSION.SDK_INT >= 29) {
                        // From API 29 random UUIDs, persisted per slot, replace hardware IDs, so
                        // the values stay the same across calls.
                        uuids = getOrCreateUuids(context, multiSim != 0 ? 2 : 1);
                    } else {
                        if (Build.VERSION.SDK_INT >= 26) {
                            // Null IMEIs become empty strings so the array never holds null; a
                            // dual-SIM device with slot 1 unreadable gives {imei0, ""}.
                            String imei0 = orEmpty(telephonyManager.getImei(0));
                            uuids.add(imei0);
                            if (multiSim != 0) {
                                String imei1 = orEmpty(telephonyManager.getImei(1));
                                uuids.add(imei1);
                            }
                        } else if (Build.VERSION.SDK_INT >= 23) {
                            // API 23 to 25 read each slot with getDeviceId instead of getImei.
                            String imei0 = orEmpty(telephonyManager.getDeviceId(0));
                            uuids.add(imei0);
                            if (multiSim != 0) {
                                String imei1 = orEmpty(telephonyManager.getDeviceId(1));
                                uuids.add(imei1);
                            }
                        }
                    }
            }
            // Both return paths build the array the same way from whatever the list holds.
            String[] arrayOfString = new String[uuids.size()];
            arrayOfString = uuids.<String>toArray(arrayOfString);
            return arrayOfString;
        }
        String[] result = new String[uuids.size()];
        result = uuids.<String>toArray(result);
        return result;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getMeid(Context context){
        return "";
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getSerialNumber(Context context) {
        String fallbackSerial;
        if (Build.VERSION.SDK_INT >= 29) {
            fallbackSerial = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0) {
                fallbackSerial = Build.getSerial();
            } else {
                fallbackSerial = Build.SERIAL;
            }
        } else {
            fallbackSerial = Build.SERIAL;
        }
        return fallbackSerial;
    }

    /**
     * Compares the certificate's end date with the current time in milliseconds; an end date
     * exactly equal to now does not count as expired.
     */
    public static boolean isExpired(Certificate bcCertificate) {
        long currentTimestamp = (new Date()).getTime();
        return bcCertificate.getEndDate().getDate().getTime() < currentTimestamp;
    }

    /**
     * Throws the caller's chosen code, which lets check report which certificate expired.
     */
    public final void checkExpiry(Certificate cert, OnboardingErrorCode onboardingErrorCode) throws CadException {
        if (isExpired(cert))
            throw new CadException(onboardingErrorCode, 0);
    }

    public final boolean hasPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == 0);
    }

    public void notifyMessage(String msg) {
        if (this.listener != null)
            this.listener.onMessage(msg);
    }

    /**
     * A tag of "CHECK" from a FullOnboarding instance logs under "ONBOARDING. CHECK.
     * FullOnboarding".
     */
    public final void log(String tag, String msg) {
        Logger.getInstance().debug("ONBOARDING. " + tag + ". " + getClass().getSimpleName(), msg);
    }

    /**
     * The root is kept unless deleteRoot is true; the CA and terminal certificates and the private
     * key with its certificate are removed on every call.
     */
    public void clearCertificates(Context context, boolean deleteRoot) {
        if (deleteRoot)
            CertificateStore.deleteRootCertificate(context);
        CertificateStore.deleteCadCertificate(context);
        CertificateStore.deleteTermCertificate(context);
        CertificateChecker.deletePrivateKeyAndCertificate(context);
    }

    @Override
    public void check() throws CadException {
        log("CHECK", "Start check");
        Context paramContext = StateRouter.getInstance().getGlobalManager().getStore().getContext();
        // Loops until this thread itself flips locked from false to true, making it the sole
        // holder.
        while (!locked.compareAndSet(false, true))
            waitForUnlock();
        try {
            AbstractTerminal cryptotep = AbstractTerminal.getInstance();
            String vsn = cryptotep.getSN();
            if (vsn == null ||vsn.isEmpty())
                throw new CadException(OnboardingErrorCode.VSN_NOT_FOUND, 0);
            if (!HashUtils.verifyHash(paramContext, HashUtils.PreferenceHashKey.VSN, vsn.getBytes()))
                throw new CadException(OnboardingErrorCode.VSN_NOT_FOUND, 0);
            // Fills the certificate fields that verifyCertChain and the expiry checks read next.
            loadCertificates(paramContext);
            verifyCertChain();
            if (!cryptotep.getCryptoDevice().getRKL().hasPrivateKey(paramContext))
                throw new CadException(OnboardingErrorCode.KEY_PAIR_NOT_EXISTS, 0);
            // Checked in the order root, CA, terminal, so when several have expired the root's
            // code is reported.
            checkExpiry(this.rootCert, OnboardingErrorCode.ROOT_CERT_EXPIRE);
            checkExpiry(this.cadCert, OnboardingErrorCode.CAD_CERT_EXPIRE);
            checkExpiry(this.termCert, OnboardingErrorCode.TERM_CERT_EXPIRE);
        } finally {
            locked.set(false);
        }
    }

    @RequiresApi(api = 26)
    public byte[] loadToken(Context paramContext) throws CadException {
        byte[] tokenBytes = new byte[16];
        boolean isBadToken = true;
        boolean badContent = false;
        File configFile = FilesUtils.getFile(paramContext, "", FileNames.ConfigFile.CONF_FILE_TOKEN.fileName);
        try {
            if (configFile != null) {
                KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY);
                // The encrypter lock covers the read and the decrypt, and finally releases it even
                // when they throw.
                encrypter.getLockHolder().lock();
                try {
                byte[] fileBytes = Files.readAllBytes(configFile.toPath());
                if (fileBytes.length != 0) {
                    byte[] decoded = encrypter.decrypt(fileBytes);
                    if (HashUtils.verifyHash(paramContext, HashUtils.PreferenceHashKey.TOKEN, decoded)) {
                        // Copies at most 16 bytes; a 10-byte token fills positions 0 to 9 and
                        // leaves 10 to 15 zero.
                        for (int b = 0; decoded.length > b && 16 > b; b++)
                            tokenBytes[b] = decoded[b];
                    } else {
                        badContent = true;
                    }
                } else if (tokenRequired.get()) {
                    badContent = true;
                }
                } finally {
                    encrypter.getLockHolder().unlock();
                }
                // Assigned only after the read completes, so if anything throws earlier,
                // isBadToken keeps its initial true.
                isBadToken = badContent;
            } else if (!tokenRequired.get()) {
                isBadToken = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Marks the token as missing or invalid
        if (isBadToken)
            tokenBytes[5] = 32;
        return tokenBytes;
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    public void reset() throws CadException {}

    @Override
    public void load() throws CadException, ConnectionException {
        Context context = AppContextProvider.getContext();
        notifyMessage(Translator.getInstance().get("ONBOARDING_MESSAGE_START_LOAD_CERTS"));
        log("LOAD_CERTS", "Start load");
        while (!locked.compareAndSet(false, true))
            waitForUnlock();
        log("LOAD_CERTS", "End wait lock");
        log("LOAD_CERTS", "locked");
        try {
            // A RemoteException while releasing the service is ignored, so onboarding continues.
            if (StateRouter.getInstance().getGlobalManager().getServiceBinder().getConnection().isConnected())
                StateRouter.getInstance().getGlobalManager().getServiceBinder().getConnection().getService().release();
        } catch (RemoteException remoteException) {
        }
        try {
            log("LOAD_CERTS", "Run beforeLoadCerts");
            log("LOAD_CERTS", "CA-Service init");
            try {
                CaService.getInstance().init(context);
            } catch (AddressException hostResolveException) {
                // A host lookup failure is reported as UNKNOWN_HOST.
                throw new ConnectionException(NetworkError.UNKNOWN_HOST, 0);
            }
            try {
                log("LOAD_CERTS", "Before init request");
                notifyMessage(Translator.getInstance().get("ONBOARDING_MESSAGE_BEFORE_INIT"));
                CAT2PResponseMessage initResponse = requestInit(context);
                log("LOAD_CERTS", "After init request");
                if (initResponse.isSuccess()) {
                    log("LOAD_CERTS", "Init is success");
                    notifyMessage(Translator.getInstance().get("ONBOARDING_MESSAGE_AFTER_INIT"));
                    String nonce = initResponse.getData().getNonce();
                    String caPem = initResponse.getData().getCaPem();
                    // Only the first two entries are read: index 0 as the root and index 1 as the
                    // CA certificate.
                    Certificate[] certChain = parseCertChain(caPem);
                    Certificate cert = certChain[0];
                    Certificate cac = certChain[1];
                    log("LOAD_CERTS", "Inited certificate chain");
                    // The fingerprint is checked on the root the server sent.
                    if (CertificateUtils.matchesFingerprint(cert, "9778BDE289549DD6558A3DC90CE069090954D11A")) {
                        if (cac != null) {
                            try {
                                log("LOAD_CERTS", "Checking signature ca-cert");
                                // From here cert is the locally stored generic root, so the CA
                                // certificate is checked against the local copy, not the root just
                                // received.
                                cert = CertificateStore.loadGenericRootCertificate(context);
                                if (CertificateUtils.isIssuedBy(cac, cert)) {
                                    log("LOAD_CERTS", "Checking signature ca-cert is success");
                                } else {
                                    log("LOAD_CERTS", "ERROT checking signature ca-cert");
                                    throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
                                }
                            } catch (OperatorCreationException | CertException e) {
                                log("LOAD_CERTS", "ERROR CA-CERT: " + e.getClass().getSimpleName() + "; Message: " + e.getMessage());
                                throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
                            }
                            log("LOAD_CERTS", "Before cert request");
                            prepareCertRequest(context);
                            notifyMessage(Translator.getInstance().get("ONBOARDING_MESSAGE_BEFORE_GETCERTS"));
                            CAT2PResponseMessage certsResponse = requestCerts(context, nonce, cac);
                            log("LOAD_CERTS", "After cert request");
                            if (certsResponse.isSuccess()) {
                                storeResponse(certsResponse, context, this.replaceRoot);
                                // the host this terminal's transactions go to (AriaConnector reads it)
                                saveHostUri(context, certsResponse.getData().getConfig().getHostUri());
                            } else {
                                throw new ConnectionException(NetworkError.NETWORK, 0);
                            }
                        } else {
                            log("LOAD_CERTS", "CA-Cert not exists ERROR");
                            throw new CadException(OnboardingErrorCode.CAD_CERT_NOT_EXISTS, 0);
                        }
                    } else {
                        log("LOAD_CERTS", "CA-Root-Cert Fingerprint ERROR");
                        throw new CadException(OnboardingErrorCode.ROOT_CERT_SIGNATURE, 0);
                    }
                } else {
                    log("LOAD_CERTS", "Init is ERROR");
                    throw new ConnectionException(NetworkError.NETWORK, 0);
                }
            } catch (NotInitializedException e) {
                log("LOAD_CERTS", "NotInitializedException = " + Log.getStackTraceString(e));
                throw new CadException(OnboardingErrorCode.CA_SERVICE_NOT_INITED, 0);
            } catch (RootCertificateException e) {
                log("LOAD_CERTS", "RootCertificateException = " + Log.getStackTraceString(e));
                throw new CadException(OnboardingErrorCode.ROOT_CERT_NOT_EXISTS, 0);
            } catch (ProviderException e) {
                log("LOAD_CERTS", "java security exeption " + e.toString());
                throw new CadException(OnboardingErrorCode.JWS_GEN_FAIL, 0);
            }
        } finally {
            // Cleared on every exit, including thrown errors.
            locked.set(false);
            log("LOAD_CERTS", "unlocked");
        }
    }

    /**
     * Loads the three stored certificates into the fields and stops at the first missing one with
     * its NOT_EXISTS code.
     */
    public void loadCertificates(Context context) throws CadException {
        try {
            this.rootCert = CertificateStore.loadRootCertificate(context);
        } catch (RootCertificateException e) {
            throw new CadException(OnboardingErrorCode.ROOT_CERT_NOT_EXISTS, 0);
        }
        try {
            this.cadCert = CertificateStore.loadCadCertificate(context);
        } catch (CadCertificateException e) {
            throw new CadException(OnboardingErrorCode.CAD_CERT_NOT_EXISTS, 0);
        }
        try {
            this.termCert = CertificateStore.loadTermCertificate(context);
        } catch (TerminalCertificateException e) {
            throw new CadException(OnboardingErrorCode.TERM_CERT_NOT_EXISTS, 0);
        }
    }

    @SuppressLint("MissingPermission")
    public CAInitRequestMessage createInitRequest(Context context) throws CadException {
        CAInitRequestMessage result = new CAInitRequestMessage(0);
        Certificate rootCert, cadCert, termCert;
        try {
            rootCert = CertificateStore.loadGenericRootCertificate(context);
        } catch (RootCertificateException e) {
            throw new CadException(OnboardingErrorCode.ROOT_CERT_NOT_EXISTS, 0);
        }
        try {
            cadCert = CertificateStore.loadGenericCadCertificate(context);
        } catch (CadCertificateException e) {
            throw new CadException(OnboardingErrorCode.CAD_CERT_NOT_EXISTS, 0);
        }
        try {
            termCert = CertificateStore.loadGenericTermCertificate(context);
        } catch (TerminalCertificateException e) {
            throw new CadException(OnboardingErrorCode.TERM_CERT_NOT_EXISTS, 0);
        }
        AbstractTerminal cryptotep = AbstractTerminal.getInstance();
        String serialNumber = cryptotep.getSN();
        HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.VSN, serialNumber);
        String hexRootPoket1 = "9778BDE289549DD6558A3DC90CE069090954D11A";
        CertificateUtils.matchesFingerprint(rootCert, hexRootPoket1);
        // Phone starts empty here; fillInitRequest, which runs later, can still set it.
        result.phone = "";
        result.setImeis(getImeis(context));
        result.versionString = serialNumber;
        result.setSerialNumber(getSerialNumber(context));
        result.posPem = CertificateUtils.toPem(rootCert) + CertificateUtils.toPem(cadCert) + CertificateUtils
                .toPem(termCert);
        fillInitRequest(result);
        log("ONBOARDING-REQUEST.INIT", "Phone: " + result.phone);
        for (String imei : result.imeis)
            log("ONBOARDING-REQUEST.INIT", "Imei: " + imei);
        log("ONBOARDING-REQUEST.INIT", "Vsn: " + result.versionString);
        log("ONBOARDING-REQUEST.INIT", "Sn: " + result.serialNumber);
        log("ONBOARDING-REQUEST.INIT", "Schema: " + result.schema);
        log("ONBOARDING-REQUEST.INIT", "PosPem: " + result.posPem);
        return result;
    }
    /**
     * Replaced on each createCsr call and saved by saveCertificates for full onboarding.
     */
    public PEMKeyPair keyPair;
    /**
     * Replaces keyPair with a new pair from the subclass's createKeyPair, then has the RKL build a
     * CSR from it; a CSR failure maps to RKL_FAIL_GEN_CSR.
     */
    public final String createCsr(Context context) throws CadException {
        try {
            keyPair = createKeyPair(context);
            return AbstractTerminal.getInstance().getCryptoDevice().getRKL().generateCSR(keyPair);
        } catch (CSRGenerationException e) {
            throw new CadException(OnboardingErrorCode.RKL_FAIL_GEN_CSR, 0);
        }
    }

    public abstract PEMKeyPair createKeyPair(Context context) throws CadException;

    @RequiresApi(api = 26)
    public CAT2PCertRequestMessage createCertRequest(Context context, String aid, Certificate cac) throws CadException {
        CAT2PCertRequestMessage result = new CAT2PCertRequestMessage(0);
        byte[] serverToken = loadToken(context);
        RSAPublicKey publicKeyInfoStructure;
        byte[] encryptedToken;

        try {
            try {
                // Expects the CA certificate to hold an RSA key in PKCS#1 form; bytes that cannot
                // be parsed map to RKL_FAIL_ENCRYPT.
                ASN1Primitive helper = ASN1Primitive.fromByteArray(cac.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
                publicKeyInfoStructure = RSAPublicKey.getInstance(helper);
            } catch (IOException e) {
                throw new CadException(OnboardingErrorCode.RKL_FAIL_ENCRYPT, 0);
            }
            encryptedToken = AbstractTerminal.getInstance().getCryptoDevice().getRKL().encrypt(context, serverToken, publicKeyInfoStructure);
        } catch (LoadPrivateKeyException e) {
            throw new CadException(OnboardingErrorCode.RKL_FAIL_LOAD_PRIVATE_KEY, 0);
        } catch (EncryptException e) {
            throw new CadException(OnboardingErrorCode.RKL_FAIL_ENCRYPT, 0);
        }
        String csr = createCsr(context);
        result.nonce = aid;
        result.csr = csr;
        result.pem = generateAttestedChainPem(aid);
        // The encrypted token is sent as a hex string.
        result.token = HexUtil.bytesToHex(encryptedToken);
        fillCertRequest(result);
        log("ONBOARDING-REQUEST.GET-CERTS", "Nonce: " + result.nonce);
        log("ONBOARDING-REQUEST.GET-CERTS", "Schema: " + result.schema);
        log("ONBOARDING-REQUEST.GET-CERTS", "Csr: " + result.csr);
        log("ONBOARDING-REQUEST.GET-CERTS", "Jws: " + result.jws);
        log("ONBOARDING-REQUEST.GET-CERTS", "Pem: " + result.pem);
        log("ONBOARDING-REQUEST.GET-CERTS", "Token: " + result.token);
        return result;
    }

    /**
     * Generates an RSA 2048 signing key with exponent 65537 in the Android keystore under alias
     * "Key1", using the nonce as the attestation challenge. Returns that key's certificate chain
     * as PEM blocks.
     */
    public String generateAttestedChainPem(String aid) throws CadException {
        byte[] challenge = new byte[128];
        // Takes 128 bytes starting at aid.length() - 128 of the encoded nonce. For a nonce with
        // one byte per character these are its last 128 bytes, so a 200-character nonce gives
        // bytes 72 to 199. A nonce shorter than 128 characters makes the offset negative and
        // arraycopy throws.
        System.arraycopy(aid.getBytes(), aid.length() - 128, challenge, 0, 128);

        String alias = "Key1";
        KeyPairGenerator keyPairGenerator;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            } else {
                keyPairGenerator = null;
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new CadException(OnboardingErrorCode.KA_FAIL_GEN_KEY_PAIR, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The parameter spec, including the attestation challenge, is built only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                        .setUserAuthenticationValidityDurationSeconds(10 * 30)
                        .setAttestationChallenge(challenge);
                // StrongBox backing is requested from API 28.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    builder.setIsStrongBoxBacked(true);
                }
                try {
                    if (keyPairGenerator == null)
                        throw new CadException(OnboardingErrorCode.KA_FAIL_GEN_KEY_PAIR, 0);
                    keyPairGenerator.initialize(builder.build());
                } catch (InvalidAlgorithmParameterException e) {
                    throw new CadException(OnboardingErrorCode.KA_FAIL_GEN_KEY_PAIR, 0);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    keyPairGenerator.generateKeyPair();
                } catch (StrongBoxUnavailableException strongBoxUnavailableException) {
                    // Retry without StrongBox when the device has none
                    KeyGenParameterSpec.Builder fallbackBuilder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                            .setUserAuthenticationValidityDurationSeconds(10 * 30)
                            .setAttestationChallenge(challenge);
                    // The fallback spec matches the first one in every setting except the
                    // StrongBox request.
                    try {
                        keyPairGenerator.initialize(fallbackBuilder.build());
                    } catch (InvalidAlgorithmParameterException e) {
                        throw new CadException(OnboardingErrorCode.KA_FAIL_GEN_KEY_PAIR, 0);
                    }
                    keyPairGenerator.generateKeyPair();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyPairGenerator.generateKeyPair();
            }
        }

        KeyStore keyStore;
        java.security.cert.Certificate[] certificateChain;
        try {
            // load(null) must be called before the Android keystore can be read.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (KeyStoreException | java.security.cert.CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new CadException(OnboardingErrorCode.KA_FAIL_LOAD_KEY_STORE, 0);
        }

        try {
            // Fetches the chain for the key just generated under the same alias, leaf certificate
            // first.
            certificateChain = keyStore.getCertificateChain(alias);
        } catch (KeyStoreException e) {
            throw new CadException(OnboardingErrorCode.KA_FAIL_LOAD_CHAIN, 0);
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (java.security.cert.Certificate certificate : certificateChain) {
            try {
                PemObject pemObject = new PemObject("CERTIFICATE", certificate.getEncoded());
                StringWriter stringWriter = new StringWriter();
                PemWriter pemWriter = new PemWriter(stringWriter);
                pemWriter.writeObject(pemObject);
                pemWriter.flush();
                stringBuilder.append(stringWriter.toString());
                // Each PEM block is followed by two line breaks.
                stringBuilder.append("\n\n");
            } catch (CertificateEncodingException e) {
                throw new CadException(OnboardingErrorCode.KA_FAIL_CERT_ENCODE, 0);
            } catch (IOException e) {
                // If the writer throws, nothing is appended for that certificate and the loop
                // moves on to the next one.
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    public final String orEmpty(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Same three checks as the start of verifyChain but with no comparison against a stored root;
     * check uses it on the loaded certificates.
     */
    public final void verifyCertChain() throws CadException {
        if (!CertificateUtils.matchesFingerprint(this.rootCert, "9778BDE289549DD6558A3DC90CE069090954D11A"))
            throw new CadException(OnboardingErrorCode.ROOT_CERT_SIGNATURE, 0);
        try {
            if (!CertificateUtils.isIssuedBy(this.cadCert, this.rootCert))
                throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
        } catch (Exception exception) {
            throw new CadException(OnboardingErrorCode.CAD_CERT_SIGNATURE, 0);
        }
        try {
            if (!CertificateUtils.isIssuedBy(this.termCert, this.cadCert))
                throw new CadException(OnboardingErrorCode.TERM_CERT_SIGNATURE, 0);
        } catch (Exception exception) {
            throw new CadException(OnboardingErrorCode.TERM_CERT_SIGNATURE, 0);
        }
    }

    /**
     * Loads or creates one UUID per slot under the preference names UUID_0, UUID_1 and so on,
     * saving any generated value so later calls return the same strings. With numUuid 2 and only
     * UUID_0 stored, it returns the stored value plus a new one saved as UUID_1.
     */
    public final ArrayList<String> getOrCreateUuids(Context context, int numUuid) {
        ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < numUuid; i++) {
            String preferenceName = "UUID_" + i;
            String uuid = AbstractTerminal.getInstance().getEncryptPreferences().loadValue(context, preferenceName);

            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                AbstractTerminal.getInstance().getEncryptPreferences().saveValue(context, preferenceName, uuid);
            }

            result.add(uuid);
        }

        return result;
    }

    /**
     * Prefixes the scheme when the URI text does not contain it anywhere, then encrypts the URI
     * with the default keystore encrypter. In the callback it writes the ciphertext as hex to the
     * host URI config file and stores a hash of the plain URI.
     */
    public void saveHostUri(Context ctx, String hostUri) throws CadException {
        if (!hostUri.contains(UrlScheme.HTTP.scheme)) {
            hostUri = UrlScheme.HTTP.scheme + "://" + hostUri;
        }
        // Copied into a final local so the anonymous callback can capture it.
        final String finalUri = hostUri;
        try {
            AtomicBoolean complete = new AtomicBoolean(false);
            KeystoreEncrypter.getDefaultInstance().lockEncrypt(new BaseKeystoreEncrypter.DataCallback() {
                @Override
                public byte[] dataForPrepare() {
                    return finalUri.getBytes();
                }

                @Override
                public boolean cancelled() {
                    return complete.get();
                }

                @Override
                public void preparedData(byte[] preparedData) {
                    FilesUtils.writeFile(
                            new File(FilesUtils.getConfDir(ctx),
                                    FileNames.ConfigFile.CONF_FILE_HOST_URI.fileName),
                            HexUtil.bytesToHex(preparedData)
                    );

                    // The hash covers the plain URI with its scheme, not the ciphertext.
                    HashUtils.PreferenceAccess.writePreference(ctx, HashUtils.PreferenceHashKey.HOST_URI, HashUtils.hashString(finalUri));
                    complete.set(true);
                }
            });
        } catch (Exception e) {
            // Any exception thrown out of lockEncrypt becomes HOST_URI_NOT_SAVED.
            e.printStackTrace();
            throw new CadException(OnboardingErrorCode.HOST_URI_NOT_SAVED, 0);
        }
    }
}
