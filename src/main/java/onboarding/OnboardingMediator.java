package onboarding;

import com.sdk.common.entities.CertificateChain;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;

/**
 * The onboarding calls of the SDK facade, as the current StateRouter serves them.
 */
public interface OnboardingMediator {

    boolean checkOnboarding();

    void format(SdkOnboardingMediator.FormatingCallback callback);

    CertificateChain[] getCertificateInfo();

    void setClientCertificates(String certificates) throws SDKException;

    void setClientPrivateKey(String privateKey) throws SDKException;

    void startLightOnboarding();

    void startOnboarding(SdkOnboardingMediator.OnboardingCallback onboardingCallback);
}
