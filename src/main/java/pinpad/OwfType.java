package pinpad;

/**
 * Selects the OWF variant for calcMacOwf and sendPinBlock.
 */
public enum OwfType {
    OWF,
    OWF2,
    OWF3,
    GOWF
}
