package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.openssl.PEMKeyPair;

import app.exceptions.NotInitializedException;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import exceptions.ConnectionException;
import keystore.CadException;
import onboarding.Onboarding;
import rkl.StatusUpdater;

/**
 * Full Tap2Phone onboarding (schema P1): registers at the CA (reg/init), creates a new key pair
 * and CSR and installs the certificate chain and the key pair the CA answers with (reg/certs).
 */
public class FullOnboarding extends BaseTap2PhoneOnboarding implements Onboarding {

    private final StatusUpdater statusUpdater;

    public FullOnboarding(StatusUpdater statusUpdater) {
        this.statusUpdater = statusUpdater;
        if (statusUpdater != null)
            this.listener = statusUpdater::onMessage;
    }

    public Mode getMode() {
        return Mode.FULL;
    }

    @Override
    public void start() throws CadException, ConnectionException {
        if (statusUpdater != null)
            statusUpdater.onInitStarted();
        load();
        if (statusUpdater != null)
            statusUpdater.onSuccess();
    }

    @Override
    public CAT2PResponseMessage requestInit(Context context) throws CadException, NotInitializedException, ConnectionException {
        return CaService.getInstance().getRegistrationService().initRegistration(createInitRequest(context));
    }

    @Override
    public void prepareCertRequest(Context context) throws CadException {
        if (statusUpdater != null)
            statusUpdater.onCertsStarted();
    }

    @Override
    public void storeResponse(CAT2PResponseMessage response, Context context, boolean replaceRoot) throws CadException {
        if (!storeCertificates(context, parseCertChain(response.getData().getPosPem())))
            throw new CadException(OnboardingErrorCode.INVALID_PEM, 0);
    }

    @Override
    public void fillInitRequest(CAInitRequestMessage request) throws CadException {
        request.setSchema(getMode());
    }

    @Override
    public void fillCertRequest(CAT2PCertRequestMessage request) throws CadException {
        request.setSchema(getMode());
    }

    @Override
    public CAT2PResponseMessage requestCerts(Context context, String nonce, Certificate cac) throws CadException, NotInitializedException, ConnectionException {
        return CaService.getInstance().getRegistrationService().requestCertificates(createCertRequest(context, nonce, cac));
    }

    @Override
    public PEMKeyPair createKeyPair(Context context) throws CadException {
        try {
            return AbstractTerminal.getInstance().getCryptoDevice().getRKL().generateClearKeyPair();
        } catch (GenerateKeyPairException e) {
            throw new CadException(OnboardingErrorCode.RKL_FAIL_GEN_CSR, 0);
        }
    }
}
