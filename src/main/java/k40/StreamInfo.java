/*
 * Document-level metadata: version, public and system identifiers, encoding name, a DTD schema and
 * user data.
 */
package k40;

public interface StreamInfo {
    String getVersion();

    String getPublicId();

    String getSystemId();

    String getEncodingName();

    org.codehaus.stax2.validation.DTDValidationSchema getLocator();

    Object getUserData();
}
