package listener;

/**
 * Receives the progress messages of a Tap2Phone onboarding.
 */
public interface OnboardingListener {
    void onMessage(String message);
}
