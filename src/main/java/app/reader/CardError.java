package app.reader;

/**
 * enumerates possible errors during magnetic stripe reading
 */
public enum CardError {
    // general read failure
    READ_ERROR,
    // longitudinal redundancy check failed
    LRC_ERROR,
    // magnetic stripe not detected
    NO_STRIPE,
    // parity error in data
    PARITY_ERROR,
    // other unspecified error
    OTHER_ERROR
}
