package app.text;

/**
 * String joins of the payment flow (imported by app.pboc.PbocFlow, which calls none of them).
 */
public final class Concat {
}
