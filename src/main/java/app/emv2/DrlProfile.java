package app.emv2;

/**
 * A dynamic reader limit profile (an EmvConfig block of a qVSDC / Amex parameter set).
 */
public class DrlProfile extends EmvConfig {
}
