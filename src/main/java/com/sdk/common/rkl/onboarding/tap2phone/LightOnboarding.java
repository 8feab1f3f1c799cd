package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.openssl.PEMKeyPair;

import app.exceptions.NotInitializedException;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import exceptions.ConnectionException;
import keystore.CadException;

/**
 * Light Tap2Phone onboarding (schema P3) of a terminal that is onboarded already: says hello to
 * the CA (reg/hello) and renews the certificates for the stored key pair (reg/check).
 */
public class LightOnboarding extends BaseTap2PhoneOnboarding {

    @Override
    public CAT2PResponseMessage requestInit(Context context) throws CadException, NotInitializedException, ConnectionException {
        return CaService.getInstance().getRegistrationService().registerHello(createInitRequest(context));
    }

    @Override
    public void prepareCertRequest(Context context) throws CadException {
    }

    @Override
    public void storeResponse(CAT2PResponseMessage response, Context context, boolean replaceRoot) throws CadException {
        if (!storeCertificates(context, parseCertChain(response.getData().getPosPem())))
            throw new CadException(OnboardingErrorCode.INVALID_PEM, 0);
    }

    @Override
    public void fillInitRequest(CAInitRequestMessage request) throws CadException {
        request.setSchema(Mode.LIGHT);
    }

    @Override
    public void fillCertRequest(CAT2PCertRequestMessage request) throws CadException {
        request.setSchema(Mode.LIGHT);
    }

    @Override
    public CAT2PResponseMessage requestCerts(Context context, String nonce, Certificate cac) throws CadException, NotInitializedException, ConnectionException {
        return CaService.getInstance().getRegistrationService().checkRegistration(createCertRequest(context, nonce, cac));
    }

    @Override
    public PEMKeyPair createKeyPair(Context context) throws CadException {
        try {
            return AbstractTerminal.getInstance().getCryptoDevice().getRKL().getSavedKeyPair(context);
        } catch (LoadPublicKeyException | LoadPrivateKeyException e) {
            throw new CadException(OnboardingErrorCode.KEY_PAIR_NOT_EXISTS, 0);
        }
    }
}
