package defaultonboarding;

import com.sdk.common.entities.CertificateChain;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;

import onboarding.OnboardingMediator;

/**
 * The mediator of a router that has no onboarding: nothing is onboarded, there are no
 * certificates, and every call does nothing.
 */
public class DefaultOnboardingMediator implements OnboardingMediator {

    @Override
    public boolean checkOnboarding() {
        return false;
    }

    @Override
    public void format(SdkOnboardingMediator.FormatingCallback callback) {
    }

    @Override
    public CertificateChain[] getCertificateInfo() {
        return new CertificateChain[0];
    }

    @Override
    public void setClientCertificates(String certificates) {
    }

    @Override
    public void setClientPrivateKey(String privateKey) {
    }

    @Override
    public void startLightOnboarding() {
    }

    @Override
    public void startOnboarding(SdkOnboardingMediator.OnboardingCallback onboardingCallback) {
    }
}
