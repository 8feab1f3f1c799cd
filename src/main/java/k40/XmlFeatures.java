/*
 * String keys for stream properties and features, collected as interface constants.
 */
package k40;

public interface XmlFeatures {
    /**
     * Interface fields are implicitly public, static and final, so these entries act the same as
     * the ones marked public.
     */
    static final String NAMESPACE_AWARE = "javax.xml.stream.isNamespaceAware";

    static final String REPORTER = "javax.xml.stream.reporter";

    static final String IMPL_NAME = "org.codehaus.stax2.implName";

    static final String IMPL_VERSION = "org.codehaus.stax2.implVersion";

    static final String SUPPORTS_XML11 = "org.codehaus.stax2.supportsXml11";

    /**
     * These three hold short bare words, unlike the dotted names above.
     */
    static final String XMLID_TYPING = "xmlidTyping";

    public static final String SUPPORT_XML_ID = "org.codehaus.stax2.supportXmlId";

    public static final String XMLID_FULL = "xmlidFull";

    public static final String DISABLE = "disable";
}
