package provisioning;

import keystore.CadException;
import onboarding.Onboarding;

/**
 * A remote key loading onboarding (rkl.onboarding.RemoteRklOnboarding): checkCertificates tells
 * whether the key pair and the certificates are in place, start runs the loading. As an
 * Onboarding of the SDK, its check is that certificate check.
 */
public interface OnboardingTask extends Onboarding {

    void checkCertificates() throws CadException;

    @Override
    default void check() throws CadException {
        checkCertificates();
    }

    @Override
    void start() throws CadException;
}
