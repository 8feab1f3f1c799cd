package app.emv4;

/**
 * Where getTlv reads a tag from: the kernel's data or the card.
 */
public enum TagSource {
    FROM_KERNEL, FROM_CARD
}
