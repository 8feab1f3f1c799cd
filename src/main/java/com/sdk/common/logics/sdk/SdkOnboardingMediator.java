/*
 * Connects the SDK's onboarding API to the onboarding flows and the certificate store. Flows come
 * from OnboardingFactory and report through a StatusUpdater built here. The updater ignores
 * progress events and posts each completion or error event to an OnboardingCallback on the Android
 * main thread, with errors wrapped in SDKException. Certificate status comes from
 * CertificateStore, formatting runs on a new background thread, and client certificates and keys
 * go directly to the AsapClient singleton.
 */
package com.sdk.common.logics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.entities.CertificateChain;
import com.sdk.common.entities.CertificateChainType;
import com.sdk.common.entities.CertificateInfo;
import com.sdk.common.entities.CertificateStatus;
import com.sdk.common.entities.CertificateType;
import com.sdk.common.rkl.onboarding.tap2phone.BaseTap2PhoneOnboarding;
import com.sdk.common.rkl.onboarding.tap2phone.LightOnboarding;

import org.bouncycastle.asn1.x509.Certificate;

import exceptions.LoadCadCertificateException;
import exceptions.LoadRootCertificateException;
import exceptions.LoadTermCertificateException;

import app.client.AsapClient;

import app.error.CodedException;

import sdk.exceptions.HardwareException;
import sdk.exceptions.PasswordException;

import keystore.CadException;
import keystore.CertificateChecker;
import keystore.CertificateStore;

import app.log.Logger;

import onboarding.OnboardingMediator;

import exceptions.ConnectionException;

import onboarding.Onboarding;

import errors.BusyException;

import rkl.StatusUpdater;

import app.startup.AppContextProvider;

import java.util.ArrayList;
import java.util.Date;

public class SdkOnboardingMediator implements OnboardingMediator {

    private static final String TAG = SdkOnboardingMediator.class.getSimpleName();

    /**
     * Never returns null: an unknown type, a null certificate or a load exception each give status
     * MISSING, and only a loaded certificate gets a status and an expiration date.
     */
    private CertificateInfo createCertificationInfo(CertificateType type, Context context) {
        CertificateInfo info = new CertificateInfo();
        info.setType(type);

        Certificate certificate = null;

        try {
            if (type == CertificateType.ROOT) {
                certificate = CertificateStore.loadRootCertificate(context);
            } else if (type == CertificateType.CAD) {
                certificate = CertificateStore.loadCadCertificate(context);
            } else if (type == CertificateType.TERMINAL) {
                certificate = CertificateStore.loadTermCertificate(context);
            }

            if (certificate == null) {
                info.setStatus(CertificateStatus.MISSING);
                return info;
            }

            info.setStatus(getCertificateStatus(certificate));
            info.setExpirationDate(certificate.getEndDate().getDate());
        } catch (LoadRootCertificateException | LoadCadCertificateException | LoadTermCertificateException e) {
            info.setStatus(CertificateStatus.MISSING);

            // Defaults to Terminal, so a LoadTermCertificateException needs no branch of its own.
            String certificateName = "Terminal";
            if (e instanceof LoadRootCertificateException) {
                certificateName = "Root";
            } else if (e instanceof LoadCadCertificateException) {
                certificateName = "CAD";
            }

            Logger.getInstance().info(TAG, String.format("%s certificate is not existed. Must be loaded new one", certificateName));
        }

        return info;
    }

    /**
     * Only an end date strictly before now counts as expired; an end date equal to the current
     * millisecond still gives OK.
     */
    private CertificateStatus getCertificateStatus(Certificate certificate) {
        long now = new Date().getTime();
        long expirationDate = certificate.getEndDate().getDate().getTime();

        if (expirationDate < now) {
            return CertificateStatus.EXPIRED;
        }

        return CertificateStatus.OK;
    }

    /**
     * Both mode queries return false.
     */
    public static boolean isDemoMode() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    private StatusUpdater getStatusUpdater(OnboardingCallback callback) {
        // Progress callbacks do nothing; only completion and error callbacks reach the
        // OnboardingCallback, and each drops its errorCode argument and uses one fixed SDK code
        // instead.
        return new StatusUpdater() {
            @Override
            public void onInitStarted() {
                // nothing to do
            }

            @Override
            public void onCertsStarted() {
                // nothing to do
            }

            @Override
            public void onRootStarted() {
                // nothing to do
            }

            @Override
            public void onCadStarted() {
                // nothing to do
            }

            @Override
            public void onCsrStarted() {
                // nothing to do
            }

            @Override
            public void onKeyPairStarted() {
                // nothing to do
            }

            @Override
            public void onKeyGenerating() {
                // nothing to do
            }

            @Override
            public void onCertSaved() {
                // nothing to do
            }

            @Override
            public void onDownloadStarted() {
                // nothing to do
            }

            @Override
            public void onSuccess() {
                // Posted rather than called directly, so the callback runs on the main thread
                // after this method has returned.
                mainThread(() -> notifySuccess(callback));
            }

            @Override
            public void onCsrGenerationError() {
                mainThread(() -> notifyCsrGenerationError(callback));
            }

            @Override
            public void onKeyPairGenerationError() {
                mainThread(() -> notifyKeyPairGenerationError(callback));
            }

            @Override
            public void onCertsAuthError(app.error.ErrorCode errorCode) {
                mainThread(() -> notifyCertsAuthError(callback));
            }

            @Override
            public void onDownloadLinkError(app.error.ErrorCode errorCode) {
                mainThread(() -> notifyDownloadLinkError(callback));
            }

            @Override
            public void onDownloadResponseError(app.error.ErrorCode errorCode) {
                mainThread(() -> notifyDownloadResponseError(callback));
            }

            @Override
            public void onCertsReceiveError() {
                mainThread(() -> notifyCertsReceiveError(callback));
            }

            @Override
            public void onMessage(String message) {
                // nothing to do
            }
        };
    }

    /**
     * Each notify method tolerates a null callback, which checkOnboarding relies on when it passes
     * null.
     */
    private static void notifySuccess(OnboardingCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void notifyCsrGenerationError(OnboardingCallback callback) {
        if (callback != null) {
            callback.onError(new SDKException(ErrorCode.ONBOARDING_CSR_GENERATION));
        }
    }

    private static void notifyKeyPairGenerationError(OnboardingCallback callback) {
        if (callback != null) {
            callback.onError(new SDKException(ErrorCode.ONBOARDING_KEY_PAIR_GENERATION));
        }
    }

    private static void notifyCertsAuthError(OnboardingCallback callback) {
        if (callback != null) {
            callback.onError(new SDKException(ErrorCode.ONBOARDING_CERTS_AUTH));
        }
    }

    private static void notifyDownloadLinkError(OnboardingCallback callback) {
        if (callback != null) {
            callback.onError(new SDKException(ErrorCode.ONBOARDING_DOWNLOAD_LINK));
        }
    }

    private static void notifyDownloadResponseError(OnboardingCallback callback) {
        if (callback != null) {
            callback.onError(new SDKException(ErrorCode.ONBOARDING_DOWNLOAD_RESPONSE));
        }
    }

    private static void notifyCertsReceiveError(OnboardingCallback callback) {
        if (callback != null) {
            callback.onError(new SDKException(ErrorCode.ONBOARDING_CERTS_RECEIVE));
        }
    }

    /**
     * Builds a Handler on the main looper on every call and queues the runnable; the runnable
     * never runs inline, even when the caller is already on the main thread.
     */
    private void mainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public boolean checkOnboarding() {
        // The updater has a null callback, so any events raised during check are dropped.
        Onboarding onboarding = OnboardingFactory.create(getStatusUpdater(null), new NonCancellable());

        boolean res = true;

        try {
            // Only a CadException makes the result false; this method does not catch other
            // exceptions from check.
            onboarding.check();
        } catch (CadException e) {
            res = false;
        }

        return res;
    }

    @Override
    public void format(FormatingCallback callback) {
        // The callback runs on this worker thread, not the main thread, unlike the onboarding
        // callbacks; it must not be null.
        new Thread(() -> {
            Context ctx = AppContextProvider.getContext();

            // Short-circuits: if the terminal format fails, the certificates are not reset and
            // onError is reported.
            boolean isFormatSuccess = AbstractTerminal.getInstance().format()
                    && CertificateChecker.resetCertificates(ctx);

            if (isFormatSuccess) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }).start();
    }

    @Override
    public CertificateChain[] getCertificateInfo() {
        Context ctx = AppContextProvider.getContext();

        // Always returns one PRODUCTION chain listing ROOT, CAD and TERMINAL in that order; each
        // entry is present even when its certificate is MISSING.
        ArrayList<CertificateInfo> infoList = new ArrayList<>();

        infoList.add(createCertificationInfo(CertificateType.ROOT, ctx));
        infoList.add(createCertificationInfo(CertificateType.CAD, ctx));
        infoList.add(createCertificationInfo(CertificateType.TERMINAL, ctx));

        CertificateChain chain = new CertificateChain();
        chain.setType(CertificateChainType.PRODUCTION);
        chain.setChain(infoList);

        return new CertificateChain[]{chain};
    }

    @Override
    public void setClientCertificates(String certificates) throws SDKException {
        try {
            AsapClient.getInstance().loadDataFields(certificates);
        } catch (HardwareException | BusyException e) {
            e.printStackTrace();
            // The stack trace is printed first; SDKException then maps HardwareException to
            // CERT_INCORRECT_CHAIN and BusyException to OTHER_REQUEST_IN_PROGRESS.
            throw new SDKException(e);
        }
    }

    @Override
    public void setClientPrivateKey(String privateKey) throws SDKException {
        try {
            AsapClient.getInstance().loadSettings(privateKey);
        } catch (BusyException | PasswordException e) {
            e.printStackTrace();
            // PasswordException becomes INCORRECT_KEY and BusyException becomes
            // OTHER_REQUEST_IN_PROGRESS.
            throw new SDKException(e);
        }
    }

    @Override
    public void startLightOnboarding() {
        // Runs synchronously on the caller's thread with no callback, and every failure ends
        // silently.
        BaseTap2PhoneOnboarding onboarding = new LightOnboarding();

        try {
            try {
                onboarding.check();
            } catch (CadException e) {
                // A failed check ends the method here, so load and the key save run only when
                // check passes.
                return;
            }

            try {
                onboarding.load();
            } catch (CadException | ConnectionException e) {
                // just ignore
            }

            // Runs even when load failed, because those exceptions are swallowed; a
            // CryptoDeviceException from this call is only printed.
            AbstractTerminal.getInstance().getCryptoDevice()
                    .getKeyManager()
                    .saveKey(new KeyParams(KeyType.KLK, new byte[16]));
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startOnboarding(OnboardingCallback onboardingCallback) {
        try {
            Onboarding onboarding = OnboardingFactory.create(getStatusUpdater(onboardingCallback), new NonCancellable());
            // Completion and runtime errors arrive later through the status updater on the main
            // thread; the handlers below deal only with exceptions thrown by start itself.
            onboarding.start();
        } catch (CadException e) {
            // These errors are delivered synchronously on the caller's thread, unlike the posted
            // updater events.
            if (onboardingCallback != null) {
                onboardingCallback.onError(new SDKException(ErrorCode.ONBOARDING_ERROR));
            }
        } catch (ConnectionException e) {
            if (onboardingCallback != null) {
                onboardingCallback.onError(new SDKException(ErrorCode.NETWORK_ERROR));
            }
        }
    }

    public interface OnboardingCallback {
        void onSuccess();

        /**
         * Receives an SDKException carrying one of the onboarding error codes or NETWORK_ERROR.
         */
        void onError(Throwable throwable);
    }

    public interface FormatingCallback {
        void onSuccess();

        /**
         * Called on the background thread that format starts.
         */
        void onError();
    }
}
