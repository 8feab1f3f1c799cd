package k40;

/**
 * Document-level details: version, public and system identifiers, encoding, locator and user data.
 */
public interface StreamInfo {
    String getVersion();

    String getPublicId();

    String getSystemId();

    String getEncodingName();

    u40.Locator getLocator();

    Object getUserData();
}
