package onboarding;

import exceptions.ConnectionException;
import keystore.CadException;

/**
 * An onboarding run as the SDK starts it (OnboardingFactory): check tells whether the terminal is
 * onboarded, start runs the onboarding.
 */
public interface Onboarding {

    void check() throws CadException;

    void start() throws CadException, ConnectionException;
}
