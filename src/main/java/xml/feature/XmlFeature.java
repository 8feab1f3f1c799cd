package xml.feature;

import java.util.HashMap;

/**
 * Each instance adds itself to registry when constructed, so every constant below can be found by
 * name.
 */
public final class XmlFeature {

    /**
     * Feature prefix (http://xml.org/sax/features/)
     */
    public static final String FEATURE_PREFIX
            = "http://xml.org/sax/features/";

	   /**
     * Registry of features by name.
     */
    public static final HashMap<String, XmlFeature> registry
            = new HashMap<String, XmlFeature>();

    /**
     * Standard SAX feature names.
     */
    // --------------------------------------------------------------------
    public static final XmlFeature
        EXTERNAL_GENERAL_ENTITIES = new XmlFeature(
                "external-general-entities"),
        EXTERNAL_PARAMETER_ENTITIES = new XmlFeature(
                "external-parameter-entities"),
        IS_STANDALONE = new XmlFeature(
                "is-standalone"),
        LEXICAL_HANDLER_PARAMETER_ENTITIES = new XmlFeature(
                "lexical-handler/parameter-entities"),
        NAMESPACES = new XmlFeature(
                "namespaces"),
        NAMESPACE_PREFIXES = new XmlFeature(
                "namespace-prefixes"),
        RESOLVE_DTD_URIS = new XmlFeature(
                "resolve-dtd-uris"),
        STRING_INTERNING = new XmlFeature(
                "string-interning"),
        UNICODE_NORMALIZATION_CHECKING = new XmlFeature(
                "unicode-normalization-checking"),
        USE_ATTRIBUTES2 = new XmlFeature(
                "use-attributes2"),
        USE_LOCATOR2 = new XmlFeature(
                "use-locator2"),
        USE_ENTITY_RESOLVER2 = new XmlFeature(
                "use-entity-resolver2"),
        VALIDATION = new XmlFeature(
                "validation"),
        XMLNS_URIS = new XmlFeature(
                "xmlns-uris"),
        XML_1_1 = new XmlFeature(
                "xml-1.1");

    // ---------------------------------------------------------------------
    // JAXP secure processing feature
    // ---------------------------------------------------------------------
    /**
     * Registered under its full URI rather than a short name.
     */
    public static final XmlFeature
            SECURE_PROCESSING = new XmlFeature(
            "http://javax.xml.XMLConstants/feature/secure-processing");

    /**
     * Short name, except for SECURE_PROCESSING, whose name is its full URI.
     */
    public final String name;

    public XmlFeature(String name) {
        this.name = name;
        // registry is declared above the constants, so it exists when their constructors run;
        // declared below them it would still be null here. A second feature with the same name
        // replaces the earlier entry.
        registry.put(name, this);
    }

    /**
     * Returns the feature identified by the specified short name (e.g.,
     * "namespace-prefixes") or <code>null</code> if not found.
     */
    public static XmlFeature fromName(String name) {
        // Gives null for any name not registered.
        return registry.get(name);
    }

    /**
     * Returns the feature identified by the specified SAX feature URI.
     */
    public static XmlFeature fromUri(String uri) {
        if (uri.startsWith(FEATURE_PREFIX)) {
            return fromName(uri.substring(FEATURE_PREFIX.length()));
        }
        // URIs without the SAX prefix are looked up whole, which is how SECURE_PROCESSING is
        // found.
        return fromName(uri);
    }

    /**
     * Returns this feature's short name (e.g., "namespace-prefixes").
     */
    public String getName() {
        return name;
    }

    /**
     * Returns this feature's SAX feature URI.
     */
    @Override
    public String toString() {
        return this == SECURE_PROCESSING ? name : FEATURE_PREFIX + name;
    }

}
