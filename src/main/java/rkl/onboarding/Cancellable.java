/*
 * Lets a running onboarding task ask whether it should stop.
 */
package rkl.onboarding;

public interface Cancellable {
    boolean cancelled();
}
