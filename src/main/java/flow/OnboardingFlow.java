package flow;

import exceptions.ConnectionException;
import keystore.CadException;

/**
 * The two steps of a Tap2Phone onboarding: check the stored certificates, load new ones from the
 * CA.
 */
public interface OnboardingFlow {

    void check() throws CadException;

    void load() throws CadException, ConnectionException;
}
