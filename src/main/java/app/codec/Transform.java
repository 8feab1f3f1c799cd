package app.codec;

/**
 * The caller's half of a stepwise DESFire authentication: builds the reply to the card's challenge
 * (rndB) and checks the card's answer (0 when it matches).
 */
public interface Transform {
    byte[] transformBlock(byte[] rndB, int length);

    int computeChecksum(byte[] answer, int length);
}
