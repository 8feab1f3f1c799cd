/*
 * Requests a CAD certificate. fetchCadCert serializes a CsrRequestMessage with the Gson from
 * buildGson and sends it to portal-web/getCadCert on the CA destination. It then hands
 * parseResponse a parser that reads the body as a CadCertResponse.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import exceptions.ConnectionException;
import transport.RequestException;
import app.service.AbstractAriaService;
import com.sdk.common.services.aria.RemoteResult;

public abstract class CadCertService extends AbstractAriaService {

    /**
     * The entityProvider argument is not read.
     */
    public CadCertService(Object entityProvider)  {
    }

    public CadCertResponse fetchCadCert(CsrRequestMessage certRequestMessage) throws RequestException, ConnectionException {

        com.google.gson.Gson gson = buildGson();

        String requestBody = gson.toJson(certRequestMessage, CsrRequestMessage.class);

        final RemoteResult result = sendRequest("portal-web/getCadCert", requestBody, Destination.CA);

        return parseResponse(result, new ResponseParser<CadCertResponse>() {
            @Override
            public CadCertResponse parseBody() {
                return gson.fromJson(result.body, CadCertResponse.class);
            }
        });

    }

}
