package pinpad;

/**
 * Selects the OWF variant for writeKek and writeWorkKeyByKek.
 */
public enum OwfType {
    OWF,
    OWF2,
    OWF3,
    GOWF
}
